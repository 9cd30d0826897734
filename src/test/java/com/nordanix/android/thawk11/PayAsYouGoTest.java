package com.nordanix.android.thawk11;

import static android.view.KeyEvent.KEYCODE_BACK;
import static android.view.KeyEvent.KEYCODE_C;
import static android.view.KeyEvent.KEYCODE_D;
import static android.view.KeyEvent.KEYCODE_DPAD_CENTER;
import static android.view.KeyEvent.KEYCODE_DPAD_DOWN;
import static android.view.KeyEvent.KEYCODE_E;
import static android.view.KeyEvent.KEYCODE_G;
import static android.view.KeyEvent.KEYCODE_Q;
import static android.view.KeyEvent.KEYCODE_R;
import static android.view.KeyEvent.KEYCODE_T;
import static android.view.KeyEvent.KEYCODE_V;
import static android.view.KeyEvent.KEYCODE_X;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.hardware.SensorManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.CarrierProxy;

@RunWith(RobolectricTestRunner.class)
public class PayAsYouGoTest {

    private static final String PA_URL = "http://127.0.0.1:8765/pa?"; // the manifest's android_paURL

    private CarrierProxy proxy;

    @After
    public void stopStandIn() {
        proxy.stop();
    }

    /** Demo and MRC on, the upgrade's Subscribe and a phone number go to the purchase server, whose
     * "not paid" gives the failure text; a number a digit short gives the error text. */
    @Test
    public void upgradeByPhoneIsNotPaid() throws Exception {
        proxy = CarrierProxy.start();
        TonyHawk11Host run = new TonyHawk11Host();
        run.launch("android_demo=true,android_mrc=true");
        run.toMainMenu();
        run.press(KEYCODE_DPAD_DOWN, KEYCODE_DPAD_CENTER, KEYCODE_DPAD_CENTER); // the demo's upgrade item, its prompt
        assertEquals(States.ST_CONFIRM, States.state);
        // The confirmation shows the Subscribe text.
        assertEquals(Control.gluPaSubscribeText, States.namedStrings[States.STRING_gluPASubscribe]);
        run.press(KEYCODE_DPAD_CENTER); // Subscribe
        assertEquals(States.ST_PA_ENTER_PHONE, States.state);
        // 1234678901: E, R, T, D, G, X, C, V, Q are the digits (F, the 5, is OK too)
        run.press(KEYCODE_E, KEYCODE_R, KEYCODE_T, KEYCODE_D, KEYCODE_G, KEYCODE_X, KEYCODE_C, KEYCODE_V, KEYCODE_Q,
                KEYCODE_E, KEYCODE_DPAD_CENTER);
        assertEquals(States.ST_PA_UPGRADE, States.state);
        // Without a payment set, the purchase server answers "not paid".
        assertFalse(Control.gluPaUpgradeSucceed);
        // The number goes in phNo, and placeHolder carries the literal text "null".
        assertEquals("GET " + PA_URL + "type=mrc&gid=8731&phNo=1234678901&placeHolder=null",
                proxy.requests.get(proxy.requests.size() - 1));
        run.press(KEYCODE_BACK); // back to the number; a shake (the star key) takes its last digit off
        // A z reading of 25, far above the 9.8 at rest, counts as the shake; the rest reading
        // follows it.
        run.controller.get().onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 0, 0, 25 });
        run.frames(100);
        run.controller.get().onSensorChanged(SensorManager.SENSOR_ACCELEROMETER, new float[] { 0, 0, 9.8f });
        run.press(KEYCODE_DPAD_CENTER);
        // Nine digits are one short, which gives the error screen.
        assertEquals(States.ST_PA_PHONE_NUMBER_ERROR, States.state);
        run.destroy();
    }

    /** The purchase server's "0" is paid; no answer at all is not paid. */
    @Test
    public void purchaseAnswerDecidesTheUpgrade() throws Exception {
        Robolectric.buildActivity(TonyHawk11.class).create();
        Control.namedBooleans[Control.BOOLEAN_mrcEnabled] = true;
        proxy = CarrierProxy.start();
        // With paid set, the purchase server answers "0".
        proxy.purchase.paid = true;
        assertTrue(States.submitPhoneNumber(PA_URL + "type=mrc&gid=8731&phNo=1234678901&placeHolder=null"));
        proxy.stop();
        // With the server stopped there is no answer, which counts as not paid.
        assertFalse(States.submitPhoneNumber(PA_URL + "type=mrc&gid=8731&phNo=1234678901&placeHolder=null"));
    }
}
