/*
 * Base of the typed property family: each subclass wraps one value and writes it as a type byte
 * followed by a type-specific payload, or as the Null code alone when the value is null. The
 * static read method consumes the type byte, picks the subclass through PropertyType, and lets
 * that subclass read only its payload. Container subclasses call read again for each nested
 * element. For each subclass, length must equal the number of bytes writeTo produces, type byte
 * included.
 */
package com.torritix.beethoven.whiteboard.core.property;

import com.torritix.beethoven.whiteboard.core.massage.MessageException;

import io.netty.buffer.ByteBuf;

public abstract class Property<V> {

        /**
         * A null value makes every subclass shown here encode as the Null type byte alone.
         */
        private V value = null;

        public Property(){

        }

        public Property(V value){
            this.value = value;
        }

        /**
         * Reads one complete property starting at the buffer's reader index. A code that
         * PropertyType does not list maps to Unknown, which falls to the default branch and raises
         * MessageException.
         */
        public static Property<?> read(ByteBuf b) throws MessageException {
            byte typeCode = b.readByte();
            PropertyType type = PropertyType.valueOf(typeCode);
            Property<?> p = null;
            switch(type){
                case Boolean:
                    p = new BooleanProperty();
                    break;
                case Byte:
                    p = new ByteProperty();
                    break;
                case Short:
                    p = new ShortProperty();
                    break;
                case Int:
                    p = new IntProperty();
                    break;
                case Long:
                    p = new LongProperty();
                    break;
                case Float:
                    p = new FloatProperty();
                    break;
                case Double:
                    p = new DoubleProperty();
                    break;
                case String:
                    p = new StringProperty();
                    break;
                case List:
                    p = new ListProperty();
                    break;
                case Set:
                    p = new SetProperty();
                    break;
                case Map:
                    p = new MapProperty();
                    break;
                case Bean:
                    p = new BeanProperty();
                    break;
                case Bytes:
                    p = new BytesProperty();
                    break;
                case Date:
                    p = new DateProperty();
                    break;
                case Null:
                    p = new NullProperty();
                    break;
                default:
                    throw new MessageException();
            }
            if(p != null){
                p.readFrom(b);
            }
            return p;
        }

        /**
         * The code that writeTo emits first; it need not match the subclass, since DateProperty
         * reuses the Long code.
         */
        public abstract byte getType();

        /**
         * Number of bytes writeTo would produce for the current value, counting the leading type
         * byte.
         */
        public abstract int length();

        public V getValue(){
            return value;
        }

        public void setValue(V value){
            this.value = value;
        }

        /**
         * Reads only the payload; the caller must already have consumed the type byte, as read
         * does.
         */
        public abstract void readFrom(ByteBuf b) throws MessageException;

        public abstract void writeTo(ByteBuf b) throws MessageException;

        /**
         * The hash depends only on the value, consistent with equals; e.g. a null value hashes to
         * 67 * 7 = 469.
         */
        public int hashCode() {
            int hash = 7;
            hash = 67 * hash + (this.value != null ? this.value.hashCode() : 0);
            return hash;
        }

        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            // Requires exactly the same class, so a DateProperty and a LongProperty never compare
            // equal even though they encode the same way.
            if (getClass() != obj.getClass()) {
                return false;
            }
            @SuppressWarnings("rawtypes")
            final Property other = (Property) obj;
            // Values are compared with equals; for BytesProperty's byte[] this means reference
            // identity, so two arrays with the same contents are not equal.
            if (this.value == other.value || (this.value != null && this.value.equals(other.value))) {
                return true;
            }
            return false;
        }

    }
