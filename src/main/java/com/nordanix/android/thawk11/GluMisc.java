/*
 * Static helpers for hashing and checksums, Base64 decoding, random integers, binary search,
 * sleeping and in-place quicksort over int arrays. The methods do not depend on each other. The
 * only shared state is the lazily built CRC table and the static Random. Search and sort take a
 * bit mask, so packed ints can be ordered or looked up by some of their bits only; binarySearch
 * expects an array sorted by the same mask that quickSort used.
 */
package com.nordanix.android.thawk11;

import java.io.ByteArrayOutputStream;
import java.util.Random;

public class GluMisc
{
    /**
     * Mixes each key byte and then each data byte into h with add, shift and xor steps, then runs
     * a final mixing pass; bytes are added as signed values. A bytesToCopy of 4 keeps all 32 bits,
     * 2 xors the two halves into 16 bits, and 8 folds those 16 bits again into 0..255; any other
     * value returns hInit untouched.
     */
    public static int simpleHash(int hInit, byte[] key, byte[] data, int bytesToCopy)
    {
        int h = hInit;
        
        if ((bytesToCopy == 2) || (bytesToCopy == 4) || (bytesToCopy == 8))
        {
            if (key != null)
            {
                for (int i = 0; i < key.length; ++i)
                {
                    h += key[i];
                    h += (h << 10);
                    h ^= (h >> 6);
                }
            }
            
            if (data != null)
            {
                for (int i = 0; i < data.length; ++i)
                {
                    h += data[i];
                    h += (h << 10);
                    h ^= (h >> 6);
                }
            }
            
            h += (h << 3);
            h ^= (h >> 11);
            h += (h << 15);
            
            if (bytesToCopy != 4)
            {
                h = (h & 0x0000FFFF) ^ ((h >> 16) & 0x0000FFFF);
                
                if (bytesToCopy != 2)
                {
                    h = (h & 0x000000FF) ^ ((h >> 8) & 0x000000FF);
                }
            }
        }
        
        return h;
    }
    
    //================================================================================
    // CRC32
    //================================================================================
    
    private static int[] crcTable;
    
    /**
     * Reflected CRC-32 over len bytes starting at offset. Because init is inverted on entry and
     * the result on exit, passing the previous result as init continues a running checksum; start
     * with 0. A null array drops the table and returns 0, and the next call rebuilds it.
     */
    public static int crc32(byte[] in, int offset, int len, int init)
    {
        if (in == null)
        {
            crcTable = null;
            
            return 0;
        }
        
        // Builds the 256-entry table once: each byte value is shifted right eight times, xoring in
        // the polynomial whenever a set bit falls out.
        if (crcTable == null)
        {
            crcTable = new int[256];
            
            for (int n = 0; n < 256; ++n)
            {
                int c = n;
                
                for (int k = 8; --k >= 0;)
                {
                    if (((c & 1) != 0))
                    {
                        c = (0xedb88320) ^ (c >>> 1);
                    }
                    else
                    {
                        c = (c >>> 1);
                    }
                }
                
                crcTable[n] = c;
            }
        }
        
        int c = (~init);
        
        while (--len >= 0)
        {
            c = crcTable[(c ^ in[offset++]) & 0xff] ^ (c >>> 8);
        }
        
        c = (~c);
        
        return c;
    }
    
    //================================================================================
    // Adler-32
    //================================================================================
    public static int adler32(byte[] data, int offset, int length)
    {
        // s1 sums the bytes starting from 1 and s2 sums the running s1 values, so empty input
        // returns 1.
        int s1 = 1;
        int s2 = 0;
        
        while (length > 0)
        {
            int k = 0;
            
            // Chunks of at most 5552 bytes keep the int sums from overflowing before they are
            // reduced modulo 65521.
            if (length < 5552)
            {
                k = length;
            }
            else
            {
                k = 5552;
            }
            
            length -= k;
            
            while (--k >= 0)
            {
                s1 += data[offset++] & 0xff;
                s2 += s1;
            }
            
            s1 %= 65521;
            s2 %= 65521;
        }
        
        return (s2 << 16) | s1;
    }
    
    //================================================================================
    // BASE 64
    //================================================================================
    public static byte[] base64Decode(String encodedString)
    {
        byte[] ret = null;
        // Maps an ASCII code below 123 to its 6-bit value: '+' 62, '/' 63, digits 52..61, A..Z
        // 0..25, a..z 26..51; every other code maps to 0.
        byte[] base64Map = new byte[123];
        
        // Map out the Base64 Alphabet
        
        for (int idx = 0; idx < 123; idx++)
        {
            base64Map[idx] = 0;
            
            if (idx == 43)
            {
                base64Map[idx] = 62;
            }
            else if (idx == 47)
            {
                base64Map[idx] = 63;
            }
            // Numerals
            else if ((idx >= 48) && (idx < 58))
            {
                base64Map[idx] = (byte)(idx - 48 + 52);
            }
            // Uppercase A-Z
            else if ((idx >= 65) && (idx < 91))
            {
                base64Map[idx] = (byte)(idx - 65);
            }
            // Lowercase a-z
            else if ((idx >= 97) && (idx < 123))
            {
                base64Map[idx] = (byte)(idx - 97 + 26);
            }
        }
        
        // Take apart the Base64 string
        try
        {
            final int stringLength = encodedString.length();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream((stringLength * 3) / 4);
            
            // Each full group of four characters yields up to three bytes; characters after the
            // last full group are ignored.
            for (int idx = 0; idx < (stringLength / 4); idx++)
            {
                for (int idx2 = 0; idx2 < 3; idx2++)
                {
                    final char charFirst = encodedString.charAt((idx * 4) + idx2);
                    final byte paddedHextetFirst = base64Map[charFirst];
                    
                    final char charSecond = encodedString.charAt((idx * 4) + idx2 + 1);
                    
                    // A '=' after the current character ends the group, so one '=' yields two
                    // bytes and two yield one.
                    if (charSecond == '=')
                    {
                        break;
                    }
                    else
                    {
                        final byte paddedHextetSecond = base64Map[charSecond];
                        
                        // Joins the low bits of one character with the high bits of the next;
                        // shifts are 2/4, 4/2, then 6/0. For "TWFu", T=19 and W=22 give
                        // (19<<2)|(22>>>4) = 77; write keeps only the low eight bits.
                        final int byteAsInt = (paddedHextetFirst << ((idx2 + 1) * 2)) | (paddedHextetSecond >>> ((2 - idx2) * 2));
                        
                        baos.write(byteAsInt);
                    }
                }
            }
            ret = baos.toByteArray();
            baos.close();
        }
        catch (Exception e)
        {
        }
        
        // Stays null if decoding threw, e.g. on a null string or a character code of 123 or more.
        return ret;
    }
    
    //================================================================================
    // RANDOM
    //================================================================================
    public static Random RND = new Random(System.currentTimeMillis());
    
    public static int getRandom(int min, int max)
    {
        // Splits the non-negative range into max - min buckets, so max must differ from min; for 0
        // and 10 the divisor is 214748365 and results run 0..9.
        return (Math.abs(RND.nextInt()) / ((Integer.MAX_VALUE / (max - min)) + 1)) + min;
    }
    
    //================================================================================
    // BINARY SEARCH
    //================================================================================
    public static int binarySearch(int[] numbers, int value, int mask, int index)
    {
        // Returns an index whose masked element equals the masked value, else -1; with duplicates,
        // any match may be returned.
        int key = -1;
        int left = 0;
        int right = index;
        
        if (mask < 0)
        {
            mask = -1;
        }
        // A negative index searches the whole array; otherwise it is the inclusive upper bound.
        if (right < 0)
        {
            right = (numbers.length - 1);
        }
        
        value = value & mask;
        
        while (left <= right)
        {
            index = ((right + left) >> 1);
            
            int val = numbers[index] & mask;
            
            if (value < val)
            {
                right = (index - 1);
            }
            else if (value > val)
            {
                left = (index + 1);
            }
            else
            {
                key = index;
                break;
            }
        }
        
        return key;
    }
    
    //================================================================================
    // SLEEP
    //================================================================================
    public static void sleep(long delayMS)
    {
        try
        {
            // Interruption is swallowed, so the delay may end early unnoticed.
            Thread.sleep(delayMS);
        }
        catch (Exception e)
        {
        }
    }
    
    //================================================================================
    // QUICK SORT
    //================================================================================
    public static void quickSort(int[] array, int first, int last, int mask)
    {
        // Sorts array[first..last] inclusive, ascending by masked value, with the first element as
        // pivot; whole elements are moved.
        int i = first;
        int j = last;
        
        if ((last - first) < 1)
        {
            return;
        }
        
        int pivot = (array[first] & mask);
        
        while (j > i)
        {
            while (((array[i] & mask) <= pivot) && (i <= last) && (j > i))
            {
                i++;
            }
            
            while (((array[j] & mask) > pivot) && (j >= first) && (j >= i))
            {
                j--;
            }
            
            if (j > i)
            {
                int temp = array[i];
                array[i] = array[j];
                array[j] = temp;
            }
        }
        
        // Moves the pivot to slot j, between the two partitions, which are then sorted
        // recursively.
        int temp = array[first];
        array[first] = array[j];
        array[j] = temp;
        
        quickSort(array, first, j - 1, mask);
        quickSort(array, j + 1, last, mask);
    }
    
}
