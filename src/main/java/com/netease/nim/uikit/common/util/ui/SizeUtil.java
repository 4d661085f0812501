/*
 * Converts a size in sp, px or dp to pixels with TypedValue.applyDimension against the display
 * metrics of NimUIKit's context. A px size comes back unchanged; for example, getDIPSize(10) on a
 * density-2 screen gives 20.
 */
package com.netease.nim.uikit.common.util.ui;

import android.util.TypedValue;

import com.netease.nim.uikit.api.NimUIKit;

public class SizeUtil {
    public static float getSPSize(float size) {
        return getSize(TypedValue.COMPLEX_UNIT_SP, size);
    }

    public static float getPXSize(float size) {
        return getSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public static float getDIPSize(float size) {
        return getSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    private static float getSize(int unit, float size) {
        return TypedValue.applyDimension(unit, size, NimUIKit.getContext().getResources().getDisplayMetrics());
    }
}
