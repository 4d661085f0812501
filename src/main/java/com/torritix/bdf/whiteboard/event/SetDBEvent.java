/*
 * Moves a whole page between users. When the event data is for the current user, doAction takes a
 * snapshot of the page's records into one PageInfo under the read lock, and doEvent then sends the
 * event carrying that snapshot. On any other side, the received PageInfo is rebuilt into records
 * under the write lock. Strokes and erasers go to layer 0 of the data maps, each with a
 * bounding-box Shape, and photos with a loaded rect go to layer 1. The Order list keeps drawing
 * order and the layer in which to look up each id. The receiver restores the view offset, replays
 * the orders, flags the page for clearing and drawing, and waits on a latch sized by the photo
 * count.
 */
package com.torritix.bdf.whiteboard.event;

import android.graphics.Paint;
import android.util.Log;

import com.torritix.bdf.whiteboard.graphics.Point;
import com.torritix.bdf.whiteboard.record.PhotoRecord;
import com.torritix.bdf.whiteboard.record.Record;
import com.torritix.bdf.whiteboard.record.StrokeDrawRecord;
import com.torritix.bdf.whiteboard.record.StrokeEraserRecord;
import com.torritix.bdf.whiteboard.utils.ColorUtils;
import com.torritix.bdf.whiteboard.utils.CountDownUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class SetDBEvent extends PageEvent implements TargetEvent {

    private String target;

    /**
     * Holds one PageInfo. doAction builds it on the current user's side; on other sides it must
     * already be supplied through setData, or the rebuild is skipped.
     */
    private List<PageInfo> data;

    public SetDBEvent(){}

    public SetDBEvent(String userId, String target) {
        super(userId);
        this.target = target;
    }

    @Override
    protected void doAction() {
        // Only the side whose event data is the current user builds the snapshot; every other side
        // applies one.
        if (getEventData().isCurrentUser()) {
            // A read lock lets other readers run while it keeps out the write lock that the
            // receiving branch takes.
            getPageData().readLock().lock();
            try {
                // A fresh list is made on each call, so calling doAction again replaces the
                // snapshot rather than appending to it.
                data = new ArrayList<>();
                final PageInfo pageInfo = new PageInfo();
                // The undo lists are sent empty; the receiving branch never reads them.
                pageInfo.setUndo(new ArrayList<Map<String, Data>>());
                pageInfo.setUndoOrder(new ArrayList<Order>());
                pageInfo.setUndoShape(new ArrayList<List<ShapeInfo>>());
                data.add(pageInfo);
                // Stores the offset negated: standardLeft 120 and standardTop 40 become
                // Position(-120, -40).
                pageInfo.setPosition(new Position(-getPageData().getCoordinate().standardLeft(), -getPageData().getCoordinate().standardTop()));
                final List<List<ShapeInfo>> shape = new ArrayList<>();
                // There are two layers, indexed by Order.layout; only layer 0 ever gets shapes,
                // because photos add none.
                shape.add(new ArrayList<ShapeInfo>());
                shape.add(new ArrayList<ShapeInfo>());
                pageInfo.setShape(shape);
                // This local list shadows the field of the same name. From here on, data means the
                // two layer maps: index 0 for strokes and erasers, index 1 for photos.
                final List<Map<String, Data>> data = new ArrayList<>();
                data.add(new HashMap<String, Data>());
                data.add(new HashMap<String, Data>());
                pageInfo.setData(data);
                final List<Order> order = new ArrayList<>();
                pageInfo.setOrder(order);
                // Records are visited in list order, so the order list reproduces the drawing
                // order on the receiver.
                for (final Record record : getPageData().getRecordList()) {
                    // A photo whose image never loaded has no rect to send, so it is left out.
                    if (record instanceof PhotoRecord && ((PhotoRecord) record).getRect() == null) {
                        continue;
                    }
                    final int type = getType(record);
                    // Every record that isn't skipped gets an Order, even when its type is -1;
                    // layout is 1 only for photos.
                    order.add(new Order(record.getId(), record instanceof PhotoRecord ? 1 : 0,
                            type));
                    // Joins url, left, top, width and height with commas into one string, which
                    // the receiver splits back on commas with the url at index 0.
                    String dataStr = "";
                    if (record instanceof PhotoRecord) {
                        final PhotoRecord photoRecord = (PhotoRecord) record;
                        dataStr += photoRecord.getUrl();
                        dataStr += ",";
                        dataStr += photoRecord.getRect().left;
                        dataStr += ",";
                        dataStr += photoRecord.getRect().top;
                        dataStr += ",";
                        dataStr += photoRecord.getRect().width();
                        dataStr += ",";
                        dataStr += photoRecord.getRect().height();
                        final List<String> ds = new ArrayList<>();
                        ds.add(dataStr);
                        // Photos go to layer 1 and get no shape entry. The receiver counts the
                        // layer-1 entries as the photos to wait for.
                        data.get(1).put(record.getId(), new Data(type, ds));
                    }
                    else if (record instanceof StrokeDrawRecord) {
                        final StrokeDrawRecord strokeDrawRecord = (StrokeDrawRecord) record;
                        final List<String> ds = new ArrayList<>();
                        // The layout is color, size, then the x and y of each point, so two points
                        // give six strings; the receiver reads points from index 2 in pairs.
                        ds.add(ColorUtils.color2rgbFunc(strokeDrawRecord.getColor()));
                        ds.add(strokeDrawRecord.getSize() + "");
                        for (final Point p : strokeDrawRecord.getPoints()) {
                            ds.add(p.getX() + "");
                            ds.add(p.getY() + "");
                        }
                        data.get(0).put(record.getId(), new Data(type, ds));
                        // The shape's width is the stroke size, and its box is the record rect's
                        // left, top, right and bottom.
                        shape.get(0).add(new ShapeInfo(type, new Shape(record.getId(), strokeDrawRecord.getSize(), strokeDrawRecord.getRect().left,
                                strokeDrawRecord.getRect().top, strokeDrawRecord.getRect().right, strokeDrawRecord.getRect().bottom)));
                    }
                    else if (record instanceof StrokeEraserRecord) {
                        final StrokeEraserRecord strokeEraserRecord = (StrokeEraserRecord) record;
                        final List<String> ds = new ArrayList<>();
                        // Eraser entries hold only point pairs; the size travels only in the
                        // shape, and the receiver uses its own eraser size instead.
                        for (final Point p : strokeEraserRecord.getPoints()) {
                            ds.add(p.getX() + "");
                            ds.add(p.getY() + "");
                        }
                        data.get(0).put(record.getId(), new Data(type, ds));
                        shape.get(0).add(new ShapeInfo(type, new Shape(record.getId(), strokeEraserRecord.getSize(),
                                strokeEraserRecord.getRect().left, strokeEraserRecord.getRect().top, strokeEraserRecord.getRect().right,
                                strokeEraserRecord.getRect().bottom)));
                    }
                }
            }
            finally {
                getPageData().readLock().unlock();
            }
        }
        else {
            // With no received PageInfo there is nothing to rebuild, but needDraw is still set
            // below.
            if (data != null && !data.isEmpty()) {
                // The write lock is held for the whole rebuild, so no reader sees a half-built
                // record list.
                getPageData().writeLock().lock();
                CountDownLatch latch = null;
                try {
                    // Only the first PageInfo in the list is read.
                    final Position position = data.get(0).getPosition();
                    // Reverses the sender's negation: a received Position of (-120, -40) sets the
                    // standard position back to (120, 40).
                    getPageData().getCoordinate().setStandardPosition(-position.getLeft(), -position.getTop());
                    final List<Order> orders = data.get(0).getOrder();
                    final List<Map<String, Data>> dataList = data.get(0).getData();
                    // Counts photos as the layer-1 data entries, one per photo id. For example, 5
                    // orders with 2 layer-1 entries give 2 photos to wait for.
                    final int photoCount = dataList.get(1).size();
                    if (photoCount > 0) {
                        // With no photos the latch stays null and nothing is awaited.
                        latch = new CountDownLatch(photoCount);
                    }
                    final Set<String> ids = new HashSet<>();
                    for (final Order order : orders) {
                        // A repeated id creates no record, and its photo was counted only once.
                        if (ids.contains(order.getId())) {
                            continue;
                        }
                        else {
                            ids.add(order.getId());
                        }
                        // The order's layout picks the map: 0 for strokes and erasers, 1 for
                        // photos.
                        final Data rdata = dataList.get(order.getLayout()).get(order.getId());
                        // An unknown record's Order (type -1) has no data entry and adds nothing.
                        if (rdata == null) {
                            continue;
                        }
                        // Types follow getType: 0 is a stroke, 1 an eraser, 3 a photo. Any other
                        // type matches no case and adds nothing.
                        switch (rdata.getType()) {
                            case 0:
                                // Index 0 is the color and index 1 the size in standard units.
                                final int scolor = ColorUtils.argb2Color(rdata.getData().get(0));
                                final float ssize = Float.parseFloat(rdata.getData().get(1));
                                final List<Point> spoints = new ArrayList<>();
                                // Points start at index 2. A pair that fails to parse, or a
                                // trailing value with no partner, is logged and skipped while the
                                // other points are kept.
                                for (int i = 2; i < rdata.getData().size(); i+=2) {
                                    try {
                                        spoints.add(new Point(Float.parseFloat(rdata.getData().get(i)), Float.parseFloat(rdata.getData().get(i + 1))));
                                    }
                                    catch (final Exception e) {
                                        Log.e("WhiteBoard", e.getMessage(), e);
                                    }
                                }
                                // Copies the shared stroke paint, so setting this record's color
                                // and width leaves the shared paint unchanged.
                                final Paint spaint = new Paint(getEventData().getStrokePaint());
                                spaint.setColor(scolor);
                                // The width is converted from standard to on-screen units through
                                // the page coordinate.
                                spaint.setStrokeWidth(getPageData().getCoordinate().standardX2RealX(ssize));
                                final StrokeDrawRecord strokeDrawRecord = new StrokeDrawRecord(order.getId(),
                                        getEventData().getUserId(), spaint, scolor, ssize,
                                        getPageData().getCoordinate(), spoints);
                                strokeDrawRecord.finish();
                                getPageData().getRecordList().add(strokeDrawRecord);
                                break;
                            case 1:
                                final List<Point> epoints = new ArrayList<>();
                                // Unlike strokes, eraser points start at index 0. A bad value is
                                // not caught here, so it ends the whole rebuild through the outer
                                // catch.
                                for (int i = 0; i < rdata.getData().size(); i+=2) {
                                    epoints.add(new Point(Float.parseFloat(rdata.getData().get(i)), Float.parseFloat(rdata.getData().get(i + 1))));
                                }
                                final Paint epaint = new Paint(getEventData().getEraserPaint());
                                // The width comes from this side's eraser size, not from the
                                // message.
                                epaint.setStrokeWidth(getPageData().getCoordinate().standardX2RealX(getEventData().getEraserSize()));
                                final StrokeEraserRecord strokeEraserRecord = new StrokeEraserRecord(order.getId(),
                                        getEventData().getUserId(), epaint, getPageData().getCoordinate(),
                                        getEventData().getEraserSize(), epoints);
                                strokeEraserRecord.finish();
                                getPageData().getRecordList().add(strokeEraserRecord);
                                break;
                            case 3:
                                // The first string always holds the url at index 0.
                                final String[] attrs = rdata.getData().get(0).split(",");
                                // A single string holds url, left, top, width and height. With
                                // more strings, the last one holds left, top, width and height
                                // without a url, and the url still comes from the first string.
                                if (rdata.getData().size() == 1) {
                                    // Each photo gets the shared latch; the await below returns
                                    // only once the latch's count reaches zero, and this method
                                    // never counts it down itself.
                                    getPageData().getRecordList().add(new PhotoRecord(order.getId(),
                                            getEventData().getUserId(), Float.parseFloat(attrs[1]),
                                            Float.parseFloat(attrs[2]), Float.parseFloat(attrs[3]),
                                            Float.parseFloat(attrs[4]), attrs[0],
                                            getPageData().getCoordinate(), latch, getPageTool().getView().getContext()));
                                }
                                else {
                                    final String[] lattrs = rdata.getData().get(rdata.getData().size() - 1).split(",");
                                    getPageData().getRecordList().add(new PhotoRecord(order.getId(),
                                            getEventData().getUserId(), Float.parseFloat(lattrs[0]),
                                            Float.parseFloat(lattrs[1]), Float.parseFloat(lattrs[2]),
                                            Float.parseFloat(lattrs[3]), attrs[0],
                                            getPageData().getCoordinate(), latch, getPageTool().getView().getContext()));
                                }
                                break;
                        }
                    }
                    // Set only after a rebuild that completes; an exception skips it.
                    getCommonData().getNeedClear().set(true);
                } catch (final Exception e) {
                    Log.e("WhiteBoard", e.getMessage(), e);
                    // Photos after the failure are never created, so the photo wait is dropped.
                    latch = null;
                } finally {
                    // Runs whether or not the rebuild failed, signalling done under the GetDBEvent
                    // class name.
                    CountDownUtil.done(GetDBEvent.class.getSimpleName());
                    getPageData().writeLock().unlock();
                }
                // Waits only after the write lock is released, so the page is not held locked
                // while photos are awaited.
                if (latch != null) {
                    try {
                        // An interrupt ends the wait early and is swallowed; needDraw is still set
                        // afterwards.
                        latch.await();
                    } catch (final InterruptedException e) {
                    }
                }
            }
            // Set on every pass on the receiving side, even with no data or after a failure.
            getCommonData().getNeedDraw().set(true);
        }
    }

    @Override
    public void doEvent() {
        // doAction runs first, so on the current user's side the snapshot is already in data when
        // sendEvent runs.
        doAction();
        sendEvent();
    }

    @Override
    public String getTarget() {
        return target;
    }

    public void setTarget(final String target) {
        this.target = target;
    }

    public List<PageInfo> getData() {
        return data;
    }

    public void setData(final List<PageInfo> data) {
        this.data = data;
    }

    @Override
    public short getCode() {
        return EVENT_SET_DB;
    }

    /**
     * Maps record classes to the type codes 0, 1 and 3; code 2 is never produced here.
     */
    private int getType(final Record record) {
        return record instanceof StrokeDrawRecord ? 0 :
                record instanceof StrokeEraserRecord ? 1 :
                        record instanceof PhotoRecord ? 3 : -1;
    }

    /**
     * Holds the page offset negated, as doAction builds it and as the receiving branch reverses
     * it.
     */
    public static class Position {

        private float left;

        private float top;

        public Position(final float left, final float top) {
            this.left = left;
            this.top = top;
        }

        public float getLeft() {
            return left;
        }

        public void setLeft(final float left) {
            this.left = left;
        }

        public float getTop() {
            return top;
        }

        public void setTop(final float top) {
            this.top = top;
        }
    }

    /**
     * One entry per sent record, in drawing order: layout indexes PageInfo's data list, and type
     * repeats the getType code.
     */
    public static class Order {

        private String id;

        private int layout;

        private int type;

        public Order(final String id, final int layout, final int type) {
            this.id = id;
            this.layout = layout;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public int getLayout() {
            return layout;
        }

        public void setLayout(final int layout) {
            this.layout = layout;
        }

        public int getType() {
            return type;
        }

        public void setType(final int type) {
            this.type = type;
        }
    }

    /**
     * A getType code plus the record's fields as strings, in the per-type layout that doAction
     * builds.
     */
    public static class Data {

        private int type;

        private List<String> data;

        public Data(final int type, final List<String> data) {
            this.type = type;
            this.data = data;
        }

        public int getType() {
            return type;
        }

        public void setType(final int type) {
            this.type = type;
        }

        public List<String> getData() {
            return data;
        }

        public void setData(final List<String> data) {
            this.data = data;
        }
    }

    /**
     * Bounding box of a stroke or eraser: w is its size, x and y the rect's left and top, ex and
     * ey its right and bottom.
     */
    public static class Shape {

        private String id;

        private float w;

        private float x;

        private float y;

        private float ex;

        private float ey;

        public Shape(final String id, final float w, final float x, final float y, final float ex, final float ey) {
            this.id = id;
            this.w = w;
            this.x = x;
            this.y = y;
            this.ex = ex;
            this.ey = ey;
        }

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public float getW() {
            return w;
        }

        public void setW(final float w) {
            this.w = w;
        }

        public float getX() {
            return x;
        }

        public void setX(final float x) {
            this.x = x;
        }

        public float getY() {
            return y;
        }

        public void setY(final float y) {
            this.y = y;
        }

        public float getEx() {
            return ex;
        }

        public void setEx(final float ex) {
            this.ex = ex;
        }

        public float getEy() {
            return ey;
        }

        public void setEy(final float ey) {
            this.ey = ey;
        }
    }

    /**
     * Pairs a Shape with the getType code of its record.
     */
    public static class ShapeInfo {

        private int type;

        private Shape shape;

        public ShapeInfo(final int type, final Shape shape) {
            this.type = type;
            this.shape = shape;
        }

        public int getType() {
            return type;
        }

        public void setType(final int type) {
            this.type = type;
        }

        public Shape getShape() {
            return shape;
        }

        public void setShape(final Shape shape) {
            this.shape = shape;
        }
    }

    /**
     * The whole page as sent: the position, the two-layer shape and data lists, the order list,
     * and undo lists that doAction leaves empty.
     */
    public static class PageInfo {

        private Position position;

        private List<List<ShapeInfo>> shape;

        private List<Map<String, Data>> data;

        private List<Order> order;

        private List<List<ShapeInfo>> undoShape;

        private List<Map<String, Data>> undo;

        private List<Order> undoOrder;

        public PageInfo() {

        }

        public Position getPosition() {
            return position;
        }

        public void setPosition(final Position position) {
            this.position = position;
        }

        public List<List<ShapeInfo>> getShape() {
            return shape;
        }

        public void setShape(final List<List<ShapeInfo>> shape) {
            this.shape = shape;
        }

        public List<Map<String, Data>> getData() {
            return data;
        }

        public void setData(final List<Map<String, Data>> data) {
            this.data = data;
        }

        public List<Order> getOrder() {
            return order;
        }

        public void setOrder(final List<Order> order) {
            this.order = order;
        }

        public List<List<ShapeInfo>> getUndoShape() {
            return undoShape;
        }

        public void setUndoShape(final List<List<ShapeInfo>> undoShape) {
            this.undoShape = undoShape;
        }

        public List<Map<String, Data>> getUndo() {
            return undo;
        }

        public void setUndo(final List<Map<String, Data>> undo) {
            this.undo = undo;
        }

        public List<Order> getUndoOrder() {
            return undoOrder;
        }

        public void setUndoOrder(final List<Order> undoOrder) {
            this.undoOrder = undoOrder;
        }
    }
}
