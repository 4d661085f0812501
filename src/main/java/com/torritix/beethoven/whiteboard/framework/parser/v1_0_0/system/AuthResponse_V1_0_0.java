/*
 * Carries the answer to an authorization request: a success flag under key 1, a message text under
 * key 2 and optional reconnect data under key 3. Key 3 is always written, holding a null property
 * when reconnectInfo is null. decode builds a ReconnectInfo_V1_0_0 only when key 3 is not a
 * NullProperty. The nested ReconnectInfo_V1_0_0 is a bean of its own with one long under key 1,
 * and the setters in both classes call emptyCache after changing a field.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.BooleanProperty;
import com.torritix.beethoven.whiteboard.core.property.LongProperty;
import com.torritix.beethoven.whiteboard.core.property.NullProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.core.property.StringProperty;
import com.torritix.beethoven.whiteboard.framework.message.CachedMessageBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权响应
 *
 */
public class AuthResponse_V1_0_0 extends com.torritix.beethoven.whiteboard.framework.message.system.System {
    /**
     * 授权是否成功
     */
    private boolean success;
    /**
     * 提示信息
     */
    private String message;
    /**
     * 重连信息
     */
    private ReconnectInfo_V1_0_0 reconnectInfo;

    public AuthResponse_V1_0_0() {
    }

    /**
     * reconnectInfo may be null; encode then writes a null property under key 3 instead of a
     * nested bean.
     */
    public AuthResponse_V1_0_0(boolean success, String message, ReconnectInfo_V1_0_0 reconnectInfo) {
        this.success = success;
        this.message = message;
        this.reconnectInfo = reconnectInfo;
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

    public ReconnectInfo_V1_0_0 getReconnectInfo() {
        return reconnectInfo;
    }

    public void setReconnectInfo(ReconnectInfo_V1_0_0 reconnectInfo) {
        this.reconnectInfo = reconnectInfo;
        emptyCache();
    }

    @Override
    public Property<?> encode() throws MessageException {
        Map<Byte, Property<?>> map = new HashMap<>();
        map.put((byte) 1, new BooleanProperty(isSuccess()));
        map.put((byte) 2, new StringProperty(getMessage()));
        // Key 3 is always present, either as the nested bean or as a null property, so decode can
        // tell the two cases apart by type.
        if (reconnectInfo == null) {
            map.put((byte) 3, new NullProperty());
        } else {
            map.put((byte) 3, getReconnectInfo().toProperty());
        }
        return new BeanProperty(map);
    }

    @Override
    public void decode(Property<?> property) throws MessageException {
        // Expects a BeanProperty whose key 1 holds a BooleanProperty; any other shape throws
        // ClassCastException.
        BeanProperty beanProperty = (BeanProperty) property;
        Property<?> successProperty = beanProperty.getValue().get((byte) 1);
        Property<?> messageProperty = beanProperty.getValue().get((byte) 2);
        Property<?> reconnectInfoProperty = beanProperty.getValue().get((byte) 3);

        setSuccess(((BooleanProperty) successProperty).getValue());
        // Takes toString of the stored value instead of casting, so any property type under key 2
        // yields text. A missing key or a null value throws NullPointerException here.
        setMessage(messageProperty.getValue().toString());
        // When key 3 is a null property, reconnectInfo keeps its previous value. A missing key
        // gives Java null, which is not an instance of NullProperty, so a missing key also enters
        // this branch.
        if (!(reconnectInfoProperty instanceof NullProperty)) {
            setReconnectInfo(new ReconnectInfo_V1_0_0());
            getReconnectInfo().fromProperty(reconnectInfoProperty);
        }
    }

    @Override
    public byte systemType() {
        // Returns 0xFF, which is -1 as a signed byte.
        return SystemType_V1_0_0.AUTH_RESPONSE;
    }

    @Override
    public String toString() {
        return "AuthResponse_V1_0_0 [success=" + success + ", message=" + message + ", reconnectInfo="
                + reconnectInfo + "]";
    }

    /**
     * 重连信息
     *
     */
    public static class ReconnectInfo_V1_0_0 extends CachedMessageBean {
        /**
         * 最后一份数据的ID
         */
        private long lastDataId;

        public ReconnectInfo_V1_0_0() {
        }

        public ReconnectInfo_V1_0_0(long lastDataId) {
            this.lastDataId = lastDataId;
        }

        public long getLastDataId() {
            return lastDataId;
        }

        public void setLastDataId(long lastDataId) {
            this.lastDataId = lastDataId;
            emptyCache();
        }

        @Override
        public String toString() {
            return "ReconnectInfo [lastDataId=" + lastDataId + "]";
        }

        /**
         * Writes lastDataId under key 1. A default instance encodes 0.
         */
        @Override
        protected Property<?> encode() throws MessageException {
            Map<Byte, Property<?>> map = new HashMap<>();
            map.put((byte) 1, new LongProperty(lastDataId));
            return new BeanProperty(map);
        }

        /**
         * Expects key 1 to hold a LongProperty. The value is written through setLastDataId, so
         * emptyCache runs after it is set.
         */
        @Override
        protected void decode(Property<?> property) throws MessageException {
            BeanProperty beanProperty = (BeanProperty) property;
            Property<?> lastDataIdProperty = beanProperty.getValue().get((byte) 1);
            setLastDataId(((LongProperty) lastDataIdProperty).getValue());
        }
    }
}
