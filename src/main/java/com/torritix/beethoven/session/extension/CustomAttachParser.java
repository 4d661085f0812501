/*
 * Turns an attachment's JSON text into a CustomAttachment subclass chosen by its integer "type"
 * field, and builds the same {"type", "data"} envelope for outgoing attachments through packData,
 * which CustomAttachment.toJson calls. An unknown type yields null.
 */
package com.torritix.beethoven.session.extension;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nim.uikit.common.util.log.LogUtil;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachmentParser;

/**
 * 自定义附件的解析与打包，应用启动时注册给云信
 */
public class CustomAttachParser implements MsgAttachmentParser {

    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    @Override
    public MsgAttachment parse(String json) {
        CustomAttachment attachment = null;
        try {
            JSONObject object = JSON.parseObject(json);
            int type = object.getIntValue(KEY_TYPE);
            JSONObject data = object.getJSONObject(KEY_DATA);
            switch (type) {
                case CustomAttachmentType.WB:
                    attachment = new WBAttachment();
                    break;
                case CustomAttachmentType.InsInvite:
                    attachment = new InsInviteAttachment();
                    break;
                // SnapChat is built from data in its constructor and returned at once; the other
                // two cases start empty and are filled by fromJson below.
                case CustomAttachmentType.SnapChat:
                    return new SnapChatAttachment(data);
                default:
                    break;
            }
            if (attachment != null) {
                attachment.fromJson(data);
            }
        } catch (Exception e) {
            // Malformed JSON or an exception while filling lands here; if fromJson threw, the
            // partly filled attachment is still returned.
            LogUtil.e("CustomAttachParser", "parse fail: " + json, e);
        }
        return attachment;
    }

    /**
     * A null data leaves out the "data" key, which parse then reads as null, so fromJson skips
     * parseData.
     */
    public static String packData(int type, JSONObject data) {
        JSONObject object = new JSONObject();
        object.put(KEY_TYPE, type);
        if (data != null) {
            object.put(KEY_DATA, data);
        }
        return object.toJSONString();
    }
}
