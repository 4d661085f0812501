/*
 * Immutable pairing of a page's type with its page id.
 */
package com.torritix.bdf.whiteboard;

public class Page {

	private final PageType pageType;
	
	private final String pageId;

	public Page(PageType pageType, String pageId) {
		this.pageType = pageType;
		this.pageId = pageId;
	}
	
	public PageType getPageType() {
		return pageType;
	}

	public String getPageId() {
		return pageId;
	}
}
