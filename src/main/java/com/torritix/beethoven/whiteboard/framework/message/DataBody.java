/*
 * Abstract body of a data message: send type, data type and code, page, timestamp and the payload
 * read as a given class, with the encoding cached through CachedMessageBean.
 */
package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Body;
import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.massage.Version;
import com.torritix.beethoven.whiteboard.framework.message.data.DataPage;
import com.torritix.beethoven.whiteboard.framework.message.data.DataType;

public abstract class DataBody extends CachedMessageBean implements Body {

  public abstract byte getSendType();

  public abstract void setSendType(byte sendType);

  public abstract DataType getType();

  public abstract Short getCode();

  public abstract Object getData(Class<?> clazz) throws MessageException;

  public abstract DataPage getPage();

  public abstract void setPage(DataPage page);

  public abstract long getTimestamp();

  public abstract void setTimestamp(long timestamp);

  /**
   * Declared abstract again, so each concrete body must supply its own bytes instead of inheriting
   * the cached-property form.
   */
  @Override
  public abstract byte[] toBytes() throws MessageException;

  /**
   * The version selects which registered MessageCreator builds the message.
   */
  public abstract Version version();

}
