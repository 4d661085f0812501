/*
 * Callback contract for connection changes; the flag says whether it broke.
 */
package com.torritix.beethoven.whiteboard.media.observers;

public interface AVChatNetObserver {

    void onConnectionTypeChanged(boolean broken);

}
