/*
 * Carries a Date as its epoch milliseconds in eight bytes under the Long type code. The encoding
 * is byte for byte that of a LongProperty with the same millisecond value, so Property.read
 * decodes these bytes as a LongProperty.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

import java.util.Date;

public class DateProperty extends Property<Date> {

        public DateProperty(){

        }

        public DateProperty(Date value){
            super(value);
        }

        @Override
        public byte getType() {
            return PropertyType.Long.getCode();
        }

        @Override
        public void readFrom(ByteBuf b) throws MessageException {
            // The payload is the getTime() value that writeTo emits, in milliseconds since the
            // epoch.
            this.setValue(new Date(b.readLong()));
        }

        @Override
        public void writeTo(ByteBuf b) throws MessageException {
            if(this.getValue() == null){
                b.writeByte(PropertyType.Null.getCode());
            }else{
                b.writeByte(getType());
                b.writeLong(this.getValue().getTime());
            }
        }

        @Override
        public String toString() {
            return "Date{" + this.getValue() + "}";
        }

        @Override
        public int length() {
            // One type byte plus eight bytes of milliseconds.
            return this.getValue() == null ? 1 : 9;
        }



    }
