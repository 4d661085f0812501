/*
 * Whiteboard attachment carrying a SessionCommand and optional ext text, converted to and from a
 * JSON object with the keys command and ext.
 */
package com.torritix.beethoven.session.extension;

import com.alibaba.fastjson.JSONObject;
import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;

public class WBAttachment extends CustomAttachment {

    private static final String KEY_COMMAND = "command";
    private static final String KEY_EXT = "ext";

    private SessionCommand meetingOptCommand;
    private String ext;

    public WBAttachment() {
        super(CustomAttachmentType.WB);
    }

    public WBAttachment(SessionCommand meetingOptCommand) {
        this();
        this.meetingOptCommand = meetingOptCommand;
    }

    public WBAttachment(SessionCommand meetingOptCommand, String ext) {
        this();
        this.meetingOptCommand = meetingOptCommand;
        this.ext = ext;
    }

    @Override
    protected void parseData(JSONObject data) {
        // The command is stored as its integer value and mapped back to a SessionCommand through
        // statusOfValue.
        this.meetingOptCommand = SessionCommand.statusOfValue(data.getIntValue(KEY_COMMAND));
        this.ext = data.getString(KEY_EXT);
    }

    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        // meetingOptCommand must be set before packing; the no-arg constructor leaves it null
        // until parseData runs, and packing then throws NullPointerException.
        data.put(KEY_COMMAND, meetingOptCommand.getValue());
        data.put(KEY_EXT, ext);
        return data;
    }

    public SessionCommand getMeetingOptCommand() {
        return meetingOptCommand;
    }

    public String getExt() {
        return ext;
    }
}
