/*
 * Receives session events: ready after the first login, each incoming data message with its page,
 * and reconnect start and success.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.framework.message.data.Data;

public interface WhiteboardSDKListener {

    public void ready() throws Exception;

    public void receiveDataMessage(Page page, Data data) throws Exception;

    public void reconnectStart() throws Exception;

    public void reconnectSuccess() throws Exception;

}
