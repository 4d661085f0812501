/*
 * A user made of a role and an id string, encoded as a BeanProperty with tag 0x01 for the role
 * byte and tag 0x02 for the id. decode reads the same two tags and stores them through the
 * setters, which clear the inherited cache. toId joins the id and role name into one string key,
 * and equals and hashCode compare both fields.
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

public class User_V1_0_0 extends CachedMessageBean {

	private UserType_V1_0_0 userType;
	private String userId;

	public User_V1_0_0() {
	}

	public User_V1_0_0(UserType_V1_0_0 userType, String userId) {
		this.userType = userType;
		this.userId = userId;
	}

	public UserType_V1_0_0 getUserType() {
		return userType;
	}

	public synchronized void setUserType(UserType_V1_0_0 userType) {
		this.userType = userType;
		emptyCache();
	}

	public String getUserId() {
		return userId;
	}

	public synchronized void setUserId(String userId) {
		this.userId = userId;
		emptyCache();
	}

	@Override
	public Property<?> encode() throws MessageException {
		Map<Byte, Property<?>> map = new HashMap<Byte, Property<?>>();
		// getUserType() must be set; a user built with the no-arg constructor throws
		// NullPointerException here.
		map.put((byte) 0x01, new ByteProperty(getUserType().getCode()));
		map.put((byte) 0x02, new StringProperty(getUserId()));
		return new BeanProperty(map);
	}

	@Override
	public void decode(Property<?> property) throws MessageException {
		BeanProperty beanProperty = (BeanProperty) property;
		Property<?> p1 = beanProperty.getValue().get((byte) 0x01);
		Property<?> p2 = beanProperty.getValue().get((byte) 0x02);
		// An unrecognised role byte becomes Teacher, so decoding never rejects the role.
		setUserType(UserType_V1_0_0.valueOf(((ByteProperty) p1).getValue()));
		setUserId(((StringProperty) p2).getValue());
	}

	public String toId() {
		// The role is appended by enum name, e.g. id "42" with Strdent gives "42_Strdent"; a null
		// id gives "null_Strdent".
		return getUserId() + "_" + getUserType();
	}

	public boolean equalsWithId(String id) {
		return toId().equals(id);
	}

	@Override
	public String toString() {
		return "User [userType=" + userType + ", userId=" + userId + "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((userId == null) ? 0 : userId.hashCode());
		result = prime * result
				+ ((userType == null) ? 0 : userType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		User_V1_0_0 other = (User_V1_0_0) obj;
		if (userId == null) {
			if (other.userId != null)
				return false;
		} else if (!userId.equals(other.userId))
			return false;
		// Enum constants are singletons, so identity comparison is enough.
		if (userType != other.userType)
			return false;
		return true;
	}

}
