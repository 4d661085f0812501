/*
 * Renders one teacher of a course as an avatar, a name and a role text, and greys the avatar when
 * the teacher is not enabled. The course row holder uses this holder for every cell of its nested
 * teacher grid.
 */
package com.torritix.beethoven.course.viewholder;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.view.View;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.constant.course.TeacherType;
import com.torritix.beethoven.model.course.CourseTeacher;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class CourseTeacherViewHolder extends TViewHolder<CourseTeacher> {
    private HeadImageView headerView;
    private TextView nameText;
    private TextView roleText;


    @Override
    protected int getResId() {
        return R.layout.item_course_teacher;
    }

    @Override
    protected void inflate() {
        headerView = findView(R.id.head_image);
        nameText = findView(R.id.teacher_name);
        roleText = findView(R.id.teacher_role);
    }

    @Override
    protected void bindView(int position) {
        if (item == null) {
            root.setVisibility(View.GONE);
        } else {
            headerView.loadBuddyAvatar(item.getImAccount());
            headerView.setColorFilter(getFilter(item));
            nameText.setText(item.getTeacherName());
            // valueOf throws IllegalArgumentException if the type string matches no TeacherType
            // constant.
            roleText.setText(TeacherType.valueOf(item.getTeacherType()).getText());
        }
    }

    /**
     * Saturation 1 keeps the avatar's colours, while 0 maps every pixel to grey, so disabled
     * teachers appear in greyscale. A new filter is built on every bind.
     */
    private ColorMatrixColorFilter getFilter(CourseTeacher item) {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(item.isEnable() ? 1 : 0);
        return new ColorMatrixColorFilter(matrix);
    }
}
