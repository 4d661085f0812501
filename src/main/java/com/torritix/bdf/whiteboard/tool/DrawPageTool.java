/*
 * Renders one page for PageView in layers: background, photo records, a cache of finished strokes,
 * strokes still being drawn, then overlays. The overlays are the local user's current record, the
 * optional watcher, and disposable records of remote and local users. Each draw method holds the
 * page's read lock for the whole pass and unlocks in finally. Stroke records carry finish and
 * cache flags. drawStrokeCache marks finished strokes as cached once it paints them, and
 * drawStrokeNew paints only uncached ones, so a finished stroke moves from the live layer into the
 * cache.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.PhotoRecord;
import com.torritix.bdf.whiteboard.record.Record;
import com.torritix.bdf.whiteboard.record.StrokeDrawRecord;
import com.torritix.bdf.whiteboard.record.StrokeEraserRecord;
import com.torritix.bdf.whiteboard.view.PageView;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DrawPageTool extends PageTool {

    private final boolean isDebug = false;
    private final AtomicBoolean showWatcher = new AtomicBoolean(false);
    private final PageWatcherTool watcherTool;
    private final DebugWatcherTool debugWatcherTool;

    /**
     * Standard offset at the last cache pass. If the offset changes, the cached pixels are in the
     * wrong place and the whole cache is rebuilt.
     */
    private float lastLeft = 0f;
    private float lastTop = 0f;
    /**
     * Clears no flags and adds anti-aliasing and bitmap filtering, which smooths the scaled
     * background.
     */
    private final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public DrawPageTool(PageView view, CommonData commonData, EventData eventData, Map<String, EventData> remoteUserEvents) {
        super(view, commonData, eventData, remoteUserEvents);

        watcherTool = new PageWatcherTool(view);
        debugWatcherTool = null;
    }

    @Override
    public void setBackgroundByBitmap(PageData pageData, Bitmap sampleBM) {
        pageData.setBackgroundBM(sampleBM);
    }

    @Override
    public void drawBackground(Coordinate coordinate, PageData pageData, Canvas canvas) {
        pageData.readLock().lock();
        LogUtil.i("Draw", "drawBackground");
        try {
            canvas.setDrawFilter(drawFilter);
            if (pageData.getBackgroundBM() != null) {
                Matrix matrix = new Matrix();
                // Width and height scale independently, so the bitmap fills the canvas without
                // keeping its aspect ratio. For example, a 500x250 bitmap on a 1000x1000 canvas
                // scales by 2 and 4.
                float wScale = (float) canvas.getWidth() / pageData.getBackgroundBM().getWidth();
                float hScale = (float) canvas.getHeight() / pageData.getBackgroundBM().getHeight();
                matrix.postScale(wScale, hScale);
                canvas.drawBitmap(pageData.getBackgroundBM(), matrix, null);
            } else {
                canvas.drawColor(Color.WHITE);
            }
        } finally {
            pageData.readLock().unlock();
        }
    }

    @Override
    protected void onErase(PageData pageData) {

    }

    @Override
    public void drawPhoto(Coordinate coordinate, PageData pageData, Canvas canvas) {
        pageData.readLock().lock();
        LogUtil.i("Draw", "drawPhoto");
        try {
            for (Record record : pageData.getRecordList()) {
                if (record instanceof PhotoRecord) {
                    // The photo the local user is editing is skipped while drawing is enabled.
                    // drawOthers paints it through drawCurrent instead.
                    if (commonData.isEnable() && eventData != null && eventData.getRecordType() == RecordType.PHOTO && eventData.getCurRecord() != null && eventData.getCurRecord().getId().equals(record.getId())) {
                        continue;
                    }
                    record.draw(canvas, coordinate);
                }
            }
        } finally {
            pageData.readLock().unlock();
        }
    }

    @Override
    public void drawStrokeCache(Coordinate coordinate, PageData pageData, Canvas canvas) {
        pageData.readLock().lock();
        try {
            LogUtil.i("Draw", "drawCache");
            boolean needClear = false;
            boolean needDraw = false;
            // Offsets are compared exactly, so any nonzero pan, however small, triggers a full
            // rebuild.
            if (coordinate.standardLeft() != lastLeft || coordinate.standardTop() != lastTop) {
                LogUtil.i("Draw", "drawCache - move" + ":oldLeft=" + lastLeft + ", oldTop=" + lastTop + ", newLeft=" + coordinate.standardLeft() + ", newTop=" + coordinate.standardTop());
                needClear = true;
                lastLeft = coordinate.standardLeft();
                lastTop = coordinate.standardTop();
            } else {
                // Incremental work is needed if any eraser is unfinished or not yet cached, or any
                // finished draw stroke is not yet cached.
                for (Record record : pageData.getRecordList()) {
                    if (record instanceof StrokeEraserRecord) {
                        StrokeEraserRecord strokeEraserRecord = (StrokeEraserRecord) record;
                        if (!strokeEraserRecord.isFinish() || !strokeEraserRecord.isCache()) {
                            needDraw = true;
                            break;
                        }
                    }
                    if (record instanceof StrokeDrawRecord) {
                        StrokeDrawRecord strokeDrawRecord = (StrokeDrawRecord) record;
                        if (strokeDrawRecord.isFinish() && !strokeDrawRecord.isCache()) {
                            needDraw = true;
                        }
                    }
                }
            }

            // getAndSet consumes the flag set by a coordination answer, a snapshot, undo or redo,
            // which wipe and redraw the cache as an offset change does.
            needClear |= commonData.getNeedClear().getAndSet(false);
            if (needClear) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                // The CLEAR mode wipes the whole cache canvas to transparent before the rebuild.
                canvas.drawPaint(paint);
            }

            if (needClear) {
                LogUtil.i("Draw", "drawCacheClear");
                // The rebuild paints in list order, so later records land on top of earlier ones.
                // Photos are left out because drawPhoto draws them on their own layer.
                for (Record record : pageData.getRecordList()) {
                    if (!(record instanceof PhotoRecord)) {
                        if (record instanceof StrokeEraserRecord) {
                            StrokeEraserRecord strokeEraserRecord = (StrokeEraserRecord) record;
                            if (strokeEraserRecord.isFinish()) {
                                strokeEraserRecord.setCache(true);
                            }
                            // Erasers are drawn even while unfinished but are only marked cached
                            // once finished, so an unfinished eraser is painted again on later
                            // passes.
                            strokeEraserRecord.draw(canvas, coordinate);
                        }
                        if (record instanceof StrokeDrawRecord) {
                            StrokeDrawRecord strokeDrawRecord = (StrokeDrawRecord) record;
                            // Unfinished draw strokes stay out of the cache, and drawStrokeNew
                            // paints them instead.
                            if (strokeDrawRecord.isFinish()) {
                                strokeDrawRecord.setCache(true);
                                strokeDrawRecord.draw(canvas, coordinate);
                            }
                        }
                    }
                }
            } else if (needDraw) {
                LogUtil.i("Draw", "drawCacheNew");
                for (Record record : pageData.getRecordList()) {
                    if (record instanceof StrokeEraserRecord) {
                        StrokeEraserRecord strokeEraserRecord = (StrokeEraserRecord) record;
                        if (!strokeEraserRecord.isCache()) {
                            if (strokeEraserRecord.isFinish()) {
                                strokeEraserRecord.setCache(true);
                            }
                            strokeEraserRecord.draw(canvas, coordinate);
                        }
                    }
                    if (record instanceof StrokeDrawRecord) {
                        StrokeDrawRecord strokeDrawRecord = (StrokeDrawRecord) record;
                        if (strokeDrawRecord.isFinish() && !strokeDrawRecord.isCache()) {
                            strokeDrawRecord.setCache(true);
                            record.draw(canvas, coordinate);
                        }
                    }
                }
            }
        } finally {
            pageData.readLock().unlock();
        }
    }

    @Override
    public void drawStrokeNew(Coordinate coordinate, PageData pageData, Canvas canvas) {
        pageData.readLock().lock();
        LogUtil.i("Draw", "drawNew");
        try {
            for (Record record : pageData.getRecordList()) {
                // Every record that is neither a photo nor an eraser is treated as a
                // StrokeDrawRecord here.
                if (!(record instanceof PhotoRecord) && !(record instanceof StrokeEraserRecord)) {
                    StrokeDrawRecord strokeDrawRecord = (StrokeDrawRecord) record;
                    // Uncached means either still in progress or finished but not yet picked up by
                    // a cache pass.
                    if (!strokeDrawRecord.isCache()) {
                        record.draw(canvas, coordinate);
                    }
                }
            }
        } finally {
            pageData.readLock().unlock();
        }
    }

    @Override
    public void drawOthers(Coordinate coordinate, PageData pageData, Canvas canvas) {
        pageData.readLock().lock();
        LogUtil.i("Draw", "drawOthers");
        try {
            // The local user's in-progress record is drawn with drawCurrent, and only while
            // drawing is enabled.
            if (commonData.isEnable() && eventData != null && eventData.getCurRecord() != null) {
                eventData.getCurRecord().drawCurrent(canvas, coordinate);
            }

            if (showWatcher.get()) {
                watcherTool.drawWatcher(canvas, pageData);
            }

            for (Map.Entry<String, EventData> entry : remoteUserEvents.entrySet()) {
                // Disposable records are painted fresh on every frame here and never enter the
                // stroke cache.
                if (entry.getValue().getCurRecord() != null && entry.getValue().getCurRecord().disposable()) {
                    entry.getValue().getCurRecord().draw(canvas, coordinate);
                }
            }

            if (eventData != null && eventData.getCurRecord() != null && eventData.getCurRecord().disposable()) {
                eventData.getCurRecord().draw(canvas, coordinate);
            }
        } finally {
            pageData.readLock().unlock();
        }
    }

    @Override
    public void onShowWatcher(boolean show) {
        // The AtomicBoolean makes the new value visible to the thread that draws.
        showWatcher.set(show);
    }
}
