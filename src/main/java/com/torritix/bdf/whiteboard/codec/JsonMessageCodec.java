/*
 * Converts whiteboard events to and from wire messages. Each outgoing event becomes one or more
 * outer beans whose data is a JSON object with a wire type t, a payload d whose first character
 * names the action, a field p, and the sender's user id u. Incoming data is unwrapped only when it
 * is addressed to this user or to everyone, then dispatched on that first character. A start
 * gesture spans several messages, so EventHolder buffers them per sender and emits a start event
 * only when the closing "s" arrives. After that, move, end and photo-rect messages pass only for
 * the wire type of that sender's last completed start.
 */
package com.torritix.bdf.whiteboard.codec;

import android.util.Log;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.event.AddPhotoEvent;
import com.torritix.bdf.whiteboard.event.ClearEvent;
import com.torritix.bdf.whiteboard.event.CoordinationEvent;
import com.torritix.bdf.whiteboard.event.DrawStartEvent;
import com.torritix.bdf.whiteboard.event.EventHelper;
import com.torritix.bdf.whiteboard.event.GetDBEvent;
import com.torritix.bdf.whiteboard.event.GetSizeEvent;
import com.torritix.bdf.whiteboard.event.PhotoMoveEvent;
import com.torritix.bdf.whiteboard.event.PhotoScaleEvent;
import com.torritix.bdf.whiteboard.event.PhotoStartEvent;
import com.torritix.bdf.whiteboard.event.SetDBEvent;
import com.torritix.bdf.whiteboard.event.TouchEvent;
import com.torritix.bdf.whiteboard.utils.ColorUtils;
import com.torritix.bdf.whiteboard.utils.UUIDUtils;
import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class JsonMessageCodec implements MessageCodec {
    /**
     * Serializes the inner JsonBean to JSON text and parses it back; it also serializes and parses
     * SetDB page lists.
     */
    private final Gson gson;
    // wire type code -> record type code
    public static Map<Integer, Integer> json2EventType = new HashMap<>();

    static {
        // Wire type 2 maps to record type 8 here, and record 8 maps back to wire 2 below. The two
        // maps must stay exact inverses, because encode reads event2JsonType and decode reads
        // json2EventType. In encode, an unmapped record type gives null, which throws when unboxed
        // into the int t.
        json2EventType.put(0, 2);
        json2EventType.put(1, 1);
        json2EventType.put(2, 8);
        json2EventType.put(3, 7);
        json2EventType.put(4, 9);
    }

    // record type code -> wire type code
    public static Map<Integer, Integer> event2JsonType = new HashMap<>();

    static {
        event2JsonType.put(2, 0);
        event2JsonType.put(1, 1);
        event2JsonType.put(8, 2);
        event2JsonType.put(7, 3);
        event2JsonType.put(9, 4);
    }

    /**
     * Supplies the local user id, which is stamped into every outgoing u and compared with the
     * account of incoming messages.
     */
    private final BDFWhiteBoard whiteBoard;
    /**
     * Static, so every codec instance shares one start buffer.
     */
    static EventHolder holder;

    public JsonMessageCodec(BDFWhiteBoard whiteBoard) {
        this.whiteBoard = whiteBoard;
        gson = (new GsonBuilder()).create();
        // Each construction replaces the shared holder with an empty one, which drops any start
        // sequences still buffered.
        holder = new EventHolder();
    }

    /**
     * Returns the beans to send in order, or null when the code or action is not handled. Codes
     * below 100 pack two values: code / 10 is the record type, mapped to a wire type through
     * event2JsonType, and code % 10 selects the action constant. For example, code 23 sends wire
     * type 0 with action constant 3. Larger codes are standalone events, tested one by one.
     */
    @Override
    public BaseBean[] encode(BDFWhiteboardEvent event) throws Exception {
        BaseBean[] result = null;
        if (event.getCode() < 100) {
            switch (event.getCode() % 10) {
                // "a" marks the record type as active and carries no coordinates.
                case BDFWhiteboardEvent.ACTION_ACTIVE:
                    result = new BaseBean[]{
                            newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "a", 0, whiteBoard.getUserId())), null)
                    };
                    break;
                // The receiver reassembles a start in EventHolder: "n" opens the sequence and "s"
                // closes it. Stroke drawing adds a middle color-and-size message, which is why
                // strokes need three slots and other types two.
                case BDFWhiteboardEvent.ACTION_START:
                    if (RecordType.valueOf(event.getCode() / 10) == RecordType.STROKE_DRAW) {
                        result = new BaseBean[3];
                    } else {
                        result = new BaseBean[2];
                    }
                    if (RecordType.valueOf(event.getCode() / 10) == RecordType.PHOTO) {
                        // For photos, "n" carries the record id instead of a point, and the
                        // receiver reads the id from it once "s" arrives. This branch returns
                        // early and logs its own beans, so the touch-event path below is skipped.
                        PhotoStartEvent photoStartEvent = (PhotoStartEvent) event;
                        result[0] = newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "n" + photoStartEvent.getRecordId(), 0, whiteBoard.getUserId())), null);
                        result[1] = newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "s" + photoStartEvent.getX() + "," + photoStartEvent.getY(), 0, whiteBoard.getUserId())), null);
                        if (result != null) {
                            for (BaseBean m : result) {
                                Log.i("WhiteBoard", "S: " + m);
                            }
                        }
                        return result;
                    }
                    TouchEvent touchEvent = (TouchEvent) event;

                    // Slot 0 opens the sequence; the receiver checks only its wire type, not the
                    // point.
                    result[0] = newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "n" + touchEvent.getX() + "," + touchEvent.getY(), 0, whiteBoard.getUserId())), null);
                    if (RecordType.valueOf(event.getCode() / 10) == RecordType.STROKE_DRAW) {
                        DrawStartEvent drawStartEvent = (DrawStartEvent) event;
                        // Decode routes this middle message to EventHolder only if its text begins
                        // with '#'. There it strips the '#' and splits the rest on commas into a
                        // color and a size.
                        result[1] = newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), ColorUtils.color2rgbFunc(drawStartEvent.getColor()) + "," + drawStartEvent.getSize(), 0, whiteBoard.getUserId())), null);
                    }
                    // The closing "s" always takes the last slot: index 2 for strokes and index 1
                    // otherwise.
                    result[result.length - 1] = newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "s" + touchEvent.getX() + "," + touchEvent.getY(), 0, whiteBoard.getUserId())), null);
                    break;
                case BDFWhiteboardEvent.ACTION_MOVE:
                    if (RecordType.valueOf(event.getCode() / 10) == RecordType.PHOTO) {
                        // A photo move is sent as the rectangle "c left,top,width,height". The
                        // receiver builds a PhotoMoveEvent from it only for wire type 3, and only
                        // after a start.
                        PhotoMoveEvent photoMoveEvent = (PhotoMoveEvent) event;
                        result = new BaseBean[]{
                                newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "c" + photoMoveEvent.getLeft() + "," + photoMoveEvent.getTop() + "," + photoMoveEvent.getWidth() + "," + photoMoveEvent.getHeight(), 0, whiteBoard.getUserId())), null)
                        };
                        break;
                    }
                    // Other record types send the touch point as "m x,y".
                    TouchEvent touchEvent1 = (TouchEvent) event;
                    result = new BaseBean[]{
                            newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "m" + touchEvent1.getX() + "," + touchEvent1.getY(), 0, whiteBoard.getUserId())), null)
                    };
                    break;
                case BDFWhiteboardEvent.ACTION_SCALE:
                    // Scale is encoded only for photos, using the same "c" rectangle as a move, so
                    // the receiver decodes it as a PhotoMoveEvent. For any other record type,
                    // result stays null.
                    if (RecordType.valueOf(event.getCode() / 10) == RecordType.PHOTO) {
                        PhotoScaleEvent photoScaleEvent = (PhotoScaleEvent) event;
                        result = new BaseBean[]{
                                newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "c" + photoScaleEvent.getLeft() + "," + photoScaleEvent.getTop() + "," + photoScaleEvent.getWidth() + "," + photoScaleEvent.getHeight(), 0, whiteBoard.getUserId())), null)
                        };
                    }
                    break;
                case BDFWhiteboardEvent.ACTION_END:
                    // "e" closes the gesture; the receiver accepts it only after a completed start
                    // of the same wire type.
                    result = new BaseBean[]{
                            newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "e", 0, whiteBoard.getUserId())), null)
                    };
                    break;
                case BDFWhiteboardEvent.ACTION_INACTIVE:
                    result = new BaseBean[]{
                            newJsonData(gson.toJson(new JsonBean(event2JsonType.get(event.getCode() / 10), "l", 0, whiteBoard.getUserId())), null)
                    };
                    break;
            }
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_ADD_PHOTO) {
            // The wire type is fixed at 3, and the fields are positional after splitting on
            // commas: id, url, left, top, width, height. The receiver builds an AddPhotoEvent from
            // this directly, without needing an earlier start.
            AddPhotoEvent addPhotoEvent = (AddPhotoEvent) event;
            result = new BaseBean[]{
                    newJsonData(gson.toJson(new JsonBean(3, "#" + addPhotoEvent.getRecordId() + "," + addPhotoEvent.getUrl() + "," + addPhotoEvent.getLeft() + "," + addPhotoEvent.getTop() + "," + addPhotoEvent.getWidth() + "," + addPhotoEvent.getHeight(), 0, whiteBoard.getUserId())), null)
            };
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_GET_SIZE) {
            // A size request uses wire type 4 with payload "g" and p set to -1, broadcast to
            // everyone.
            result = new BaseBean[]{
                    newJsonData(gson.toJson(new JsonBean(4, "g", -1, whiteBoard.getUserId())), null)
            };
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_COORDINATION) {
            // Coordination sends "c width,height" with wire type 4; the receiver parses each value
            // as a float and casts it to int.
            CoordinationEvent coordinationEvent = (CoordinationEvent) event;
            result = new BaseBean[]{
                    newJsonData(gson.toJson(new JsonBean(4, "c" + coordinationEvent.getWidth() + "," + coordinationEvent.getHeight(), -1, whiteBoard.getUserId())), null)
            };
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_GET_DB) {
            GetDBEvent getDBEvent = (GetDBEvent) event;
            // The payload is null and t is 98; the outer bean is addressed to the target. The
            // decoder turns an empty d with t 98 into a GetDBEvent.
            result = new BaseBean[]{
                    newJsonData(gson.toJson(new JsonBean(98, null, -1, whiteBoard.getUserId())), getDBEvent.getTarget())
            };
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_SET_DB) {
            SetDBEvent setDBEvent = (SetDBEvent) event;
            // The page list is serialized to JSON text and nested as the string d inside the outer
            // JSON, addressed to the target.
            result = new BaseBean[]{
                    newJsonData(gson.toJson(new JsonBean(4, gson.toJson(setDBEvent.getData()), 0, whiteBoard.getUserId())), setDBEvent.getTarget())
            };
        } else if (event.getCode() == BDFWhiteboardEvent.EVENT_CLEAR) {
            // Clear is sent as an empty ActionBean (code 99) rather than as a JSON message.
            result = new BaseBean[]{
                    newClearAction()
            };
        }
        // When no branch matched, result is null: nothing is logged and null is returned.
        if (result != null) {
            for (BaseBean m : result) {
                Log.i("WhiteBoard", "S: " + m);
            }
        }
        return result;
    }

    /**
     * Returns null unless the data is a matching JSON message or has code 99.
     */
    @Override
    public BDFWhiteboardEvent decode(Data data) throws Exception {
        BDFWhiteboardEvent event = null;
        if (data.type() == DataType.Data) {
            // The fully qualified name is needed because the nested JsonBean below shadows the
            // outer bean class.
            com.torritix.bdf.whiteboard.codec.JsonBean bean = data.toBean(com.torritix.bdf.whiteboard.codec.JsonBean.class);
            Log.i("WhiteBoard", "R: " + bean);
            // only broadcast messages or those addressed to this user are handled
            if ((bean.getAccount() == null || bean.getAccount().isEmpty()
                    || bean.getAccount().equals(whiteBoard.getUserId()))
                    && bean.getData() != null && !bean.getData().isEmpty()) {
                // Bad JSON, short split arrays or unparsable floats throw inside this block; they
                // are logged and decode returns null rather than propagating the error.
                try {
                    JsonBean jsonBean = gson.fromJson(bean.getData(), JsonBean.class);
                    // The account the message was addressed to becomes the target, which only the
                    // database events use.
                    event = jsonBean2Event(jsonBean, bean.getAccount());
                } catch (Exception e) {
                    LogUtil.e("WhiteBoard", e.getMessage(), e);
                }
            }
        } else if (data.code() == 99) {
            // Any non-Data bean with code 99, such as the ActionBean sent for clear, becomes a
            // ClearEvent stamped with the local user id, not the sender's.
            event = new ClearEvent(whiteBoard.getUserId());
        }
        return event;
    }

    /**
     * Dispatches on the first character of d, using u as the sender. Returns null for unmatched
     * prefixes, for wrong wire types, and for messages that EventHolder rejects or still buffers.
     */
    private BDFWhiteboardEvent jsonBean2Event(JsonBean jsonBean, String target) {
        BDFWhiteboardEvent event = null;

        if (jsonBean.getD() != null && !jsonBean.getD().trim().isEmpty()) {
            String t = "" + jsonBean.getD().charAt(0);
            if (t.equals("a")) {
                // "a" and "l" carry zero coordinates and need no earlier start.
                event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_ACTIVE, 0.0f, 0.0f);
            } else if (t.equals("l")) {
                event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_INACTIVE, 0.0f, 0.0f);
            } else if (t.equals("e")) {
                // An end counts only for a sender whose last completed start had this wire type.
                // startTags is not reset here.
                if (holder.isStart(jsonBean.getT(), jsonBean.getU())) {
                    event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_END, 0.0f, 0.0f);
                }
            } else if (t.equals("n") || t.equals("#") || t.equals("s")) {
                // The pieces of a start sequence go to the holder; '#' also covers add-photo,
                // which needs no sequence.
                event = holder.getStartEvent(t, jsonBean);
            } else if (t.equals("m")) {
                if (holder.isStart(jsonBean.getT(), jsonBean.getU())) {
                    // For example, "m12.5,30" splits into ["12.5", "30"], giving x 12.5 and y 30.
                    String[] points = jsonBean.getD().replaceFirst("m", "").split(",");
                    event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_MOVE, Float.parseFloat(points[0]), Float.parseFloat(points[1]));
                }
            } else if (t.equals("c")) {
                // The photo rectangle applies only to wire type 3 with an active photo start. The
                // event is created at a zero point, and its rectangle is then set from the four
                // fields.
                if (jsonBean.getT() == 3 && holder.isStart(jsonBean.getT(), jsonBean.getU())) {
                    String[] attrs = jsonBean.getD().replaceFirst("c", "").split(",");
                    PhotoMoveEvent photoMoveEvent = new PhotoMoveEvent(jsonBean.getU(), 0.0f, 0.0f);
                    event = photoMoveEvent;
                    photoMoveEvent.setLeft(Float.parseFloat(attrs[0]));
                    photoMoveEvent.setTop(Float.parseFloat(attrs[1]));
                    photoMoveEvent.setWidth(Float.parseFloat(attrs[2]));
                    photoMoveEvent.setHeight(Float.parseFloat(attrs[3]));
                } else if (jsonBean.getT() == 4) {
                    // Wire type 4 "c" is coordination. For example, "c800.7,600" gives width 800
                    // after the int cast and height 600.
                    String[] attrs = jsonBean.getD().replaceFirst("c", "").split(",");
                    event = new CoordinationEvent(jsonBean.getU(), (int) Float.parseFloat(attrs[0]), (int) Float.parseFloat(attrs[1]));
                }
            } else if (t.equals("g")) {
                // "g" is honored only with wire type 4.
                if (jsonBean.getT() == 4) {
                    event = new GetSizeEvent(jsonBean.getU());
                }
            } else {
                // Any other prefix with wire type 4 is parsed as a JSON list of page infos, which
                // is the payload encode writes for EVENT_SET_DB.
                if (jsonBean.getT() == 4) {
                    SetDBEvent setDBEvent = new SetDBEvent(jsonBean.getU(), target);
                    setDBEvent.setData(gson.fromJson(jsonBean.getD(), new TypeToken<List<SetDBEvent.PageInfo>>() {
                    }.getType()));
                    event = setDBEvent;
                }
            }
        } else {
            // An empty payload is meaningful only as the get-database request, t 98.
            if (jsonBean.getT() == 98) {
                event = new GetDBEvent(jsonBean.getU(), target);
            }
        }
        return event;
    }

    /**
     * The parameters arrive as (data, account) but are passed in the constructor's (account, data)
     * order. A null account means broadcast, and decode accepts a null or empty account as
     * addressed to everyone.
     */
    private BaseBean newJsonData(String data, String account) {
        return new com.torritix.bdf.whiteboard.codec.JsonBean(account, data);
    }

    private BaseBean newClearAction() {
        return new ActionBean();
    }

    /**
     * The inner message serialized by Gson. The field names t, d, p and u are the JSON keys, so
     * renaming a field changes the wire format.
     */
    public static class JsonBean {

        private int t;
        private String d;
        /**
         * Encode writes 0 for drawing messages and -1 for the size, coordination and get-database
         * requests; decode never reads it.
         */
        private int p;
        private String u;

        public JsonBean(int t, String d, int p, String u) {
            this.t = t;
            this.d = d;
            this.p = p;
            this.u = u;
        }

        public int getT() {
            return t;
        }

        public void setT(int t) {
            this.t = t;
        }

        public String getD() {
            return d;
        }

        public void setD(String d) {
            this.d = d;
        }

        public int getP() {
            return p;
        }

        public void setP(int p) {
            this.p = p;
        }

        public String getU() {
            return u;
        }

        public void setU(String u) {
            this.u = u;
        }

        @Override
        public String toString() {
            return "JsonBean{" +
                    "t=" + t +
                    ", d='" + d + '\'' +
                    ", p=" + p +
                    ", u='" + u + '\'' +
                    '}';
        }
    }

    // Collects each user's start messages until a start event can be built from them.
    static class EventHolder {
        /**
         * Pending start messages per sender: the "n" bean first, then for strokes the '#' bean
         * second.
         */
        private Map<String, List<JsonBean>> startBeans = new ConcurrentHashMap<String, List<JsonBean>>();
        /**
         * Per sender, -1 means no completed start; otherwise it holds the wire type of the last
         * completed start, which isStart compares against.
         */
        private Map<String, Integer> startTags = new ConcurrentHashMap<>();

        boolean isStart(int t, String u) {
            Integer st = startTags.get(u);
            // The null check keeps an unknown sender from throwing when the Integer is unboxed.
            if (st != null && startTags.get(u) == t) {
                return true;
            }
            return false;
        }

        /**
         * Returns an event only for a '#' photo message with t 3 or for an "s" that completes a
         * valid sequence; otherwise it returns null and only updates state.
         */
        BDFWhiteboardEvent getStartEvent(String t, JsonBean jsonBean) {
            BDFWhiteboardEvent event = null;
            // The first message from a sender creates its list and marks it as having no start.
            if (startBeans.get(jsonBean.getU()) == null) {
                startBeans.put(jsonBean.getU(), new ArrayList<JsonBean>());
                startTags.put(jsonBean.getU(), -1);
            }
            List<JsonBean> beanList = startBeans.get(jsonBean.getU());
            if (t.equals("n")) {
                // A new "n" discards anything pending and clears the tag, so moves for the
                // previous gesture are rejected until the next "s".
                startTags.put(jsonBean.getU(), -1);
                beanList.clear();
                beanList.add(jsonBean);
            } else if (t.equals("#")) {
                if (jsonBean.getT() == 3) {
                    String[] attrs = jsonBean.getD().replaceFirst("#", "").split(",");
                    AddPhotoEvent addPhotoEvent = new AddPhotoEvent(jsonBean.getU(), attrs[0], attrs[1]);
                    addPhotoEvent.setLeft(Float.parseFloat(attrs[2]));
                    addPhotoEvent.setTop(Float.parseFloat(attrs[3]));
                    addPhotoEvent.setWidth(Float.parseFloat(attrs[4]));
                    addPhotoEvent.setHeight(Float.parseFloat(attrs[5]));
                    event = addPhotoEvent;
                } else if (!beanList.isEmpty() && beanList.size() == 1) {
                    JsonBean nb = beanList.get(0);
                    if (jsonBean.getT() != nb.getT()) {
                        beanList.clear();
                    } else {
                        beanList.add(jsonBean);
                    }
                    startTags.put(jsonBean.getU(), -1);
                } else {
                    // A '#' with nothing pending, or with more than one bean pending, resets the
                    // sequence.
                    beanList.clear();
                    startTags.put(jsonBean.getU(), -1);
                }
            } else if (t.equals("s")) {
                if (!beanList.isEmpty()) {
                    JsonBean nb = beanList.get(0);
                    if (jsonBean.getT() == nb.getT()) {
                        // Wire type 0 needs both the "n" and the '#' bean. The stored '#' text is
                        // split into attrs[0], the color with '#' put back, and attrs[1], the
                        // size. For example, "s10,20" starts at x 10, y 20.
                        if (jsonBean.getT() == 0 && beanList.size() == 2) {
                            JsonBean ab = beanList.get(1);
                            String[] attrs = ab.getD().replaceFirst("#", "").split(",");
                            String[] points = jsonBean.getD().replaceFirst("s", "").split(",");
                            event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_START, Float.parseFloat(points[0]), Float.parseFloat(points[1]), UUIDUtils.uuid(), ColorUtils.argb2Color("#" + attrs[0]), Float.parseFloat(attrs[1]));
                            // From here on, this sender's "m", "e" and "c" messages of the same
                            // wire type pass isStart.
                            startTags.put(jsonBean.getU(), nb.getT());
                        } else if (jsonBean.getT() != 0 && beanList.size() == 1) {
                            String[] points = jsonBean.getD().replaceFirst("s", "").split(",");
                            switch (jsonBean.getT()) {
                                case 1:
                                    event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_START, Float.parseFloat(points[0]), Float.parseFloat(points[1]), UUIDUtils.uuid(), 80f);
                                    startTags.put(jsonBean.getU(), nb.getT());
                                    break;
                                case 2:
                                case 4:
                                    event = EventHelper.createTouchEvent(jsonBean.getU(), RecordType.valueOf(json2EventType.get(jsonBean.getT())), BDFWhiteboardEvent.ACTION_START, Float.parseFloat(points[0]), Float.parseFloat(points[1]), UUIDUtils.uuid());
                                    startTags.put(jsonBean.getU(), nb.getT());
                                    break;
                                case 3:
                                    // The photo record id comes from the "n" payload; the point in
                                    // "s" is not used.
                                    String id = nb.getD().replaceFirst("n", "");
                                    event = new PhotoStartEvent();
                                    event.setUserId(jsonBean.getU());
                                    ((PhotoStartEvent) event).setRecordId(id);
                                    startTags.put(jsonBean.getU(), nb.getT());
                                    break;
                            }
                        }
                    }
                }
                // The list is cleared after every "s", whether or not an event was built, so each
                // start needs a fresh "n".
                beanList.clear();
            }
            return event;
        }
    }


}
