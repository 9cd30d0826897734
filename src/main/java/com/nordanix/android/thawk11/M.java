/*
 * Fixed-point helpers with 10 fractional bits (1024 means 1.0), plus a static seeded generator
 * shared by all callers; mul(2048, 1536) gives 3072, that is 2 times 1.5 is 3.
 */
package com.nordanix.android.thawk11;

/**
 * Math utilities for fixed point math
 */
public class M extends GluMath {
    
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 10);
    }

    public static int div(int a, int b) {
        return (int) (((long) a << 10) / b);
    }
    
    public static int sqrt_fxp( int val) {
    	val = sqrt(val);
		val <<= 5;
		return val;
    }
    
    // for Random
public static int nextInt(int n) {
        
        if (n<=0) {
            throw new IllegalArgumentException("n must be positive");
        }

        int bits, val;
        // For a power of two the top bits of next(31) are scaled directly; otherwise the loop
        // rejects draws from the last partial block of n values.
        if ((n & -n) == n)  // i.e., n is a power of 2
            return (int)((n * (long)next(31)) >> 31);

        do {
            bits = next(31);
            val = bits % n;
        } while ((bits - val + (n-1)) < 0);
        return val;
    }
    private static int next(int bits) {
        seed = (seed * 0x5DEECE66DL + 0xBL) & ((1L << 48) - 1);
        return (int)(seed >>> (48 - bits));
    }
    static public void setSeed(long seedIn)
    {
        seed = (seedIn ^ 0x5DEECE66DL) & ((1L << 48) - 1);
    }
    private static long seed;
}
