/*
 * Provides debug drawing and memory-measurement helpers. paintString draws a string over a padded
 * filled box in a chosen colour. writePaint uses it to list the entries of the debugMsgs ring
 * buffer from top to bottom. startMemCheck and endMemCheck are a pair that share currentMem and
 * currentMemMsg: the first records used heap and the second reports the change since then.
 * getFreeMemory returns the fixed text "---".
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Font;
import glu.me2android.lcdui.Graphics;

import java.util.Hashtable;

public class Debug
{
    public static String trace;
    
    /**
     * Font that paintString always draws with, and whose height writePaint uses to step between
     * lines.
     */
    public static Font mDebugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    
    public static int debugFrames = 0;
    public static int debugDuration = 0;
    
    public static int fpsCount = 0;
    public static int fpsSampleSize = 6;

    private static final int INFO_SIZE = 8;
    private static final int INFO_MIN_SHOW = 0;
    private static final int INFO_TIME_START = 1;
    private static final int INFO_TIME_TICK = 2;
    private static final int INFO_TIME_DISPLAY = 3;
    private static final int INFO_TIME_SAMPLE = 4;
    private static final int INFO_NEST_COUNT = 5;
    private static final int INFO_TOTAL_TIME = 6;
    private static final int INFO_TOTAL_COUNT = 7;
    
    private static final int TIME_INVALID = -1;
    private static final int MIN_DISPLAY_TIME_MS = 1000;
    
    /**
     * Ring buffer of messages read by writePaint; while it is null, writePaint draws nothing.
     */
    private static String[] debugMsgs = null;
    /**
     * Index of the first entry writePaint shows; reading starts here and wraps to 0.
     */
    private static int debugMsgTop;
    
    public static StringBuffer logBuffer = new StringBuffer();
    public static int logCount = 0;
    public static boolean logShow = false;
    
    private static Hashtable profileHash = new Hashtable();
    private static long profileBase = System.currentTimeMillis();
    public static boolean profileOn = false;
    private static int profileCount = 0;

    public static void tick(int deltaMS)
    {
        
    }
    
    public static void paint(Graphics g)
    {
        
    }
    
    public static void paintString(Graphics g, String str, int colour, int x, int y, int anchor)
    {
        if(str != null)
        {
            // The caller's font is restored at the end, but the colour is left set to black.
            Font oldFont = g.getFont();
            g.setFont(mDebugFont);
            g.setColor(colour);

            int xAdjustment = 0;
            int yAdjustment = 0;
            
            // fillRect always takes a top-left corner, so the anchor's shift is worked out by
            // hand; e.g. HCENTER with a 40 pixel string moves the box 20 left, so it starts at x -
            // 21 with width 42.
            if((anchor & Graphics.BOTTOM) != 0)
            {
                yAdjustment = -mDebugFont.getHeight();
            }
            else if((anchor & Graphics.VCENTER) != 0)
            {
                yAdjustment = -(mDebugFont.getHeight() >> 1);
            }
        
            if((anchor & Graphics.RIGHT) != 0)
            {
                xAdjustment = -mDebugFont.stringWidth(str);
            }
            else if((anchor & Graphics.HCENTER) != 0)
            {
                xAdjustment = -(mDebugFont.stringWidth(str) >> 1);
            }
            
            // One pixel of padding on each side; the box is filled in colour and the text is then
            // drawn in black on top.
            g.fillRect((x - 1) + xAdjustment, (y - 1) + yAdjustment, mDebugFont.stringWidth(str) + 2, mDebugFont.getHeight() + 2);
            g.setColor(0);
            g.drawString(str, x, y, anchor);
            g.setFont(oldFont);
        }
    }
    
    public static void trace(String tr)
    {
        
    }
    
    private static long currentMem;
    private static String currentMemMsg;
    
    public static void timingTrack(long delta)
    {
        
    }
    
    public static String getFreeMemory()
    {
        return "---";
    }
    
    public static void statsPaint(Graphics g)
    {
        
    }
    
    public static void write(String msg, boolean forceRepaint)
    {
        
    }
    
    public static void writePaint(Graphics g)
    {
        if (debugMsgs != null)
        {
            Font prevFont = g.getFont();
            Font debugFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            g.setFont(debugFont);
            // A full-canvas clip keeps messages from being cut by a clip left over from earlier
            // drawing.
            g.setClip(0, 0, Control.canvasWidth, Control.canvasHeight);
            
            // Messages are kept in a ring buffer starting at debugMsgTop
            int y = 5;
            int p = debugMsgTop;
            for (int i = 0; i < debugMsgs.length; i++)
            {
                final String s = debugMsgs[p];
                // Empty slots are skipped without advancing y, so the drawn lines stay packed
                // together.
                if (s != null)
                {
                    paintString(g, s, 0x007f00, 5, y, Graphics.TOP | Graphics.LEFT);
                    y += mDebugFont.getHeight();
                }
                p++;
                if (p == debugMsgs.length)
                {
                    p = 0;
                }
            }
            g.setFont(prevFont);
        }
    }

    public static void print(String str)
    {

    }
    public static void print(String module, String msg)
    {
        
    }

    public static void print(String moduleName, String arrayName, int[] array)
    {
        
    }

    public static void print(String moduleName, String arrayName, Object[] array)
    {
        
    }
    
    public static void logTick()
    {
        logShow = logShow;
    }
    
    public static void log(String str)
    {
        
    }
    
    public static void exception(Exception e, String msg)
    {
        
    }
    
    public static String startMemCheck(String msg)
    {
    	currentMemMsg = msg;
        Control.gc();
        // Used heap is total minus free, taken right after Control.gc; startMemCheck must precede
        // endMemCheck, and the returned text is only returned, not printed.
        currentMem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        return "startMemCheck: " + msg + ": " + currentMem;
    }
    
    public static String endMemCheck()
    {
        Control.gc();
        long mem = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        // Worked example: 1200000 at start and 1250000 now gives "(50000 increase)"; a drop shows
        // as a negative increase.
        return "endMemCheck: " + currentMemMsg + ": " + mem + " (" + (mem - currentMem) + " increase)";
    }
    
    public static void profileStart(String name)
    {
        
    }
    
    public static void profileStart(String name, int minShowMs)
    {
                
    }
    
    public static void profileStop(String name)
    {
               
    }

    public static void profileTick(int deltaMS)
    {
        
    }
    
    public static void profilePaint(Graphics g)
    {
      
    }
}
