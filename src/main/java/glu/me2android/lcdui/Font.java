/*
 * Maps MIDP-style font codes to Android text settings. Face, style and size are small bit codes
 * that select one of eight shared typefaces and one of three text sizes, and setupPaint writes
 * them into a Paint for measuring or drawing. Each font measures its height and baseline once, at
 * construction, through the shared static Paint, which the width methods also reconfigure on every
 * call.
 */
package glu.me2android.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

public class Font {

    public static int FACE_SYSTEM       = 0;
    public static int FACE_MONOSPACE    = 32;
    public static int FACE_PROPORTIONAL = 64;

    public static int FONT_INPUT_TEXT   = 1;
    public static int FONT_STATIC_TEXT  = 0;

    public static int SIZE_MEDIUM = 0;
    public static int SIZE_SMALL  = 8;
    public static int SIZE_LARGE  = 16;

    public static int STYLE_PLAIN      = 0;
    public static int STYLE_BOLD       = 1;
    public static int STYLE_ITALIC     = 2;
    public static int STYLE_UNDERLINED = 4;

    private static float[] sTextSize;
    private static Typeface[] sTypeface;
    /**
     * For each typeface, the style bits (1 bold, 2 italic) that the created typeface lacks, which
     * setupPaint then fakes with fake bold or text skew.
     */
    private static byte[] sAlgoStyle;

    static Paint sPaint;
    private static Font  sDefaultFont;

    private byte mFace;
    private byte mStyle;
    private byte mSize;
    private byte mHeight;
    private byte mBaseline;

    // scratch characters array, used by charWidth()
    private char[] mTempChars;

    static {
        // Indexed by the size code shifted right by 3: medium 0 gives 14, small 8 gives index 1
        // and 11, large 16 gives index 2 and 18.
        sTextSize  = new float[] { 14, 11, 18 };
        sTypeface  = new Typeface[8];
        sAlgoStyle = new byte[sTypeface.length];

        // Index bit 2 picks the monospace family and bits 0 and 1 are the requested style, so for
        // example index 5 is monospace bold.
        for (int i=0; i<sTypeface.length; i++) {
            String name = null;
            if ((i&4) != 0) name = "monospace";

            sTypeface[i] = Typeface.create(name, i&3);
            sAlgoStyle[i] =(byte)((i&3) & ~sTypeface[i].getStyle());
        }

        sPaint = new Paint();
        sPaint.setAntiAlias(true);

        sDefaultFont = new Font(FACE_SYSTEM, STYLE_PLAIN, SIZE_MEDIUM);
    }

    private Font(int face, int style, int size)
    {
        mFace  =(byte)face;
        mStyle =(byte)style;
        mSize  =(byte)size;

        // sPaint is shared by every font, so it is locked while it is reconfigured and read.
        synchronized(sPaint) {
            Paint p = setupPaint();

            int above = Math.round(p.ascent());
            int below = Math.round(p.descent());

            // ascent is negative: for example, ascent -13.2 and descent 3.4 round to -13 and 3,
            // giving height 16 and baseline 13, and both are stored in bytes.
            mHeight   =(byte)(below - above);
            mBaseline =(byte)(-above);
        }
    }

    public int charsWidth(char[] ch, int offset, int length)
    {
        Paint p = setupPaint();

        return Math.round(p.measureText(ch, offset, length));
    }

    public int charWidth(char ch)
    {
        // The scratch array belongs to each font, so charWidth allocates only on its first call.
        if (mTempChars == null) {
            mTempChars = new char[1];
        }
        mTempChars[0] = ch;
        return charsWidth(mTempChars, 0, 1);
    }

    public int getBaselinePosition()
    {
        return mBaseline;
    }

    public static Font getDefaultFont()
    {
        return sDefaultFont;
    }

    public int getFace()
    {
        return mFace;
    }

    public static Font getFont(int fontSpecifier)
    {
        return sDefaultFont;
    }

    public static Font getFont(int face, int style, int size)
    {
        // validate parameters
        if (face != FACE_SYSTEM && face != FACE_MONOSPACE && face != FACE_PROPORTIONAL) {
            throw new IllegalArgumentException();
        }

        if ((style & ~(STYLE_BOLD | STYLE_ITALIC | STYLE_UNDERLINED)) != 0) {
            throw new IllegalArgumentException();
        }

        if (size != SIZE_MEDIUM && size != SIZE_SMALL && size != SIZE_LARGE) {
            throw new IllegalArgumentException();
        }

        // Only the plain medium system combination returns the shared default; every other valid
        // combination builds a new Font.
        return face == FACE_SYSTEM && style == STYLE_PLAIN && size == SIZE_MEDIUM ? sDefaultFont : new Font(face, style, size);
    }

    public int getHeight()
    {
        return mHeight;
    }

    public int getSize()
    {
        return mSize;
    }

    public int getStyle()
    {
        return mStyle;
    }

    public boolean isBold()
    {
        return (mStyle & STYLE_BOLD) != 0;
    }

    public boolean isItalic()
    {
        return (mStyle & STYLE_ITALIC) != 0;
    }

    public boolean isPlain()
    {
        return mStyle == STYLE_PLAIN;
    }

    public boolean isUnderlined()
    {
        return (mStyle & STYLE_UNDERLINED) != 0;
    }

    public int stringWidth(String str)
    {
        return substringWidth(str, 0, str.length());
    }

    public int substringWidth(String str, int offset, int length)
    {
        Paint p = setupPaint();

        return Math.round(p.measureText(str, offset, length));
    }

    private Paint setupPaint()
    {
        return setupPaint(sPaint);
    }

    /* package */ Paint setupPaint(final Paint p)
    {
        int style = mStyle;

        // Underline is dropped here, and the monospace face 32 shifted right by 3 adds 4, so
        // monospace bold italic becomes index 7 while proportional shares the system entries.
        style &= STYLE_BOLD|STYLE_ITALIC;
        // remember to keep these faces contiguous from 0
        style |= (mFace & FACE_MONOSPACE) >> 3;

        int algo = sAlgoStyle[style];
        p.setTypeface(sTypeface[style]);
        p.setTextSize(sTextSize[mSize>>3]);
        p.setFakeBoldText((algo&1) != 0);
        p.setTextSkewX((algo&2) == 0 ? 0 : 0.25f);
        return p;
    }
}
