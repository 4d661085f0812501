/*
 * Whiteboard page view that hands drawing, touch and editing on the current page to a
 * DrawPageTool, and non-page events to a CommonTool. Local input uses the local user's EventData.
 * Events from other users arrive through followEvent and are applied with a per-user EventData
 * created on first sight. Every BDFView draw hook passes the current page data and the frame's
 * coordinate to pageTool. Most editing calls act only while commonData reports enabled.
 */
package com.torritix.bdf.whiteboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.BDFWhiteboardImageDownloadListener;
import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.event.CoordinationEvent;
import com.torritix.bdf.whiteboard.event.GetDBEvent;
import com.torritix.bdf.whiteboard.event.GetSizeEvent;
import com.torritix.bdf.whiteboard.event.PageEvent;
import com.torritix.bdf.whiteboard.tool.CommonTool;
import com.torritix.bdf.whiteboard.tool.DrawPageTool;
import com.torritix.bdf.whiteboard.tool.EventTool;
import com.torritix.bdf.whiteboard.tool.PageTool;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class PageView extends BDFView {
    /**
     * State for the local user, built with the flag true; remote users get false.
     */
    private EventData eventData;
    /**
     * Keyed by user id and filled by followEvent; it is a plain HashMap shared with DrawPageTool.
     */
    private Map<String, EventData> remoteUserEvents;
    private PageTool pageTool;
    private CommonTool commonTool;
    private ScaleGestureDetector mScaleGestureDetector;
    public PageView(Context context, BDFWhiteBoard whiteBoard, CommonData commonData) {
        super(context, whiteBoard, commonData);
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.eventData = new EventData(commonData.getUserId(), true);
        this.remoteUserEvents = new HashMap<>();
        this.pageTool = new DrawPageTool(this, commonData, eventData, remoteUserEvents);
        this.commonTool = new CommonTool(this, commonData);
        // Fed only through callScaleEvent, not from onTouchEvent. Returning true while no page
        // exists marks the step handled, so the detector does not keep accumulating that movement.
        mScaleGestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                return commonData.getCurrPageData() != null ? pageTool.onScale(commonData.getCurrPageData(), detector) : true;
            }
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                return true;
            }
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {

            }
        });
        LogUtil.i("WhiteBoard", "Init - RealSize:" + commonData.getCanvasRealWidth() + "," + commonData.getCanvasRealHeight() + " Size:" + commonData.getCanvasWidth() + "," + commonData.getCanvasHeight());
    }

    @Override
    protected Coordinate getCoordinateNow() {
        // Called once per frame on the drawer thread; the result is passed to every draw hook of
        // that frame. Assumes commonData has a current page.
        return commonData.getCurrPageData().getCoordinate().copyNow();
    }

    /**
     * The first event from a user creates their EventData. PageEvents then go to pageTool with the
     * current page, and everything else goes to commonTool.
     */
    public void followEvent(BDFWhiteboardEvent event) {
        EventData eventData = remoteUserEvents.get(event.getUserId());
        if (eventData == null) {
            eventData = new EventData(event.getUserId(), false);
            remoteUserEvents.put(event.getUserId(), eventData);
        }
        if (event instanceof PageEvent) {
            EventTool.addPageEvent((PageEvent) event, pageTool, commonData, commonData.getCurrPageData(), eventData);
        } else {
            EventTool.addCommonEvent(event, commonTool, commonData, eventData);
        }
    }

    @Override
    public void drawBackground(Canvas cacheCanvas, Coordinate coordinateNow){
        pageTool.drawBackground(coordinateNow, commonData.getCurrPageData(), cacheCanvas);
    }

    @Override
    public void drawPhoto(Canvas cacheCanvas, Coordinate coordinateNow) {
        pageTool.drawPhoto(coordinateNow, commonData.getCurrPageData(), cacheCanvas);
    }

    @Override
    public void drawStrokeCache(Canvas cacheCanvas, Coordinate coordinateNow){
        pageTool.drawStrokeCache(coordinateNow, commonData.getCurrPageData(), cacheCanvas);
    }

    @Override
    public void drawStrokeNew(Canvas canvasNow, Coordinate coordinateNow){
        pageTool.drawStrokeNew(coordinateNow, commonData.getCurrPageData(), canvasNow);
    }

    @Override
    public void drawOthers(Canvas canvasNow, Coordinate coordinateNow) {
        pageTool.drawOthers(coordinateNow, commonData.getCurrPageData(), canvasNow);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled or loading, the touch is still reported as consumed but is never passed
        // to pageTool.
        return commonData.isEnable() && !whiteBoard.isLoading() ? pageTool.onTouch(commonData.getCurrPageData(), event) : true;
    }

    public void callScaleEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
    }

    public void setRecordType(RecordType recordType) {
        // This and the tool setters below silently do nothing while commonData is disabled.
        if (commonData.isEnable())
            pageTool.setRecordType(commonData.getCurrPageData(), recordType);
    }

    public void undo() {
        if (commonData.isEnable())
            pageTool.undo(commonData.getCurrPageData());
    }

    public void redo() {
        if (commonData.isEnable())
            pageTool.redo(commonData.getCurrPageData());
    }

    public void setDrawSize(float mStrokeSize) {
        if (commonData.isEnable())
            pageTool.setDrawSize(mStrokeSize);
    }

    public void setDrawAlpha(int mAlpha) {
        if (commonData.isEnable())
            pageTool.setDrawAlpha(mAlpha);
    }

    public void setDrawColor(int mIntColor) {
        if (commonData.isEnable())
            pageTool.setDrawColor(mIntColor);
    }

    public void setEraserSize(float size) {
        if (commonData.isEnable())
            pageTool.setEraserSize(size);
    }

    public void erase() {
        if (commonData.isEnable())
            pageTool.clear(commonData.getCurrPageData());
    }

    public void addPhotoByUrl(String url, BDFWhiteboardImageDownloadListener listener) {
        if (commonData.isEnable()) {
            // The same loader tag is used to stop loading in both callbacks, before the caller's
            // listener (which may be null) is notified.
            whiteBoard.startLoading("BDFWhiteBoard-photo-loader", "加载图片");
            pageTool.addPhotoByUrl(commonData.getCurrPageData(), url, new BDFWhiteboardImageDownloadListener() {
                @Override
                public void success() {
                    whiteBoard.stopLoading("BDFWhiteBoard-photo-loader");
                    if (listener != null)
                        listener.success();
                }

                @Override
                public void fail(Exception e) {
                    whiteBoard.stopLoading("BDFWhiteBoard-photo-loader");
                    if (listener != null)
                        listener.fail(e);
                }
            });
        }
    }

    public void coordination() {
        // Not gated on enable: it builds an event from the local canvas size and applies it
        // through commonTool with the local EventData.
        CoordinationEvent event = new CoordinationEvent(commonData.getUserId(), commonData.getCanvasWidth(), commonData.getCanvasHeight());
        EventTool.addCommonEvent(event, commonTool, commonData, eventData);
    }

    public void getSize() {
        GetSizeEvent event = new GetSizeEvent(commonData.getUserId());
        EventTool.addCommonEvent(event, commonTool, commonData, eventData);
    }

    public void getDB(String originUserId) {
        GetDBEvent event = new GetDBEvent(commonData.getUserId(), originUserId);
        // Sent as a page event on the current page, carrying the local id and the id of the user
        // asked for.
        EventTool.addPageEvent(event, pageTool, commonData, commonData.getCurrPageData(), eventData);
    }

    public void onDisable() {
        // Not gated on enable, so it can act right after disabling.
        pageTool.onDisable(commonData.getCurrPageData(), eventData);
    }

    public void sendEvent(BDFWhiteboardEvent event) throws Exception {
        whiteBoard.sendEvent(event);
    }

    public void resize() {
        // Sizes are recomputed from whiteBoard first, then the layout is set to the real size. The
        // cast requires the parent to be a RelativeLayout.
        commonData.setCanvasSize(whiteBoard);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.width = commonData.getCanvasRealWidth();
        params.height = commonData.getCanvasRealHeight();
        setLayoutParams(params);
    }

    public float getWatcherMarginRight(){
        return whiteBoard.getWatcherMarginRight();
    }

    public float getWatcherMarginBottom(){
        return whiteBoard.getWatcherMarginBottom();
    }
}
