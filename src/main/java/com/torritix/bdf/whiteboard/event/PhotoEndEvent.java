/*
 * Photo touch event with code 77 that, after the base post-send step, resets the photo down id to
 * -1 and clears the in-photo flag.
 */
package com.torritix.bdf.whiteboard.event;

/**
 * 照片结束事件
 */
public class PhotoEndEvent extends PhotoTouchEvent {
	public PhotoEndEvent() {
	}

	public PhotoEndEvent(String id, float x, float y) {
		super(id, x, y);
	}

	@Override
	public short getCode() {
		return 77;
	}

	@Override
	protected void postSend() {
		super.postSend();
		getEventData().setPhotoDownId(-1);
		getEventData().setInPhoto(false);
	}
}
