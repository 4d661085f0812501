/* Stand-in for the NetEase IM SDK's AVChatAudioFrame: an audio frame offered to AVChatStateObserver.onAudioFrameFilter (the
 * stand-in has no media, so none is ever made). */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatAudioFrame {
}
