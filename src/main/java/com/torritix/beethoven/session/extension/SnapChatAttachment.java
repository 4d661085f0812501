/*
 * File-style attachment for snap chat messages. toJson serializes it into a SnapChat-typed
 * payload, and the data constructor rebuilds it from JSON through load. The path, md5, url and
 * size fields are inherited from FileAttachment.
 */
package com.torritix.beethoven.session.extension;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;

public class SnapChatAttachment extends FileAttachment {

    private static final String KEY_MD5 = "md5";
    private static final String KEY_SIZE = "size";
    private static final String KEY_URL = "url";
    private static final String KEY_PATH = "path";

    public SnapChatAttachment() {

    }

    public SnapChatAttachment(JSONObject data) {
        this.load(data);
    }

    @Override
    public String toJson(boolean send) {
        JSONObject data = new JSONObject();
        try {
            // The local path is written only when not sending, so outgoing payloads omit it.
            if (!send) {
                if(!TextUtils.isEmpty(path)) {
                    data.put(KEY_PATH, path);
                }
            }
            if (!TextUtils.isEmpty(md5)) {
                data.put(KEY_MD5, md5);
            }
            data.put(KEY_URL, url);
            data.put(KEY_SIZE, size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return CustomAttachParser.packData(CustomAttachmentType.SnapChat, data);
    }

    private void load(JSONObject data) {
        path = data.getString(KEY_PATH);
        md5 = data.getString(KEY_MD5);
        url = data.getString(KEY_URL);
        // Size defaults to 0 when the key is absent, so data holding only a url loads with size 0.
        this.size = data.containsKey(KEY_SIZE) ? data.getLong(KEY_SIZE) : 0;
    }

}
