/*
 * A header-only Message: both constructors hand Message a null body, so toString shows only
 * version, id and header.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Body;
import com.torritix.beethoven.whiteboard.core.massage.Message;

public abstract class HeartbeatMessage extends Message<MessageHeader, Body> {

  public HeartbeatMessage(long id, MessageHeader header) {
    super(id, header, null);
  }

  public HeartbeatMessage(MessageHeader header) {
    super(header, null);
  }

  @Override
  public String toString() {
    return "HeartbeatMessage [version=" + getVersion() + ", id=" + id + ", header=" + header + "]";
  }
}
