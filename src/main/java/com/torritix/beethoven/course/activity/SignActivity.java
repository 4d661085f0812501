/*
 * Shows the students of one course session and edits whether each one is signed in. onCreate reads
 * the session and a launch code, builds the header and loads the student list from the server.
 * signMap keeps the sign state last confirmed by the server for each student id, while every
 * CourseStudent carries the state currently shown. sign toggles one student and, outside
 * multi-select mode, submits it at once; in multi-select mode the submit button sends only the
 * students whose state differs from signMap. When the user goes back, the session id is sent to
 * course observers if the sign state no longer matches the session's figures.
 */
package com.torritix.beethoven.course.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.constant.course.CourseTimeStatus;
import com.torritix.beethoven.constant.course.TeachNetwork;
import com.torritix.beethoven.constant.course.TeachTech;
import com.torritix.beethoven.course.observer.CourseObserverCenter;
import com.torritix.beethoven.course.viewholder.CourseStudentViewHolder;
import com.torritix.beethoven.model.course.CourseStudent;
import com.torritix.beethoven.model.course.CourseTimeItemModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CourseService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignActivity extends UI implements TAdapterDelegate, View.OnClickListener {

    /**
     * This is the intent key for the launch code; the value 4 marks a schedule launch, which sets
     * isSchedule.
     */
    private static String EXTRA_CODE = "EXTRA_CODE";

    /**
     * 控件变量
     */
    private TextView titleText;
    private TextView timeText;
    private TextView finishedText;
    private TextView situationText;
    private TextView autoSignTipText;
    private Button opeBtn;
    private RecyclerView recyclerView;

    private LinearLayout footerLayout;
    private CheckBox checkAllBtn;
    private TextView selectedText;
    private Button submitBtn;

    /**
     * 数据变量
     */
    private CourseTimeItemModel item;

    private TAdapter adapter;
    private boolean multiMode;

    /**
     * These count the shown items whose current state is signed or unsigned; they are recomputed
     * by updateData and adjusted one step at a time by sign.
     */
    private int selected;
    private int unSelected;

    /**
     * This is true only for launch code 4; it turns off the sign-count comparison in
     * onBackPressed.
     */
    private boolean isSchedule;

    /**
     * This maps each student id to the sign state last loaded or accepted by the server. Its size
     * is used as the total student count in every summary text.
     */
    Map<Long, Boolean> signMap = new HashMap<>();

    public static void start(Context context, CourseTimeItemModel item, int code) {
        Intent i = new Intent();
        i.putExtra("data", item);
        i.putExtra(EXTRA_CODE, code);
        i.setClass(context, SignActivity.class);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.item = (CourseTimeItemModel) getIntent().getSerializableExtra("data");
        // A missing extra gives -1, so isSchedule is false.
        this.isSchedule = getIntent().getIntExtra(EXTRA_CODE, -1) == 4;
        // The adapter is built before initView, because initView binds the RecyclerView to it.
        adapter = new TAdapter(this, this);
        setContentView(R.layout.activity_sign);

        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.student_sign;
        setToolBar(R.id.toolbar, options);

        initView();
        loadData();
    }

    /**
     * UI初始化
     */
    private void initView() {
        titleText = findView(R.id.text_title);
        timeText = findView(R.id.text_time);
        finishedText = findView(R.id.text_finished);
        situationText = findView(R.id.text_situation);
        autoSignTipText = findView(R.id.text_auto_sign);
        opeBtn = findView(R.id.btn_ope);
        recyclerView = findView(R.id.list);
        // Students are laid out five per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        recyclerView.setAdapter(adapter);
        footerLayout = findView(R.id.layout_foot);
        checkAllBtn = findView(R.id.checkall);
        selectedText = findView(R.id.text_selected);
        submitBtn = findView(R.id.btn_submit);

        opeBtn.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        checkAllBtn.setOnClickListener(this);

        // When the title is null or empty, a default title is built from the arrangement order and
        // the network and technique labels.
        titleText.setText(TextUtils.isEmpty(item.getTitle()) ?
                getString(R.string.outline_default_title, item.getArrangeOrder(), TeachNetwork.valueOf(item.getTeachNetwork()).getText(), TeachTech.valueOf(item.getTeachTech()).getText())
                :
                item.getTitle()
        );

        timeText.setText(TimeUtil.getDateTimeString(item.getStartTime(), "yyyy-MM-dd HH:mm"));
        // The finished label appears only for FINISHED sessions; any other status gets the empty
        // string resource.
        finishedText.setText(CourseTimeStatus.valueOf(item.getCourseTimeStatus()).ordinal() == CourseTimeStatus.FINISHED.ordinal() ? R.string.course_finished : R.string.empty);
        autoSignTipText.setVisibility(TeachNetwork.ONLINE.name().equals(item.getTeachNetwork()) ? View.VISIBLE : View.GONE);
        // Read-only sessions hide the operation button, so multi-select mode cannot be entered.
        opeBtn.setVisibility(isReadOnly() ? View.GONE : View.VISIBLE);

        situationText.setGravity(isReadOnly() ? Gravity.CENTER : Gravity.LEFT);
    }

    /**
     * 数据加载
     */
    public void loadData() {
        // On success the JSON body is parsed into a list of CourseStudent; both paths end in
        // onLoaded.
        CourseService.findCourseTimeStudents(item.getId(), new HttpRequestCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onLoaded(new Gson().fromJson(s, new TypeToken<List<CourseStudent>>() {
                }.getType()));
            }

            @Override
            public void onFail(VolleyError volleyError) {
                // The log shows the HTTP status, or -1 when there was no response, and the screen
                // still renders with an empty list.
                Log.e("SignActivity.loadData", "onFail: " + (volleyError.networkResponse == null ? "-1" : volleyError.networkResponse.statusCode), volleyError.getCause());
                onLoaded(null);
            }
        });
    }

    /**
     * 数据加载完毕处理
     */
    public void onLoaded(List<CourseStudent> students) {
        // A null list, from a failed load or a null parse result, is treated as no students, so
        // all counts become 0.
        if (students == null) {
            students = new ArrayList<>();
        }
        adapter.changeAllData(students);
        // Passing false takes the loaded states into signMap before counting; updateView needs
        // those counters and the map size, so it must come after.
        updateData(false);
        updateView();
    }

    /**
     * 数据更新
     */
    private void updateData(boolean... tempUpdate) {
        // With no argument, each student is reset to its state in signMap, which drops unsent
        // edits. With false, the current states are first copied into signMap. With true, every
        // student takes the check-all box state. For example, three students with two signed give
        // selected 2 and unSelected 1.
        selected = 0;
        unSelected = 0;
        for (Object object : adapter.getItems()) {
            CourseStudent student = (CourseStudent) object;
            // Only an explicit false writes into signMap; the other two modes leave the confirmed
            // state untouched.
            if (tempUpdate.length > 0 && !tempUpdate[0]) {
                signMap.put(student.getStudentId(), student.isSign());
            }
            student.setSign(tempUpdate.length > 0 && tempUpdate[0] ? checkAllBtn.isChecked() : signMap.get(student.getStudentId()));
            selected += student.isSign() ? 1 : 0;
            unSelected += student.isSign() ? 0 : 1;
        }
    }


    /**
     * 视图更新
     */
    private void updateView(boolean... toggleFlag) {
        // The check-all box is ticked only when every mapped student is selected, for example 5 of
        // 5. With no students, 0 equals 0, so the box shows ticked.
        adapter.notifyDataSetChanged();
        situationText.setText(getString(R.string.selected_student_num, selected, signMap.size(), unSelected));
        selectedText.setText(getString(R.string.select_student_num, selected, signMap.size()));
        checkAllBtn.setChecked(selected == signMap.size());

        // With no argument the mode is left as it is; true or false is passed on to toggleMode.
        if (toggleFlag.length > 0) {
            toggleMode(toggleFlag[0]);
        }
    }

    /**
     * 多选模式变更
     */
    private void toggleMode(boolean isToggle) {
        // True flips the mode and false always leaves multi-select. For example, true while
        // multiMode is false enters it, and a second true leaves it.
        multiMode = isToggle && !multiMode;
        footerLayout.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        opeBtn.setText(multiMode ? R.string.cancel : R.string.sign_multi);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Unsent edits are dropped before the mode switches, so both entering and leaving
        // multi-select start from the server state.
        if (id == R.id.btn_ope) {
            updateData();
            updateView(true);
        } else if (id == R.id.btn_submit) {
            submit();
        } else if (id == R.id.checkall) {
            updateData(true);
            updateView();
        }
    }

    /**
     * 签到
     */
    public void sign(CourseStudent entity) {
        // Taps are ignored on finished or online sessions.
        if (!isReadOnly()) {
            entity.setSign(!entity.isSign());
            // The counters are adjusted by one instead of recounted, so they match the change
            // without a full pass.
            unSelected += entity.isSign() ? -1 : 1;
            selected += entity.isSign() ? 1 : -1;
            updateView();
            // Outside multi-select, a single tap is sent to the server at once as a one-student
            // submission.
            if (!multiMode) {
                submit(entity);
            }
        }
    }

    /**
     * 数据提交
     */
    private void submit(CourseStudent... students) {
        // The dialog cannot be cancelled, so the user waits until the callback dismisses it.
        DialogMaker.showProgressDialog(this, getString(R.string.submiting), false).setCanceledOnTouchOutside(false);
        JSONArray result = new JSONArray();
        try {
            // With no arguments, every student in the adapter is considered.
            if (students.length == 0) {
                students = (CourseStudent[]) adapter.getItems().toArray(new CourseStudent[adapter.getItemCount()]);
            }

            for (CourseStudent student : students) {
                // Only states that differ from signMap are sent. For example, student 12 now true
                // but false in the map adds {studentId:12, sign:true}. If nothing changed, an
                // empty array is still sent.
                if (student.isSign() != signMap.get(student.getStudentId())) {
                    JSONObject object = new JSONObject("{studentId:" + student.getStudentId() + ",sign:" + student.isSign() + "}");
                    result.put(object);
                }
            }

            CourseService.sign(item.getId(), result, new HttpRequestCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // On success the shown states become the new confirmed states in signMap, and
                    // false makes sure multi-select is left.
                    updateData(false);
                    updateView(false);
                    DialogMaker.dismissProgressDialog();
                }

                @Override
                public void onFail(VolleyError volleyError) {
                    // On failure every student is reset to its confirmed state, multi-select is
                    // left, and the toast shows the HTTP status or -1.
                    updateData();
                    updateView(false);
                    DialogMaker.dismissProgressDialog();
                    CommonToast.show(getString(R.string.sign_failed, volleyError.networkResponse == null ? "-1" : volleyError.networkResponse.statusCode));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取多选模式标识
     */
    public boolean isMultiMode() {
        return multiMode;
    }


    private boolean isReadOnly() {
        // A session is read-only when it is FINISHED or taught ONLINE; online sessions also show
        // the auto-sign tip.
        return CourseTimeStatus.valueOf(item.getCourseTimeStatus()).ordinal() == CourseTimeStatus.FINISHED.ordinal() || TeachNetwork.ONLINE.name().equals(item.getTeachNetwork());
    }

    @Override
    public int getViewTypeCount() {
        // The student grid has a single view type, so both holder lookups below return
        // CourseStudentViewHolder.
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int viewType) {
        return CourseStudentViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(Object item) {
        return CourseStudentViewHolder.class;
    }

    @Override
    public void onBackPressed() {
        // Edits not submitted are dropped first, so only what the server has counts.
        updateData();
        // Observers are notified when an unsigned session now has signed students, when a signed
        // session now has none, or, outside schedule launches, when the session's sign count
        // differs from the confirmed count, for example 3 against 4.
        if ((!item.isSign() && selected > 0) || (item.isSign() && selected == 0) || (!isSchedule && item.getSignNumbers() != selected)) {
            List<String> ids = new ArrayList<>();
            // The session id is sent as a string inside a single-element list.
            ids.add("" + item.getId());
            CourseObserverCenter.getInstance().notifyObservers(ids);
        }
        finish();
    }
}
