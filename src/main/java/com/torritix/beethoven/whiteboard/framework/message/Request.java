/*
 * Lets a message build its reply Message from a result of type T.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Message;

public interface Request<T> {

  public Message<?, ?> toResponse(T res);

}
