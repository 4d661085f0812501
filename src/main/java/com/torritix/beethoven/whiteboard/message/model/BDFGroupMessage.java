/*
 * Describes a group message raised by the app itself: a session command, an optional ext string,
 * and whether the sender is included. The private constructor means instances come only from the
 * four factories, and the getters let nothing change a message after it is built.
 */
package com.torritix.beethoven.whiteboard.message.model;

import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;

/**
 * 业务中主动发起的群消息
 */
public class BDFGroupMessage {

    private SessionCommand command;
    /**
     * Null when a factory without an ext argument was used.
     */
    private String ext;
    /**
     * True only through the newMessageContainSelf factories and false for the others.
     */
    private boolean containSelf;

    public SessionCommand getCommand() {
        return command;
    }

    public String getExt() {
        return ext;
    }

    public boolean isContainSelf() {
        return containSelf;
    }

    private BDFGroupMessage() {
        super();
    }

    public static BDFGroupMessage newMessage(SessionCommand action) {
        BDFGroupMessage message = new BDFGroupMessage();
        message.command = action;
        return message;
    }

    public static BDFGroupMessage newMessage(SessionCommand action, String ext) {
        BDFGroupMessage message = new BDFGroupMessage();
        message.command = action;
        message.ext = ext;
        return message;
    }

    public static BDFGroupMessage newMessageContainSelf(SessionCommand action) {
        BDFGroupMessage message = new BDFGroupMessage();
        message.command = action;
        message.containSelf = true;
        return message;
    }

    public static BDFGroupMessage newMessageContainSelf(SessionCommand action, String ext) {
        BDFGroupMessage message = new BDFGroupMessage();
        message.command = action;
        message.ext = ext;
        message.containSelf = true;
        return message;
    }

}
