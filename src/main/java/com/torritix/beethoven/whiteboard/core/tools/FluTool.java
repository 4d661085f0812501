/*
 * Lazily created singleton that reacts to the Flu button by selecting it and refreshing the
 * manager's selected point and colour, then passes every button, Flu included, to the base class.
 */
package com.torritix.beethoven.whiteboard.core.tools;

import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;

public class FluTool extends BaseTool {

    private static class InstanceHolder{
        public static final FluTool instance = new FluTool();
    }

    public static FluTool getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void doAction(ToolBtns btn) {
        if(btn == ToolBtns.Flu){
            manager.updateSelectedBtn(btn);
            manager.updateSelectedPoint();
            manager.updateSelectedColor();
        }
        super.doAction(btn);
    }
}
