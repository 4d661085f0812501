/*
 * Coordinates whiteboard messaging for one session as a singleton. init stores the room and
 * course, resets the broadcast counter and registers both dispatchers; destroy unregisters them.
 * P2P commands go out as custom notifications and broadcasts as chatroom messages, both through
 * WBNimMsgHelper, and either can be fed to the local dispatcher so the sender handles its own
 * command. In group lessons broadcasts wait until openChannel supplies the synced index.
 */
package com.torritix.beethoven.whiteboard.message;

import com.torritix.beethoven.whiteboard.core.WebkitManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.dispatcher.NimMessageDispatcher;
import com.torritix.beethoven.whiteboard.message.dispatcher.NimNotificationDispatcher;
import com.torritix.beethoven.whiteboard.message.model.BDFGroupMessage;
import com.torritix.beethoven.whiteboard.message.observers.P2PNotificationObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomBroadcastReceiveObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomBroadcastSendObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomMsgObserver;
import com.torritix.beethoven.whiteboard.message.observers.WBMessageServerObserver;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageManager {
    private static final String TAG = "WB-" + MessageManager.class.getSimpleName();
    public static final String INDEX = "index";
    public static final String COURSE_ID = "courseId";
    /**
     * Broadcast sequence counter holding the last number given out, so the next broadcast gets
     * index + 1.
     */
    private static int index = 0;

    /**
     * False only while a group lesson waits for openChannel; until then sendBroadcast queues
     * instead of sending.
     */
    private boolean started;
    private String roomId;
    private String courseId;
    /**
     * Static and untouched by init or destroy; sendBroadcast calls it for every broadcast it
     * sends, so one has to be registered while the channel is open.
     */
    private static RoomBroadcastSendObserver roomBroadcastSendObserver;

    private List<BDFGroupMessage> waitingMessages;

    public void registerReconnectObserver(WBMessageServerObserver observer, boolean register){
        if (register) {
            WebkitManager.observer = observer;
        } else {
            WebkitManager.observer = null;
        }
    }

    public void registerRoomBroadcastSendObserver(RoomBroadcastSendObserver observer, boolean register){
        if (register) {
            roomBroadcastSendObserver = observer;
        } else {
            roomBroadcastSendObserver = null;
        }
    }

    static class InstanceHolder {
        final static MessageManager instance = new MessageManager();
    }

    public static MessageManager getInstance() {
        return InstanceHolder.instance;
    }

    public String currentCourse(){
        return this.courseId;
    }

    /**
     * Must run before any send or openChannel, since it creates the waiting list; a non-group
     * lesson starts open and numbers broadcasts from 1 at once.
     */
    public void init(WBSessionInfo sessionInfo) {
        index = 0;
        started = !sessionInfo.isGroupLesson();
        roomId = sessionInfo.getRoomId();
        courseId = sessionInfo.getCourseId();
        waitingMessages = new ArrayList<>();
        registerObservers(true);
    }

    public void destroy() {
        registerObservers(false);
    }

    private void registerObservers(boolean register) {
        NimMessageDispatcher.getInstance().registerObservers(register);
        NimNotificationDispatcher.getInstance().registerObservers(register);
    }

    /**
     * Only the first call after init has effect. index is set before the flush so queued messages
     * follow the synced number, e.g. openChannel(5) with two queued gives them 6 and 7; started is
     * set first so sendBroadcast sends rather than re-queues.
     */
    public void openChannel(int index) {
        if (!started) {
            LogUtil.i(TAG, "序号同步完毕，广播通道开启，当前广播序号为：" + index);
            started = true;
            MessageManager.index = index;
            for (BDFGroupMessage message : waitingMessages) {
                this.sendBroadcast(message);
            }
            waitingMessages = null;
            NimMessageDispatcher.getInstance().openChannel();
        }
    }

    public boolean isChannelOpen(){
        return started;
    }

    /**
     * 获取广播序号信息
     *
     * @return 返回{index : xxx, courseId : xxx}
     */
    public Map<String, Object> getBroadcastIndex() {
        // Pre-increments, so it reserves and returns the next number: with index 4 the map holds 5
        // and index stays 5.
        Map<String, Object> indexMap = new HashMap<>();
        indexMap.put(INDEX, ++index);
        indexMap.put(COURSE_ID, courseId);
        return indexMap;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int value) {
        index = value;
    }

    public void onBroadcastMiss(long time, int number){
        NimMessageDispatcher.getInstance().onBroadcastMiss(time, number);
    }

    /**
     * 发送P2P消息
     */
    public void sendMessage(SessionCommand command, String account) {
        sendMessage(command, account, null);
    }


    /**
     * 发送P2P消息
     */
    public CustomNotification sendMessage(SessionCommand command, String account, String ext) {
        // Returns the notification as built, before the asynchronous send reports success or
        // failure.
        return WBNimMsgHelper.sendP2PCustomNotification(command.getValue(), account, ext);
    }

    /**
     * 发送P2P消息并自己接收
     */
    public void sendMessageContainSelf(SessionCommand command, String account) {
        sendMessageContainSelf(command, account, null);
    }

    /**
     * 发送P2P消息并自己接收
     */
    public void sendMessageContainSelf(SessionCommand command, String account, String ext) {
        // The local copy is dispatched at once, whatever the later send outcome.
        CustomNotification notification = sendMessage(command, account, ext);
        NimNotificationDispatcher.getInstance().onEvent(notification);
    }

    /**
     * 发送广播消息
     */
    public void sendBroadcast(BDFGroupMessage message) {
        if (!started) {
            waitingMessages.add(message);
            return;
        }

        ChatRoomMessage msg = WBNimMsgHelper.sendCustomMsg(roomId, message.getCommand(), message.getExt());
        // sendCustomMsg has just advanced index to number this message, so the observer gets that
        // number even while the message waits in the helper's cache.
        roomBroadcastSendObserver.onBroadcastSent(index);

        // The sent message is wrapped in a one-element list for the dispatcher and handled without
        // waiting for the chatroom send.
        if (message.isContainSelf()) {
            // 自己也收到一条消息
            NimMessageDispatcher.getInstance().onEvent(new ArrayList<ChatRoomMessage>() {{ add(msg);}});
        }
    }

    public void registerRoomMsgObserver(RoomMsgObserver observer, boolean register){
        NimMessageDispatcher.getInstance().registerRoomMsgObserver(observer, register);
    }

    public void registerRoomBroadcastReceiveObserver(RoomBroadcastReceiveObserver observer, boolean register) {
        NimMessageDispatcher.getInstance().registerRoomBroadcastReceiveObserver(observer, register);
    }

    public void registerRoomActionObserver(RoomActionObserver observer, boolean register){
        NimMessageDispatcher.getInstance().registerRoomActionObserver(observer, register);
    }

    public void registerP2PNotificationObserver(P2PNotificationObserver observer, boolean register){
        NimNotificationDispatcher.getInstance().registerP2PNotificationObserver(observer, register);
    }

    public void preHandleBroadcast(List<ChatRoomMessage> chatRoomMessages, long nextStartTime, int num) {
        NimMessageDispatcher.getInstance().preHandleBroadcast(chatRoomMessages, nextStartTime, num);
    }
}
