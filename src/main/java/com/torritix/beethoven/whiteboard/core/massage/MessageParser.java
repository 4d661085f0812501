/*
 * Decodes the rest of a message for one protocol version, given its already-read id.
 */
package com.torritix.beethoven.whiteboard.core.massage;

import io.netty.buffer.ByteBuf;

public interface MessageParser {
    //协议版本
    Version version();
    //反序列化
    Message<? extends Header, ? extends Body> decode(long id, ByteBuf in) throws MessageException;
}
