/*
 * Hosts the game as an Android activity. onCreate sets up a fullscreen window, screen scaling, the
 * accelerometer listener, preferences, Control and the GluView. On its first run, onStart copies
 * manifest meta-data into Control's flags and may start a background license check, and touch and
 * sensor input are swallowed until that check completes. The other lifecycle and focus callbacks
 * stop and resume sound and pause Control. Static helpers reach the running instance through _self
 * for Base64 byte-array preferences and for mapping resource file names to raw resource IDs.
 */
package glu.me2android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.nordanix.android.thawk11.Control;
import com.nordanix.android.thawk11.DeviceSound;
import com.nordanix.android.thawk11.GluMRC;
import com.nordanix.android.thawk11.Input;
import com.nordanix.android.thawk11.RR;
import com.nordanix.android.thawk11.ResMgr;
import com.nordanix.android.thawk11.States;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public class GameLet extends Activity implements SensorListener, Runnable
{
    private static final String BUNDLE_CURRENT_LEVEL = "3";
    private static final String BUNDLE_CURRENT_PATH = "2";
    private static final String BUNDLE_PLAY_GAME_MODE = "1";
    private static final String BUNDLE_RESTORE = "0";

    /**
     * True between onPause and onResume, and reset to false in onDestroy.
     */
    public static boolean gameStopped = false;

    public static String m_locale = null;
    public static boolean m_doScale = true;
    public static int m_realWidth = -1;
    public static int m_realHeight = -1;
    /**
     * Set in onCreate; the static resource helpers and finishApp dereference it, so they must not
     * run before onCreate.
     */
    public static GameLet _self;
    public static GluView _view;

    public static boolean firstLaunch = true;
    private static final boolean TRACE_ENABLED = false;

    /**
     * Built lazily on the first getResourceID call and kept for the life of the process.
     */
    private static HashMap<String, Integer> gluResourceFileName__to__androidResourceID = null;

    public static boolean isValidated = false;

    public static final boolean USE_ACCELEROMETER = true;
    /**
     * Starts true so input flows; it is set false only when the manifest enables the license
     * check, and the validator thread sets it true again.
     */
    public static boolean mrcComplete = true;
    public static boolean mrcFail = false;
    public static int mrcstatus = 0;
    public static boolean clsUntilQuit = false;

    public boolean platformRequest(String URL)
    {
        // Opens the URL and then finishes the activity.
        return (platformRequest(URL, true));
    }

    public boolean platformRequest(String URL, boolean bDestroyApp)
    {
        try
        {
            Uri uri = Uri.parse(URL);
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
        catch (Exception e)
        {
            return (false);
        }

        if (bDestroyApp == true)
        {
            notifyDestroyed();
        }

        return (true);

    }

    public void pollCanvasSize()
    {
        // Re-reads the display size into ScalingController the same way onCreate does.
        Window _window = getWindow();
        ScalingController.initialize(_window.getWindowManager().getDefaultDisplay().getWidth(), _window.getWindowManager()
                .getDefaultDisplay().getHeight());
    }

    public String getDeviceLocale()
    {
        // Returns the lowercase language code, with one exception: Portuguese with country BR
        // becomes "ptbr". For example, pt_BR gives "ptbr" and pt_PT gives "pt".
        String locale = Locale.getDefault().getLanguage().toLowerCase();
        if (locale.equals("pt") && Locale.getDefault().getCountry().toLowerCase().equals("br"))
        {
            locale = "ptbr";
        }
        System.out.println("Locale found: " + locale + "   country=" + Locale.getDefault().getCountry());

        return locale;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.d("PlayApp", "~~ onCreate");
        super.onCreate(savedInstanceState);

        m_locale = getDeviceLocale();

        // Android requires window features to be requested before content is added, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window _window = getWindow();
        _window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ScalingController.initialize(_window.getWindowManager().getDefaultDisplay().getWidth(), _window.getWindowManager()
                .getDefaultDisplay().getHeight());

        // enable the Accelerometer
        SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Registers this activity for accelerometer events; onDestroy unregisters it.
        sm.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);

        // set up for Volume Control to go to MUSIC
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // _self and _prefs are assigned before Control.init and GluView construction, so code
        // reached from there can already use the static helpers.
        _self = this;

        _prefs = getSharedPreferences(PREFS_ROOT_NAME, 0);

        Control.init(this);

        _view = new GluView(this);
        setContentView(_view);

    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d("PlayApp", "~~ SAVING instance STATE...");
        super.onSaveInstanceState(outState);
    }

    public void setVersion(PackageManager pm)
    {
        PackageInfo pi;
        try
        {
            pi = pm.getPackageInfo("com.nordanix.android.thawk11", -1);
            Log.d("PlayApp", "Version: " + pi.versionName);
            Control.version = pi.versionName;
        }
        catch (Exception e)
        {
            Log.d("PlayApp", "Can't automatically grab version. Defaulting to 1.0.0");
            Control.version = "1.0.0";
        }
    }

    @Override
    public void onStart()
    {
        Log.d("PlayApp", "~~ onStart");

        // firstLaunch is static, so device setup and manifest parsing run once per process;
        // onDestroy sets it back to true so a recreated activity repeats them.
        if (firstLaunch)
        {
            firstLaunch = false;
            // Both flags are cleared first, so a manifest without meta-data leaves them false.
            Control.namedBooleans[1] = false;
            Control.namedBooleans[2] = false;

            Control.initDevice(_view);

            // parse the booleans from the manifest "meta-data" section
            try
            {
                ActivityInfo ai = this.getPackageManager().getActivityInfo(this.getComponentName(),
                        PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;

                // setVersion runs only once getActivityInfo has succeeded; if
                // NameNotFoundException is thrown, it is skipped silently and the flags stay
                // false.
                setVersion(this.getPackageManager());

                if (bundle != null)
                {
                    String value = "";
                    Control.namedBooleans[2] = bundle.getBoolean("android_demo");
                    value = "http://market.android.com/search?q=pub:\"Sample%20Studio\"%20Sample%20Title";
                    if (value != null)
                    {
                        Control.gluDemoURL = value;
                    }

                    Control.namedBooleans[1] = bundle.getBoolean("android_mrc");
                    if (Control.namedBooleans[1])
                    {
                        // With the license check enabled, touch and sensor input stay blocked
                        // until the validator thread sets mrcComplete.
                        mrcComplete = false;
                    }
                    value = bundle.getString("android_carrierdeviceid");
                    if (value != null)
                    {
                        Control.carrierDeviceID = value;
                    }
                    value = bundle.getString("android_mrcURL");
                    if (value != null)
                    {
                        Control.mrcServerURL = value;
                    }
                    value = bundle.getString("android_paURL");
                    if (value != null)
                    {
                        Control.gluPaPurchaseURL = value;
                    }

                    Control.testCheats = bundle.getBoolean("android_cheats");
                    Control.carrierID = 5;
                    Control.gameID = 8731;
                }
            }
            catch (PackageManager.NameNotFoundException e)
            {
            }

            // isValidated is never reset in the shown code, so at most one validator thread starts
            // per process.
            if (Control.namedBooleans[1] && !isValidated)
            {
                new Thread(new mrcValidatorThread()).start();
                isValidated = true;
            }
        }

        super.onStart();
    }

    @Override
    public void onRestart()
    {
        Log.d("PlayApp", "~~ onRestart");
        super.onRestart();
    }

    @Override
    public void onPause()
    {
        Log.d("PlayApp", "~~ onPause");
        super.onPause();
        // DeviceSound is stopped on pause, stop, destroy and focus loss; sound resumes only when
        // the window regains focus.
        gameStopped = true;
        DeviceSound.stopSound();

    }

    @Override
    public void onResume()
    {
        Log.d("PlayApp", "~~ onResume");
        gameStopped = false;

        super.onResume();
    }

    @Override
    public void onStop()
    {
        Log.d("PlayApp", "~~ onStop");
        DeviceSound.stopSound();
        super.onStop();
    }

    @Override
    public void onDestroy()
    {
        Log.d("PlayApp", "~~ onDestroy");
        // Resets the static flags so a later onCreate and onStart in the same process behave like
        // a fresh launch; it also sets States.state to 2 and unregisters the sensor listener.
        firstLaunch = true;
        gameStopped = false;
        DeviceSound.stopSound();
        clsUntilQuit = false;
        States.state = 2;
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d("PlayApp", "~~ onWindowFocusChange( " + hasFocus + " )");
        super.onWindowFocusChanged(hasFocus);

        // Focus changes, not onPause and onResume, are what pause and resume Control and the
        // sound.
        if (hasFocus)
        {
            Control.resume();
            DeviceSound.resumeSound();
        }
        else
        {
            Control.pause(true);
            DeviceSound.stopSound();
        }
    }

    public static void finishApp()
    {
        Log.d("PlayApp", "finishApp() called");
        DeviceSound.stopSound();

        // Replaces ResMgr's cache with a new empty Hashtable before finishing, so cached resources
        // are dropped.
        ResMgr.mCache.clear();
        ResMgr.mCache = null;
        ResMgr.mCache = new Hashtable<>();

        GameLet._self.finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        // Handle the event with our own handler.
        boolean handled = false;

        // While the license check is pending, every touch is reported as handled and reaches
        // neither GluView nor the superclass.
        if (Control.namedBooleans[1] && !mrcComplete)
        {
            handled = true;
        }
        else
        {
            handled = GluView.handleTouch(event);
        }

        // If not handled by the above handler,
        // then call the superclass handler.
        if (!handled)
        {
            // The default dispatch runs only when GluView.handleTouch returns false.
            handled = super.dispatchTouchEvent(event);
        }

        return handled;
    }

    public void notifyDestroyed()
    {
        // Sets clsUntilQuit before finishing; onDestroy clears it again.
        clsUntilQuit = true;
        finishApp();
    }

    @Override
    public void onAccuracyChanged(int sensor, int accuracy)
    {

    }

    @Override
    public void onSensorChanged(int sensor, float[] values)
    {
        // Uses the same gate as dispatchTouchEvent: sensor data is ignored while the license check
        // is pending.
        if ((!Control.namedBooleans[1] || mrcComplete))
        {
            if (sensor == SensorManager.SENSOR_ACCELEROMETER)
            {
                if (USE_ACCELEROMETER)
                    accelerometerUpdateValues(values);
            }
        }
    }

    /**
     * Runs on its own thread and writes the static status fields that the UI thread reads for
     * input gating.
     */
    class mrcValidatorThread implements Runnable
    {
        public mrcValidatorThread()
        {
        }

        @Override
        public void run()
        {
            GluMRC gluMRC = new GluMRC(Control.mrcServerURL, Control.gameID, Control.carrierID, Control.carrierDeviceID,
                    Control.applicationVersion);
            mrcstatus = gluMRC.validateLicense();

            // A status other than 1 or -1 counts as success and clears the demo flag. Status 1 or
            // -1 sets mrcFail, unless the demo flag from the manifest is set. Either way
            // mrcComplete becomes true, so input is unblocked.
            if (mrcstatus != 1 && mrcstatus != -1)
            {
                mrcComplete = true;
                mrcFail = false;
                Control.namedBooleans[2] = false;
            }
            else
            {
                mrcComplete = true;
                if (Control.namedBooleans[2])
                {
                    // we won't fail now, cause we have a demo
                }
                else
                {
                    mrcFail = true;
                }
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // Accelerometer Methods ////////////////////////////////////////////////////

    private static float accelX;
    private static float accelY;
    private static float accelZ;
    public static float accelMagnitude;
    /**
     * Compares the acceleration magnitude with standard gravity and holds input key 512 while the
     * deviation exceeds 5. For example, readings (0, 0, 16) give a magnitude of 16 and a deviation
     * of about 6.2, so the key is latched and set. A device at rest reads near 9.8, so the key is
     * cleared.
     */
    public static void accelerometerUpdateValues(float[] values)
    {
        accelX = values[0];
        accelY = values[1];
        accelZ = values[2];

        accelMagnitude = (float) Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);

        float diff = Math.abs(accelMagnitude - SensorManager.GRAVITY_EARTH);

        if (diff > 5)
        {
            Input.setKeyLatch(512);
            Input.setKeyState(512);
        }
        else
        {
            Input.clearKeyState(512);
        }
    }

    // /////////////
    // preferences and resources

    private static SharedPreferences _prefs;
    private static final String PREFS_ROOT_NAME = "com.nordanix.android.thawk11";

    public static void prefs_putByteArray(String key, byte[] value)
    {
        // Stores the bytes as a Base64 string and commits synchronously; _prefs exists only after
        // onCreate.
        SharedPreferences.Editor editor = _prefs.edit();
        String base64Encoding = Base64.encode(value);
        editor.putString(key, base64Encoding);
        editor.commit();
    }

    public static byte[] prefs_getByteArray(String key)
    {
        String base64Encoding = _prefs.getString(key, null);
        // Returns null when the key was never stored.
        byte[] value = (base64Encoding == null) ? null : Base64.decode(base64Encoding);
        return (value);
    }

    public static final InputStream getStream(int resourceID)
    {
        Resources res = _self.getResources();
        return (res.openRawResource(resourceID));
    }

    public static final int getResourceID(String gluResourceFileName)
    {
        // On the first call, each RR.raw_id name with its first two characters removed is mapped
        // to the matching RR.raw_value entry; for example, "abcd" is registered under "cd".
        // Duplicate stripped names keep the last value.
        if (gluResourceFileName__to__androidResourceID == null)
        {
            gluResourceFileName__to__androidResourceID = new HashMap<String, Integer>();
            for (int i = 0; i < RR.raw_id.length; i++)
            {
                String glufname = RR.raw_id[i].substring(2);
                Integer androidID = RR.raw_value[i];
                gluResourceFileName__to__androidResourceID.put(glufname, androidID);
            }
        }
        Integer valueAsInteger = gluResourceFileName__to__androidResourceID.get(gluResourceFileName);
        // Unknown names yield -1 rather than an exception.
        int index = (valueAsInteger == null) ? -1 : valueAsInteger;
        return (index);
    }

    public static final InputStream getResourceAsStream(String gluResourceFileName)
    {
        Resources res = _self.getResources();
        int rawResourceID = getResourceID(gluResourceFileName);

        // Returns null for a name with no raw resource, so callers must check before reading.
        InputStream inputStream = (rawResourceID != -1) ? res.openRawResource(rawResourceID) : null;
        return inputStream;
    }

    public static final String getStringFromXML(int resourceID)
    {
        Resources res = _self.getResources();
        return (res.getString(resourceID));
    }

    public static void TRACE_BEGIN()
    {
    }

    public static void TRACE_END()
    {
    }

    // ////////////////////

    @Override
    public void run()
    {
        // Runnable entry point; all work is passed to Control.androidMIDletThreadRun.
        Control.androidMIDletThreadRun();
    }
}
