/*
 * Encodes a map from one-byte keys to nested properties as a type byte, a one-byte entry count,
 * then for each entry a key byte followed by the nested property's full encoding. Property.read
 * has already consumed the type byte when readFrom runs, and each nested value is decoded back
 * through Property.read. writeTo and length both skip null keys, so the size they report stays
 * equal.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

public class BeanProperty extends Property<Map<Byte,Property<?>>> {

        public BeanProperty(){

        }

        public BeanProperty(Map<Byte,Property<?>> value){
            super(value);
        }

        @Override
        public byte getType() {
            return PropertyType.Bean.getCode();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void readFrom(ByteBuf b) throws MessageException {
            int count = b.readByte();
            Map<Byte, Property<?>> value = new HashMap<Byte, Property<?>>();
            for(int i = 0; i < count; i++){
                // Each nested value carries its own type byte and is decoded by Property.read; a
                // key byte seen twice keeps the later value.
                value.put(b.readByte(), Property.read(b));
            }
            this.setValue(value);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void writeTo(ByteBuf b) throws MessageException {
            if(this.getValue() == null){
                b.writeByte(PropertyType.Null.getCode());
            }else{
                b.writeByte(getType());
                // Set below to the entries written: a null key is left out.
                int countIndex = b.writerIndex();
                b.writeByte(this.getValue().size());
                int count = 0;
                for(Map.Entry<Byte, Property<?>> entry : this.getValue().entrySet()){
                    if(entry.getKey() != null){
                        b.writeByte(entry.getKey());
                        entry.getValue().writeTo(b);
                        count++;
                    }
                }
                // setByte writes at countIndex without moving writerIndex, so the entries already
                // written stay after the patched count.
                b.setByte(countIndex, count);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public int length() {
            int length;
            if(this.getValue() == null){
                length = 1;
            }else{
                // Two bytes for the type byte and the one-byte count, then one key byte plus the
                // nested length per kept entry; e.g. one entry holding a non-null IntProperty
                // gives 2 + 1 + 5 = 8.
                length = 2;
                for(Map.Entry<Byte, Property<?>> entry : this.getValue().entrySet()){
                    if(entry.getKey() != null){
                        length++;
                        length += entry.getValue().length();
                    }
                }
            }
            return length;
        }

        @Override
        public String toString() {
            return "Bean{" + this.getValue() + "}";
        }

    }
