/* Stand-in for the NIM UIKit's DropManager (drag-to-dismiss unread bubbles): the app only
 * destroys it on logout, which drops the singleton so the next session starts fresh. */
package com.netease.nim.uikit.common.ui.drop;

public class DropManager {
    private static DropManager instance;

    public static synchronized DropManager getInstance() {
        if (instance == null) {
            instance = new DropManager();
        }
        return instance;
    }

    public void destroy() {
        synchronized (DropManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
