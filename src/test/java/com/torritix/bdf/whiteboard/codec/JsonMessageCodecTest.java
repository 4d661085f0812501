/*
 * Checks that JsonMessageCodec turns drawing events into beans and back after each bean goes
 * through a real version 1.0.0 DataMessage write and MessageHelper.readMessage. roundTrip drives
 * the first two tests and describe flattens each decoded event to a string, so a whole sequence is
 * compared as one list. The last two tests leave the codec out and check bean reflection and the
 * raw Property encoding.
 */
package com.torritix.bdf.whiteboard.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Color;

import com.google.gson.Gson;
import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.event.AddPhotoEvent;
import com.torritix.bdf.whiteboard.event.ClearEvent;
import com.torritix.bdf.whiteboard.event.CoordinationEvent;
import com.torritix.bdf.whiteboard.event.DrawActiveEvent;
import com.torritix.bdf.whiteboard.event.DrawEndEvent;
import com.torritix.bdf.whiteboard.event.DrawInactiveEvent;
import com.torritix.bdf.whiteboard.event.DrawMoveEvent;
import com.torritix.bdf.whiteboard.event.DrawStartEvent;
import com.torritix.bdf.whiteboard.event.EraserMoveEvent;
import com.torritix.bdf.whiteboard.event.EraserStartEvent;
import com.torritix.bdf.whiteboard.event.GetDBEvent;
import com.torritix.bdf.whiteboard.event.GetSizeEvent;
import com.torritix.bdf.whiteboard.event.LaserMoveEvent;
import com.torritix.bdf.whiteboard.event.LaserStartEvent;
import com.torritix.bdf.whiteboard.event.PageMoveMoveEvent;
import com.torritix.bdf.whiteboard.event.PageMoveStartEvent;
import com.torritix.bdf.whiteboard.event.PhotoMoveEvent;
import com.torritix.bdf.whiteboard.event.PhotoStartEvent;
import com.torritix.bdf.whiteboard.event.PhotoTouchEvent;
import com.torritix.bdf.whiteboard.event.SetDBEvent;
import com.torritix.bdf.whiteboard.event.TargetEvent;
import com.torritix.bdf.whiteboard.event.TouchEvent;
import com.torritix.bdf.whiteboard.utils.ColorUtils;
import com.torritix.beethoven.AppTestCase;
import com.torritix.beethoven.whiteboard.core.massage.MessageHelper;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.IntProperty;
import com.torritix.beethoven.whiteboard.core.property.MapProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.StringProperty;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.torritix.beethoven.whiteboard.framework.message.data.DataBean;
import com.torritix.beethoven.whiteboard.framework.message.data.DataField;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Constants_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.DataBody_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.DataMessage_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.UserType_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.ForwardingRuleRequest_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.MessageTimestamp_V1_0_0;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

/**
 * Codec round trips, which the whiteboard sync rests on: the drawing engine's events encoded as
 * beans, carried as the protocol's bytes and decoded by a board whose user is U.
 */
public class JsonMessageCodecTest extends AppTestCase {

    /**
     * The local user id the stubbed board reports; events addressed elsewhere are expected to be
     * dropped.
     */
    private static final String U = "t_zhangwei";
    /**
     * Used only by describe for SetDBEvent data.
     */
    private static final Gson GSON = new Gson();

    /**
     * Rebuilt before every test, so state the codec keeps between events does not carry from one
     * test to the next.
     */
    private JsonMessageCodec codec;

    @Before
    public void newCodec() {
        // The codec asks its board only for the user's id.
        codec = new JsonMessageCodec(new BDFWhiteBoard(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().build()) {
            @Override
            public String getUserId() {
                return U;
            }
        });
    }

    /**
     * Each of the 19 events should yield exactly one decoded event, in order; values the
     * descriptions leave out, such as the record ids r1 to r4 and the eraser width 80, go
     * unchecked.
     */
    @Test
    public void everyKindRoundTrips() throws Exception {
        PhotoStartEvent photoStart = new PhotoStartEvent(U, 150f, 150f, 0);
        photoStart.setRecordId("p1");
        // Photo moves are described by their frame, so 10,20 300x200 is expected rather than the
        // finger at 160,170.
        PhotoMoveEvent photoMove = new PhotoMoveEvent(U, 160f, 170f);
        photoMove.setLeft(10f);
        photoMove.setTop(20f);
        photoMove.setWidth(300f);
        photoMove.setHeight(200f);
        AddPhotoEvent addPhoto = new AddPhotoEvent(U, "p2", "http://127.0.0.1/a.png");
        addPhoto.setLeft(1f);
        addPhoto.setTop(2f);
        addPhoto.setWidth(300f);
        addPhoto.setHeight(200f);
        SetDBEvent setDB = new SetDBEvent(U, U);
        SetDBEvent.PageInfo page = new SetDBEvent.PageInfo();
        page.setPosition(new SetDBEvent.Position(-40f, -30f));
        setDB.setData(Collections.singletonList(page));
        // The draw end was sent at 20,35.5 but reads back as 0.0,0.0, so an end carries no point;
        // rgb(37,38,42) comes back in ColorUtils' rgb-function form.
        assertEquals(Arrays.asList(
                "DrawActiveEvent", "DrawStartEvent 12.5,30.0 #rgb(37，38，42) 4.0", "DrawMoveEvent 20.0,35.5",
                "DrawEndEvent 0.0,0.0", "DrawInactiveEvent",
                "EraserStartEvent 5.0,6.0", "EraserMoveEvent 7.0,8.0", "LaserStartEvent 1.0,2.0", "LaserMoveEvent 3.0,4.0",
                "PageMoveStartEvent 100.0,100.0", "PageMoveMoveEvent 60.0,70.0",
                "PhotoStartEvent p1", "PhotoMoveEvent 10.0,20.0 300.0x200.0", "AddPhotoEvent p2 http://127.0.0.1/a.png 1.0,2.0 300.0x200.0",
                "ClearEvent", "CoordinationEvent 320x470", "GetSizeEvent", "GetDBEvent to t_zhangwei",
                "SetDBEvent to t_zhangwei [{\"position\":{\"left\":-40.0,\"top\":-30.0}}]"
        ), roundTrip(
                new DrawActiveEvent(U), new DrawStartEvent(U, "r1", 12.5f, 30f, Color.rgb(37, 38, 42), 4f),
                new DrawMoveEvent(U, 20f, 35.5f), new DrawEndEvent(U, 20f, 35.5f), new DrawInactiveEvent(U),
                new EraserStartEvent(U, "r2", 5f, 6f, 80f), new EraserMoveEvent(U, 7f, 8f),
                new LaserStartEvent(U, "r3", 1f, 2f), new LaserMoveEvent(U, 3f, 4f),
                new PageMoveStartEvent(U, "r4", 100f, 100f), new PageMoveMoveEvent(U, 60f, 70f),
                photoStart, photoMove, addPhoto,
                new ClearEvent(U), new CoordinationEvent(U, 320, 470), new GetSizeEvent(U), new GetDBEvent(U, U), setDB));
    }

    /**
     * Within one codec, a GetDB addressed to another user, a draw move with no draw start, a photo
     * move with no photo start, and an eraser move after a draw start rather than an eraser start
     * all vanish; only the draw start remains, its Color.RED read back as rgb(255,0,0).
     */
    @Test
    public void whatIsForAnotherUserOrOutsideItsStrokeIsDropped() throws Exception {
        PhotoMoveEvent photoMove = new PhotoMoveEvent(U, 160f, 170f);
        assertEquals(Collections.singletonList("DrawStartEvent 1.0,2.0 #rgb(255，0，0) 3.0"), roundTrip(
                new GetDBEvent(U, "s_liming"), new DrawMoveEvent(U, 1f, 1f), photoMove,
                new DrawStartEvent(U, "r1", 1f, 2f, Color.RED, 3f), new EraserMoveEvent(U, 3f, 4f)));
    }

    @Test
    public void beansOfEveryFieldKindRoundTrip() throws Exception {
        Node root = new Node();
        root.label = "root";
        root.tags = new ArrayList<>(Arrays.asList("a", "b"));
        root.rows = Arrays.asList(Arrays.asList("1", "2"), Collections.singletonList("3"));
        root.bytes = new Byte[]{1, 2};
        root.notes = new HashMap<>();
        // A null map key inside a bean field is expected back unchanged.
        root.notes.put(null, "no key");
        Node leaf = new Node();
        leaf.label = "leaf";
        root.children = Collections.singletonList(leaf);
        DataMessage_V1_0_0 message = new DataMessage_V1_0_0(MessageType.Message,
                new DataBody_V1_0_0(0, Constants_V1_0_0.DEFAULT_PAGE, root));
        message.setId(1);
        ByteBuf bytes = Unpooled.buffer();
        message.write(bytes);
        // The bytes are parsed back into a message, and Data over its body fills a new Node by
        // reflection.
        Node back = new Data((DataBody) MessageHelper.readMessage(bytes).getBody()).toBean(Node.class);
        assertEquals("root", back.label);
        assertEquals(root.tags, back.tags);
        assertEquals(root.rows, back.rows);
        assertArrayEquals(root.bytes, back.bytes);
        assertEquals(root.notes, back.notes);
        assertEquals("leaf", back.children.get(0).label);
    }

    @Test
    public void whatIsWrittenIsReadBack() throws Exception {
        // Entries left out on writing (a null key, a null value), each followed by a value.
        Map<Byte, Property<?>> bean = new HashMap<>();
        bean.put(null, new IntProperty(1));
        bean.put((byte) 1, new StringProperty("kept"));
        Map<Property<?>, Property<?>> map = new HashMap<>();
        map.put(new StringProperty("gone"), null);
        map.put(new StringProperty("kept"), new IntProperty(2));
        ByteBuf bytes = Unpooled.buffer();
        new BeanProperty(bean).writeTo(bytes);
        new StringProperty("after").writeTo(bytes);
        new MapProperty(map).writeTo(bytes);
        new StringProperty("after").writeTo(bytes);
        // Each dropped entry (the bean's null key, the map's null value) is followed by "after",
        // so a misjudged length would spoil the next read; concatenation evaluates left to right,
        // so the reads follow the write order.
        assertEquals("Bean{{1=String{kept}}} String{after} Map{{String{kept}=Int{2}}} String{after}",
                Property.read(bytes) + " " + Property.read(bytes) + " " + Property.read(bytes) + " " + Property.read(bytes));

        // A message bean's bytes, and a rule whose forwarding changed after it was encoded.
        MessageTimestamp_V1_0_0 ack = new MessageTimestamp_V1_0_0();
        // The bytes are read as a generic Property and then applied with fromProperty; the 5
        // passed first comes back as the message id.
        ack.fromProperty(Property.read(Unpooled.wrappedBuffer(new MessageTimestamp_V1_0_0(5, 7).toBytes())));
        assertEquals(5, ack.getMessageId());
        ForwardingRuleRequest_V1_0_0 rule = new ForwardingRuleRequest_V1_0_0(ForwardingRuleRequest_V1_0_0.OptType.Add,
                ForwardingRuleRequest_V1_0_0.ForwardingType.Broadcast, ForwardingRuleRequest_V1_0_0.SourceType.User,
                new User_V1_0_0(UserType_V1_0_0.Teacher, U), null,
                Collections.singletonList(new User_V1_0_0(UserType_V1_0_0.Strdent, "s_liming")));
        // toProperty runs while the type is still Broadcast; the assertion below expects toBytes
        // to carry the later Designated value.
        rule.toProperty();
        rule.setForwardingType(ForwardingRuleRequest_V1_0_0.ForwardingType.Designated);
        ForwardingRuleRequest_V1_0_0 sent = new ForwardingRuleRequest_V1_0_0();
        sent.fromProperty(Property.read(Unpooled.wrappedBuffer(rule.toBytes())));
        assertEquals(ForwardingRuleRequest_V1_0_0.ForwardingType.Designated, sent.getForwardingType());
        assertEquals("s_liming", sent.getTargets().get(0).getUserId());
    }

    /** A bean with a field of each kind the protocol's beans can hold, itself among them. */
    @DataBean(code = 90, type = DataType.Data)
    public static class Node {
        /**
         * Declared Object yet holding a String, which must read back equal to "root".
         */
        @DataField Object label;
        @DataField ArrayList<String> tags;
        @DataField List<List<String>> rows;
        @DataField Byte[] bytes;
        @DataField Map<String, String> notes;
        /**
         * A list of the enclosing type, so reading recurses into Node.
         */
        @DataField List<Node> children;
    }

    /** Encodes the events, carries each bean as the protocol's bytes and decodes them in order. */
    private List<String> roundTrip(BDFWhiteboardEvent... events) throws Exception {
        List<String> decoded = new ArrayList<>();
        for (BDFWhiteboardEvent event : events) {
            // Each bean the event encodes to is sent in its own DataMessage and decoded
            // separately, in order.
            for (BaseBean bean : codec.encode(event)) {
                DataMessage_V1_0_0 message = new DataMessage_V1_0_0(MessageType.Message,
                        new DataBody_V1_0_0(0, Constants_V1_0_0.DEFAULT_PAGE, bean));
                message.setId(1);
                // A fresh buffer per bean keeps each read to exactly one message.
                ByteBuf bytes = Unpooled.buffer();
                message.write(bytes);
                BDFWhiteboardEvent back = codec.decode(new Data((DataBody) MessageHelper.readMessage(bytes).getBody()));
                // A null result is a dropped bean and adds nothing to the list.
                if (back != null) {
                    decoded.add(describe(back));
                }
            }
        }
        return decoded;
    }

    /**
     * The checks are separate ifs, so an event of several listed types gets each matching suffix,
     * in this order.
     */
    private static String describe(BDFWhiteboardEvent e) {
        String s = e.getClass().getSimpleName();
        if (e instanceof TouchEvent) {
            s += " " + ((TouchEvent) e).getX() + "," + ((TouchEvent) e).getY();
        }
        if (e instanceof DrawStartEvent) {
            s += " " + ColorUtils.color2rgbFunc(((DrawStartEvent) e).getColor()) + " " + ((DrawStartEvent) e).getSize();
        }
        // A PhotoStartEvent is described by its record id alone, even if it also matches
        // PhotoTouchEvent.
        if (e instanceof PhotoStartEvent) {
            s += " " + ((PhotoStartEvent) e).getRecordId();
        } else if (e instanceof PhotoTouchEvent) {
            PhotoTouchEvent p = (PhotoTouchEvent) e;
            s += " " + p.getLeft() + "," + p.getTop() + " " + p.getWidth() + "x" + p.getHeight();
        }
        if (e instanceof AddPhotoEvent) {
            AddPhotoEvent p = (AddPhotoEvent) e;
            s += " " + p.getRecordId() + " " + p.getUrl() + " " + p.getLeft() + "," + p.getTop() + " " + p.getWidth() + "x" + p.getHeight();
        }
        if (e instanceof CoordinationEvent) {
            s += " " + ((CoordinationEvent) e).getWidth() + "x" + ((CoordinationEvent) e).getHeight();
        }
        if (e instanceof TargetEvent) {
            s += " to " + ((TargetEvent) e).getTarget();
        }
        // Gson leaves out null fields by default, so a page holding only a position prints just
        // that object.
        if (e instanceof SetDBEvent) {
            s += " " + GSON.toJson(((SetDBEvent) e).getData());
        }
        return s;
    }
}
