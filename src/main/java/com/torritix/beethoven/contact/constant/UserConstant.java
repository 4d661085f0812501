/*
 * Holds integer keys, numbered 1 to 7, that each identify one user profile attribute: nickname,
 * gender, birth date, phone, email, signature and alias.
 */
package com.torritix.beethoven.contact.constant;

public class UserConstant {

    /***********************************用户属性key*****************************************/
    public static final int KEY_NICKNAME = 1;
    public static final int KEY_GENDER = 2;
    public static final int KEY_BIRTH = 3;
    public static final int KEY_PHONE = 4;
    public static final int KEY_EMAIL = 5;
    public static final int KEY_SIGNATURE = 6;
    public static final int KEY_ALIAS = 7; //别名
}
