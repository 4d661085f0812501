/*
 * Maps points for a page that fits the screen. Standard units here are density-independent canvas
 * units, with no window offset and no master scaling. Position values are always zero and
 * setStandardPosition does nothing. Canvas and real conversions give the same results, so the
 * object keeps no state beyond its CommonData reference.
 */
package com.torritix.bdf.whiteboard.data;

public class GeneralPageCoordinate extends AbstractCoordinate {
	private final CommonData commonData;

	public GeneralPageCoordinate(CommonData commonData) {
		this.commonData = commonData;
	}

	@Override
	public float xScale() {
		return commonData.getxScale();
	}

	@Override
	public float yScale() {
		return commonData.getyScale();
	}

	@Override
	public float standardLeft() {
		return 0;
	}

	@Override
	public float standardTop() {
		return 0;
	}

	@Override
	public float localLeft() {
		return 0;
	}

	@Override
	public float localTop() {
		return 0;
	}

	@Override
	public float maxLeft() {
		return 0;
	}

	@Override
	public float maxTop() {
		return 0;
	}

	@Override
	public void setStandardPosition(float standardX, float standardY) {
	}

	@Override
	public int masterWidth() {
		// Reports the standard size as both the master and the canvas size, rather than any
		// measured value.
		return (int) standardWidth();
	}

	@Override
	public int masterHeight() {
		return (int) standardHeight();
	}

	@Override
	public float canvasWidth() {
		return standardWidth();
	}

	@Override
	public float canvasHeight() {
		return standardHeight();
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
		// For example, at density 2 a canvas x of 300 becomes standard 150.
		return canvasX / xScale();
	}

	@Override
	public float canvasY2StandardY(float canvasY) {
		return canvasY / yScale();
	}

	@Override
	public float realX2StandardX(float realX) {
		return canvasX2StandardX(realX);
	}

	@Override
	public float realY2StandardY(float realY) {
		return canvasY2StandardY(realY);
	}

	@Override
	public int standardX2CanvasX(float standardX) {
		// Rounds up, so standard 150.3 at density 2 gives 300.6 and then 301.
		return (int) Math.ceil(xScale() * standardX);
	}

	@Override
	public int standardY2CanvasY(float standardY) {
		return (int) Math.ceil(yScale() * standardY);
	}

	@Override
	public int standardX2RealX(float standardX) {
		return standardX2CanvasX(standardX);
	}

	@Override
	public int standardY2RealY(float standardY) {
		return standardY2CanvasY(standardY);
	}

	@Override
	public Coordinate copyNow() {
		// Returning itself is enough because every value is either constant or read live from
		// commonData.
		return this;
	}

}
