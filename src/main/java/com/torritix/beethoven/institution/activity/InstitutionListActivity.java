/*
 * Lists the user's institutions in a vertical RecyclerView, or an empty-state text when there are
 * none. onCreate sets the toolbar and builds the list, which fetches data right away. The fetched
 * JSON array is parsed into models and handed to onLoaded. A failed fetch is logged and treated
 * like an empty result. The activity also acts as the adapter's delegate, mapping every item to a
 * single InstitutionViewHolder type.
 */
package com.torritix.beethoven.institution.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TDividerItemDecoration;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.institution.viewholder.InstitutionViewHolder;
import com.torritix.beethoven.model.org.InstitutionModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.InstitutionService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;

import java.util.ArrayList;
import java.util.List;

public class InstitutionListActivity extends UI implements TAdapterDelegate {
    private RecyclerView list;
    private TextView emptyText;
    private TAdapter adapter;

    public static final void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, InstitutionListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_institution_list);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.my_institution;
        setToolBar(R.id.toolbar, options);
        initList();
    }

    private void initList() {
        list = findView(R.id.list);
        emptyText = findView(R.id.no_data);
        // The activity is passed both as the context and as the TAdapterDelegate that picks the
        // holder classes below.
        adapter = new TAdapter(this, this);
        list.setAdapter(adapter);
        list.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Adds a divider between rows whose thickness and colour come from resources.
        list.addItemDecoration(new TDividerItemDecoration(this, 0, getResources().getDimensionPixelSize(R.dimen.height_line), getResources().getColor(R.color.color_split_line_d9d9d9)));
        loadData();
    }

    private void loadData() {
        InstitutionService.getInstitutionList(new HttpRequestCallback() {
            @Override
            public void onSuccess(Object data) {
                List<InstitutionModel> result = new Gson().fromJson((String) data, new TypeToken<List<InstitutionModel>>() {
                }.getType());
                onLoaded(result);
            }

            @Override
            public void onFail(VolleyError error) {
                // Logs the HTTP status, or -1 when there was no response, then shows the empty
                // state.
                Log.e("loadInstitutionList", "onFail: " + (error.networkResponse == null ? "-1" : error.networkResponse.statusCode), error.getCause());
                onLoaded(null);
            }
        });
    }

    /**
     * Null (a failed request) becomes an empty list, so the empty text is shown instead of a blank
     * list.
     */
    private void onLoaded(List<InstitutionModel> data) {
        if(data == null) {
            data = new ArrayList<>();
        }

        emptyText.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
        list.setVisibility(data.isEmpty() ? View.GONE : View.VISIBLE);
        // Replaces the adapter's contents, so a reload does not append to earlier rows.
        adapter.changeAllData(data);
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int viewType) {
        return InstitutionViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object item) {
        return InstitutionViewHolder.class;
    }
}
