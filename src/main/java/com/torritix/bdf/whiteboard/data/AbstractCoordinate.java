/*
 * Fixes one 4096 by 3072 standard canvas for every subclass; the final accessors leave subclasses
 * only the scaling and offsets to supply.
 */
package com.torritix.bdf.whiteboard.data;

public abstract class AbstractCoordinate implements Coordinate {
	// 设定一个基准宽高，用于将实际画布转换成标准画布
	protected static final float standardWidth = 4096f;
	protected static final float standardHeight = 3072f;

	@Override
	public final float standardWidth() {
		return standardWidth;
	}

	@Override
	public final float standardHeight() {
		return standardHeight;
	}

}
