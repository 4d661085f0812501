/*
 * Abstract base for system beans: a cached message bean whose subclasses report a one-byte system
 * type.
 */
package com.torritix.beethoven.whiteboard.framework.message.system;

import com.torritix.beethoven.whiteboard.framework.message.CachedMessageBean;

/**
 * @brief system.
 * 
 */
public abstract class System extends CachedMessageBean {
	abstract public byte systemType();
}
