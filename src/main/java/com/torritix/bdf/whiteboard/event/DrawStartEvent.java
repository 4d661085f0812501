/*
 * Start event with code 22 that also carries a color and a size. Before the shared event data
 * changes, it runs the StartEvent setup first and then stores this color and size as the stroke
 * color and stroke size.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 画笔开始事件
 */
public class DrawStartEvent extends StartEvent {
	private int color;

	private float size;

	public DrawStartEvent() {
	}

	public DrawStartEvent(String id, String recordId, float x, float y,
			int color, float size) {
		super(id, recordId, x, y);
		this.color = color;
		this.size = size;
	}

	@Override
	public short getCode() {
		return 22;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	@Override
	protected void preChangeEventData() {
		super.preChangeEventData();
		getEventData().setStrokeColor(color);
		getEventData().setStrokeSize(size);
	}
}
