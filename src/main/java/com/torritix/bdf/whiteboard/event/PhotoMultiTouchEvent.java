/*
 * Base for photo multi-touch events carrying a photo's left, top, width and height. doEvent lets a
 * subclass pick the event to run through chooseEvent. When it picks itself, the event data is
 * updated, the action runs, and the event is sent only while in a photo and scaling. When it picks
 * another event, that event gets this event's page data, event data and page tool and runs in its
 * place.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.record.PhotoRecord;

/**
 * 照片多点触摸基类事件
 */
public abstract class PhotoMultiTouchEvent extends PageEvent {
	private float left;

	private float top;

	private float width;

	private float height;

	public PhotoMultiTouchEvent() {
	}

	public PhotoMultiTouchEvent(String id) {
		super(id);
	}

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	@Override
	public void doEvent() {
		PageEvent event = chooseEvent();
		if (event != null) {
			if (equals(event)) {
				preChangeEventData();
				doAction();
				postChangeEventData();
				if (getEventData().isInPhoto()
						&& getEventData().isPhotoScale()) {
					sendEvent();
				}
			} else {
				// The chosen event shares this page's state, so its changes land in the same page
				// data and event data.
				event.setPageData(getPageData());
				event.setEventData(getEventData());
				event.setPageTool(getPageTool());
				event.doEvent();
			}
		}
	}

	@Override
	protected void preChangeEventData() {
		super.preChangeEventData();
		// 远程用户使用事件中携带的照片属性
		if (!getEventData().isCurrentUser()) {
			getEventData().setPhotoLeft(left);
			getEventData().setPhotoTop(top);
			getEventData().setPhotoWidth(width);
			getEventData().setPhotoHeight(height);
		}
	}

	protected PageEvent chooseEvent() {
		return this;
	}

	@Override
	protected void postChangeEventData() {
		if (getEventData().isInPhoto() && getEventData().isPhotoScale()
				&& getEventData().getCurRecord() != null
				&& getEventData().getCurRecord() instanceof PhotoRecord) {
			// Only the current user refreshes these fields from its record, so the event it sends
			// carries the values that other users copy in preChangeEventData.
			if (getEventData().isCurrentUser()) {
				PhotoRecord record = (PhotoRecord) getEventData().getCurRecord();
				// Width is corner[2] minus corner[0] and height is corner[5] minus corner[1], e.g.
				// corners 10, 20, 110, 20, 110, 80 give width 100 and height 60.
				float[] corner = record.calculateCorners();
				left = corner[0];
				top = corner[1];
				width = corner[2] - corner[0];
				height = corner[5] - corner[1];
			}
		}
		super.postChangeEventData();
	}
}
