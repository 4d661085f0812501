package com.torritix.beethoven.whiteboard.core;

import com.torritix.beethoven.whiteboard.core.massage.Message;

/**
 * 通讯内容处理器
 *
 */
public interface MessageHandler {
	
	void receive(Message<?, ?> message, Remote remote) throws Exception;
	
	/**
	 * 收到请求请使用 callback.callback 发送响应.
	 * @param request
	 * @param remote
	 * @param callback
	 */
	void request(Message<?, ?> request, Remote remote, RequestCallback callback) throws Exception;
}
