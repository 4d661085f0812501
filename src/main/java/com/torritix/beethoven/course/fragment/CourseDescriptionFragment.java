/*
 * Shows the description of the course template held by the host CourseActivity, substituting the
 * no_data string when the description is null or empty. The text is filled once, as soon as the
 * activity is created, and later calls leave it alone.
 */
package com.torritix.beethoven.course.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.model.course.CourseTemplateModel;
import com.netease.nim.uikit.common.fragment.TabFragment;

public class CourseDescriptionFragment extends TabFragment {
    /**
     * Non-null once the text is set; acts as the fill-once guard in onCurrent.
     */
    private CourseTemplateModel course;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onCurrent();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (null == course) {
            // Requires the host to be a CourseActivity; any other host makes this cast throw.
            course = ((CourseActivity)getActivity()).getCourse().getCourseTemplate();
            String desc = course.getDescription();
            TextView view = findView(R.id.text_description);
            if (TextUtils.isEmpty(desc)) {
                desc = getString(R.string.no_data);
            }
            view.setText(desc);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_description, container, false);
    }
}
