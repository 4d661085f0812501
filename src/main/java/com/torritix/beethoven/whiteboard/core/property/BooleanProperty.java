/*
 * Encodes a Boolean as its type byte followed by one boolean byte, or as the Null type byte alone
 * when the value is null, and length reports 2 or 1 bytes to match.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class BooleanProperty extends Property<Boolean> {

    /**
     * Package-private no-value constructor, used by Property.read before readFrom fills the value.
     */
    BooleanProperty(){
    }

    public BooleanProperty(boolean value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Boolean.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // The type byte was already consumed by Property.read, so only the single payload byte is
        // left.
        this.setValue(b.readBoolean());
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            b.writeBoolean(this.getValue());
        }
    }

    @Override
    public String toString() {
        return "Boolean{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        return this.getValue() == null ? 1 : 2;
    }
}
