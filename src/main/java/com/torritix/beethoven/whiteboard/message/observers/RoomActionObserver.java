package com.torritix.beethoven.whiteboard.message.observers;

import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;

/**
 * 消息控制
 */
public interface RoomActionObserver {
    /**
     * 收到聊天室 消息控制消息
     * @param account 发送方
     * @param command 消息控制序列
     */
    boolean onActionIncoming(String account, SessionCommand command, String data);
}
