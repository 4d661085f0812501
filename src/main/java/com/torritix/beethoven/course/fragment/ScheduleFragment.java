/*
 * Shows a calendar with a schedule list for the week of the date the user taps. A tapped date is
 * stored and converted into a week offset from the construction-time today. The week's schedule is
 * then fetched through CourseService.week, unless that week is already the one shown, in which
 * case the list is only redrawn. Setup runs once, on the first call after the view exists, and
 * registers a course observer that forces a reload. onDestroy cancels pending week requests by tag
 * and unregisters the observer.
 */
package com.torritix.beethoven.course.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.calander.OnCalendarClickListener;
import com.torritix.beethoven.common.ui.calander.schedule.ScheduleLayout;
import com.torritix.beethoven.common.ui.calander.utils.CalendarUtils;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TRecyclerView;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.course.observer.CourseObserverCenter;
import com.torritix.beethoven.course.viewholder.ScheduleViewHolder;
import com.torritix.beethoven.model.course.CourseScheduleModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.service.CourseService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.fragment.TabFragment;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class ScheduleFragment extends TabFragment implements TAdapterDelegate {
    private TextView emptyText;
    /**
     * Captured once in the constructor; week offsets stay relative to that moment even if the
     * fragment outlives the day.
     */
    private Calendar today;
    private TAdapter adapter;
    private TRecyclerView recyclerView;
    private ScheduleLayout calendarLayout;
    private int currentYear;
    private int currentMonth;
    private int currentDay;
    /**
     * Week offset of the last requested schedule; it starts at -999 before any request.
     */
    private int week;
    /**
     * False only during the first onCurrent, so the first call just initializes and later calls
     * reset the calendar layout.
     */
    private boolean isDelayLoad;

    public ScheduleFragment(){
        today = Calendar.getInstance();
        week = -999;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    private void onInit() {
        // getView is null until onCreateView has returned, so an earlier call skips setup; a
        // non-null adapter then marks setup as done so it runs once.
        if (getView() != null && adapter == null) {
            adapter = new TAdapter(getActivity(), this, this);
            findViews();
            CourseObserverCenter.getInstance().registerObserver(courseObserver);
        }
    }

    @Override
    public void onCurrent() {
        onInit();
        //延迟加载
        if (isDelayLoad) {
            calendarLayout.resetView();
        }
        isDelayLoad = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_schedule, container, false);
    }

    private void findViews() {
        calendarLayout = findView(R.id.drag_layout);
        // The schedule list is owned by the calendar layout and must be a TRecyclerView for this
        // cast.
        recyclerView = (TRecyclerView) calendarLayout.getSchedulerRecyclerView();
        emptyText = findView(R.id.no_data);
        initScheduleList();
        calendarLayout.setOnCalendarClickListener(new OnCalendarClickListener() {
            @Override
            public void onClickDate(int year, int month, int day) {
                currentYear = year;
                currentMonth = month;
                currentDay = day;
                // Each tap triggers an unforced load; the date fields above feed the week
                // computation.
                loadData();
            }
        });
    }

    private void initScheduleList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Varargs flag: loadData() is unforced, loadData(true) always refetches.
     */
    public void loadData(boolean...forceRefresh) {
        if (adapter != null) {
            int weeksAgo = CalendarUtils.getWeeksAgo(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), currentYear, currentMonth, currentDay);
            // Example: tapping a Tuesday and then the Thursday of the same week yields the same
            // weeksAgo, so the second tap only redraws the current rows.
            if (week == weeksAgo && !(forceRefresh.length > 0 && forceRefresh[0])) {
                adapter.notifyDataSetChanged();
            } else {
                DialogMaker.showProgressDialog(getActivity(), getString(R.string.loading), false).setCanceledOnTouchOutside(false);
                // Stored before the request so later taps in this week compare against it.
                week = weeksAgo;
                CourseService.week(week, new HttpRequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        onLoaded(new Gson().<List<CourseScheduleModel>>fromJson((String) o, new TypeToken<List<CourseScheduleModel>>() {
                        }.getType()));
                    }

                    @Override
                    public void onFail(final VolleyError volleyError) {
                        // The toast is posted to the main thread's Looper; onLoaded runs directly
                        // in this callback.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                CommonToast.show(getString(R.string.loading_fail, volleyError.networkResponse == null ? -1 : volleyError.networkResponse.statusCode));
                            }
                        });
                        // Null dismisses the dialog and shows an empty list with the no-data text.
                        onLoaded(null);
                    }
                });
            }
        }
    }

    public void onLoaded(List<CourseScheduleModel> data) {
        DialogMaker.dismissProgressDialog();
        if (null == data) {
            data = new ArrayList<>();
        }
        emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.changeAllData(data);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int type) {
        return ScheduleViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object item) {
        return ScheduleViewHolder.class;
    }

    /**
     * 获取当前的年、月、日
     */
    public int[] getCurrentDate() {
        // Zeros until a date has been tapped.
        return new int[]{currentYear, currentMonth, currentDay};
    }

    private CourseObserverCenter.CourseObserver courseObserver = new CourseObserverCenter.CourseObserver() {
        @Override
        public void onCourseInfoChanged(List<String> ids) {
            // Forced, so a course change refetches even the week already shown.
            loadData(true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels queued Volley requests tagged CourseService.week(), so their callbacks are not
        // delivered after destruction.
        HttpRequestUtil.getHttpQueue().cancelAll("CourseService.week()");
        CourseObserverCenter.getInstance().unregisterObserver(courseObserver);
    }
}
