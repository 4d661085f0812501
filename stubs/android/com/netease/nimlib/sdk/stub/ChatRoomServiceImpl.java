/* Internal part of the NetEase IM SDK stand-in: ChatRoomService / ChatRoomServiceObserver over the
 * stub server's /im/chatrooms; received `chatroomMessage` events become ChatRoomMessages. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.ChatRoomServiceObserver;
import com.netease.nimlib.sdk.chatroom.constant.MemberQueryType;
import com.netease.nimlib.sdk.chatroom.constant.MemberType;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomInfo;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMember;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomNotificationAttachment;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomUpdateInfo;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomData;
import com.netease.nimlib.sdk.chatroom.model.EnterChatRoomResultData;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public class ChatRoomServiceImpl implements ChatRoomService, ChatRoomServiceObserver {

    private final ImObservers<List<ChatRoomMessage>> messageObservers = new ImObservers<List<ChatRoomMessage>>();

    public ChatRoomServiceImpl() {
        ImSession.get().addEventListener("chatroomMessage", new ImSession.EventListener() {
            @Override
            public void onEvent(JSONObject event) {
                List<ChatRoomMessage> messages = new ArrayList<ChatRoomMessage>();
                messages.add(message(event));
                messageObservers.notify(messages);
            }
        });
    }

    // ---------------------------------------------------------------- ChatRoomService

    @Override
    public InvocationFuture<EnterChatRoomResultData> enterChatRoomEx(final EnterChatRoomData data, final int retryCount) {
        return ImFuture.submit(new Callable<EnterChatRoomResultData>() {
            @Override
            public EnterChatRoomResultData call() throws Exception {
                JSONObject body = new JSONObject()
                        .put("account", ImSession.get().account())
                        .put("nick", data.getNick())
                        .put("avatar", data.getAvatar())
                        .put("extension", Im.toJson(data.getExtension()));
                for (int attempt = 0; ; attempt++) {
                    try {
                        JSONObject answer = Im.post(room(data.getRoomId()) + "/enter", body);
                        return new EnterChatRoomResultData(new ChatRoomInfo(Im.toMap(answer.optJSONObject("extension"))));
                    } catch (IOException e) {
                        if (attempt >= retryCount) {
                            throw e;
                        }
                        Thread.sleep(1000);
                    }
                }
            }
        });
    }

    @Override
    public void exitChatRoom(final String roomId) {
        final String account = ImSession.get().account();
        Im.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Im.post(room(roomId) + "/exit", new JSONObject().put("account", account));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public InvocationFuture<Void> updateRoomInfo(final String roomId, final ChatRoomUpdateInfo info,
                                                 final boolean needNotify, final Map<String, Object> notifyExtension) {
        return ImFuture.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JSONObject body = new JSONObject()
                        .put("account", ImSession.get().account())
                        .put("extension", Im.toJson(info.getExtension()))
                        .put("notify", needNotify)
                        .put("notifyExtension", Im.toJson(notifyExtension));
                Im.post(room(roomId) + "/info", body);
                return null;
            }
        });
    }

    @Override
    public InvocationFuture<List<ChatRoomMessage>> pullMessageHistory(final String roomId, final long startTime, final int limit) {
        return ImFuture.submit(new Callable<List<ChatRoomMessage>>() {
            @Override
            public List<ChatRoomMessage> call() throws Exception {
                JSONArray newestFirst = Im.get(room(roomId) + "/messages?before=" + startTime + "&limit=" + limit)
                        .getJSONArray("messages");
                List<ChatRoomMessage> messages = new ArrayList<ChatRoomMessage>();
                for (int i = newestFirst.length() - 1; i >= 0; i--) {
                    messages.add(message(newestFirst.getJSONObject(i)));
                }
                return messages;
            }
        });
    }

    @Override
    public InvocationFuture<ChatRoomInfo> fetchRoomInfo(final String roomId) {
        return ImFuture.submit(new Callable<ChatRoomInfo>() {
            @Override
            public ChatRoomInfo call() throws Exception {
                return new ChatRoomInfo(Im.toMap(Im.get(room(roomId)).optJSONObject("extension")));
            }
        });
    }

    @Override
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembers(final String roomId, final MemberQueryType type,
                                                                  final long time, final int limit) {
        return ImFuture.submit(new Callable<List<ChatRoomMember>>() {
            @Override
            public List<ChatRoomMember> call() throws Exception {
                return members(Im.get(room(roomId) + "/members?type=" + type.name() + "&time=" + time + "&limit=" + limit));
            }
        });
    }

    @Override
    public InvocationFuture<List<ChatRoomMember>> fetchRoomMembersByIds(final String roomId, final List<String> accounts) {
        return ImFuture.submit(new Callable<List<ChatRoomMember>>() {
            @Override
            public List<ChatRoomMember> call() throws Exception {
                StringBuilder ids = new StringBuilder();
                for (String account : accounts) {
                    ids.append(ids.length() > 0 ? "," : "").append(Im.enc(account));
                }
                return members(Im.get(room(roomId) + "/members?ids=" + ids));
            }
        });
    }

    /**
     * resend is ignored in this stub: every call posts the message anew. The SDK uses the flag to
     * mark a retry of a send that failed.
     */
    @Override
    public InvocationFuture<Void> sendMessage(final ChatRoomMessage message, boolean resend) {
        return ImFuture.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                MsgAttachment attachment = message.getAttachment();
                JSONObject body = new JSONObject()
                        .put("from", message.getFromAccount())
                        .put("msgType", message.getMsgType().name())
                        .put("attachment", attachment == null ? JSONObject.NULL : attachment.toJson(true))
                        .put("remoteExtension", Im.toJson(message.getRemoteExtension()));
                JSONObject sent = Im.post(room(message.getSessionId()) + "/messages", body);
                message.uuid = sent.optString("uuid", message.uuid);
                message.time = sent.optLong("time", message.time);
                return null;
            }
        });
    }

    // ---------------------------------------------------------------- ChatRoomServiceObserver

    @Override
    public void observeReceiveMessage(Observer<List<ChatRoomMessage>> observer, boolean register) {
        messageObservers.register(observer, register);
    }

    // ---------------------------------------------------------------- JSON

    private static String room(String roomId) {
        return "chatrooms/" + Im.enc(roomId);
    }

    /**
     * {"uuid", "roomId", "from", "msgType": "custom"|"notification", "attachment": json text,
     * "remoteExtension", "time"}: custom attachments through the registered parser, notification
     * ones as ChatRoomNotificationAttachment.
     */
    private static ChatRoomMessage message(JSONObject o) {
        MsgTypeEnum type = ImMessage.msgType(o.optString("msgType"));
        String json = Im.optString(o, "attachment");
        MsgAttachment attachment = null;
        if (type == MsgTypeEnum.custom) {
            attachment = Im.parseAttachment(json);
        } else if (type == MsgTypeEnum.notification && json != null) {
            attachment = notification(json);
        }
        return new ChatRoomMessage(o.optString("uuid"), o.optString("roomId"), o.optString("from"), type,
                attachment, Im.toMap(o.optJSONObject("remoteExtension")), o.optLong("time"));
    }

    private static ChatRoomNotificationAttachment notification(String json) {
        try {
            JSONObject o = new JSONObject(json);
            String name = o.optString("type");
            for (NotificationType type : NotificationType.values()) {
                if (type.name().equals(name)) {
                    return new ChatRoomNotificationAttachment(type, Im.toStringList(o.optJSONArray("targets")));
                }
            }
        } catch (JSONException e) {
            // not a notification attachment
        }
        return null;
    }

    private static List<ChatRoomMember> members(JSONObject answer) throws JSONException {
        List<ChatRoomMember> members = new ArrayList<ChatRoomMember>();
        JSONArray list = answer.getJSONArray("members");
        for (int i = 0; i < list.length(); i++) {
            members.add(member(list.getJSONObject(i)));
        }
        return members;
    }

    /** {"roomId", "account", "nick", "memberType", "extension", "muted", "inBlackList", ...} */
    private static ChatRoomMember member(JSONObject o) {
        MemberType type = MemberType.GUEST;
        for (MemberType t : MemberType.values()) {
            if (t.name().equals(o.optString("memberType"))) {
                type = t;
            }
        }
        return new ChatRoomMember(o.optString("roomId"), o.optString("account"), Im.optString(o, "nick"), type,
                Im.toMap(o.optJSONObject("extension")), o.optBoolean("muted"), o.optBoolean("inBlackList"));
    }
}
