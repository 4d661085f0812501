/*
 * ViewPager that asks its parents not to intercept touches while it holds more than one page. It
 * treats a release within 5 pixels of the press as a tap and reports it to an optional listener.
 */
package com.torritix.beethoven.common.ui.viewpager;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SubViewPager extends ViewPager {
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;

	public SubViewPager(Context context) {
		super(context);
	}

	public SubViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			if (getChildCount() > 1)
				this.getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (getChildCount() > 1)
				this.getParent().requestDisallowInterceptTouchEvent(true);
			break;

		case MotionEvent.ACTION_UP:
			float length = PointF.length(evt.getX() - downPoint.x, evt.getY()
					- downPoint.y);
			// Distance from press to release: a press at (10,10) and release at (12,12) gives
			// about 2.8, a tap that is consumed here without reaching the pager. A release at
			// (13,14) gives 5 and is handled normally.
			if (length < 5) {
				onSingleTouch(this);
				return true;
			}
			break;
		}
		return super.onTouchEvent(evt);
	}
	
	public void onSingleTouch(View v){
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}
	
	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener){
		this.onSingleTouchListener = onSingleTouchListener;
	}
	
	public interface OnSingleTouchListener{
		void onSingleTouch(View view);
	}
}
