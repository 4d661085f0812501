package com.torritix.bdf.whiteboard.event;

/**
 * 橡皮开始事件
 */
public class EraserStartEvent extends StartEvent {
	private float size;

	public EraserStartEvent() {
	}

	/**
	 * The size is kept on the event and copied into event data when it runs.
	 */
	public EraserStartEvent(String id, String recordId, float x, float y, float size) {
		super(id, recordId, x, y);
		this.size = size;
	}

	@Override
	public short getCode() {
		return 12;
	}

	public float getSize() {
		return size;
	}

	public void setSize(float size) {
		this.size = size;
	}

	@Override
	protected void preChangeEventData() {
		// Start handling runs first; then the eraser size goes into the event data for the new
		// eraser stroke.
		super.preChangeEventData();
		getEventData().setEraserSize(size);
	}
}
