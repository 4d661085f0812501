/*
 * Posts and cancels two whiteboard notifications on one channel: an ongoing "in class" notice
 * whose tap reopens WhiteBoardActivity, and an auto-cancelling missed-call notice naming the
 * session's target user. It is a lazily created singleton bound to one activity at a time: init
 * must run before either active method, and after destroy both return early because the activity
 * is cleared. destroy cancels only the ongoing notice, so a missed-call notice survives it.
 */
package com.torritix.beethoven.whiteboard.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.torritix.beethoven.R;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;

/**
 * 白板通话的通知栏提示：离开页面时的“正在上课”通知（点击回到课堂），以及对方取消呼叫后的未接通知。
 */
public class NotificationManager {

    private static final String CHANNEL_ID = "whiteboard";
    /**
     * The ids are the keys for notify and cancel; the calling id is also the PendingIntent request
     * code.
     */
    private static final int CALLING_NOTIFY_ID = 111;
    private static final int MISS_CALL_NOTIFY_ID = 112;

    private WhiteBoardActivity activity;
    private android.app.NotificationManager notificationManager;

    public static NotificationManager getInstance() {
        return InstanceHolder.instance;
    }

    public void init(WhiteBoardActivity activity) {
        this.activity = activity;
        notificationManager = (android.app.NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from API 26; on those releases a notification posted to a channel that
        // was never created is not shown, so init must come first.
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    activity.getString(R.string.wb_notification_channel), android.app.NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public void destroy() {
        if (notificationManager != null) {
            notificationManager.cancel(CALLING_NOTIFY_ID);
        }
        activity = null;
    }

    /**
     * 正在上课：常驻通知，点击回到白板页面
     */
    public void activeCallingNotification(boolean active) {
        if (activity == null) {
            return;
        }
        if (active) {
            Intent intent = new Intent(activity, WhiteBoardActivity.class);
            // SINGLE_TOP reuses the activity instance when it is already on top instead of
            // stacking a second copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(activity, CALLING_NOTIFY_ID, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
            Notification notification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_sys_phone_call)
                    .setContentTitle(activity.getString(R.string.wb_notification_calling))
                    .setContentText(activity.getString(R.string.wb_notification_calling_tip))
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .build();
            notificationManager.notify(CALLING_NOTIFY_ID, notification);
        } else {
            notificationManager.cancel(CALLING_NOTIFY_ID);
        }
    }

    /**
     * 未接的课程邀请
     */
    public void activeMissCallNotification(boolean active) {
        if (activity == null) {
            return;
        }
        if (active) {
            Notification notification = new NotificationCompat.Builder(activity, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.stat_notify_missed_call)
                    .setContentTitle(activity.getString(R.string.wb_notification_miss_call))
                    .setContentText(activity.getString(R.string.wb_notification_miss_call_tip,
                            UserInfoHelper.getUserDisplayName(activity.getSessionInfo().getTarget())))
                    .setAutoCancel(true)
                    .build();
            notificationManager.notify(MISS_CALL_NOTIFY_ID, notification);
        } else {
            notificationManager.cancel(MISS_CALL_NOTIFY_ID);
        }
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, made thread-safe by
     * class initialisation.
     */
    private static class InstanceHolder {
        public final static NotificationManager instance = new NotificationManager();
    }
}
