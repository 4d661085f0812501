/* Stand-in for the NIM UIKit's message view holder registry: which MsgViewHolderBase shows a
 * message, by its attachment class (NimUIKit.registerMsgItemViewHolder). */
package com.netease.nim.uikit.business.session.viewholder;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.HashMap;
import java.util.Map;

public class MsgViewHolderFactory {
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders = new HashMap<>();

    public static synchronized void register(Class<? extends MsgAttachment> attach, Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attach, viewHolder);
    }

    /**
     * The holder registered for the attachment's class (or a superclass of it); null when none.
     */
    public static synchronized Class<? extends MsgViewHolderBase> getViewHolderByType(IMMessage message) {
        MsgAttachment attachment = message.getAttachment();
        if (attachment == null) {
            return null;
        }
        for (Class<?> clazz = attachment.getClass(); clazz != null; clazz = clazz.getSuperclass()) {
            Class<? extends MsgViewHolderBase> holder = viewHolders.get(clazz);
            if (holder != null) {
                return holder;
            }
        }
        return null;
    }
}
