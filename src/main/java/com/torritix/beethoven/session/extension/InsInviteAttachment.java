/*
 * Invitation attachment that keeps its JSON payload as a single object, unmodified.
 */
package com.torritix.beethoven.session.extension;

import com.alibaba.fastjson.JSONObject;

public class InsInviteAttachment extends CustomAttachment {

    private JSONObject data = null;

    public InsInviteAttachment() {
        super(CustomAttachmentType.InsInvite);
    }

    public InsInviteAttachment(JSONObject data) {
        this();
        this.data = data;
    }

    @Override
    protected void parseData(JSONObject data) {
        this.data = data;
    }

    @Override
    protected JSONObject packData() {
        return data;
    }

    public JSONObject getData() {
        return data;
    }
}
