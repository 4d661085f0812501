/*
 * Immutable pairing of a user's role with their user id.
 */
package com.torritix.bdf.whiteboard;

public class User {
	
	private final UserType userType;
	
	private final String userId;

	public User(UserType userType, String userId) {
		this.userType = userType;
		this.userId = userId;
	}
	
	public UserType getUserType() {
		return userType;
	}

	public String getUserId() {
		return userId;
	}

}
