/*
 * A Message pairing a MessageHeader with a DataBody; both constructors pass straight to Message,
 * one with an explicit id, and toString lists version, id, header and body.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Message;

public abstract class DataMessage extends Message<MessageHeader, DataBody> {

  public DataMessage(long id, MessageHeader header, DataBody body) {
    super(id, header, body);
  }

  public DataMessage(MessageHeader header, DataBody body) {
    super(header, body);
  }

  @Override
  public String toString() {
    return "DataMessage [version=" + getVersion() + ", id=" + id + ", header=" + header + ", body=" + body + "]";
  }
}
