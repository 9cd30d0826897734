/*
 * Drives Camera on a 240 by 352 screen. Along the pipe, the skater stays on screen and the pipe
 * picture covers it. Rising at the far coping, the feet stay low enough to show the skater, and
 * the far coping stays above the near one.
 */
package com.nordanix.android.thawk11;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    static final int S = SkaterHalfPipe.S, R = SkaterHalfPipe.R, H = SkaterHalfPipe.H;

    /** The far coping stays above the near one and the skater on screen, along the pipe and rising to the roof. */
    @Test
    public void farCopingAboveNearAndSkaterOnScreen() {
        Control.canvasWidth = 240;
        SkaterHalfPipe.FULL_WIDTH = (400 - 26) * SkaterHalfPipe.PIXEL_SIZE;
        // nearCopingY = max(352 - 80, 50 + 240) = 290, so the far coping is kept 50 px below the
        // top.
        Camera.init(352, R + H, S + R, 240, 80, 90, 50);
        for (int z = 0; z <= SkaterHalfPipe.FULL_WIDTH; z += 1000) {
            Camera.set_z(z);
            int x = Camera.get_x(z);
            assertTrue(x >= 0 && x < 240);
            assertTrue(Camera.get_x_for_pipe(0) <= 0 && Camera.get_x_for_pipe(0) + 400 >= 240);
        }
        for (int y = R + H; y < 8 * S; y += 500) {
            Camera.new_position(S + R, y);
            int feet = Camera.get_y(S + R, y);
            // new_position raises the view until the feet are at least 90 px down, room for the
            // skater's full height.
            assertTrue(feet - 2 * SkaterHalfPipe.TONY_HALF_HEIGHT_PIXELS >= 0 && feet < 352);
            // At depth S + R the ramp lifts y by the full 240 px; at -(S + R) it does not lift it.
            assertTrue(Camera.get_y(S + R, R + H) < Camera.get_y(-(S + R), R + H));
        }
    }
}
