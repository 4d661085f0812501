/*
 * Shows one schedule day as a TimeNode that is built in code rather than inflated: getResId
 * returns -1 and inflate is empty, while getView creates the node. bindView sets the day's date
 * header, marks whether it is today, and fills the node with that day's lessons drawn by
 * ScheduleItemViewHolder.
 */
package com.torritix.beethoven.course.viewholder;

import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;

import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.common.ui.timeline.TimeNode;
import com.torritix.beethoven.common.ui.timeline.TimeNodeAdapter;
import com.torritix.beethoven.course.fragment.ScheduleFragment;
import com.torritix.beethoven.model.course.CourseScheduleModel;
import com.netease.nim.uikit.common.util.ui.SizeUtil;

public class ScheduleViewHolder extends TViewHolder<CourseScheduleModel> {
    protected TimeNode view;

    @Override
    protected int getResId() {
        return -1;
    }

    @Override
    protected void inflate() {
    }

    @Override
    protected View getView() {
        // Kept in a field so bindView can set the time and adapter on the same node.
        view = new TimeNode(context);
        view.setLayoutParams(new LinearLayoutCompat.LayoutParams(LinearLayoutCompat.LayoutParams.MATCH_PARENT,LinearLayoutCompat.LayoutParams.WRAP_CONTENT));
        return view;
    }

    @Override
    protected void bindView(int position) {
        if(item==null){
            // A null item hides the whole row.
            root.setVisibility(View.GONE);
            return;
        }
        int[] currentDate=((ScheduleFragment)fragment).getCurrentDate();
        // The fragment must be a ScheduleFragment. Its month is zero-based, so a stored 2 matches
        // item month 3.
        view.setTime(item.getYear(),item.getMonth(),item.getDay(),item.getDayOfWeek(),currentDate[0]==item.getYear()&& (currentDate[1]+1)==item.getMonth() && (currentDate[2]==item.getDay()));
        view.setAdapter(new TimeNodeAdapter(item.getCourseTimes(), ScheduleItemViewHolder.class, context, fragment));
        // Only the first day gets 15dp of top padding.
        view.setPadding(0,(int)SizeUtil.getDIPSize((position==0)?15:0),0,0);
    }
}
