/*
 * Lazily created singleton that routes pen-panel buttons to the manager. Pen selects the tool and
 * refreshes the selected point and colour. The seven weight buttons set the point, and the six
 * colour buttons set the colour. Every button, including ColorSelector, then reaches the base
 * class.
 */
package com.torritix.beethoven.whiteboard.core.tools;

import com.torritix.beethoven.whiteboard.core.common.BaseTool;
import com.torritix.beethoven.whiteboard.core.common.ToolBtns;

public class PenTool extends BaseTool {

    private static class InstanceHolder{
        public static final PenTool instance = new PenTool();
    }

    public static PenTool getInstance(){
        return  InstanceHolder.instance;
    }

    @Override
    public void doAction(ToolBtns btn) {
        if(btn == ToolBtns.Pen){
            manager.updateSelectedBtn(btn);
            manager.updateSelectedPoint();
            manager.updateSelectedColor();
        } else if(btn == ToolBtns.ColorSelector){
            // reserve
        } else if( btn == ToolBtns.PenWeight1 || btn == ToolBtns.PenWeight2
                || btn == ToolBtns.PenWeight3 || btn == ToolBtns.PenWeight4
                || btn == ToolBtns.PenWeight5 || btn == ToolBtns.PenWeight6
                || btn == ToolBtns.PenWeight7){
            // Passing the button lets the manager take the new point from whichever of the seven
            // weight buttons was pressed; the colour call below works the same way for the six
            // colour buttons.
            manager.updateSelectedPoint(btn);
        } else if ( btn == ToolBtns.ColorBlack || btn == ToolBtns.ColorGray
                || btn == ToolBtns.ColorWhite || btn == ToolBtns.ColorRed
                || btn == ToolBtns.ColorYellow || btn == ToolBtns.ColorBlue){
            manager.updateSelectedColor(btn);
        }
        super.doAction(btn);
    }
}
