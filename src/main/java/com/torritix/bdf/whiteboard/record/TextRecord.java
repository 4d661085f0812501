/*
 * Holds a piece of text with its paint, offset and wrap width, and lays the text out fresh on
 * every draw call. The offsets and width are used directly as canvas values and the coordinate
 * argument is not applied, so the text does not follow the coordinate's mapping.
 */
package com.torritix.bdf.whiteboard.record;

import android.graphics.Canvas;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.data.Coordinate;

public class TextRecord extends Record {

    private String text;

    private TextPaint textPaint;

    private int textOffX;

    private int textOffY;

    private int textWidth;

    public TextRecord(String id, String creatorId, String text, TextPaint textPaint, int textOffX, int textOffY, int textWidth) {
        super(id, creatorId);
        this.text = text;
        this.textPaint = textPaint;
        this.textOffX = textOffX;
        this.textOffY = textOffY;
        this.textWidth = textWidth;
    }

    @Override
    public RecordType recordType() {
        return RecordType.TEXT;
    }

    @Override
    public boolean disposable() {
        return false;
    }

    @Override
    public void draw(Canvas canvas, Coordinate coordinate) {
        if (text == null) {
            return;
        }
        // Wraps lines at textWidth with normal alignment, no extra line spacing and font padding
        // included; changes made through the setters show on the next draw.
        StaticLayout textLayout = new StaticLayout(text, textPaint, this.textWidth, Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
        // Shifts the canvas so the layout's origin lands at the offsets, then shifts back so later
        // drawing on the same canvas is not moved.
        canvas.translate(this.textOffX, this.textOffY);
        textLayout.draw(canvas);
        canvas.translate(-this.textOffX, -this.textOffY);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public TextPaint getTextPaint() {
        return textPaint;
    }

    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public int getTextOffX() {
        return textOffX;
    }

    public void setTextOffX(int textOffX) {
        this.textOffX = textOffX;
    }

    public int getTextOffY() {
        return textOffY;
    }

    public void setTextOffY(int textOffY) {
        this.textOffY = textOffY;
    }

    public int getTextWidth() {
        return textWidth;
    }

    public void setTextWidth(int textWidth) {
        this.textWidth = textWidth;
    }

}
