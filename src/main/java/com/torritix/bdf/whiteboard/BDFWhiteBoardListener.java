/*
 * Callbacks BDFWhiteBoard posts to the main thread for reconnects and readiness.
 */
package com.torritix.bdf.whiteboard;

public interface BDFWhiteBoardListener {

    void reconnectStart() throws Exception;

    void reconnectSuccess() throws Exception;

    void ready() throws Exception;
}
