/*
 * Base for whiteboard views that render on a background thread. When the surface becomes
 * available, a daemon drawer thread loops roughly every 20 ms and draws a frame whenever
 * commonData's needDraw flag is raised. Cached strokes are drawn into an off-screen bitmap sized
 * to the canvas's real dimensions. Subclass hooks then layer the background, photo, that bitmap,
 * new strokes and overlays onto the locked surface canvas. A lock shared between the drawer and
 * onSurfaceTextureDestroyed keeps frames from overlapping the stop. The bitmap is recycled when
 * the loop ends.
 */
package com.torritix.bdf.whiteboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.Coordinate;
import com.netease.nim.uikit.common.util.log.LogUtil;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class BDFView extends TextureView
        implements TextureView.SurfaceTextureListener, Runnable {
    /**
     * Off-screen stroke layer, created lazily by the drawer thread and recycled when it exits.
     * While tempCanvas is null, the next pass rebuilds both at the current real size.
     */
    public Bitmap tempBitmap;
    public Canvas tempCanvas;

    private Handler handler;
    /**
     * Held for a whole frame by the drawer and while onSurfaceTextureDestroyed clears running.
     */
    private Lock lock;
    /**
     * Set on the main thread in onSurfaceTextureAvailable and cleared under the lock on destroy.
     */
    private boolean running = false;
    private Thread thread;

    protected BDFWhiteBoard whiteBoard;
    protected CommonData commonData;

    public BDFView(Context context, BDFWhiteBoard whiteBoard, CommonData commonData) {
        super(context);
        this.whiteBoard = whiteBoard;
        this.commonData = commonData;
        this.handler = new Handler(Looper.getMainLooper());
        this.lock = new ReentrantLock();
        this.setSurfaceTextureListener(this);
    }

    /**
     * Posts to the main looper and returns before the runnable runs.
     */
    public void runInMain(Runnable runnable){
        handler.post(runnable);
    }

    protected abstract Coordinate getCoordinateNow();

    protected abstract void drawPhoto(Canvas cacheCanvas, Coordinate coordinateNow);

    protected abstract void drawBackground(Canvas cacheCanvas, Coordinate coordinateNow);

    protected abstract void drawStrokeCache(Canvas cacheCanvas, Coordinate coordinateNow);

    protected abstract void drawStrokeNew(Canvas canvasNow, Coordinate coordinateNow);

    protected abstract void drawOthers(Canvas canvasNow, Coordinate coordinateNow);

    @Override
    public void run() {
        while (running) {
            lock.lock();
            try {
                // The bitmap is built only once both real dimensions are positive. Until then,
                // continue runs the finally unlock and goes straight to the next iteration,
                // skipping the sleep.
                if (tempCanvas == null) {
                    if (commonData.getCanvasRealWidth() > 0 && commonData.getCanvasRealHeight() > 0) {
                        // 把bitmap回收
                        if (tempBitmap != null && !tempBitmap.isRecycled()) {
                            LogUtil.i("BDFView", "recycle bitmap");
                            tempBitmap.recycle();
                            tempBitmap = null;
                        }
                        LogUtil.i("BDFView", "create bitmap");
                        tempBitmap = Bitmap.createBitmap(commonData.getCanvasRealWidth(), commonData.getCanvasRealHeight(),
                                Bitmap.Config.ARGB_8888);
                        // 跟BitMap关联
                        tempCanvas = new Canvas(tempBitmap);
                        commonData.getNeedClear().set(true);
                    } else {
                        continue;
                    }
                }
                // Rechecked under the lock. onSurfaceTextureDestroyed clears running while holding
                // the same lock, so no frame starts after destroy returns.
                if (running) {
                    if (tempCanvas != null) {
                        // getAndSet consumes the request atomically. A request raised during a
                        // frame triggers one more frame on the next pass, and several requests
                        // between passes collapse into one frame.
                        if (commonData.getNeedDraw().getAndSet(false)) {
                            LogUtil.i("BDFView", "draw start");
                            Coordinate coordinateNow = getCoordinateNow();
                            // Cached strokes go into the off-screen bitmap before the surface is
                            // locked. Background and photo sit beneath that bitmap, while new
                            // strokes and others sit above it.
                            drawStrokeCache(tempCanvas, coordinateNow);
                            Canvas canvasNow = null;
                            try {
                                // lockCanvas can return null; the frame is then skipped even
                                // though needDraw was already cleared.
                                canvasNow = lockCanvas();
                                if (canvasNow != null) {
                                    drawBackground(canvasNow, coordinateNow);
                                    drawPhoto(canvasNow, coordinateNow);
                                    canvasNow.drawBitmap(tempBitmap, 0f, 0f, null);
                                    drawStrokeNew(canvasNow, coordinateNow);
                                    drawOthers(canvasNow, coordinateNow);
                                }
                            } catch (Exception ee) {
                                LogUtil.e("BDFView", ee.getMessage(), ee);
                            } finally {
                                // Posting in finally releases the surface canvas even when a draw
                                // hook throws.
                                if (canvasNow != null) {
                                    unlockCanvasAndPost(canvasNow);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("BDFView", e.getMessage(), e);
            } finally {
                lock.unlock();
            }
            try {
                // Sleeping outside the lock lets onSurfaceTextureDestroyed acquire it between
                // frames.
                Thread.sleep(20);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs once the loop sees running false. It drops the canvas and recycles the bitmap under
        // the lock, so a later drawer thread starts by building a new one.
        lock.lock();
        try {
            if (tempCanvas != null) {
                tempCanvas = null;
            }
            if (tempBitmap != null && !tempBitmap.isRecycled()) {
                tempBitmap.recycle();
                tempBitmap = null;
            }
            System.gc();
        } catch (Exception e) {
            LogUtil.e("BDFView", e.getMessage(), e);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Erases the off-screen layer to fully transparent with CLEAR mode. It does not take the lock
     * and does nothing before the bitmap exists.
     */
    public void clearCache() {
        Paint paint = new Paint();
        PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        paint.setXfermode(xfermode);
        if (tempCanvas != null) {
            tempCanvas.drawPaint(paint);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        LogUtil.i("BDFView", "onSurfaceTextureAvailable");
        // The guard stops a second drawer from starting while one is running; after a destroy, the
        // next availability starts a fresh thread.
        if(!running) {
            running = true;
            // Raised so the new thread renders a first frame without waiting for other input.
            commonData.getNeedDraw().set(true);
            thread = new Thread(this);
            thread.setDaemon(true);
            thread.setName(getClass().getSimpleName() + "-drawer");
            thread.start();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        LogUtil.i("BDFView", "onSurfaceTextureSizeChanged: width="+width+", height="+height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        LogUtil.i("BDFView", "onSurfaceTextureDestroyed");
        lock.lock();
        try{
            // Taking the lock waits out any frame in progress before running is cleared.
            running=false;
        }finally {
            lock.unlock();
        }
        // Returning true tells TextureView it may release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        LogUtil.i("BDFView", "onSurfaceTextureUpdated");
    }
}
