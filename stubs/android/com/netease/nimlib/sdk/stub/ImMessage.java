/* Internal part of the NetEase IM SDK stand-in: the IMMessage built from the IM server's message
 * objects (P2P); also the base of ChatRoomMessage. */
package com.netease.nimlib.sdk.stub;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.json.JSONObject;

public class ImMessage implements IMMessage {
    protected String uuid;
    protected String sessionId;
    protected SessionTypeEnum sessionType;
    protected String fromAccount;
    protected MsgTypeEnum msgType;
    protected String content;
    protected MsgAttachment attachment;
    protected long time;

    /**
     * A P2P message object of the IM server ({"uuid", "from", "to", "msgType", "content",
     * "attachment", "time"}) as seen by account me; custom attachments go through the parser.
     */
    static ImMessage fromJson(JSONObject o, String me) {
        ImMessage m = new ImMessage();
        m.uuid = o.optString("uuid");
        m.fromAccount = o.optString("from");
        String to = o.optString("to");
        m.sessionId = m.fromAccount.equals(me) ? to : m.fromAccount;
        m.sessionType = SessionTypeEnum.P2P;
        m.msgType = msgType(o.optString("msgType"));
        m.content = Im.optString(o, "content");
        if (m.msgType == MsgTypeEnum.custom) {
            m.attachment = Im.parseAttachment(Im.optString(o, "attachment"));
        }
        m.time = o.optLong("time");
        return m;
    }

    static MsgTypeEnum msgType(String name) {
        for (MsgTypeEnum type : MsgTypeEnum.values()) {
            if (type.name().equals(name)) {
                return type;
            }
        }
        return MsgTypeEnum.text;
    }

    @Override
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        return msgType;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public long getTime() {
        return time;
    }

    /** Out when this session's account sent it. */
    @Override
    public MsgDirectionEnum getDirect() {
        String me = ImSession.get().account();
        return fromAccount != null && fromAccount.equals(me) ? MsgDirectionEnum.Out : MsgDirectionEnum.In;
    }
}
