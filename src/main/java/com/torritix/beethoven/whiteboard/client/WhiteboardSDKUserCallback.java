/*
 * Supplies the user identity, access key and signature used to build every login request.
 */
package com.torritix.beethoven.whiteboard.client;

public interface WhiteboardSDKUserCallback {

    public String getUserId();

    public UserType getUserType();

    public String getAccessKey();

    public String getSign(String timestamp);

    public String getSignAlgorithm();

}
