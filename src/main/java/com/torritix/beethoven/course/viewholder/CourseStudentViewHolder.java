/*
 * Shows one student in the sign screen's list with avatar, name and sign state. Taps on the avatar
 * or the check box are passed back to the hosting SignActivity, which must be the holder's context
 * or the casts fail. The activity's multi-select mode decides the look: in that mode a check box
 * mirrors the sign flag, and outside it a cover marks students who have signed.
 */
package com.torritix.beethoven.course.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.course.activity.SignActivity;
import com.torritix.beethoven.model.course.CourseStudent;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;

public class CourseStudentViewHolder extends TViewHolder<CourseStudent> implements View.OnClickListener {
    private HeadImageView headerView;
    private TextView nameText;
    private ImageView coverLayout;
    private CheckBox checkbox;
    private boolean isMultiMode;

    @Override
    protected int getResId() {
        return R.layout.item_course_student;
    }

    @Override
    protected void inflate() {
        headerView = findView(R.id.head_image);
        nameText = findView(R.id.text_name);
        coverLayout = findView(R.id.layout_cover);
        checkbox = findView(R.id.check);
    }

    @Override
    protected void bindView(int position) {
        if (item == null) {
            root.setVisibility(View.GONE);
        } else {
            // The mode is read again on every bind, so a mode switch shows only once the rows are
            // rebound.
            isMultiMode = ((SignActivity)context).isMultiMode();

            headerView.loadBuddyAvatar(item.getImAccount());
            coverLayout.setVisibility(!isMultiMode && item.isSign() ? View.VISIBLE : View.GONE);
            checkbox.setVisibility(isMultiMode ? View.VISIBLE : View.GONE);
            checkbox.setChecked(item.isSign());
            nameText.setText(item.getName());
            headerView.setOnClickListener(this);
            checkbox.setOnClickListener(this);
        }
    }

    /**
     * The click only forwards the item to the activity's sign method. Whatever the check box
     * toggled to on its own is reset to the item's sign flag on the next bind.
     */
    @Override
    public void onClick(View v) {
        ((SignActivity)context).sign(item);
    }
}
