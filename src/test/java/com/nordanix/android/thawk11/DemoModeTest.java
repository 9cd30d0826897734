package com.nordanix.android.thawk11;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The trial: the activity launched with android_demo on (5 plays, 300 s, 3 challenges). */
@RunWith(RobolectricTestRunner.class)
public class DemoModeTest {

    /**
     * Destroyed after each test, before the next one launches again.
     */
    private final TonyHawk11Host game = new TonyHawk11Host();

    @After
    public void tearDown() {
        game.destroy();
    }

    /** From the main menu: Play, then the given challenge of the first location. */
    private void challenge(int index) {
        // Main-menu row 0 is Play.
        game.select(0);
        assertEquals(States.ST_CHALLENGES_MENU, States.state);
        game.select(index);
    }

    /** From the demo info: OK, the level loads, OK to the objectives, OK to play. */
    private void play() {
        game.press(KEYCODE_DPAD_CENTER);
        // Loading can be slow, hence the 20 s bound.
        assertTrue(game.until(Play.ST_POST_LOADING, 20000));
        // The first OK leaves the objectives and the second starts play.
        game.press(KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        assertEquals(Play.ST_PLAY, States.state);
    }

    /** "Free trial" on the splash; Play shows the plays and seconds left and uses a play; passing the
     * last challenge the trial allows gives the expired screen, then the upgrade prompt. */
    @Test
    public void trialShowsItsLimitsUsesAPlayAndEndsAfterTheLastAllowedChallenge() throws Exception {
        game.launch("android_demo=true");
        // The first screen asks about sound; OK here answers no.
        assertTrue(game.until(States.ST_CONFIRM, 10000));
        game.press(KEYCODE_DPAD_CENTER); // no sound
        assertTrue(game.until(States.ST_SPLASH, 20000));
        assertEquals("Free trial", Control.gluDemoFreeTrial); // what the splash draws in demo mode
        assertTrue(game.until(States.ST_MAIN_MENU, 8000));
        // The trial allows three challenges, so index 2 is the last one it allows.
        GamePlay.unlock_level(0, 1, GamePlay.BASE_LEVEL); // the first two challenges passed in earlier plays
        challenge(2);
        assertEquals(States.ST_DEMO_INFO, States.state);
        String info = TonyHawk11Host.shownText();
        assertTrue(info, info.contains("Plays left: 5") && info.contains("Time left: 300 seconds"));
        play();
        // Starting the play used one of the five.
        assertEquals(4, Control.gluDemoRemainingPlays);
        // the level end as the objectives judge it: photos worth the aims, the shots used up, as a good
        // photographer's would be; OK closes the hints and photos in the way
        for (int i = 0; i < 20
                && (Hint.isSpawned() || Photographer.isDoingPhoto() || Photographer.isShowingPhoto()); i++) {
            game.frames(600);
            game.press(KEYCODE_DPAD_CENTER);
        }
        Photographer.stats.to_win[LevelObjectives.PHOTOS_VALUE] = 500;
        Photographer.stats.to_win[LevelObjectives.PHOTOS_WITH_GONG_HIT] = 1;
        Photographer.stats.levelFinished = true;
        assertTrue(game.until(Play.ST_LEVEL_END, 5000));
        game.press(KEYCODE_DPAD_CENTER);
        assertEquals(States.ST_DEMO_EXPIRED, States.state);
        // The texts keep '|' as a line break; the shown text has '\n'.
        assertEquals(Control.gluDemoPlayExpiredText.replace('|', '\n'), TonyHawk11Host.shownText());
        game.press(KEYCODE_DPAD_CENTER);
        assertEquals(States.ST_DEMO_UPGRADE, States.state);
        assertEquals(Control.gluDemoUpgradePromptText.replace('|', '\n'), TonyHawk11Host.shownText());
    }

    /** One play a launch, kept in the record store; with none left, Play shows the expired screen, whose
     * Back goes to the main menu. */
    @Test
    public void playsCountDownOnceALaunchAcrossLaunchesThenExpire() throws Exception {
        game.launch("android_demo=true");
        // as after three launches that played
        GluRMS.putData(Control.RMS_STORE_DEMO, Control.RMS_RECORD_SCOREGAME, new byte[] {2});
        // The stored byte is the plays left; each relaunch uses one, so the loop checks 2, then 1.
        for (int left = 2; left > 0; left--) {
            game.destroy();
            game.launch("android_demo=true");
            game.toMainMenu();
            challenge(0);
            assertTrue(TonyHawk11Host.shownText().contains("Plays left: " + left));
            game.press(KEYCODE_DPAD_CENTER);
            assertTrue(game.until(Play.ST_POST_LOADING, 20000));
            game.press(KEYCODE_BACK);
            // A second start in the same launch skips the info screen and goes straight to play.
            challenge(0); // the same launch: no info, no play used
            // States at or above ST_BASE_PLAY are the play states.
            assertTrue(States.state >= States.ST_BASE_PLAY);
            assertEquals(left - 1, Control.gluDemoRemainingPlays);
        }
        game.destroy();
        game.launch("android_demo=true");
        game.toMainMenu();
        challenge(0);
        assertEquals(States.ST_DEMO_EXPIRED, States.state);
        assertEquals(Control.gluDemoPlayExpiredText.replace('|', '\n'), TonyHawk11Host.shownText());
        game.press(KEYCODE_BACK);
        assertEquals(States.ST_MAIN_MENU, States.state);
    }

    /** Play time counts up to the time limit, then the time's expired screen, whose Back ends the activity. */
    @Test
    public void timeLimitEndsPlayAndBackFromItsScreenExits() throws Exception {
        game.launch("android_demo=true");
        game.toMainMenu();
        challenge(0);
        play();
        int time = Control.gluDemoPlayTime;
        game.frames(300);
        assertTrue(Control.gluDemoPlayTime > time);
        // Skipping ahead saves five minutes of frames; only 100 ms remain.
        Control.gluDemoPlayTime = Control.gluDemoTimeLimit - 100; // as after nearly five minutes of play
        assertTrue(game.until(States.ST_DEMO_EXPIRED, 3000));
        assertEquals(Control.gluDemoTimeExpiredText.replace('|', '\n'), TonyHawk11Host.shownText());
        game.press(KEYCODE_BACK);
        // Back on the time-expired screen finishes the activity, while Back on the plays-expired
        // one returns to the menu.
        assertTrue(game.controller.get().isFinishing());
    }

    /** Challenges from the game limit on stay locked even when the saved progress opens them. */
    @Test
    public void challengesPastTheGameLimitStayLocked() {
        game.launch("android_demo=true");
        game.toMainMenu();
        GamePlay.unlock_level(0, 2, GamePlay.BASE_LEVEL);
        // Saved progress opens challenge 3, yet it is past the three-challenge limit, so the menu
        // stays.
        challenge(3);
        assertEquals(States.ST_CHALLENGES_MENU, States.state);
        // Challenge 2 is within the limit and shows the demo info.
        game.select(2);
        assertEquals(States.ST_DEMO_INFO, States.state);
    }
}
