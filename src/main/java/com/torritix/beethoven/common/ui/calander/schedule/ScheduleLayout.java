/*
 * Builds a fixed grid of 6×7 day cells once and rewrites their text, tags and state flags in
 * showMonth whenever the shown month or the selection changes. The prev and next buttons move only
 * the shown month; tapping a day copies the shown year and month into the selection, redraws and
 * notifies the listener. Months are 0-based throughout, as in Calendar. Content from the layout
 * XML sits below the calendar, and the first RecyclerView in it is found after inflation.
 */
package com.torritix.beethoven.common.ui.calander.schedule;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.calander.OnCalendarClickListener;

import java.util.Calendar;

/**
 * 课表布局：上方是月历（周一起始，可切换月份，点选某天），下方是布局文件中放入的课表列表（其中的 RecyclerView）。
 * 选中的日期通过 OnCalendarClickListener 通知；初始选中今天，设置监听时即通知一次。
 */
public class ScheduleLayout extends LinearLayout implements View.OnClickListener {

    /**
     * 一个月最多跨 6 周
     */
    private static final int ROWS = 6;

    private static final int DAYS_OF_WEEK = 7;

    private static final int DAY_HEIGHT_DP = 40;

    private final TextView titleText;

    private final LinearLayout daysLayout;

    private RecyclerView recyclerView;

    private OnCalendarClickListener listener;

    private int shownYear;
    private int shownMonth;

    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;

    public ScheduleLayout(Context context) {
        this(context, null);
    }

    public ScheduleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated unattached and then added, so the calendar is the first child and the XML
        // children follow it.
        View calendar = LayoutInflater.from(context).inflate(R.layout.layout_schedule_calendar, this, false);
        addView(calendar);
        titleText = calendar.findViewById(R.id.calendar_title);
        daysLayout = calendar.findViewById(R.id.calendar_days);
        calendar.findViewById(R.id.calendar_prev).setOnClickListener(this);
        calendar.findViewById(R.id.calendar_next).setOnClickListener(this);

        LinearLayout weekHeader = calendar.findViewById(R.id.calendar_week_header);
        for (String name : getResources().getStringArray(R.array.calendar_week)) {
            TextView view = newCell();
            view.setText(name);
            view.setTextColor(getResources().getColor(R.color.color_black_ff999999));
            // Zero width with weight 1 splits the row into equal columns.
            weekHeader.addView(view, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        // 40 dp to pixels, truncated; for example density 2.0 gives 80 px.
        int dayHeight = (int) (DAY_HEIGHT_DP * getResources().getDisplayMetrics().density);
        for (int row = 0; row < ROWS; row++) {
            LinearLayout week = new LinearLayout(context);
            week.setOrientation(HORIZONTAL);
            for (int column = 0; column < DAYS_OF_WEEK; column++) {
                TextView day = newCell();
                day.setBackgroundResource(R.drawable.bg_calendar_day);
                day.setTextColor(getResources().getColorStateList(R.color.calendar_day_text));
                day.setOnClickListener(this);
                week.addView(day, new LayoutParams(0, dayHeight, 1));
            }
            daysLayout.addView(week);
        }
        // No listener exists yet, so the initial selection is not reported until one is set.
        selectToday();
    }

    private TextView newCell() {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after the XML children are added; the search is depth-first and keeps the first
        // RecyclerView, or null if there is none.
        recyclerView = findRecyclerView(this);
    }

    private static RecyclerView findRecyclerView(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RecyclerView) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = findRecyclerView((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public RecyclerView getSchedulerRecyclerView() {
        return recyclerView;
    }

    /**
     * 设置后立即通知当前选中的日期
     */
    public void setOnCalendarClickListener(OnCalendarClickListener listener) {
        this.listener = listener;
        notifySelected();
    }

    /**
     * 回到今天所在的月份并选中今天
     */
    public void resetView() {
        selectToday();
        notifySelected();
    }

    private void selectToday() {
        Calendar today = Calendar.getInstance();
        shownYear = selectedYear = today.get(Calendar.YEAR);
        shownMonth = selectedMonth = today.get(Calendar.MONTH);
        selectedDay = today.get(Calendar.DAY_OF_MONTH);
        showMonth();
    }

    private void notifySelected() {
        if (listener != null) {
            listener.onClickDate(selectedYear, selectedMonth, selectedDay);
        }
    }

    /**
     * 按周一起始排出 shownYear/shownMonth 的日期
     */
    private void showMonth() {
        // Calendar months are 0-based, so the title shows month + 1.
        titleText.setText(getContext().getString(R.string.calendar_title, shownYear, shownMonth + 1));
        Calendar calendar = Calendar.getInstance();
        // clear resets the time fields so the date set next fully defines the first day.
        calendar.clear();
        calendar.set(shownYear, shownMonth, 1);
        // Calendar gives Sunday 1 through Saturday 7; adding 5 modulo 7 gives Monday 0 through
        // Sunday 6, the number of blank cells before day 1. A month starting on Sunday gets (1 +
        // 5) % 7 = 6 blanks.
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % DAYS_OF_WEEK;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        boolean thisMonth = today.get(Calendar.YEAR) == shownYear && today.get(Calendar.MONTH) == shownMonth;
        boolean selectedMonthShown = selectedYear == shownYear && selectedMonth == shownMonth;
        for (int row = 0; row < ROWS; row++) {
            ViewGroup week = (ViewGroup) daysLayout.getChildAt(row);
            // A row is hidden when it starts past the last day: with offset 0 and 28 days, row 4
            // starts at cell 28 and is gone; with offset 6 and 31 days, 37 cells reach row 5, so
            // six rows always suffice.
            week.setVisibility(row * DAYS_OF_WEEK < offset + days ? VISIBLE : GONE);
            for (int column = 0; column < DAYS_OF_WEEK; column++) {
                TextView cell = (TextView) week.getChildAt(column);
                // For example offset 2 makes row 0 column 2 day 1, and row 0 column 0 day -1,
                // which stays blank.
                int day = row * DAYS_OF_WEEK + column - offset + 1;
                boolean inMonth = day >= 1 && day <= days;
                cell.setText(inMonth ? String.valueOf(day) : "");
                // The tag holds the day number only for real days; onClick treats a null tag as
                // not a day.
                cell.setTag(inMonth ? day : null);
                cell.setEnabled(inMonth);
                // Activated marks today, and only when the shown month is the current one;
                // selected marks the chosen day.
                cell.setActivated(inMonth && thisMonth && day == today.get(Calendar.DAY_OF_MONTH));
                cell.setSelected(inMonth && selectedMonthShown && day == selectedDay);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.calendar_prev || id == R.id.calendar_next) {
            // Only the shown month moves; the selection and the listener are left alone.
            shownMonth += id == R.id.calendar_prev ? -1 : 1;
            // Calendar.JANUARY is 0 and DECEMBER 11, so stepping back from January goes to
            // December of the previous year.
            if (shownMonth < Calendar.JANUARY) {
                shownMonth = Calendar.DECEMBER;
                shownYear--;
            } else if (shownMonth > Calendar.DECEMBER) {
                shownMonth = Calendar.JANUARY;
                shownYear++;
            }
            showMonth();
        } else if (v.getTag() != null) {
            selectedYear = shownYear;
            selectedMonth = shownMonth;
            selectedDay = (Integer) v.getTag();
            // Redrawn before notifying, so the highlight has already moved when the listener runs.
            showMonth();
            notifySelected();
        }
    }
}
