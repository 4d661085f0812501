/*
 * Keeps one shared room-level dispatcher that sits between MessageManager and the whiteboard
 * screens: it subscribes itself to MessageManager's broadcast, action, point-to-point and
 * reconnect callbacks, and fans each event out to its own local observer lists. init must run
 * first, because sessionInfo supplies the room id and target that almost every callback reads, and
 * destroy clears it again. The local lists are emptied whenever the MessageManager subscription
 * changes, so screens register after init. It also keeps the remote broadcast index in the room
 * extension and starts catch-up of missed broadcasts after a reconnect or a reported gap.
 */
package com.torritix.beethoven.whiteboard.room;

import android.util.Log;

import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.observers.P2PNotificationObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomBroadcastReceiveObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomBroadcastSendObserver;
import com.torritix.beethoven.whiteboard.message.observers.WBMessageServerObserver;
import com.torritix.beethoven.whiteboard.room.observers.GroupSessionInteractiveObserver;
import com.torritix.beethoven.whiteboard.room.observers.GroupSessionRecoveryObserver;
import com.torritix.beethoven.whiteboard.room.observers.HandsUpObserver;
import com.torritix.beethoven.whiteboard.room.observers.RoomInfoChangedObserver;
import com.torritix.beethoven.whiteboard.room.observers.RoomMemberChangedObserver;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomUpdateInfo;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 房间消息广播管理，负责管理房间相关事件通知（人员变更，房间信息变更等）
 * <br/> 负责分发广播消息，动作消息，点对点消息，消息管理模块支持的回调参考{@link MessageManager}
 */
public class RoomMessageManager implements RoomBroadcastReceiveObserver, RoomActionObserver, P2PNotificationObserver,
        RoomBroadcastSendObserver, WBMessageServerObserver {
    private static final String TAG = "WB-" + RoomMessageManager.class.getSimpleName();

    /**
     * Holder class whose static field is built once, when getInstance first touches the holder, so
     * the singleton is created lazily by class initialisation rather than at RoomMessageManager
     * load time.
     */
    static class InstanceHolder {
        final static RoomMessageManager instance = new RoomMessageManager();
    }

    public static RoomMessageManager getInstance() {
        return RoomMessageManager.InstanceHolder.instance;
    }

    /**
     * Current session, set by init and nulled by destroy; its room id filters incoming broadcasts
     * and addresses room updates, and its target decides how HAND_UP notifications are routed.
     */
    private WBSessionInfo sessionInfo;

    /**
     * Each observer list below is filled only through its register method, which ignores null and
     * skips an observer already present, so a listener is never called twice for one event.
     */
    private List<RoomMemberChangedObserver> roomMemberChangedObservers = new ArrayList<>();

    private List<RoomInfoChangedObserver> roomInfoChangedObservers = new ArrayList<>();

    private List<GroupSessionInteractiveObserver> sessionInteractiveObserver = new ArrayList<>();

    private List<GroupSessionRecoveryObserver> sessionRecoveryObserver = new ArrayList<>();

    private List<HandsUpObserver> handsUpObservers = new ArrayList<>();

    /**
     * Stores the session before subscribing, because callbacks that arrive right after
     * registration read sessionInfo.
     */
    public void init(WBSessionInfo info) {
        this.sessionInfo = info;
        registerObservers(true);
    }

    /**
     * All five local lists are cleared whether registering or unregistering, so any observer added
     * before init, or before destroy, is dropped and must register again.
     */
    private void registerObservers(boolean register) {
        roomMemberChangedObservers.clear();
        roomInfoChangedObservers.clear();
        sessionInteractiveObserver.clear();
        sessionRecoveryObserver.clear();
        handsUpObservers.clear();

        MessageManager.getInstance().registerRoomBroadcastReceiveObserver(this, register);
        MessageManager.getInstance().registerRoomBroadcastSendObserver(this, register);
        MessageManager.getInstance().registerRoomActionObserver(this, register);
        MessageManager.getInstance().registerP2PNotificationObserver(this, register);
        MessageManager.getInstance().registerReconnectObserver(this, register);
    }

    /**
     * Unsubscribes from MessageManager first and only then drops the session, so no MessageManager
     * callback routed here from that point should find sessionInfo null.
     */
    public void destroy() {
        registerObservers(false);
        sessionInfo = null;
    }

    /**
     * Same add-once, remove-if-present pattern as the other register methods; unregistering an
     * observer that was never added does nothing.
     */
    public void registerSessionInteractiveObserver(GroupSessionInteractiveObserver o, boolean register) {
        if (o != null) {
            if (register) {
                if (!sessionInteractiveObserver.contains(o)) {
                    sessionInteractiveObserver.add(o);
                }
            } else {
                sessionInteractiveObserver.remove(o);
            }
        }
    }

    public void registerGroupSessionRecoveryObserver(GroupSessionRecoveryObserver o, boolean register) {
        if (o != null) {
            if (register) {
                if (!sessionRecoveryObserver.contains(o)) {
                    sessionRecoveryObserver.add(o);
                }
            } else {
                sessionRecoveryObserver.remove(o);
            }
        }
    }

    public void registerHandsUpObserver(HandsUpObserver o, boolean register) {
        if (o != null) {
            if (register) {
                if (!handsUpObservers.contains(o)) {
                    handsUpObservers.add(o);
                }
            } else {
                handsUpObservers.remove(o);
            }
        }
    }

    /**
     * 注册房间成员变更的通知
     */
    public void registerRoomMemberChangedObserver(RoomMemberChangedObserver o, boolean register) {
        if (o != null) {
            if (register) {
                if (!roomMemberChangedObservers.contains(o)) {
                    roomMemberChangedObservers.add(o);
                }
            } else {
                roomMemberChangedObservers.remove(o);
            }
        }
    }

    /**
     * 注册房间信息变更的通知
     */
    public void registerRoomInfoChangedObserver(RoomInfoChangedObserver o, boolean register) {
        if (o != null) {
            if (register) {
                if (!roomInfoChangedObservers.contains(o)) {
                    roomInfoChangedObservers.add(o);
                }
            } else {
                roomInfoChangedObservers.remove(o);
            }
        }
    }


    /**
     * MessageManager reports the sequence number of a broadcast this client just sent; it is
     * pushed to the room so other clients and later reconnects can compare against it.
     */
    @Override
    public void onBroadcastSent(int index) {
        LogUtil.i(TAG, "广播发送成功回调，广播序号为: " + index);
        updateBroadcastIndex(index);
    }

    /**
     * 更新广播消息序号至远端
     *
     * @param index
     */
    public void updateBroadcastIndex(final int index) {
        LogUtil.i(TAG, "更新远端广播序号为: " + index);
        // Writes the index into the room extension as the single key "index"; onReconnectSuccess
        // reads that same key back as the server-side count. Must be called between init and
        // destroy, since it takes the room id from sessionInfo.
        ChatRoomUpdateInfo chatRoomUpdateInfo = new ChatRoomUpdateInfo();
        chatRoomUpdateInfo.setExtension(new HashMap<String, Object>() {
            {
                put("index", index);
            }
        });
        NIMClient.getService(ChatRoomService.class).updateRoomInfo(sessionInfo.getRoomId(), chatRoomUpdateInfo, false, null);
        // The local channel is opened with the same index right after the remote update is
        // requested, without waiting for its result, which is passed a null callback.
        MessageManager.getInstance().openChannel(index);
    }

    @Override
    public void onBroadcastMiss(long time, int missCount) {
        // Pulls room history starting at the given time and asks for twice the reported gap, e.g.
        // missCount 3 requests 6 messages, leaving preHandleBroadcast more than the bare gap to
        // analyse.
        LogUtil.i(TAG, "开始拉取消息，开始时间：" + time + "数量：" + missCount);
        //拉N条分析
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(sessionInfo.getRoomId(), time, missCount * 2).setCallback(new RequestCallback<List<ChatRoomMessage>>() {
            @Override
            public void onSuccess(List<ChatRoomMessage> messages) {
                LogUtil.i(TAG, "拉取消息成功，数量：" + messages.size());
                // The original time and missCount are passed along with the messages so
                // MessageManager can match the pulled history against the gap it reported.
                MessageManager.getInstance().preHandleBroadcast(messages, time, missCount);
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "拉取消息失败：" + code);
                // On failure MessageManager still gets a call, with null messages, so its catch-up
                // handling is always completed; the same happens on an exception below.
                MessageManager.getInstance().preHandleBroadcast(null, time, missCount);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
                MessageManager.getInstance().preHandleBroadcast(null, time, missCount);
            }
        });
    }

    @Override
    public void onReconnectStart() {
        //NO-OP
    }

    /**
     * 断线重连成功后，重新拉取房间信息
     */
    @Override
    public void onReconnectSuccess() {
        // Re-enters the room before fetching room info, so the index read below is taken after
        // this client is back in the room.
        RoomManager.getInstance().enterRoom();
        NIMClient.getService(ChatRoomService.class).fetchRoomInfo(sessionInfo.getRoomId()).setCallback(new RequestCallback<ChatRoomInfo>() {
            @Override
            public void onSuccess(ChatRoomInfo roomInfo) {
                LogUtil.i(TAG, "断线重连拉取房间信息成功");
                // Captured when the room info arrives; it becomes the time argument for the
                // history pull triggered below.
                long time = new Date().getTime();
                //判断服务器发送的消息序号是否大于本地的消息序号,如果大于，则代表在离线期间收到了广播消息
                //开始拉取并处理离线的广播
                int missNum = 0;
                // The stored index may come back as an Integer or as a String; any other type, a
                // missing key, or an unparsable string leaves missNum at 0 and no catch-up is
                // started.
                Object value = roomInfo.getExtension().get("index");
                if (value instanceof Integer) {
                    // Gap is remote index minus local index, e.g. room says 12 and MessageManager
                    // holds 9, giving 3 missed broadcasts.
                    missNum = (int) value - MessageManager.getInstance().getIndex();
                } else if (value instanceof String) {
                    try {
                        missNum = Integer.parseInt(value.toString()) - MessageManager.getInstance().getIndex();
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
                // Only a positive gap triggers recovery; equal or lower remote indexes are
                // ignored, and the catch-up goes through MessageManager, which reports back via
                // onBroadcastMiss here.
                if (missNum > 0) {
                    LogUtil.i(TAG, "断线重连过程中丢失动作消息，服务端消息序号为：" + roomInfo.getExtension().get("index") + ",本地消息序号为：" + MessageManager.getInstance().getIndex() + ",开始回溯");
                    MessageManager.getInstance().onBroadcastMiss(time, missNum);
                }
            }

            @Override
            public void onFailed(int code) {
                LogUtil.e(TAG, "断线重连拉取房间信息失败：" + code);
            }

            @Override
            public void onException(Throwable exception) {
                exception.printStackTrace();
            }
        });
    }

    @Override
    public void onReconnectFail() {
        //NO-OP
    }

    @Override
    public boolean onActionIncoming(String from, SessionCommand action, String data) {
        boolean handled = false;
        // Maps each session command to one observer list; the return value tells MessageManager
        // whether the action was consumed. STAND_UP passes the sender id, while the other commands
        // pass the data payload.
        if (action == SessionCommand.STAND_UP) {
            for (GroupSessionInteractiveObserver o : sessionInteractiveObserver) {
                o.onStandUp(from);
            }
            handled = true;
        } else if (action == SessionCommand.SID_DOWN) {
            for (GroupSessionInteractiveObserver o : sessionInteractiveObserver) {
                o.onSitDown(data);
            }
            handled = true;
        } else if (action == SessionCommand.GET_STATUS) {//请求状态数据
            for (GroupSessionRecoveryObserver o : sessionRecoveryObserver) {
                o.onRequestPermission(from);
            }
            handled = true;
        } else if (action == SessionCommand.HAND_UP) {
            for (HandsUpObserver o : handsUpObservers) {
                o.onHandsUpSwitch(data);
            }
            handled = true;

        } else if (action == SessionCommand.MUTE) {//静音/解除禁音
            for (GroupSessionInteractiveObserver o : sessionInteractiveObserver) {
                o.onMute(data);
            }
            handled = true;

        } else if (action == SessionCommand.STATUS_RESPONSE) {
            for (GroupSessionRecoveryObserver o : sessionRecoveryObserver) {
                o.onPermissionResponse(data);
            }
        }
        return handled;
    }

    @Override
    public void onNotificationIncoming(String from, int type, String data) {
        // Point-to-point notifications arrive as raw int types and are matched against
        // SessionCommand values; unknown types are dropped without any callback.
        if (type == SessionCommand.INVITE.getValue()) {
            //老师对from发起邀请
            for (GroupSessionInteractiveObserver o : sessionInteractiveObserver) {
                o.onInvite(from);
            }
        } else if (type == SessionCommand.INVITE_REJECT.getValue()) {
            //老师收到from拒绝通知
            for (GroupSessionInteractiveObserver o : sessionInteractiveObserver) {
                o.onReject(from);
            }
        } else if (type == SessionCommand.INVITE_TIMEOUT.getValue()) {
            //老师对from的邀请超时
            for (GroupSessionInteractiveObserver o : sessionInteractiveObserver) {
                o.onInviteTimeout(from);
            }
        } else if (type == SessionCommand.STATUS_RESPONSE.getValue()) {
            //老师收到from 的权限回复
            for (GroupSessionRecoveryObserver o : sessionRecoveryObserver) {
                o.onPermissionResponse(data);
            }
        } else if (type == SessionCommand.HAND_UP.getValue()) {
            // Distinguishes direction by sender: a HAND_UP from the session target is treated as a
            // switch of hand-up state, while one from anyone else is an echo reported with that
            // sender's id. from must be non-null here.
            if (from.equals(sessionInfo.getTarget())) {
                //老师给from的申请举手消息应答
                for (HandsUpObserver o : handsUpObservers) {
                    o.onHandsUpSwitch(data);
                }
            } else {
                //from对target的（老师）的申请举手消息应答
                for (HandsUpObserver o : handsUpObservers) {
                    o.onHandsUpEcho(from, data);
                }
            }
        }
    }


    @Override
    public void onBroadcastIncoming(ChatRoomMessage message) {
        //处理房间通知消息
        if (message.getAttachment() != null) {
            // Only messages with an attachment reach this point, and only those for the current
            // room are handled; others are ignored.
            if (sessionInfo.getRoomId().equals(message.getSessionId())) {
                // Room info updates go to room-info observers with the whole message; every other
                // notification type is treated as a possible member change and resolved per target
                // account.
                ChatRoomNotificationAttachment attachment = (ChatRoomNotificationAttachment) message.getAttachment();

                if (attachment.getType() == NotificationType.ChatRoomInfoUpdated) {
                    //房间信息变更
                    for(RoomInfoChangedObserver o:roomInfoChangedObservers){
                        o.onRoomInfoUpdate(message);
                    }
                } else {
                    onMemberChanged(message, attachment);
                }
            }
        }
    }

    /**
     * Resolves each target account to a member: the local cache is used synchronously, otherwise
     * the member is fetched remotely and handled only if the fetch succeeds, so a failed fetch
     * drops that target silently and fetched targets may be handled after cached ones.
     */
    private void onMemberChanged(IMMessage message, final ChatRoomNotificationAttachment attachment) {
        List<String> targets = attachment.getTargets();
        if (sessionInfo.getRoomId().equals(message.getSessionId())) {
            if (targets != null) {
                for (String target : targets) {
                    //查询本地缓存
                    final ChatRoomMember cm = RoomMemberManager.getInstance().getChatRoomMember(target);
                    if (cm != null) {
                        handleMemberChanged(attachment.getType(), cm);
                    } else {
                        //查询远端
                        RoomMemberManager.getInstance().fetchMember(target, new RoomMemberManager.SimpleCallback<ChatRoomMember>() {
                            @Override
                            public void onResult(boolean success, ChatRoomMember result) {
                                if (success) {
                                    handleMemberChanged(attachment.getType(), result);
                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Applies one notification type to a member object, updating flags or member type, and saves
     * the member back to RoomMemberManager at the end.
     */
    private void handleMemberChanged(NotificationType type, ChatRoomMember cm) {
        //刷新本地缓存，通知观察者
        if (cm != null) {//只判断目前需要关注的，所有的通知类型见NimSDK文档
            switch (type) {
                case ChatRoomMemberIn:
                    // A joining member is saved before observers are told, so observers can
                    // already find it in the member cache.
                    RoomMemberManager.getInstance().saveMember(cm);
                    for (RoomMemberChangedObserver o : roomMemberChangedObservers) {
                        o.onRoomMemberIn(cm);
                    }
                    // Clearing cm here, and in the exit case, hands null rather than this member
                    // to the save at the end of the switch.
                    cm = null;
                    break;
                case ChatRoomMemberExit:
                    // Observers are told about an exit before the member is removed from the
                    // cache, so they can still look it up while handling it.
                    for (RoomMemberChangedObserver o : roomMemberChangedObservers) {
                        o.onRoomMemberExit(cm);
                    }
                    RoomMemberManager.getInstance().removeMember(cm.getAccount());
                    cm = null;
                    break;
                case ChatRoomManagerAdd:
                    cm.setMemberType(MemberType.ADMIN);
                    break;
                case ChatRoomManagerRemove:
                    cm.setMemberType(MemberType.NORMAL);
                    break;
                case ChatRoomMemberBlackAdd:
                    cm.setInBlackList(true);
                    break;
                case ChatRoomMemberBlackRemove:
                    cm.setInBlackList(false);
                    break;
                case ChatRoomMemberMuteAdd:
                    cm.setMuted(true);
                    break;
                case ChatRoomMemberMuteRemove:
                    // Lifting a mute also changes the member type to GUEST, the same type set by
                    // ChatRoomCommonRemove.
                    cm.setMuted(false);
                    cm.setMemberType(MemberType.GUEST);
                    break;
                case ChatRoomCommonAdd:
                    cm.setMemberType(MemberType.NORMAL);
                    break;
                case ChatRoomCommonRemove:
                    cm.setMemberType(MemberType.GUEST);
                    break;
                default:
                    break;
            }
            // Writes back the member after a flag or type change; unlisted notification types fall
            // through the default case and are saved unchanged.
            RoomMemberManager.getInstance().saveMember(cm);
        }
    }
}
