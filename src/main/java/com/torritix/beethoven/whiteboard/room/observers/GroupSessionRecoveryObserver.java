/*
 * Callbacks for a member's permission request and its response, keyed by tinyId.
 */
package com.torritix.beethoven.whiteboard.room.observers;

public interface GroupSessionRecoveryObserver {

    void onRequestPermission(String tinyId);

    void onPermissionResponse(String tinyId);

}
