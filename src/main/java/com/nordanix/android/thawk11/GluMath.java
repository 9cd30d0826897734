package com.nordanix.android.thawk11;

/**
 * Static fixed-point helpers. Values carry MATH_FXP = 10 fraction bits, so MATH_ONE = 1024 is 1.0
 * and 1536 is 1.5. Angles are whole degrees unless a method name ends in FXP. Products of two
 * values are formed in int before the shift, so each product must stay below 2^31 in magnitude
 * (about 46340 × 46340).
 */
public class GluMath
{
    //================================================================================
    // Fixed Point Math Constants, Tables
    //================================================================================
    public static final int MATH_FXP = 10;
    /**
     * Pi with MATH_FXP fraction bits: 3216 / 1024 is about 3.14.
     */
    public static final int MATH_PI = 3216;
    public static final int MATH_ONE = (1 << MATH_FXP);
    public static final int MATH_UnitTolerance = 10;
    public static final int MATH_ClampToUnitError = MATH_ONE + MATH_UnitTolerance;
    /**
     * Sine table values use SIN_FXP = 8 fraction bits, so SIN_ONE (256) is 1.0. sin shifts left by
     * 2 to reach MATH_FXP.
     */
    public static final int SIN_ONE = 256;
    public static final int SIN_FXP = 8;
    public static final int ACOS_One = 1;
    public static final int ASIN_One = 1;
    public static int[] kASinLUT;
    public static byte[] kSinLUT;
    /**
     * One entry per whole degree, 0 to 89. Exactly 90 degrees is served by SIN_ONE outside the
     * table.
     */
    public static final int SIN_nOfEntriesInLUT = 90;
    public static final int ASIN_fxp = 0;
    public static final int ACOS_fxp = 0;
    public static byte[] kSqrtTable;
    // indices of the elements of a 2x2 matrix stored as an array.
    public static final int M_A = 0;
    public static final int M_B = 1;
    public static final int M_C = 2;
    public static final int M_D = 3;
    
    //================================================================================
    public static void initTrig()
    {
        // kSinLUT is table for quadrant from 0 to 90 deg. as unsigned bytes, multiply by 4 to get actual values. 
        final byte[] SIN_LUT =
        {
            0, 4, 8, 13, 17, 22, 26, 31,
            35, 40, 44, 48, 53, 57, 61, 66,
            70, 74, 79, 83, 87, 91, 95, 100,
            104, 108, 112, 116, 120, 124, -128, -125,
            -121, -117, -113, -110, -106, -102, -99, -95,
            -92, -89, -85, -82, -79, -75, -72, -69,
            -66, -63, -60, -58, -55, -52, -49, -47,
            -44, -42, -39, -37, -35, -33, -30, -28,
            -26, -24, -23, -21, -19, -18, -16, -14,
            -13, -12, -10, -9, -8, -7, -6, -5,
            -4, -4, -3, -2, -2, -1, -1, -1,
            -1, -1, -1
        };
        // Entries of 128 and above appear as negative bytes in the literal. They are read back
        // through byteToInt to get 0..255.
        kSinLUT = SIN_LUT;
    }
    
    private static void initInverseTrig()
    {
        // inverse sine in degrees for inputs from 0 to 1 in equal steps. 
        final int[] ASIN_LUT =
        {
            0x00, 0x01, 0x02, 0x03,
            0x04, 0x05, 0x06, 0x08,
            0x09, 0x0a, 0x0b, 0x0c,
            0x0d, 0x0f, 0x10, 0x11,
            0x12, 0x13, 0x15, 0x16,
            0x17, 0x18, 0x1a, 0x1b,
            0x1c, 0x1e, 0x1f, 0x20,
            0x22, 0x23, 0x24, 0x26,
            0x27, 0x29, 0x2a, 0x2c,
            0x2e, 0x2f, 0x31, 0x33,
            0x35, 0x37, 0x39, 0x3b,
            0x3d, 0x40, 0x42, 0x46,
            0x49, 0x4e, 0x5A
        };
        
        // 51 entries, so that inputs 0..MATH_ONE map onto indexes 0..50 in asin.
        kASinLUT = ASIN_LUT;
    }
    
    private static void initFastSqrt()
    {
        // square root lookup table, stored as unsigned bytes.
        final byte[] SQRT_LUT =
        {
            0x00, 0x10, 0x16, 0x1b, 0x20, 0x23,
            0x27, 0x2a, 0x2d, 0x30, 0x32, 0x35,
            0x37, 0x39, 0x3b, 0x3d, 0x40, 0x41,
            0x43, 0x45, 0x47, 0x49, 0x4b, 0x4c,
            0x4e, 0x50, 0x51, 0x53, 0x54, 0x56,
            0x57, 0x59, 0x5a, 0x5b, 0x5d, 0x5e,
            0x60, 0x61, 0x62, 0x63, 0x65, 0x66,
            0x67, 0x68, 0x6a, 0x6b, 0x6c, 0x6d,
            0x6e, 0x70, 0x71, 0x72, 0x73, 0x74,
            0x75, 0x76, 0x77, 0x78, 0x79, 0x7a,
            0x7b, 0x7c, 0x7d, 0x7e, -128, -128,
            -127, -126, -125, -124, -123, -122,
            -121, -120, -119, -118, -117, -116,
            -115, -114, -113, -112, -112, -111,
            -110, -109, -108, -107, -106, -106,
            -105, -104, -103, -102, -101, -101,
            -100, -99, -98, -97, -96, -96,
            -95, -94, -93, -93, -92, -91,
            -90, -89, -89, -88, -87, -86,
            -86, -85, -84, -83, -83, -82,
            -81, -80, -80, -79, -78, -78,
            -77, -76, -75, -75, -74, -73,
            -73, -72, -71, -71, -70, -69,
            -69, -68, -67, -67, -66, -65,
            -64, -64, -63, -63, -62, -61,
            -61, -60, -59, -59, -58, -57,
            -57, -56, -55, -55, -54, -53,
            -53, -52, -52, -51, -50, -50,
            -49, -48, -48, -47, -47, -46,
            -45, -45, -44, -44, -43, -42,
            -42, -41, -41, -40, -39, -39,
            -38, -38, -37, -37, -36, -35,
            -35, -34, -34, -33, -32, -32,
            -31, -31, -30, -30, -29, -29,
            -28, -27, -27, -26, -26, -25,
            -25, -24, -24, -23, -22, -22,
            -21, -21, -20, -20, -19, -19,
            -18, -18, -17, -16, -16, -15,
            -15, -14, -14, -13, -13, -12,
            -12, -11, -11, -10, -10, -9,
            -9, -8, -8, -7, -7, -6,
            -6, -5, -5, -4, -4, -3,
            -3, -2, -2, -1
        };
        
        kSqrtTable = SQRT_LUT;
    }
    
    /**
     * Limits val to -MATH_ONE..MATH_ONE, e.g. 1100 becomes 1024, so inverse trig indexes stay
     * inside the table.
     */
    public static final int clampToUnit(int val)
    {
        final int MAX = MATH_ONE;
        
        if (val < -MAX)
        {
            val = -MAX;
        }
        
        else if (val > MAX)
        {
            val = MAX;
        }
        
        return val;
    }
    
    //===============================================================================
    public static final int sin(int degrees)
    {
        // Sine is odd, so a negative input flips the sign of the result.
        boolean flip = false;
        
        // Map negative angles to their positive equivalent, set flag to flip result later.
        if (degrees < 0)
        {
            degrees *= -1;
            flip = true;
        }
        
        // Initial clipping of angle with integer math, to definite bounds in integer range (0 to 360).
        while (degrees >= 360)
        {
            // Runs degrees / 360 times, so very large angles cost a long loop. Afterwards degrees
            // is 0..359.
            degrees -= 360;
        }
        
        // Map angles above 180 degrees to their acute equivalent, set flag to flip result later.
        boolean neg = false;
        
        if (degrees > 180)
        {
            // Example: 270 becomes 90, and the result is negated below.
            degrees = 360 - degrees;
            neg = true;
        }
        
        // Then we exploit the symmetry about 90 degrees to compute the next set of values.
        if ((degrees > 90) && (degrees <= 180))
        {
            // Degrees is now 0..90; e.g. 150 becomes 30.
            degrees = 180 - degrees;
        }
        
        // Compute the index by converting from degrees to indices.
        int index = (degrees * SIN_nOfEntriesInLUT) / 90;
        // With 90 entries over 90 degrees the index equals the angle, so only exactly 90 falls
        // past the table.
        int val;
        // Return values, compute using table if index is within bounds.
        if (index < SIN_nOfEntriesInLUT)
        {
            // If tables have not been initialized, initialize tables
            if (kSinLUT == null)
            {
                // Built on first use, so callers need no separate setup call.
                initTrig();
            }
            
            // Get unsigned value from table in [0..255]
            val = byteToInt(kSinLUT[index]);
        }
        // Otherwise, for 90 deg, we need to return unity.
        else
        {
            // 1.0 needs 256, which an unsigned byte entry cannot hold.
            val = SIN_ONE;
        }
        
        // Flip sign of result if needed.
        if (neg)
        {
            val *= -1;
        }
        
        // Flip sign of result if needed.
        if (flip)
        {
            // Both flags may be set and cancel: sin(-270) maps to 90 with neg and flip both set,
            // giving +1.
            val *= -1;
        }
        
        // Result is in -MATH_ONE..MATH_ONE with one-degree resolution; 256 << 2 = 1024.
        return val << (MATH_FXP - SIN_FXP); // to return in proper fixed point range MATH_FXP.
    }
    
    public static final int sinFXP(int degrees)
    {
        // Drops the fraction. Arithmetic shift rounds toward negative infinity, so -0.5 degrees
        // (-512) becomes -1.
        degrees = degrees >> MATH_FXP;
        
        return sin(degrees);
    }
    
    public static final int cos(int x)
    {
        return (sin(x + 90));
    }
    
    public static final int cosFXP(int x)
    {
        // 90 degrees in fixed point, 90 << 10 = 92160, is added before sinFXP drops the fraction.
        return (sinFXP((int)(90L << MATH_FXP) + x));
    }
    
    //===============================================================================
    public static final int asin(int j)
    {
        // Map negative values to their positive equivalent, set flag to flip angle later.
        boolean flip = false;
        // Input is MATH_FXP fixed point. Clamping keeps the index at most 50 even for slightly
        // out-of-range inputs. Result is whole degrees, -90..90.
        j = clampToUnit(j);
        
        if (j < 0)
        {
            j *= -1;
            flip = true;
        }
        
        // Then compute the index by converting from value range (0 to MATH_ONE).
        if (kASinLUT == null)
        {
            initInverseTrig();
        }
        
        // Truncates, so the input resolves in steps of 1/50: 512 (0.5) gives index 25, and
        // MATH_ONE gives 50.
        int index = (j * (kASinLUT.length - 1)) >> MATH_FXP;
        
        // Retrieve angle in degrees from table.
        int val;
        val = kASinLUT[index];
        
        // Flip sign of result if needed.
        if (flip)
        {
            val *= -1;
        }
        
        return val;
    }
    
    public static final int acos(int i)
    {
        // Degrees 0..180; the clamping in asin applies here too.
        return (90 - asin(i));
    }
    
    //===============================================================================
    /** Integer square root by Newton's iteration.
     */
    public static final int sqrt(int x)
    {
        // Returns the integer root of a plain int: 100 becomes 400 after the scaling below,
        // iterates to 20, and is halved to 10. Valid for x below 2^29, since x is multiplied by 4
        // first. Negative input returns 0xFFFF instead of throwing.
        int xn;
        
        if (x == 0)
        {
            xn = 0;
        }
        else if (x > 0)
        {
            // x times 4, so the root found is 2 * sqrt(x), and the final shift by one halves it.
            final int mag = (x << (4 - 2));
            
            // start from a too high estimate and iterate down until it stops decreasing
            int old = mag;
            
            while (true)
            {
                xn = ((mag / old) + old) / 2;
                
                // Starting above the root, each step decreases. Stopping when it no longer does
                // leaves the floor of the root.
                if (old <= xn)
                {
                    break;
                }
                
                old = xn;
            }
            
            // undo the scaling of the input.
            xn = xn >>> 1;
        }
        else
        {
            // negative number has no real root
            xn = 0xFFFF;
        }
        
        return xn;
    }
    
    private static final long[] s_d1 = new long[2];
    private static final long[] s_d2 = new long[2];
    private static final long[] s_delta = new long[2];
    
    /**
     * Solves a*x^2 + b*x + c = 0 with MATH_FXP coefficients and writes the roots in MATH_FXP to
     * roots[0] and roots[1]. Returns false and leaves roots untouched when there is no real root.
     * Coefficients are shifted right by 5 so squares fit in int, dropping their low 5 bits.
     */
    public static final boolean quadraticFormula(int[] roots, int a, int b, int c)
    {
        boolean real = false;
        if (a == 0)
        {
            // |b| below 32 (under 1/32) counts as zero, giving no solution.
            final int denominator = (b >> 5);
            if (denominator == 0)
            {
                // no solution.
                real = false;
            }
            else
            {
                // Linear case: 2x - 1 = 0 (b 2048, c -1024) gives 32768 / 64 = 512, i.e. 0.5. Both
                // slots get the same root.
                roots[1] = roots[0] = -(c << 5) / denominator;
                real = true;
            }
        }
        else
        {
            // The discriminant with MATH_FXP fraction bits: for x^2 - 4 (a 1024, c -4096) it is
            // 16384, i.e. 16.0.
            int q = (((b >> 5) * (b >> 5)) - (((a >> 5) * (c >> 5)) << 2));
            // Real roots only exist for a non-negative discriminant
            if (q >= 0)
            {
                // The root of a 10-bit value has 5 fraction bits, so shifting by 5 restores 10:
                // sqrt(16384) = 128 becomes 4096.
                q = sqrt(q) << 5;
                real = true;
                
                // For x^2 - 4: (4096 << 10) / 2048 = 2048, so the roots are 2.0 and -2.0.
                roots[0] = ((-b + q) << MATH_FXP) / (a << 1);
                roots[1] = ((-b - q) << MATH_FXP) / (a << 1);
            }
        }
        
        return real;
    }
    
    /**
     * Vectors are int arrays of length 2. In these helpers out may be the same array as an input,
     * since each component is read before its slot is written.
     */
    public static final void v2d_clr(int[] out)
    {
        out[0] = out[1] = 0;
    }
    
    public static final void v2d_set(int[] out, int x, int y)
    {
        out[0] = x;
        out[1] = y;
    }
    
    public static final void v2d_cpy(int[] out, int[] vec1)
    {
        out[0] = vec1[0];
        out[1] = vec1[1];
    }
    
    public static final void v2d_add(int[] out, int[] vec1, int[] vec2)
    {
        out[0] = vec1[0] + vec2[0];
        out[1] = vec1[1] + vec2[1];
    }
    
    public static final void v2d_sub(int[] out, int[] vec1, int[] vec2)
    {
        out[0] = vec1[0] - vec2[0];
        out[1] = vec1[1] - vec2[1];
    }
    
    public static final void v2d_muls(int[] out, int[] vec1, int val)
    {
        // val is fixed point: (2048, 512) times 512 gives (1024, 256).
        out[0] = (vec1[0] * val) >> MATH_FXP;
        out[1] = (vec1[1] * val) >> MATH_FXP;
    }
    
    public static final void v2d_divs(int[] out, int[] vec1, int val)
    {
        // A val of zero throws ArithmeticException.
        out[0] = (vec1[0] << MATH_FXP) / (val);
        out[1] = (vec1[1] << MATH_FXP) / (val);
    }
    
    public static final void v2d_mul(int[] out, int[] vec1, int[] vec2)
    {
        out[0] = (vec1[0] * vec2[0]) >> MATH_FXP;
        out[1] = (vec1[1] * vec2[1]) >> MATH_FXP;
    }
    
    public static final void v2d_div(int[] out, int[] vec1, int[] vec2)
    {
        out[0] = (vec1[0] << MATH_FXP) / (vec2[0]);
        out[1] = (vec1[1] << MATH_FXP) / (vec2[1]);
    }
    
    //================================================================================
    public static final void v2d_norm(int[] out, int[] vec1)
    {
        // A zero vector yields (0, 0) instead of dividing by zero. Example: (3072, 4096) has
        // magnitude 5120 and becomes (614, 819), about (0.6, 0.8).
        int mag = v2d_mag(vec1);
        
        if (mag != 0)
        {
            v2d_divs(out, vec1, mag);
        }
        else
        {
            v2d_clr(out);
        }
    }
    
    //================================================================================
    public static final void v2d_rot(int[] out, int[] vec1, int degrees)
    {
        // Rotates counterclockwise with y up, by whole degrees: (1024, 0) rotated by 90 gives (0,
        // 1024).
        if (degrees != 0)
        {
            int j_sin = sin(degrees);
            int j_cos = cos(degrees);
            
            // Use temporary x,y components because vec1 might be the same as out.
            int x = vec1[0];
            int y = vec1[1];
            
            // rotating axes.
            out[0] = ((j_cos * x) >> MATH_FXP) - ((j_sin * y) >> MATH_FXP);
            out[1] = ((j_sin * x) >> MATH_FXP) + ((j_cos * y) >> MATH_FXP);
        }
        // No angle -- no effect.
        else
        {
            out[0] = vec1[0];
            out[1] = vec1[1];
        }
    }
    
    //================================================================================
    /** Get angle in degrees between two vectors.
     */
    public static final int v2d_ang(int[] vec1, int[] vec2)
    {
        // Returns the unsigned angle, 0..180 degrees. Either vector of zero length gives 0.
        int d = v2d_dot(vec1, vec2);
        // Product of the two magnitudes, not a square. Dividing the dot product by it gives the
        // cosine, which acos clamps against rounding above 1.0.
        int magSq = (v2d_mag(vec1) * v2d_mag(vec2)) >> MATH_FXP;
        if (magSq == 0)
        {
            return 0;
        }
        // cosine of the angle is the dot product divided by the product of the magnitudes.
        return (acos(((d << MATH_FXP) / magSq)));
    }
    
    // Get signed angle in degrees from vec1 to vec2, in the range -180 to 180.
    public static final int v2d_ang_relative(int[] vec1, int[] vec2)
    {
        // Scale down vectors with components above 500 in fixed point to avoid overflow.
        boolean shiftLeft1 = false;
        // Components beyond 500 << 10 (512000) are shifted down in the caller's arrays and
        // restored before returning, which clears their low 10 bits. The angle is unaffected by
        // the scaling because vecToAng normalizes.
        boolean shiftLeft2 = false;
        
        if ((Math.abs(vec1[0]) > (500 << 10)) || (Math.abs(vec1[1]) > (500 << 10)))
        {
            vec1[0] = vec1[0] >> 10;
            vec1[1] = vec1[1] >> 10;
            shiftLeft1 = true;
        }
        
        if ((Math.abs(vec2[0]) > (500 << 10)) || (Math.abs(vec2[1]) > (500 << 10)))
        {
            vec2[0] = vec2[0] >> 10;
            vec2[1] = vec2[1] >> 10;
            shiftLeft2 = true;
        }
        
        int a_Ang1 = v2d_vecToAng(vec1);
        int a_Ang2 = v2d_vecToAng(vec2);
        
        int a_AngDiff = a_Ang2 - a_Ang1;
        
        // Wraps into the signed range: 10 and 350 give -340, mapped to 20. Vectors exactly 180
        // degrees apart give 180 or -180 depending on order.
        if (a_AngDiff <= -180)
        {
            a_AngDiff = 360 + a_AngDiff;
        }
        else if (a_AngDiff >= 180)
        {
            a_AngDiff = a_AngDiff - 360;
        }
        
        // Shift numbers back up to restore the original scale
        if (shiftLeft1)
        {
            vec1[0] = vec1[0] << 10;
            vec1[1] = vec1[1] << 10;
        }
        
        if (shiftLeft2)
        {
            vec2[0] = vec2[0] << 10;
            vec2[1] = vec2[1] << 10;
        }
        
        return a_AngDiff;
    }
    
    //================================================================================
    public static final void v2d_angToVec(int[] out, int degrees)
    {
        // Unit vector: 0 degrees gives (1024, 0).
        out[0] = cos(degrees);
        out[1] = sin(degrees);
    }
    
    //================================================================================
    public static final int v2d_vecToAng(int[] vec1)
    {
        // Returns 0..359 degrees counterclockwise from +x. A zero vector normalizes to (0, 0) and
        // returns 90. Allocates a scratch array per call.
        int degrees;
        
        int[] norm = new int[2];
        v2d_norm(norm, vec1);
        int angle = acos(norm[0]);
        
        // Rotate the angle to fit in appropriate quadrant.
        if ((vec1[1] < 0) && (angle != 0))
        {
            // acos only covers 0..180, so negative y reflects it: (0, -1024) gives 360 - 90 = 270.
            // A zero angle stays 0, not 360.
            degrees = 360 - angle;
        }
        // Go with the acos in these two quadrants.
        else
        {
            degrees = angle;
        }
        
        return degrees;
    }
    
    //================================================================================
    public static final void m2x2_set(int[] out, int a, int b, int c, int d)
    {
        // Row-major: a b on the first row, c d on the second, as v2d_mulm2x2 reads them.
        out[M_A] = a;
        out[M_B] = b;
        out[M_C] = c;
        out[M_D] = d;
    }
    
    //================================================================================
    //    Multiply vector by a matrix
    //================================================================================
    public static final void v2d_mulm2x2(int[] out, int[] mat1, int[] vec1)
    {
        // Copies are taken first, so out may be vec1.
        final int v0 = vec1[0];
        final int v1 = vec1[1];
        out[0] = ((mat1[M_A] * v0) >> MATH_FXP) + ((mat1[M_B] * v1) >> MATH_FXP);
        out[1] = ((mat1[M_C] * v0) >> MATH_FXP) + ((mat1[M_D] * v1) >> MATH_FXP);
    }
    
    //================================================================================
    public static final int v2d_mag(int[] vec1)
    {
        // Components drop their low 5 bits before squaring so the sum fits in int. (3072, 4096)
        // gives 96 and 128, root 160, back to 5120.
        final int squareX = vec1[0] >> 5;
        final int squareY = vec1[1] >> 5;
        
        final int mag = sqrt(squareX * squareX + squareY * squareY) << 5;
        
        return mag;
    }
    
    public static final int v2d_dot(int[] vec1, int[] vec2)
    {
        return ((vec1[0] * vec2[0]) >> MATH_FXP) + ((vec1[1] * vec2[1]) >> MATH_FXP);
    }
    
    //================================================================================
    public static final int radToDeg(int radians)
    {
        // Fixed-point radians to whole degrees: MATH_PI gives 180. The intermediate (180 *
        // radians) << 10 must fit in int, so radians stay below about 11650 (11.4).
        return (((180 * (radians)) << MATH_FXP) / MATH_PI) >> MATH_FXP;
    }
    
    //================================================================================
    public static final int degToRad(int degrees)
    {
        // Whole degrees to MATH_FXP radians: 180 gives 3216, and 90 gives 1608.
        return (degrees * MATH_PI) / 180;
    }
    
    //================================================================================
    /** Intersect a pair of lines defined by {p1,p2}, {p3,p4} and output the fixed point parameters of the intersection in u.
     * 
     * @param u receives the position of the intersection along each line, MATH_ONE being the second point.
     * @return true if intersection is found false otherwise.
     */
    public static final boolean v2d_intersect(int[] u, int[] p1, int[] p2, int[] p3, int[] p4)
    {
        // Uses shared static scratch arrays, so calls must not run on several threads at once.
        // u[0] is the parameter along p1 to p2 and u[1] along p3 to p4. They are not clipped, so
        // values outside 0..MATH_ONE lie beyond the points. Parallel lines or a zero-length
        // segment give denom 0, return false and leave u unchanged.
        boolean intersect = false;
        
        // This aids in removing multiplications.
        s_d1[0] = p2[0] - p1[0];
        s_d1[1] = p2[1] - p1[1];
        s_d2[0] = p4[0] - p3[0];
        s_d2[1] = p4[1] - p3[1];
        
        // Denominator use longs for intermediary steps.
        final long denom = s_d1[0] * s_d2[1] - s_d1[1] * s_d2[0];
        
        if (denom != 0)
        {
            // These help simplify the process, remove some multiplications.
            s_delta[0] = p3[0] - p1[0];
            s_delta[1] = p3[1] - p1[1];
            
            // << binds looser than -, so the whole cross product is shifted. Example: p1 (0,0), p2
            // (2048,0), p3 (1024,-1024), p4 (1024,1024) give 512 for both, the midpoints.
            u[0] = (int)((((s_delta[0] * s_d2[1] - s_delta[1] * s_d2[0] << MATH_FXP) / denom)));
            u[1] = (int)((((s_delta[0] * s_d1[1] - s_delta[1] * s_d1[0] << MATH_FXP)) / denom));
            intersect = true;
        }
        
        return intersect;
    }
    
    /*================================================================================ Determine if a point is on a line or "to the left" of the line (positive test val)
     * 
     */
    public static final int v2d_pointOnLine(int[] p0, int[] p1, int[] pTest)
    {
        // Cross product of p0->p1 and p0->pTest, scaled by MATH_FXP: zero on the line, positive to
        // the left with y up. p0 (0,0), p1 (1024,0), pTest (0,1024) gives 1024.
        return ((((((p1[0] - p0[0]) * (pTest[1] - p0[1])) >> MATH_FXP)) - (((((pTest[0] - p0[0]) * (p1[1] - p0[1])) >> MATH_FXP)))));
    }
    
    /*================================================================================ Winding number of a point with respect to a polygon; nonzero means the point is inside.
     */
    public static final int v2d_pointInPoly(int[] pPoint, int[][] pVertex, int vertexCount)
    {
        // Uses pVertex[0..vertexCount-1], and the last edge closes back to vertex 0. Upward edges
        // with the point on their left add one; downward edges with it on their right subtract
        // one.
        int wn = 0;
        int idx = 0;
        
        for (int i = 0; i < vertexCount; i++)
        {
            idx = (((i + 1) < vertexCount) ? (i + 1) : 0);
            
            if (pVertex[i][1] <= pPoint[1])
            {
                if (pVertex[idx][1] > pPoint[1])
                {
                    if (v2d_pointOnLine(pVertex[i], pVertex[idx], pPoint) >= 0)
                    {
                        ++wn;
                    }
                }
            }
            // edge starts above the point
            else
            {
                if (pVertex[idx][1] <= pPoint[1])
                {
                    if (v2d_pointOnLine(pVertex[i], pVertex[idx], pPoint) <= 0)
                    {
                        --wn;
                    }
                }
            }
        }
        
        return wn;
    }
    
    /** Ensure that 8-bit byte is rendered as unsigned integer (adds 256 to negative values).
     * 
     * @param b - byte to be converted to an unsigned int
     * @return ret - converted byte
     */
    
    public static final int byteToInt(byte b)
    {
        int ret = b;
        if (ret < 0)
        {
            ret += 256;
        }
        
        return ret;
    }
    
    // make sure that val is on boundary by clearing out the frac bits
    public static final int floor(int val)
    {
        // Clears the fraction bits. For negatives this rounds down: -512 (-0.5) becomes -1024.
        return (val & (~(MATH_ONE - 1)));
    }
    
    // make sure that val is on boundary by clearing out the frac bits, with bump if frac bits are set in val.
    public static final int ceil(int val)
    {
        // 512 becomes 1024 and -512 becomes 0. Whole values are unchanged.
        int ret = floor(val);
        
        if ((val & (MATH_ONE - 1)) != 0)
        {
            ret += MATH_ONE;
        }
        
        return ret;
    }
    
    //================================================================================
    public static final void v3d_clr(int[] out)
    {
        out[0] = out[1] = out[2] = 0;
    }
    
    //================================================================================
    public static final void v3d_set(int[] out, int x, int y, int z)
    {
        out[0] = x;
        out[1] = y;
        out[2] = z;
    }
    
    //================================================================================
    public static final int v3d_mag(int[] vec1)
    {
        // Same low-5-bit truncation as v2d_mag.
        final int squareI = ((vec1[0] >> 5) * (vec1[0] >> 5));
        final int squareJ = ((vec1[1] >> 5) * (vec1[1] >> 5));
        final int squareK = ((vec1[2] >> 5) * (vec1[2] >> 5));
        
        final int mag = sqrt(squareI + squareJ + squareK) << 5;
        
        return mag;
    }
    
    //================================================================================
    public static final void v3d_norm(int[] out, int[] vec1)
    {
        // The direction comes from the truncated components, not the originals. A zero vector
        // gives (0, 0, 0).
        int tmp[] = { vec1[0] >> 5, vec1[1] >> 5, vec1[2] >> 5 };
        
        final int mag = sqrt(tmp[0] * tmp[0] + tmp[1] * tmp[1] + tmp[2] * tmp[2]) << 5;
        
        tmp[0] = tmp[0] << 5;
        tmp[1] = tmp[1] << 5;
        tmp[2] = tmp[2] << 5;
        
        if (mag != 0)
        {
            v3d_divs(out, tmp, mag);
        }
        else
        {
            v3d_clr(out);
        }
    }
    
    //================================================================================
    public static final void v3d_cross(int[] out, int[] vec1, int[] vec2)
    {
        // precompute the component products
        final int kj = ((vec1[2] * vec2[1]) >> MATH_FXP);
        // All products are taken before any write, so out may be vec1 or vec2.
        final int jk = ((vec1[1] * vec2[2]) >> MATH_FXP);
        final int ki = ((vec1[2] * vec2[0]) >> MATH_FXP);
        final int ik = ((vec1[0] * vec2[2]) >> MATH_FXP);
        final int ij = ((vec1[0] * vec2[1]) >> MATH_FXP);
        final int ji = ((vec1[1] * vec2[0]) >> MATH_FXP);
        
        out[0] = jk - kj;
        out[1] = ki - ik;
        out[2] = ij - ji;
    }
    
    //================================================================================
    public static final void v3d_divs(int out[], int[] vec1, int val)
    {
        out[0] = (vec1[0] << MATH_FXP) / (val);
        out[1] = (vec1[1] << MATH_FXP) / (val);
        out[2] = (vec1[2] << MATH_FXP) / (val);
    }
    
    /**
     * Plain integer power, not fixed point: power(1024, 2) is 1048576. An exponent of 0 or below
     * gives 1, and overflow wraps.
     */
    public static int power(int base, int exponent)
    {
        int rv = 1;
        for (int i = 0; i < exponent; i++)
        {
            rv *= base;
        }
        
        return rv;
    }
    
}
