package com.torritix.bdf.whiteboard.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Overlay that covers the board while any keyed loading state is active and shows the text of
 * the latest one. When no key is active it is gone, so touches reach the views below. The keys
 * change at once on any thread; the view itself is updated on the UI thread.
 */
public class LoadingView extends View {
    /**
     * Active keys and their texts, in start order. Guarded by itself.
     */
    private final Map<String, String> loadings = new LinkedHashMap<>();

    private final Handler handler;

    private final Paint textPaint;

    /**
     * Text being shown; only touched on the UI thread.
     */
    private String loadingStr;

    public LoadingView(Context context) {
        super(context);
        handler = new Handler(Looper.getMainLooper());
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics()));
        setBackgroundColor(Color.argb(204, 255, 255, 255));
        setVisibility(GONE);
    }

    /**
     * Starting a key that is already active replaces its text and makes it the latest.
     */
    public void start(String key, String text) {
        synchronized (loadings) {
            loadings.remove(key);
            loadings.put(key, text);
        }
        refresh();
    }

    /**
     * A key that is not active is ignored.
     */
    public void stop(String key) {
        synchronized (loadings) {
            loadings.remove(key);
        }
        refresh();
    }

    /**
     * Changes the text of the latest active key; does nothing when none is active.
     */
    public void changeLoadingStr(String text) {
        synchronized (loadings) {
            String latest = null;
            for (String key : loadings.keySet()) {
                latest = key;
            }
            if (latest != null) {
                loadings.put(latest, text);
            }
        }
        refresh();
    }

    public boolean isStart() {
        synchronized (loadings) {
            return !loadings.isEmpty();
        }
    }

    /**
     * Callers run on the UI thread and on workers, so the view is updated on the UI thread.
     */
    private void refresh() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            update();
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    update();
                }
            });
        }
    }

    private void update() {
        String text = null;
        synchronized (loadings) {
            for (String value : loadings.values()) {
                text = value;
            }
        }
        if (text == null) {
            loadingStr = null;
            setVisibility(GONE);
        } else {
            loadingStr = text;
            setVisibility(VISIBLE);
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadingStr != null) {
            // Centres the text on both axes.
            float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
            canvas.drawText(loadingStr, getWidth() / 2f, y, textPaint);
        }
    }

    /**
     * Touches are swallowed while loading, so the board below gets none.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return isStart();
    }
}
