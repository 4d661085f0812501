/*
 * Lists the group kinds: teaching, parent and open communication groups.
 */
package com.torritix.beethoven.constant.common;

public enum GroupType {
    // 教研组
    TEACHING_GROUP ,
    // 家长组
    PARENT_GROUP ,
    // 交流组（所有人）
    COMMUNICATE_GROUP
}
