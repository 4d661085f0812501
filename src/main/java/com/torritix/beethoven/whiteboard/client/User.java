/*
 * Immutable user identity made of a type and an id. toUser_V1_0_0 builds the v1.0.0 protocol user
 * by converting the type through its byte code.
 */
package com.torritix.beethoven.whiteboard.client;

import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0;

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

    User_V1_0_0 toUser_V1_0_0() {
        return new User_V1_0_0(userType.toUserType_V1_0_0(), userId);
    }

}
