/*
 * Holds a system-type byte and a System payload, and converts them to and from a BeanProperty
 * keyed by byte tags: tag 0x01 carries the type and tag 0x80 carries the payload, or a
 * NullProperty when there is none. decode reads both tags back, sets the type first and then
 * passes that type with the raw payload property to SystemHelper_V1_0_0.parseSystem. Setters and
 * the codec methods are synchronized, and each setter clears the inherited cache so a later
 * encoding reflects the change.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.NullProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.framework.message.SystemBody;
import com.torritix.beethoven.whiteboard.framework.message.system.System;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system.SystemHelper_V1_0_0;

import java.util.HashMap;
import java.util.Map;

/**
 * @see {@link SystemBody}
 */
public class SystemBody_V1_0_0 extends SystemBody {
	private byte type;
	private System data;

	public SystemBody_V1_0_0(){}

	/**
	 * The type is taken from the payload itself, so data must not be null here.
	 */
	public SystemBody_V1_0_0(System data){
		super();
		this.type = data.systemType();
		this.data = data;
	}

	public byte getType() {
		return type;
	}

	public synchronized void setType(byte type) {
		this.type = type;
		emptyCache();
	}

	@Override
	public System getData() {
		return data;
	}

	public synchronized void setData(System data) {
		this.data = data;
		emptyCache();
	}

	@Override
	public synchronized Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		map.put((byte) 0x01, new ByteProperty(getType()));

		if (getData() == null) {
			map.put((byte) 0x80, new NullProperty());
		}
		else {
			// The payload encodes itself; its layout is left to the System implementation.
			map.put((byte) 0x80, data.toProperty());
		}
		return new BeanProperty(map);
	}

	@Override
	public synchronized void decode(Property<?> property) throws MessageException {
		// The casts are unchecked: input that is not a BeanProperty throws ClassCastException, and
		// a missing 0x01 tag makes p1 null and fails on getValue().
		BeanProperty beanProperty = (BeanProperty) property;
		Property<?> p1 = beanProperty.getValue().get((byte) 0x01);
		Property<?> p2 = beanProperty.getValue().get((byte) 0x80);
		setType(((ByteProperty) p1).getValue());
		// This must run after setType because parseSystem reads the type through getType() to
		// choose how to read p2.
		setData(SystemHelper_V1_0_0.parseSystem(getType(), p2));
	}

	@Override
	protected Version version() {
		return Constants_V1_0_0.VERSION;
	}

	@Override
	public String toString(){
		return "SystemBody{type=" + type + ", data=" + data + "}";
	}

}
