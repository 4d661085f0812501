/*
 * Binds the BDFWhiteBoard view to the current session: it starts the board, turns tool-bar choices
 * from ToolManager into board settings, and decides which account holds the pen. Pen changes
 * arrive from the audio/video connection, room action messages and peer notifications, which it
 * registers for in init and drops in destroy. Because a pen change can come before the board's
 * ready callback, changePenUser stores the target in waitingPenUser while loaded is false, and
 * ready applies it later. Giving the pen to the local account enables both the board and the tool
 * bar; any other account disables both, and RoomManager is told the new holder.
 */
package com.torritix.beethoven.whiteboard.core;

import android.text.TextUtils;
import android.util.Log;

import com.torritix.bdf.whiteboard.BDFWhiteBoard;
import com.torritix.bdf.whiteboard.BDFWhiteBoardListener;
import com.torritix.bdf.whiteboard.BDFWhiteBoardUserCallback;
import com.torritix.bdf.whiteboard.RecordType;
import com.torritix.bdf.whiteboard.SessionType;
import com.torritix.bdf.whiteboard.UserType;
import com.torritix.bdf.whiteboard.utils.ColorUtils;
import com.torritix.bdf.whiteboard.utils.NetUtil;
import com.torritix.beethoven.R;
import com.torritix.beethoven.constant.AppType;
import com.torritix.beethoven.net.HttpRequestUtil;
import com.torritix.beethoven.net.SignHelper;
import com.torritix.beethoven.whiteboard.activity.WhiteBoardActivity;
import com.torritix.beethoven.whiteboard.core.listener.ToolListener;
import com.torritix.beethoven.whiteboard.core.support.ImageUploader;
import com.torritix.beethoven.whiteboard.media.AVChatStateManager;
import com.torritix.beethoven.whiteboard.media.observers.AVChatConnObserver;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.model.BDFGroupMessage;
import com.torritix.beethoven.whiteboard.message.observers.P2PNotificationObserver;
import com.torritix.beethoven.whiteboard.message.observers.RoomActionObserver;
import com.torritix.beethoven.whiteboard.message.observers.WBMessageServerObserver;
import com.torritix.beethoven.whiteboard.room.RoomManager;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.util.log.LogUtil;

public class WebkitManager implements ToolListener, AVChatConnObserver, RoomActionObserver,
        P2PNotificationObserver {

    public static final String TAG = "WB-" + WebkitManager.class.getSimpleName();

    /**
     * Static receiver for reconnect events; it may be null, so each use checks it first.
     */
    public static WBMessageServerObserver observer;

    private static class InstanceHolder {
        public final static WebkitManager instance = new WebkitManager();
    }

    static {
        // Runs once when the class loads; host and port come from system properties, falling back
        // to the defaults given.
        BDFWhiteBoard.initNetwork(System.getProperty("bdf.whiteboard.host", "board.whiteboard.example"), Integer.getInteger("bdf.whiteboard.port", 7778));
    }

    private BDFWhiteBoard whiteBoard;
    private WBSessionInfo sessionInfo;

    public static WebkitManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * loaded and waitingPenUser are reset because the singleton outlives each activity; observers
     * are registered before start so early pen events are not missed.
     */
    public void init(WhiteBoardActivity activity) {
        sessionInfo = activity.getSessionInfo();

        whiteBoard = activity.findViewById(R.id.whitebord);
        loaded = false;
        waitingPenUser = null;
        BDFWhiteBoard.netStateChange(NetUtil.getNetworkState(activity));

        ImageUploader.init();

        registerObservers(true);

        start();
    }

    /**
     * Exceptions from stop are swallowed so destroy always finishes after the observers are
     * removed.
     */
    public void destroy() {
        registerObservers(false);
        try {
            whiteBoard.stop();
        } catch (Exception e) {

        }
    }

    /**
     * One-to-one sessions load at once; group lessons wait for ToolManager.start to call load.
     */
    public void start() {
        if (!sessionInfo.isGroupLesson()) {
            load();
        }
    }

    private void registerObservers(boolean register) {
        AVChatStateManager.getInstance().registerAVChatConnObserver(this, register);
        MessageManager.getInstance().registerRoomActionObserver(this, register);
        MessageManager.getInstance().registerP2PNotificationObserver(this, register);
    }

    /**
     * Called when audio/video connects. A student gives the pen to its teacher, the session
     * target. A teacher claims the pen only if no pen change is still waiting for the board to
     * load.
     */
    @Override
    public void buildConn() {
        // 学生端默认画笔为教师
        if (AppType.isStudent) {
            LogUtil.i(TAG, "学生连接音视频成功，画笔设定为其教师，教师id：" + sessionInfo.getTarget());
            changePenUser(sessionInfo.getTarget());
        } else {
            LogUtil.i(TAG, "教师连接音视频成功");
            if (!TextUtils.isEmpty(waitingPenUser)) {
                LogUtil.i(TAG, "当前画笔权限未在教师手上，存在等待渲染画笔状态的用户：" + waitingPenUser);
            } else {
                LogUtil.i(TAG, "即将设定当前教师为画笔使用者");
                changePenUser(NimUIKit.getAccount());
            }
        }
    }


    /**
     * Set to true only in the ready callback; until then changePenUser queues its target.
     */
    private boolean loaded = false;
    private String waitingPenUser = null;

    public void load() {
        String recoverTarget = null;
        // A group lesson that has already started restores board data from the neighbor; in all
        // other cases recoverTarget stays null.
        if (sessionInfo.isGroupLesson() && sessionInfo.isStarted()) {
            // 已开始的小组课，从邻居处恢复白板数据
            recoverTarget = sessionInfo.getNeighbor();
        }
        try {
            whiteBoard.start(sessionInfo.getCourseId(), SessionType.M2M,
                    new BDFWhiteBoardUserCallback() {
                        @Override
                        public UserType getUserType() {
                            return AppType.isStudent ? UserType.Strdent : UserType.Teacher;
                        }

                        @Override
                        public String getUserId() {
                            return NimUIKit.getAccount();
                        }

                        @Override
                        public String getAccessKey() {
                            return HttpRequestUtil.getInstance().getUserInfo().getAccessKey();
                        }

                        @Override
                        public String getSignAlgorithm() {
                            return "HmacSHA256";
                        }

                        // The signature combines user id, access key, secret key, a fixed host
                        // name, the algorithm and the timestamp that the board passes in.
                        @Override
                        public String getSign(String signTimestamp) {
                            return SignHelper.getSignString(getUserId(), getAccessKey(), HttpRequestUtil.getInstance().getUserInfo().getSecretKey(),
                                    "classroom.whiteboard.example", null, getSignAlgorithm(), signTimestamp);
                        }
                    },
                    new BDFWhiteBoardListener() {
                        @Override
                        public void ready() throws Exception {
                            Log.i(TAG, "白板加载完毕");
                            loaded = true;
                            // If the waiting user is the session target and that target is this
                            // account, the pen state is broadcast as INIT_ENABLE to everyone,
                            // including this client, instead of being set only locally; otherwise
                            // the pen is set directly. The pending value is cleared either way.
                            if (!TextUtils.isEmpty(waitingPenUser)) {
                                LogUtil.i(TAG, "补充设定画笔使用者：" + waitingPenUser);
                                if (waitingPenUser.equals(
                                        sessionInfo.getTarget()) && sessionInfo.getTarget()
                                        .equals(NimUIKit.getAccount())) {
                                    // 自己是老师，发送广播消息通知画笔所属
                                    MessageManager.getInstance().sendBroadcast(BDFGroupMessage.newMessageContainSelf(SessionCommand.INIT_ENABLE));
                                }else {
                                    // 直接设置画笔所属
                                    changePenUser(waitingPenUser);
                                }
                                waitingPenUser = null;
                            }
                        }

                        @Override
                        public void reconnectStart() throws Exception {
                            Log.i(TAG, "开始重连");
                            if (observer != null) {
                                observer.onReconnectStart();
                            }
                        }

                        @Override
                        public void reconnectSuccess() throws Exception {
                            Log.i(TAG, "重连成功");
                            if (observer != null) {
                                observer.onReconnectSuccess();
                            }
                        }
                    }, recoverTarget);

        } catch (
                Exception e) {
            // Start failures are only printed; loaded stays false, so later pen changes keep being
            // queued.
            e.printStackTrace();
        }
    }

    @Override
    public void useTool(String action) {
        // Takes the ToolBtns enum names sent by ToolManager; any other name leaves the record type
        // unchanged.
        switch (action) {
            case "Image":
                whiteBoard.setRecordType(RecordType.PHOTO);
                break;
            case "Pen":
                whiteBoard.setRecordType(RecordType.STROKE_DRAW);
                break;
            case "Eraser":
                whiteBoard.setRecordType(RecordType.STROKE_ERASER);
                break;
            case "Laser":
                whiteBoard.setRecordType(RecordType.LASER);
                break;
            case "Page":
                whiteBoard.setRecordType(RecordType.PAGE_MOVE);
                break;
        }
    }

    @Override
    public void changeAttr(String action, String value) {
        switch (action) {
            case "Color":
                // The value arrives as "#rgb(...)" from updateSelectedColor and ColorUtils turns
                // it into a color.
                whiteBoard.setDrawColor(ColorUtils.argb2Color(value));
                break;
            case "Width":
                // The width is the button's tag string; a tag that is not a number throws
                // NumberFormatException.
                whiteBoard.setDrawSize(Float.parseFloat(value));
                break;
        }
    }

    @Override
    public void clear() {
        whiteBoard.erase();
    }

    @Override
    public void followMove() {
        whiteBoard.setRecordType(RecordType.PAGE_MOVE);
    }

    @Override
    public void addImage(String url) {
        whiteBoard.addPhotoByUrl(url, null);
    }

    /*
     * observer
     */
    @Override
    public boolean onActionIncoming(final String target, SessionCommand command, String data) {
        // ENABLE passes the pen to the account in data. INIT_ENABLE reassigns the pen to the
        // teacher when RoomManager reports no holder or the teacher, so the icons refresh; if
        // someone else holds it, nothing changes. The result is true for ENABLE and for
        // INIT_ENABLE when another user holds the pen.
        boolean onWB = false;
        if (command == SessionCommand.ENABLE) {
            onWB = true;
            changePenUser(data);
        } else if (command == SessionCommand.INIT_ENABLE) {
            // 查询当前画笔所属人
            String penUser = RoomManager.getInstance().getPenUser();
            Log.i(TAG, "收到教师发出的同步白板图标命令，当前画笔用户：" + penUser);
            if (TextUtils.isEmpty(penUser) || penUser.equals(sessionInfo.getTarget())) {
                // 画笔无所属或属于教师时，重设画笔权限以刷新
                changePenUser(sessionInfo.getTarget());
            } else {
                onWB = true;
            }

        }
        return onWB;
    }


    @Override
    public void onNotificationIncoming(String target, int id, String data) {
        // Only notifications whose id equals the ENABLE command value are handled; data carries
        // the account that gets the pen.
        if (id == SessionCommand.ENABLE.getValue()) {
            changePenUser(data);
        }
    }


    public void changePenUser(String target) {
        // An empty account is logged and dropped; it is never queued.
        if (TextUtils.isEmpty(target)) {
            LogUtil.e(TAG, "用户账号有误，画笔给定失败，账号：" + target);
            return;
        }
        if (!loaded) {
            LogUtil.i(TAG, "白板未加载完毕，无法完成画笔给定操作，等待画笔用户被设定为：" + target);
            // Only the most recent pending target is kept; each call before ready overwrites the
            // last one.
            waitingPenUser = target;
            return;
        }
        LogUtil.i(TAG, "当前账号:" + NimUIKit.getAccount() + ", 目标账号:" + target);
        // 切换白板及工具栏可用状态
        if (NimUIKit.getAccount().equals(target)) {
            whiteBoard.setEnable(true);
            ToolManager.getInstance().toggleTool(true);
        } else {
            whiteBoard.setEnable(false);
            ToolManager.getInstance().toggleTool(false);
        }
        // RoomManager is updated after the local state changes, so getPenUser reports the new
        // holder.
        RoomManager.getInstance().changePenUser(target);
    }
}
