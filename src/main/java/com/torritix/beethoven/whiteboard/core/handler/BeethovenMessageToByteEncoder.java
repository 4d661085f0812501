/*
 * Frames each outgoing Message for Netty as a four-byte big-endian length followed by the
 * message's own bytes. Before writing, it logs the peer address, the length and the message at
 * debug level.
 */
package com.torritix.beethoven.whiteboard.core.handler;

import com.torritix.beethoven.whiteboard.core.massage.Message;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

public class BeethovenMessageToByteEncoder extends MessageToByteEncoder<Message<?, ?>> {

    private static final InternalLogger logger
            = InternalLoggerFactory.getInstance(BeethovenMessageToByteEncoder.class);

    @Override
    protected void encode(ChannelHandlerContext ctx, Message<?, ?> message, ByteBuf out) throws Exception {
        // The prefix counts only the message bytes, not its own four; this only works if length()
        // matches what write() emits.
        int length = message.length();
        logger.debug("> " + ctx.channel().remoteAddress().toString() + " " + length + " " + message.toString());
        out.writeInt(length);
        message.write(out);
    }
}
