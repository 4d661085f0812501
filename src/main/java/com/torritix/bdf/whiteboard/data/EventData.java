/*
 * Holds one user's pointer and drawing-tool state: the current record type and record, three pairs
 * of touch points, photo bounds and scale flags, and the stroke and eraser Paints. Most members
 * are plain holders for event code to fill. calculateColor keeps the stroke Paint's color in step
 * with strokeColor and strokeAlpha. Stroke and eraser sizes are only stored and are never applied
 * to either Paint here. The eraser Paint clears pixels instead of painting a color.
 */
package com.torritix.bdf.whiteboard.data;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.record.Record;

/**
 * 用户（本地）所做的一些事件相关的数据：如每次手指接触屏幕后偏移量等
 * 
 *
 */
public class EventData {
	/**
	 * Fixed at construction: the user these events belong to and whether that user is the local
	 * one.
	 */
	private final String userId;
	private final boolean isCurrentUser;

	private RecordType recordType;
	private Record curRecord;

	private boolean isInPhoto;
	private float photoLeft;
	private float photoTop;
	private float photoWidth;
	private float photoHeight;

	/**
	 * The down, pre and cur pairs all start at zero, and nothing here moves one into another, so
	 * callers must shift values between them themselves.
	 */
	private float downX1;
	private float downY1;

	private float preX1;
	private float preY1;

	private float curX1;
	private float curY1;

	/**
	 * Starts at 1, the factor that leaves sizes unchanged.
	 */
	private float scale = 1;
	private boolean isPhotoScale = false;
	/**
	 * Starts at -1 until a caller sets it.
	 */
	private int photoDownId = -1;
	
	/**基础数据*/
	public static final float DEFAULT_ERASER_SIZE = 80f;
	public static final float DEFAULT_STROKE_SIZE = 1f;
	public static final int DEFAULT_STROKE_COLOR = Color.BLACK;
	public static final int DEFAULT_STROKE_ALPHA = 255;
	

	/**
	 * Only stored; no Paint width is set from it here.
	 */
	private float eraserSize = DEFAULT_ERASER_SIZE;

	private float strokeSize = DEFAULT_STROKE_SIZE;
	private int strokeColor = DEFAULT_STROKE_COLOR;
	private int strokeAlpha = DEFAULT_STROKE_ALPHA;
	/**
	 * Combined color actually set on strokePaint; derived by calculateColor, never set directly.
	 */
	private int strokeRealColor = DEFAULT_STROKE_COLOR;
	
	/**
	 * 画笔
	 */
	private Paint strokePaint;
	/**
	 * 橡皮擦画笔
	 */
	private Paint eraserPaint;
	
	public EventData(String userId, boolean isCurrentUser){
		this.userId = userId;
		this.isCurrentUser = isCurrentUser;
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setFilterBitmap(true);
		strokePaint.setDither(true);
		// Starts opaque black from the defaults, matching strokeColor and strokeAlpha without
		// calling calculateColor.
		strokePaint.setColor(strokeRealColor);
		// STROKE style with round joins and caps draws paths as lines with rounded corners and
		// ends.
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		
		 eraserPaint = new Paint();
		 eraserPaint.setAntiAlias(true);
		 eraserPaint.setFilterBitmap(true);
		 eraserPaint.setDither(true);
		 eraserPaint.setStyle(Paint.Style.STROKE);
		 eraserPaint.setStrokeJoin(Paint.Join.ROUND);
		 eraserPaint.setStrokeCap(Paint.Cap.ROUND);
		 // The CLEAR transfer mode zeroes the pixels under the stroke, so the transparent color
		 // has no visible effect of its own.
		 eraserPaint.setColor(Color.TRANSPARENT);
		 eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	public String getUserId() {
		return userId;
	}

	public boolean isCurrentUser() {
		return isCurrentUser;
	}

	public RecordType getRecordType() {
		return recordType;
	}

	public void setRecordType(RecordType recordType) {
		this.recordType = recordType;
	}

	public Record getCurRecord() {
		return curRecord;
	}

	public void setCurRecord(Record curRecord) {
		this.curRecord = curRecord;
	}

	public boolean isInPhoto() {
		return isInPhoto;
	}

	public void setInPhoto(boolean isInPhoto) {
		this.isInPhoto = isInPhoto;
	}

	public float getPhotoLeft() {
		return photoLeft;
	}

	public void setPhotoLeft(float photoLeft) {
		this.photoLeft = photoLeft;
	}

	public float getPhotoTop() {
		return photoTop;
	}

	public void setPhotoTop(float photoTop) {
		this.photoTop = photoTop;
	}

	public float getPhotoWidth() {
		return photoWidth;
	}

	public void setPhotoWidth(float photoWidth) {
		this.photoWidth = photoWidth;
	}

	public float getPhotoHeight() {
		return photoHeight;
	}

	public void setPhotoHeight(float photoHeight) {
		this.photoHeight = photoHeight;
	}

	public float getDownX1() {
		return downX1;
	}

	public void setDownX1(float downX1) {
		this.downX1 = downX1;
	}

	public float getDownY1() {
		return downY1;
	}

	public void setDownY1(float downY1) {
		this.downY1 = downY1;
	}

	public float getPreX1() {
		return preX1;
	}

	public void setPreX1(float preX1) {
		this.preX1 = preX1;
	}

	public float getPreY1() {
		return preY1;
	}

	public void setPreY1(float preY1) {
		this.preY1 = preY1;
	}

	public float getCurX1() {
		return curX1;
	}

	public void setCurX1(float curX1) {
		this.curX1 = curX1;
	}

	public float getCurY1() {
		return curY1;
	}

	public void setCurY1(float curY1) {
		this.curY1 = curY1;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public boolean isPhotoScale() {
		return isPhotoScale;
	}

	public void setPhotoScale(boolean isPhotoScale) {
		this.isPhotoScale = isPhotoScale;
	}

	public int getPhotoDownId() {
		return photoDownId;
	}

	public void setPhotoDownId(int photoDownId) {
		this.photoDownId = photoDownId;
	}

	/**
	 * Returns the shared Paint; a color set on it directly is overwritten by the next
	 * setStrokeColor or setStrokeAlpha call.
	 */
	public Paint getStrokePaint() {
		return strokePaint;
	}

	public Paint getEraserPaint() {
		return eraserPaint;
	}

	public float getEraserSize() {
		return eraserSize;
	}

	public void setEraserSize(float eraserSize) {
		this.eraserSize = eraserSize;
	}

	public float getStrokeSize() {
		return strokeSize;
	}

	/**
	 * Unlike the color setters, this does not touch strokePaint.
	 */
	public void setStrokeSize(float strokeSize) {
		this.strokeSize = strokeSize;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	/**
	 * The alpha byte of the given color is dropped and replaced by strokeAlpha.
	 */
	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
		calculateColor();
	}

	public int getStrokeAlpha() {
		return strokeAlpha;
	}

	/**
	 * Color.argb expects a value from 0 to 255.
	 */
	public void setStrokeAlpha(int strokeAlpha) {
		this.strokeAlpha = strokeAlpha;
		calculateColor();
	}

	/**
	 * For example, strokeColor 0xFF0000FF with strokeAlpha 128 gives 0x800000FF, half-transparent
	 * blue.
	 */
	private void calculateColor() {
		strokeRealColor = Color.argb(strokeAlpha, Color.red(this.strokeColor),
				Color.green(this.strokeColor), Color.blue(this.strokeColor));
		strokePaint.setColor(strokeRealColor);
	}


}
