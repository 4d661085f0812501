/*
 * Pairs a message ID with its timestamp in milliseconds and encodes both as longs in a bean, the
 * ID under key 1 and the timestamp under key 2. The setters are synchronized and call emptyCache.
 * decode instead assigns the fields directly.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.LongProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;

import java.util.HashMap;
import java.util.Map;

public class MessageTimestamp_V1_0_0 extends com.torritix.beethoven.whiteboard.framework.message.system.System {
    /**
     * 参照的消息ID
     */
    private long messageId;
    /**
     * 该参照消息ID的时间戳(毫秒)
     */
    private long timestamp;

    public MessageTimestamp_V1_0_0() {
    }

    /**
     * Both values are stored as given; neither is checked for range or sign.
     */
    public MessageTimestamp_V1_0_0(long messageId, long timestamp) {
        this.messageId = messageId;
        this.timestamp = timestamp;
    }

    public long getMessageId() {
        return messageId;
    }

    public synchronized void setMessageId(long messageId) {
        this.messageId = messageId;
        emptyCache();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public synchronized void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
        emptyCache();
    }

    @Override
    public Property<?> encode() throws MessageException {
        Map<Byte, Property<?>> map = new HashMap<>();
        // decode reads back this same layout: the message ID under key 1 and the timestamp under
        // key 2.
        map.put((byte) 1, new LongProperty(getMessageId()));
        map.put((byte) 2, new LongProperty(getTimestamp()));
        return new BeanProperty(map);
    }

    @Override
    public void decode(Property<?> property) throws MessageException {
        BeanProperty beanProperty = (BeanProperty) property;
        Property<?> messageIdProperty = beanProperty.getValue().get((byte) 1);
        Property<?> timestampProperty = beanProperty.getValue().get((byte) 2);
        // Writes the fields directly instead of through the setters, so emptyCache is not called
        // during decode. Both keys must hold LongProperty values, or a ClassCastException is
        // thrown.
        this.messageId = ((LongProperty) messageIdProperty).getValue();
        this.timestamp = ((LongProperty) timestampProperty).getValue();
    }

    @Override
    public byte systemType() {
        // Returns 0x03, the code SystemHelper_V1_0_0 matches to create this class.
        return SystemType_V1_0_0.MESSAGE_TIMESTAMP;
    }

    @Override
    public String toString() {
        return "MessageTimestamp{" +
                "messageId=" + messageId +
                ", timestamp=" + timestamp +
                '}';
    }
}
