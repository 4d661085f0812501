package com.torritix.beethoven.whiteboard;

import com.torritix.bdf.whiteboard.codec.ActionBean;
import com.torritix.bdf.whiteboard.codec.JsonBean;
import com.torritix.beethoven.whiteboard.client.Page;
import com.torritix.beethoven.whiteboard.client.SessionType;
import com.torritix.beethoven.whiteboard.client.UserType;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDK;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDKListener;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDKUserCallback;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A student's whiteboard in the same session: a second client of the stub whiteboard server that
 * keeps the payload of every drawing message it receives ("clear" for a clear action).
 */
class StudentBoard {

    final List<String> received = new CopyOnWriteArrayList<>();
    private final WhiteboardSDK sdk;

    StudentBoard(int port, String sessionId, final String account, final String accessKey) throws Exception {
        sdk = new WhiteboardSDK("127.0.0.1", port);
        final CountDownLatch ready = new CountDownLatch(1);
        sdk.start(sessionId, SessionType.M2M, new WhiteboardSDKUserCallback() {
            public String getUserId() {
                return account;
            }

            public UserType getUserType() {
                return UserType.Strdent;
            }

            public String getAccessKey() {
                return accessKey;
            }

            public String getSign(String timestamp) {
                return "-";
            }

            public String getSignAlgorithm() {
                return "HmacSHA256";
            }
        }, new WhiteboardSDKListener() {
            public void ready() {
                ready.countDown();
            }

            public void receiveDataMessage(Page page, Data data) throws Exception {
                received.add(data.code() == 99 ? "clear" : data.toBean(JsonBean.class).getData());
            }

            public void reconnectStart() {
            }

            public void reconnectSuccess() {
            }
        });
        if (!ready.await(10, TimeUnit.SECONDS)) {
            throw new AssertionError("the student's board did not connect");
        }
    }

    /** Whether a drawing message of that wire type whose data starts so has arrived. */
    boolean has(int type, String dataStart) throws Exception {
        return find(type, dataStart) != null;
    }

    /** The data of the first drawing message of that wire type whose data starts so. */
    String find(int type, String dataStart) throws Exception {
        for (String payload : received) {
            if (!payload.equals("clear") && new JSONObject(payload).getInt("t") == type
                    && new JSONObject(payload).getString("d").startsWith(dataStart)) {
                return new JSONObject(payload).getString("d");
            }
        }
        return null;
    }

    void stop() {
        sdk.stop();
    }
}
