/*
 * Base for a versioned message made of an id, a header and an optional body, each serialised
 * through its Property. length and write must agree: both count the version bytes, then eight
 * bytes of id, then the header, then the body if there is one.
 */
package com.torritix.beethoven.whiteboard.core.massage;

import io.netty.buffer.ByteBuf;

/**
 * 消息抽象类
 * @param <HEADER>
 * @param <BODY>
 */
public abstract class Message<HEADER extends Header,BODY extends Body> {

    protected Long id;
    protected HEADER header;
    protected BODY body;

    public Message(long id, HEADER header, BODY body) {
        this(header, body);
        this.id = id;
    }

    public Message(HEADER header, BODY body) {
        this.header = header;
        this.body = body;
    }

    // 返回版本
    public abstract Version getVersion();

    public HEADER getHeader() {
        return header;
    }

    public BODY getBody() {
        return body;
    }

    public Long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int length() throws MessageException{
        // Eight is the size of the long id; for example, a 3-byte version, a 10-byte header and no
        // body give 21.
        int length = this.getVersion().length() + 8 + (header.toProperty()).length();
        if (body != null) {
            length += body.toProperty().length();
        }
        return length;
    }

    public void write(ByteBuf to) throws MessageException {
        this.getVersion().writeTo(to);
        // writeLong unboxes id, so it must be set, through the long constructor or setId, before
        // writing.
        to.writeLong(id);
        header.toProperty().writeTo(to);
        if (body != null) {
            body.toProperty().writeTo(to);
        }
    }

    @Override
    public String toString() {
        return "Message [version=" + getVersion() + ", id=" + id
                + ", header=" + header + ", body=" + body + "]";
    }

}
