/*
 * Receives chat room messages from the NIM SDK and routes them to registered observers, keeping
 * whiteboard action broadcasts in server index order. Messages that arrive before MessageManager
 * reports the channel open wait in waitings until openChannel replays them. Each action message is
 * checked against MessageManager's stored index. On a gap the dispatcher locks, asks the broadcast
 * observer for the missing history and parks the rest of the batch in cache. Refetched history
 * comes back through preHandleBroadcast, and once a pass ends without a gap the cache replays and
 * the lock lifts. registerObservers resets all of this state.
 */
package com.torritix.beethoven.whiteboard.message.dispatcher;

import com.torritix.beethoven.session.extension.WBAttachment;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomBroadcastReceiveObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomMsgObserver;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class NimMessageDispatcher implements Observer<List<ChatRoomMessage>> {
    private static final String TAG = "WB-" + NimMessageDispatcher.class.getSimpleName();

    /**
     * Messages held back while a gap is being filled. The batch that revealed the gap goes to the
     * front, and live batches arriving while locked are appended after it.
     */
    private List<ChatRoomMessage> cache = new ArrayList<>();
    /**
     * Messages received while the channel is closed; openChannel replays and empties this list.
     */
    private List<ChatRoomMessage> waitings = new ArrayList<>();
    private List<RoomMsgObserver> roomMsgObservers = new ArrayList<>();
    private List<RoomActionObserver> roomActionObservers = new ArrayList<>();
    private RoomBroadcastReceiveObserver roomBroadcastReceiveObserver = null;
    /**
     * Set by onBroadcastMiss and cleared when the cache replays or by registerObservers. While it
     * is set, new live batches are parked in cache instead of being dispatched.
     */
    private boolean locked; // 是否加锁

    public static NimMessageDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 注册普通消息观察者
     */
    public void registerRoomMsgObserver(RoomMsgObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            // Duplicates are ignored, so registering twice still delivers each message once.
            if (!roomMsgObservers.contains(observer)) {
                roomMsgObservers.add(observer);
            }
        } else {
            roomMsgObservers.remove(observer);
        }
    }

    /**
     * 注册广播接收观察者
     */
    public void registerRoomBroadcastReceiveObserver(RoomBroadcastReceiveObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            // Only one broadcast observer is kept, so registering a new one replaces the previous
            // one.
            roomBroadcastReceiveObserver = observer;
        } else {
            // Unregistering clears the slot whichever non-null observer is passed.
            roomBroadcastReceiveObserver = null;
        }
    }

    /**
     * 注册动作广播观察者
     */
    public void registerRoomActionObserver(RoomActionObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            // Registration order is dispatch order, which matters here because the first action
            // observer that returns true stops the chain.
            if (!roomActionObservers.contains(observer)) {
                roomActionObservers.add(observer);
            }
        } else {
            roomActionObservers.remove(observer);
        }
    }

    /**
     * 注册消息监听
     */
    public void registerObservers(boolean register) {
        // Clears the observers, both message lists and the lock on subscribe and unsubscribe
        // alike, so observers have to be registered after this call.
        roomMsgObservers.clear();
        roomActionObservers.clear();
        roomBroadcastReceiveObserver = null;
        cache.clear();
        waitings.clear();
        locked = false;

        // With register false the SDK stops delivering batches to onEvent.
        NIMClient.getService(ChatRoomServiceObserver.class).observeReceiveMessage(this, register);
    }

    /**
     * 注册完观察者和监听后打开通道，处理等待中的消息
     */
    public void openChannel() {
        // Goes through onEvent, so the buffered batch is dispatched only if MessageManager already
        // reports the channel open.
        onEvent(waitings);
        // Cleared afterwards, since anything handleBroadcast keeps has already been copied into
        // cache.
        waitings.clear();
    }

    @Override
    public void onEvent(List<ChatRoomMessage> chatRoomMessages) {
        if (chatRoomMessages == null || chatRoomMessages.isEmpty()) {
            return;
        }
        if (!MessageManager.getInstance().isChannelOpen()) {
            waitings.addAll(chatRoomMessages);
            return;
        }

        // Live batches carry isNew true, so the lock check below applies to them.
        handleBroadcast(chatRoomMessages, true);
    }

    /**
     * @param isNew 表示是否当前message是阻塞后最新的消息，为false则直接处理
     */
    private void handleBroadcast(List<ChatRoomMessage> chatRoomMessages, boolean... isNew) {
        for (ChatRoomMessage chatRoomMessage : chatRoomMessages) {
            if (chatRoomMessage == null) {
                LogUtil.e(TAG, "receive chat room message null");
                continue;
            }
            LogUtil.i(TAG, "收到广播消息，类型:" + chatRoomMessage.getMsgType());
            if (chatRoomMessage.getMsgType() == MsgTypeEnum.notification) {
                // Notification messages reach the broadcast observer before the lock check, so
                // they are delivered even while live messages are being diverted. They then go on
                // through the checks below.
                roomBroadcastReceiveObserver.onBroadcastIncoming(chatRoomMessage);
            }

            // Only live messages are diverted. Replays from the cache or from a refetch pass no
            // isNew flag, so they are handled even while locked. The rest of the batch, from this
            // message on, goes to the cache with it.
            if (isNew.length > 0 && isNew[0] && locked) { // 如果是最新的消息且又在锁定期间，直接放到缓存中
                LogUtil.i(TAG, "广播消息已加锁，当前缓存的消息数量：" + cache.size());
                cache.addAll(chatRoomMessages.subList(chatRoomMessages.indexOf(chatRoomMessage), chatRoomMessages.size()));
                return;
            }

            if (chatRoomMessage.getAttachment() == null ||
                    !(chatRoomMessage.getAttachment() instanceof WBAttachment)) { // 如果未知非动作类型广播
                LogUtil.i(TAG, "收到未知非动作类型广播");
                for (RoomMsgObserver observer : roomMsgObservers) { // 直接透传
                    observer.onMsgIncoming(chatRoomMessage);
                }
                continue; // 继续处理下一条
            }

            String account = chatRoomMessage.getFromAccount();
            WBAttachment attachment = (WBAttachment) chatRoomMessage.getAttachment();
            SessionCommand command = attachment.getMeetingOptCommand();
            String data = attachment.getExt();
            // courseId and index are read from the sender's remote extension map.
            String courseId = (String) chatRoomMessage.getRemoteExtension().get("courseId");
            int index = (Integer) chatRoomMessage.getRemoteExtension().get("index");//当前广播序号，相当于服务器消息编号

            // Example: with a stored index of 5, a message with index 6 gives distance 1 and is
            // dispatched, while index 9 gives distance 4 and counts as a gap.
            int distance = index - MessageManager.getInstance().getIndex();
            // A distance of 1 or less, which includes repeats and older indexes, is treated as in
            // order, and the stored index takes this message's value.
            if (distance <= 1) {
                MessageManager.getInstance().setIndex(index);
                // Actions for another course still move the stored index but reach no observer.
                if (courseId != null && courseId.equals(MessageManager.getInstance().currentCourse())) {
                    LogUtil.i(TAG, "收到动作广播，广播序号：" + index + "，命令" + command.name() + "，扩展数据：" + data
                            + "，发送方：" + account);
                    for (RoomActionObserver roomActionObserver : roomActionObservers) { // 依次调用所有接收动作广播的接口
                        if (roomActionObserver.onActionIncoming(account, command, data)) { // 因为处理过程是同步的，若返回true，表示已经处理，则不再交给后面的观察者
                            break;
                        }
                    }
                }
            } else { // 如果消息丢失会造成错乱先不处理
                LogUtil.i(TAG, "动作消息开始丢失，当前消息序号：" + MessageManager.getInstance().getIndex()
                        + ",服务端消息序号：" + index);
                LogUtil.i(TAG, "接收到的最后一条动作广播信息为——序号：" + index + "，命令" + command.name() + "，扩展数据：" + data
                        + "，发送方：" + account);
                // Passes this message's time minus one and the count of missing indexes: 3 for a
                // stored 5 and a received 9 (that is, 6, 7 and 8).
                onBroadcastMiss(chatRoomMessage.getTime() - 1, distance - 1);
                // The rest of the batch, from this message on, goes ahead of anything already
                // cached, so it replays before later arrivals.
                cache.addAll(0, chatRoomMessages.subList(chatRoomMessages.indexOf(chatRoomMessage), chatRoomMessages.size())); // 放到缓存最前面，待补齐丢失的消息后再处理
                return;
            }
        }

        // Reached only when the whole batch was handled without a gap or a lock divert.
        if (cache.size() > 0) {
            List<ChatRoomMessage> cacheCopy = new ArrayList<>(cache); // 复制后解锁并重新处理
            cache.clear();
            locked = false;
            LogUtil.i(TAG, "广播消息锁解除，缓存的消息数量：" + cacheCopy.size());
            // The cached messages are replayed without isNew. A new gap during the replay locks
            // again and puts the rest back at the front of cache.
            handleBroadcast(cacheCopy);
        }
    }

    /**
     * 发现广播丢失，往上层通知
     */
    public void onBroadcastMiss(long time, int number) {
        // Set before notifying, so live batches that arrive during the refetch are parked.
        locked = true;
        roomBroadcastReceiveObserver.onBroadcastMiss(time, number);
    }

    /**
     * 预处理补拉回来的广播消息
     */
    public void preHandleBroadcast(List<ChatRoomMessage> chatRoomMessages, long nextStartTime, int num) {
        List<ChatRoomMessage> resultList = new ArrayList<>();
        if (chatRoomMessages != null) {
            // Walks from the newest message back to the oldest, keeping only whiteboard action
            // messages. Each is inserted at the front, so resultList keeps the original order and
            // holds at most the newest num of them.
            for (int i = chatRoomMessages.size() - 1; i >= 0; i--) {
                ChatRoomMessage message = chatRoomMessages.get(i);
                if (message.getAttachment() == null ||
                        !(message.getAttachment() instanceof WBAttachment)) {
                    continue;
                }
                resultList.add(0, message);
                if (resultList.size() == num) {
                    break;
                }
            }
            if (resultList.isEmpty()) {
                if (!chatRoomMessages.isEmpty()) {
                    // The time of this batch's first message becomes the new bound, with the same
                    // count, and the lock stays set.
                    roomBroadcastReceiveObserver.onBroadcastMiss(chatRoomMessages.get(0).getTime(),
                            num); //没有读到动作消息，继续往前读取，所以再次通知
                    return;
                }
                // No older history holds the missing messages: their indexes are passed over, and
                // the cache replays below, which also lifts the lock.
                MessageManager.getInstance().setIndex(MessageManager.getInstance().getIndex() + num);
            }
            // Refetched messages replay without isNew and each passes the index check. With a
            // stored 5, refetched 6, 7 and 8 are dispatched, then the cached 9 replays and the
            // lock lifts.
            handleBroadcast(resultList);
        } else {
            // A null result dispatches nothing and goes straight to the cache replay, which checks
            // the cached messages against the unchanged stored index.
            handleBroadcast(resultList);
        }
    }

    /**
     * Holder class for a lazy singleton: the JVM creates the instance when getInstance first
     * touches this class.
     */
    static class InstanceHolder {
        final static NimMessageDispatcher instance = new NimMessageDispatcher();
    }
}
