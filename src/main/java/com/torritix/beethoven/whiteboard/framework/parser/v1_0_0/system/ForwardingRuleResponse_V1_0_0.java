/*
 * Carries the reply to a forwarding rule request as a bean, with a success flag under key 1 and a
 * message text under key 2. Its setters call emptyCache after each change, and decode fills the
 * fields through those setters.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.BooleanProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.StringProperty;

import java.util.HashMap;
import java.util.Map;

/**
 * 转发规则响应
 *
 */
public class ForwardingRuleResponse_V1_0_0 extends com.torritix.beethoven.whiteboard.framework.message.system.System {
    /**
     * Encoded under key 1; message goes under key 2.
     */
    private boolean success;
    private String message;

    public ForwardingRuleResponse_V1_0_0() {
    }

    public ForwardingRuleResponse_V1_0_0(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public synchronized void setSuccess(boolean success) {
        this.success = success;
        emptyCache();
    }

    public String getMessage() {
        return message;
    }

    public synchronized void setMessage(String message) {
        this.message = message;
        emptyCache();
    }

    @Override
    public Property<?> encode() throws MessageException {
        Map<Byte, Property<?>> map = new HashMap<>();
        map.put((byte) 1, new BooleanProperty(isSuccess()));
        map.put((byte) 2, new StringProperty(getMessage()));
        return new BeanProperty(map);
    }

    @Override
    public void decode(Property<?> property) throws MessageException {
        // Expects a BeanProperty whose key 1 holds a BooleanProperty. The message comes from
        // toString of key 2's value, so any property type gives text, but a missing key or a null
        // value throws NullPointerException.
        BeanProperty beanProperty = (BeanProperty) property;
        Property<?> successProperty = beanProperty.getValue().get((byte) 1);
        Property<?> messageProperty = beanProperty.getValue().get((byte) 2);
        setSuccess(((BooleanProperty) successProperty).getValue());
        setMessage(messageProperty.getValue().toString());
    }

    @Override
    public byte systemType() {
        // Returns 0xFE, which is -2 as a signed byte.
        return SystemType_V1_0_0.FORWARDING_RULE_RESPONSE;
    }
}
