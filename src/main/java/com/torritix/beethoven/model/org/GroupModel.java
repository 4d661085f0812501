/*
 * Holds a group with its id, name and chat room id.
 */
package com.torritix.beethoven.model.org;

import java.io.Serializable;

/**
 * 班组（临时班级），带聊天室
 */
public class GroupModel implements Serializable {

    private long id;
    private String name;
    private String imChatroomId;

    public String getImChatroomId() {
        return imChatroomId;
    }
}
