/*
 * Maintains the row or column of per-member audio and video windows on the whiteboard stage, plus
 * the option bar that the session target uses to control members. Connection callbacks fill
 * joinedList, while permission messages and room-member state decide who stands up or sits down.
 * Both paths meet in addMember and removeMember, which create or tear down StageWindow views
 * through getWindow and getVideoView. Window positions are kept only as margins: each add or
 * remove shifts the other windows so they stay packed. init must run before any callback, because
 * it builds the lists and registers the observers; destroy unregisters them and disables stage
 * changes.
 */
package com.torritix.beethoven.whiteboard.room;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torritix.beethoven.R;
import com.torritix.beethoven.avchat.widgets.ToggleState;
import com.torritix.beethoven.avchat.widgets.ToggleView;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.core.ToolManager;
import com.torritix.beethoven.whiteboard.media.AVChatStateManager;
import com.torritix.beethoven.whiteboard.media.MediaManager;
import com.torritix.beethoven.whiteboard.media.observers.AVChatConnObserver;
import com.torritix.beethoven.whiteboard.media.observers.AVChatMemberObserver;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.model.BDFGroupMessage;
import com.torritix.beethoven.whiteboard.room.observers.GroupSessionRecoveryObserver;
import com.torritix.beethoven.whiteboard.room.widget.StageWindow;
import com.torritix.beethoven.whiteboard.shell.constant.ExitType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.torritix.beethoven.whiteboard.shell.ui.WindowManager;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nim.uikit.common.util.ui.SizeUtil;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.avchat.model.AVChatControlEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 舞台管理控制器
 *              1、负责音视频窗口的动态添加、移除
 *              2、音视频权限的变更
 *              3、画笔权限的切换
 */
class StageManager extends WindowManager implements StageWindow.OnClickListener,
        Observer<AVChatControlEvent>, AVChatConnObserver,  GroupSessionRecoveryObserver, AVChatMemberObserver {
    private static final String TAG = "WB-" + StageManager.class.getSimpleName();

    /**
     * Set to true only by start(), for a group lesson or a session that needs video, and cleared
     * by destroy(). While it is false, adding, removing, rendering, pen and control-event handling
     * all do nothing.
     */
    private boolean enable;

    /**
     * Container that every stage window view is added to; start() makes it visible.
     */
    private RelativeLayout rootLayout;
    // 音视频窗口列表
    private List<StageWindow> videoList;

    /**
     * Taken from the activity in init and set to null by destroy. onLeave and onJoined check it
     * for null; the other methods assume it is set.
     */
    private WBSessionInfo sessionInfo;
    // 已连接音视频通道的成员
    private List<String> joinedList;
    // 选项
    private LinearLayout optionsLayout;
    /**
     * Its click case does nothing here beyond the shared handling in the superclass onClick.
     */
    private ToggleView medalBtn;
    // 笔开关
    private ToggleView penBtn;
    // 语音开关
    private ToggleView audioBtn;
    // 视频开关
    private ToggleView videoBtn;
    // 全员语音开关
    private ToggleView audioAllBtn;
    // 全员视频开关
    private ToggleView videoAllBtn;

    /**
     * Supplies views, resources and the inflater, and ends the session when a one-to-one peer
     * leaves.
     */
    private WhiteBoardActivity activity;

    /**
     * The instance exists from the first call, but every field stays null until init runs.
     */
    public static StageManager getInstance() {
        return StageManager.InstanceHolder.instance;
    }

    /**
     * The class loader builds the single instance the first time getInstance touches this holder.
     */
    private static class InstanceHolder {
        public final static StageManager instance = new StageManager();
    }

    /**
     *
     * Description:
     *  初始化
     * @param activity
     */
    public void init(WhiteBoardActivity activity) {
        this.activity = activity;
        sessionInfo = activity.getSessionInfo();

        rootLayout = activity.findViewById(R.id.layout_video);
        optionsLayout = activity.findViewById(R.id.layout_stage_options);
        // Each toggle is bound to its button, starts OFF and reports clicks back to this manager's
        // onClick.
        medalBtn = new ToggleView(activity.findViewById(R.id.btn_medal), ToggleState.OFF, this);
        penBtn = new ToggleView(activity.findViewById(R.id.btn_switch_pen), ToggleState.OFF, this);
        audioBtn = new ToggleView(activity.findViewById(R.id.btn_switch_audio), ToggleState.OFF, this);
        videoBtn = new ToggleView(activity.findViewById(R.id.btn_switch_video), ToggleState.OFF, this);
        audioAllBtn = new ToggleView(activity.findViewById(R.id.btn_switch_audio_all), ToggleState.OFF, this);
        videoAllBtn = new ToggleView(activity.findViewById(R.id.btn_switch_video_all), ToggleState.OFF, this);
        // New lists on each init, so a repeated init starts with no windows and no joined members.
        videoList = new ArrayList<>();
        joinedList = new ArrayList<>();

        // Observers are registered even when start() leaves the stage disabled. Callbacks then
        // still record joined accounts, but the methods guarded by enable do nothing.
        registerObservers(true);
        start();
    }

    /**
     *
     * Description:
     *  销毁
     */
    public void destroy() {
        // Once sessionInfo is null, onLeave and onJoined skip their work; enable=false stops the
        // remaining stage updates.
        registerObservers(false);
        enable = false;
        sessionInfo = null;
    }

    /**
     *
     * Description:
     *  启动
     */
    private void start() {
        // A stage is shown for a group lesson or whenever video is needed; otherwise enable stays
        // false and rootLayout keeps its current visibility.
        if(sessionInfo.isGroupLesson() || sessionInfo.needVideo()) {
            enable = true;
            rootLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     *
     * Description:
     *  注册sdk监听器
     * @param register 是否注册
     */
    private void registerObservers(boolean register) {
        // One flag drives all four registrations, so init and destroy add and remove the same set
        // of observers.
        AVChatManager.getInstance().observeControlNotification(this, register);
        AVChatStateManager.getInstance().registerAVChatMemberObserver(this, register);
        AVChatStateManager.getInstance().registerAVChatConnObserver(this, register);
        RoomMessageManager.getInstance().registerGroupSessionRecoveryObserver(this, register);
    }

    @Override
    public void buildConn() {
        // Runs when the local connection is built. The local account must be in joinedList first,
        // because addMember refuses accounts that have not joined.
        joinedList.add(NimUIKit.getAccount());
        // 非小班课时，连接后显示自己
        if(!sessionInfo.isGroupLesson()) {
            addMember(NimUIKit.getAccount());
        }
    }

    @Override
    public void onLeave(String account, int event) {
        LogUtil.i(TAG, "用户离开: " + account + "|" + event);
        if(sessionInfo != null) {
            // In a one-to-one session, the peer leaving closes the whole session.
            if(!sessionInfo.isGroupLesson()){
                // 单聊直接退出
                activity.closeSession(ExitType.SYNC_NET_ERROR);
            } else {
                // sitDown must run before the removal below, because removeMember only acts on
                // accounts still present in joinedList.
                sitDown(account);
                joinedList.remove(account);
            }
        }
    }

    @Override
    public void onJoined(String account) {
        LogUtil.i(TAG, "用户加入: " + account);
        if(sessionInfo != null) {
            // 已经加入音视频通道，才可以上台
            joinedList.add(account);
            // A group member appears only if RoomMemberManager already holds a permission for
            // them; otherwise they wait until standUp is called for them.
            if(!sessionInfo.isGroupLesson()) {
                // 单聊直接显示对方
                addMember(account);
            } else {
                if(RoomMemberManager.getInstance().hasPermission(account)) {
                    // Replays standUp with the stored permission. That permission was saved
                    // earlier while standUp was waiting for this account's connection.
                    standUp(account, RoomMemberManager.getInstance().getPermission(account));
                }
            }
        }
    }

    /**
     *
     * Description:
     *  上台
     * @param account
     * @param perms
     */
    public void standUp(String account, int ... perms) {
        if(account.equals(NimUIKit.getAccount())) {
            // 自己上台，改变UI为常亮
            MediaManager.getInstance().onStage(true);
        }
        // With no permission argument the value 3 is used. For example, standUp(a) stores 3 and
        // leaves the pen alone, while standUp(a, 5) stores 5 and hands over the pen because 5 > 3.
        int perm = perms.length > 0 ? perms[0] : 3;
        LogUtil.i(TAG, "保存上台用户权限，用户："+account+", 权限=" + perm);
        // Saved before the wait checks below, so that a later onJoined can find it through
        // hasPermission.
        RoomMemberManager.getInstance().savePermissionMemberById(account, perm);
        // 赋予画笔控制权
        if(perm > 3) {
            ToolManager.getInstance().changePenUser(account);
        }

        // 判断所需执行条件
        if(sessionInfo.isGroupLesson()) {
            // A group member not yet loaded into the chat room stops here with the permission
            // already stored; no window is drawn and the list is not refreshed.
            if (RoomMemberManager.getInstance().getChatRoomMember(account) == null) {
                LogUtil.i(TAG, "权限响应命令先于聊天室成员加载过程到达，用户未存在于聊天室内，开始等待:" + account);
                return;
            }
        }

        // While the account has not joined, only the permission is kept; onJoined calls standUp
        // again once the account connects.
        if(!joinedList.contains(account)) {
            LogUtil.i(TAG, "权限响应命令先于音视频连接过程到达，用户音视频通道未连接，开始等待:" + account);
        } else {
            addMember(account);

            // 更新房间列表
            RoomManager.getInstance().onListChanged(false);
        }
    }

    /**
     *
     * Description:
     *  下台
     * @param account
     */
    public void sitDown(String account) {
        // Only members holding a stage permission can sit down, so a second call after
        // removePermissionMember has no effect.
        if(enable && RoomMemberManager.getInstance().hasPermission(account)) {
            if(NimUIKit.getAccount().equals(account)) {
                // 自己下台，改变UI为渐灭
                MediaManager.getInstance().onStage(false);
            }

            // 获取画笔的人下台时，画笔权限交还给目标用户
            if(RoomMemberManager.getInstance().isPenOn(account)
                    && !account.equals(sessionInfo.getTarget())) {
                // When the pen holder leaves, the pen returns to the session target, unless the
                // target is the one leaving.
                ToolManager.getInstance().changePenUser(sessionInfo.getTarget());
            }

            // removeMember runs before the permission is dropped, because in a group lesson it
            // also requires hasPermission to still be true.
            removeMember(account);
            RoomMemberManager.getInstance().removePermissionMember(account);

            // 更新房间列表
            RoomManager.getInstance().onListChanged(false);
        }
    }

    public void hideOptions() {
        optionsLayout.setVisibility(View.GONE);
    }

    /**
     *
     * Description:
     *  显示上台成员
     * @param account
     */
    private void addMember(String account) {
        // The account must have joined the channel. In a group lesson the window opens closed
        // while the member's video is off; in a one-to-one session it opens unless the session
        // needs no video.
        if(enable
                && !TextUtils.isEmpty(account)
                && joinedList.contains(account)) {
            renderWindow(account,
                    sessionInfo.isGroupLesson() && !RoomMemberManager.getInstance().isVideoOn(account));

            //清除无用控制栏
            super.clearWindow();
        }
    }

    /**
     *
     * Description:
     *  下台的成员移除UI
     * @param account
     */
    private void removeMember(String account) {
        // One-to-one sessions remove any joined member; group lessons remove only members still
        // holding a permission.
        if(enable
                && !TextUtils.isEmpty(account)
                && joinedList.contains(account)
                && (!sessionInfo.isGroupLesson()
                || RoomMemberManager.getInstance().hasPermission(account))) {

            StageWindow removeWindow = getWindow(account);
            if(removeWindow != null) {
                // 修正其余窗口的间距
                if(sessionInfo.isGroupLesson()) {
                    // Group windows are placed right to left, with index 0 leftmost, so the
                    // windows listed before the removed one shift one slot right. For example,
                    // with a width of 120px and a gutter of 8px, each of their right margins drops
                    // by 128.
                    for(int index = 0; index < videoList.indexOf(removeWindow); index++) {
                        ViewGroup layout = videoList.get(index).getLayout();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                        // The slot width here matches the one getVideoView used: the video width
                        // with video, the height dimension without it.
                        int size = sessionInfo.needVideo() ? (int) activity.getResources().getDimension(R.dimen.width_video) : (int) activity.getResources().getDimension(R.dimen.height_video);
                        params.rightMargin -= activity.getResources().getDimension(R.dimen.gutter_common_min)
                                + size;
                    }
                } else {
                    // The column grows top to bottom in list order, so the windows after the
                    // removed one move up by one gutter plus one video height.
                    for(int index = videoList.indexOf(removeWindow)+1; index < videoList.size(); index++) {
                        ViewGroup layout = videoList.get(index).getLayout();
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                        params.topMargin -= activity.getResources().getDimension(R.dimen.gutter_common_min)
                                + activity.getResources().getDimension(R.dimen.height_video);
                    }
                }

                // The window leaves the list only after the margin loops, because those loops use
                // its index.
                videoList.remove(removeWindow);
                removeWindow.destroy();

                //清除无用控制栏
                super.clearWindow();
            }
        }
    }

    /**
     *
     * Description:
     *  成员开关控制
     * @param account
     * @param add 是否添加
     */
    private void toggleMember(String account, boolean add) {
        // For a one-to-one peer, camera on and off maps to showing or removing the whole window.
        if(add) {
            addMember(account);
        } else {
            removeMember(account);
        }
    }

    /**
     *
     * Description: 视频通道控制
     *
     * @param account 用户账号
     * @param off 是否关闭
     */
    public void switchVideo(String account, boolean off) {
        // 修改状态并显示
        RoomMemberManager.getInstance().changeVideoPerm(account, !off);

        // The video permission is recorded even while the stage is disabled, so a later addMember
        // reads it through isVideoOn.
        if(enable) {
            renderWindow(account, off);
        }
    }

    /**
     *
     * Description: 麦克风开关
     *
     * @param account 用户账号
     * @param off 是否关闭
     */
    public void toggleMike(String account, boolean off) {
        // The permission is updated for every group member, but the buttons change only for the
        // session target while the option bar is visible.
        if(enable && sessionInfo.isGroupLesson()) {
            // 修改状态
            RoomMemberManager.getInstance().changeAudioPerm(account, !off);
            // 改变UI
            if(sessionInfo.getTarget().equals(NimUIKit.getAccount())
                    && optionsLayout.isShown()) {
                if(RoomMemberManager.getInstance().isAllAudioOff()) {
                    // ON marks the muted state, so the all-audio toggle turns on when every
                    // member's audio is off.
                    audioAllBtn.on(false);
                } else {
                    audioAllBtn.off(false);
                }

                // The single audio button follows only when the bar is open for this same account,
                // since the bar's tag holds that account.
                if(account.equals(optionsLayout.getTag())) {
                    if(off) {
                        audioBtn.on(false);
                    } else {
                        audioBtn.off(false);
                    }
                }
            }
        }
    }

    /**
     *
     * Description: 音视频窗口渲染
     *
     * @param account 用户账号
     * @param off 是否关闭
     */
    private void renderWindow(String account, boolean off) {
        LogUtil.i(TAG, "renderWindow: account=" + account + "，off=" +off);

        // A session without video always renders closed, whatever the caller passes.
        off |= !sessionInfo.needVideo();

        // getWindow creates the window when it is missing, so rendering also places a new member
        // on the stage.
        StageWindow renderWindow = getWindow(account);

        // Video is bound to the render only on a closed-to-open change, so repeated open calls do
        // not bind it again.
        if(renderWindow.isClose() && !off) {
            MediaManager.getInstance().renderVideo(account, renderWindow.getRender());
        }

        renderWindow.setClose(off);
        renderWindow.refresh();
    }

    /**
     *
     * Description: 获取音视频窗口，未开启，则添加
     *
     * @param account 用户账号
     */
    private StageWindow getWindow(String account) {
        // Linear scan by account; the first matching window wins.
        StageWindow window = null;
        try {
            for(StageWindow temp : videoList) {
                if(account.equals(temp.getAccount())) {
                    window = temp;
                    break;
                }
            }

            // 获取或者添加视频窗口，默认为关闭
            if(window == null) {
                // 新增窗口
                window = new StageWindow(getVideoView(account), rootLayout, activity, this);
                // The target goes first in the list, matching the view index 0 that getVideoView
                // gives it; the margin loops and onClick's index math depend on this order.
                if(account.equals(sessionInfo.getTarget())) {
                    videoList.add(0, window);
                } else {
                    videoList.add(window);
                }

                window.setAccount(account);
                // 小班课才需要渲染封面
                window.setNeedCover(sessionInfo.isGroupLesson());
                // A portrait is shown only when the session has no video.
                window.setNeedPortrait(sessionInfo.needVideo() ? false : true);
            }
        } catch (Exception e) {
            // After an exception, the method returns whatever window was found or created so far,
            // which may be null.
            e.printStackTrace();
        }

        return window;
    }

    /**
     *
     * Description:
     *  获取音视窗口View
     * @param account 用户账号
     * @return 视频窗口View
     */
    private ViewGroup getVideoView(String account) {
        // Inflated without a parent, so the layout params set below are the only ones the view
        // gets.
        ViewGroup videoView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.layout_window_stage, null, false);

        // 计算窗口位置
        int width;
        // Without video the window is square, because the width also takes the video height
        // dimension.
        if(sessionInfo.needVideo()) {
            width = (int) activity.getResources().getDimension(R.dimen.width_video);
        } else {
            width = (int) activity.getResources().getDimension(R.dimen.height_video);
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, (int) activity.getResources().getDimension(R.dimen.height_video));

        int marginRight = (int) activity.getResources().getDimension(R.dimen.gutter_common_min);
        int marginTop = (int) activity.getResources().getDimension(R.dimen.gutter_common_min);

        if(sessionInfo.isGroupLesson()) {
            // 先后加入，由右至左
            if(!account.equals(sessionInfo.getTarget())){
                // 位置修正
                for(int index = 0; index < videoList.size(); index++) {
                    // Each existing window moves one slot left, so the new non-target window takes
                    // the rightmost place, with marginRight equal to the gutter.
                    ViewGroup layout = videoList.get(index).getLayout();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    layoutParams.rightMargin += activity.getResources().getDimension(R.dimen.gutter_common_min)
                            + width;
                }
            } else {
                // The target goes leftmost. For example, with two windows already present,
                // marginRight = gutter + 2 * (gutter + width).
                marginRight += videoList.size() * (activity.getResources().getDimension(R.dimen.gutter_common_min) + width);
            }

        } else {
            // 视频教室，由上至下
            if(!account.equals(sessionInfo.getTarget())){
                // Non-target windows stack below those present. For example, with one window
                // already there, marginTop = gutter + (gutter + height).
                marginTop += videoList.size() * (activity.getResources().getDimension(R.dimen.gutter_common_min)
                        + activity.getResources().getDimension(R.dimen.height_video));
            } else {
                // 位置修正
                for(int index = 0; index < videoList.size(); index++) {
                    ViewGroup layout = videoList.get(index).getLayout();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
                    // The target takes the top, pushing every existing window down one slot.
                    layoutParams.topMargin += activity.getResources().getDimension(R.dimen.gutter_common_min)
                            + activity.getResources().getDimension(R.dimen.height_video);
                }
            }
        }
        // Every window is anchored to the right edge and placed by its margins alone.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params.setMargins(0, marginTop, marginRight, 0);
        videoView.setBackgroundResource(R.drawable.bg_holo);
        // Two dips of padding on each side keep the background visible around the video.
        videoView.setPadding((int) SizeUtil.getDIPSize(2.0F),
                (int) SizeUtil.getDIPSize(2.0F),
                (int) SizeUtil.getDIPSize(2.0F),
                (int) SizeUtil.getDIPSize(2.0F));
        videoView.setLayoutParams(params);
        // 目标用户的窗口总是放在首位
        if(account.equals(sessionInfo.getTarget())) {
            rootLayout.addView(videoView, 0);
        } else {
            rootLayout.addView(videoView);
        }

        return videoView;
    }

    @Override
    public void onEvent(AVChatControlEvent notification) {
        // Notifications are dropped while disabled and for accounts that have not joined the
        // channel.
        if(enable && joinedList.contains(notification.getAccount())) {
            byte cmd = notification.getControlCommand();
            LogUtil.i(TAG, "接收到音视频指令值: " + cmd);
            switch (cmd) {
                case 3:// 打开摄像头
                case 4:// 关闭摄像头
                    if(!sessionInfo.isGroupLesson()) {
                        // One-to-one: command 3 shows the peer's window and command 4 removes it.
                        toggleMember(notification.getAccount(), 3 == cmd);
                    } else {
                        if(RoomMemberManager.getInstance().hasPermission(notification.getAccount())) {
                            // Group lesson: for a permitted member the window stays on stage and
                            // only switches between open and closed.
                            switchVideo(notification.getAccount(), 4 == cmd);
                        }
                    }
                    break;
                case 1:// 开启麦克风
                case 2:// 关闭麦克风
                    // Microphone state is tracked only in group lessons.
                    if(sessionInfo.isGroupLesson()) {
                        if(RoomMemberManager.getInstance().hasPermission(notification.getAccount())) {
                            toggleMike(notification.getAccount(), 2 == cmd);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The bar's tag holds the account it was opened for in the window click handler, or null
        // after it was closed.
        String target = (String) optionsLayout.getTag();
        switch (v.getId()) {
            case R.id.btn_medal:
                break;
            case R.id.btn_switch_pen:
                // When the pen button is selected, ENABLE names the tagged account; otherwise it
                // names the session target.
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.ENABLE, v.isSelected() ? (String) optionsLayout.getTag() : sessionInfo.getTarget()));
                break;
            case R.id.btn_switch_audio:
                // The payload is "off:" or "on:" followed by the tagged account, chosen by the
                // button's selected state.
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.MUTE, (v.isSelected() ? "off" : "on") + ":" + target));
                break;
            case R.id.btn_switch_video:
                // 学生下麦
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.SID_DOWN, target));
                break;
            case R.id.btn_switch_audio_all:
                // 全体闭麦
                MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.MUTE, v.isSelected() ? "off" : "on"));
                break;
            case R.id.btn_switch_video_all:
                // 全体下麦
                String targets = RoomMemberManager.getInstance().getAllStudents();
                // No broadcast is sent when there are no students to take down.
                if(!TextUtils.isEmpty(targets)) {
                    MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.SID_DOWN, targets));
                }
                break;
        }
        // The superclass handler runs for every button after any command has been sent.
        super.onClick(v);
    }

    @Override
    public boolean onClick(View v, int index) {
        // Returns true only in group lessons, where every window click is consumed; only the
        // session target gets the option bar.
        boolean consume = false;
        // 设置全局控制，点击则自动弹出
        if(sessionInfo.isGroupLesson()) {
            consume = true;
            if(sessionInfo.getTarget().equals(NimUIKit.getAccount())) {
                StageWindow window = (StageWindow) v.getTag();
                // Read before the bar is hidden below, because hiding changes isShown.
                boolean sameTarget = optionsLayout.isShown();
                // 每次重置显示
                optionsLayout.setVisibility(View.GONE);
                audioAllBtn.setVisibility(View.GONE);
                videoAllBtn.setVisibility(View.GONE);
                audioBtn.setVisibility(View.GONE);
                videoBtn.setVisibility(View.GONE);

                // 同一对象二度点击，关闭
                if(sameTarget && window.getAccount().equals(optionsLayout.getTag())) {
                    // A second click on the same window leaves the bar hidden and clears its tag.
                    optionsLayout.setTag(null);
                } else {
                    // X坐标适应
                    int optionsSize = (int)(2*activity.getResources().getDimension(R.dimen.gutter_common_min)
                            + activity.getResources().getDimension(R.dimen.width_wb_stage_options));

                    // Your own window gets the global controls; other windows get per-member
                    // controls. Both add two button slots to the width used for centring.
                    if(window.getAccount().equals(NimUIKit.getAccount())) {
                        // 本人显示全局控制
                        audioAllBtn.setVisibility(View.VISIBLE);
                        videoAllBtn.setVisibility(View.VISIBLE);
                        // 笔默认关闭
                        penBtn.off(false);

                        // 全员语音状态
                        if(RoomMemberManager.getInstance().isAllAudioOff()) {
                            audioAllBtn.on(false);
                        } else {
                            audioAllBtn.off(false);
                        }

                        optionsSize += 2*(activity.getResources().getDimension(R.dimen.gutter_common_min)
                                + activity.getResources().getDimension(R.dimen.width_wb_stage_options));
                    } else {
                        // 对方显示个体控制
                        audioBtn.setVisibility(View.VISIBLE);
                        videoBtn.setVisibility(View.VISIBLE);
                        // 初始化UI
                        if(RoomMemberManager.getInstance().isAudioOn(window.getAccount())) {
                            audioBtn.off(false);
                        } else {
                            audioBtn.on(false);
                        }
                        if(RoomMemberManager.getInstance().isPenOn(window.getAccount())) {
                            penBtn.on(false);
                        } else {
                            penBtn.off(false);
                        }

                        optionsSize += 2*(activity.getResources().getDimension(R.dimen.gutter_common_min)
                                + activity.getResources().getDimension(R.dimen.width_wb_stage_options));
                    }

                    // 按窗口位置对齐显示
                    int width;
                    if(sessionInfo.needVideo()) {
                        width = (int) activity.getResources().getDimension(R.dimen.width_video);
                    } else {
                        width = (int) activity.getResources().getDimension(R.dimen.height_video);
                    }
                    int height = (int) activity.getResources().getDimension(R.dimen.height_video);
                    int gutter = (int) activity.getResources().getDimension(R.dimen.gutter_common_min);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) optionsLayout.getLayoutParams();
                    // Centres the bar under the clicked window. For example, with 3 windows, width
                    // 120, gutter 8 and optionsSize 200: index 0 gives 3*128 - 60 - 100 = 224,
                    // while index 2 gives -32, which is clamped to the gutter, 8.
                    params.rightMargin = Math.max(gutter, (videoList.size() - index) * (gutter + width) - width / 2 - optionsSize / 2);
                    // Places the bar one gutter below the window row, whose windows sit one gutter
                    // from the top.
                    params.topMargin = 2 * gutter + height;
                    optionsLayout.setVisibility(View.VISIBLE);
                    optionsLayout.setTag(window.getAccount());
                }
            }
        }
        return consume;
    }

    @Override
    public void onPermissionResponse(String content) {
        // Content has the form "account:permission"; for example, "u1:5" stands up u1 with
        // permission 5. Content without a colon, or with a non-numeric permission, throws.
        String target = content.split(":")[0];
        Log.i(TAG, "接到权限响应消息: 发送者=" + target + ", 权限=" + content.split(":")[1]);
        standUp(target, Integer.parseInt(content.split(":")[1]));
    }

    @Override
    public void onRequestPermission(String target) {
        // 有权限时，自动应答
        int perm = RoomMemberManager.getInstance().getMyPermission();
        // A permission above -1 gets an automatic reply, in the "account:permission" format that
        // onPermissionResponse parses.
        if(perm > -1) {
            Log.i(TAG, "权限响应开始发送: 目标=" + target + ", 权限=" + perm);
            MessageManager.getInstance().sendMessage(SessionCommand.STATUS_RESPONSE, target, NimUIKit.getAccount() + ":" + perm);
        }
    }

    /**
     *
     * Description:
     *  画笔移交
     */
    public void changePenUser(String target) {
        if(enable && sessionInfo.isGroupLesson()) {
            String current = RoomMemberManager.getInstance().getPenUser();
            // With no recorded pen user, the session target is taken as the current holder.
            if(TextUtils.isEmpty(current)) {
                current = sessionInfo.getTarget();
            }
            // 移除前者
            Log.i(TAG, "移除画笔图标: " + current);
            // getWindow adds a window for an account that has none, so the icon call has a window
            // to act on.
            StageWindow window = getWindow(current);
            if(window != null) {
                // 切换权限
                window.toggleIcon(false);
            }

            // Recorded between the two icon updates: the old holder's icon goes off first, then
            // the new holder's icon comes on.
            RoomMemberManager.getInstance().changePenUser(target);

            // 授予后者
            Log.i(TAG, "添加画笔图标: " + target);
            window = getWindow(target);
            if(window != null) {
                window.toggleIcon(true);
            }
        }
    }
}
