/*
 * Converts a message part to and from the Property that Message measures and writes.
 */
package com.torritix.beethoven.whiteboard.core.massage;

import com.torritix.beethoven.whiteboard.core.property.Property;

public interface MessageBean {

    Property<?> toProperty() throws MessageException;

    void fromProperty(Property<?> property) throws MessageException;
}
