/*
 * Checks that challenge progress saved by GamePlay.unlock_level outlives the activity: a second
 * activity built in the same test reloads it through load_store_game. Unlocking challenge (0,1) at
 * expert level also leaves (0,2) at INIT_LEVEL after the reload, while (0,3) stays locked.
 */
package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedProgressTest {

    /** What unlock_level saves through GluRMS and the preferences is read back by a new launch. */
    @Test
    public void unlockedChallengeSurvivesANewLaunch() {
        Robolectric.buildActivity(TonyHawk11.class).create();
        GamePlay.load_store_game();
        assertEquals(GamePlay.LOCKED_LEVEL, GamePlay.test_unlock_level(0, 2));
        GamePlay.unlock_level(0, 1, GamePlay.EXPERT_LEVEL);

        Robolectric.buildActivity(TonyHawk11.class).create();
        GamePlay.load_store_game();
        assertEquals(GamePlay.EXPERT_LEVEL, GamePlay.test_unlock_level(0, 1));
        assertEquals(GamePlay.INIT_LEVEL, GamePlay.test_unlock_level(0, 2));
        assertEquals(GamePlay.LOCKED_LEVEL, GamePlay.test_unlock_level(0, 3));
    }
}
