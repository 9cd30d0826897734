/*
 * Checks the lip meter through Balancer's static state. Left alone, drift and jolts push the
 * balance to an end within seconds. Steered toward the middle every tick, it lasts 10 s, and its
 * time, accuracy, scores and boosts agree. Each test seeds M and calls turnOn(true), which resets
 * the shared fields.
 */
package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BalancerTest {

    @After
    public void releaseKeys() {
        // keyState is static, so a key left held would steer the next test's balance.
        Input.keyState = 0;
    }

    /** Untouched (as in photographer mode) the balance is lost by itself within a few seconds. */
    @Test
    public void lostWithoutInput() {
        M.setSeed(1);
        Balancer.turnOn(true);
        for (int t = 0; t < 10000 && !Balancer.failed(); t += 50) {
            Balancer.tick(50);
        }
        assertTrue(Balancer.failed());
        assertTrue(Balancer.getTime() > 500 && Balancer.getTime() < 5000);
    }

    /** Kept with the keys, a lip scores and boosts by time x accuracy; turning off freezes the results. */
    @Test
    public void heldWithKeysScoresByTimeAndAccuracy() {
        M.setSeed(2);
        Balancer.turnOn(true);
        int boost = 0;
        for (int t = 0; t < 10000; t += 50) {
            // Pushes against the lean: left while leaning right, otherwise right.
            Input.keyState = Balancer.balance > 0 ? Input.K_GAME_LEFT : Input.K_GAME_RIGHT;
            Balancer.tick(50);
            boost += Balancer.checkScores();
        }
        assertFalse(Balancer.failed());
        Balancer.turnOn(false);
        // With the meter off, tick returns at once, so time stays 10000 and no further boost
        // comes.
        Balancer.tick(50);
        assertEquals(0, Balancer.checkScores());

        int time = Balancer.getTime();
        int accuracy = Balancer.getAccuracy();
        assertEquals(10000, time);
        assertTrue(accuracy > 921 && accuracy <= 1024);
        assertEquals(time * accuracy / TricksData.LIP_SCORE_K, Balancer.getScores());
        // The boosts add up to accuracySum / LIP_BOOST_K, while time * accuracy rounds accuracySum
        // down, hence the allowed difference of 1.
        assertEquals(time * accuracy / TricksData.LIP_BOOST_K, boost, 1);
    }
}
