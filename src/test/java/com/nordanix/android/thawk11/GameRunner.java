package com.nordanix.android.thawk11;

import android.view.KeyEvent;

import glu.me2android.GameLet;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;


/**
 * Test helper for the gameplay: runs TonyHawk11 through TonyHawk11Host (launch, start-up, end), but
 * each frame it draws is 50 ms of game time, so that a level plays at the machine's speed and the
 * same way on any machine; and it plays as a player would.
 */
class GameRunner {
    /**
     * Key codes the game reads, sent as real key events.
     */
    static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, UP = KeyEvent.KEYCODE_DPAD_UP,
            DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
            RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, BACK = KeyEvent.KEYCODE_BACK;
    /**
     * Game time per drawn frame, in ms.
     */
    static final int FRAME = 50;

    final TonyHawk11Host host = new TonyHawk11Host();

    GameRunner() {
        host.launch("");
    }

    /** Draws one frame, FRAME ms of game time after the last. */
    void frame() {
        // Setting the last tick FRAME ms back makes the next frame measure exactly FRAME ms,
        // however long the real frame took.
        Control.lastTickTime = System.currentTimeMillis() - FRAME;
        host.frame();
    }

    void run(int millis) {
        for (int t = 0; t < millis; t += FRAME) {
            frame();
        }
    }

    /** Runs until done, at most millis of game time; returns done's last answer. */
    boolean runUntil(BooleanSupplier done, int millis) {
        // done is checked before each frame; for example, 30000 ms allows at most 600 frames.
        for (int t = 0; t < millis && !done.getAsBoolean(); t += FRAME) {
            frame();
        }
        return done.getAsBoolean();
    }

    void down(int keyCode) {
        GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    void up(int keyCode) {
        GameLet._view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** Presses a key for one frame, then lets 200 ms pass. */
    void press(int keyCode) {
        down(keyCode);
        frame();
        up(keyCode);
        // 200 ms is four frames, time for the game to react before the next key.
        run(200);
    }

    /** The skater of the level being played (GamePlay keeps it private). */
    static SkaterHalfPipe skater() {
        try {
            // A static field, so get takes null; a rename turns into an AssertionError.
            Field game = GamePlay.class.getDeclaredField("game");
            game.setAccessible(true);
            return ((GamePlay) game.get(null)).skater;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Bit flags for play, combinable: PUMP | AIRS = 3.
     */
    static final int PUMP = 1, AIRS = 2, RAMP = 4, FALL = 8, ASKED = 16;
    /**
     * The stateStartedTime of the last pump, so OK is pressed once per descent through the high
     * quarter.
     */
    private int pumped = -1;

    /**
     * Plays one frame as a player would: dismisses the hints that pause the game, drops in, and as asked
     * pumps on the way down (PUMP), makes complex airs on the far side (AIRS), makes what the tutorial
     * teaches (RAMP: a slide, a lip trick, simple airs) starts complex airs too late to land them (FALL) or makes the ramp trick the crowd asks for (ASKED).
     */
    void play(int how) {
        SkaterHalfPipe s = skater();
        int key = 0;
        // The far side is x > 0, and rising is vy > 0.
        boolean far = s.x > 0, up = s.vy > 0;
        if (Hint.isSpawned() && Hint.pausesGame() || s.state == SkaterHalfPipe.STATE_IDLE_LOCATION_ABOVE
                || s.state == SkaterHalfPipe.STATE_SELECT_ADVANCED_AIR_TRICK) {
            key = OK;
        } else if (s.state == SkaterHalfPipe.STATE_LOCATION_HIGH_QUARTER && !up && (how & PUMP) != 0) {
            key = pumped != s.stateStartedTime ? OK : 0;
            pumped = s.stateStartedTime;
        } else if (s.state == SkaterHalfPipe.STATE_LOCATION_AIR && far) {
            // AIRS starts a complex air only while still rising faster than 6000. FALL starts it
            // when the height above the coping is under a quarter of the falling speed: at vy =
            // -8000, below 2000 above it.
            if ((how & AIRS) != 0 && s.vy > 6000 || (how & FALL) != 0 && (s.y - SkaterHalfPipe.R - SkaterHalfPipe.H) * 4 < -s.vy) {
                key = OK;
            } else if ((how & RAMP) != 0 && up) {
                // Complex airs when allowed, else a simple air with UP, else nothing.
                key = SkaterHalfPipe.allowedComplexAirs ? OK : SkaterHalfPipe.allowedSimpleAirs ? UP : 0;
            }
        } else if (s.state == SkaterHalfPipe.STATE_LOCATION_VERT_PART && up && s.y > SkaterHalfPipe.R && (how & RAMP) != 0) {
            // First a slide until one counts, LEFT past mid-width and RIGHT before it; then a lip
            // trick with UP until one counts.
            key = SkaterHalfPipe.allowedSlides && s.levelStats.to_win[LevelObjectives.SLIDES] == 0
                    ? (s.z > SkaterHalfPipe.FULL_WIDTH / 2 ? LEFT : RIGHT)
                    : SkaterHalfPipe.allowedLips && s.levelStats.to_win[LevelObjectives.LIPS] == 0 ? UP : 0;
        } else if (s.state == SkaterHalfPipe.STATE_LOCATION_VERT_PART && up && s.y > SkaterHalfPipe.R && (how & ASKED) != 0) {
            Trick asked = CrowdTeaser.trickAsked.variant1;
            // Only slides and the two far-lip tricks are mapped; any other asked trick presses
            // nothing.
            key = asked == null ? 0 : asked.getType() == Trick.SLIDE ? (s.z > SkaterHalfPipe.FULL_WIDTH / 2 ? LEFT : RIGHT)
                    : asked == Trick.TRICK_FAR_LIP_POGO ? DOWN : asked == Trick.TRICK_FAR_LIP_INVERT ? UP : 0;
        }
        // The key goes down before the frame and up after it, so it is held for exactly one frame.
        if (key != 0) {
            down(key);
        }
        frame();
        if (key != 0) {
            up(key);
        }
    }

    /** Plays until done, at most millis of game time; returns done's last answer. */
    boolean playUntil(int how, BooleanSupplier done, int millis) {
        for (int t = 0; t < millis && !done.getAsBoolean(); t += FRAME) {
            play(how);
        }
        return done.getAsBoolean();
    }

    GameRunner toMainMenu() {
        host.toMainMenu();
        return this;
    }

    /** From the main menu, Play: the challenge `down` rows below the first of location `right`, loaded and started. */
    GameRunner startChallenge(int right, int down) {
        // Play, from the main menu.
        press(OK);
        for (int i = 0; i < right; i++) {
            press(RIGHT);
        }
        for (int i = 0; i < down; i++) {
            press(DOWN);
        }
        press(OK);
        // Loading may take up to 30 s of game time.
        runUntil(() -> States.state == Play.ST_POST_LOADING, 30000);
        // Two OKs: past the objectives, then into play.
        press(OK);
        press(OK);
        return this;
    }
}
