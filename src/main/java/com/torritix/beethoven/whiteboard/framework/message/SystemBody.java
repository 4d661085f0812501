package com.torritix.beethoven.whiteboard.framework.message;

import com.torritix.beethoven.whiteboard.core.massage.Body;
import com.torritix.beethoven.whiteboard.core.massage.Version;

/**
 * A body whose payload is a system.System. Its version picks the creator in createSystemMessage.
 */
public abstract class SystemBody extends CachedMessageBean implements Body {

  public abstract com.torritix.beethoven.whiteboard.framework.message.system.System getData();

  protected abstract Version version();

}
