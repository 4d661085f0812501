/*
 * Identifies whiteboard messages for the IM kit's message filter. init registers a lazily created
 * single instance with MessageFilter. Both isWBMessage overloads, one for messages and one for
 * recent contacts, apply the same test. They return true only for a custom-type item whose
 * attachment is a CustomAttachment of type WB.
 */
package com.torritix.beethoven.session.extension;

import com.netease.nim.uikit.business.session.util.MessageFilter;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

public class BDFWBMessageFilter implements MessageFilter.WBMessageFilter {

    private static BDFWBMessageFilter getInstance() {
        return InstanceHolder.instance;
    }

    public static void init() {
        MessageFilter.setFilter(getInstance());
    }

    /**
     * Any failed check, including a null attachment or a different attachment class, falls through
     * to false.
     */
    @Override
    public boolean isWBMessage(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.custom) {
            if (message.getAttachment() != null) {
                if (message.getAttachment() instanceof CustomAttachment) {
                    CustomAttachment wbAttachment = (CustomAttachment) message.getAttachment();
                    if(wbAttachment.getType() == CustomAttachmentType.WB) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Mirrors the IMMessage overload; keep the two in step when the test changes.
     */
    @Override
    public boolean isWBMessage(RecentContact message) {
        if (message.getMsgType() == MsgTypeEnum.custom) {
            if (message.getAttachment() != null) {
                if (message.getAttachment() instanceof CustomAttachment) {
                    CustomAttachment wbAttachment = (CustomAttachment) message.getAttachment();
                    if(wbAttachment.getType() == CustomAttachmentType.WB) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The instance is created when InstanceHolder is first loaded, on the first getInstance call,
     * and class initialization makes that happen once.
     */
    static class InstanceHolder {
        static final BDFWBMessageFilter instance = new BDFWBMessageFilter();
    }

}
