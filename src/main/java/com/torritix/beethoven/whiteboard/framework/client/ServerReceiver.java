/*
 * Application callbacks that the Client runs on its single receiver thread: one for data messages
 * with id and page, one for system messages.
 */
package com.torritix.beethoven.whiteboard.framework.client;

import com.torritix.beethoven.whiteboard.framework.message.data.Data;
import com.torritix.beethoven.whiteboard.framework.message.data.DataPage;

public interface ServerReceiver {

    public void receiveDataMessage(long id, DataPage dataPage, Data data) throws Exception;

    public void receiveSystemMessage(com.torritix.beethoven.whiteboard.framework.message.system.System system) throws Exception;

}
