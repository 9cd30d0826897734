package com.nordanix.android.thawk11;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_DPAD_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpsellAndExitTest {

    /** The main menu's Upsell shows its text with the upsell address; with WAP type "2" it opens the
     * address in the browser instead. */
    @Test
    public void upsellShowsTheAddressOrOpensIt() {
        TonyHawk11Host run = new TonyHawk11Host();
        run.launch("");
        run.toMainMenu();
        // Down twice from the first item reaches Upsell.
        run.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER);
        assertEquals(States.ST_UPSELL_TEXT, States.state);
        assertEquals(Control.gluUpsellURL, States.wapExitURL);
        run.press(KEYCODE_BACK);
        assertEquals(States.ST_MAIN_MENU, States.state);
        Control.gluWapType = "2"; // what the strings' WAP type "2" sets
        // Counts on the main menu keeping Upsell selected after BACK.
        run.press(KEYCODE_DPAD_CENTER);
        Intent browser = shadowOf(run.controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Control.gluUpsellURL, browser.getDataString());
        // Opening the upsell address leaves the activity running, unlike the demo exit below.
        assertFalse(run.controller.get().isFinishing());
        run.destroy();
    }

    /** The demo's exit with WAP type "2" leaves by the demo's address: one browser intent, then the
     * activity finishes. */
    @Test
    public void exitWithAnExitUrlOpensItOnceAndFinishes() {
        TonyHawk11Host run = new TonyHawk11Host();
        run.launch("android_demo=true");
        run.toMainMenu();
        Control.gluWapType = "2"; // what the strings' WAP type "2" sets
        // Exit, Yes to quitting, OK to the upgrade prompt
        run.press(KEYCODE_DPAD_UP, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER);
        ShadowActivity activity = shadowOf(run.controller.get());
        assertTrue(run.controller.get().isFinishing());
        Intent browser = activity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(Control.gluDemoURL, browser.getDataString());
        // Null proves that exactly one browser intent was started.
        assertNull(activity.getNextStartedActivity());
        run.destroy();
    }
}
