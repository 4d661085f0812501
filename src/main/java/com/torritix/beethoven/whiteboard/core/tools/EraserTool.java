/*
 * Lazily created singleton for eraser-panel buttons. Eraser marks its button selected on the
 * manager. Clear asks the scene manager to prepare a clear and returns early, so the base class
 * never sees it. Every other button falls through to the base class.
 */
package com.torritix.beethoven.whiteboard.core.tools;

import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;
import com.torritix.beethoven.whiteboard.shell.ui.SceneManager;

public class EraserTool extends BaseTool {

    private static class InstanceHolder{
        public static final EraserTool instance = new EraserTool();
    }

    public static EraserTool getInstance(){
        return InstanceHolder.instance;
    }

    @Override
    public void doAction(ToolBtns btn) {
        if(btn == ToolBtns.Eraser){
            manager.updateSelectedBtn(btn);
        } else if( btn == ToolBtns.Clear){
            SceneManager.getInstance().preClear();
            return;
        }
        super.doAction(btn);
    }
}
