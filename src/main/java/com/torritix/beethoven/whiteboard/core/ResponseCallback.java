/*
 * Receives a response matched by id, with the Remote it arrived on.
 */
package com.torritix.beethoven.whiteboard.core;

import com.torritix.beethoven.whiteboard.core.massage.Message;

/**
 * 请求响应回呼
 *
 */
public interface ResponseCallback {

	void callback(Message<?, ?> response, Remote remote) throws Exception;
}
