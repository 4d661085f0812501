/*
 * Read-only view over a DataBody that exposes its data type, code and payload.
 */
package com.torritix.beethoven.whiteboard.framework.message.data;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.framework.message.DataBody;

public class Data {

  private final DataBody dataBody;

  public Data(DataBody dataBody) {
    this.dataBody = dataBody;
  }

  public DataType type() {
    return dataBody.getType();
  }

  /**
   * Unboxes the body's Short, so a null code throws NullPointerException.
   */
  public short code() {
    return dataBody.getCode();
  }

  public DataBody getDataBody() {
    return dataBody;
  }

  public <T> T toBean(final Class<T> clazz) throws MessageException {
    // Unchecked cast; a payload of another class fails only where the caller uses the result.
    return (T) dataBody.getData(clazz);
  }

}
