package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CarrierProxy;

@RunWith(RobolectricTestRunner.class)
public class LicenceCheckTest {

    private static final String MRC_URL = "http://127.0.0.1:8765/mrc?"; // the manifest's android_mrcURL
    private static final String REQUEST = "GET " + MRC_URL + "uid=0&cid=5&gid=8731&ver=";

    private CarrierProxy proxy;

    @Before
    public void startStandIn() throws Exception {
        Robolectric.buildActivity(TonyHawk11.class).create();
        Control.namedBooleans[Control.BOOLEAN_mrcEnabled] = true;
        proxy = CarrierProxy.start();
    }

    @After
    public void stopStandIn() {
        proxy.stop();
    }

    private static GluMRC launch() {
        return new GluMRC(MRC_URL, 8731, (byte) 5, "0", "1.0");
    }

    /** The refusing licence server's answer reaches GluMRC through the carrier proxy. */
    @Test
    public void refusalIsAnExpiredLicence() {
        assertEquals(GluMRC.MRC_LICENSE_EXPIRED, launch().validateLicense());
        assertEquals(List.of(REQUEST + "1.0"), proxy.requests);
    }

    /** "2" is access with error at once; an unknown error code is asked twice more with version 2.0. */
    @Test
    public void errorAnswersGiveAccessWithErrorAfterTheRetries() {
        proxy.licence.refuseWith("2");
        assertEquals(GluMRC.MRC_LICENSE_ACCESS_WITH_ERROR, launch().validateLicenseWithServer());
        proxy.licence.refuseWith("3 9999");
        assertEquals(GluMRC.MRC_LICENSE_ACCESS_WITH_ERROR, launch().validateLicenseWithServer());
        assertEquals(List.of(REQUEST + "1.0", REQUEST + "1.0", REQUEST + "2.0", REQUEST + "2.0"), proxy.requests);
    }

    /** A network error lets the game run once (graceRuns); the count is kept through GluRMS. */
    @Test
    public void networkErrorGetsOneGraceRun() {
        proxy.stop();
        assertEquals(GluMRC.MRC_LICENSE_VALID, launch().validateLicense());
        assertEquals(GluMRC.MRC_LICENSE_NETWORK_ERROR, launch().validateLicense());
        GluMRC.numGraceLaunches = 0;
        GluMRC.loadMRCHistory();
        assertEquals(2, GluMRC.numGraceLaunches);
    }
}
