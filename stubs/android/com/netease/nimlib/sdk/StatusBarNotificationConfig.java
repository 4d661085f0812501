/* Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: the status-bar notification
 * settings the app keeps and hands to NIMClient (state only). */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public class StatusBarNotificationConfig implements Serializable {
    public boolean downTimeToggle;
    public String downTimeBegin;
    public String downTimeEnd;
    public boolean ring;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public boolean titleOnlyShowAppName;
}
