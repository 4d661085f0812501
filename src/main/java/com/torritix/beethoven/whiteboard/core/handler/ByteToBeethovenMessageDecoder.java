package com.torritix.beethoven.whiteboard.core.handler;

import com.torritix.beethoven.whiteboard.core.massage.Message;
import com.torritix.beethoven.whiteboard.core.massage.MessageHelper;

import java.util.List;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;
import io.netty.util.internal.logging.InternalLogger;
import io.netty.util.internal.logging.InternalLoggerFactory;

/**
 * Reads one frame (the length prefix already stripped by the frame decoder) into a message; the
 * mirror of {@link BeethovenMessageToByteEncoder}.
 */
public class ByteToBeethovenMessageDecoder extends ByteToMessageDecoder {

    private static final InternalLogger logger
            = InternalLoggerFactory.getInstance(ByteToBeethovenMessageDecoder.class);

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        Message<?, ?> message = MessageHelper.readMessage(in);
        // What the parser leaves (a namespace it doesn't know) belongs to no message.
        in.skipBytes(in.readableBytes());
        logger.debug("< " + ctx.channel().remoteAddress() + " " + message);
        if (message != null) {
            out.add(message);
        }
    }
}
