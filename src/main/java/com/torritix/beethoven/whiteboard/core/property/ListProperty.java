/*
 * Encodes a list of nested properties as the type byte, a four-byte element count, then each
 * element's full encoding in list order. readFrom decodes each element through Property.read, so
 * nested containers are read recursively.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.List;

public class ListProperty extends Property<List<Property<?>>> {

    public ListProperty(){

    }

    public ListProperty(List<Property<?>> value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.List.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        int count = b.readInt();
        // Each element takes at least one byte for its type code, so a count above readableBytes
        // cannot be met and is rejected before the ArrayList is sized.
        if(count < 0 || count > b.readableBytes()){
            throw new MessageException();
        }
        List<Property<?>> value = new ArrayList<Property<?>>(count);
        for(int i = 0; i < count; i++){
            value.add(Property.read(b));
        }
        this.setValue(value);
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            b.writeInt(this.getValue().size());
            for(Property<?> p: this.getValue()){
                // Each element writes its own type byte, or only the Null code when its value is
                // null.
                p.writeTo(b);
            }
        }
    }

    @Override
    public String toString() {
        return "List{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        int length;
        if(this.getValue() == null){
            length = 1;
        }else{
            // Type byte plus the four-byte count; e.g. a list of two non-null IntProperty values
            // gives 5 + 5 + 5 = 15.
            length = 5;
            for(Property<?> p: this.getValue()){
                length += p.length();
            }
        }
        return length;
    }

}
