/*
 * Lists course arrangements in a vertical RecyclerView. The first time the tab becomes current it
 * creates the adapter and wires the views. Every time it becomes current it fetches the list again
 * through CourseService.findCourses under a modal progress dialog. The JSON response is parsed
 * with Gson into a PagerInfo, and onLoaded dismisses the dialog, toggles the empty-state text and
 * replaces all adapter rows. A failed request shows a toast and falls through to the same path
 * with no data.
 */
package com.torritix.beethoven.course.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TDividerItemDecoration;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.course.viewholder.CourseViewHolder;
import com.torritix.beethoven.model.course.CourseArrangeModel;
import com.torritix.beethoven.model.pager.PagerInfo;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CourseService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.common.fragment.TabFragment;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程列表
 */
public class CourseListFragment extends TabFragment implements TAdapterDelegate {

    private TextView emptyText;
    /**
     * Doubles as the initialized flag: loadData does nothing until onCurrent has created it.
     */
    private TAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (adapter == null) {
            adapter = new TAdapter(getActivity(), this, this);
            // Must follow adapter creation, since findViews hands this adapter to the
            // RecyclerView.
            findViews();
        }

        loadData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_list, container, false);
    }

    private void findViews() {
        recyclerView = findView(R.id.list);
        emptyText = findView(R.id.no_data);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Spaces rows apart by gutter_common pixels with a transparent divider, so only the gap is
        // visible.
        recyclerView.addItemDecoration(new TDividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                getResources().getDimensionPixelSize(R.dimen.gutter_common),
                getResources().getColor(R.color.transparent)));
        recyclerView.setAdapter(adapter);
    }

    public void loadData() {
        if (adapter != null) {
            DialogMaker.showProgressDialog(getActivity(),
                    getString(R.string.loading),
                    false)
                    .setCanceledOnTouchOutside(false);
            CourseService.findCourses(new HttpRequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The callback delivers the body as a String; the TypeToken keeps the generic
                    // PagerInfo<CourseArrangeModel> type for Gson.
                    onLoaded(new Gson().<PagerInfo<CourseArrangeModel>>fromJson((String) o, new TypeToken<PagerInfo<CourseArrangeModel>>() {
                    }.getType()));
                }

                @Override
                public void onFail(VolleyError volleyError) {
                    // Reports the HTTP status code, or -1 when the error carries no network
                    // response, such as a timeout.
                    CommonToast.show(getString(R.string.loading_fail, volleyError.networkResponse == null ? -1 : volleyError.networkResponse.statusCode));
                    // Passing null still dismisses the dialog and clears the list, showing the
                    // empty text.
                    onLoaded(null);
                }
            });
        }
    }

    public void onLoaded(PagerInfo<CourseArrangeModel> data) {
        DialogMaker.dismissProgressDialog();
        List<CourseArrangeModel> list = new ArrayList<>();
        if (null != data) {
            list = data.getContent();
        }
        // An empty result, including a failed load, shows the no-data text instead of the list.
        emptyText.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.changeAllData(list);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int type) {
        return CourseViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object item) {
        return CourseViewHolder.class;
    }
}
