/*
 * Binds one course arrangement to a card in the course list, showing its type, title, date range,
 * finished-session progress and target. The holder also acts as the adapter delegate for a nested
 * two-column grid of the course's teachers, which only students see. A tap on the card, or for
 * students on the cover, opens the course screen for that arrangement.
 */
package com.torritix.beethoven.course.viewholder;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TAdapter;
import com.torritix.beethoven.common.ui.recycleview.TAdapterDelegate;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.course.CourseArrangeStatus;
import com.torritix.beethoven.constant.course.CourseTargetType;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.model.course.CourseArrangeModel;
import com.torritix.beethoven.model.course.CourseTeacher;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

public class CourseViewHolder extends TViewHolder<CourseArrangeModel> implements TAdapterDelegate<CourseTeacher>, View.OnClickListener {
    private TextView typeText;
    private TextView titleText;
    private TextView timeText;
    private TextView progressText;
    private TextView targetText;
    private View line;
    private RecyclerView teacherLayout;
    private View coverLayout;

    @Override
    protected int getResId() {
        return R.layout.item_course;
    }

    @Override
    protected void inflate() {
        typeText = findView(R.id.text_type);
        titleText = findView(R.id.text_title);
        timeText = findView(R.id.text_time_range);
        progressText = findView(R.id.text_progress);
        targetText = findView(R.id.text_target);
        line = findView(R.id.line);
        teacherLayout = findView(R.id.teacher_layout);
        coverLayout = findView(R.id.layout_cover);

        // Two columns with auto-measure turned on, so the nested grid can size itself to its
        // teachers inside the row.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setAutoMeasureEnabled(true);
        teacherLayout.setLayoutManager(layoutManager);
    }

    @Override
    protected void bindView(int position) {
        if (item == null) {
            root.setVisibility(View.GONE);
        } else {
            // Depends on the declaration order of CourseArrangeStatus: any status after TEACHING
            // counts as finished and dims the card to 70% opacity. valueOf throws on an unknown
            // name.
            boolean isFinished = CourseArrangeStatus.valueOf(item.getCourseArrangeStatus()).ordinal() > CourseArrangeStatus.TEACHING.ordinal();
            root.setAlpha(isFinished ? 0.7f : 1f);
            typeText.setEnabled(!isFinished);
            typeText.setText(CourseTargetType.valueOf(item.getCourseTargetType()).getText());
            titleText.setText(item.getCourseTemplate().getName());
            // Both dates use a month-day pattern, joined by a hyphen. No year is shown, so a range
            // that crosses a year boundary loses that information.
            timeText.setText(TimeUtil.getDateTimeString(item.getStartTime(), "MM月dd日") + "-" + TimeUtil.getDateTimeString(item.getEndTime(), "MM月dd日"));
            // The format string receives the finished count and then the total sessions, for
            // example 3 and 10 when three of ten sessions are done.
            progressText.setText(String.format(context.getString(R.string.text_course_progress), item.getArrangeFinishNum(), item.getArrangeTimes()));
            // A single-student course shows the student's name. Any other target type is treated
            // as a class and also shows the member count from getCourseClass.
            targetText.setText(CourseTargetType.STUDENT.name().equals(item.getCourseTargetType()) ? context.getString(R.string.label_student, item.getTargetName()) : context.getString(R.string.label_class, item.getTargetName(), item.getCourseClass().getMembers()));
            // Hidden only when a student views a single-student course.
            targetText.setVisibility(AppType.isStudent && CourseTargetType.STUDENT.name().equals(item.getCourseTargetType()) ? View.GONE : View.VISIBLE);
            root.setOnClickListener(this);

            // Non-students get no divider, teacher grid or cover. For students a new adapter with
            // this holder as its delegate is created on each bind, so the grid lists the teachers
            // of the item currently bound.
            if (!AppType.isStudent) {
                line.setVisibility(View.GONE);
                teacherLayout.setVisibility(View.GONE);
                coverLayout.setVisibility(View.GONE);
            } else {
                teacherLayout.setAdapter(new TAdapter<>(context, this, fragment, item.getTeachers(), this));
                coverLayout.setOnClickListener(this);
            }
        }
    }

    /**
     * All teacher cells share one view type and one holder class, so the viewType and item
     * arguments are ignored.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolder(int viewType) {
        return CourseTeacherViewHolder.class;
    }

    @Override
    public Class<? extends TViewHolder> getViewHolderByItem(CourseTeacher item) {
        return CourseTeacherViewHolder.class;
    }

    /**
     * Registered on the root and, for students, on the cover. Both open the course screen for the
     * bound arrangement.
     */
    @Override
    public void onClick(View v) {
        CourseActivity.start(context, item);
    }
}
