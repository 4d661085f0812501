/*
 * Serializes a set of nested Property values as a type byte, a 4-byte element count and then each
 * element's own encoding. A null set is written as the single Null type byte.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

import java.util.HashSet;
import java.util.Set;

public class SetProperty extends Property<Set<Property<?>>> {

    public SetProperty() {
    }

    public SetProperty(Set<Property<?>> value) {
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Set.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        // readFrom starts at the count, so the type byte that writeTo emits must already have been
        // consumed by the caller.
        int count=b.readInt();
        Set<Property<?>> value=new HashSet<>();
        for (int i=0;i<count;i++){
            Property<?> p=Property.read(b);
            value.add(p);
        }
        this.setValue(value);
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if (this.getValue()==null)
            b.writeByte(PropertyType.Null.getCode());
        else {
            b.writeByte(this.getType());
            b.writeInt(this.getValue().size());
            for (Property<?> p:this.getValue())
                p.writeTo(b);
        }
    }

    @Override
    public String toString() {
        return "Set{"+this.getValue()+"}";
    }

    @Override
    public int length() {
        int length;
        if (this.getValue()==null)
            length=1;
        else{
            // This is one type byte plus the 4-byte count, then each element's own length. For
            // example, a set of two non-null shorts comes to 1+4+3+3=11 bytes.
            length=1+4;
            for (Property<?> p:this.getValue())
                length+=p.length();
        }
        return length;
    }
}
