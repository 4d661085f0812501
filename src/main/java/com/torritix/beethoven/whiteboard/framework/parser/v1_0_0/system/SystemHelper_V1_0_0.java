/*
 * Turns a system type byte and its encoded property into the matching message object. The type
 * codes from SystemType_V1_0_0 choose one of five classes. The chosen object is created empty and
 * then filled by its own fromProperty.
 */
package com.torritix.beethoven.whiteboard.framework.parser.v1_0_0.system;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;
import com.torritix.beethoven.whiteboard.core.property.Property;

import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

public class SystemHelper_V1_0_0 {
    private static final InternalLogger logger = InternalLoggerFactory.getInstance(SystemHelper_V1_0_0.class);

    /**
     * Returns null for an unknown type code. If fromProperty throws MessageException, the error is
     * logged and the partly filled object is still returned. Other exceptions, such as a
     * ClassCastException from a decode, are not caught and reach the caller.
     */
    public static com.torritix.beethoven.whiteboard.framework.message.system.System parseSystem(byte systemType, Property<?> property) {
        com.torritix.beethoven.whiteboard.framework.message.system.System system = null;
        switch (systemType) {
            case SystemType_V1_0_0.AUTH_REQUEST:
                system = new AuthRequest_V1_0_0();
                break;
            case SystemType_V1_0_0.FORWARDING_RULE_REQUEST:
                system = new ForwardingRuleRequest_V1_0_0();
                break;
            case SystemType_V1_0_0.MESSAGE_TIMESTAMP:
                system = new MessageTimestamp_V1_0_0();
                break;
            case SystemType_V1_0_0.AUTH_RESPONSE:
                system = new AuthResponse_V1_0_0();
                break;
            case SystemType_V1_0_0.FORWARDING_RULE_RESPONSE:
                system = new ForwardingRuleResponse_V1_0_0();
                break;
            default:
                break;
        }
        if (system != null) {
            try {
                system.fromProperty(property);
            } catch (MessageException e) {
                logger.error(e.getMessage(), e);
            }
        }
        return system;
    }
}
