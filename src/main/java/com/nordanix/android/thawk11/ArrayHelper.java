package com.nordanix.android.thawk11;

public class ArrayHelper {

    /** Returns a new array of newLength entries holding the first count entries of src. */
    public static Object[] copy(Object[] src, int newLength, int count) {
        Object[] result = new Object[newLength];
        System.arraycopy(src, 0, result, 0, count);
        return result;
    }

    /**
     * Keeps the items whose bit is set in mask (bit i for item i).
     * @return { the enabled items (Object[]), for each of them its index in items (int[]) }
     */
    public static Object[] filterEnabled(String[] items, int mask) {
        int count = 0;
        for (int i = 0; i < items.length; i++) {
            if (Masks.isSet(mask, Masks.singleBitMasks[i])) {
                count++;
            }
        }
        Object[] enabled = new Object[count];
        int[] map = new int[count];
        count = 0;
        for (int i = 0; i < items.length; i++) {
            if (Masks.isSet(mask, Masks.singleBitMasks[i])) {
                enabled[count] = items[i];
                map[count++] = i;
            }
        }
        return new Object[] { enabled, map };
    }
}
