/* Stand-in for the NIM UIKit's NimToolBarOptions: the tool bar options every app screen uses. */
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.common.activity.ToolBarOptions;

public class NimToolBarOptions extends ToolBarOptions {
    public NimToolBarOptions() {
        super();
    }
}
