/*
 * Enumerates the ways an audio or video call session can end, each holding a string resource that
 * showMessage displays as a toast. Callers pick a constant and call showMessage to tell the user
 * why the session ended.
 */
package com.torritix.beethoven.whiteboard.shell.constant;

import com.torritix.beethoven.R;
import com.netease.nim.uikit.common.ui.dialog.CommonToast;

public enum ExitType {

    /**
     * SILENCE stores -1, so ending with it shows no toast.
     */
    SILENCE(-1),

    /**
     * 对方为忙线状态
     */
    PEER_BUSY(R.string.callee_busy),
    /**
     * 用户无响应
     */
    PEER_NO_RESPONSE(R.string.target_no_response),
    /**
     * 对方点击取消
     */
    SYNC_CANCEL(R.string.callee_cancel),
    /**
     * 对方点击拒绝
     */
    SYNC_REJECT(R.string.callee_reject),
    /**
     * 对方点击挂断
     */
    SYNC_HANGUP(R.string.target_has_finish_session),
    /**
     * 对方结束会话
     */
    END(R.string.message_session_end),
    /**
     * 自己因为网络问题导致的断线
     */
    NET_ERROR(R.string.avchat_net_error_then_quit),
    /**
     * 对方因为网络问题导致的断线
     */
    SYNC_NET_ERROR(R.string.connect_none_else),
    /**
     * 呼叫失败
     */
    CALL_FAIL(R.string.avchat_call_failed),
    /**
     * 建立连接失败
     */
    CONNECT_FAIL(R.string.avchat_fail_build_conn),
    /**
     * 打开摄像头或者扬声器，采集设备失败
     */
    OPEN_DEVICE_ERROR(R.string.avchat_device_no_ready),
    /**
     * 无效的channel id
     */
    INVALIDE_CHANNELID(R.string.avchat_invalid_channel_id),
    /**
     * 低版本不兼容，需要更新版本
     */
    PROTOCOL_INCOMPATIBLE_SELF_LOWER(R.string.avchat_local_protocol_low_version),

    PROTOCOL_INCOMPATIBLE_PEER_LOWER(R.string.avchat_peer_protocol_low_version);

    /**
     * String resource id for the toast, or -1 for none.
     */
    private final int message;

    ExitType(int message) {
        this.message = message;
    }

    /**
     * Only non-negative ids reach CommonToast; the -1 of SILENCE is filtered out here.
     */
    public void showMessage() {
        if (message > -1) {
            CommonToast.show(message);
        }
    }
}
