/*
 * Holds one process-wide WBMessageFilter in a static field and lets callers ask it whether a
 * message or a recent contact counts as a WB message. Until a non-null filter is set, both checks
 * answer true; passing null to setFilter brings back that accept-all behaviour.
 */
package com.netease.nim.uikit.business.session.util;

import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class MessageFilter {
    public interface WBMessageFilter {
        boolean isWBMessage(IMMessage message);
        boolean isWBMessage(RecentContact message);
    }

    private static WBMessageFilter filter;

    public static void setFilter(WBMessageFilter filter) {
        MessageFilter.filter = filter;
    }

    public static boolean isWBMessage(IMMessage message) {
        return filter == null || filter.isWBMessage(message);
    }

    public static boolean isWBMessage(RecentContact message) {
        return filter == null || filter.isWBMessage(message);
    }
}
