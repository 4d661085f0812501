/*
 * A Message pairing a MessageHeader with a SystemBody, with the same two constructor forms as the
 * data message.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Message;

/**
 * As a Request over system.System, concrete subclasses must turn such a result into a reply
 * through toResponse.
 */
public abstract class SystemMessage extends Message<MessageHeader, SystemBody>
    implements Request<com.torritix.beethoven.whiteboard.framework.message.system.System> {

  public SystemMessage(long id, MessageHeader header, SystemBody body) {
    super(id, header, body);
  }

  public SystemMessage(MessageHeader header, SystemBody body) {
    super(header, body);
  }

  @Override
  public String toString() {
    return "SystemMessage [version=" + getVersion() + ", id=" + id + ", header=" + header + ", body=" + body + "]";
  }

}
