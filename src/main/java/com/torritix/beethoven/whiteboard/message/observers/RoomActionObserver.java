package com.torritix.beethoven.whiteboard.message.observers;

import com.torritix.beethoven.whiteboard.message.commands.SessionCommand;

/**
 * 消息控制
 */
public interface RoomActionObserver {
    /**
     * 收到聊天室 消息控制消息
     * @param roomId 当前房间id
     * @param command 消息控制序列
     */
    boolean onActionIncoming(String roomId, SessionCommand command, String account);
}
