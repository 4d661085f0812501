/*
 * Drives the whiteboard screen's session UI through one shared instance: the pre-session layouts,
 * the call timer, confirmation dialogs and connection-state progress dialogs. init binds it to an
 * activity, reads the session info, finds the views, registers with the message and AV chat
 * managers, and then shows the opening layout; destroy unregisters it. Clicks on the opening
 * layouts go to activity.closeSession or MediaManager. The manager callbacks (buildConn, the
 * reconnect events and connection type changes) switch layouts or show and hide dialogs. Methods
 * that touch views, the activity or the session info need init to have run.
 */
package com.torritix.beethoven.whiteboard.shell.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.torritix.beethoven.DemoCache;
import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.course.observer.CourseObserverCenter;
import com.torritix.beethoven.whiteboard.WhiteBoardProfile;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.core.ToolManager;
import com.torritix.beethoven.whiteboard.media.AVChatStateManager;
import com.torritix.beethoven.whiteboard.media.MediaManager;
import com.torritix.beethoven.whiteboard.media.observers.AVChatConnObserver;
import com.torritix.beethoven.whiteboard.media.observers.AVChatNetObserver;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.observers.WBMessageServerObserver;
import com.torritix.beethoven.whiteboard.shell.constant.ExitType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.business.uinfo.UserInfoHelper;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialog;
import com.netease.nim.uikit.common.ui.dialog.EasyAlertDialogHelper;
import com.netease.nim.uikit.common.ui.dialog.EasyProgressDialog;
import com.netease.nim.uikit.common.ui.imageview.HeadImageView;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.common.util.sys.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SceneManager implements View.OnClickListener, WBMessageServerObserver, AVChatNetObserver, AVChatConnObserver {
    public static final String TAG = SceneManager.class.getSimpleName();

    /**
     * Replaced on every init, so the shared instance keeps the last activity passed in.
     */
    private WhiteBoardActivity activity;

    private WBSessionInfo sessionInfo;

    private View startLayout;
    private HeadImageView headImage;
    private TextView nameText;
    private TextView sessionStepText;
    private TextView rejectBtn;
    private TextView acceptBtn;
    private TextView wifiUnavailableNotifyTV;

    private View exitBtn;

    private View waitingLayout;
    private TextView waitingTitle;
    private TextView waitingTips;
    private TextView startBtn;

    private Chronometer time;

    /**
     * 正在连接
     */
    private EasyProgressDialog connDialog;

    /**
     * 延迟显示重连提示
     */
    private Timer timer;

    /**
     * Returns the single instance, which InstanceHolder creates lazily.
     */
    public static SceneManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Order matters: sessionInfo and the views must be set before start reads them. A fresh Timer
     * is made each time because destroy cancels the previous one.
     */
    public void init(WhiteBoardActivity activity) {
        this.activity = activity;
        timer = new Timer();
        this.sessionInfo = this.activity.getSessionInfo();

        initViews();
        registerObservers(true);
        start();
    }

    public void destroy() {
        // Removes this instance from the same three registrations that init made.
        registerObservers(false);
        // init has not run when the activity finished at once
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * A group lesson shows only the waiting layout. A one-to-one session shows the call layout. A
     * callee gets an accept button and a button labelled reject, while a caller gets no accept
     * button and a button labelled cancel; either way that button closes the session silently.
     * Students never see the exit button in a one-to-one session.
     */
    public void start() {
        if (sessionInfo.isGroupLesson()) {
            waitingLayout.setVisibility(View.VISIBLE);
            startLayout.setVisibility(View.GONE);
        } else {
            exitBtn.setVisibility(AppType.isStudent ? View.GONE : View.VISIBLE);
            sessionStepText.setText(sessionInfo.isCalled() ? R.string.receive_course_session : R.string.start_session);
            acceptBtn.setVisibility(sessionInfo.isCalled() ? View.VISIBLE : View.GONE);
            rejectBtn.setText(sessionInfo.isCalled() ? R.string.reject: R.string.cancel);

            headImage.loadBuddyAvatar(sessionInfo.getTarget());
            nameText.setText(UserInfoHelper.getUserDisplayName(sessionInfo.getTarget()));
        }
    }

    private void registerObservers(boolean register) {
        MessageManager.getInstance().registerReconnectObserver(this, register);
        AVChatStateManager.getInstance().registerAVChatConnObserver(this, register);
        AVChatStateManager.getInstance().registerAVNetObserver(this, register);
    }

    private void initViews() {
        startLayout = activity.findViewById(R.id.start_session_layout);
        headImage = startLayout.findViewById(R.id.head_image);
        nameText = startLayout.findViewById(R.id.name);
        sessionStepText = startLayout.findViewById(R.id.session_step_text);
        rejectBtn = startLayout.findViewById(R.id.reject);
        acceptBtn = startLayout.findViewById(R.id.accept);
        wifiUnavailableNotifyTV = startLayout.findViewById(R.id.avchat_audio_wifi_unavailable);
        // Checked only once, here; onConnectionTypeChanged does not update this hint.
        wifiUnavailableNotifyTV.setVisibility(NetworkUtil.isWifi(DemoCache.getContext()) ? View.GONE : View.VISIBLE);

        rejectBtn.setOnClickListener(this);
        acceptBtn.setOnClickListener(this);

        waitingLayout = activity.findViewById(R.id.layout_waiting);
        waitingTitle = waitingLayout.findViewById(R.id.tv_waiting_title);
        waitingTips = waitingLayout.findViewById(R.id.tv_waiting_tips);
        startBtn = waitingLayout.findViewById(R.id.btn_start);
        startBtn.setOnClickListener(this);

        time = activity.findViewById(R.id.time);
        // Stays hidden until buildConn starts it.
        time.setVisibility(View.GONE);

        exitBtn = activity.findViewById(R.id.btn_exit);
        exitBtn.setOnClickListener(this);
    }

    /**
     * Does nothing for one-to-one sessions. The title shows the start time as HH:mm. Students get
     * a waiting tip, while teachers get the start button, whose click creates the room.
     */
    public void showGroupCurtain() {
        if (sessionInfo.isGroupLesson()) {
            waitingTitle.setText(activity.getString(R.string.wb_start_time, TimeUtil.getDateTimeString(sessionInfo.getStartTime(), "HH:mm")));
            if (AppType.isStudent) {
                waitingTips.setVisibility(View.VISIBLE);
            } else {
                startBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void buildConn() {
        waitingLayout.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
        time.setVisibility(View.VISIBLE);
        // Setting the base to now makes the chronometer count from zero at connection time.
        time.setBase(SystemClock.elapsedRealtime());
        time.start();
    }

    /**
     * Reject closes the session with SILENCE, and accept shows the connecting text before
     * answering through MediaManager. Exit goes through preExit's checks, and start creates the
     * room for a group lesson.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.reject) {
            activity.closeSession(ExitType.SILENCE);
        } else if (id == R.id.accept) {
            sessionStepText.setText(R.string.avchat_connecting);
            MediaManager.getInstance().accept();
        } else if (id == R.id.btn_exit) {
            preExit();
        } else if (id == R.id.btn_start) {
            MediaManager.getInstance().createRoom();
        }
    }

    /**
     * Clears the board through ToolManager only after the user confirms; cancelling does nothing.
     */
    public void preClear() {
        EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(activity, activity.getString(R.string.clear_tip_head),
                activity.getString(R.string.clear_tip_content), activity.getString(R.string.ok),
                activity.getString(R.string.cancel), true, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {

                    }

                    @Override
                    public void doOkAction() {
                        ToolManager.getInstance().clear();
                    }
                });

        dialog.show();
    }

    public void preExit() {
        // Before teaching starts, leaving needs no confirmation.
        if (!WhiteBoardProfile.getInstance().isTeaching()) {
            activity.closeSession(ExitType.SILENCE);
        } else if (sessionInfo.isGroupLesson() || !AppType.isStudent) {
            EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(activity, activity.getString(R.string.title_end_session),
                    activity.getString(R.string.message_end_session), activity.getString(R.string.ok),
                    activity.getString(R.string.cancel), true, new EasyAlertDialogHelper.OnDialogActionListener() {
                        @Override
                        public void doCancelAction() {

                        }

                        @Override
                        public void doOkAction() {
                            activity.closeSession(ExitType.END);

                            List<String> idList = new ArrayList<String>();
                            // The course id is passed as the string that getCourseId returns.
                            idList.add(sessionInfo.getCourseId());
                            CourseObserverCenter.getInstance().notifyObservers(idList);
                        }
                    });

            dialog.show();
        }
    }

    /**
     * Shows the invite and, unless a button is pressed first, dismisses it after 1000 * 10 = 10
     * 000 ms and reports doIgnoreAction. Each button also cancels this invite's own Timer so the
     * ignore path cannot follow. That Timer is separate from the reconnect Timer.
     */
    public void showInvite(final OnDialogActionListener listener) {
        final Timer t = new Timer();
        final EasyAlertDialog dialog = EasyAlertDialogHelper.createOkCancelDiolag(activity, activity.getString(R.string.title_confirm_link),
                activity.getString(R.string.message_link_invite), false, new EasyAlertDialogHelper.OnDialogActionListener() {
                    @Override
                    public void doCancelAction() {
                        listener.doCancelAction();
                        t.cancel();
                    }

                    @Override
                    public void doOkAction() {
                        listener.doOkAction();
                        t.cancel();
                    }
                });

        dialog.show();
        t.schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                listener.doIgnoreAction();
                // Cancelling from inside its own task lets the Timer thread end once this task
                // returns.
                t.cancel();
            }
        }, 1000 * 10);
    }

    public void showFinishConfirm(EasyAlertDialogHelper.OnDialogActionListener listener) {
        EasyAlertDialogHelper.createOkCancelDiolag(activity, activity.getString(R.string.title_class_over),
                activity.getString(R.string.message_class_over), activity.getString(R.string.btn_class_over_ok),
                activity.getString(R.string.btn_class_over_cancel), true, listener).show();
    }

    public void showInviteConfirm(String student, EasyAlertDialogHelper.OnDialogActionListener listener) {
        EasyAlertDialogHelper.createOkCancelDiolag(activity, activity.getString(R.string.title_confirm_link),
                activity.getString(R.string.message_confirm_link, student), true, listener).show();
    }

    public void showRejectAlert(String student) {
        EasyAlertDialogHelper.showOneButtonDiolag(activity, null, activity.getString(R.string.message_link_reject,
                UserInfoHelper.getUserDisplayName(student)), activity.getString(R.string.ok), true, null);
    }

    /**
     * Reports a timeout as a toast rather than a dialog.
     */
    public void showTimeoutAlert(String student) {
        CommonToast.show(activity.getString(R.string.message_link_timeout, UserInfoHelper.getUserDisplayName(student)));
    }

    public void showStageFullAlert() {
        EasyAlertDialogHelper.showOneButtonDiolag(activity, 0, R.string.message_stage_full, R.string.ok, true, null);
    }

    public void showAlreadyOnAlert() {
        EasyAlertDialogHelper.showOneButtonDiolag(activity, 0, R.string.message_already_on, R.string.ok, true, null);
    }

    /**
     * Waits 5000 ms before showing the progress dialog, so a quick reconnect shows nothing. The
     * TimerTask runs on the Timer thread, so the dialog is posted to the activity's main looper. A
     * success or failure before then cancels the task.
     */
    @Override
    public void onReconnectStart() {
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                new Handler(activity.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        DialogMaker.showProgressDialog(activity, activity.getString(R.string.connecting), false);
                    }
                });

            }
        }, 5000);
    }

    @Override
    public void onReconnectSuccess() {
        timer.cancel();
        // a cancelled Timer cannot schedule again
        timer = new Timer();
        // Matters only when the reconnect took longer than 5 s and the delayed dialog is already
        // showing.
        DialogMaker.dismissProgressDialog();
    }

    @Override
    public void onReconnectFail() {
        // Drops a pending 5 s task so the dialog cannot appear on the closed screen.
        timer.cancel();
        timer = new Timer();
        activity.closeSession(ExitType.NET_ERROR);
    }

    /**
     * Keeps the disconnect dialog in connDialog so the matching reconnect can dismiss it. A
     * reconnect with no dialog open does nothing.
     */
    @Override
    public void onConnectionTypeChanged(boolean disconnect) {
        if (disconnect) {
            connDialog = DialogMaker.showProgressDialog(activity, activity.getString(R.string.connect_none), false);
            connDialog.show();
        } else {
            if (connDialog != null) {
                connDialog.dismiss();
                connDialog = null;
            }
        }
    }

    /**
     * Loaded on the first getInstance call, and class initialization makes the instance get
     * created only once, even across threads.
     */
    private static class InstanceHolder {
        public final static SceneManager instance = new SceneManager();
    }

    /**
     * Adds the timeout case that showInvite reports, alongside the dialog's OK and cancel
     * callbacks.
     */
    public interface OnDialogActionListener extends EasyAlertDialogHelper.OnDialogActionListener {
        void doIgnoreAction();
    }
}
