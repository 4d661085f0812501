/*
 * Represents an absent value: it writes only the Null type byte, reads no payload, and reports a
 * null value and a length of 1.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class NullProperty extends Property<Object> {

        @Override
        public int length() {
            return 1;
        }

        @Override
        public byte getType() {
            return PropertyType.Null.getCode();
        }

        @Override
        public void readFrom(ByteBuf b) throws MessageException {
            /* no-op*/
        }

        @Override
        public void writeTo(ByteBuf b) throws MessageException {
            b.writeByte(getType());
        }

        @Override
        public Object getValue() {
            return null;
        }

        @Override
        public String toString() {
            return "NullProperty{}";
        }
    }
