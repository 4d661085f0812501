/*
 * Defines the one-byte type codes that prefix every encoded property and maps between codes, Java
 * values and Java classes. valueOf(byte) decodes a code read from the wire and returns Unknown for
 * any unlisted code, which Property.read then rejects. The two getType methods pick a code for an
 * object or a declared class by testing a fixed order of wrapper, string, date, array and
 * collection types. Anything they do not match falls back to Bean.
 */
package com.torritix.beethoven.whiteboard.core.property;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public enum PropertyType {

        /**
         * Neither getType method returns Unknown; it is only valueOf's result for unlisted codes.
         */
        Unknown((byte) 0x00),
        Boolean((byte) 0x01),
        Byte((byte) 0x02),
        Short((byte) 0x03),
        Int((byte) 0x04),
        Long((byte) 0x05),
        Float((byte) 0x06),
        Double((byte) 0x07),
        String((byte) 0x08),
        List((byte) 0x09),
        Set((byte) 0x0A),
        Map((byte) 0x0B),
        Bean((byte) 0x0C),
        Bytes((byte) 0x0D),
        Date((byte) 0x0e),
        /**
         * Null sits at 0x7F, apart from the sequential codes, and is written in place of a payload
         * whenever a property's value is null.
         */
        Null((byte) 0x7F);

        /**
         * The byte written on the wire and returned by getCode.
         */
        private final byte code;

        PropertyType(byte code){
            this.code = code;
        }

        public byte getCode(){
            return this.code;
        }

        /**
         * Overloads the enum's built-in valueOf(String) to take a wire code instead; e.g. 0x0C
         * gives Bean, while 0x00 or 0x10 gives Unknown.
         */
        public static PropertyType valueOf(byte code){
            PropertyType type = Unknown;
            switch(code){
                case 0x01:
                    type = Boolean;
                    break;
                case 0x02:
                    type = Byte;
                    break;
                case 0x03:
                    type = Short;
                    break;
                case 0x04:
                    type = Int;
                    break;
                case 0x05:
                    type = Long;
                    break;
                case 0x06:
                    type = Float;
                    break;
                case 0x07:
                    type = Double;
                    break;
                case 0x08:
                    type = String;
                    break;
                case 0x09:
                    type = List;
                    break;
                case 0x0A:
                    type = Set;
                    break;
                case 0x0B:
                    type = Map;
                    break;
                case 0x0C:
                    type = Bean;
                    break;
                case 0x0D:
                    type = Bytes;
                    break;
                case 0x0e:
                    type = Date;
                    break;
                case 0x7F:
                    type = Null;
                    break;
            }
            return type;
        }

        public static PropertyType getType(Object obj){
            // Date is tested before the collection interfaces, and anything unmatched becomes
            // Bean, including arrays other than byte[]; e.g. an Integer gives Int, a HashMap gives
            // Map, a Character gives Bean.
            return obj == null ? Null
                    : obj instanceof java.lang.Byte ? Byte
                    : obj instanceof java.lang.Short ? Short
                    : obj instanceof java.lang.Integer ? Int
                    : obj instanceof java.lang.String ? String
                    : obj instanceof java.lang.Double ? Double
                    : obj instanceof java.lang.Float ? Float
                    : obj instanceof java.lang.Long ? Long
                    : obj instanceof java.lang.Boolean ? Boolean
                    : obj instanceof java.util.Date ? Date
                    : obj instanceof byte[] ? Bytes
                    : obj instanceof java.util.List ? List
                    : obj instanceof java.util.Set ? Set
                    : obj instanceof java.util.Map ? Map
                    : Bean;
        }

        public static PropertyType getType(Class<?> clazz){
            // Primitive and boxed classes map alike, and Byte[] also maps to Bytes here, unlike
            // getType(Object). Date must match exactly, so a Date subclass falls through to Bean
            // here, whereas instanceof in getType(Object) accepts it. List, Set and Map use
            // isAssignableFrom, so their implementations match.
            return clazz == byte.class || clazz == java.lang.Byte.class ? Byte
                    : clazz == short.class || clazz == java.lang.Short.class ? Short
                    : clazz == int.class || clazz == java.lang.Integer.class ? Int
                    : clazz == java.lang.String.class ? String
                    : clazz == double.class || clazz == java.lang.Double.class ? Double
                    : clazz == float.class || clazz == java.lang.Float.class ? Float
                    : clazz == long.class || clazz == java.lang.Long.class ? Long
                    : clazz == boolean.class || clazz == java.lang.Boolean.class ? Boolean
                    : clazz == java.util.Date.class ? Date
                    : clazz == byte[].class || clazz == java.lang.Byte[].class ? Bytes
                    : List.class.isAssignableFrom(clazz) ? List
                    : Set.class.isAssignableFrom(clazz) ? Set
                    : Map.class.isAssignableFrom(clazz) ? Map
                    : Bean;
        }

    }
