/*
 * Lazily created singleton for page buttons. Page marks its button selected. Follow asks the
 * manager to follow movement and returns early, so the base class never sees it. Any other button
 * falls through to the base class.
 */
package com.torritix.beethoven.whiteboard.core.tools;

import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;

public class PageTool extends BaseTool {

    private static class InstanceHolder{
        public static final PageTool instance = new PageTool();
    }

    public static PageTool getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void doAction(ToolBtns btn) {
        if(btn == ToolBtns.Page){
            manager.updateSelectedBtn(btn);
        } else if( btn == ToolBtns.Follow){
            manager.followMove();
            return;
        }
        super.doAction(btn);
    }
}
