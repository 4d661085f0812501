/*
 * Sends whiteboard commands through the NIM SDK as WBAttachment payloads: P2P ones as custom
 * notifications, chatroom ones as custom messages stamped with the next broadcast index. Chatroom
 * sends go one at a time; while a send awaits its callback, locked is set and further messages
 * wait in cache. Each callback clears the lock and wakeUp sends the next one. On failure the
 * counter and every cached message's number drop by one, so numbers stay contiguous.
 */
package com.torritix.beethoven.whiteboard.message;

import com.torritix.beethoven.session.extension.WBAttachment;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomMessageBuilder;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;

import java.util.Deque;
import java.util.concurrent.LinkedBlockingDeque;

class WBNimMsgHelper {

    private static final String TAG = "WB-" + WBNimMsgHelper.class.getSimpleName();

    /**
     * 发送P2P消息
     */
    static CustomNotification sendP2PCustomNotification(int command, final String account, String ext) {
        // Push is disabled and only online users receive it; the content is the attachment's JSON
        // with the int command mapped back to a SessionCommand, and the send result is only
        // logged.
        CustomNotification notification = new CustomNotification();
        notification.setFromAccount(NimUIKit.getAccount());
        notification.setSessionId(account);
        notification.setSessionType(SessionTypeEnum.P2P);

        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = false;
        notification.setConfig(config);
        notification.setSendToOnlineUserOnly(true);
        notification.setContent(new WBAttachment(SessionCommand.statusOfValue(command), ext).toJson(true));
        NIMClient.getService(MsgService.class).sendCustomNotification(notification)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        LogUtil.i(TAG, "聊天室点对点消息发送成功:" + SessionCommand.statusOfValue(command).name() + "," + account + "," + ext);
                    }

                    @Override
                    public void onFailed(int code) {
                        LogUtil.e(TAG, "聊天室点对点消息发送失败: " + code);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
        return notification;
    }

    static ChatRoomMessage sendCustomMsg(String roomId, SessionCommand command, String ext) {
        ChatRoomMessage message = ChatRoomMessageBuilder.createChatRoomCustomMessage(roomId, new WBAttachment(command, ext));
        // The number is taken at creation, so a message waiting in cache already carries it and
        // numbers follow call order.
        message.setRemoteExtension(MessageManager.getInstance().getBroadcastIndex());
        sendCustomMsg(message, true);
        return message;
    }

    /**
     * True from the start of a chatroom send until its callback runs, so at most one broadcast is
     * in flight.
     */
    private static boolean locked = false;
    /**
     * Broadcasts waiting for the lock, head first; shared static state alongside locked.
     */
    private static Deque<ChatRoomMessage> cache = new LinkedBlockingDeque<>();

    /**
     * isNew tells whether the message is freshly built or taken back off the cache, which decides
     * its place in the queue if the lock is held.
     */
    private static void sendCustomMsg(final ChatRoomMessage message, final boolean isNew) {
        if (locked) {
            LogUtil.i(TAG, "广播通道已加锁，缓存消息:"+ message.getRemoteExtension().get(MessageManager.INDEX) + "-" + ((WBAttachment)message.getAttachment()).getMeetingOptCommand().name());
            cacheMessage(message, isNew);
        } else {
            // The lock is taken before the send, so any broadcast made before the callback is
            // cached.
            locked = true;
            LogUtil.i(TAG, "即将发送广播消息:"+ message.getRemoteExtension().get(MessageManager.INDEX) + "-" + ((WBAttachment)message.getAttachment()).getMeetingOptCommand().name());
            NIMClient.getService(ChatRoomService.class).sendMessage(message, true)
                    .setCallback(new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            LogUtil.i(TAG, "聊天室广播发送成功:" + message.getRemoteExtension().get(MessageManager.INDEX) + "-" + ((WBAttachment) message.getAttachment()).getMeetingOptCommand().name());
                            wakeUp();
                        }

                        @Override
                        public void onFailed(int code) {
                            LogUtil.e(TAG, "聊天室广播发送失败: " + code + ",广播消息：" + message.getRemoteExtension().get(MessageManager.INDEX) + "-" + ((WBAttachment) message.getAttachment()).getMeetingOptCommand().name());
                            // A failed message is not resent; its index is given back before the
                            // queue moves on, so receivers find no gap.
                            giveBackIndex();
                            wakeUp();
                        }

                        @Override
                        public void onException(Throwable throwable) {
                            LogUtil.e(TAG, "聊天室广播发送失败，异常信息: " + throwable.getMessage() + ",广播消息：" + message.getRemoteExtension().get(MessageManager.INDEX) + "-" + ((WBAttachment) message.getAttachment()).getMeetingOptCommand().name());
                            giveBackIndex();
                            wakeUp();
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    /**
     * The messages queued behind a failed one were numbered after it, so each takes one less, and
     * so does the next one built.
     */
    private static void giveBackIndex() {
        // Example: message 7 fails while 8 and 9 wait and the counter is 9; the counter becomes 8
        // and the cached ones become 7 and 8.
        MessageManager.getInstance().setIndex(MessageManager.getInstance().getIndex() - 1);
        for (ChatRoomMessage queued : cache) {
            queued.getRemoteExtension().put(MessageManager.INDEX, (Integer) queued.getRemoteExtension().get(MessageManager.INDEX) - 1);
        }
    }

    /**
     * Clears the lock, then sends from the head; each send retakes the lock, which ends the loop
     * until that send's callback comes back here.
     */
    private static void wakeUp() {
        locked = false;
        while (!locked && cache.peek() != null) {
            sendCustomMsg(cache.poll(), false);
        }
    }

    private static void cacheMessage(ChatRoomMessage message, boolean isNew) {
        // New messages join the tail; one taken off the head goes back to the head, so order is
        // kept.
        if (isNew) {
            cache.offerLast(message);
        } else {
            cache.offerFirst(message);
        }
    }
}
