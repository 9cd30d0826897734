/*
 * Helpers that pass StringBuffer text to GluFont as a char array, reusing one shared array instead
 * of making a new one per call. drawTime writes into the shared tmp_buf, so a caller's text in
 * tmp_buf is lost when it draws a time. splitText turns the font's wrapping data into separate
 * line strings.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

public class TextUtils {

    /** Scratch buffer for texts built while painting. */
    public static final StringBuffer tmp_buf = new StringBuffer(64);

    /**
     * Grows when a longer buffer comes in and never shrinks, so characters past the current text
     * can be stale; every caller passes buf.length() as the count.
     */
    private static char[] chars = new char[64];

    private static char[] toChars(StringBuffer buf) {
        if (chars.length < buf.length()) {
            chars = new char[buf.length()];
        }
        buf.getChars(0, buf.length(), chars, 0);
        return chars;
    }

    public static int getStringBufferWidth(StringBuffer buf, GluFont font) {
        return font.charsWidth(toChars(buf), 0, buf.length());
    }

    public static void drawStringBuffer(StringBuffer buf, Graphics g, GluFont font, int x, int y, int anchor) {
        font.draw(g, toChars(buf), 0, buf.length(), x, y, g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), anchor);
    }

    /** Draws a time in milliseconds as minutes and seconds, m:ss. */
    public static void drawTime(int millis, Graphics g, GluFont font, int x, int y, int anchor) {
        int seconds = millis / 1000;
        tmp_buf.setLength(0);
        // Example: 65500 ms gives 65 s, drawn as 1:05, with the seconds always two digits and the
        // minutes unpadded.
        tmp_buf.append(seconds / 60).append(':').append((char) ('0' + seconds % 60 / 10)).append((char) ('0' + seconds % 10));
        drawStringBuffer(tmp_buf, g, font, x, y, anchor);
    }

    /** Wraps text to lines no wider than width; a '\n' always starts a new line. */
    public static String[] splitText(String text, GluFont font, int width) {
        // As the loop reads it, metrics[0] holds the characters, and metrics[1] and metrics[2]
        // hold each line's start offset and length.
        char[][] metrics = font.getWrappedTextMetrics(text, width);
        String[] lines = new String[metrics[1].length];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = new String(metrics[0], metrics[1][i], metrics[2][i]);
        }
        return lines;
    }
}
