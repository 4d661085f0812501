/*
 * Carries an authorization request as a keyed bean property. encode writes the user, session, sign
 * and auth type under keys 1 to 4 and always adds key 5; decode reads the same layout back. Key 5
 * holds a real long only for Reconnect_Custom; for every other auth type it holds a null property,
 * and decode then leaves timestamp untouched. Every setter is synchronized and calls emptyCache
 * after writing its field, and decode goes through those setters, so each decoded value also
 * passes through emptyCache.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.BeanProperty;
import com.torritix.beethoven.whiteboard.core.property.ByteProperty;
import com.torritix.beethoven.whiteboard.core.property.LongProperty;
import com.torritix.beethoven.whiteboard.core.property.NullProperty;
import com.torritix.beethoven.whiteboard.core.property.Property;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Session_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Sign_V1_0_0;
import com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0;

import java.util.HashMap;
import java.util.Map;

/**
 * 授权请求
 *
 */
public class AuthRequest_V1_0_0 extends com.torritix.beethoven.whiteboard.framework.message.system.System {
    /**
     * 用户信息
     */
    private com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0 user;
    /**
     * 会话
     */
    private com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Session_V1_0_0 session;
    /**
     * 校验签名
     */
    private com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Sign_V1_0_0 sign;
    /**
     * 用户期望的认证行为
     */
    private AuthType authType;
    /**
     * 用户期望的数据起始点,为毫秒时间,仅在Reconnect_Custom时编码
     */
    private Long timestamp;

    /**
     * Leaves every field null. SystemHelper_V1_0_0 builds the object this way and then fills it
     * through fromProperty.
     */
    public AuthRequest_V1_0_0() {
    }

    /**
     * Assigns the fields directly instead of through the setters, so emptyCache does not run here.
     * timestamp may be null; encode turns a null timestamp into 0.
     */
    public AuthRequest_V1_0_0(com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0 user, com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Session_V1_0_0 session, com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Sign_V1_0_0 sign, AuthType authType, Long timestamp) {
        this.user = user;
        this.session = session;
        this.sign = sign;
        this.authType = authType;
        this.timestamp = timestamp;
    }

    public com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0 getUser() {
        return user;
    }

    public com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Session_V1_0_0 getSession() {
        return session;
    }

    public com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Sign_V1_0_0 getSign() {
        return sign;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    /**
     * Each setter writes its field and then calls emptyCache, both under this object's lock.
     */
    public synchronized void setUser(com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.User_V1_0_0 user) {
        this.user = user;
        emptyCache();
    }

    public synchronized void setSession(com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.Session_V1_0_0 session) {
        this.session = session;
        emptyCache();
    }

    public synchronized void setSign(Sign_V1_0_0 sign) {
        this.sign = sign;
        emptyCache();
    }

    public synchronized void setAuthType(AuthType authType) {
        this.authType = authType;
        emptyCache();
    }

    public synchronized void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
        emptyCache();
    }

    @Override
    public Property<?> encode() throws MessageException {
        // getUser, getSession, getSign and getAuthType are used without null checks, so all four
        // must be set before encoding.
        Map<Byte, Property<?>> map = new HashMap<>();
        map.put((byte) 1, getUser().toProperty());
        map.put((byte) 2, getSession().toProperty());
        map.put((byte) 3, getSign().toProperty());
        map.put((byte) 4, new ByteProperty(getAuthType().getCode()));
        // Key 5 is filled for every auth type, so the bean always has five entries. For example,
        // Reconnect_Custom with a null timestamp encodes LongProperty(0), while Connect with
        // timestamp 5000 still encodes a NullProperty.
        if (getAuthType() == AuthType.Reconnect_Custom) {
            map.put((byte) 5, new LongProperty(getTimestamp() == null ? 0 : getTimestamp()));
        } else {
            map.put((byte) 5, new NullProperty());
        }
        return new BeanProperty(map);
    }

    @Override
    public void decode(Property<?> property) throws MessageException {
        // Expects a BeanProperty; any other property type throws ClassCastException here. Keys 1
        // to 4 are read up front, and key 5 is read only when the auth type needs it.
        BeanProperty beanProperty = (BeanProperty) property;
        Property<?> userProperty = beanProperty.getValue().get((byte) 1);
        Property<?> sessionProperty = beanProperty.getValue().get((byte) 2);
        Property<?> signProperty = beanProperty.getValue().get((byte) 3);
        Property<?> authTypeProperty = beanProperty.getValue().get((byte) 4);

        // Each nested bean is replaced by a fresh instance before fromProperty fills it, so
        // nothing from an earlier value is carried into the decoded one.
        setUser(new User_V1_0_0());
        getUser().fromProperty(userProperty);
        setSession(new Session_V1_0_0());
        getSession().fromProperty(sessionProperty);
        setSign(new Sign_V1_0_0());
        getSign().fromProperty(signProperty);

        // The byte goes through AuthType.valueOf, so an unknown code such as 7 becomes Connect
        // instead of failing.
        byte authTypeCode = ((ByteProperty) authTypeProperty).getValue();
        setAuthType(AuthType.valueOf(authTypeCode));
        // For Connect and Reconnect_Auto, key 5 is not read and timestamp keeps whatever value it
        // had before decode.
        if (getAuthType() == AuthType.Reconnect_Custom) {
            Property<?> timestampProperty = beanProperty.getValue().get((byte) 5);
            setTimestamp(((LongProperty) timestampProperty).getValue());
        }
    }

    @Override
    public byte systemType() {
        // Returns 0x01, the code SystemHelper_V1_0_0 matches to create this class.
        return SystemType_V1_0_0.AUTH_REQUEST;
    }

    @Override
    public String toString() {
        return "AuthRequest [user=" + user + ", session=" + session + ", sign=" + sign + ", authType=" + authType
                + ", timestamp=" + timestamp + "]";
    }

    /**
     * 授权类型
     *
     */
    public enum AuthType {
        /**
         * These codes are the bytes that travel under key 4.
         */
        Connect((byte) 0),
        Reconnect_Auto((byte) 1),
        Reconnect_Custom((byte) 2);

        private byte code;

        AuthType(byte code) {
            this.code = code;
        }

        public byte getCode() {
            return code;
        }

        /**
         * Any code other than 1 or 2, including negative bytes, maps to Connect, so this lookup
         * never throws.
         */
        public static AuthType valueOf(byte code) {
            AuthType type;
            switch (code) {
                case 1:
                    type = Reconnect_Auto;
                    break;
                case 2:
                    type = Reconnect_Custom;
                    break;
                default:
                    type = Connect;
                    break;
            }
            return type;
        }
    }
}
