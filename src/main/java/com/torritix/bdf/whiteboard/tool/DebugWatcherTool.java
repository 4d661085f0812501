/*
 * Draws a purple debug overlay of coordinate values at the top right of a big-page canvas. The
 * constructor measures the widest label of each label column once. Each drawWatcher call formats
 * the page's Coordinate and canvas values as strings, measures them, and lays them out as four
 * right-aligned columns: label, value, label, value. Nothing is drawn unless pageData is non-null
 * and its type is BigPage.
 */
package com.torritix.bdf.whiteboard.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.WhiteBoardType;
import com.torritix.bdf.whiteboard.data.CommonData;
import com.torritix.bdf.whiteboard.data.EventData;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.record.PhotoRecord;
import com.torritix.bdf.whiteboard.view.PageView;

public class DebugWatcherTool {
    private final PageView view;
    private final Paint paint;
    /**
     * Widest firstLabels entry in pixels, measured once because the labels never change.
     */
    private float firstLabelWidth = 0;
    private float secondLabelWidth = 0;
    private String[] firstLabels;
    private String[] secondLabels;

    protected DebugWatcherTool(PageView view) {
        this.view = view;

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#9A32CD"));
        paint.setTypeface(Typeface.create("黑体", Typeface.BOLD));
        paint.setAntiAlias(true);
        // 10dp is converted through the view's display metrics, so the view must already have a
        // context when this is built.
        paint.setTextSize(dpToPx(10f));

        final String RW = "RW: ";
        final String RH = "RH: ";
        final String SW = "SW: ";
        final String SH = "SH: ";
        final String CW = "CW: ";
        final String CH = "CH: ";
        final String MW = "MW: ";
        final String MH = "MH: ";
        final String FW = "FW: ";
        final String FH = "FH: ";
        final String SL = "SL: ";
        final String ST = "ST: ";
        final String LL = "LL: ";
        final String LT = "LT: ";
        final String PL = "PL: ";
        final String PT = "PT: ";
        final String PW = "PW: ";
        final String PH = "PH: ";

        // Labels pair up by index: firstLabels holds widths and lefts, secondLabels heights and tops.
        // Both have 9 entries, and the loop below relies on equal lengths.
        firstLabels = new String[]{RW, SW, CW, MW, FW, SL, LL, PL, PW};
        secondLabels = new String[]{RH, SH, CH, MH, FH, ST, LT, PT, PH};

        // secondLabels is indexed with the same i, which is why both arrays must be the same
        // length.
        for (int i = 0; i < firstLabels.length; i++) {
            firstLabelWidth = Math.max(getFontLength(firstLabels[i]), firstLabelWidth);
            secondLabelWidth = Math.max(getFontLength(secondLabels[i]), secondLabelWidth);
        }
    }

    protected void drawWatcher(Canvas canvas, CommonData commonData, PageData pageData, EventData eventData) {
        if (pageData != null) {
            if (pageData.getPageType() == WhiteBoardType.BigPage) {
                String RW = pageData.getCoordinate().canvasRealWidth() + "";
                String RH = pageData.getCoordinate().canvasRealHeight() + "";
                // Standard and canvas sizes are cast to int to drop fractions, while the other
                // values print as they come.
                String SW = (int) pageData.getCoordinate().standardWidth() + "";
                String SH = (int) pageData.getCoordinate().standardHeight() + "";
                String CW = commonData.getCanvasWidth() + "";
                String CH = commonData.getCanvasHeight() + "";
                String MW = pageData.getCoordinate().masterWidth() + "";
                String MH = pageData.getCoordinate().masterHeight() + "";
                String FW = (int) pageData.getCoordinate().canvasWidth() + "";
                String FH = (int) pageData.getCoordinate().canvasHeight() + "";
                String SL = pageData.getCoordinate().standardLeft() + "";
                String ST = pageData.getCoordinate().standardTop() + "";
                String LL = pageData.getCoordinate().localLeft() + "";
                String LT = pageData.getCoordinate().localTop() + "";

                String[] firstValues;
                String[] secondValues;

                // Only for a current photo record do the rows gain its rect left/top and
                // width/height (9 rows); otherwise 7 rows. Only the first firstValues.length labels
                // get drawn.
                if (eventData != null && eventData.getRecordType() == RecordType.PHOTO && eventData.getCurRecord() != null) {
                    PhotoRecord record = (PhotoRecord) eventData.getCurRecord();
                    firstValues = new String[]{RW, SW, CW, MW, FW, SL, LL, record.getRect().left + "", record.getRect().width() + ""};
                    secondValues = new String[]{RH, SH, CH, MH, FH, ST, LT, record.getRect().top + "", record.getRect().height() + ""};
                } else {
                    firstValues = new String[]{RW, SW, CW, MW, FW, SL, LL};
                    secondValues = new String[]{RH, SH, CH, MH, FH, ST, LT};
                }

                float firstValueWidth = 0;
                float secondValueWidth = 0;
                for (int i = 0; i < firstValues.length; i++) {
                    // Value widths are measured on every call because the values change from frame
                    // to frame.
                    firstValueWidth = Math.max(getFontLength(firstValues[i]), firstValueWidth);
                    secondValueWidth = Math.max(getFontLength(secondValues[i]), secondValueWidth);
                }

                // dpToPx truncates, so at density 2 this is 10 px.
                int gap = dpToPx(5);
                // The gap is folded into firstValueWidth so the first value column stays one gap away
                // from the second label column.
                firstValueWidth += gap;

                // Columns are placed against the real canvas width, not against the standard or
                // master width.
                float rw = pageData.getCoordinate().canvasRealWidth();
                float fh = getFontHeight();
                float fl = getFontLeading();

                // Two label/value column pairs, right-aligned to the real canvas width
                float firstLabelX = rw - 2f * gap - firstValueWidth - secondValueWidth - firstLabelWidth - secondLabelWidth;
                // Example: rw=1000, gap=10, firstValueWidth=60 (gap included), secondValueWidth=50,
                // firstLabelWidth=secondLabelWidth=30 gives label 810, value 840, second label 910,
                // second value 940. The last value ends at 990, one gap from the edge.
                float firstValueX = rw - 2f * gap - firstValueWidth - secondValueWidth - secondLabelWidth;
                float secondLabelX = rw - gap - secondValueWidth - secondLabelWidth;
                float secondValueX = rw - gap - secondValueWidth;
                // drawText takes a baseline, and ascent is negative, so gap + leading - ascent
                // puts the top of the first row about one gap below the canvas top.
                float y = gap + fl;

                for (int i = 0; i < firstValues.length; i++) {
                    // On the master, rows 3 and 4 (MW/MH and FW/FH) are skipped. y only advances
                    // for drawn rows, so the remaining rows pack together without a blank line.
                    if (!commonData.isMaster() || i != 3 && i != 4) {
                        canvas.drawText(firstLabels[i], firstLabelX, y, paint);
                        canvas.drawText(firstValues[i], firstValueX, y, paint);
                        canvas.drawText(secondLabels[i], secondLabelX, y, paint);
                        canvas.drawText(secondValues[i], secondValueX, y, paint);
                        // Rows step by the font height plus 2 px.
                        y += fh + 2;
                    }
                }
            }
        }
    }

    private int dpToPx(float dpVal) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dpVal, view.getContext().getResources().getDisplayMetrics());
    }

    private float getFontLength(String str) {
        return paint.measureText(str);
    }

    private float getFontHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // ascent is negative, so descent - ascent is the full glyph height of a line.
        return fm.descent - fm.ascent;
    }

    private float getFontLeading() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Distance from the top of the text to the baseline, plus any extra leading.
        return fm.leading - fm.ascent;
    }
}
