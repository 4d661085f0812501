/*
 * Encodes a Float as its type byte followed by a four-byte float, or as the Null type byte alone
 * when the value is null. length reports these sizes as 5 or 1.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class FloatProperty extends Property<Float> {

    public FloatProperty (){

    }

    public FloatProperty(Float value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Float.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // Reads only the four payload bytes; Property.read has already taken the type byte.
        this.setValue(b.readFloat());
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            b.writeFloat(this.getValue());
        }
    }

    @Override
    public String toString() {
        return "Float{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        return this.getValue() == null ? 1 : 5;
    }


}
