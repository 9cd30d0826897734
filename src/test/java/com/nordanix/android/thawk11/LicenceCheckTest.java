package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import glu.me2android.GameLet;
import glu.me2android.GluView;
import glu.me2android.ScalingController;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import standin.CarrierProxy;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // keeps the texts drawn on a canvas
public class LicenceCheckTest {

    private static final String MRC_URL = "http://127.0.0.1:8765/mrc?"; // the manifest's android_mrcURL
    /**
     * The query carries uid, cid and gid; ver is appended per request. cid and gid match the
     * (byte) 5 and 8731 given to GluMRC.
     */
    private static final String REQUEST = "GET " + MRC_URL + "uid=0&cid=5&gid=8731&ver=";

    private CarrierProxy proxy;

    @After
    public void stopStandIn() {
        proxy.stop();
        GluView.iterate = true; // OK on a failed check stops the view's loop; no launch starts it again
    }

    /** "Validating license..." while the server is asked, "License Expired" on its refusal; OK ends the game. */
    @Test
    public void refusedLicenceEndsTheGameOnOk() throws Exception {
        proxy = CarrierProxy.open();
        TonyHawk11Host run = new TonyHawk11Host();
        run.launch("android_mrc=true");
        // Frames before the answer, so the waiting text is drawn.
        run.frames(100);
        assertTrue(drawn().contains("Validating license..."));
        // The server answers only now, with its refusal.
        proxy.answer();
        assertTrue(run.until(() -> GameLet.mrcComplete, 20000));
        run.frames(100);
        assertTrue(drawn().contains("License Expired"));
        // A refusal is asked only once, with no retry.
        assertEquals(1, proxy.requests.size());
        assertTrue(proxy.requests.get(0).startsWith("GET " + MRC_URL)); // an absolute URL: through the proxy
        run.press(KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(run.controller.get().isFinishing());
        run.destroy();
    }

    /** With the licence server out of reach the game starts once (GluMRC.graceRuns, counted through
     * GluRMS); the next launch tells of the problem. */
    @Test
    public void unreachableServerGivesOneGraceRun() throws Exception {
        // Stopped at once, so nothing answers at the URL's port.
        proxy = CarrierProxy.start();
        proxy.stop();
        TonyHawk11Host run = new TonyHawk11Host();
        run.launch("android_mrc=true");
        assertTrue(run.until(() -> GameLet.mrcComplete, 20000));
        // The first unreachable launch is the grace run, not a failure.
        assertFalse(GameLet.mrcFail);
        run.destroy();
        // The grace count is kept in the record store, so it carries over to this new launch.
        run = new TonyHawk11Host();
        run.launch("android_mrc=true");
        assertTrue(run.until(() -> GameLet.mrcComplete, 20000));
        run.frames(100);
        assertTrue(drawn().contains("There was a problem"));
        run.destroy();
    }

    /** "2" is access with error at once; an unknown error code is asked twice more with version 2.0. */
    @Test
    public void errorAnswersGiveAccessWithErrorAfterTheRetries() throws Exception {
        Robolectric.buildActivity(TonyHawk11.class).create();
        Control.namedBooleans[Control.BOOLEAN_mrcEnabled] = true;
        proxy = CarrierProxy.start();
        // "2" should give access with error on the first answer; the unknown "3 9999" only after
        // its retries.
        for (String refusal : new String[] { "2", "3 9999" }) {
            proxy.licence.refuseWith(refusal);
            GluMRC mrc = new GluMRC(MRC_URL, 8731, (byte) 5, "0", "1.0");
            assertEquals(GluMRC.MRC_LICENSE_ACCESS_WITH_ERROR, mrc.validateLicenseWithServer());
        }
        // Four requests: one at 1.0 for "2"; for "3 9999", one at 1.0, then two at 2.0.
        assertEquals(List.of(REQUEST + "1.0", REQUEST + "1.0", REQUEST + "2.0", REQUEST + "2.0"), proxy.requests);
    }

    private static List<String> drawn() {
        // LEGACY graphics keeps a history of the texts drawn on the double-buffer canvas;
        // resetting it makes each call return only the texts drawn since the last call.
        ShadowCanvas canvas = shadowOf(ScalingController.doubleBufferGraphics.mCanvas);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text);
        }
        canvas.resetCanvasHistory();
        return texts;
    }
}
