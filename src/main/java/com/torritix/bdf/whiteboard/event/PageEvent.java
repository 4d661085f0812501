/*
 * Base for events that act on a page; each holds page data and a page tool that must be set before
 * it runs. run calls doEvent only when the tool, the event data and the page data are all present,
 * and sendEvent forwards through the tool only for the current user. doAction checks nothing and
 * hands this event, the page data and the event data to the tool.
 */
package com.torritix.bdf.whiteboard.event;

import com.torritix.bdf.whiteboard.BDFWhiteboardEvent;
import com.torritix.bdf.whiteboard.data.PageData;
import com.torritix.bdf.whiteboard.tool.PageTool;

/**
 * 页面事件基类，所有操作页面的事件都需要扩展自此
 */
public abstract class PageEvent extends BDFWhiteboardEvent {
	private PageData pageData;

	private PageTool pageTool;

	public PageEvent() {

	}

	public PageEvent(String id) {
		super(id);
	}

	public PageData getPageData() {
		return pageData;
	}

	public void setPageData(PageData pageData) {
		this.pageData = pageData;
	}

	public PageTool getPageTool() {
		return pageTool;
	}

	public void setPageTool(PageTool pageTool) {
		this.pageTool = pageTool;
	}

	@Override
	public void run() {
		if (this.pageTool != null && getEventData() != null && pageData != null) {
			doEvent();
		}
	}

	@Override
	protected void sendEvent() {
		if (this.pageTool != null && getEventData() != null && pageData != null
				&& getEventData().isCurrentUser()) {
			pageTool.sendEvent(this);
		}
	}

	@Override
	protected void doAction() {
		getPageTool().doAction(this, pageData, getEventData());
	}
}
