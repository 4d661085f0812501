/*
 * Notified by the Client when its channel becomes active or inactive.
 */
package com.torritix.beethoven.whiteboard.framework.client;

public interface ServerRemoteHandler {

    void active() throws Exception;

    void inactive() throws Exception;

}
