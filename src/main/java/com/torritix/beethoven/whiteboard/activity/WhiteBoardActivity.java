/*
 * Runs the whiteboard audio/video call screen. start() puts a WBSessionInfo into the intent.
 * onCreate checks that session and the network, requests permissions, registers the online-status
 * and force-close observers, then initialises the singleton managers; onDestroy releases them in
 * reverse and unregisters. Every deliberate exit goes through closeSession, reached from lost
 * login, a forced close or denied permissions. Lifecycle hooks pause and resume video and toggle
 * the calling notification, and picked images are scaled and handed to ToolManager.
 */
package com.torritix.beethoven.whiteboard.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.torritix.beethoven.R;
import com.torritix.beethoven.whiteboard.WhiteBoardProfile;
import com.torritix.beethoven.whiteboard.core.ToolManager;
import com.torritix.beethoven.whiteboard.media.AVChatStateManager;
import com.torritix.beethoven.whiteboard.media.MediaManager;
import com.torritix.beethoven.whiteboard.media.observers.AVChatForceCloseObserver;
import com.torritix.beethoven.whiteboard.message.MessageManager;
import com.torritix.beethoven.whiteboard.notification.NotificationManager;
import com.torritix.beethoven.whiteboard.room.RoomManager;
import com.torritix.beethoven.whiteboard.shell.constant.ExitType;
import com.torritix.beethoven.whiteboard.shell.constant.WBStartType;
import com.torritix.beethoven.whiteboard.shell.model.WBSessionInfo;
import com.torritix.beethoven.whiteboard.shell.ui.SceneManager;
import com.netease.nim.uikit.business.session.helper.SendImageHelper;
import com.netease.nim.uikit.common.activity.UI;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;
import com.netease.nim.uikit.common.util.file.AttachmentStore;
import com.netease.nim.uikit.common.util.media.ImageUtil;
import com.netease.nim.uikit.common.util.sys.NetworkUtil;
import com.netease.nim.uikit.support.permission.MPermission;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionDenied;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionGranted;
import com.netease.nim.uikit.support.permission.annotation.OnMPermissionNeverAskAgain;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 白板音视频通话页面
 */

public class WhiteBoardActivity extends UI implements Observer<StatusCode>,
        AVChatForceCloseObserver, SendImageHelper.Callback {
    public static final String TAG = WhiteBoardActivity.class.getSimpleName();

    // 基本权限管理
    private final int BASIC_PERMISSION_REQUEST_CODE = 110;
    /**
     * Static, so it is shared by every instance: start() clears it and onDestroy sets it, so an
     * instance created after a destroy without a fresh start() call finishes at once in onCreate.
     */
    private static boolean needFinish = false;
    private WBSessionInfo sessionInfo;

    /**
     * Set only by finish(); onStop reads it to tell a real exit from the screen merely going to
     * the background.
     */
    private boolean isUserFinish = false;  //是否是主动挂断finish
    /**
     * Set in onPause and cleared in onResume, so the resume work runs only after a real pause and
     * not on the first resume after creation.
     */
    private boolean hasPaused = false;

    /**
     * 启动白板
     */
    public static void start(Context context, WBSessionInfo detailInfo) {
        // Cleared so the onCreate of this new launch is not rejected by a flag left by an earlier
        // onDestroy.
        needFinish = false;
        Intent intent = new Intent();
        intent.setClass(context, WhiteBoardActivity.class);
        // NEW_TASK allows a non-activity Context to launch this. CLEAR_TOP with SINGLE_TOP reuses
        // an instance already at the top of the task instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The "data" key must match the one onCreate reads back with getSerializableExtra.
        intent.putExtra("data", detailInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sessionInfo = (WBSessionInfo) getIntent().getSerializableExtra("data");
        // needFinish is checked first. isLegal reads fields of sessionInfo, and isNetOk shows a
        // toast when it fails. Returning straight after finish() skips the layout, permissions,
        // observers and modules.
        if (needFinish || !isLegal() || !isNetOk()) {
            finish();
            return;
        }
        // Keeps the display awake for the whole call.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_whiteboard);
        requestBasicPermission(); //针对android6.0以上权限适配
        registerObservers(true);  //注册在线状态、强制关闭监听

        /**************************注意此处的启动顺序********************************/
        initModule();             //初始化各模块
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        needFinish = true;
        destroyModule();          //释放模块
        registerObservers(false); //反注册监听
    }

    /**
     * WhiteBoardProfile is set up first, and MessageManager is the one module given the session
     * info. destroyModule undoes these in exactly the reverse order.
     */
    private void initModule() {
        WhiteBoardProfile.getInstance().init();
        NotificationManager.getInstance().init(this);
        MessageManager.getInstance().init(sessionInfo);
        MediaManager.getInstance().init(this);
        SceneManager.getInstance().init(this);
        RoomManager.getInstance().init(this);
        ToolManager.getInstance().init(this);
    }

    /**
     * Reverse of initModule, so modules set up later are released before the ones they were set up
     * after.
     */
    private void destroyModule() {
        ToolManager.getInstance().destroy();
        RoomManager.getInstance().destroy();
        SceneManager.getInstance().destroy();
        MediaManager.getInstance().destroy();
        MessageManager.getInstance().destroy();
        NotificationManager.getInstance().destroy();
        WhiteBoardProfile.getInstance().destroy();
    }

    public WBSessionInfo getSessionInfo() {
        return sessionInfo;
    }

    /**
     * ************************** 云信监听 ****************************************
     */

    // 注册监听
    private void registerObservers(boolean register) {
        // The same calls with register false remove both observers; onDestroy relies on this
        // pairing.
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(this, register);
        AVChatStateManager.getInstance().registerForceCloseObserver(this, register);
    }

    @Override
    public void onEvent(StatusCode code) {
        // Only statuses where the SDK will not log back in by itself end the call, and they end it
        // with the SILENCE exit type.
        if (code.wontAutoLogin()) {
            // 被踢出、账号被禁、密码错误等情况，停止服务
            closeSession(ExitType.SILENCE);
        }
    }

    /**
     * **************************** 加入房间 **************************************
     */

    private boolean isLegal() {
        // A session is legal only if the start type and chat type are non-null and not their
        // unknown values, and the extra string is non-empty and contains "wb". For example, an
        // extra of "abc" returns false even when both types are valid.
        String wbInfo = sessionInfo.getExtra();
        AVChatType chatType = sessionInfo.getChatType();
        WBStartType startType = sessionInfo.getStartType();
        return startType != null && WBStartType.Unknow != startType
                && chatType != null && AVChatType.UNKNOWN != chatType
                && !TextUtils.isEmpty(wbInfo) && wbInfo.contains("wb");
    }

    private boolean isNetOk() {
        // When the network is down this returns false and shows a toast, which makes onCreate
        // finish.
        boolean netAvailable = NetworkUtil.isNetAvailable(this);
        if (!netAvailable)
            CommonToast.show(R.string.network_is_not_available);
        return netAvailable;
    }

    /**
     * **************************** 界面跳转退出 **************************************
     */

    // 关闭会话并退出界面
    public void closeSession(ExitType type) {
        // Only a SYNC_CANCEL exit also raises the missed-call notification before the reason is
        // shown.
        if (ExitType.SYNC_CANCEL == type) {
            NotificationManager.getInstance().activeMissCallNotification(true);
        }
        // 显示结束原因
        type.showMessage();
        // finish() is overridden to set isUserFinish, so the following onStop does not raise the
        // calling notification.
        finish();
    }

    /**
     * 音视频被强制挂断
     *
     * @param type 结束原因
     */
    @Override
    public void onForceClose(ExitType type) {
        closeSession(type);
    }

    /**
     * ***************************** 摄像头、录音权限管理 **********************************
     */

    // 请求基本权限
    private void requestBasicPermission() {
        // The microphone is always requested; the camera is added only when the session needs
        // video.
        List<String> permissions = new ArrayList<>();
        permissions.add(android.Manifest.permission.RECORD_AUDIO);
        if (sessionInfo.needVideo()) {
            permissions.add(android.Manifest.permission.CAMERA);
        }
        // The result comes back through onRequestPermissionsResult and is sent to the methods
        // annotated with this request code.
        MPermission.with(this)
                .setRequestCode(BASIC_PERMISSION_REQUEST_CODE)
                .permissions(permissions.toArray(new String[permissions.size()]))
                .request();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        // Passes the raw result to MPermission, which calls the granted or denied handler below.
        MPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @OnMPermissionGranted(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionSuccess() {

    }

    /**
     * A plain denial and a "never ask again" both end the session with OPEN_DEVICE_ERROR.
     */
    @OnMPermissionDenied(BASIC_PERMISSION_REQUEST_CODE)
    @OnMPermissionNeverAskAgain(BASIC_PERMISSION_REQUEST_CODE)
    public void onBasicPermissionFailed() {
        closeSession(ExitType.OPEN_DEVICE_ERROR);
    }

    /**
     * 选择图片的callback
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 4 are handled; all others are ignored. A null intent only
        // shows an error toast.
        if (requestCode == 4) {
            if (data == null) {
                CommonToast.showLong(R.string.picker_image_error);
            } else {
                // The "from_local" flag decides the path: true goes through SendImageHelper, which
                // calls sendImage back through the Callback interface.
                boolean local = data.getBooleanExtra("from_local", false);
                if (local) {
                    // 本地相册
                    SendImageHelper.sendImageAfterSelfImagePicker(this, data, this);
                } else {
                    // 第三方相册
                    File file = getScaledImageFileWithMD5(data);
                    // The third-party picker path scales the file here and passes it straight to
                    // sendImage, always with isOrig false.
                    sendImage(file, false);
                }
            }
        }
    }

    // 获取压缩后的图片，通过本地或者第三方相册
    public File getScaledImageFileWithMD5(Intent data) {
        // Returns null after an error toast when "file_path" is empty or scaling fails. On success
        // it makes a thumbnail of the scaled file, deletes the picked source path and returns the
        // scaled file.
        String pickPath = data.getStringExtra("file_path");

        // 第三方相册 or 本地拍照
        File sourceFile = null;
        File thumbFile = null;

        if (TextUtils.isEmpty(pickPath)) {
            CommonToast.showLong(com.netease.nim.uikit.R.string.picker_image_error);
            return null;
        } else {
            sourceFile = new File(pickPath);

            // 获取缩放图片
            thumbFile = ImageUtil.getScaledImageFileWithMD5(sourceFile, "image/jpeg");
            if (thumbFile == null) {
                CommonToast.showLong(com.netease.nim.uikit.R.string.picker_image_error);
                return null;
            } else {
                ImageUtil.makeThumbnail(this, thumbFile);
                AttachmentStore.delete(pickPath);
            }
        }
        return thumbFile;
    }

    // 添加图片到白板
    @Override
    public void sendImage(File thumbFile, boolean isOrig) {
        // Both image paths end here. isOrig is not used; the file is simply added to the board.
        ToolManager.getInstance().addImage(thumbFile);
    }
    /**
     * ***************************** 生命周期 **********************************
     */

    @Override
    protected void onPause() {
        super.onPause();
        hasPaused = true;
        // Video is paused whenever the screen loses focus; onResume resumes it only after this
        // flag is set.
        MediaManager.getInstance().pauseVideo();
    }

    @Override
    protected void onStop(){
        super.onStop();
        // Stopping without a finish(), for example by leaving the app, shows the ongoing-call
        // notification.
        if(!isUserFinish){
            NotificationManager.getInstance().activeCallingNotification(true);
        }
    }

    @Override
    public void finish(){
        isUserFinish = true;
        super.finish();
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(hasPaused) {
            hasPaused = false;
            MediaManager.getInstance().resumeVideo();
            // Coming back hides the ongoing-call notification that onStop may have shown.
            NotificationManager.getInstance().activeCallingNotification(false);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key does not finish directly; SceneManager's preExit decides how to leave.
        SceneManager.getInstance().preExit();
    }
}
