/*
 * Encodes a Short as the Short type byte followed by two big-endian bytes, or as the lone Null
 * type byte when the value is null; length() mirrors this as 3 or 1.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class ShortProperty extends Property<Short> {

    public ShortProperty() {
    }

    public ShortProperty(Short value) {
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Short.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // Only the two value bytes are consumed here; the type byte written by writeTo is not read
        // back by this method.
        this.setValue(b.readShort());
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if (this.getValue()==null)
            b.writeByte(PropertyType.Null.getCode());
        else {
            b.writeByte(this.getType());
            b.writeShort(this.getValue());
        }
    }

    @Override
    public String toString() {
        return "Short{"+this.getValue()+"}";
    }

    @Override
    public int length() {
        return this.getValue()==null?1:1+2;
    }
}
