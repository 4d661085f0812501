/*
 * Immutable pair of a page type and a page id. The package-private toDataPage_V1_0_0 converts it
 * into the v1.0.0 protocol page object by mapping the type through its byte code.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.data.DataPage_V1_0_0;

public class Page {
    private final PageType pageType;
    private final String pageId;

    public Page(PageType pageType,String pageId){
        this.pageType = pageType;
        this.pageId = pageId;
    }

    public PageType getPageType() {
        return pageType;
    }

    public String getPageId() {
        return pageId;
    }

    DataPage_V1_0_0 toDataPage_V1_0_0() {
        return new DataPage_V1_0_0(pageType.toDataPageType_V1_0_0(),pageId);
    }
}
