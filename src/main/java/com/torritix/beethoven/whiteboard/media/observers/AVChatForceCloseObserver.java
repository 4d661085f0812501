/*
 * Callback contract invoked with an ExitType when the session is closed by force.
 */
package com.torritix.beethoven.whiteboard.media.observers;

import com.torritix.beethoven.whiteboard.shell.constant.ExitType;

public interface AVChatForceCloseObserver {

    void onForceClose(ExitType type);

}
