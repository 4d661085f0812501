/*
 * Receives custom point-to-point notifications from the NIM SDK, parses their JSON content and,
 * for whiteboard notifications only, passes the sender, the command code and the ext string to
 * every registered observer. registerObservers empties the observer list before subscribing or
 * unsubscribing with the SDK, so P2P observers have to be registered after it. Unlike room
 * actions, every observer receives each notification and none can stop the others.
 */
package com.torritix.beethoven.whiteboard.message.dispatcher;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torritix.beethoven.session.extension.CustomAttachmentType;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;
import com.torritix.beethoven.whiteboard.message.observers.P2PNotificationObserver;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.model.CustomNotification;

import java.util.ArrayList;
import java.util.List;

public class NimNotificationDispatcher implements Observer<CustomNotification> {
    private static final String TAG = "WB-" + NimNotificationDispatcher.class.getSimpleName();

    private List<P2PNotificationObserver> observers = new ArrayList<>();

    public static NimNotificationDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 注册消息监听
     */
    public void registerObservers(boolean register) {
        // Runs whether register is true or false, so earlier registrations are dropped either way.
        observers.clear();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(this, register);
    }

    /**
     * Each observer is kept once, and observers are called in registration order.
     */
    public void registerP2PNotificationObserver(P2PNotificationObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    @Override
    public void onEvent(CustomNotification customNotification) {
        // 解析数据
        try {
            // Expects content shaped as a type field and a data object with command and ext. Any
            // exception while parsing or reading, such as content that is not a JSON object, is
            // caught below and the notification is dropped.
            JSONObject obj = JSON.parseObject(customNotification.getContent());
            // fastjson's getIntValue returns 0 when the key is absent.
            int type = obj.getIntValue("type"); // 获取类型
            JSONObject data = obj.getJSONObject("data");
            if (type == CustomAttachmentType.WB) { // 如果是点对点白板通知，只接收自己感兴趣的
                String ext = data.getString("ext");
                int command = data.getIntValue("command");
                // statusOfValue is used only for the log line; observers receive the raw integer
                // code.
                LogUtil.d(TAG, "接到点对点白板通知：" + SessionCommand.statusOfValue(command) + ",扩展信息：" + ext + ",发送方：" + customNotification.getFromAccount());
                // 依次调用所有接收点对点通知的接口
                for (P2PNotificationObserver observer : observers) {
                    observer.onNotificationIncoming(customNotification.getFromAccount(), command, ext);
                }
            }
        } catch (Exception e) {

        }
    }

    static class InstanceHolder {
        final static NimNotificationDispatcher instance = new NimNotificationDispatcher();
    }
}
