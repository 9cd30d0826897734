/*
 * Caches fourteen text strings in static fields so the HUD and photo texts can be read without
 * repeated ResMgr lookups. init fills every field from ResMgr by numeric ID, and release sets them
 * all back to null. Each field is therefore null before init and after release, so readers must
 * run between the two calls.
 */
package com.nordanix.android.thawk11;

final class StringsCache {

    static String STR_HUD_OF;
    static String STR_HUD_SCORE;
    static String STR_HUD_SHOTS;
    static String STR_HUD_EARNED;
    static String STR_PRESS_OK;
    static String STR_PHOTO_COMPOSITION;
    static String STR_PHOTO_COMPOSITION_GOOD;
    static String STR_PHOTO_COMPOSITION_MODERATE;
    static String STR_PHOTO_COMPOSITION_BAD;
    static String STR_PHOTO_COMPOSITION_TERRIBLE;
    static String STR_PHOTO_HIT;
    static String STR_PHOTO_FALL;
    static String STR_PHOTO_VALUE;
    static String STR_PHOTO_HIGH_JUMP;

    /**
     * Looks up each string once; calling it again reloads all fourteen fields with fresh ResMgr
     * results.
     */
    static void init() {
        STR_HUD_OF = ResMgr.getString(570360169);
        STR_HUD_SCORE = ResMgr.getString(570360127);
        STR_HUD_SHOTS = ResMgr.getString(570360293);
        STR_HUD_EARNED = ResMgr.getString(570360183);
        STR_PRESS_OK = ResMgr.getString(570360134);
        STR_PHOTO_COMPOSITION = ResMgr.getString(570360146);
        STR_PHOTO_COMPOSITION_GOOD = ResMgr.getString(570360133);
        STR_PHOTO_COMPOSITION_MODERATE = ResMgr.getString(570360159);
        STR_PHOTO_COMPOSITION_BAD = ResMgr.getString(570360261);
        STR_PHOTO_COMPOSITION_TERRIBLE = ResMgr.getString(570360174);
        STR_PHOTO_HIT = ResMgr.getString(570360271);
        STR_PHOTO_FALL = ResMgr.getString(570360093);
        STR_PHOTO_VALUE = ResMgr.getString(570360164);
        STR_PHOTO_HIGH_JUMP = ResMgr.getString(570360152);
    }

    /**
     * Drops every cached reference in reverse order of init; nothing guards later reads, so init
     * must run again before the fields are used.
     */
    static void release() {
        STR_PHOTO_HIGH_JUMP = null;
        STR_PHOTO_VALUE = null;
        STR_PHOTO_FALL = null;
        STR_PHOTO_HIT = null;
        STR_PHOTO_COMPOSITION_TERRIBLE = null;
        STR_PHOTO_COMPOSITION_BAD = null;
        STR_PHOTO_COMPOSITION_MODERATE = null;
        STR_PHOTO_COMPOSITION_GOOD = null;
        STR_PHOTO_COMPOSITION = null;
        STR_PRESS_OK = null;
        STR_HUD_EARNED = null;
        STR_HUD_SHOTS = null;
        STR_HUD_SCORE = null;
        STR_HUD_OF = null;
    }
}
