/*
 * Shows the time-item outline of the course held by the host CourseActivity. The first onCurrent,
 * reached from onActivityCreated or from tab selection, captures the course id, creates the
 * adapter, wires the list and registers for course-change notifications. That call, every later
 * one and every notification reload the outline. Students request their own outline with the id
 * from the signed-in account's extended user info, while other app types request the course's
 * outline. Both responses go through one shared callback into onLoaded, and the observer is
 * unregistered in onDestroy.
 */
package com.torritix.beethoven.course.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.course.model.CourseDetailPageType;
import com.torritix.beethoven.course.observer.CourseObserverCenter;
import com.torritix.beethoven.course.viewholder.CourseOutlineHolder;
import com.torritix.beethoven.model.course.CourseTimeItemModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CourseService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.model.BDFUserInfo;
import com.netease.nim.uikit.common.fragment.TabFragment;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;

import java.util.ArrayList;
import java.util.List;

public class CourseOutlineFragment extends TabFragment<CourseDetailPageType> implements TAdapterDelegate {
    private TextView emptyText;
    private TAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Zero means not yet initialized; onCurrent uses it as the one-time setup guard, and loadData
     * requires it to be positive.
     */
    private long courseId;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (0L == courseId) {
            courseId = ((CourseActivity)getActivity()).getCourse().getId();
            // Adapter first, because findViews attaches it to the RecyclerView.
            initAdapter();
            findViews();
            //注册课程信息变更监听
            CourseObserverCenter.getInstance().registerObserver(courseObserver);
        }
        loadData(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_outline, container, false);
    }

    private void initAdapter() {
        adapter = new TAdapter(getActivity(), this, this);
    }

    private void findViews() {
        recyclerView = findView(R.id.list);
        emptyText = findView(R.id.no_data);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void loadData(boolean forceRefresh) {
        // Requests only with a known course id and forceRefresh true, so loadData(false) is a
        // no-op.
        if (0 < courseId && forceRefresh) {
            if (AppType.isStudent) {
                // Looks up the current IM account's cached user info, casts it to BDFUserInfo and
                // sends its extended-info id with the course id.
                CourseService.findStudentCourseOutlines(((BDFUserInfo) NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount())).getExtInfo().getId(), courseId, callback);
            } else {
                CourseService.findCourseOutlines(courseId, callback);
            }
        }
    }

    /**
     * Shared by both request branches; the body arrives as a JSON String that Gson turns into a
     * list of CourseTimeItemModel.
     */
    private HttpRequestCallback callback = new HttpRequestCallback() {
        @Override
        public void onSuccess(Object o) {
            onLoaded(new Gson().<List<CourseTimeItemModel>>fromJson((String) o, new TypeToken<List<CourseTimeItemModel>>() {
            }.getType()));
        }

        @Override
        public void onFail(VolleyError volleyError) {
            // Logs the HTTP status, or -1 without a network response, then shows the empty state.
            Log.e("loadCourseOutline", "onFail: " + (volleyError.networkResponse == null ? "-1" : volleyError.networkResponse.statusCode), volleyError.getCause());
            onLoaded(null);
        }
    };

    public void onLoaded(List<CourseTimeItemModel> data) {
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
        return CourseOutlineHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object item) {
        return CourseOutlineHolder.class;
    }

    /**
     * The changed ids are ignored: any course change reloads the whole outline.
     */
    private CourseObserverCenter.CourseObserver courseObserver = new CourseObserverCenter.CourseObserver() {
        @Override
        public void onCourseInfoChanged(List<String> ids) {
            loadData(true);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCurrent so the observer no longer reloads a destroyed
        // fragment.
        CourseObserverCenter.getInstance().unregisterObserver(courseObserver);
    }
}
