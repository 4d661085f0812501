/*
 * Maps each whiteboard session command to the integer code carried in messages, with a lookup from
 * a code back to its command.
 */
package com.torritix.beethoven.whiteboard.message.commands;

public enum SessionCommand {
    NONE(-1),
    ENABLE(0),
    INIT_ENABLE(1),
    START(10),
    END(11),
    GET_STATUS(20),
    STATUS_RESPONSE(21),
    INVITE(30),
    INVITE_REJECT(31),
    INVITE_TIMEOUT(32),
    STAND_UP(33),
    SID_DOWN(34),
    HAND_UP(40),
    MUTE(50);

    private int value;

    SessionCommand(int value) {
        this.value = value;
    }

    /**
     * Scans every constant in turn; a code that matches none, such as 99, yields NONE rather than
     * null.
     */
    public static SessionCommand statusOfValue(int status) {
        for (SessionCommand sessionCommand : values()) {
            if (sessionCommand.getValue() == status) {
                return sessionCommand;
            }
        }
        return NONE;
    }

    public int getValue() {
        return value;
    }
}
