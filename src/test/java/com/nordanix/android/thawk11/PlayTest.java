package com.nordanix.android.thawk11;

import static com.nordanix.android.thawk11.GameRunner.AIRS;
import static com.nordanix.android.thawk11.GameRunner.OK;
import static com.nordanix.android.thawk11.GameRunner.PUMP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The gameplay jobs, each played through the activity from its start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayTest {

    /** Job 4: Warm-Up played to its end with airs; the result screen, the next challenge unlocked and saved. */
    @Test
    public void challengePlayedToItsEndUnlocksTheNext() {
        GameRunner game = new GameRunner().toMainMenu();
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

    /** Job 9: the roof reached shows its cut scene; the last challenge passed as expert shows the final one. */
    @Test
    public void roofAndFinalCutScenes() {
        GameRunner game = new GameRunner().toMainMenu();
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
