/*
 * Encodes a Double as its type byte followed by an eight-byte double, or as the Null type byte
 * alone when the value is null. length reports these sizes as 9 or 1.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public class DoubleProperty extends Property<Double> {

    public DoubleProperty(){

    }

    public DoubleProperty(double value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Double.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // Reads only the eight payload bytes; Property.read has already taken the type byte.
        this.setValue(b.readDouble());
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            b.writeDouble(this.getValue());
        }
    }

    @Override
    public String toString() {
        return "Double{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        return this.getValue() == null ? 1 : 9;
    }

}
