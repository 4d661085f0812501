/*
 * Message header holding a namespace and a message type; each setter locks the instance and drops
 * the cached encoding, so the next toProperty encodes the new values.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Header;
import com.torritix.beethoven.whiteboard.core.massage.MessageType;

public abstract class MessageHeader extends CachedMessageBean implements Header {

  private MessageNamespace namespace;

  /**
   * Defaults to MessageType.Message; the no-argument constructor also leaves namespace null.
   */
  private MessageType messageType = MessageType.Message;

  public MessageHeader() {
    super();
  }

  public MessageHeader(MessageType messageType, MessageNamespace namespace) {
    super();
    this.namespace = namespace;
    this.messageType = messageType;
  }

  public MessageNamespace getNamespace() {
    return namespace;
  }

  public synchronized void setNamespace(MessageNamespace namespace) {
    this.namespace = namespace;
    this.emptyCache();
  }

  @Override
  public MessageType getMessageType() {
    return messageType;
  }

  public synchronized void setMessageType(MessageType messageType) {
    this.messageType = messageType;
    this.emptyCache();
  }
}
