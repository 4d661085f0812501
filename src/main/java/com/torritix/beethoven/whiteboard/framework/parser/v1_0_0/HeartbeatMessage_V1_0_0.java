/*
 * Version 1.0.0 heartbeat message, which has a header but no body.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.HeartbeatMessage;
import com.torritix.beethoven.whiteboard.framework.message.MessageHeader;
import com.torritix.beethoven.whiteboard.framework.message.MessageNamespace;

/**
 * @brief heartbeat message.
 * 
 */
public class HeartbeatMessage_V1_0_0 extends HeartbeatMessage {

	/**
	 * New heartbeats always use message type Message in the Heartbeat namespace.
	 */
	public HeartbeatMessage_V1_0_0() {
		super(new MessageHeader_V1_0_0(MessageType.Message, MessageNamespace.Heartbeat));
	}

	/**
	 * Used by the parser to wrap a decoded id and header.
	 */
	public HeartbeatMessage_V1_0_0(long id, MessageHeader header) {
		super(id, header);
	}

	@Override
	public Version getVersion() {
		return Constants_V1_0_0.VERSION;
	}

}
