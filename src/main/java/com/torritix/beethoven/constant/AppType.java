/*
 * Names the two app roles and derives role strings from the shared isStudent switch: the current
 * role, its opposite, and plural forms made by appending "S".
 */
package com.torritix.beethoven.constant;

public enum AppType {

    // 学生端
    STUDENT ,

    // 教师端
    TEACHER ;

    //模块区分
    public static boolean isStudent = false;


    public static String getType() {
        return (isStudent ? STUDENT : TEACHER).name();
    }

    public static String getTypes() {
        return getType() + "S";
    }

    public static String getContraryType() {
        return (isStudent ? TEACHER : STUDENT).name();
    }

    public static String getContraryTypes() {
        return getContraryType() + "S";
    }
}
