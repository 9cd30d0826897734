/*
 * Keeps the game's global state as static fields and drives it one tick at a time. After init
 * resets the flags and resMgrJustInited sizes the canvas and loads settings, each run call waits
 * out the minimum tick interval. It then pauses on idleness or wrong orientation, ticks touch,
 * input and States (or the character viewer), ends the program when the state reaches 40, and
 * paints into the double buffer before asking the view to repaint. The paused, waitingForThread
 * and activeUtilThreadCount fields, set by pause/resume, setWaitingForThread and the utility
 * threads, decide whether a tick does work and how long it sleeps.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GameLet;
import glu.me2android.GluView;
import glu.me2android.Loader;
import glu.me2android.lcdui.Graphics;
import glu.me2android.lcdui.Image;

import java.util.Hashtable;

public class Control {

    public static final String FO_LANDSCAPE = "landscape";
    public static final String FO_PORTRAIT = "portrait";

    public static final int BOOLEAN_upsellEnabled = 0;

    public static final int BOOLEAN_mrcEnabled = 1;

    public static final int BOOLEAN_demoEnabled = 2;

    public static final int NUMBER_OF_NAMED_BOOLEANS = 3;

    /**
     * Indexed by the BOOLEAN_ constants; init clears all three, getDemoStrings sets the upsell
     * flag, and loadSettings reads only the demo flag.
     */
    public static final boolean[] namedBooleans = new boolean[NUMBER_OF_NAMED_BOOLEANS];

    public static final int RMS_RECORD_SETTINGS_MAIN = 1;

    public static final int RMS_RECORD_SETTINGS_ADJUSTER = 5;

    public static final int RMS_RECORD_SAVEGAME = 1;

    public static final int RMS_RECORD_SCOREGAME = 1;

    public static final int RMS_PAD_SETTINGS = 128;

    public static final int RMS_PAD_SAVEGAME = 128;

    /**
     * Store names listed in the order of the RMS_STORE_ index constants below.
     */
    public static final String[] ANDROID_RMS_STORE_NAMES = {
            "SAVE_SETTINGS",
            "SAVE_SAVEGAME",
            "SAVE_SAVESCORE",
            "SAVE_DEMO",
            "SAVE_RECORD_SETTINGS_ADJUSTER",
            "SAVE_DEMO"};

    public static final int RMS_STORE_SETTINGS = 0;

    public static final int RMS_STORE_SAVEGAME = 1;

    public static final int RMS_STORE_SAVESCORE = 2;

    public static final int RMS_STORE_DEMO = 3;

    public static final int RMS_STORE_CINGULAR_MRC = 4;

    public static final int RMS_STORE_COUNT = 6;

    public static final int THREAD_RESMGR_INIT = 0;

    public static final int THREAD_SCORES_COMM = 1;

    public static final int THREAD_PLATREQ_FULL = 2;

    public static final int THREAD_PLATREQ_DESTROY = 3;

    public static final int THREAD_COUNT = 4;

    /**
     * run busy-waits until at least this many milliseconds have passed since the previous tick.
     */
    private static final int MIN_TICK_DELTA = 10;

    /**
     * A tick gap above this is treated as a stall: for example, after a 5000 ms suspension the
     * tick reuses the previous delta (say 33) instead of 5000.
     */
    private static final int MAX_TICK_DELTA = 1000;

    public static final String WAP_TYPE_NONE = "0"; // Direct gateway

    public static final String WAP_TYPE_PUSH = "2"; // Push MO

    public static final String WAP_TYPE_PUSH_ALT = "push"; // Push MO

    public static final boolean TEMPLATE__NEEDS_NETWORK = false;

    /**
     * Added to the height in setCanvasSize before anything else, e.g. a height of 480 with a
     * variance of -20 is treated as 460.
     */
    public static int gluCanvasVariance = 0;

    public static boolean gluDemoExit = false;

    public static String gluWapType = null;

    public static String gluUpsellURL = null;

    public static String mrcServerURL = null;

    /* Attributes for Gluten Demo mode */

    public static String gluDemoMenu;
    public static int gluDemoPlayLimit;
    public static int gluDemoTimeLimit;
    public static String gluDemoInfoText;
    public static String gluDemoPlayExpiredText;
    public static String gluDemoTimeExpiredText;
    public static String gluDemoUpgradePromptText;
    public static String gluDemoUnavailable;
    public static String gluDemoFreeTrial;
    public static String gluDemoURL;
    public static int gluDemoGameLimit;
    public static int gluDemoRemainingPlays;
    public static int gluDemoPlayTime;
    public static boolean demoExpired;
    public static boolean demoFinish;
    public static boolean demoUpgrade;
    public static boolean demoBackFromExpire;
    public static boolean demoGameExpired;

    /* Attributes for Gluten Pay As You Go mode */

    public static String gluPaSubscribeText;
    public static String gluPaUnlimitedText;
    public static String gluPaPhoneNumberText;
    public static String gluPaPhoneNumberError;
    public static String gluPaPhoneNumberSucceed;
    public static String gluPaPhoneNumberFail;
    /**
     * Ten-character buffer, replaced by a fresh empty one each time getDemoStrings runs.
     */
    public static char[] gluPaPhoneNumber = new char[10];
    public static boolean gluPaUpgradeMRC;
    public static boolean gluPaUpgradeSucceed;
    public static String gluPaPurchaseURL;

    public static GameLet midlet;

    public static Thread controlThread;

    /**
     * Indexed by the THREAD_ constants; androidMIDletThreadRun clears its slot when the work ends.
     */
    public static Thread[] threads = new Thread[THREAD_COUNT];

    /**
     * Set by every unpaused run tick and cleared by paint, so paint redraws the states only once
     * per request.
     */
    public static boolean paintRequested = true;

    /**
     * Starts true, so run does no ticking until resume clears it.
     */
    public static boolean paused = true;

    /**
     * While true, run sleeps 2 ms per call instead of ticking the game.
     */
    private static boolean waitingForThread;

    /**
     * Cleared at the start of each run and set by pause; while set, paint wipes the frame to the
     * background colour after drawing it.
     */
    public static boolean wasInterrupted = false;

    public static int canvasWidth;

    public static int canvasHeight;

    /**
     * The unsigned shift halves the width, e.g. 480 gives 240.
     */
    public static int halfCanvasWidth;

    public static int halfCanvasHeight;

    public static int canvasBgColour = 0x000000;


    public static Image doubleBuffer = null;

    public static Graphics doubleBufferGraphics = null;

    public static int[] m_SourceBuffer;

    public static int[] m_TargetBuffer;

    /**
     * Stores the view first, then starts sound with no vibrator and sets up the softkeys.
     */
    public static void initDevice(GluView canvas) {
        Control.device = canvas;
        DeviceSound.vibrator = null;
        DeviceSound.initSound();
        Input.initSoftkeys(false);
    }

    public static GluView device;

    public static String exitURL = null;

    public static String version;

    public static String applicationVersion = "1.0";

    public static String buildGameCode;

    public static int gameID;

    public static String carrierDeviceID;

    public static byte carrierID;

    public static String strPlayer = null;

    public static int activeUtilThreadCount = 0;

    public static boolean testCheats = false;

    public static boolean disableMenuBackGround = false;
    public static boolean disableMenuCityImage = false;

    public static int utilityRunMode;

    public static Object[] utilityRunParms;

    /**
     * Loads the demo and pay-as-you-go texts from ResMgr by id and resets every demo counter and
     * flag. The three numeric limits fall back to defaults when parsing fails, e.g. a non-numeric
     * play limit gives 4 plays, and a missing string gives the same result because
     * Integer.parseInt throws on null.
     */
    public static void getDemoStrings() {
        gluDemoMenu = ResMgr.getString(570360131);
        // Mirrors the demo menu text into States.namedStrings slot 3.
        States.namedStrings[3] = gluDemoMenu;
        try {
            gluDemoPlayLimit = Integer.parseInt(ResMgr.getString(570360082));
        } catch (Exception ex) {
            gluDemoPlayLimit = 4;
        }
        try {
            gluDemoTimeLimit = Integer.parseInt(ResMgr.getString(570360108));
        } catch (Exception ex) {
            gluDemoTimeLimit = 300000;
        }
        try {
            gluDemoGameLimit = Integer.parseInt(ResMgr.getString(570360283));
        } catch (Exception ex) {
            gluDemoGameLimit = 3;
        }
        gluDemoInfoText = ResMgr.getString(570360158);
        gluDemoPlayExpiredText = ResMgr.getString(570360252);
        gluDemoTimeExpiredText = ResMgr.getString(570360137);
        gluDemoUpgradePromptText = ResMgr.getString(570360153);
        gluDemoUnavailable = ResMgr.getString(570360107);
        gluDemoFreeTrial = ResMgr.getString(570360088);
        // Remaining plays start at the full limit; loadSettings may later replace this from the
        // demo store.
        gluDemoRemainingPlays = gluDemoPlayLimit;
        gluDemoPlayTime = 0;
        gluDemoExit = false;
        demoExpired = false;
        demoFinish = false;
        demoUpgrade = false;
        demoBackFromExpire = false;
        States.playLimitReducedDuringLaunch = false;
        States.demoInfoScreenShown = false;

        gluPaSubscribeText = ResMgr.getString(570360273);
        gluPaUnlimitedText = ResMgr.getString(570360101);
        gluPaPhoneNumberText = ResMgr.getString(570360078);
        gluPaPhoneNumberError = ResMgr.getString(570360185);
        gluPaPhoneNumberSucceed = ResMgr.getString(570360256);
        gluPaPhoneNumberFail = ResMgr.getString(570360182);
        gluPaPhoneNumber = new char[10];
        gluPaUpgradeMRC = false;
        gluPaUpgradeSucceed = false;

        gluWapType = ResMgr.getString(570360115);
        // Maps the alternate spelling to the same code as WAP_TYPE_PUSH, so later checks need only
        // compare against "2".
        if (gluWapType.equals(WAP_TYPE_PUSH_ALT)) {
            gluWapType = WAP_TYPE_PUSH;
        }
        {
            // Get this from strings file for each Gluten adaptation!! Use a default OBO link?
            gluUpsellURL = "http://upsell.example/gcs/fe?wsid=2&cid=113423&src=thawk11_app";
        }
        // The upsell flag is switched on each time this method runs.
        Control.namedBooleans[BOOLEAN_upsellEnabled] = true;
    }

    public static Loader _loader;

    public static int nokiaOffset = 0;

    public static void gc() {
        System.gc();
    }

    private static Hashtable mAppProperties;

    public static void readAppProperties(boolean force) {

    }

    public static String getTrimAppProperty(String name, String dflt) {
        return null;
    }

    public static byte[] getJadSneakData() {
        String data = getTrimAppProperty("Glu-Data", null);
        return GluMisc.base64Decode(data);
    }

    /**
     * Only when the demo flag is set: takes the remaining-play count from the first byte of record
     * 1 of the demo store, or resets it to the full play limit when that store holds nothing yet.
     */
    public static void loadSettings() {
        if (namedBooleans[BOOLEAN_demoEnabled] == true) {
            if (GluRMS.hasSavedData(RMS_STORE_DEMO)) {
                byte[] data = GluRMS.getData(RMS_STORE_DEMO, RMS_RECORD_SCOREGAME);
                gluDemoRemainingPlays = data[0];
            } else {
                gluDemoRemainingPlays = gluDemoPlayLimit;
            }
        }
    }

    public static void saveSettings() {

    }

    private static final void _print(String msg) {

    }

    public static boolean enableScrollMenu;

    public static int minimumDelay;

    public static boolean noVibration = true;

    public static boolean ignoreNotify = false;

    public static boolean disableSoundInGame = false;
    public static Thread activeThread;
    public static long lastTickTime;
    public static int idleThreshold = 0;
    public static boolean clearScreen = true;


    /**
     * Sets the canvas size and its halves, then flags States that the size changed. Without a
     * forced orientation the given size is used as is, and the buffer is reallocated only when
     * absent or when either dimension grows, so shrinking keeps the larger buffer. With a forced
     * orientation, a size that already matches is remembered; a mismatched one is replaced by the
     * remembered size, or by the swapped pair if none is known yet. For example, forcing landscape
     * and first getting width 480 and height 800 gives an 800 by 480 canvas.
     */
    public static void setCanvasSize(int width, int height) {
        height += gluCanvasVariance;
        int newWidth;
        int newHeight;
        if (forceOrientation == null) {
            newWidth = width;
            newHeight = height;
            if (useDoubleBuffer) {
                if (doubleBuffer == null || newHeight > canvasHeight || newWidth > canvasWidth) {
                    doubleBuffer = null;
                    doubleBuffer = Image.createImage(newWidth, newHeight);
                    doubleBufferGraphics = doubleBuffer.getGraphics();
                }
            }
        } else {
            // The device already matches the requested orientation, so these dimensions become the
            // reference for later mismatched calls.
            if ((forceOrientation.equals("landscape")&&height<width)||(forceOrientation.equals("portrait")&&height>width)){
                selfDeterminedHeight =height;
                selfDeterminedWidth =width;
                newWidth = width;
                newHeight = height;
            }else{
                // No matching size seen yet: swap width and height to get the requested
                // orientation.
                if(selfDeterminedHeight ==0){
                    newHeight = width;
                    newWidth = height;
                }else{
                    newHeight = selfDeterminedHeight;
                    newWidth = selfDeterminedWidth;
                }
            }
            if (useDoubleBuffer) {
                doubleBuffer = null;
                // In forced mode the buffer is always rebuilt and sized from the device, not from
                // newWidth and newHeight.
                doubleBuffer = Image.createImage(device.getWidth(), device.getHeight());
                doubleBufferGraphics = doubleBuffer.getGraphics();
            }
        }
        canvasWidth = newWidth;
        halfCanvasWidth = (canvasWidth >>> 1);

        canvasHeight = newHeight;
        halfCanvasHeight = (canvasHeight >>> 1);

        States.canvasSizeChanged = true;
    }
    /**
     * Null allows any orientation; otherwise it is compared with the literal strings "landscape"
     * and "portrait".
     */
    public static String forceOrientation;
    public static boolean _restore;
    public static long intervalTime;


    public static void startControlLoop() {
    }

    private static int tickCount;
    private static long lastBackLight = 0;
    /**
     * Last dimensions seen while the device matched the forced orientation; zero height means none
     * seen yet.
     */
    public static int selfDeterminedHeight=0;
    public static int selfDeterminedWidth=0;

    /**
     * Performs one tick of the main loop; callers invoke it repeatedly.
     */
    public static void run() {
        wasInterrupted = false;
        long currentTime;
        long delta;
        // Wait until at least the minimum tick interval has passed
        do {
            currentTime = System.currentTimeMillis();
            delta = currentTime - lastTickTime;
        } while (delta < MIN_TICK_DELTA);
        lastTickTime = currentTime;
        // A threshold of 0 disables this check; with 5000, a 6000 ms gap triggers it. pause(false)
        // leaves paused unchanged, so the rest of the tick still runs.
        if (Control.idleThreshold > 0 && delta > Control.idleThreshold) {
            // Inactive for longer than the idle threshold, so pause the app
            _print("run() Trying to pause due to inactivity.");
            pause(false);
        }
        // Called on every tick while the orientation is wrong; a square screen counts as wrong for
        // both landscape and portrait.
        if (forceOrientation != null) {
            if ((forceOrientation.equals("landscape")&&device.getHeight()>=device.getWidth())||(forceOrientation.equals("portrait")&&device.getHeight()<=device.getWidth())) {
                pause(false);
            }
        }
        if (delta > MAX_TICK_DELTA) {
            delta = lastTickDelta;
        }
        lastTickDelta = delta;

        // Neither game logic nor painting runs in this branch.
        if (paused || waitingForThread) {
            // We're paused, or we're waiting for some threaded operation, so just sleep
            GluMisc.sleep(2);
        } else {
            // OK to tick the system
            TouchManager.tick((int) delta);
            Input.tick((int) delta);
            // The character viewer takes the place of States.tick, so game state freezes while it
            // is shown.
            if (characterCheatActive) {
                tickCharacterCheat();
            } else {
                States.tick((int) delta);
            }
            // Reaching state 40 ends the program: it leaves through the exit URL if one is set,
            // otherwise it destroys the midlet directly.
            if (States.state == 40) {
                _print("run() Ending program execution now.");

                controlThread = null;

                if (exitURL != null) {
                    _print("run() Pushing URL )");
                    _print(exitURL);
                    midlet.platformRequest(exitURL);
                } else {
                    _print("run() Exitting application here.");
                    midlet.notifyDestroyed();
                }
                paused = true; // ended: the frames drawn until the activity goes must not ask again
            }
        }
        // The frame is drawn into the double buffer here; the following repaint then only copies
        // that buffer to the screen.
        if (!paused) {
            paintRequested = true;
            if (useDoubleBuffer && doubleBufferGraphics != null) {
                paint(doubleBufferGraphics);
            }
            device.repaint();
            device.serviceRepaints();
        }

        // While utility threads run, each tick sleeps a fixed 2 ms.
        long timeLeft = 2;

        // Otherwise the sleep is the larger of the negated delta and minimumDelay; since delta is
        // at least 10, this gives minimumDelay, e.g. 20 ms.
        if (activeUtilThreadCount == 0) {
            timeLeft = 0 - delta;
            timeLeft = Math.max(timeLeft, minimumDelay);
        }

        // Running total of tick time in milliseconds, with stalls counted at the reused delta.
        intervalTime +=delta;
        if (timeLeft > 0L) {
            GluMisc.sleep(timeLeft);
        }
    }

    /**
     * Delta of the previous tick, reused when the current gap exceeds MAX_TICK_DELTA.
     */
    public static long lastTickDelta;
    public static boolean useDoubleBuffer = false;

    /**
     * Serves two callers: with double buffering, any Graphics other than the buffer's only
     * receives a copy of the buffer. Otherwise it draws the frame itself: an orientation prompt if
     * needed, a one-time clear, then the states and input overlay or the character viewer. Any
     * exception during drawing is swallowed.
     */
    public static void paint(Graphics real_g) {
        try {
            Graphics g = real_g;
            if (useDoubleBuffer && real_g != doubleBufferGraphics) {
                g.drawImage(doubleBuffer, 0, 0, 0);
            } else {
                if (forceOrientation != null) {
                    // Same mismatch test as in run; the prompt replaces the game frame until the
                    // device is rotated.
                    if ((forceOrientation.equals("landscape")&&device.getHeight()>=device.getWidth())||(forceOrientation.equals("portrait")&&device.getHeight()<=device.getWidth())) {
                        g.setClip(0,0, device.getWidth(), device.getHeight());
                        g.setColor(0x000000);
                        g.fillRect(0,0, device.getWidth(), device.getHeight());
                        g.setColor(0xFFFFFF);
                        g.drawString("Please switch your", device.getWidth()/2, device.getHeight()/2-2, Graphics.HCENTER| Graphics.BOTTOM);
                        g.drawString("screen to continue.", device.getWidth()/2, device.getHeight()/2+2, Graphics.HCENTER| Graphics.TOP);
                        return;
                    }
                }
                if (!paintRequested) {
                    // Nothing to repaint
                    return;
                }

                // The full-screen clear happens once, after init or pause request it, and is not
                // repeated every frame.
                if (clearScreen) {
                    GluUI.setFullClip(g);
                    GluUI.clear(g, Control.canvasBgColour);
                    clearScreen = false;
                }
                if (characterCheatActive) {
                    paintCharacterCheat(g);
                } else {
                    States.paint(g);
                    Input.paint(g);
                }
                if (wasInterrupted) {
                    GluUI.setFullClip(g);
                    GluUI.clear(g, Control.canvasBgColour);
                }
            }
            // Cleared so a later paint without a new request from run returns early.
            paintRequested = false;
        } catch (Exception e) {
        }
    }


    /**
     * Also resets waitingData to 0 on each call, whether waiting starts or stops.
     */
    public static void setWaitingForThread(boolean value) {
        _print("setWaitForThread( " + value + " )");
        waitingForThread = value;
        waitingData = 0;
    }

    public static int waitingData = 0;

    /**
     * Acts only while not paused: both forms stop sound, pause Play, clear every key state and
     * schedule a screen clear and a view repaint. Only a forced pause also sets paused, pauses
     * ResMgr and drops controlThread. wasInterrupted is set even when already paused.
     */
    public static void pause(boolean forced) {
        _print("pause()");
        if (!paused) {
            if (forced) {
                controlThread = null;
                paused = true;
                ResMgr.mPaused = true;
            }
            DeviceSound.stopSound();
            Play.paused = true;
            Input.clearKeyState(-1);
            clearScreen = true;
            ViewForm.repaintView = true;
        }
        wasInterrupted = true;
    }

    /**
     * Always requests a view repaint; it unpauses the app and ResMgr and calls startControlLoop
     * only if the app was paused.
     */
    public static void resume() {
        _print("resume()");
        ViewForm.repaintView = true;
        if (paused) {
            paused = false;
            ResMgr.mPaused = false;
            startControlLoop();
        }
    }

    /**
     * runMode also indexes threads, so it must be below THREAD_COUNT (4). The mode and parameters
     * go into single shared fields, so they hold the values of the latest call.
     */
    public static void startUtilityThread(int runMode, Object[] parms) {
        utilityRunMode = runMode;
        utilityRunParms = parms;
        threads[runMode] = new Thread(midlet);
        threads[runMode].start();
    }

    /**
     * Clears every named flag, leaves the app paused with a repaint and a screen clear pending,
     * and starts in state 2. It resets the validation and MRC status fields on GameLet and stores
     * the midlet before creating a new Loader.
     */
    public static void init(GameLet midlet) {
        for (int i = 0; i < Control.NUMBER_OF_NAMED_BOOLEANS; ++i) {
            Control.namedBooleans[i] = false;
        }

        paused = true;
        paintRequested = true;
        wasInterrupted = false;
        exitURL = null;
        clearScreen = true;
        Input.releaseAll();
        States.state = 2;

        GameLet.isValidated = false;
        GameLet.mrcComplete = true;
        GameLet.mrcFail = false;
        GameLet.mrcstatus = 0;
        _restore = false;

        Control.midlet = midlet;
        _loader = new Loader();
    }

    public static boolean characterCheatActive = false;

    /**
     * Back closes the viewer; up or left adds eight font lines to the offset and down or right
     * subtracts them, e.g. 96 pixels with a 12-pixel font. A touch in the top half acts like up
     * and elsewhere like down. Releasing all keys afterwards makes each press count once.
     */
    public static void tickCharacterCheat() {
        if (Input.isLatched(Input.K_BACK)) {
            characterCheatActive = false;
        } else if (Input.isLatched(Input.K_GAME_UP) || Input.isLatched(Input.K_GAME_LEFT)) {
            characterCheatOffsetY += States.mainFont.getHeight() * 8;
        } else if (Input.isLatched(Input.K_GAME_DOWN) || Input.isLatched(Input.K_GAME_RIGHT)) {
            characterCheatOffsetY -= States.mainFont.getHeight() * 8;
        } else if (TouchManager.pointerActive) {
            if (TouchManager.pointerY < canvasHeight / 2) {
                characterCheatOffsetY += States.mainFont.getHeight() * 8;
            } else {
                characterCheatOffsetY -= States.mainFont.getHeight() * 8;
            }
        }
        Input.releaseAll();
    }

    /**
     * Starting vertical offset of the first row; tickCharacterCheat moves it in steps of eight
     * lines.
     */
    public static int characterCheatOffsetY = 2;

    /**
     * Fills the screen with magenta and lists character codes 32 to 255, 224 rows one font line
     * apart, adding samples from the lock and text fonts at x 150 and 175 when those fonts exist.
     */
    public static void paintCharacterCheat(Graphics g) {
        g.setColor(0xFF00FF);
        g.fillRect(0, 0, canvasWidth, canvasHeight);
        for (int i = 32; i <= 255; ++i) {
            States.mainFont.draw(g, "Character " + i + ": " + (char) i, 2, characterCheatOffsetY + (i - 32) * States.mainFont.getHeight());
            if (States.lock_font != null) {
                States.lock_font.draw(g, "" + (char) i, 150, characterCheatOffsetY + (i - 32) * States.mainFont.getHeight());
            }
            if (States.text_font != null) {
                States.text_font.draw(g, "" + (char) i, 175, characterCheatOffsetY + (i - 32) * States.mainFont.getHeight());
            }
        }
    }

    /**
     * Sizes the canvas from the midlet's view, sets the locale to "en", then loads the saved
     * settings.
     */
    public static void resMgrJustInited() {
        int width = midlet._view.getWidth();
        int height = midlet._view.getHeight();

        Control.setCanvasSize(width, height);

        ResMgr.setLocale("en");
        loadSettings();
    }

    /**
     * Body of a utility thread: the raised activeUtilThreadCount makes run use its fixed 2 ms
     * sleep until the work ends. The mode chosen by the latest startUtilityThread selects the
     * work; THREAD_SCORES_COMM has no case and does nothing. Exceptions are swallowed so the
     * counter is still decremented and the slot cleared.
     */
    public static void androidMIDletThreadRun() {
        activeUtilThreadCount++;
        try {
            switch (utilityRunMode) {
                case THREAD_RESMGR_INIT:
                    States.preloadResources();
                    break;
                case THREAD_PLATREQ_FULL:
                        // Waits 100 ms after the platform request before destroying the midlet.
                        midlet.platformRequest((String) utilityRunParms[0]);
                        GluMisc.sleep(100);
                        midlet.notifyDestroyed();
                    break;
                case THREAD_PLATREQ_DESTROY:
                    midlet.notifyDestroyed();
                    break;
            }
        } catch (Exception ex) {

        }
        activeUtilThreadCount--;
        threads[utilityRunMode]=null;
    }

}
