/* Stand-in for the NIM UIKit's ScreenUtil: the width dialogs take on this screen. */
package com.netease.nim.uikit.common.util.sys;

import android.util.DisplayMetrics;

import com.netease.nim.uikit.api.NimUIKit;

public class ScreenUtil {

    /**
     * 85 % of the screen's shorter side, in pixels.
     */
    public static int getDialogWidth() {
        DisplayMetrics dm = NimUIKit.getContext().getResources().getDisplayMetrics();
        return (int) (Math.min(dm.widthPixels, dm.heightPixels) * 0.85f);
    }
}
