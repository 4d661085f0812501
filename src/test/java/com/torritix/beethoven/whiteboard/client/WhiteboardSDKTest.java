/*
 * Drives WhiteboardSDK clients against the servers object from AppTestCase. Each test builds Peer
 * pairs for one session, sends through the teacher and reads what arrives in the student's queue,
 * and uses servers to break and then drop the teacher's link. Progress is checked by polling
 * Conditions through waitFor and by fixed idle pauses, so the timings matter. The teacher and
 * student fields are shared with leave(), which stops the peers a test stored there.
 */
package com.torritix.beethoven.whiteboard.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.torritix.bdf.whiteboard.view.WhiteboardSyncTest.Peer;
import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.whiteboard.framework.client.Client;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Constants_V1_0_0;

import org.junit.After;
import org.junit.Test;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's connection, which the whiteboard sync rests on, with clients of one session on the stub
 * whiteboard server: acknowledgement and resend when the link to the teacher's client breaks,
 * leaving while offline or after a shutdown, a rejected key.
 */
public class WhiteboardSDKTest extends AppTestCase {

    /**
     * Only peers stored in these two fields are stopped by leave(); the tests keep other clients
     * in locals.
     */
    private Peer teacher;
    private Peer student;

    @After
    public void leave() {
        for (Peer peer : new Peer[]{teacher, student}) {
            // A test that fails before it creates a peer leaves that field null, so the check is
            // needed.
            if (peer != null) {
                peer.sdk.stop();
            }
        }
    }

    /**
     * Waits until the teacher's reconnect count equals n exactly, so with n = 2 after one
     * reconnect the condition stays false until the second one ends.
     */
    private void waitForReconnects(final int n) {
        waitFor(n + " reconnects", new Condition() {
            @Override
            public boolean holds() {
                return teacher.reconnects == n;
            }
        });
    }

    @Test
    public void whatTheServerDidNotAcknowledgeIsResentOnceEvenRightAfterAReconnect() throws Exception {
        student = new Peer(UserType.Strdent, "s_liming", "ak-s3001", "sk-s3001-1c4e");
        teacher = new Peer(UserType.Teacher, "t_zhangwei", "ak-t1001", "sk-t1001-8f2c");
        teacher.send(null, 0, "m1.0,1.0");
        // The expected text joins the second argument of send, 0, and the payload with a colon.
        assertEquals("0:m1.0,1.0", student.next());

        // A drop with nothing lost: the acknowledged message is not sent again.
        servers.breakWhiteboardLink("t_zhangwei");
        servers.dropBrokenWhiteboardLinks();
        // Waiting for the count to reach 1 before the second break keeps the two drops apart.
        waitForReconnects(1);

        // Right after, a drop that loses what was sent on the new connection.
        servers.breakWhiteboardLink("t_zhangwei");
        teacher.send(null, 0, "m2.0,2.0");
        // The pause lets m2 go out on the broken link before the drop, so it is lost there and has
        // to be resent after reconnect 2.
        idle(300);
        servers.dropBrokenWhiteboardLinks();
        waitForReconnects(2);
        assertEquals("0:m2.0,2.0", student.next());
        // Finding nothing else pending after a further 500 ms shows that m2 arrived once, not
        // twice.
        idle(500);
        assertEquals(0, student.pending());
    }

    @Test
    public void leavingWhileOfflineOrAfterAShutdownLeavesTheWayOpen() throws Exception {
        // The network goes off: the link is closed and the reconnect waits for the network.
        final Peer offline = new Peer(UserType.Teacher, "t_zhangwei", "ak-t1001", "sk-t1001-8f2c");
        offline.sdk.netStateChange(2);
        offline.sdk.netStateChange(-1);
        // isReconnecting must be true before stop runs, so stop is tested while a reconnect is
        // waiting.
        waitFor("the reconnect", new Condition() {
            @Override
            public boolean holds() {
                return offline.sdk.isReconnecting();
            }
        });
        // stop runs on its own thread so that, if it blocked, the test fails on isAlive after 5000
        // ms instead of hanging.
        Thread leaving = new Thread(new Runnable() {
            @Override
            public void run() {
                offline.sdk.stop();
            }
        });
        leaving.start();
        leaving.join(5000);
        assertFalse("stop waits for the network", leaving.isAlive());

        // After a shutdown, and a client closed after it could not connect, the next clients get in.
        offline.sdk.shutdown();
        // Binding port 0 picks a free port, and closing it at once leaves a port nothing listens
        // on, so connect must throw.
        ServerSocket free = new ServerSocket(0);
        free.close();
        Client unreachable = new Client(Constants_V1_0_0.VERSION);
        try {
            unreachable.connect("127.0.0.1", free.getLocalPort());
            fail("connected to a closed port");
        } catch (Exception expected) {
            // The client is closed after its failed connect, and the fresh peers below must still
            // be able to log in and exchange a message.
            unreachable.close();
        }
        student = new Peer(UserType.Strdent, "s_liming", "ak-s3001", "sk-s3001-1c4e");
        teacher = new Peer(UserType.Teacher, "t_zhangwei", "ak-t1001", "sk-t1001-8f2c");
        teacher.send(null, 0, "m1.0,1.0");
        assertEquals("0:m1.0,1.0", student.next());
    }

    @Test
    public void aRejectedKeyIsNotTriedAgainAtOnce() throws Exception {
        final AtomicInteger logins = new AtomicInteger();
        // Host and port come from the bdf.whiteboard.host and bdf.whiteboard.port system
        // properties.
        WhiteboardSDK sdk = new WhiteboardSDK(System.getProperty("bdf.whiteboard.host"), Integer.getInteger("bdf.whiteboard.port"));
        sdk.start("5003", SessionType.M2M, new WhiteboardSDKUserCallback() {
            @Override
            public String getUserId() {
                return "t_zhangwei";
            }

            @Override
            public UserType getUserType() {
                return UserType.Teacher;
            }

            @Override
            public String getAccessKey() {
                return "ak-wrong";
            }

            @Override
            public String getSign(String timestamp) {
                // Counting getSign calls stands in for counting login attempts.
                logins.incrementAndGet();
                return "wrong";
            }

            @Override
            public String getSignAlgorithm() {
                return "HmacSHA256";
            }
        }, new WhiteboardSDKListener() {
            @Override
            public void ready() {
            }

            @Override
            public void receiveDataMessage(Page page, Data data) {
            }

            @Override
            public void reconnectStart() {
            }

            @Override
            public void reconnectSuccess() {
            }
        });
        waitFor("a login", new Condition() {
            @Override
            public boolean holds() {
                return logins.get() > 0;
            }
        });
        // A further second with no new getSign call keeps the count at 1, and the SDK must no
        // longer report itself started.
        idle(1000);
        assertEquals(1, logins.get());
        assertFalse(sdk.isStart());
    }
}
