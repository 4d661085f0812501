/*
 * Stores the response in a volatile field, so a thread polling getResponse, as the blocking
 * sendRequest does, sees the write from the network thread.
 */
package com.torritix.beethoven.whiteboard.core;

import com.torritix.beethoven.whiteboard.core.massage.Message;

class SyncResponseCallback implements ResponseCallback {

	private volatile Message<?, ?> response;
	
	@Override
	public void callback(Message<?, ?> _response, Remote remote) throws Exception {
		this.response = _response;
	}
	
	public Message<?, ?> getResponse() {
		return response;
	}
}
