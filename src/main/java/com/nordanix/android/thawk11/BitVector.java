package com.nordanix.android.thawk11;

import java.io.DataInputStream;
import java.io.IOException;

/** A vector of bits kept in a byte array, bit i in byte i / 8. */
public class BitVector {

    public static byte[] create(int bitCount) {
        return new byte[(bitCount + 7) >> 3];
    }

    /** Reads the stream form: an unsigned 16-bit bit count, then the bytes of the vector. */
    public static byte[] create(DataInputStream dis) throws IOException {
        byte[] bits = create(dis.readUnsignedShort());
        dis.readFully(bits);
        return bits;
    }

    public static boolean get(byte[] bits, int index) {
        return (bits[index >> 3] & (1 << (index & 7))) != 0;
    }

    public static void set(byte[] bits, int index, boolean value) {
        if (value) {
            bits[index >> 3] |= 1 << (index & 7);
        } else {
            bits[index >> 3] &= ~(1 << (index & 7));
        }
    }

    public static int cardinality(byte[] bits) {
        int count = 0;
        for (int i = 0; i < bits.length; i++) {
            count += Integer.bitCount(bits[i] & 0xff);
        }
        return count;
    }
}
