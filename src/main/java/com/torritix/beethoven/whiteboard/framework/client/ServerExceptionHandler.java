/*
 * Receives channel errors from the Client; its boolean verdict is returned unchanged.
 */
package com.torritix.beethoven.whiteboard.framework.client;

public interface ServerExceptionHandler {

    boolean handle(Throwable cause) throws Exception;
}
