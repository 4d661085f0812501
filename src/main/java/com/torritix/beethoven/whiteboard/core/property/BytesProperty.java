/*
 * Encodes a byte array as the type byte, a four-byte int length, then the raw bytes, or as the
 * Null type byte alone for a null array. readFrom checks the length prefix before it copies the
 * bytes.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class BytesProperty extends Property<byte[]> {

        public BytesProperty(){

        }

        public BytesProperty(byte[] value){
            super(value);
        }

        @Override
        public int length() {
            int length;
            if(this.getValue() == null){
                length = 1;
            }else{
                // One type byte plus the four-byte length prefix; e.g. a 3-byte array takes 5 + 3
                // = 8.
                length = 5;
                length += this.getValue().length;
            }
            return length;
        }

        @Override
        public byte getType() {
            return PropertyType.Bytes.getCode();
        }

        @Override
        public void readFrom(ByteBuf b) throws MessageException {
            int count = b.readInt();
            // A negative length, or one longer than the bytes left in the buffer, raises
            // MessageException before an array of that size is allocated.
            if(count < 0 || count > b.readableBytes()){
                throw new MessageException();
            }
            byte[] value = new byte[count];
            for(int i = 0; i < count; i++){
                value[i] = b.readByte();
            }
            this.setValue(value);
        }

        @Override
        public void writeTo(ByteBuf b) throws MessageException {
            if(this.getValue() == null){
                b.writeByte(PropertyType.Null.getCode());
            }else{
                b.writeByte(getType());
                b.writeInt(this.getValue().length);
                b.writeBytes(this.getValue());
            }
        }

    }
