/*
 * Holds the geometry and page list for the whole board: the view's size in pixels and in density
 * units, the screen density, the master's screen size, and the pages with the current one. The
 * constructor runs setCanvasSize. setCanvasSize must come before setMasterSize, because
 * setMasterSize derives the master scale and scaled canvas from the canvas size. While master
 * fields are zero, the getters fall back to local values. Each page's coordinate object reads
 * these getters live. needDraw, needClear and the read/write lock are shared handles for callers
 * to coordinate drawing.
 */
package com.torritix.bdf.whiteboard.data;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.WhiteBoardType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 公共数据,也就是不会随着白板会话改变而改变的数据
 * 
 *
 */
public class CommonData {
	private String userId;
	
	private boolean isMaster = false;

	private boolean enable = false;

	/**
	 * Canvas size in density-independent units: real pixels divided by density, rounded up.
	 */
	private int canvasWidth;
	private int canvasHeight;
	/**
	 * Measured view size in physical pixels.
	 */
	private int canvasRealWidth;
	private int canvasRealHeight;

	private float xScale;
	private float yScale;

	// 主讲端的尺寸及缩放比例
	private int masterWidth;
	private int masterHeight;
	/**
	 * Larger of the two master-to-canvas ratios; zero until setMasterSize runs.
	 */
	private float masterScale;

	/**
	 * Local canvas multiplied by masterScale, expressed in the master's units.
	 */
	private float canvasScaleWidth;
	private float canvasScaleHeight;

	private final List<PageData> pages = new ArrayList<PageData>();
	// 当前页
	private PageData currPageData;

	/**
	 * needDraw starts set and needClear starts cleared; the getters hand out these same objects,
	 * so every holder sees the same flag.
	 */
	private AtomicBoolean needDraw = new AtomicBoolean(true);

	private AtomicBoolean needClear = new AtomicBoolean(false);

	private ReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Reads the board's measured size now, so a board that has not been measured yet yields zero
	 * sizes.
	 */
	public CommonData(BDFWhiteBoard board) {
		setCanvasSize(board);
	}

	/**
	 * Only BigPage gets the movable, locked coordinate, and every other type gets the fixed one;
	 * the new page is appended and made current.
	 */
	public void createPage(WhiteBoardType pageType) {
		PageData pageData = new PageData(pageType,
				pageType == WhiteBoardType.BigPage ? new BigPageCoordinate(
						this, true) : new GeneralPageCoordinate(this));
		pages.add(pageData);
		currPageData = pageData;
	}

	public void setCanvasSize(BDFWhiteBoard board) {
		WindowManager wm = (WindowManager) board.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		// Density is used for both axes, so xScale always equals yScale.
		wm.getDefaultDisplay().getMetrics(metrics);
		xScale = metrics.density;
		yScale = metrics.density;

		canvasRealWidth = board.getMeasuredWidth();
		canvasRealHeight = board.getMeasuredHeight();

		// For example, 1080 real pixels at density 2.625 gives 411.43, rounded up to 412.
		canvasWidth = (int) Math.ceil(canvasRealWidth / xScale);
		canvasHeight = (int) Math.ceil(canvasRealHeight / yScale);
	}

	public void setMasterSize(int masterWidth, int masterHeight) {
		this.masterWidth = masterWidth;
		this.masterHeight = masterHeight;

		// Divides by canvasWidth, so setCanvasSize must already have produced a nonzero size.
		float mXScale = (float) this.masterWidth / canvasWidth;
		float mYScale = (float) this.masterHeight / canvasHeight;

		// Taking the larger ratio makes the scaled canvas cover the whole master screen: a canvas
		// of 400x300 with a master of 1024x600 gives ratios 2.56 and 2.0, so the scale is 2.56 and
		// the scaled canvas is 1024x768.
		this.masterScale = mXScale > mYScale ? mXScale : mYScale;
		this.canvasScaleWidth = this.canvasWidth * masterScale;
		this.canvasScaleHeight = this.canvasHeight * masterScale;
	}

	public int getCanvasWidth() {
		return canvasWidth;
	}

	public int getCanvasHeight() {
		return canvasHeight;
	}

	public int getCanvasRealWidth() {
		return canvasRealWidth;
	}

	public int getCanvasRealHeight() {
		return canvasRealHeight;
	}

	public float getxScale() {
		return xScale;
	}

	public float getyScale() {
		return yScale;
	}

	public int getMasterWidth() {
		// Zero means no master size yet, so the local canvas size stands in.
		return masterWidth == 0 ? canvasWidth : masterWidth;
	}

	public int getMasterHeight() {
		return masterHeight == 0 ? canvasHeight : masterHeight;
	}

	public float getMasterScale() {
		// Falls back to 1 so that BigPageCoordinate's division leaves the density unchanged before
		// setMasterSize.
		return masterScale == 0 ? 1 : masterScale;
	}

	public float getCanvasScaleWidth() {
		// Returns the unscaled canvas size until setMasterSize sets a scaled one.
		return canvasScaleWidth == 0 ? canvasWidth : canvasScaleWidth;
	}

	public float getCanvasScaleHeight() {
		return canvasScaleHeight == 0 ? canvasHeight : canvasScaleHeight;
	}

	public List<PageData> getPages() {
		// Returns the live list, not a copy.
		return pages;
	}

	public PageData getCurrPageData() {
		return currPageData;
	}

	public void setCurrPageData(PageData currPageData) {
		this.currPageData = currPageData;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public boolean isMaster() {
		return isMaster;
	}

	public void setMaster(boolean isMaster) {
		this.isMaster = isMaster;
	}

	public boolean isEnable() {
		return enable;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public AtomicBoolean getNeedDraw() {
		return needDraw;
	}

	public AtomicBoolean getNeedClear() {
		return needClear;
	}

	/**
	 * Nothing in this class takes these locks itself; callers must.
	 */
	public Lock readLock() {
		return lock.readLock();
	}

	public Lock writeLock() {
		return lock.writeLock();
	}

}
