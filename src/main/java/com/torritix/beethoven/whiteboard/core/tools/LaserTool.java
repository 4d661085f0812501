/*
 * Lazily created singleton whose only own action is marking the Laser button selected on the
 * manager; every button, Laser included, is then passed on to the base class.
 */
package com.torritix.beethoven.whiteboard.core.tools;

import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;

public class LaserTool extends BaseTool {

    private static class InstanceHolder{
        public static final LaserTool instance = new LaserTool();
    }

    public static LaserTool getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void doAction(ToolBtns btn) {
        if(btn == ToolBtns.Laser){
            manager.updateSelectedBtn(btn);
        }
        super.doAction(btn);
    }
}
