/*
 * Binds data messages to version 1.0.0 through getVersion.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.DataMessage;
import com.torritix.beethoven.whiteboard.framework.message.MessageHeader;
import com.torritix.beethoven.whiteboard.framework.message.MessageNamespace;

/**
 * @brief data message.
 * 
 */
public class DataMessage_V1_0_0 extends DataMessage {

	/**
	 * Builds an outgoing message, creating a fresh 1.0.0 header in the Data namespace for the
	 * given message type.
	 */
	public DataMessage_V1_0_0(MessageType messageType, DataBody body) {
		super(new MessageHeader_V1_0_0(messageType, MessageNamespace.Data), body);
	}

	/**
	 * Used when decoding: keeps the given id and the header that was already decoded.
	 */
	public DataMessage_V1_0_0(long id, MessageHeader header, DataBody body) {
		super(id, header, body);
	}

	@Override
	public Version getVersion() {
		return Constants_V1_0_0.VERSION;
	}

}
