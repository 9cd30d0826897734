/*
 * Helpers for message text: filling in placeholders, splitting on a separator, reading integers
 * packed two characters apiece, and parsing booleans. Every method is static and independent,
 * except that split builds its array through toStringArray.
 */
package com.nordanix.android.thawk11;

import java.util.Vector;

public class GluString
{
    /**
     * Replaces numbered placeholders in index order, so with args {"A","B"} the text "%1s then
     * %0s" becomes "B then A". A null argument becomes an empty string inside replace.
     */
    public static String substitute(String msg, String[] args)
    {
        for (int i = 0; i < args.length; ++i)
        {
            String search = "%" + i + "s";
            msg = replace(msg, search, args[i]);
        }
        
        // Any unnumbered %s still left becomes a plain letter s.
        return replace(msg, "%s", "s");
    }
    
    public static String replace(String text, String search, String replace)
    {
        if (replace == null)
        {
            replace = "";
        }
        
        int i;
        
        while ((i = text.indexOf(search)) != -1)
        {
            // Each pass searches again from the start of the text, including text that was just
            // inserted.
            text = text.substring(0, i) + replace + text.substring(i + search.length());
        }
        
        return text;
    }
    
    public static int getEncodedInteger(String str, int offset)
    {
        // The high 16 bits come from character 2*offset and the low 16 bits from the next
        // character. For example, offset 3 combines characters 6 and 7.
        return ((str.charAt(offset << 1) << 16) | (str.charAt((offset << 1) + 1)));
    }
    
    public static String[] toStringArray(Vector v)
    {
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }
    
    public static boolean booleanValue(String s)
    {
        return (s != null && ("true".equals(s.toLowerCase()) || "1".equals(s)));
    }

    /**
     * Adjacent separators give empty parts, and the tail after the last separator is always added.
     * So "a,,b," yields four parts, and an empty string yields one empty part.
     */
    public static String[] split(String str, int separator)
    {
        Vector v = new Vector();
        int oldpos = 0;
        
        for (; ; )
        {
            int pos = str.indexOf(separator, oldpos);
            if (pos == -1)
            {
                break;
            }
            v.addElement(str.substring(oldpos, pos));
            oldpos = pos + 1;
        }
        
        v.addElement(str.substring(oldpos));
        
        return toStringArray(v);
    }
}
