package com.torritix.bdf.whiteboard.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.google.gson.Gson;
import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.BDFWhiteBoardListener;
import com.torritix.bdf.whiteboard.BDFWhiteBoardUserCallback;
import com.torritix.bdf.whiteboard.BDFWhiteboardImageDownloadListener;
import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.SessionType;
import com.torritix.bdf.whiteboard.UserType;
import com.torritix.bdf.whiteboard.codec.ActionBean;
import com.torritix.bdf.whiteboard.codec.JsonBean;
import com.torritix.bdf.whiteboard.codec.JsonMessageCodec;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.torritix.bdf.whiteboard.record.PhotoRecord;
import com.torritix.bdf.whiteboard.record.Record;
import com.torritix.bdf.whiteboard.record.StrokeDrawRecord;
import com.torritix.bdf.whiteboard.record.StrokeEraserRecord;
import com.torritix.bdf.whiteboard.utils.ColorUtils;
import com.torritix.bdf.whiteboard.utils.NetUtil;
import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.net.SignHelper;
import com.torritix.beethoven.whiteboard.client.Page;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDK;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDKListener;
import com.torritix.beethoven.whiteboard.client.WhiteboardSDKUserCallback;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;
import com.netease.nim.uikit.api.NimUIKit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Job 16, whiteboard sync: the app's BDFWhiteBoard (a teacher's, in an activity, started as the
 * class room's WebkitManager starts it) and a second client, the project's own WhiteboardSDK under
 * a student's account sending and reading the drawing engine's beans, share a session on the stub
 * whiteboard server.
 */
public class WhiteboardSyncTest extends AppTestCase {

    static final String SESSION = "5003";
    private static final Gson GSON = new Gson();

    private final List<BDFWhiteBoard> boards = new ArrayList<>();
    private boolean ready;
    private Peer student;
    /** The activities holding the boards, the last opened last. */
    private final List<ActivityController<Activity>> rooms = new ArrayList<>();

    @After
    public void leave() {
        for (BDFWhiteBoard board : boards) {
            board.stop();
        }
        if (student != null) {
            student.sdk.stop();
        }
        for (ActivityController<Activity> room : rooms) {
            if (!room.get().isDestroyed()) {
                room.pause().stop().destroy();
            }
        }
    }

    @Test
    public void twoClientsShareTheBoard() throws Exception {
        loginAs("zhangwei", "123456");
        student = new Peer(com.torritix.beethoven.whiteboard.client.UserType.Strdent, "s_liming", "ak-s3001", "sk-s3001-1c4e");
        BDFWhiteBoard board = openBoard(null);
        waitForReady(board);
        assertTrue(student.next().startsWith("4:c")); // the master's canvas size

        // Made on the app's board through its API and touches, they reach the student.
        // (A tool switch is seen by the student before the finger comes down, as a user picks the
        // tool first.)
        board.setRecordType(RecordType.STROKE_DRAW);
        board.setDrawColor(ColorUtils.argb2Color("#rgb(255，0，0)"));
        board.setDrawSize(4f);
        assertEquals("0:a", student.next());
        touch(board, 30, 40, 80, 90);
        assertEquals(Arrays.asList("0:n30.0,40.0", "0:#rgb(255，0，0),4.0", "0:s30.0,40.0", "0:m80.0,90.0", "0:e"), student.next(5));
        board.setRecordType(RecordType.STROKE_ERASER);
        assertEquals(Arrays.asList("0:l", "1:a"), student.next(2));
        touch(board, 30, 40, 60, 40);
        assertEquals(Arrays.asList("1:n30.0,40.0", "1:s30.0,40.0", "1:m60.0,40.0", "1:e"), student.next(4));
        board.setRecordType(RecordType.LASER);
        assertEquals(Arrays.asList("1:l", "2:a"), student.next(2));
        touch(board, 10, 10, 20, 30);
        assertEquals(Arrays.asList("2:n10.0,10.0", "2:s10.0,10.0", "2:m20.0,30.0", "2:e"), student.next(4));
        board.setRecordType(RecordType.PAGE_MOVE);
        assertEquals(Arrays.asList("2:l", "4:a"), student.next(2));
        touch(board, 200, 200, 150, 180);
        assertEquals(Arrays.asList("4:n200.0,200.0", "4:s200.0,200.0", "4:m150.0,180.0", "4:e"), student.next(4));
        board.addPhotoByUrl(imageUrl(), null);
        assertTrue(student.next().matches("3:#[-0-9a-f]+," + imageUrl() + ",50.0,20.0,[0-9.]+,[0-9.]+"));
        board.erase();
        assertEquals("clear", student.next());

        // Made on the student's client, they reach the app's board and are drawn.
        PageView page = pageView(board);
        student.draw(0, "#rgb(0，0，255),6.0", 10, 20, 50, 60);
        student.lift(0);
        assertEquals(Color.BLUE, ((StrokeDrawRecord) waitForRecords(page, 1)).getColor());
        student.draw(1, null, 50, 60, 55, 65);
        student.lift(1);
        assertTrue(waitForRecords(page, 2) instanceof StrokeEraserRecord);
        student.draw(2, null, 5, 5, 20, 30);
        waitFor("the student's laser", laserDrawn(page, true));
        student.lift(2);
        waitFor("the laser gone", laserDrawn(page, false));
        student.draw(4, null, 100, 100, 60, 70);
        student.lift(4);
        final Coordinate coordinate = page.commonData.getCurrPageData().getCoordinate();
        waitFor("the page moved", new Condition() {
            @Override
            public boolean holds() {
                return coordinate.standardLeft() == 40 && coordinate.standardTop() == 30;
            }
        });
        student.send(null, 3, "#pic1," + imageUrl() + ",100.0,100.0,200.0,100.0");
        final PhotoRecord photo = (PhotoRecord) waitForRecords(page, 3);
        waitFor("the image loaded", new Condition() {
            @Override
            public boolean holds() {
                return photo.getBitmap() != null;
            }
        });
        assertEquals("pic1", photo.getId());
        student.clear();
        waitForRecords(page, 0);

        // A late joiner gets the board from a neighbour: the student asks the app's board, and the
        // app's board, joining again, gets it back from the student.
        student.draw(0, "#rgb(0，0，255),6.0", 10, 20, 50, 60);
        student.lift(0);
        waitForRecords(page, 1);
        student.send("t_zhangwei", 98, null);
        String snapshot = student.next();
        assertTrue(snapshot, snapshot.startsWith("4:[{") && snapshot.contains("#rgb(0，0，255)"));
        board.stop();
        board = openBoard("s_liming");
        assertEquals("98:null", student.skipTo("98:"));
        student.send("t_zhangwei", 4, snapshot.substring(2));
        waitForReady(board);
        page = pageView(board);
        assertEquals(Color.BLUE, ((StrokeDrawRecord) waitForRecords(page, 1)).getColor());

        // A dropped connection reconnects and resends what the server did not acknowledge: a
        // stroke that went out on a broken link.
        board.setRecordType(RecordType.STROKE_DRAW);
        board.setDrawColor(ColorUtils.argb2Color("#rgb(0，255，0)"));
        assertEquals("0:a", student.skipTo("0:"));
        servers.breakWhiteboardLink("t_zhangwei");
        touch(board, 60, 60, 90, 90);
        idle(500);
        servers.dropBrokenWhiteboardLinks();
        assertEquals(Arrays.asList("0:n60.0,60.0", "0:#rgb(0，255，0),1.0", "0:s60.0,60.0", "0:m90.0,90.0", "0:e"), student.next(5));
    }

    @Test
    public void whatCannotBeAppliedOrLoadedLeavesTheBoardWorking() throws Exception {
        loginAs("zhangwei", "123456");
        student = new Peer(com.torritix.beethoven.whiteboard.client.UserType.Strdent, "s_liming", "ak-s3001", "sk-s3001-1c4e");
        BDFWhiteBoard board = openBoard(null);
        waitForReady(board);
        PageView page = pageView(board);

        // A snapshot from a neighbour with a record of a kind this board does not know (its order
        // has no data) and an id twice gives the rest: two strokes.
        student.send("t_zhangwei", 4, snapshot("{" + stroke("a") + "," + stroke("b") + "},{}", "u,0,-1", "a,0,0", "a,0,0", "b,0,0"));
        waitForRecords(page, 2);
        // Undo takes the last stroke off the cached strokes as well: the frame after it wipes the
        // cache (the frame before takes the snapshot's redraw).
        page.drawStrokeCache(new CountingCanvas(), page.getCoordinateNow());
        board.undo();
        waitForRecords(page, 1);
        CountingCanvas frame = new CountingCanvas();
        page.drawStrokeCache(frame, page.getCoordinateNow());
        assertEquals(1, frame.wipes);
        // The page-move tool's minimap restores the layer it draws in.
        board.setRecordType(RecordType.PAGE_MOVE);
        final PageView minimap = page;
        final CountingCanvas[] shown = new CountingCanvas[1];
        waitFor("the minimap", new Condition() {
            @Override
            public boolean holds() {
                shown[0] = new CountingCanvas();
                minimap.drawOthers(shown[0], minimap.getCoordinateNow());
                return shown[0].layers > 0;
            }
        });
        assertEquals(shown[0].layers, shown[0].restores);

        // A snapshot that fails at an eraser point before its image is created, and one with an
        // image that does not load, hold no later event up.
        student.send("t_zhangwei", 4, snapshot("{\"e\":{\"type\":1,\"data\":[\"1.0\"]}},{" + photo("p1", imageUrl()) + "}", "e,0,1", "p1,1,3"));
        student.send("t_zhangwei", 4, snapshot("{},{" + photo("p2", imageUrl()) + "," + photo("p3", deadImageUrl()) + "}", "p2,1,3", "p3,1,3"));
        waitForRecords(page, 3);
        // Asked for the board, it sends it without the image that did not load.
        student.send("t_zhangwei", 98, null);
        String sent = student.skipTo("4:[");
        assertTrue(sent, sent.contains("p2") && !sent.contains("p3"));
        // An image the teacher adds from an address that does not load is reported as failed.
        final Exception[] failed = new Exception[1];
        final BDFWhiteBoard teacher = board;
        board.addPhotoByUrl(deadImageUrl(), new BDFWhiteboardImageDownloadListener() {
            @Override
            public void success() {
            }

            @Override
            public void fail(Exception e) {
                failed[0] = e;
            }
        });
        waitFor("the failed image reported", new Condition() {
            @Override
            public boolean holds() {
                return failed[0] != null && !teacher.isLoading();
            }
        });

        // With the image tool a finger picks the loaded image, past the one that did not load. A
        // clear under that finger, then a second finger down and the first lifted, leave the
        // board running.
        board.setRecordType(RecordType.PHOTO);
        student.skipTo("3:a");
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crashes.add(e);
            }
        });
        try {
            long down = SystemClock.uptimeMillis();
            page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 50, 0));
            assertEquals("3:np2", student.skipTo("3:n"));
            board.erase();
            page.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_DOWN, 1));
            page.dispatchTouchEvent(twoFingers(down, MotionEvent.ACTION_POINTER_UP, 0));
            student.skipTo("3:e");
            assertEquals(Collections.emptyList(), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        // An image in a snapshot that arrives after the class room closed, with its board still
        // in the session, cannot load and is waited for no longer.
        waitForRecords(page, 0);
        rooms.get(0).pause().stop().destroy();
        student.send("t_zhangwei", 4, snapshot("{},{" + photo("p4", imageUrl()) + "}", "p4,1,3"));
        waitForRecords(page, 1);
        student.draw(0, "#rgb(0，0，255),6.0", 10, 20, 50, 60);
        student.lift(0);
        waitForRecords(page, 2);
    }

    @Test
    public void aBoardThatCannotReachTheServerRetriesUntilStopped() throws Exception {
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        try {
            BDFWhiteBoard board = openBoard(closed.getLocalPort(), null);
            board.stop();
            // The retry the failed start left on the main loop sees the stop and ends there.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(board.isStart());
        } finally {
            BDFWhiteBoard.initNetwork(System.getProperty("bdf.whiteboard.host"), Integer.getInteger("bdf.whiteboard.port"));
        }
    }

    private String imageUrl() {
        return System.getProperty("bdf.server.url") + "resources/institutions/501/logo.png";
    }

    private String deadImageUrl() {
        return System.getProperty("bdf.server.url") + "resources/institutions/999/logo.png";
    }

    /**
     * A page snapshot as a neighbour's SetDBEvent sends it: data holds the two layers' maps, each
     * order is "id,layout,type", and each stroke or eraser order has its shape.
     */
    private static String snapshot(String data, String... orders) {
        List<String> shapes = new ArrayList<>();
        List<String> list = new ArrayList<>();
        for (String order : orders) {
            String[] f = order.split(",");
            list.add("{\"id\":\"" + f[0] + "\",\"layout\":" + f[1] + ",\"type\":" + f[2] + "}");
            if (f[2].equals("0") || f[2].equals("1")) {
                shapes.add("{\"type\":" + f[2] + ",\"shape\":{\"id\":\"" + f[0] + "\",\"w\":6.0,\"x\":10.0,\"y\":20.0,\"ex\":50.0,\"ey\":60.0}}");
            }
        }
        return "[{\"position\":{\"left\":0.0,\"top\":0.0},\"shape\":[[" + String.join(",", shapes) + "],[]],\"data\":["
                + data + "],\"order\":[" + String.join(",", list) + "]}]";
    }

    private static String stroke(String id) {
        return "\"" + id + "\":{\"type\":0,\"data\":[\"#rgb(0，0，255)\",\"6.0\",\"10.0\",\"20.0\",\"50.0\",\"60.0\"]}";
    }

    private static String photo(String id, String url) {
        return "\"" + id + "\":{\"type\":3,\"data\":[\"" + url + ",0.0,0.0,200.0,200.0\"]}";
    }

    /**
     * With one finger at 50,50 and another (pointer 1) at 60,60, the one at the index goes down or
     * up.
     */
    private static MotionEvent twoFingers(long down, int action, int index) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 10 * i;
            coords[i].y = 50 + 10 * i;
        }
        return MotionEvent.obtain(down, down + 20, action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2,
                properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    /** Counts the wipes of a stroke cache (drawPaint), the layers saved and the restores. */
    private static class CountingCanvas extends Canvas {
        int wipes;
        int layers;
        int restores;

        @Override
        public void drawPaint(Paint paint) {
            wipes++;
        }

        @Override
        public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
            return ++layers;
        }

        @Override
        public void restore() {
            restores++;
        }
    }

    private BDFWhiteBoard openBoard(String recoverTarget) throws Exception {
        return openBoard(Integer.getInteger("bdf.whiteboard.port"), recoverTarget);
    }

    /**
     * A class-room activity holding the board, started as WebkitManager.init and load start it:
     * network from the host settings, session M2M, the signed-in teacher; ready hands the pen over.
     */
    private BDFWhiteBoard openBoard(int port, String recoverTarget) throws Exception {
        rooms.add(Robolectric.buildActivity(Activity.class, new Intent(RuntimeEnvironment.getApplication(), Activity.class)).setup());
        Activity activity = rooms.get(rooms.size() - 1).get();
        final BDFWhiteBoard board = new BDFWhiteBoard(activity, Robolectric.buildAttributeSet().build());
        activity.setContentView(board);
        boards.add(board);
        BDFWhiteBoard.initNetwork(System.getProperty("bdf.whiteboard.host"), port);
        BDFWhiteBoard.netStateChange(NetUtil.getNetworkState(activity));
        ready = false;
        board.start(SESSION, SessionType.M2M, new BDFWhiteBoardUserCallback() {
            @Override
            public UserType getUserType() {
                return UserType.Teacher;
            }

            @Override
            public String getUserId() {
                return NimUIKit.getAccount();
            }

            @Override
            public String getAccessKey() {
                return HttpRequestUtil.getInstance().getUserInfo().getAccessKey();
            }

            @Override
            public String getSignAlgorithm() {
                return "HmacSHA256";
            }

            @Override
            public String getSign(String timestamp) {
                return SignHelper.getSignString(getUserId(), getAccessKey(), HttpRequestUtil.getInstance().getUserInfo().getSecretKey(),
                        "classroom.whiteboard.example", null, getSignAlgorithm(), timestamp);
            }
        }, new BDFWhiteBoardListener() {
            @Override
            public void ready() {
                ready = true;
            }

            @Override
            public void reconnectStart() {
            }

            @Override
            public void reconnectSuccess() {
            }
        }, recoverTarget);
        return board;
    }

    /** Once the board is ready, the teacher gets the pen (WebkitManager.changePenUser). */
    private void waitForReady(BDFWhiteBoard board) {
        waitFor("the board ready", new Condition() {
            @Override
            public boolean holds() {
                return ready;
            }
        });
        board.setEnable(true);
    }

    private static PageView pageView(BDFWhiteBoard board) {
        for (int i = 0; i < board.getChildCount(); i++) {
            if (board.getChildAt(i) instanceof PageView) {
                return (PageView) board.getChildAt(i);
            }
        }
        throw new AssertionError("no page view");
    }

    /** A finger down at (x0, y0), moved to (x1, y1) and lifted there, on the board's page view. */
    private static void touch(BDFWhiteBoard board, float x0, float y0, float x1, float y1) {
        PageView view = pageView(board);
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static List<Record> records(PageView page) {
        page.commonData.getCurrPageData().readLock().lock();
        try {
            return new ArrayList<>(page.commonData.getCurrPageData().getRecordList());
        } finally {
            page.commonData.getCurrPageData().readLock().unlock();
        }
    }

    /** Waits until the page holds that many records, and returns the last. */
    private static Record waitForRecords(final PageView page, final int count) {
        waitFor(count + " records", new Condition() {
            @Override
            public boolean holds() {
                return records(page).size() == count;
            }
        });
        return count == 0 ? null : records(page).get(count - 1);
    }

    /** Whether a frame's top layer (current and disposable records) draws a laser dot. */
    private static Condition laserDrawn(final PageView page, final boolean drawn) {
        return new Condition() {
            @Override
            public boolean holds() {
                final int[] dots = new int[1];
                page.drawOthers(new Canvas() {
                    @Override
                    public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                        dots[0]++;
                    }
                }, page.getCoordinateNow());
                return (dots[0] == 1) == drawn;
            }
        };
    }

    /**
     * A second client: the project's WhiteboardSDK under a seed account, in the session. It sends
     * the drawing engine's beans and reads what it receives as "t:d" (the codec's JsonBean), or
     * "clear" for the clear action.
     */
    public static class Peer implements WhiteboardSDKListener {
        public final WhiteboardSDK sdk;
        private final String id;
        private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
        /** Reconnects that ended in success. */
        public volatile int reconnects;

        public Peer(final com.torritix.beethoven.whiteboard.client.UserType type, final String id, final String accessKey,
                    final String secretKey) throws Exception {
            this.id = id;
            sdk = new WhiteboardSDK(System.getProperty("bdf.whiteboard.host"), Integer.getInteger("bdf.whiteboard.port"));
            sdk.start(SESSION, com.torritix.beethoven.whiteboard.client.SessionType.M2M, new WhiteboardSDKUserCallback() {
                @Override
                public String getUserId() {
                    return id;
                }

                @Override
                public com.torritix.beethoven.whiteboard.client.UserType getUserType() {
                    return type;
                }

                @Override
                public String getAccessKey() {
                    return accessKey;
                }

                @Override
                public String getSign(String timestamp) {
                    return SignHelper.getSignString(id, accessKey, secretKey, "classroom.whiteboard.example", null, getSignAlgorithm(), timestamp);
                }

                @Override
                public String getSignAlgorithm() {
                    return "HmacSHA256";
                }
            }, this);
            waitFor("the student in the session", new Condition() {
                @Override
                public boolean holds() {
                    return sdk.isStart();
                }
            });
        }

        @Override
        public void receiveDataMessage(Page page, Data data) throws Exception {
            if (data.type() == DataType.Action) {
                inbox.add("clear");
            } else {
                JsonMessageCodec.JsonBean bean = GSON.fromJson(data.toBean(JsonBean.class).getData(), JsonMessageCodec.JsonBean.class);
                inbox.add(bean.getT() + ":" + bean.getD());
            }
        }

        public void send(String to, int t, String d) throws Exception {
            sdk.sendDataMessage(new JsonBean(to, GSON.toJson(new JsonMessageCodec.JsonBean(t, d, 0, id))));
        }

        void clear() throws Exception {
            sdk.sendDataMessage(new ActionBean());
        }

        /**
         * Takes the tool of wire type t and moves a finger from (x0, y0) to (x1, y1), as the
         * drawing engine sends it; a pen stroke carries its colour and size.
         */
        void draw(int t, String colourAndSize, float x0, float y0, float x1, float y1) throws Exception {
            send(null, t, "a");
            send(null, t, "n" + x0 + "," + y0);
            if (colourAndSize != null) {
                send(null, t, colourAndSize);
            }
            send(null, t, "s" + x0 + "," + y0);
            send(null, t, "m" + x1 + "," + y1);
        }

        /** Lifts the finger and puts the tool of wire type t away. */
        void lift(int t) throws Exception {
            send(null, t, "e");
            send(null, t, "l");
        }

        public String next() {
            final String[] got = new String[1];
            waitFor("a message for the student", new Condition() {
                @Override
                public boolean holds() {
                    return (got[0] = inbox.poll()) != null;
                }
            });
            return got[0];
        }

        List<String> next(int n) {
            List<String> got = new ArrayList<>();
            while (got.size() < n) {
                got.add(next());
            }
            return got;
        }

        /** Messages received and not yet read. */
        public int pending() {
            return inbox.size();
        }

        /** Skips to the first message that starts with the prefix. */
        String skipTo(String prefix) {
            String m;
            while (!(m = next()).startsWith(prefix)) {
                // not this one
            }
            return m;
        }

        @Override
        public void ready() {
        }

        @Override
        public void reconnectStart() {
        }

        @Override
        public void reconnectSuccess() {
            reconnects++;
        }
    }
}
