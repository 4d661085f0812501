/*
 * Abstract page descriptor with an id and a byte type, encoded and cached through
 * CachedMessageBean like the message beans.
 */
package com.torritix.beethoven.whiteboard.framework.message.data;

import com.torritix.beethoven.whiteboard.framework.message.CachedMessageBean;

public abstract class DataPage extends CachedMessageBean {

  public abstract String getPageId();

  public abstract void setPageId(String pageId);

  public abstract byte getPageType();

  public abstract void setPageType(byte pageType);

  public abstract boolean equalsWithId(String pageId);
  
  public abstract String toId();
}
