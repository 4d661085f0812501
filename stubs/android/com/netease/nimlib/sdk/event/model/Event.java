/* Stand-in for the NetEase IM SDK's Event: a published subscription event, as the app's event
 * filter reads it. */
package com.netease.nimlib.sdk.event.model;

public interface Event {
    int getEventType();

    String getPublisherAccount();

    long getPublishTime();
}
