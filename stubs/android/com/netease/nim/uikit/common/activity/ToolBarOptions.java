/* Stand-in for the NIM UIKit's ToolBarOptions: the title a screen puts in its tool bar. */
package com.netease.nim.uikit.common.activity;

public class ToolBarOptions {
    /**
     * Title string resource; 0 means none.
     */
    public int titleId = 0;

    /**
     * Title text; used instead of titleId when set.
     */
    public String titleString;
}
