/*
 * Shows a grade picker built at runtime. For each qualification from GradeCache it adds a title,
 * then that qualification's grade buttons, three per row. Tapping a button returns RESULT_OK with
 * the chosen GradeModel under the "data" extra and closes the screen. Open it with
 * startActivityForResult, which needs an Activity context so the result comes back to the caller.
 */
package com.torritix.beethoven.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torritix.beethoven.R;
import com.torritix.beethoven.model.profile.GradeModel;
import com.torritix.beethoven.model.profile.QualificationAndGradeModel;
import com.torritix.beethoven.model.profile.QualificationModel;
import com.netease.nim.uikit.api.wrapper.NimToolBarOptions;
import com.netease.nim.uikit.common.activity.ToolBarOptions;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.util.ui.SizeUtil;
import com.netease.nim.uikit.impl.cache.GradeCache;

import java.util.List;

/**
 * 年级选择页，选中的年级通过 "data" 返回
 */

public class GradeActivity extends UI {

    /**
     * Parent view for every title and button row; initUI assigns it before either build method
     * uses it.
     */
    private LinearLayout container;

    /**
     * Casts the context to Activity, so an application or service context throws
     * ClassCastException. The result arrives in that activity's onActivityResult with the given
     * requestCode.
     */
    public static final void startActivityForResult(Context context, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, GradeActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        ToolBarOptions options = new NimToolBarOptions();
        options.titleId = R.string.grade;
        setToolBar(R.id.toolbar, options);
        // initUI runs after setContentView so that findView can locate the container.
        initUI();
    }

    private void initUI() {
        container = findView(R.id.container);
        // Sections appear in the cache's list order; an empty list adds no views.
        List<QualificationAndGradeModel> qualificationAndGradeModels = GradeCache.getInstance().getAllQualificationAndGrades();
        for (QualificationAndGradeModel qualificationAndGradeModel : qualificationAndGradeModels) {
            // The title is added before its grades so each qualification's buttons sit under its
            // own heading.
            buildTitleLayout(qualificationAndGradeModel.getQualification());
            buildItemBtns(qualificationAndGradeModel.getGrades());
        }
    }

    private void buildTitleLayout(QualificationModel qualification) {
        TextView textView = new TextView(GradeActivity.this);
        textView.setText(qualification.getName());
        textView.setTextSize(17.0f);
        textView.setTextColor(getResources().getColor(R.color.color_black_333333));
        // Pixel sizes are rounded from dips: 15 on the left and right, 20 on top, none below.
        textView.setPadding(Math.round(SizeUtil.getDIPSize(15f)), Math.round(SizeUtil.getDIPSize(20f)),
                Math.round(SizeUtil.getDIPSize(15f)), 0);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.addView(textView, params);
    }

    /**
     * A new horizontal row starts at indices 0, 3, 6 and so on, so 7 grades give rows of 3, 3 and
     * 1; an empty list adds no row.
     */
    private void buildItemBtns(List<GradeModel> gradeModels) {
        LinearLayout childLayout = null;
        int childCnt = gradeModels.size();
        for (int idx = 0; idx < childCnt; idx++) {
            // 每行三个按钮
            if (idx % 3 == 0) {
                childLayout = new LinearLayout(GradeActivity.this);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(Math.round(SizeUtil.getDIPSize(10f)), Math.round(SizeUtil.getDIPSize(10f)),
                        Math.round(SizeUtil.getDIPSize(10f)), 0);
                container.addView(childLayout, params);
            }
            // childLayout is never null here, because index 0 always opens a row first.
            buildItemBtn(gradeModels.get(idx), childLayout);
        }
    }

    private void buildItemBtn(GradeModel gradeModel, LinearLayout childLayout) {
        TextView itemBtn = new TextView(GradeActivity.this);
        itemBtn.setText(gradeModel.getName());
        // The model is kept as the view tag so the click handler can pass it to submit without
        // another lookup.
        itemBtn.setTag(gradeModel);
        itemBtn.setGravity(Gravity.CENTER);
        itemBtn.setTextSize(15.0f);
        itemBtn.setTextColor(getResources().getColor(R.color.color_black_ff999999));
        itemBtn.setHeight(getResources().getDimensionPixelSize(R.dimen.height_button_little));
        itemBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.selector_bg_button_common_holo));
        // Zero width with weight 1 splits each row equally among its buttons, so a final row with
        // one button stretches it across the whole row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(SizeUtil.getDIPSize(5f)), 0,
                Math.round(SizeUtil.getDIPSize(5f)), 0);
        params.weight = 1;
        childLayout.addView(itemBtn, params);
        itemBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v.getTag());
            }
        });
    }

    private void submit(Object tag) {
        // Clicks with no tag do nothing; any other tag is cast to GradeModel, which buildItemBtn
        // guarantees.
        if (tag != null) {
            Intent intent = new Intent();
            intent.putExtra("data", (GradeModel) tag);
            // The result is set before finish so the caller receives RESULT_OK along with this
            // intent.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
