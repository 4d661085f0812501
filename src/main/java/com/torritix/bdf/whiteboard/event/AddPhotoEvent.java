package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.BDFWhiteboardImageDownloadListener;

/**
 * 添加图片事件
 * Bounds are in standard units. A local add gets them from the viewport once the bitmap is
 * placed; a received add carries them.
 */
public class AddPhotoEvent extends PageEvent {
	private String recordId;

	private String url;

	private float left;

	private float top;

	private float width;

	private float height;

	/**
	 * Local only, never sent.
	 */
	private BDFWhiteboardImageDownloadListener listener;

	public AddPhotoEvent() {
	}

	public AddPhotoEvent(String userId, String recordId, String url) {
		super(userId);
		this.recordId = recordId;
		this.url = url;
	}

	@Override
	public short getCode() {
		return EVENT_ADD_PHOTO;
	}

	public String getRecordId() {
		return recordId;
	}

	public String getUrl() {
		return url;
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

	public BDFWhiteboardImageDownloadListener getListener() {
		return listener;
	}

	public void setListener(BDFWhiteboardImageDownloadListener listener) {
		this.listener = listener;
	}

	/**
	 * Public so that PhotoRecordTool can send the add once the bitmap is placed and the bounds
	 * are known.
	 */
	@Override
	public void sendEvent() {
		super.sendEvent();
	}

	@Override
	public void doEvent() {// 图片加载完成后才发送，这里不发送
		// Not sent here: the bounds are still zero until the bitmap is placed, and
		// PhotoRecordTool.createPhotoRecord sends it then.
		this.preChangeEventData();

		this.doAction();

		this.postChangeEventData();
	}
}
