/*
 * Three-byte version number, compared by value so it can key maps, and moved to and from a
 * ByteBuf, a byte array or a dotted string. Each part is a signed byte, so only values from -128
 * to 127 fit.
 */
package com.torritix.beethoven.whiteboard.core.massage;

import io.netty.buffer.ByteBuf;

public class Version {

    // 主版本号，即 1.0.0 中的 1
    private final byte first;
    // 次版本号，即 1.0.0 中的 0
    private final byte second;
    // 补丁号，即 1.0.0 中的 0
    private final byte third;

    public Version(byte first, byte second, byte third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public byte getFirst() {
        return first;
    }

    public byte getSecond() {
        return second;
    }

    public byte getThird() {
        return third;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each part adds in as a signed byte; for example, 1.0.0 gives ((31+1)*31+0)*31+0 = 30752.
        result = prime * result + first;
        result = prime * result + second;
        result = prime * result + third;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            Version other = (Version) obj;
            if (first != other.first) {
                result = false;
            } else if (second != other.second) {
                result = false;
            } else if (third != other.third) {
                result = false;
            }
        }
        return result;
    }


    /**
     * Consumes exactly three bytes in the order writeTo writes them; Java evaluates the arguments
     * left to right, which fixes that order.
     */
    public static Version readFrom(ByteBuf buf) {
        return new Version(buf.readByte(), buf.readByte(), buf.readByte());
    }

    /**
     * Uses the first three entries; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static Version readFrom(byte[] vs) {
        return new Version(vs[0], vs[1], vs[2]);
    }

    /**
     * For example, "2.1.0" gives 2, 1 and 0, and any parts after the third are ignored. Fewer than
     * three parts throws ArrayIndexOutOfBoundsException, and a part that is non-numeric or outside
     * byte range throws NumberFormatException.
     */
    public static Version readFrom(String vs) {
        String[] vsa = vs.split("\\.");
        return new Version(Byte.parseByte(vsa[0]), Byte.parseByte(vsa[1]), Byte.parseByte(vsa[2]));
    }

    void writeTo(ByteBuf buf) {
        buf.writeByte(first);
        buf.writeByte(second);
        buf.writeByte(third);
    }

    /**
     * Must equal the byte count writeTo emits, because Message.length uses it for the frame
     * prefix.
     */
    int length() {
        return 3;
    }

    public byte[] toBytes() {
        byte[] vs = new byte[3];
        vs[0] = first;
        vs[1] = second;
        vs[2] = third;
        return vs;
    }

    @Override
    public String toString() {
        return "Version [" + first + "." + second + "." + third + "]";
    }


}
