/*
 * Decodes version 1.0.0 messages from a ByteBuf: it reads a header property, then picks the body
 * by the header's namespace and wraps both in the matching message class. init registers one
 * instance with MessageHelper when Constants_V1_0_0 is initialised.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.Body;
import com.torritix.beethoven.whiteboard.core.massage.Header;
import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.MessageHelper;
import com.torritix.beethoven.whiteboard.core.massage.MessageParser;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.core.property.Property;

import io.netty.buffer.ByteBuf;

/**
 * @brief message parser V1_0_0.
 * 
 */
public class MessageParser_V1_0_0 implements MessageParser {

	static void init() {
		try {
			// A MessageException from registration is caught and dropped.
			MessageHelper.registerParser(new MessageParser_V1_0_0());
		} catch (MessageException e) {
		}
	}
	
	@Override
	public Version version() {
		return Constants_V1_0_0.VERSION;
	}

	@Override
	public Message<? extends Header, ? extends Body> decode(long id, ByteBuf byteBuf) throws MessageException {

		MessageHeader_V1_0_0 header = new MessageHeader_V1_0_0();
		// The header comes first in the buffer, so it has to be read before any body.
		header.fromProperty(Property.read(byteBuf));
		
		Message<? extends Header, ? extends Body> message = null;
		switch(header.getNamespace()){
			case Data:
				DataBody_V1_0_0 dataBody = new DataBody_V1_0_0();
				dataBody.fromProperty(Property.read(byteBuf));
				message = new DataMessage_V1_0_0(id, header, dataBody);
				break;
			case System:
				SystemBody_V1_0_0 systemBody = new SystemBody_V1_0_0();
				systemBody.fromProperty(Property.read(byteBuf));
				message = new SystemMessage_V1_0_0(id, header, systemBody);
				break;
			// Heartbeats carry no body, so nothing more is read from the buffer.
			case Heartbeat:
				message = new HeartbeatMessage_V1_0_0(id, header);
				break;
			// Any other namespace leaves message as null, and no body is read.
			default:
				break;
		}

		return message;
	}

}
