package com.nordanix.android.thawk11;

import static com.nordanix.android.thawk11.GameRunner.AIRS;
import static com.nordanix.android.thawk11.GameRunner.BACK;
import static com.nordanix.android.thawk11.GameRunner.DOWN;
import static com.nordanix.android.thawk11.GameRunner.FALL;
import static com.nordanix.android.thawk11.GameRunner.ASKED;
import static com.nordanix.android.thawk11.GameRunner.OK;
import static com.nordanix.android.thawk11.GameRunner.PUMP;
import static com.nordanix.android.thawk11.GameRunner.RAMP;
import static com.nordanix.android.thawk11.GameRunner.UP;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Gameplay tests, each played through the activity from its start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    private GameRunner game;

    @After
    public void tearDown() {
        game.host.destroy();
    }

    /** Warm-Up played to its end with airs; the result screen, the next challenge unlocked and saved. */
    @Test
    public void challengePlayedToItsEndUnlocksTheNext() {
        game = new GameRunner().toMainMenu();
        GamePlay.unlock_level(0, 0, GamePlay.BASE_LEVEL);
        game.startChallenge(0, 1);
        assertEquals(Play.ST_PLAY, States.state);

        assertTrue(game.playUntil(PUMP | AIRS, () -> States.state == Play.ST_LEVEL_END, 180000));
        assertTrue(GameRunner.skater().levelStats.to_win[LevelObjectives.SCORE] >= 1000);
        assertTrue(ViewForm.status == 1 || ViewForm.status == 2);
        game.press(OK);
        assertEquals(States.ST_CHALLENGES_MENU, States.state);
        GamePlay.load_store_game();
        assertEquals(GamePlay.INIT_LEVEL, GamePlay.test_unlock_level(0, 2));
    }

    /** The tutorial teaches, hint by hint, a slide, a lip trick, simple and complex airs; then it is passed. */
    @Test
    public void tutorial() {
        game = new GameRunner().toMainMenu();
        game.startChallenge(0, 0);

        assertTrue(game.playUntil(RAMP, () -> States.state == Play.ST_LEVEL_END, 180000));
        assertEquals(Tutorial.STATE_YOU_HAVE_COMPLETED_TUTORIAL, Tutorial.state);
        int[] done = GameRunner.skater().levelStats.to_win;
        assertTrue(done[LevelObjectives.SLIDES] > 0 && done[LevelObjectives.LIPS] > 0);
        assertTrue(done[LevelObjectives.SIMPLE_AIRS] > 0 && done[LevelObjectives.COMPLEX_AIRS] > 0);
        assertTrue(ViewForm.status == 1 || ViewForm.status == 2);
    }

    /** The photographer's skater rides by himself; the level ends when the 15 shots are used up. */
    @Test
    public void photographerEndsWhenTheShotsRunOut() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        game = new GameRunner().toMainMenu();
        game.host.select(4); // Settings
        game.host.select(0); // sound on
        game.press(BACK);
        for (int i = 0; i < 4; i++) {
            game.press(UP);
        }
        GamePlay.unlock_level(0, 1, GamePlay.BASE_LEVEL);
        game.startChallenge(0, 2);
        assertTrue(SkaterHalfPipe.photographerMode);

        LevelStats stats = GameRunner.skater().levelStats;
        for (int i = 0; i < 200 && States.state == Play.ST_PLAY; i++) {
            assertTrue(stats.to_fail[LevelObjectives.PHOTOS] < 15);
            game.press(OK);
            game.run(300);
        }
        assertEquals(Play.ST_LEVEL_END, States.state);
        assertEquals(15, stats.to_fail[LevelObjectives.PHOTOS]);
        assertTrue(stats.levelFinished);
        // each shot's shutter sound: every sound effect but the last one played is released
        assertTrue(players.size() > 15);
        for (MediaPlayer player : players.subList(0, players.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /** The crowd asks for a trick; made as asked, it counts toward the challenge. */
    @Test
    public void crowdTeaserCountsTheAskedTrick() {
        game = new GameRunner().toMainMenu();
        GamePlay.unlock_level(1, 0, GamePlay.BASE_LEVEL);
        game.startChallenge(1, 1);
        assertTrue(SkaterHalfPipe.crowdTeaserMode);

        LevelStats stats = GameRunner.skater().levelStats;
        assertTrue(game.playUntil(ASKED, () -> stats.to_win[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED] == 1, 60000));
        assertEquals(CrowdTeaser.STATE_PLAYER_HAS_MADE_ASKED_TRICK, CrowdTeaser.state);
    }

    /** A free ride in the first location ends after three falls, back in the rides menu. */
    @Test
    public void freeRideEndsAfterThreeFalls() {
        game = new GameRunner().toMainMenu();
        game.press(DOWN);
        game.press(OK);
        assertEquals(States.ST_RIDES_MENU, States.state);
        game.press(OK);
        assertTrue(game.runUntil(() -> States.state == Play.ST_POST_LOADING, 30000));
        game.press(OK);
        assertTrue(SkaterHalfPipe.freerideMode);

        LevelStats stats = GameRunner.skater().levelStats;
        assertTrue(game.playUntil(FALL, () -> States.state != Play.ST_PLAY, 120000));
        assertEquals(States.ST_RIDES_MENU, States.state);
        assertEquals(3, stats.to_fail[LevelObjectives.FALLS]);
    }

    /** The pause menu: resume, settings, help, objectives, restart (confirmed), quit to the menu (confirmed). */
    @Test
    public void pauseMenu() {
        game = new GameRunner().toMainMenu();
        game.startChallenge(0, 0);
        game.press(BACK);
        assertEquals(States.ST_PAUSE_MENU, States.state);
        game.press(OK);
        assertEquals(Play.ST_PLAY, States.state);

        game.press(BACK);
        game.press(DOWN);
        game.press(DOWN);
        game.press(OK);
        assertEquals(States.ST_SETTINGS, States.state);
        game.press(BACK);
        game.press(DOWN);
        game.press(OK);
        assertEquals(States.ST_HELP, States.state);
        game.press(BACK);
        assertEquals(States.ST_PAUSE_MENU, States.state);
        game.press(DOWN);
        game.press(OK);
        assertEquals(Play.ST_PLAY, States.state);
        assertTrue(Hint.isSpawned());
        game.run(1000);
        game.press(OK);

        game.press(BACK);
        game.press(DOWN);
        game.press(OK);
        assertEquals(States.ST_CONFIRM, States.state);
        game.press(DOWN);
        game.press(OK);
        assertTrue(game.runUntil(() -> States.state == Play.ST_POST_LOADING, 30000));
        game.press(OK);
        game.press(OK);
        assertEquals(Play.ST_PLAY, States.state);

        game.press(BACK);
        for (int i = 0; i < 5; i++) {
            game.press(DOWN);
        }
        game.press(OK);
        assertEquals(States.ST_CONFIRM, States.state);
        game.press(DOWN);
        game.press(OK);
        assertEquals(States.ST_MAIN_MENU, States.state);
    }

    /** The awards show the best score, the complex airs and the longest balance that a free ride saved. */
    @Test
    public void awardsShowWhatAPlaySaved() throws Exception {
        game = new GameRunner().toMainMenu();
        game.press(DOWN);
        game.press(OK);
        game.press(OK);
        assertTrue(game.runUntil(() -> States.state == Play.ST_POST_LOADING, 30000));
        game.press(OK);
        LevelStats stats = GameRunner.skater().levelStats;
        assertTrue(game.playUntil(RAMP | FALL, () -> States.state != Play.ST_PLAY, 180000));
        int score = FlyingScores.getTotalScore(), airs = stats.to_win[LevelObjectives.COMPLEX_AIRS];
        int balance = Balancer.longestBalance;
        assertNotEquals(0, score);
        assertNotEquals(0, balance);

        game.press(BACK);
        assertEquals(States.ST_MAIN_MENU, States.state);
        for (int i = 0; i < 3; i++) {
            game.press(DOWN);
        }
        game.press(OK);
        assertEquals(States.ST_AWARDS, States.state);
        String shown = TonyHawk11Host.shownText();
        assertTrue(shown, shown.contains("\n\u000C" + airs + "\n") && shown.contains("\n\u000C" + score + "\n"));
        assertTrue(shown, shown.endsWith("\u000C" + balance / 1000 + "." + balance % 1000 / 100));
    }

    /** The roof reached shows its cut scene; the last challenge passed as expert shows the final one. */
    @Test
    public void roofAndFinalCutScenes() {
        game = new GameRunner().toMainMenu();
        for (int i = 11; i >= 0; i--) {
            if (i != 1) {
                GamePlay.unlock_level(i / 4, i % 4, GamePlay.EXPERT_LEVEL);
            }
        }
        game.startChallenge(0, 1);

        assertTrue(game.playUntil(PUMP, () -> RoofCutScene.isShowingCutScene(), 60000));
        assertTrue(game.playUntil(PUMP, () -> GameRunner.skater().levelStats.to_win[LevelObjectives.GEISHA_VISITS] == 1, 10000));
        assertTrue(game.playUntil(PUMP | AIRS, () -> States.state == Play.ST_LEVEL_END, 180000));
        assertEquals(2, ViewForm.status);
        game.press(OK);
        assertEquals(Play.ST_FINAL_CUTSCENE, States.state);
        game.run(2000);
        game.press(OK);
        game.run(2000);
        game.press(OK);
        assertTrue(game.runUntil(() -> States.state == States.ST_MAIN_MENU, 5000));
    }
}
