package com.torritix.beethoven.whiteboard.client;

import static org.junit.Assert.assertEquals;

import com.torritix.bdf.whiteboard.view.WhiteboardSyncTest.Peer;
import com.torritix.beethoven.AppTestCase;

import org.junit.After;
import org.junit.Test;

/**
 * Acknowledgement and resend, which the whiteboard sync's reconnect rests on: two clients in one
 * session on the stub whiteboard server, whose link to the teacher's client breaks.
 */
public class WhiteboardSDKTest extends AppTestCase {

    private Peer teacher;
    private Peer student;

    @After
    public void leave() {
        for (Peer peer : new Peer[]{teacher, student}) {
            if (peer != null) {
                peer.sdk.stop();
            }
        }
    }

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
        assertEquals("0:m1.0,1.0", student.next());

        // A drop with nothing lost: the acknowledged message is not sent again.
        servers.breakWhiteboardLink("t_zhangwei");
        servers.dropBrokenWhiteboardLinks();
        waitForReconnects(1);

        // Right after, a drop that loses what was sent on the new connection.
        servers.breakWhiteboardLink("t_zhangwei");
        teacher.send(null, 0, "m2.0,2.0");
        idle(300);
        servers.dropBrokenWhiteboardLinks();
        waitForReconnects(2);
        assertEquals("0:m2.0,2.0", student.next());
        idle(500);
        assertEquals(0, student.pending());
    }
}
