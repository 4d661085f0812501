/*
 * Identifies a session by a type and an id string, encodes both into a BeanProperty under keys 1
 * and 2, and rebuilds them in decode through the setters, which clear the cache. toId gives a
 * string key for the pair, and equals and hashCode compare the same two fields.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.StringProperty;
import com.torritix.beethoven.whiteboard.framework.message.CachedMessageBean;

import java.util.HashMap;
import java.util.Map;

/**
 * @brief session V1_0_0.
 * 
 */
public class Session_V1_0_0 extends CachedMessageBean {
	/** session type! */
	private SessionType_V1_0_0 sessionType;
	/** session id! */
	private String sessionId;

	public Session_V1_0_0() {
	}

	public Session_V1_0_0(SessionType_V1_0_0 sessionType, String sessionId) {
		this.sessionType = sessionType;
		this.sessionId = sessionId;
	}

	public SessionType_V1_0_0 getSessionType() {
		return sessionType;
	}

	synchronized
	public void setSessionType(SessionType_V1_0_0 sessionType) {
		this.sessionType = sessionType;
		emptyCache();
	}

	public String getSessionId() {
		return sessionId;
	}

	synchronized
	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
		emptyCache();
	}

	@Override
	public Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		
		// The type is stored as its byte code; decode maps it back with
		// SessionType_V1_0_0.valueOf, which turns any code other than 1 or 2 into Unknown.
		map.put((byte) 0b1, new ByteProperty(getSessionType().getCode()));
		map.put((byte) 0b10, new StringProperty(getSessionId()));
		
		return new BeanProperty(map);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void decode(Property<?> property) throws MessageException {
		BeanProperty subProperty = (BeanProperty) property;
		Property<?> sessionType = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b1);
		Property<?> sessionId = ((Map<Byte, Property<?>>)subProperty.getValue()).get((byte) 0b10);
		setSessionType(SessionType_V1_0_0.valueOf(((ByteProperty)sessionType).getValue()));
		setSessionId((((StringProperty)sessionId).getValue()));
	}

	public String toId() {
		// Joins the id and the enum name, so id "abc" with type O2O gives "abc_O2O".
		return getSessionId() + "_" + getSessionType();
	}

	public boolean equalsWithId(String id) {
		// Compares against the toId form, so the argument must include the type suffix.
		return toId().equals(id);
	}
	
	@Override
	public String toString() {
		return "Session [sessionType=" + sessionType + ", sessionId=" + sessionId + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines both fields with the multiplier 31; a null field adds 0.
		result = prime * result + ((sessionId == null) ? 0 : sessionId.hashCode());
		result = prime * result + ((sessionType == null) ? 0 : sessionType.hashCode());
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so an instance of a subclass never equals a
		// Session_V1_0_0.
		if (getClass() != obj.getClass())
			return false;
		Session_V1_0_0 other = (Session_V1_0_0) obj;
		if (sessionId == null) {
			if (other.sessionId != null)
				return false;
		} else if (!sessionId.equals(other.sessionId))
			return false;
		// Enum constants are singletons, so comparing by identity is enough and also treats two
		// null types as equal.
		if (sessionType != other.sessionType)
			return false;
		return true;
	}

}
