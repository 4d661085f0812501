/* Stand-in for the NetEase IM SDK's CustomNotificationConfig: push options of a custom
 * notification (the stand-in sends no pushes). */
package com.netease.nimlib.sdk.msg.model;

public class CustomNotificationConfig {
    public boolean enablePush;
}
