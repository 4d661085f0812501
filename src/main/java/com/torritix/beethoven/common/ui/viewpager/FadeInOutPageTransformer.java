package com.torritix.beethoven.common.ui.viewpager;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Alpha falls linearly with distance from the centre, and pages beyond one width are fully
 * transparent.
 */
public class FadeInOutPageTransformer implements ViewPager.PageTransformer{
    @SuppressLint("NewApi")
	@Override
    public void transformPage(View view, float position) {
        if (position < -1) {    // [-Infinity, -1)
            // This page is way off-screen to the left.
            view.setAlpha(0);

        } else if (position < 0) {    // [-1,0)
            // E.g. position -0.25 gives alpha 0.75, as does position 0.25 below.
            view.setAlpha(1 + position);

        } else if (position < 1) {    // [0, 1)
            view.setAlpha(1 - position);

        } else {    // [1, +Infinity)
            // This page is way off-screen to the right.
            view.setAlpha(0);
        }
    }
}
