/*
 * Holds one shared ToolManager set by init, which also wires the buttons; doAction refreshes that
 * manager's submenu and extra button.
 */
package com.torritix.beethoven.whiteboard.core.common;

import com.torritix.beethoven.whiteboard.core.ToolManager;

public class BaseTool {

    public static ToolManager manager;

    public static void init(ToolManager manager) {
        BaseTool.manager = manager;
        ToolBtns.init(manager.getContext());
    }

    public void doAction(ToolBtns btn) {
        manager.updateSubMenu(btn);
        manager.updateExtBtn(btn);
    }

}
