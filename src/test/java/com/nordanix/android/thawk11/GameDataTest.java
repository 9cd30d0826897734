package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The generated raw data (tools/GenerateData.java) as the game's readers take it in. */
@RunWith(RobolectricTestRunner.class)
public class GameDataTest {

    @Before
    public void resources() {
        // ResMgr reads Android resources, so an activity must exist before init.
        Robolectric.buildActivity(TonyHawk11.class).create();
        ResMgr.init();
        ResMgr.setLocale("en");
    }

    /** INIT_DATA and the keysets come out of aggregate r_16; the crowd's strings out of the locale bundle. */
    @Test
    public void aggregatesAndKeysetsReadBack() {
        assertEquals("en", ResMgr.mLocaleNames[0]);
        GluFont main = new GluFont(0x0200019503000122L);
        // Each keyset is a collection of string ids.
        for (int keyset : new int[] { 0x25160101, 0x25160102 }) {
            int[] ids = ResMgr.getCollection(keyset);
            assertTrue(ids.length > 0);
            for (int id : ids) {
                // CrowdTeaser keeps only exclamations narrower than the canvas and throws if none is left
                assertTrue(main.stringWidth(ResMgr.getString(id)) < 240);
            }
        }
        // This collection holds exactly one entry.
        assertEquals(1, ResMgr.getCollection(0x25160100).length);
    }

    /** The three fonts' metrics load (a parse error would leave height 0) and menu items fit the 170-px column. */
    @Test
    public void fontsHaveHeightAndFitTheMenuColumn() {
        // A height of 0 would mean the font's metrics failed to parse.
        for (long id : new long[] { 0x0200019503000122L, 0x0200018003000157L, 0x0200010C0300012FL }) {
            GluFont font = new GluFont(id);
            assertTrue(font.getHeight() > 0);
            int width = font.stringWidth("Settings");
            // 170 px is the width of the menu column.
            assertTrue(width > 0 && width < 170);
        }
    }

    /** Every archetype loads with its images, has the animations the code plays, none of them of no length
     * (a looping one would hang SG_Presenter.update), and the menu row is higher than the font. */
    @Test
    public void archetypesLoadWithTheAnimationsTheCodePlays() {
        // For each archetype index, how many animations the code plays; the loaded table needs at
        // least that many.
        int[] animationsUsed = { 2, 16, 6, 6, 6, 29, 9, 4, 2, 2, 3, 2, 2, 12, 2, 1, 1, 1, 1 };
        SG_Home.init();
        for (int a = 0; a < animationsUsed.length; a++) {
            SG_Home.loadArchetypeCharacter(a, 0);
            int[][] durations = SG_Home.archetypeID__to__animationID__to__tframeID__to__duration[a];
            assertTrue(durations.length >= animationsUsed[a]);
            for (int[] frames : durations) {
                int total = 0;
                for (int d : frames) {
                    total += d;
                }
                // An animation whose frames sum to zero would never advance.
                assertTrue(total > 0);
            }
        }
        SG_Presenter ui = new SG_Presenter(1, 0);
        ui.setAnimation(3);
        ui.bounds();
        // Index 5 of boundsResult is the one the test doc calls the row height; it must exceed the
        // main font's height.
        assertTrue(SG_Presenter.boundsResult[4] < 82);
        assertTrue(SG_Presenter.boundsResult[5] > new GluFont(0x0200019503000122L).getHeight());
    }
}
