package com.torritix.beethoven.whiteboard.core;

/**
 * 异常处理器
 *
 */
public interface ExceptionHandler {

	/**
	 * 异常处理，并返回是否关闭连接
	 * @param cause
	 * @param remote
	 * @return
	 */
	boolean handle(Throwable cause, Remote remote) throws Exception;
}
