/*
 * Version 1.0.0 system message. The first constructor builds a fresh header in the System
 * namespace for the given message type, while the second rebuilds a message from a known id and
 * header. toResponse wraps a System reply in a new Response message that carries this message's
 * id, so the reply can be paired with its request.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.MessageHeader;
import com.torritix.beethoven.whiteboard.framework.message.MessageNamespace;
import com.torritix.beethoven.whiteboard.framework.message.SystemBody;
import com.torritix.beethoven.whiteboard.framework.message.SystemMessage;
import com.torritix.beethoven.whiteboard.framework.message.system.System;

/**
 * @see {@link SystemMessage}
 */
public class SystemMessage_V1_0_0 extends SystemMessage {
	public SystemMessage_V1_0_0(MessageType messageType, SystemBody systemMessageBody) {
		super(new MessageHeader_V1_0_0(messageType, MessageNamespace.System), systemMessageBody);
	}

	public SystemMessage_V1_0_0(long id, MessageHeader header, SystemBody systemMessageBody) {
		super(id, header, systemMessageBody);
	}

	@Override
	public Message<?, ?> toResponse(System response) {
		SystemMessage_V1_0_0 m = new SystemMessage_V1_0_0(MessageType.Response, new SystemBody_V1_0_0(response));
		// The constructor used above takes no id, so it is copied afterwards.
		m.id = getId();
		return m;
	}

	@Override
	public Version getVersion() {
		return Constants_V1_0_0.VERSION;
	}
}
