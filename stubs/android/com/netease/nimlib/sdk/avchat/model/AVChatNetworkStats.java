/* Stand-in for the NetEase IM SDK's AVChatNetworkStats: network statistics reported with AVChatStateObserver.onNetworkQuality (the
 * stand-in has no media, so none is ever made). */
package com.netease.nimlib.sdk.avchat.model;

public class AVChatNetworkStats {
}
