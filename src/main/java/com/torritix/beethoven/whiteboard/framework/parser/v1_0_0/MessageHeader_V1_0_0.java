/*
 * Encodes a message header, its message type and namespace, as a BeanProperty that holds two byte
 * codes, and decodes it back through the setters of MessageHeader. The parser creates one with the
 * no-argument constructor and fills it through fromProperty, while senders use the two-argument
 * constructor.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.framework.message.MessageHeader;
import com.torritix.beethoven.whiteboard.framework.message.MessageNamespace;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief message header V1.0.0
 * 
 */
public class MessageHeader_V1_0_0 extends MessageHeader {

	public MessageHeader_V1_0_0() {
	}

	public MessageHeader_V1_0_0(MessageType messageType, MessageNamespace namespace) {
		super(messageType, namespace);
	}

	@Override
	public Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		
		// Key 1 holds the message type code and key 2 the namespace code; decode depends on the
		// same keys.
		map.put((byte) 0b1, new ByteProperty(getMessageType().getCode()));
		map.put((byte) 0b10, new ByteProperty(getNamespace().getCode()));
		
		return new BeanProperty(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void decode(Property<?> property) throws MessageException {
		BeanProperty subProperty = (BeanProperty) property;
		Property<?> messageTypeProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b1);
		Property<?> namespaceProperty = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b10);
		// Both entries must be ByteProperty values; each code is mapped back to its enum constant
		// through that enum's valueOf.
		setMessageType(MessageType.valueOf(((ByteProperty)messageTypeProperty).getValue()));
		setNamespace(MessageNamespace.valueOf(((ByteProperty)namespaceProperty).getValue()));
	}

	@Override
	public String toString() {
		return "MessageHeader{" + "messageType=" + getMessageType() + ", namespace=" + getNamespace() + '}';
	}

}
