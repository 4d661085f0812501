/*
 * Encodes a Byte as its type byte followed by the byte itself, or as the Null type byte alone when
 * the value is null. length reports these sizes as 2 or 1.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class ByteProperty extends Property<Byte> {

    public ByteProperty(){

    }

    public ByteProperty(byte value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Byte.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // Reads only the payload byte; Property.read has already taken the type byte.
        this.setValue(b.readByte());
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            b.writeByte(this.getValue());
        }
    }

    @Override
    public String toString() {
        return "Byte{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        return this.getValue() == null ? 1 : 2;
    }
}
