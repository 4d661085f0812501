/*
 * Encodes a map whose keys and values are both properties as the type byte, a four-byte pair
 * count, then for each pair the key's full encoding followed by the value's. Decoding rebuilds
 * both sides with Property.read and stores them in a HashMap. Key lookups therefore rely on
 * Property.equals and hashCode, which compare the concrete class and the wrapped value.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

public class MapProperty extends Property<Map<Property<?>,Property<?>>> {

    public MapProperty(){

    }

    public MapProperty(Map<Property<?>,Property<?>> value){
        super(value);
    }

    @Override
    public byte getType() {
        return PropertyType.Map.getCode();
    }

    @Override
    public void readFrom(ByteBuf b) throws MessageException {
        int count = b.readInt();
        Map<Property<?>,Property<?>> value = new HashMap<Property<?>,Property<?>>();
        for(int i = 0; i < count; i++){
            // Java evaluates arguments left to right, so the key is decoded before the value,
            // matching the order writeTo uses; a key that decodes equal to an earlier one replaces
            // that entry's value.
            value.put(Property.read(b), Property.read(b));
        }
        this.setValue(value);
    }

    @Override
    public void writeTo(ByteBuf b) throws MessageException {
        if(this.getValue() == null){
            b.writeByte(PropertyType.Null.getCode());
        }else{
            b.writeByte(getType());
            // Set below to the pairs written: entries with a null side are left out.
            int countIndex = b.writerIndex();
            b.writeInt(this.getValue().size());
            int count = 0;
            for(Map.Entry<Property<?>,Property<?>> entry: this.getValue().entrySet()){
                if(entry.getKey() != null && entry.getValue() != null){
                    entry.getKey().writeTo(b);
                    entry.getValue().writeTo(b);
                    count++;
                }
            }
            // setInt writes at countIndex without moving writerIndex, so the pairs already written
            // stay in place.
            b.setInt(countIndex, count);
        }
    }

    @Override
    public String toString() {
        return "Map{" + this.getValue() + "}";
    }

    @Override
    public int length() {
        int length;
        if(this.getValue() == null){
            length = 1;
        }else{
            // Type byte plus the four-byte count, skipping the same pairs writeTo skips; e.g. one
            // Int key mapped to one Long value gives 5 + 5 + 9 = 19.
            length = 5;
            for(Map.Entry<Property<?>,Property<?>> entry: this.getValue().entrySet()){
                if(entry.getKey() != null && entry.getValue() != null){
                    length += entry.getKey().length();
                    length += entry.getValue().length();
                }
            }
        }
        return length;
    }

}
