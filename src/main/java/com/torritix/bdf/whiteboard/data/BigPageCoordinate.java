/*
 * Maps points between the device canvas and the standard canvas for a page bigger than the screen,
 * which shows a movable window into it. Scale and canvas size are read live from the shared
 * CommonData, and the window's top-left corner is the only state kept here.
 */
package com.torritix.bdf.whiteboard.data;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class BigPageCoordinate extends AbstractCoordinate {
	private final CommonData commonData;
	/**
	 * Top-left of the visible window in standard units; both fields are written together by
	 * setStandardPosition.
	 */
	private float standardLeft = 0;
	private float standardTop = 0;
	/**
	 * Null when built with needLock false, as copies from copyNow are.
	 */
	private final Lock lock;

	public BigPageCoordinate(CommonData commonData, boolean needLock) {
		this.commonData = commonData;
		if (needLock) {
			this.lock = new ReentrantLock();
		} else {
			this.lock = null;
		}
	}

	@Override
	public float xScale() {
		// Device pixels per standard unit: density divided by master scale, so density 2 with
		// master scale 1.6 gives 1.25.
		return commonData.getxScale() / commonData.getMasterScale();
	}

	@Override
	public float yScale() {
		return commonData.getyScale() / commonData.getMasterScale();
	}

	@Override
	public float standardLeft() {
		return standardLeft;
	}

	@Override
	public float standardTop() {
		return standardTop;
	}

	@Override
	public float localLeft() {
		// Only the right edge is clamped: with a scaled canvas 1000 wide and standardLeft 3500,
		// the sum 4500 exceeds 4096, so maxLeft 3096 is used.
		return standardLeft + commonData.getCanvasScaleWidth() > standardWidth ? maxLeft(): standardLeft;
	}

	@Override
	public float localTop() {
		return standardTop + commonData.getCanvasScaleHeight() > standardHeight ? maxTop(): standardTop;
	}

	@Override
	public float maxLeft() {
		return standardWidth - commonData.getCanvasScaleWidth();
	}

	@Override
	public float maxTop() {
		return standardHeight - commonData.getCanvasScaleHeight();
	}

	@Override
	public void setStandardPosition(float standardLeft, float standardTop) {
		// Shares the lock with copyNow so that a copy never sees one field updated and the other
		// not.
		if (lock != null) {
			lock.lock();
		}

		this.standardLeft = standardLeft;
		this.standardTop = standardTop;

		if (lock != null) {
			lock.unlock();
		}

	}

	@Override
	public int masterWidth() {
		return commonData.getMasterWidth();
	}

	@Override
	public int masterHeight() {
		return commonData.getMasterHeight();
	}

	@Override
	public float canvasWidth() {
		return commonData.getCanvasScaleWidth();
	}

	@Override
	public float canvasHeight() {
		return commonData.getCanvasScaleHeight();
	}

	@Override
	public int canvasRealWidth() {
		return commonData.getCanvasRealWidth();
	}

	@Override
	public int canvasRealHeight() {
		return commonData.getCanvasRealHeight();
	}

	@Override
	public float canvasX2StandardX(float canvasX) {
		// Undoes the scale first, then shifts by the clamped window origin.
		return canvasX / xScale() + localLeft();
	}

	@Override
	public float canvasY2StandardY(float canvasY) {
		return canvasY / yScale() + localTop();
	}

	/**
	 * Adds no window offset; only the scale is undone.
	 */
	@Override
	public float realX2StandardX(float realX) {
		return realX / xScale();
	}

	@Override
	public float realY2StandardY(float realY) {
		return realY / yScale();
	}

	@Override
	public int standardX2CanvasX(float standardX) {
		// Math.ceil rounds up to whole pixels, so 10.2 becomes 11.
		return (int) Math.ceil((standardX - localLeft()) * xScale());
	}

	@Override
	public int standardY2CanvasY(float standardY) {
		return (int) Math.ceil((standardY - localTop()) * yScale());
	}

	@Override
	public int standardX2RealX(float standardX) {
		return (int) Math.ceil(xScale() * standardX);
	}

	@Override
	public int standardY2RealY(float standardY) {
		return (int) Math.ceil(yScale() * standardY);
	}

	@Override
	public Coordinate copyNow() {
		if (lock != null) {
			lock.lock();
		}

		// The copy has no lock and shares commonData, so only the position is frozen while scale
		// and canvas size keep following CommonData.
		BigPageCoordinate coordinate = new BigPageCoordinate(commonData, false);
		coordinate.setStandardPosition(this.standardLeft, this.standardTop);

		if (lock != null) {
			lock.unlock();
		}

		return coordinate;
	}
}
