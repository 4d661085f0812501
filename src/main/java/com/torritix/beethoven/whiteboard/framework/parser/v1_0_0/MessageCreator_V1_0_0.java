/*
 * Supplies the version 1.0.0 message classes to the generic MessageCreator: each factory method
 * returns the matching 1.0.0 type, and init registers one instance through the inherited
 * registerCreator.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;
import com.torritix.beethoven.whiteboard.framework.message.DataMessage;
import com.torritix.beethoven.whiteboard.framework.message.HeartbeatMessage;
import com.torritix.beethoven.whiteboard.framework.message.MessageCreator;
import com.torritix.beethoven.whiteboard.framework.message.SystemBody;
import com.torritix.beethoven.whiteboard.framework.message.SystemMessage;

/**
 * @brief message creator.
 * 
 */
public class MessageCreator_V1_0_0 extends MessageCreator {

	/**
	 * Called from the static block of Constants_V1_0_0; a MessageException thrown by registration
	 * is caught and dropped, so init returns normally in that case.
	 */
	static void init() {
		try {
			registerCreator(new MessageCreator_V1_0_0());
		} catch (MessageException e) {
		}
	}

	@Override
	protected Version version() {
		return Constants_V1_0_0.VERSION;
	}

	@Override
	protected HeartbeatMessage newHeartbeatMessage() {
		return new HeartbeatMessage_V1_0_0();
	}

	@Override
	protected DataMessage newDataMessage(MessageType messageType, DataBody body) {
		return new DataMessage_V1_0_0(messageType, body);
	}

	@Override
	protected SystemMessage newSystemMessage(MessageType messageType, SystemBody body) {
		// The body is passed through unchanged to SystemMessage_V1_0_0.
		return new SystemMessage_V1_0_0(messageType, body);
	}

}
