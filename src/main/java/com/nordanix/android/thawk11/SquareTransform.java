/*
 * Encodes the eight square symmetries as a three-bit code (flip Y, flip X, transpose) and names
 * each one. It also gives one-hot FLAG masks so that a set of transforms fits in a byte. compose
 * combines two codes and inverse undoes one.
 */
package com.nordanix.android.thawk11;

public class SquareTransform {
        public static final int SHIFT_FLIP_Y = 0; //Flips y coordinates
    	public static final int SHIFT_FLIP_X = 1; //Flips x coordinates
        public static final int SHIFT_TRANSPOSE = 2; //Swaps x and y, applied after the flips
        
        public static final int FLIP_Y  = 1 << SHIFT_FLIP_Y; //1
        public static final int FLIP_X  = 1 << SHIFT_FLIP_X; //2
        public static final int TRANSPOSE = 1 << SHIFT_TRANSPOSE; //4
        
        /**
         * Each FLAG is 1 shifted by its TRANS code, so bit n of a mask stands for transform code
         * n; FLAG_NONE is bit 0.
         */
        public static final int FLAG_NONE = 1; //2^0
        public static final int FLAG_MIRROR = 1 << FLIP_X; //4
        public static final int FLAG_MIRROR_ROT180 = 1 << FLIP_Y; //2
        public static final int FLAG_MIRROR_ROT270 = 1 << TRANSPOSE; //16
        public static final int FLAG_ROT90 = 1 << (TRANSPOSE | FLIP_Y); //32
        public static final int FLAG_ROT180 = 1 << (FLIP_X | FLIP_Y); //8
        public static final int FLAG_ROT270 = 1 << (TRANSPOSE | FLIP_X); //64
        public static final int FLAG_MIRROR_ROT90 = 1 << (TRANSPOSE | FLIP_X | FLIP_Y); //128
        public static final int FLAG_COUNT = 8; // transform count.

        public static final int TRANS_NONE = 0;
        public static final int TRANS_MIRROR = FLIP_X; //2
        public static final int TRANS_MIRROR_ROT180 = FLIP_Y; //1
        public static final int TRANS_MIRROR_ROT270 = TRANSPOSE; //4
        public static final int TRANS_ROT90 =  TRANSPOSE | FLIP_Y;              //5
        public static final int TRANS_ROT180 = FLIP_X | FLIP_Y;                 //3
        public static final int TRANS_ROT270 = TRANSPOSE | FLIP_X;              //6
        public static final int TRANS_MIRROR_ROT90 = TRANSPOSE | FLIP_X | FLIP_Y; //7
        public static final int TRANS_COUNT = 8; // transform count.

        public static final int MASK_ALL = 0xff;
        public static final int MASK_EMPTY = 0;
        /**
         * The transforms without the transpose bit, which keep width and height unchanged.
         */
        public static final int MASK_DIMENSION_PRESERVING = FLAG_NONE | FLAG_MIRROR | FLAG_MIRROR_ROT180 | FLAG_ROT180;
        /**
         * Every transform except the identity; the subtraction works because FLAG_NONE is one of
         * MASK_ALL's bits.
         */
        public static final int MASK_NONTRIVIAL = MASK_ALL - FLAG_NONE;
        
        
        // applies first, then second; a transposing first swaps the flips of second.
        public static int compose(int second, int first) {
                // Keeps second's transpose bit; when first transposes, shifting by first >> 2
                // moves second's FLIP_Y to FLIP_X and its FLIP_X to FLIP_Y, and the result is then
                // XORed with first. Codes must be 0..7 so that the shift is 0 or 1. Example:
                // compose(FLIP_X, TRANSPOSE) is (0 | 0 | FLIP_Y) ^ 4 = 5, which is TRANS_ROT90.
                return ((second & TRANSPOSE) |
                                ((second << (first >> SHIFT_TRANSPOSE)) & FLIP_X) |
                                ((second >> (first >> SHIFT_TRANSPOSE)) & FLIP_Y)) ^ first;
        }
        //Reverses the 90 deg rotation, mirrors are their own inverse.
        public static int inverse(int trans) {
                return (trans == TRANS_ROT90) ? TRANS_ROT270 :
                        (trans == TRANS_ROT270) ? TRANS_ROT90 :
                                trans;
        }

}
