/*
 * Declares an empty type that LoginRequestCallback casts login results to.
 */
package com.torritix.beethoven.login;

public class UserInfo {

}
