/*
 * Supplies the user role, id and signing values that BDFWhiteBoard forwards to the SDK.
 */
package com.torritix.bdf.whiteboard;

public interface BDFWhiteBoardUserCallback {

    UserType getUserType();

    String getUserId();

    String getAccessKey();

    String getSignAlgorithm();

    String getSign(String timestamp);
}
