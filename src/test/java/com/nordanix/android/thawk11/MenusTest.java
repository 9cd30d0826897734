/*
 * Drives the game's menus through TonyHawk11Host, which runs the activity under Robolectric, draws
 * frames and feeds it key presses and taps. Each test launches from scratch and usually reaches
 * the main menu through toMainMenu. It then moves with select, which steps the selection with Up
 * and Down and presses OK. Results are read from static fields of States, ViewForm, DeviceSound,
 * Control and GamePlay rather than from the screen, except where shownText reads the menu's
 * wrapped text.
 */
package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.KeyEvent;

import glu.me2android.ScalingController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSensor;

/** Menu tests, each run from a launch of the activity as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own host; launch must
     * come before other host calls, since they use the activity it builds.
     */
    private final TonyHawk11Host game = new TonyHawk11Host();

    @After
    public void tearDown() {
        // Destroys only an activity not yet destroyed, so a test that already called destroy is
        // left alone.
        game.destroy();
    }

    /** Taps the centre of the touch area of the given menu row, in screen pixels. */
    private void tapRow(int row) throws Exception {
        // Touch areas are in the game's scaled canvas coordinates; the two loops walk down the
        // column at the canvas's horizontal centre to the first y inside the row's area and then
        // to the first y past it.
        TouchArea area = (TouchArea) ViewForm.menuItemsTouchRects.elementAt(row);
        int x = Control.halfCanvasWidth;
        int top = 0;
        while (!TouchArea.contains(area, x, top)) {
            top++;
        }
        int bottom = top;
        while (TouchArea.contains(area, x, bottom)) {
            bottom++;
        }
        // Ratio of true to scaled width in thousandths, in integer math; with a true width of 480
        // and a scaled width of 240 it is 2000, so canvas point 120,50 is tapped at 240,100. The
        // same ratio is used for y.
        int scale = 1000 * ScalingController.m_trueWidth / ScalingController.m_scaledWidth;
        game.steps("tap:" + x * scale / 1000 + "," + (top + bottom) / 2 * scale / 1000);
    }

    @Test
    public void startUpGoesFromTheSoundPromptThroughLogoPreloadAndSplashToTheMainMenu() {
        // An empty meta string has no setting with "=", so the manifest's meta-data is left as it
        // is.
        game.launch("");
        assertTrue(game.until(States.ST_CONFIRM, 10000));
        // The sound prompt uses the shared confirm state; confirmYesState tells which prompt it
        // is.
        assertEquals(States.ST_ENABLE_SOUNDS_YES, States.confirmYesState);
        game.select(1); // Yes
        assertTrue(DeviceSound.soundOn);
        assertTrue(game.until(States.ST_LOGO_SPELL, 5000));
        assertTrue(game.until(States.ST_RESOURCE_PRELOAD, 8000));
        assertEquals(ViewForm.ST_PROGRESS, ViewForm.viewState);
        assertTrue(game.until(States.ST_SPLASH, 15000));
        assertEquals(ViewForm.ST_SPLASH, ViewForm.viewState);
        assertTrue(game.until(States.ST_MAIN_MENU, 8000));
    }

    @Test
    public void mainMenuEntriesOpenTheirScreensAndBackAsksToQuit() {
        game.launch("");
        game.toMainMenu();
        // Expected screen for each main-menu index from 0 to 7; item 7 is the quit prompt, which
        // Back also leaves for the main menu.
        int[] screens = { States.ST_CHALLENGES_MENU, States.ST_RIDES_MENU, States.ST_UPSELL_TEXT, States.ST_AWARDS,
                States.ST_SETTINGS, States.ST_HELP, States.ST_ABOUT, States.ST_CONFIRM };
        for (int i = 0; i < screens.length; i++) {
            game.select(i);
            assertEquals("item " + i, screens[i], States.state);
            game.press(KeyEvent.KEYCODE_BACK);
            assertEquals(States.ST_MAIN_MENU, States.state);
        }
        // Back on the main menu itself opens the confirm screen, with ST_DESTROY as the target of
        // Yes.
        game.press(KeyEvent.KEYCODE_BACK);
        assertEquals(States.ST_CONFIRM, States.state);
        assertEquals(States.ST_DESTROY, States.confirmYesState);
    }

    @Test
    public void challengesMenuChangesLocationRefusesALockedChallengeAndLoadsAnOpenOne() throws Exception {
        game.launch("");
        game.toMainMenu();
        game.select(0);
        assertEquals(States.ST_CHALLENGES_MENU, States.state);
        // th_subtitle_item_selected is the location index that Right and Left step by one.
        assertEquals(0, ViewForm.th_subtitle_item_selected);
        // The shown text is wrapped with line breaks, so they become spaces before matching.
        String objective = ResMgr.getString(ViewForm.challenge_texts[0][0]);
        assertTrue(TonyHawk11Host.shownText().replace('\n', ' ').contains(objective));
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, ViewForm.th_subtitle_item_selected);
        // At location 1 the whole shown text equals this single resource string.
        assertEquals(ResMgr.getString(570360172), TonyHawk11Host.shownText().replace('\n', ' '));
        game.press(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, ViewForm.th_subtitle_item_selected);
        assertTrue(TonyHawk11Host.shownText().replace('\n', ' ').contains(objective));
        // Item 1 is locked here, so selecting it leaves the challenges menu showing.
        game.select(1);
        assertEquals(States.ST_CHALLENGES_MENU, States.state);
        game.press(KeyEvent.KEYCODE_DPAD_UP);
        game.press(KeyEvent.KEYCODE_DPAD_CENTER);
        // Any play state is numbered from ST_BASE_PLAY upward, so this holds for whichever one
        // loading reached.
        assertTrue(States.state >= States.ST_BASE_PLAY);
        assertTrue(SkaterHalfPipe.tutorialMode);
    }

    @Test
    public void settingsTurnTheSoundOnAndOff() throws Exception {
        game.launch("");
        game.toMainMenu();
        // toMainMenu answers the sound prompt with OK on its default item, which leaves sound off.
        assertFalse(DeviceSound.soundOn);
        game.select(4);
        assertEquals(States.ST_SETTINGS, States.state);
        // Settings item 0 flips the sound on each press and keeps the settings screen.
        game.select(0);
        assertTrue(DeviceSound.soundOn);
        game.select(0);
        assertFalse(DeviceSound.soundOn);
        assertEquals(States.ST_SETTINGS, States.state);
    }

    @Test
    public void helpTurnsItsPagesAndAboutShowsTheVersion() throws Exception {
        game.launch("");
        game.toMainMenu();
        game.select(5);
        String first = TonyHawk11Host.shownText();
        game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, ViewForm.th_subtitle_item_selected);
        // The help page text changes when Right turns to page 1.
        assertNotEquals(first, TonyHawk11Host.shownText());
        game.press(KeyEvent.KEYCODE_BACK);
        game.select(6);
        assertEquals(States.ST_ABOUT, States.state);
        assertEquals("1.0.0", Control.version);
        assertTrue(TonyHawk11Host.shownText().contains("1.0.0"));
    }

    @Test
    public void exitConfirmedFinishesTheActivity() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before launch so the activity has a sensor to register a
        // listener on.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        game.launch("");
        game.toMainMenu();
        game.select(7);
        assertEquals(States.ST_CONFIRM, States.state);
        game.select(1); // Yes
        assertTrue(game.controller.get().isFinishing());
        assertFalse(shadowOf(sensors).getListeners().isEmpty());
        // Destroying here checks that the listener is removed; tearDown then skips the destroyed
        // activity.
        game.destroy();
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void cheatsOnAboutUnlockAllChallengesAndShowTheCharacterTable() throws Exception {
        game.launch("android_cheats=true");
        game.toMainMenu();
        game.select(6);
        assertEquals(GamePlay.LOCKED_LEVEL, GamePlay.test_unlock_level(2, 3));
        // A tap near the top-left corner unlocks the challenges; one near the top-right, 5 pixels
        // in from the true width, turns on the character table.
        game.steps("tap:5,5");
        assertEquals(GamePlay.INIT_LEVEL, GamePlay.test_unlock_level(2, 3));
        game.steps("tap:" + (ScalingController.m_trueWidth - 5) + ",5");
        assertTrue(Control.characterCheatActive);
        game.press(KeyEvent.KEYCODE_BACK);
        assertFalse(Control.characterCheatActive);
    }

    @Test
    public void tapSelectsAMenuItemAndASecondTapOpensIt() throws Exception {
        game.launch("");
        game.toMainMenu();
        // The first tap on a row only selects it; a second tap on the selected row opens its
        // screen.
        tapRow(3);
        assertEquals(3, ViewForm.selectedIndex);
        assertEquals(States.ST_MAIN_MENU, States.state);
        tapRow(3);
        assertEquals(States.ST_AWARDS, States.state);
    }
}
