/*
 * Notified when a channel's Remote is registered or removed.
 */
package com.torritix.beethoven.whiteboard.core;

/**
 * 远端处理器
 *
 */
public interface RemoteHandler {

	void active(Remote remote) throws Exception;
	
	void inactive(Remote remote) throws Exception;
}
