package com.nordanix.android.thawk11;

/**
 * Class to provide static helper functions for bitmask manipulation
 */
public class Masks {

    public static final int MASK_CLEAR = 0x00000000;
    public static final int MASK_COMPLETE = 0xFFFFFFFF;
    public static final int NUM_BITS_PER_INT = 32;

    /**
     * Entry i equals 1 << i, so valid bit numbers are 0 to 31.
     */
    public final static int[] singleBitMasks = new int[]{
        0x00000001,
        0x00000002,
        0x00000004,
        0x00000008,        
        0x00000010,
        0x00000020,
        0x00000040,
        0x00000080,
        0x00000100,
        0x00000200,
        0x00000400,
        0x00000800,
        0x00001000,
        0x00002000,
        0x00004000,
        0x00008000,
        0x00010000,
        0x00020000,
        0x00040000,
        0x00080000,
        0x00100000,
        0x00200000,
        0x00400000,
        0x00800000,
        0x01000000,
        0x02000000,
        0x04000000,
        0x08000000,
        0x10000000,
        0x20000000,
        0x40000000,
        0x80000000       
    };

    /**
     * Checks to see if the input value has all the bits in the input
     * bitmask SET.
     * @param value
     *            input number to check
     * @param mask
     *            32 bit mask to check. All the bits SET in mask will
     *            have to be set in the input value.
     * @return <code>true</code> if all bits set in mask will be in the
     *         input value
     */
    public static boolean isSet( int value, int mask) {
        // Every bit of mask must be set in value. A mask of 0 always returns true.
        return ( (mask & value) == mask );
    }

    /**
     * Generates a mask with the input bits SET
     * 
     * @param bitValues
     *            An array of booleans indicating what value the bit
     *            should have in the mask. The bit that has to be set and
     *            clear are determined by the index. For example ( {false,
     *            true, false, false} ) would generate the mask 0x2
     * @return mask with the input boolean values set
     */
    public static int generateMask( boolean[] bitValues) {
        
        int length = bitValues.length;
        int rvMask = 0;

        // Array entry i drives bit i. More than 32 entries runs past singleBitMasks and throws.
        for (int bitIndex = 0; bitIndex < length; ++bitIndex) {
            
            final int mask = singleBitMasks[bitIndex];
            
            if (bitValues[bitIndex]) {
                rvMask |= mask;
            }
        }

        return rvMask;
    }

    /**
     * Generates a mask with only the n lower bits SET
     * @param numberOfSetBits
     *            Number of bits in the mask that should be set.
     * @return mask
     */
    public static int generateNLowerBitMask( int numberOfSetBits ) {
        
        // For 3 bits this gives 2^3 - 1 = 7, i.e. 0x7.
        return GluMath.power( 2, numberOfSetBits) - 1;

    }

    /**
     * Sets the specified bits on the input mask.
     * 
     * @param data
     *            The array of numbers specifying what bit on the mask
     *            should be set. For example new int[] { 30, 31 } would
     *            set the bits that generate the mask 0x80000000 and
     *            0x40000000
     * @param mask
     *            The mask to be ORed with the input bits
     * @return mask
     */
    public static int setBits( int[] data, int mask) { 

        int dataLength = data.length;
        
        for (int bitNumberOffset = 0; bitNumberOffset < dataLength; ++bitNumberOffset) {
            
            final int bitNumber = data[bitNumberOffset]; 
            // Bits already set in mask are kept, and duplicate bit numbers have no extra effect. A
            // bit number outside 0 to 31 throws.
            mask |= (singleBitMasks[bitNumber]);
        }
        
        return mask;
    }

}
