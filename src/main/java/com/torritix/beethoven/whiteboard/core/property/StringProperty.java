/*
 * Encodes a String as its type byte, a 4-byte byte count and the UTF-8 bytes, using the platform
 * charset only if UTF-8 is unavailable. A null string becomes the single Null type byte.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

import java.io.UnsupportedEncodingException;

public class StringProperty extends Property<String> {
    /**
     * Holds the encoded form, cached so that length() and writeTo encode the string once. readFrom
     * fills it directly from the buffer.
     */
    private byte[] bytes;
    public StringProperty() {
    }

    public StringProperty(String value) {
        super(value);
    }

    @Override
    public int length() {
        // The count is in encoded bytes, not characters: "é" is one char but two UTF-8 bytes, so
        // the length is 1+4+2=7.
        return this.getValue()==null?1:1+4+this.getBytes().length;
    }

    @Override
    public byte getType() {
        return PropertyType.String.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        int length=b.readInt();
        // A negative or oversized count is rejected before allocation, so a bad length can neither
        // request a huge array nor read past the buffer.
        if (length<0 || length>b.readableBytes())
            throw new IndexOutOfBoundsException("string length "+length+" exceeds readable bytes "+b.readableBytes());
        this.bytes=new byte[length];
        for (int i=0;i<length;i++)
            this.bytes[i]=b.readByte();
        try {
            this.setValue(new String(bytes,"UTF-8"));
        }  catch (UnsupportedEncodingException e) {
            this.setValue(new String(bytes));
        }
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if (this.getValue()==null)
            b.writeByte(PropertyType.Null.getCode());
        else {
            b.writeByte(this.getType());
            b.writeInt(this.getBytes().length);
            b.writeBytes(this.getBytes());
        }
    }

    /**
     * Only called when the value is non-null, because both length() and writeTo check for null
     * first.
     */
    private byte[] getBytes(){
        if(bytes==null){
            try {
                bytes = this.getValue().getBytes("UTF-8");
            }  catch (UnsupportedEncodingException e) {
                bytes = this.getValue().getBytes();
            }
        }
        return bytes;
    }

    @Override
    public String toString() {
        return "String{"+this.getValue()+"}";
    }
}
