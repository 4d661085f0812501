/* Internal part of the NetEase IM SDK stand-in: MsgService and MsgServiceObserve over the stub
 * server's /im/notifications and /im/messages; fetched history is kept in the on-disk cache. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MsgServiceImpl implements MsgService, MsgServiceObserve {

    private final ImObservers<CustomNotification> notificationObservers = new ImObservers<CustomNotification>();
    private final ImObservers<List<IMMessage>> messageObservers = new ImObservers<List<IMMessage>>();

    public MsgServiceImpl() {
        ImSession.get().addEventListener("notification", new ImSession.EventListener() {
            @Override
            public void onEvent(JSONObject event) {
                CustomNotification notification = new CustomNotification();
                notification.setFromAccount(event.optString("from"));
                notification.setSessionId(event.optString("from"));
                notification.setSessionType(SessionTypeEnum.P2P);
                notification.setContent(Im.optString(event, "content"));
                notificationObservers.notify(notification);
            }
        });
        ImSession.get().addEventListener("message", new ImSession.EventListener() {
            @Override
            public void onEvent(JSONObject event) {
                List<IMMessage> messages = new ArrayList<IMMessage>();
                messages.add(ImMessage.fromJson(event, ImSession.get().account()));
                messageObservers.notify(messages);
            }
        });
    }

    // ---------------------------------------------------------------- MsgService

    @Override
    public InvocationFuture<Void> sendCustomNotification(final CustomNotification notification) {
        return ImFuture.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                String from = notification.getFromAccount() != null ? notification.getFromAccount()
                        : ImSession.get().account();
                JSONObject body = new JSONObject()
                        .put("from", from)
                        .put("to", notification.getSessionId())
                        .put("content", notification.getContent())
                        .put("sendToOnlineUserOnly", notification.isSendToOnlineUserOnly());
                Im.post("notifications", body);
                return null;
            }
        });
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        Im.setAttachmentParser(parser);
    }

    /**
     * The sessionType argument is ignored, so history is always fetched and cached as a one-to-one
     * conversation with account, whereas the NetEase SDK queries the session of the given type.
     */
    @Override
    public InvocationFuture<List<IMMessage>> queryMessageList(final String account, SessionTypeEnum sessionType,
                                                              final long offset, final int limit) {
        return ImFuture.submit(new Callable<List<IMMessage>>() {
            @Override
            public List<IMMessage> call() throws Exception {
                String me = ImSession.get().account();
                File file = historyFile(me, account);
                JSONArray messages;
                try {
                    messages = Im.get("messages?account=" + Im.enc(me) + "&with=" + Im.enc(account))
                            .getJSONArray("messages");
                    writeHistory(file, messages);
                } catch (IOException e) {
                    // server unreachable: the history fetched last time
                    if (!file.exists()) {
                        throw e;
                    }
                    messages = readHistory(file);
                }
                List<IMMessage> all = new ArrayList<IMMessage>();
                for (int i = 0; i < messages.length(); i++) {
                    all.add(ImMessage.fromJson(messages.getJSONObject(i), me));
                }
                int end = (int) Math.max(0, all.size() - offset);
                int start = Math.max(0, end - limit);
                return new ArrayList<IMMessage>(all.subList(start, end));
            }
        });
    }

    @Override
    public void deleteChattingHistory(final IMMessage message) {
        final String me = ImSession.get().account();
        Im.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Im.delete("messages/" + Im.enc(message.getUuid()) + "?account=" + Im.enc(me));
                    File file = historyFile(me, message.getSessionId());
                    if (file.exists()) {
                        JSONArray kept = new JSONArray();
                        JSONArray messages = readHistory(file);
                        for (int i = 0; i < messages.length(); i++) {
                            if (!message.getUuid().equals(messages.getJSONObject(i).optString("uuid"))) {
                                kept.put(messages.get(i));
                            }
                        }
                        writeHistory(file, kept);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The clearRecent argument is ignored here, while in the NetEase SDK it decides whether the
     * recent-contact list is cleared as well.
     */
    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        final String me = ImSession.get().account();
        Im.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Im.delete("messages?account=" + Im.enc(me));
                    synchronized (MsgServiceImpl.class) {
                        Im.deleteTree(new File(Im.cacheDir(), Im.enc(me)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // ---------------------------------------------------------------- MsgServiceObserve

    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        notificationObservers.register(observer, register);
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        messageObservers.register(observer, register);
    }

    // ---------------------------------------------------------------- history cache

    private static File historyFile(String me, String with) {
        return new File(new File(Im.cacheDir(), Im.enc(me)), "p2p-" + Im.enc(with) + ".json");
    }

    private static void writeHistory(File file, JSONArray messages) throws IOException {
        synchronized (MsgServiceImpl.class) {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(messages.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
    }

    private static JSONArray readHistory(File file) throws Exception {
        synchronized (MsgServiceImpl.class) {
            return new JSONArray(new String(Im.readFile(file), "UTF-8"));
        }
    }
}
