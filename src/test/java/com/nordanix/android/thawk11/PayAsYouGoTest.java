package com.nordanix.android.thawk11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CarrierProxy;

@RunWith(RobolectricTestRunner.class)
public class PayAsYouGoTest {

    /** The purchase server's "1" is not paid, "0" paid; no answer at all is not paid either. */
    @Test
    public void purchaseAnswerDecidesTheUpgrade() throws Exception {
        Robolectric.buildActivity(TonyHawk11.class).create();
        Control.namedBooleans[Control.BOOLEAN_mrcEnabled] = true;
        Control.gluPaPurchaseURL = "http://127.0.0.1:8765/pa?"; // the manifest's android_paURL
        Control.gameID = 8731;
        Control.gluWapType = "0";
        Control.gluPaUpgradeMRC = true;
        String url = States.makeUpgradeURL("5551234567");
        CarrierProxy proxy = CarrierProxy.start();
        try {
            assertFalse(States.submitPhoneNumber(url));
            assertEquals("GET http://127.0.0.1:8765/pa?type=mrc&gid=8731&phNo=5551234567&placeHolder=null",
                    proxy.requests.get(0));
            proxy.purchase.paid = true;
            assertTrue(States.submitPhoneNumber(url));
        } finally {
            proxy.stop();
        }
        assertFalse(States.submitPhoneNumber(url));
    }
}
