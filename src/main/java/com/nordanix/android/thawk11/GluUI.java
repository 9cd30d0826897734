/*
 * Drawing helpers on a Graphics: clears and full clips sized from Control's canvas dimensions,
 * outlined text, and a stack that saves and restores clip rectangles. The stack is static and
 * shared, so each clipPush must be paired with a later clipPop.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.util.Stack;

public class GluUI
{
    public static final int BLACK = 0x000000;
    public static final int WHITE = 0xffffff;
    public static final int GLU_YELLOW = 0xf2b700;
    
    /**
     * Each anchor and scaling flag is a separate bit, so the flags can be ORed together.
     */
    public static final int LEFT = 1;
    public static final int RIGHT = 1<<1;
    public static final int TOP = 1<<2;
    public static final int BOTTOM = 1<<3;
    public static final int HCENTER = 1<<4;
    public static final int VCENTER = 1<<5;
    public static final int HSCALE = 1<<6;
    public static final int VSCALE = 1<<7;
    public static final int HFULL = 1<<8;
    public static final int VFULL = 1<<9;
    
    public static Stack mClipStack = new Stack();
    
    public static void clear(Graphics g, int color)
    {
        g.setColor(color);
        g.fillRect(0, 0, Control.canvasWidth, Control.canvasHeight);
    }
    
    public static void paintStringNice(Graphics g, String str, int x, int y, int anchor)
    {
        // Drawing the string in black at the four one-pixel offsets first, then in white on top,
        // leaves white text with a one-pixel black outline.
        g.setColor(BLACK);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y + 1, anchor);
        g.setColor(WHITE);
        g.drawString(str, x, y, anchor);
    }
    
    public static void clipPush(Graphics g)
    {
        int[] r = new int[4];
        r[0] = g.getClipX();
        r[1] = g.getClipY();
        r[2] = g.getClipWidth();
        r[3] = g.getClipHeight();
        // The clip is saved as {x, y, width, height}, which is the order clipPop passes back to
        // setClip.
        mClipStack.push(r);
    }
    
    public static void clipPop(Graphics g)
    {
        // Popping when nothing was pushed throws an EmptyStackException, so pops must never
        // outnumber pushes.
        int[] r = (int[])mClipStack.pop();
        g.setClip(r[0], r[1], r[2], r[3]);
    }
    
    public static void setFullClip(Graphics g)
    {
        g.setClip(0, 0, Control.canvasWidth, Control.canvasHeight);
    }
}
