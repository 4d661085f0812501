/*
 * Static helpers that wrap a data or system body in a framework message and hand it to a Remote.
 * Plain sends return the long result of the remote's sendMessage. Requests block on sendRequest
 * for a reply and unwrap that reply's system body.
 */
package com.torritix.beethoven.whiteboard.framework;

import com.torritix.beethoven.whiteboard.core.Remote;
import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.MessageCreator;
import com.torritix.beethoven.whiteboard.framework.message.SystemBody;
import com.torritix.beethoven.whiteboard.framework.message.SystemMessage;

public class Sender {

    public static long sendDataMessage(DataBody dataBody, Remote remote) throws Exception{
        return remote.sendMessage(MessageCreator.createDataMessage(MessageType.Message, dataBody));
    }

    public static long sendSystemMessage(SystemBody systemBody, Remote remote) throws Exception{
        return remote.sendMessage(MessageCreator.createSystemMessage(MessageType.Message, systemBody));
    }

    public static SystemBody sendSystemRequest(SystemBody request, Remote remote) throws Exception{
        Message msg = remote.sendRequest(MessageCreator.createSystemMessage(MessageType.Request, request));
        // A null reply yields null. A non-null reply is cast to SystemMessage, so a reply of any
        // other message class throws ClassCastException.
        return msg == null ? null : ((SystemMessage) msg).getBody();
    }

    /**
     * Same as the overload above, except that timeoutMs in milliseconds is passed through to the
     * remote's timed request call.
     */
    public static SystemBody sendSystemRequest(SystemBody request, Remote remote, long timeoutMs) throws Exception{
        Message msg = remote.sendRequest(MessageCreator.createSystemMessage(MessageType.Request, request), timeoutMs);
        return msg == null ? null : ((SystemMessage) msg).getBody();
    }
}
