/*
 * Shows one timeline entry as a vertical stack: a title row with a formatted date, a weekday and a
 * selectable icon, above a vertical container that holds one view per adapter item. setTime only
 * rewrites the title row, while setAdapter clears the container and rebuilds every item view from
 * the adapter.
 */
package com.torritix.beethoven.common.ui.timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.beethoven.R;

public class TimeNode<T> extends LinearLayout {

	private ImageView icon;

	private LinearLayout itemContainer;

	private TextView title;


	private LinearLayout titleContainer;

	private final Context context;

	private TimeNodeAdapter<T> adapter;

	private String[] mWeekString;

	public TimeNode(Context context) {
		this(context, null);
	}

	public TimeNode(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimeNode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		// Weekday names are loaded once, and setTime indexes them with a 1-based weekIndex.
		mWeekString = context.getResources()
				.getStringArray(R.array.calendar_week);
		initView();
	}

	private void initView() {
		// master de vertical

		this.setOrientation(LinearLayout.VERTICAL);

		// title
		titleContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.layout_time_node_title, null);
		icon = titleContainer.findViewById(R.id.icon);
		title = titleContainer.findViewById(R.id.title);
		this.addView(titleContainer);

		// time node item container
		itemContainer = new LinearLayout(context);
		itemContainer.setOrientation(VERTICAL);
		itemContainer.setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(itemContainer);

	}

	public void setTime(int year, int month, int date, int weekIndex) {
		setTime(year, month, date, weekIndex, false);
	}

	public void setTime(int year, int month, int date, int weekIndex,
			boolean withMonthLight) {
		// Month and day are zero-padded to two digits, so month 3 and day 7 become "03" and "07".
		// A weekIndex of 1 picks the first name, and 0 or a value above the array length throws.
		title.setText(String.format(context.getString(R.string.schedule_date),
				year + "", String.format("%02d", month),
				String.format("%02d", date), mWeekString[weekIndex - 1]));
		this.icon.setSelected(withMonthLight);
	}

	public void setAdapter(TimeNodeAdapter<T> adapter) {
		this.adapter = adapter;
		// Clearing first stops repeated calls from stacking the old item views under the new ones.
		this.itemContainer.removeAllViews();
		// at least one item view is added, even for an empty adapter
		int i = 0;
		do {
			itemContainer.addView(adapter.getView(i));
			i++;
		} while (i < adapter.getItemCount());
	}
}
