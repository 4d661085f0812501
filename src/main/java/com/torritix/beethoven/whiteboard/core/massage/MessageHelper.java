/*
 * Reads incoming messages by looking up a parser for the version found at the front of the buffer,
 * and converts messages between versions through registered changers. Parsers are keyed by Version
 * and changers by a from/to pair, both held in static concurrent maps shared by the whole process.
 * The register methods refuse duplicates. readMessage consumes the version bytes and the
 * eight-byte id before the parser sees the rest.
 */
package com.torritix.beethoven.whiteboard.core.massage;

import io.netty.buffer.ByteBuf;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class MessageHelper {

    private static final InternalLogger logger
            = InternalLoggerFactory.getInstance(MessageHelper.class);

    private static final Map<Version, MessageParser> parsers
            = new ConcurrentHashMap<Version, MessageParser>();

    private static final Map<VersionPair, MessageVersionChanger> changers
            = new ConcurrentHashMap<VersionPair, MessageVersionChanger>();

    public static Message<?, ?> readMessage(ByteBuf in) throws MessageException {
        // Reads three version bytes and then the long id, the same order Message.write emits them.
        Version version = Version.readFrom(in);
        long id = in.readLong();

        MessageParser parser = parsers.get(version);
        if (parser == null) {
            // The bytes already read are not restored, so on this failure the buffer is left
            // positioned past the id.
            throw new MessageException("Unkwon version:" + version);
        }
        return parser.decode(id, in);
    }

    /**
     * Returns the same message when no changer matches the pair or when the changer throws, and
     * the failure is only logged. A caller can spot either case by checking getVersion on the
     * result.
     */
    public static Message<?, ?> changeVersion(Message<?, ?> message, Version toVersion) {
        VersionPair pair = new VersionPair(message.getVersion(), toVersion);
        MessageVersionChanger changer = changers.get(pair);
        if (changer != null) {
            try {
                message = changer.changeVersion(message, toVersion);
            } catch (MessageException ex) {
                logger.warn("Change version fail:" + message.getVersion() + "-" + toVersion, ex);
            }
        }
        return message;
    }

    public static void registerParser(MessageParser parser) throws MessageException {
        // A second parser for an equal Version is rejected rather than replacing the first one.
        if (parsers.containsKey(parser.version())) {
            throw new MessageException("Repeat version parser:" + parser.version());
        }
        parsers.put(parser.version(), parser);
    }

    public static void registerChanger(MessageVersionChanger changer) throws MessageException {
        VersionPair pair = new VersionPair(changer.fromVersion(), changer.toVersion());
        if (changers.containsKey(pair)) {
            throw new MessageException("Repeat version changer:" + changer.fromVersion() + "-" + changer.toVersion());
        }
        changers.put(pair, changer);
    }

    /**
     * Map key for changers. Equality and hash both use from and to in order, so 1.0.0 to 1.1.0 and
     * 1.1.0 to 1.0.0 are different keys.
     */
    private static class VersionPair {

        private final Version from;
        private final Version to;

        VersionPair(Version from, Version to) {
            this.from = from;
            this.to = to;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            hash = 97 * hash + Objects.hashCode(this.from);
            hash = 97 * hash + Objects.hashCode(this.to);
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            boolean result = false;
            if (obj != null && this.getClass() == obj.getClass()) {
                VersionPair other = (VersionPair) obj;
                result = Objects.equals(this.from, other.from);
                if (result) {
                    result = Objects.equals(this.to, other.to);
                }
            }
            return result;
        }

    }

}
