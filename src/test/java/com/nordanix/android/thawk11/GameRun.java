package com.nordanix.android.thawk11;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;

import glu.me2android.GameLet;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The TonyHawk11 activity run in a test as TonyHawk11Host runs it: meta-data switched on for this test
 * only, window focus, frames drawn as Android's loop draws the view, keys pressed.
 */
class GameRun {

    final ActivityController<TonyHawk11> controller;
    private final Canvas canvas;

    GameRun(String... switchedOn) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (String key : switchedOn) {
            info.activities[0].metaData.putBoolean(key, true);
        }
        controller = Robolectric.buildActivity(TonyHawk11.class).setup();
        controller.windowFocusChanged(true);
        canvas = new Canvas(Bitmap.createBitmap(GameLet._view.getWidth(), GameLet._view.getHeight(),
                Bitmap.Config.ARGB_8888));
    }

    void frames(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            GameLet._view.draw(canvas);
            ShadowLooper.idleMainLooper();
        } while (System.currentTimeMillis() < end && !controller.get().isFinishing());
    }

    /** Draws frames until the condition holds, for 20 seconds at most. */
    void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            frames(20);
        }
    }

    void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            frames(100);
            GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            frames(100);
        }
    }

    /** From the start to the main menu, with the sound left off. */
    void toMainMenu() {
        until(() -> States.state == States.ST_CONFIRM);
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        until(() -> States.state == States.ST_MAIN_MENU);
    }

    void end() {
        controller.pause().stop().destroy();
    }
}
