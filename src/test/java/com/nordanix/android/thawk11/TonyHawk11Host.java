package com.nordanix.android.thawk11;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import glu.me2android.GameLet;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import standin.CarrierProxy;

/**
 * The start: hosts the TonyHawk11 activity in Robolectric as a phone would.
 * It launches the activity, gives it window focus, keeps drawing its view (GluView.onDraw is the
 * game loop) and carries out the steps given in the system property "steps", comma separated:
 * a key name (OK, UP, DOWN, LEFT, RIGHT, BACK, MENU, or any KeyEvent KEYCODE_ name without the prefix)
 * presses and releases that key, wait:MS lets MS milliseconds pass while frames are drawn,
 * tap:X,Y touches the screen at pixel X,Y of the screenshots, shot:NAME writes the screen to
 * target/screens/NAME.png. The property "meta" switches the activity's meta-data for this run,
 * e.g. android_demo=true,android_cheats=true. After each step the game's state is printed.
 * The stand-ins for the outside servers (stubs/standin) answer on this machine during the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TonyHawk11Host {

    ActivityController<TonyHawk11> controller;
    private Bitmap screen;
    private CarrierProxy carrier;

    @Test
    public void run() throws Exception {
        carrier = CarrierProxy.start();
        launch(System.getProperty("meta", ""));
        report("start");
        String steps = System.getProperty("steps", "wait:3000,shot:start");
        String[] parts = steps.isEmpty() ? new String[0] : steps.split(",");
        // Stops early once the activity is finishing, for example after an exit step, so later
        // steps never drive a finished activity.
        for (int i = 0; i < parts.length && !controller.get().isFinishing(); i++) {
            String step = parts[i].trim();
            // The comma in "tap:X,Y" also separates steps, so Y arrives as the next part and is
            // joined back on. That also skips it as a step. A "tap:X" with nothing after it
            // throws.
            if (step.startsWith("tap:")) {
                step += "," + parts[++i].trim();
            }
            step(step);
            report(step);
        }
    }

    @After
    public void stopStandIns() {
        carrier.stop();
    }

    /** Launches the activity with the given meta-data switched (as "meta" above) and draws its first frames. */
    void launch(String meta) {
        // Runs before the activity is built, so the switched values are in the package info when
        // it starts.
        setMetaData(meta);
        controller = Robolectric.buildActivity(TonyHawk11.class).setup();
        controller.windowFocusChanged(true);
        // Sized to the view once setup has laid it out. Every frame draws into this one bitmap, so
        // "shot:" saves the last frame drawn.
        screen = Bitmap.createBitmap(GameLet._view.getWidth(), GameLet._view.getHeight(), Bitmap.Config.ARGB_8888);
        frames(200);
    }

    /** Carries out the given steps, comma separated, in the form of the "steps" property. */
    void steps(String steps) throws Exception {
        // Unlike run(), empty parts are not skipped here. Each key step is trimmed later, in
        // step().
        String[] parts = steps.split(",");
        for (int i = 0; i < parts.length; i++) {
            step(parts[i].startsWith("tap:") ? parts[i] + "," + parts[++i] : parts[i]);
        }
    }

    private void step(String step) throws Exception {
        if (step.startsWith("wait:")) {
            frames(Integer.parseInt(step.substring(5)));
        } else if (step.startsWith("shot:")) {
            File file = new File("target/screens", step.substring(5) + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so Android ignores the quality argument of 100.
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("wrote " + file.getPath());
        } else if (step.startsWith("tap:")) {
            String[] xy = step.substring(4).split(",");
            int x = Integer.parseInt(xy[0].trim());
            int y = Integer.parseInt(xy[1].trim());
            // Held for 100 ms and released for 200 ms of frames, the same timing press() gives a
            // key.
            touch(MotionEvent.ACTION_DOWN, x, y);
            frames(100);
            touch(MotionEvent.ACTION_UP, x, y);
            frames(200);
        } else {
            press(keyCode(step.trim()));
        }
    }

    /** Draws frames until the game is in the given state, for at most the given time; tells whether it got there. */
    boolean until(int state, long maxMillis) {
        return until(() -> States.state == state, maxMillis);
    }

    /** Draws frames until the condition holds, for at most the given time; tells whether it came to hold. */
    boolean until(BooleanSupplier condition, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        // Also stops when the activity finishes. The condition is then checked once more, so a
        // finished activity gives false unless the condition already held.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end && !controller.get().isFinishing()) {
            frames(10);
        }
        return condition.getAsBoolean();
    }

    /** From the start, answers the sound prompt (No) and skips the logo and splash until the main menu shows. */
    void toMainMenu() {
        // The wait result is ignored. Up to 40 presses cover the prompt, the logo and the splash,
        // and nothing fails if the main menu never shows.
        until(States.ST_CONFIRM, 10000);
        for (int i = 0; i < 40 && States.state != States.ST_MAIN_MENU; i++) {
            press(KeyEvent.KEYCODE_DPAD_CENTER);
        }
    }

    /** Moves the menu's selection to the given item with Up and Down, then presses OK. */
    void select(int index) {
        for (int i = 0; ViewForm.selectedIndex != index; i++) {
            // Fails after 20 moves, reporting the state and the selection, so a menu that never
            // reaches the index cannot loop forever.
            assertTrue("state " + States.state + " selected " + ViewForm.selectedIndex, i < 20);
            press(ViewForm.selectedIndex < index ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
        }
        press(KeyEvent.KEYCODE_DPAD_CENTER);
    }

    /** The text that the menu screen shows (ViewForm's wrapped text), or "" when it shows none. */
    static String shownText() throws Exception {
        // A private static field read by reflection, so renaming it breaks only at run time. Only
        // row 0 of the array is returned.
        Field field = ViewForm.class.getDeclaredField("textMetrics");
        field.setAccessible(true);
        char[][] metrics = (char[][]) field.get(null);
        return metrics == null ? "" : new String(metrics[0]);
    }

    /** Ends the activity as Android does when the user leaves it for good. */
    void destroy() {
        // The check lets destroy be called both by a test and again by its tearDown without
        // driving an already destroyed controller.
        if (!controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    private static void setMetaData(String settings) {
        // Changes the package info Robolectric hands out, so the values also hold for any later
        // launch in the same test.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (String setting : settings.split(",")) {
            // Parts without "=" are skipped, so "" changes nothing. Split limit 2 keeps any
            // further "=" in the value.
            if (setting.contains("=")) {
                String[] kv = setting.split("=", 2);
                for (ActivityInfo activity : info.activities) {
                    // Only "true" and "false" become booleans; any other value is stored as a
                    // string, on every activity of the package.
                    if (kv[1].equals("true") || kv[1].equals("false")) {
                        activity.metaData.putBoolean(kv[0], Boolean.parseBoolean(kv[1]));
                    } else {
                        activity.metaData.putString(kv[0], kv[1]);
                    }
                }
            }
        }
    }

    private static int keyCode(String name) {
        switch (name) {
            case "OK": return KeyEvent.KEYCODE_DPAD_CENTER;
            case "UP": return KeyEvent.KEYCODE_DPAD_UP;
            case "DOWN": return KeyEvent.KEYCODE_DPAD_DOWN;
            case "LEFT": return KeyEvent.KEYCODE_DPAD_LEFT;
            case "RIGHT": return KeyEvent.KEYCODE_DPAD_RIGHT;
            // BACK, MENU and the other names resolve through their KEYCODE_ constants.
            default:
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("unknown step: " + name);
                }
                return code;
        }
    }

    /**
     * Each key is held for 100 ms and followed by 200 ms of frames. The tests' menu moves count on
     * every press being handled within that time.
     */
    void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
            frames(100);
            GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
            frames(200);
        }
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws frames for the given time, as Android's loop redraws the invalidated view. */
    void frames(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while, so at least one frame is drawn even for 0 ms or a finishing activity.
        do {
            frame();
        } while (System.currentTimeMillis() < end && !controller.get().isFinishing());
    }

    /** Draws one frame of the view and runs what it posted. */
    void frame() {
        // Drawing the view runs GluView.onDraw, which is the game loop. A new Canvas each time
        // targets the same bitmap.
        GameLet._view.draw(new Canvas(screen));
        // Runs what the frame posted to the main looper before the next frame is drawn.
        ShadowLooper.idleMainLooper();
    }

    private void report(String step) throws Exception {
        System.out.println("[" + step + "] state=" + States.state + " view=" + ViewForm.viewState
                + " selected=" + ViewForm.selectedIndex + (controller.get().isFinishing() ? " finishing" : "")
                + " text=\"" + shownText().replace('\n', ' ') + "\"");
    }
}
