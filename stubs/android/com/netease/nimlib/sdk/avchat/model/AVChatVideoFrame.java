/* Stand-in for the NetEase IM SDK's AVChatVideoFrame: a video frame offered to AVChatStateObserver.onVideoFrameFilter (the
 * stand-in has no media, so none is ever made). */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatVideoFrame {
}
