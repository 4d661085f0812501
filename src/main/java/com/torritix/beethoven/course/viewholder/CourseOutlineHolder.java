/*
 * Binds one course time, a numbered session of a course, into a row of the outline list, which
 * serves both the outline tab and the sign tab. bindView works out flags from the session's status
 * enum order, the user's role and the current tab, then sets text, visibility and click handling
 * from those flags. A tap on the finish button asks for confirmation and then calls the service to
 * fire the session. On success the session is marked finished locally and the row is redrawn. A
 * tap anywhere else on the row opens the sign screen for that session.
 */
package com.torritix.beethoven.course.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.torritix.beethoven.R;
import com.torritix.beethoven.common.ui.recycleview.TViewHolder;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.constant.course.CourseTimeStatus;
import com.torritix.beethoven.constant.course.TeachNetwork;
import com.torritix.beethoven.constant.course.TeachTech;
import com.torritix.beethoven.course.activity.CourseActivity;
import com.torritix.beethoven.course.activity.SignActivity;
import com.torritix.beethoven.course.fragment.CourseOutlineFragment;
import com.torritix.beethoven.course.model.CourseDetailPageType;
import com.torritix.beethoven.model.course.CourseSignRecord;
import com.torritix.beethoven.model.course.CourseTimeItemModel;
import com.torritix.beethoven.net.HttpRequestCallback;
import com.torritix.beethoven.service.CourseService;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.business.contact.core.model.BDFUserInfo;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.CustomAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nim.uikit.impl.cache.NimUserInfoCache;

public class CourseOutlineHolder extends TViewHolder<CourseTimeItemModel> implements View.OnClickListener {
    private TextView indexText;
    private LinearLayout infoLayout;
    private TextView titleText;
    private TextView timeText;
    private TextView statusText;
    private ImageView signedIcon;
    private TextView finishBtn;
    private TextView signText;
    private CustomAlertDialog itemDialog;
    /**
     * Adapter position from the last bind, kept so the fire callback can rebind this row with the
     * same position.
     */
    private int position;

    @Override
    protected int getResId() {
        return R.layout.item_course_outline;
    }

    @Override
    protected void inflate() {
        indexText = findView(R.id.text_index);
        infoLayout = findView(R.id.layout_info);
        titleText = findView(R.id.text_title);
        timeText = findView(R.id.text_time);
        statusText = findView(R.id.text_status);
        signText = findView(R.id.text_sign_info);
        signedIcon = findView(R.id.icon_signed);
        finishBtn = findView(R.id.btn_finish);
    }

    @Override
    protected void bindView(int position) {
        this.position = position;
        if (item == null) {
            root.setVisibility(View.GONE);
        } else {
            // valueOf throws IllegalArgumentException if the status string is not a constant name.
            // The flags below depend on the enum's declaration order: any status before FINISHED
            // counts as signable, and only TEACHING counts as signing in progress.
            CourseTimeStatus status = CourseTimeStatus.valueOf(item.getCourseTimeStatus());
            boolean canSign = status.ordinal() < CourseTimeStatus.FINISHED.ordinal();
            boolean isSigning = status.ordinal() == CourseTimeStatus.TEACHING.ordinal();
            boolean isFinished = CourseTimeStatus.FINISHED == status;
            boolean isSignPage = ((CourseOutlineFragment)fragment).getTabData() == CourseDetailPageType.Sign;
            // The finish button is offered only to non-students, and only when the session is
            // being taught online or is not yet finished with at least one sign-in. For example, a
            // FINISHED session gives false whatever its sign count, because both canSign and
            // isSigning are false.
            boolean canFinish = !AppType.isStudent && ((isSigning && TeachNetwork.ONLINE.name().equals(item.getTeachNetwork())) || (canSign && item.getSignNumbers() > 0));
            boolean isSigned = false;

            // Students get the signed mark when any sign record carries their own student id, read
            // from the extension info of the cached user for the logged-in account. The loop stops
            // at the first match.
            if (AppType.isStudent) {
                for (CourseSignRecord record : item.getRecords()) {
                    if (record.getStudentId() == ((BDFUserInfo)NimUserInfoCache.getInstance().getUserInfo(NimUIKit.getAccount())).getExtInfo().getId()) {
                        isSigned = true;
                        break;
                    }
                }
            }

            // Appending "" turns the int into text, because TextView.setText(int) would treat a
            // bare int as a resource id.
            indexText.setText(item.getArrangeOrder() + "");
            indexText.setEnabled(!isFinished);
            infoLayout.setAlpha(isFinished ? 0.3f : 1f);
            // A null or empty title falls back to a formatted default built from the order number
            // and the display texts of the network and tech enums. Those valueOf calls throw if a
            // string is not a constant name.
            titleText.setText(TextUtils.isEmpty(item.getTitle()) ? context.getString(R.string.outline_default_title, item.getArrangeOrder(), TeachNetwork.valueOf(item.getTeachNetwork()).getText(), TeachTech.valueOf(item.getTeachTech()).getText()) : item.getTitle());
            timeText.setText(TimeUtil.getDateTimeString(item.getStartTime(), "yyyy-MM-dd HH:mm"));
            signedIcon.setVisibility(isSigned ? View.VISIBLE : View.GONE);
            // On the sign tab only the sign count is shown. On the outline tab the status label
            // and the finish button exclude each other, and the button replaces the label whenever
            // canFinish holds.
            statusText.setVisibility(isSignPage || canFinish ? View.GONE : View.VISIBLE);
            statusText.setText(status.getText());
            finishBtn.setVisibility(isSignPage || !canFinish ? View.GONE : View.VISIBLE);
            signText.setVisibility(isSignPage ? View.VISIBLE : View.GONE);
            signText.setText(context.getString(R.string.sign_num, item.getSignNumbers(), item.getStudentNumbers()));
            // A disabled view does not perform clicks, so tapping the row opens the sign screen
            // only on the sign tab. The finish button keeps its own listener.
            root.setEnabled(isSignPage);
            root.setOnClickListener(this);
            finishBtn.setOnClickListener(this);
        }
    }

    /**
     * Shows an OK/cancel confirmation. Cancel does nothing, and only OK sends the fire request for
     * the bound item's id.
     */
    private void fireCourse() {
        EasyAlertDialogHelper.createOkCancelDiolag(context, context.getString(R.string.confirm_fire_course_title), context.getString(R.string.confirm_fire_course_msg), true,
                new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                    }

                    @Override
                    public void doOkAction() {
                        // Captures the item at confirm time, because the holder may be rebound to
                        // a different item before the request returns. The success path then
                        // updates the session that was actually fired.
                        final CourseTimeItemModel fired = item;
                        CourseService.fireCourse(item.getId(), new HttpRequestCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                CommonToast.show(R.string.fire_course_success);
                                // Marks the finished course time locally and redraws its row
                                // instead of reloading the list, if the row still shows it.
                                fired.setCourseTimeStatus(CourseTimeStatus.FINISHED.name());
                                if (item == fired) {
                                    bindView(position);
                                }
                            }

                            @Override
                            public void onFail(VolleyError error) {
                                // no response (e.g. no connection) has no status code
                                int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : -1;
                                // The fail string takes the status code as its format argument, so
                                // a request that got no response shows -1.
                                CommonToast.showLong(String.format(context.getString(R.string.fire_course_fail), statusCode));
                            }
                        });
                    }
                }).show();
    }

    @Override
    public void onClick(View v) {
        // Both the finish button and the row are routed here. Any view other than the button opens
        // the sign screen with CourseActivity's sign request code.
        if (v.getId() == R.id.btn_finish) {
            fireCourse();
        } else {
            SignActivity.start(context, item, CourseActivity.REQUEST_CODE_SIGN);
        }
    }
}
