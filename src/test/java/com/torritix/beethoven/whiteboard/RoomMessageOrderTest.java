package com.torritix.beethoven.whiteboard;

import static org.junit.Assert.assertEquals;

import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.dispatcher.NimMessageDispatcher;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.room.RoomMessageManager;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.ChatRoomService;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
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

    @Before
    public void classRoomWithBroadcasts() throws Exception {
        loginAs("zhangwei", "123456");
        SecondParty student = new SecondParty(servers.httpPort(), "s_wangfang", "im-wangfang-2024");
        for (int i = 1; i <= 5; i++) {
            student.broadcast("room-2002", i == 4 ? "5103" : "5102", SessionCommand.ENABLE.getValue(), "m" + i);
        }
        NIMClient.getService(ChatRoomService.class).pullMessageHistory("room-2002", 0, 10)
                .setCallback(new RequestCallbackWrapper<List<ChatRoomMessage>>() {
                    @Override
                    public void onResult(int code, List<ChatRoomMessage> messages, Throwable exception) {
                        sent.addAll(messages);
                    }
                });
        waitFor("the room's history", new Condition() {
            public boolean holds() {
                return sent.size() == 5;
            }
        });

        WBSessionInfo info = new WBSessionInfo("t_zhangwei", true, WBStartType.Enter);
        info.setCourseId(5102);
        info.setRoomId("room-2002");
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

    /** What the IM SDK delivers live: message n of the room. */
    private void arrives(int n) {
        NimMessageDispatcher.getInstance().onEvent(Collections.singletonList(sent.get(n - 1)));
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
}
