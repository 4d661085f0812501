/* Stand-in for the NetEase IM SDK's AVChatSessionStats: session statistics reported with AVChatStateObserver.onSessionStats (the
 * stand-in has no media, so none is ever made). */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatSessionStats {
}
