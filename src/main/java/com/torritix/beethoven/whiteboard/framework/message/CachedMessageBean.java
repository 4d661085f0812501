/*
 * Keeps the encoded Property of a message bean so it is built at most once until invalidated.
 * toProperty calls the subclass encode on a miss, fromProperty decodes and then keeps the incoming
 * property as the cache, and subclasses call emptyCache after changing a field. resetCache,
 * emptyCache, toProperty and fromProperty all lock the instance.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.MessageBean;
import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.Property;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.UnpooledByteBufAllocator;

public abstract class CachedMessageBean implements MessageBean {

  /**
   * Transient, so Java serialization leaves it out and a deserialized bean encodes afresh on its
   * first toProperty.
   */
  private transient Property<?> property;

  protected synchronized void resetCache(Property<?> property) {
    this.property = property;
  }
  
  protected synchronized void emptyCache(){
    this.property = null;
  }

  @Override
  public synchronized Property<?> toProperty() throws MessageException {
    if (property == null) {
      property = encode();
    }
    return property;
  }

  @Override
  public synchronized void fromProperty(Property<?> prop) throws MessageException {
    // Decoding runs first, so a decode that throws leaves the old cache in place.
    decode(prop);
    this.resetCache(prop);
  }

  public byte[] toBytes() throws MessageException {
    // A heap buffer of the encoded length, as array() needs one and returns all of its bytes.
    ByteBuf bf = UnpooledByteBufAllocator.DEFAULT.heapBuffer(toProperty().length());
    toProperty().writeTo(bf);
    return bf.array();
  }

  protected abstract void decode(Property<?> prop) throws MessageException;

  protected abstract Property<?> encode() throws MessageException;

}
