package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ComplexLevelObjectivesTest {

    /** Tutorial: completed within the expert time is expert, later a pass; a challenge's own time limit fails it. */
    @Test
    public void passExpertAndFail() {
        // Statuses as the asserts use them: -1 failed, 0 still running, 1 passed, 2 expert.
        ComplexLevelObjectives tutorial = LevelObjectivesFactory.create(0, 0);
        LevelStats stats = new LevelStats();
        stats.updateTime(60 * 1000);
        // A time alone, without the tutorial completed, is still running.
        assertEquals(0, tutorial.getProgressStatus(stats));
        stats.onCompleteTutorial();
        assertEquals(2, tutorial.getProgressStatus(stats));
        // 60 s counts as expert and 91 s only as a pass, so the expert time lies between them.
        stats.updateTime(91 * 1000);
        assertEquals(1, tutorial.getProgressStatus(stats));

        ComplexLevelObjectives score = LevelObjectivesFactory.create(0, 1);
        stats = new LevelStats();
        stats.updateScore(999);
        // One millisecond past three minutes is beyond this challenge's limit.
        stats.updateTime(3 * 60 * 1000 + 1);
        assertEquals(-1, score.getProgressStatus(stats));
    }

    /** A passed base waits for the expert aim until the photographer's last shot, which ends the level either way. */
    @Test
    public void waitsForExpertUntilTheLastShot() {
        ComplexLevelObjectives photo = LevelObjectivesFactory.create(2, 2);
        LevelStats stats = new LevelStats();
        // 950 reaches the base aim but not the expert one, so the level keeps waiting.
        stats.onPhotoMade(950, false);
        assertEquals(0, photo.getProgressStatus(stats));
        // levelFinished marks the photographer's last shot.
        stats.levelFinished = true;
        assertEquals(1, photo.getProgressStatus(stats));

        stats = new LevelStats();
        // 800 misses the base aim, so the last shot fails the level.
        stats.onPhotoMade(800, false);
        stats.levelFinished = true;
        assertEquals(-1, photo.getProgressStatus(stats));

        stats = new LevelStats();
        // 1100 reaches the expert aim, which ends the level at once.
        stats.onPhotoMade(1100, false);
        assertEquals(2, photo.getProgressStatus(stats));
    }
}
