/* Stand-in for the NetEase IM SDK's AVChatCameraCapturer: the camera video source (front or back;
 * the stand-in captures nothing). */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatCameraCapturer {
    private boolean front = true;

    /** Switches between the front and the back camera. */
    public void switchCamera() {
        front = !front;
    }
}
