package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

// compile skeleton: replaced by the gameplay work
class Balancer {
    static int longestBalance;
    static void init(SG_Presenter presenter, int a, int b, int c, int d) {}
    static void turnOn(boolean on) {}
    static void tick(int deltaMS) {}
    static boolean failed() { return true; }
    static int checkScores() { return 0; }
    static int getScores() { return 0; }
    static int getTime() { return 0; }
    static int getAccuracy() { return 0; }
    static boolean isVisible() { return false; }
    static void draw(Graphics g, int x, int y, boolean right) {}
}
