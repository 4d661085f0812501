/*
 * Renders one scheduled lesson in a day's timeline and handles its start, sign and finish buttons.
 * inflate looks up the views once and gives the teacher list a two-column grid; bindView then
 * reads the bound item's status, network and target type to fill in the text and choose which
 * buttons show. It also builds a fresh teacher adapter on each bind, with this holder as the
 * delegate that supplies the teacher row type. onClick routes the start button to the whiteboard
 * screen, the sign button to SignActivity and the finish button through a confirm-then-request
 * flow.
 */
package com.torritix.beethoven.course.viewholder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.common.ui.timeline.TimeNodeViewHolder;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.course.CourseTargetType;
import com.torritix.beethoven.constant.course.CourseTimeStatus;
import com.torritix.beethoven.constant.course.TeachNetwork;
import com.torritix.beethoven.constant.course.TeachTech;
import com.torritix.beethoven.course.activity.SignActivity;
import com.torritix.beethoven.model.course.CourseTeacher;
import com.torritix.beethoven.model.course.CourseTimeItemModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CourseService;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ScheduleItemViewHolder extends TimeNodeViewHolder<CourseTimeItemModel> implements TAdapterDelegate<CourseTeacher>, View.OnClickListener {
    private TextView emptyText;
    private View lessonLayout;
    private TextView scheduleTimeText;
    private TextView lessonTypeText;
    private TextView lessonNameText;
    private TextView targetNameText;
    private TextView startBtn;
    private TextView signBtn;
    private TextView finishBtn;
    private TextView finishIcon;
    private RecyclerView teacherLayout;
    /**
     * Saved by bindView so the finish request's success callback can rebind this same row.
     */
    private int position;

    @Override
    protected int getResId() {
        return R.layout.item_schedule_course;
    }

    @Override
    protected void inflate() {
        emptyText = findView(R.id.no_data);
        lessonLayout = findView(R.id.course_layout);
        scheduleTimeText = findView(R.id.schedule_time);
        finishIcon = findView(R.id.icon_finished);
        lessonTypeText = findView(R.id.lesson_type);
        lessonNameText = findView(R.id.lesson_name);
        targetNameText = findView(R.id.target_name);
        startBtn = findView(R.id.btn_start);
        signBtn = findView(R.id.btn_sign);
        finishBtn = findView(R.id.btn_finish);
        teacherLayout = findView(R.id.teacher_layout);

        // Two teacher cards per row, with auto-measure on so the grid can size itself to its
        // content inside the row.
        GridLayoutManager layoutManager=new GridLayoutManager(context,2);
        layoutManager.setAutoMeasureEnabled(true);
        teacherLayout.setLayoutManager(layoutManager);
    }

    @Override
    protected void bindView(int position) {
        this.position = position;
        // A null item shows only the empty placeholder and skips the rest of the binding.
        emptyText.setVisibility(item == null ? View.VISIBLE : View.GONE);
        lessonLayout.setVisibility(item == null ? View.GONE : View.VISIBLE);

        if (item == null) {
            return;
        }

        // These flags depend on the declaration order of CourseTimeStatus, so any status declared
        // before FINISHED counts as ready. valueOf throws if the stored string names no constant.
        boolean isReady = CourseTimeStatus.valueOf(item.getCourseTimeStatus()).ordinal() < CourseTimeStatus.FINISHED.ordinal();
        boolean isTeaching = CourseTimeStatus.valueOf(item.getCourseTimeStatus()).ordinal() == CourseTimeStatus.TEACHING.ordinal();
        boolean isFinished = CourseTimeStatus.valueOf(item.getCourseTimeStatus()).ordinal() == CourseTimeStatus.FINISHED.ordinal();
        boolean isOnlineCourse = TeachNetwork.ONLINE.name().equals(item.getTeachNetwork());
        scheduleTimeText.setText(TimeUtil.getDateTimeString(item.getStartTime(), "HH:mm"));
        // Selected only while the lesson is not yet finished.
        scheduleTimeText.setSelected(isReady);
        CourseTargetType courseTargetType = CourseTargetType.valueOf(item.getCourseTargetType());
        boolean isO2O = CourseTargetType.STUDENT == courseTargetType;
        TeachNetwork  teachNetwork=TeachNetwork.valueOf(item.getTeachNetwork());
        // The label is the network text, then the target type text, then the institution name
        // passed through the parentheses string.
        lessonTypeText.setText(teachNetwork.getText()
                + courseTargetType.getText()
                + context.getString(R.string.parentheses, item.getInstitutionName()));
        String title = item.getTitle();
        // An empty title falls back to the course template's name. If there is no template, the
        // name stays empty and the next lines hide it.
        if (TextUtils.isEmpty(title)) {
            if (item.getCourseTemplate() != null) {
                title = item.getCourseTemplate().getName();
            }
        }
        lessonNameText.setText(title);
        lessonNameText.setVisibility(TextUtils.isEmpty(lessonNameText.getText()) ? View.GONE : View.VISIBLE);
        // Non-student targets read getCourseClass() for the member count, so such items need a
        // class object.
        targetNameText.setText(CourseTargetType.STUDENT.name().equals(item.getCourseTargetType()) ?
                context.getString(R.string.label_student, item.getTargetName()) :
                context.getString(R.string.label_class, item.getTargetName(),item.getCourseClass().getMembers()));
        // The student app hides the target name on one-to-one lessons.
        targetNameText.setVisibility((isO2O && AppType.isStudent) ? View.GONE : View.VISIBLE);
        // Start is shown only for unfinished online lessons, but never to a student on a
        // one-to-one lesson. isStartable then sets both whether it is enabled and its label (start
        // versus waiting).
        startBtn.setVisibility(isReady && TeachNetwork.ONLINE==teachNetwork && !(isO2O && AppType.isStudent) ? View.VISIBLE : View.GONE);
        startBtn.setEnabled(item.isStartable());
        startBtn.setText(context.getString(item.isStartable() ? R.string.start_course : R.string.waiting_course));
        // Sign appears only in the teacher app, and only for unfinished offline lessons.
        signBtn.setVisibility(!AppType.isStudent && !isOnlineCourse && isReady ? View.VISIBLE : View.GONE);
        // Finish appears only in the teacher app, either while an online lesson is TEACHING or for
        // any unfinished lesson already signed. For example, a signed offline lesson that has not
        // started still shows it.
        finishBtn.setVisibility(((!AppType.isStudent) && ((isTeaching && isOnlineCourse) || (isReady && item.isSign()))) ? View.VISIBLE : View.GONE);
        finishIcon.setVisibility(isFinished ? View.VISIBLE : View.GONE);

        // The student app lists the major teacher first and then the minor teachers. The teacher
        // app lists only the minor teachers.
        List<CourseTeacher> teachers = new ArrayList<>();
        if (AppType.isStudent) {
            teachers.add(item.getMajorTeacher());
        }
        teachers.addAll(item.getMinorTeachers());

        teacherLayout.setAdapter(new TAdapter<CourseTeacher>(context, this, fragment, teachers));

        // All three buttons share onClick, which reads whatever item is bound at click time.
        startBtn.setOnClickListener(this);
        signBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // Without a network connection, only a toast is shown.
                if (NetworkUtil.isNetAvailable(context)) {
                    String account;
                    //根据课程类型拿到开教学对方账户和roomId,courseId
                    boolean isO2O = item.getCourseTargetType().equals(CourseTargetType.STUDENT.name());
                    // isO2O is true only when the target type is STUDENT.
                    if (!isO2O) {
                        //班课,教室的imAccount是老师的imAccount
                        account = item.getMajorTeacher().getImAccount();
                    } else {
                        //一对一,学生端取老师账号,老师端取学生账号
                        if (AppType.isStudent) {
                            account = item.getTeacherImAccount();
                        } else {
                            account = item.getStudentImAccount();
                        }
                    }

                    // A class lesson needs its group info to get a chatroom id; without it,
                    // nothing starts and a toast is shown instead.
                    if(isO2O||item.getGroupInfo()!=null){
                        // The audio flag is set when teachTech equals AUDIO. One-to-one lessons
                        // start as Call with no room id, and class lessons start as Enter in the
                        // group's chatroom.
                        WBSessionInfo data=new WBSessionInfo(account,item.getTeachTech().equals(TeachTech.AUDIO.name()),isO2O? WBStartType.Call:WBStartType.Enter);
                        data.setCourseId(item.getId());
                        data.setRoomId(isO2O?null:item.getGroupInfo().getImChatroomId());
                        data.setStartTime(item.getStartTime());


                        WhiteBoardActivity.start(context,data);
                    }else{
                        CommonToast.show(R.string.data_not_available);
                    }
                } else {
                    CommonToast.show(R.string.network_is_not_available);
                }

                break;
            case R.id.btn_sign:
                SignActivity.start(context, item, 4);
                break;
            case R.id.btn_finish:
                fireCourse();
                break;
        }
    }

    /**
     * Asks for confirmation first; cancel does nothing. On success the status of the finished
     * lesson is set locally and the row is redrawn without reloading, if it still shows it.
     */
    private void fireCourse() {
        EasyAlertDialogHelper.OnDialogActionListener listener =
                new EasyAlertDialogHelper.OnDialogActionListener() {

                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        // The item may have changed by the time the response arrives, so this
                        // captures the exact model being finished and compares it by reference
                        // later.
                        final CourseTimeItemModel fired = item;
                        CourseService.fireCourse(item.getId(), new HttpRequestCallback() {

                            @Override
                            public void onSuccess(Object data) {
                                CommonToast.show(R.string.fire_course_success);
                                fired.setCourseTimeStatus(CourseTimeStatus.FINISHED.name());
                                if (item == fired) {
                                    bindView(position);
                                }
                            }

                            @Override
                            public void onFail(VolleyError error) {
                                // no response (e.g. timeout or no connection) has no status code
                                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                                // The failure text includes the HTTP status, or -1 when there was
                                // no response.
                                CommonToast.showLong(String.format(
                                        context.getString(R.string.fire_course_fail),
                                        statusCode));
                            }
                        });

                    }
                };

        // OK sends the finish request; cancel does nothing.
        EasyAlertDialogHelper.createOkCancelDiolag(context,
                context.getString(R.string.confirm_fire_course_title),
                context.getString(R.string.confirm_fire_course_msg),
                true, listener).show();
    }
    /**
     * Teacher rows use a single type, and both lookups below ignore the position or item and
     * always return CourseTeacherViewHolder.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int position) {
        return CourseTeacherViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(CourseTeacher item) {
        return CourseTeacherViewHolder.class;
    }
}
