/*
 * Encodes an Integer as its type byte followed by a four-byte int, or as the Null type byte alone
 * when the value is null. length reports these sizes as 5 or 1.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class IntProperty extends Property<Integer> {

    public IntProperty(){

    }

    public IntProperty(Integer value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Int.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // Reads only the four payload bytes; Property.read has already taken the type byte.
        this.setValue(b.readInt());
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            b.writeInt(this.getValue());
        }
    }

    @Override
    public String toString() {
        return "Int{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        return this.getValue() == null ? 1 : 5;
    }


}
