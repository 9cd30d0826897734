package com.nordanix.android.thawk11;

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

    private ActivityController<TonyHawk11> controller;
    private Bitmap screen;
    private CarrierProxy carrier;

    @Test
    public void run() throws Exception {
        carrier = CarrierProxy.start();
        setMetaData(System.getProperty("meta", ""));
        controller = Robolectric.buildActivity(TonyHawk11.class).setup();
        controller.windowFocusChanged(true);
        screen = Bitmap.createBitmap(GameLet._view.getWidth(), GameLet._view.getHeight(), Bitmap.Config.ARGB_8888);
        frames(200);
        report("start");
        String steps = System.getProperty("steps", "wait:3000,shot:start");
        String[] parts = steps.isEmpty() ? new String[0] : steps.split(",");
        for (int i = 0; i < parts.length && !controller.get().isFinishing(); i++) {
            String step = parts[i].trim();
            if (step.startsWith("wait:")) {
                frames(Integer.parseInt(step.substring(5)));
            } else if (step.startsWith("shot:")) {
                File file = new File("target/screens", step.substring(5) + ".png");
                file.getParentFile().mkdirs();
                try (FileOutputStream out = new FileOutputStream(file)) {
                    screen.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                step += " -> " + file.getPath();
            } else if (step.startsWith("tap:")) {
                int x = Integer.parseInt(step.substring(4));
                int y = Integer.parseInt(parts[++i].trim());
                touch(MotionEvent.ACTION_DOWN, x, y);
                frames(100);
                touch(MotionEvent.ACTION_UP, x, y);
                frames(200);
                step += "," + y;
            } else {
                press(keyCode(step));
            }
            report(step);
        }
    }

    @After
    public void stopStandIns() {
        carrier.stop();
    }

    private static void setMetaData(String settings) {
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        for (String setting : settings.split(",")) {
            if (setting.contains("=")) {
                String[] kv = setting.split("=", 2);
                for (ActivityInfo activity : info.activities) {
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
            default:
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
                if (code == KeyEvent.KEYCODE_UNKNOWN) {
                    throw new IllegalArgumentException("unknown step: " + name);
                }
                return code;
        }
    }

    private void press(int keyCode) {
        GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        frames(100);
        GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        frames(200);
    }

    private void touch(int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        controller.get().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** Draws frames for the given time, as Android's loop redraws the invalidated view. */
    private void frames(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            GameLet._view.draw(new Canvas(screen));
            ShadowLooper.idleMainLooper();
        } while (System.currentTimeMillis() < end && !controller.get().isFinishing());
    }

    private void report(String step) {
        System.out.println("[" + step + "] state=" + States.state + " view=" + ViewForm.viewState
                + " selected=" + ViewForm.selectedIndex + (controller.get().isFinishing() ? " finishing" : ""));
    }
}
