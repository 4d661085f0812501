/* Stand-in for the NetEase IM SDK's SDKOptions: the start options given to NIMClient.init. */
package com.netease.nimlib.sdk;

public class SDKOptions {
    public StatusBarNotificationConfig statusBarNotificationConfig;
}
