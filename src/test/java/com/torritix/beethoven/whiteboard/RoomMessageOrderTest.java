package com.torritix.beethoven.whiteboard;

import static org.junit.Assert.assertEquals;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.dispatcher.NimMessageDispatcher;
import com.torritix.beethoven.whiteboard.message.model.BDFGroupMessage;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.room.RoomMessageManager;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The room broadcast channel of a class: actions are handled in the order of their room index,
 * each once; a gap (messages this client missed) holds the later ones until the missing ones are
 * pulled from the room's history.
 */
public class RoomMessageOrderTest extends AppTestCase {

    private final List<String> handled = new ArrayList<>();
    /** The room's history as the server holds it, oldest first: ENABLE "m1", "m2", ... */
    private final List<ChatRoomMessage> sent = new ArrayList<>();
    private SecondParty student;

    @Before
    public void classRoomWithBroadcasts() throws Exception {
        loginAs("zhangwei", "123456");
        student = new SecondParty(servers.httpPort(), "s_wangfang", "im-wangfang-2024");
        for (int i = 1; i <= 5; i++) {
            student.broadcast("room-2002", i == 4 ? "5103" : "5102", SessionCommand.ENABLE.getValue(), "m" + i);
        }
        sent.addAll(history("room-2002", 5));
        openRoom("room-2002", 5102);
    }

    /** The room's newest messages, oldest first, once it holds at least count. */
    private List<ChatRoomMessage> history(String roomId, final int count) {
        final List<ChatRoomMessage> messages = new ArrayList<>();
        NIMClient.getService(ChatRoomService.class).pullMessageHistory(roomId, 0, 10)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> pulled, Throwable exception) {
                        messages.addAll(pulled);
                    }
                });
        waitFor(roomId + "'s history", new Condition() {
            public boolean holds() {
                return messages.size() >= count;
            }
        });
        return messages;
    }

    /** The broadcast channel of a lesson's room, as the classroom opens it for the teacher. */
    private void openRoom(String roomId, long lessonId) {
        WBSessionInfo info = new WBSessionInfo("t_zhangwei", true, WBStartType.Enter);
        info.setCourseId(lessonId);
        info.setRoomId(roomId);
        MessageManager.getInstance().init(info);
        MessageManager.getInstance().registerRoomActionObserver(new RoomActionObserver() {
            @Override
            public boolean onActionIncoming(String account, SessionCommand command, String data) {
                handled.add(data);
                return true;
            }
        }, true);
        RoomMessageManager.getInstance().init(info);
    }

    @After
    public void closeChannel() {
        RoomMessageManager.getInstance().destroy();
        MessageManager.getInstance().destroy();
    }

    /** What the IM SDK delivers live: messages n, ... of the room, in one batch. */
    private void arrives(int... n) {
        List<ChatRoomMessage> batch = new ArrayList<>();
        for (int i : n) {
            batch.add(sent.get(i - 1));
        }
        NimMessageDispatcher.getInstance().onEvent(batch);
    }

    private void waitForHandled(final int count) {
        waitFor(count + " handled", new Condition() {
            public boolean holds() {
                return handled.size() >= count;
            }
        });
        idle(300);
    }

    @Test
    public void heldUntilTheChannelOpensThenInOrder() {
        arrives(1);
        arrives(2);
        assertEquals(0, handled.size());
        MessageManager.getInstance().openChannel(0);
        assertEquals("[m1, m2]", handled.toString());
    }

    @Test
    public void missedMessagesArePulledAndLaterOnesWaitForThem() {
        MessageManager.getInstance().openChannel(0);
        arrives(1);
        arrives(3);
        arrives(5);
        waitForHandled(4);
        // m2 and m4 were missed; m4 is another lesson's, it only advances the index
        assertEquals("[m1, m2, m3, m5]", handled.toString());
    }

    @Test
    public void aBatchThatArrivesWhileMissedOnesArePulledIsKeptWhole() {
        MessageManager.getInstance().openChannel(0);
        arrives(1);
        arrives(3);
        arrives(4, 5);
        waitForHandled(4);
        assertEquals("[m1, m2, m3, m5]", handled.toString());
    }

    /**
     * Another class's room, whose first broadcast never went out (its index was used up): no
     * history holds it, so it is passed over and the later ones are handled.
     */
    @Test
    public void aMissedBroadcastThatNoHistoryHoldsIsPassedOver() throws Exception {
        postJson("im/chatrooms/room-2003/info", "{\"extension\": {\"index\": 1}}");
        student.broadcast("room-2003", "5201", SessionCommand.ENABLE.getValue(), "n2");
        student.broadcast("room-2003", "5201", SessionCommand.ENABLE.getValue(), "n3");
        List<ChatRoomMessage> room2003 = history("room-2003", 2);
        closeChannel();
        openRoom("room-2003", 5201);
        MessageManager.getInstance().openChannel(0);
        NimMessageDispatcher.getInstance().onEvent(Arrays.asList(room2003.get(0)));
        NimMessageDispatcher.getInstance().onEvent(Arrays.asList(room2003.get(1)));
        waitForHandled(2);
        assertEquals("[n2, n3]", handled.toString());
    }

    /** One of the app's own broadcasts fails to go out: the next one takes its index, so the room has no gap. */
    @Test
    public void aBroadcastThatFailsToGoOutLeavesNoGap() throws Exception {
        MessageManager.getInstance().openChannel(5);
        String im = System.getProperty("nim.server.url");
        // the network is down
        System.setProperty("nim.server.url", "http://127.0.0.1:1/im/");
        try {
            MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessage(SessionCommand.ENABLE, "x1"));
            waitFor("the broadcast to fail", new Condition() {
                public boolean holds() {
                    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WB-WBNimMsgHelper")) {
                        if (item.msg.startsWith("聊天室广播发送失败")) {
                            return true;
                        }
                    }
                    return false;
                }
            });
        } finally {
            System.setProperty("nim.server.url", im);
        }
        MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessage(SessionCommand.ENABLE, "x2"));
        final JSONObject[] newest = new JSONObject[1];
        waitFor("the next broadcast in the room", new Condition() {
            public boolean holds() {
                try {
                    newest[0] = new JSONObject(student.get("im/chatrooms/room-2002/messages?limit=1"))
                            .getJSONArray("messages").getJSONObject(0);
                    return newest[0].getString("attachment").contains("x2");
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertEquals(6, newest[0].getJSONObject("remoteExtension").getInt("index"));
    }
}
