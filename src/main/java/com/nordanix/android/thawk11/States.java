/*
 * Runs the front-end screen flow as a static state machine. newState clears input from the old
 * screen, runs exit work for it and rewrites some targets (pop, sound prompt, splash steps, play
 * gating, upgrade). It then builds the new screen through Menu and ViewForm. tick runs once per
 * frame: it folds latched keys and touches into select and back flags, picks a follow-up state and
 * hands it to newState. Ids from ST_BASE_PLAY up go to Play, so this code drives the boot logo,
 * menus, confirm prompts, demo and upgrade screens. A small stack of packed state-plus-selection
 * entries lets a screen return to its caller with the cursor restored.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GameLet;
import glu.me2android.io.Connector;
import glu.me2android.io.HttpConnection;
import glu.me2android.lcdui.Graphics;

import java.io.InputStream;

/**
 * All state lives in static fields, so one screen flow exists per process and every method reads
 * and writes the same shared values.
 */
public class States {    
    /**
     * Caller id matched by function; a call with 0 asks for menu labels or titles.
     */
    public static final int CALLER_ID_MENU = 0;
    public static final int TEMPLATE_MENU_IMPL = 0;
    
    
    /**
     * Current screen id; it starts at ST_START, so the first tick moves straight to ST_INITIALIZE
     * without going through newState.
     */
    public static int state = 2;
    /**
     * Ids 0 to 45 belong to this class; 0 doubles as "no change" for potentialNewState in tick and
     * as the reset value of confirmYesState.
     */
    public static final int ST_UNDEF = 0;
    public static final int ST_POPBACK = 1;
    public static final int ST_START = 2;
    public static final int ST_INITIALIZE = 3;
    public static final int ST_LANGUAGE = 4;
    public static final int ST_INIT_RESOURCES = 5;
    
    public static final int ST_ENABLE_SOUNDS = 6;
    public static final int ST_ENABLE_SOUNDS_YES = 7;
    public static final int ST_ENABLE_SOUNDS_NO = 8;
    
    public static final int ST_LOGO_BOUNCE = 9;
    public static final int ST_LOGO_SPELL = 10;
    public static final int ST_LOGO_PAUSE = 11;
    public static final int ST_RESOURCE_PRELOAD = 12;
    public static final int ST_LOGO_FADE = 13;
    public static final int ST_SPLASH = 14;
    public static final int ST_SPLASH_EXTRA = 15;
    public static final int ST_CANCEL_LICENSE = 16; // unused
    public static final int ST_SHELL_INIT = 17;
    public static final int ST_MAIN_MENU = 18;    
    public static final int ST_CHALLENGES_MENU = 19;
    public static final int ST_RIDES_MENU = 20;
    public static final int ST_SCORES_MENU = 21;
    public static final int ST_AWARDS = 22;
    public static final int ST_SCORES_ONLINE = 23;
    public static final int ST_SCORES_ERROR = 24;
    public static final int ST_SETTINGS = 25;
    
    public static final int ST_RESET_DATA = 26;
    public static final int ST_HELP = 27;
    public static final int ST_ABOUT = 28;
    
    public static final int ST_PLAY_INIT = 29;
    
    public static final int ST_HIGHSCORE = 30;
    public static final int ST_PAUSE_MENU = 31;
    public static final int ST_CONFIRM = 32;
    public static final int ST_DEMO_INFO = 33;
    public static final int ST_DEMO_UPGRADE = 34;
    public static final int ST_DEMO_EXPIRED = 35;
    public static final int ST_UPSELL = 36;
    public static final int ST_UPSELL_TEXT = 37;
    public static final int ST_WAP_EXIT = 38;
    public static final int ST_DEBUG_LOG = 39;
    public static final int ST_DESTROY = 40;
    public static final int ST_PA_UPGRADE_OPTIONS = 41;
    public static final int ST_PA_ENTER_PHONE = 42;
    public static final int ST_PA_UPGRADE = 43;
    public static final int ST_PA_PHONE_NUMBER_ERROR = 44;
    public static final int ST_DEMO_UNAVALIABLE = 45;
    
    /**
     * One past the highest shell id; play states start at 100 and more-games states at 200,
     * leaving gaps so getStateName can tell the ranges apart by subtraction.
     */
    public static final int ST_COUNT = 46;
    
    public static final int ST_BASE_PLAY = 100;
    public static final int ST_BASE_GMG = 200;
    
    /**
     * Indices into namedStrings; a negative menu item id is read by function as minus one of
     * these, so -STRING_menu_TITLE (-1) shows namedStrings[1].
     */
    public static final int STRING_menu_TITLE = 1;
    public static final int STRING_menu_SUBTITLE = 2;
    
    public static final int STRING_gluDemoMenu = 3;
    public static final int STRING_gluUpsellMenu = 4;
    
    
    public static final int STRING_gluPAUnlimited =5;
    public static final int STRING_gluPASubscribe=6;
    
    // ***** states for in confirm menu
    public static final int STRING_confirmText = 0;
    /**
     * Size must stay above the largest index in use, which is STRING_gluPASubscribe (6).
     */
    public static final int STRING_NUMBER_OF_NAMED_STRINGS = 7;
    public static final String[] namedStrings = new String[STRING_NUMBER_OF_NAMED_STRINGS];
    
    /**
     * Full boot logo from initResources; set to null when ST_LOGO_FADE finishes.
     */
    private static DeviceImage logoImage;
    private static DeviceImage showImage;
    /**
     * Shared by two stages: the three spell-out frames built in ST_LOGO_BOUNCE, then the splash
     * images filled in by preloadResources. The ST_SPLASH redirect clears it after the last
     * splash.
     */
    private static DeviceImage[] images;
    /**
     * Index of the next splash image; reset to 0 once every image has been shown.
     */
    private static int splashIndex;
    
    /**
     * Inputs to the ST_RESOURCE_PRELOAD progress value: preloadBase counts splash images decoded
     * so far and preloadTotal is the fixed denominator set in preloadResources.
     */
    private static int preloadBase;
    private static int preloadTotal;
    
    /**
     * Targets for the yes and no answers of ST_CONFIRM. Leaving ST_CONFIRM through newState resets
     * them to ST_UNDEF and ST_POPBACK, so each prompt must set them just before it is entered.
     */
    public static int confirmYesState = ST_UNDEF;
    public static int confirmNoState = ST_POPBACK;
    /**
     * Whether the last confirm answer was the yes item; the sound prompt's follow-up state reads
     * it to set DeviceSound.soundOn.
     */
    public static boolean confirmChoice;
    
    /**
     * Copied into Control.exitURL when ST_WAP_EXIT ticks, and substituted into the upsell text;
     * menu screens set it back to null.
     */
    public static String wapExitURL;
    /**
     * Copied into confirmNoState on entering ST_DEMO_UPGRADE or the upgrade options: ST_POPBACK
     * when reached from the main menu upgrade item, ST_DESTROY when reached from quit or the
     * expired screen.
     */
    private static int upgradeNoState;
    
    private static int softKeyTimeElapsed;
    private static final int SOFTKEY_FADE_TIME_PER_PIXEL = 500;
    

    /**
     * Set once a play has been charged in this run, so later ST_PLAY_INIT entries neither charge
     * again nor show the expired screen because of the remaining-play count.
     */
    public static boolean playLimitReducedDuringLaunch = false;
    /**
     * Set when the info screen is built; after that, ST_PLAY_INIT goes straight to play.
     */
    public static boolean demoInfoScreenShown = false;
    /**
     * Text for ST_DEMO_EXPIRED. Comparing it with the play-expired text decides whether back
     * returns to the main menu or ends the app.
     */
    public static String demoExpiredText;

    /**
     * Read when building the upgrade options: when true, declining there leads to ST_DESTROY
     * instead of upgradeNoState.
     */
    private static boolean exitGame = false;

    /**
     * ST_INITIALIZE makes one font for all three; initResources later replaces them.
     */
    public static GluFont mainFont;
    public static GluFont text_font;
    public static GluFont lock_font;
    /**
     * Switches ST_CONFIRM to its subscription variant: other labels, command bit 0x10, back
     * leading to ST_DESTROY, and the choice stored in Control.gluPaUpgradeMRC. It is cleared only
     * by back on that screen and in ST_INITIALIZE.
     */
    private static boolean isPAUpgradeScreen = false;


    /**
     * Whatever Menu.function returned for the current menu screen. tick reads slot 0 as the item
     * id array and entry 3 of slot 1 as the selected index, and pushState reads the same index.
     */
    private static Object[] menuState; // persists across all ticks
    
    public static Object[] th_get_menu_state() {
    	return menuState;
    }
    /**
     * Return stack of packed entries, with the state in the low 16 bits and the menu selection
     * above (see pushState). There are ten slots, and an eleventh push throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] stack = new int[10];
    /**
     * Count of live entries. Several screens force it to 0 or 1, and a non-zero value adds command
     * bit 2 in newState.
     */
    public static int stackIndex = 0;
    private static String[] stateName;
    
    /**
     * Tries this class's table, then Play's table offset by ST_BASE_PLAY, then the more-games
     * table offset by ST_BASE_GMG, and gives "?" when none fits; for example 103 misses a shorter
     * first table and maps to Play.stateName[3].
     */
    public static String getStateName(int st) {
    	return st < stateName.length ? stateName[st] :
    		st- ST_BASE_PLAY < Play.stateName.length ? Play.stateName[st- ST_BASE_PLAY] :
    			st- ST_BASE_GMG < GetMoreGames.stateName.length ? GetMoreGames.stateName[st- ST_BASE_GMG] : "?";
    }

    
    /**
     * Reused one-slot argument, so tick passes the frame delta to Menu without allocating each
     * frame.
     */
    private static final Object[] fakeDeltaMS = new Object[] { new int[1] };
    private final static Object[] fakeArrayWithGraphics = new Object[1];
    

     
    /**
     * True when settings were opened from the main menu, false when opened from the pause menu.
     */
    public static boolean settingsInvokedFromMainMenu=true;


    /**
     * Presses injected for the next tick: OK acts as fire plus select, and left or right re-enter
     * the challenges menu. All five are cleared at the end of that tick whether used or not.
     */
    public static boolean pressOKNextTick = false;
    public static boolean pressLeftNextTick = false;
    public static boolean pressRightNextTick = false;
    public static boolean pressUpNextTick = false;
    public static boolean pressDownNextTick = false;
    
    /**
     * Arguments for setSoundVibrate, choosing which toggle to flip.
     */
    private static final boolean SET_SOUND = false;
    private static final boolean SET_VIBRATE = true;
    
    /**
     * When set, the next tick clears it and, if the sound prompt is showing, rebuilds that prompt
     * so its layout matches the new canvas.
     */
    static boolean canvasSizeChanged = true;
    /**
     * Cursor into Control.gluPaPhoneNumber for digit entry, kept within 0 to 9 by
     * handlePhoneNumberInput.
     */
    public static int currentPhoneIndex = 0;

    /**
     * Works in four steps: drop input and free Play if flagged, run exit work for the old state,
     * rewrite some targets in the redirect switch, then build the new screen or forward ids of 100
     * and up to Play.newState. Only the last line commits state, so setup code still sees the old
     * screen in state. A target that ends as ST_POPBACK recurses to pop one entry.
     */
    public static void newState(int st) {        

    //--------------------------------------------
    // cleanup from old state
  	//--------------------------------------------
        Input.releaseAll();
        Input.keyLatch = 0;
        Input.keyState = 0;
        // Play.freeMe is set when a confirm answer leads to the main menu; the release happens
        // here, on the next screen change.
        if (Play.freeMe) {
        	Play.free();
        }
        // menu selection restored when popping back
        int newIndex = 0;
    	switch (state) {    
    		case ST_SETTINGS: {
    			Control.saveSettings();
    			break;
    		}
    		
    		case ST_CONFIRM: {
    			// Reset so a later ST_CONFIRM without fresh setup shows no old prompt, and its
    			// answers fall back to undefined on yes and a pop on no.
    			namedStrings[STRING_confirmText] = null;
                confirmYesState = ST_UNDEF;
                confirmNoState = ST_POPBACK;
    			break;
    		}
    	}
    	
    	// soft key command flags for the new screen
    	int cmds = 0;
    	
    	//--------------------------------------------
        // redirect as necessary
  	//--------------------------------------------
        switch(st) {
        	
        	// Unpacks the top entry: 0x30012 gives state 0x12 (ST_MAIN_MENU) and selection 3. The
        	// popped state leaves this switch at once and is not redirected again, so a popped
        	// ST_SPLASH does not advance splashIndex. Popping with stackIndex at 0 throws.
        	case ST_POPBACK: {
        		int popped = stack[--stackIndex];
                st = popped & STACK_MASK;
                newIndex = popped >>> STACK_SHIFT;
                break;
            }
        	
        	// Turns the sound question into a generic confirm whose yes and no targets share one
        	// tick case, which then reads confirmChoice.
        	case ST_ENABLE_SOUNDS: {
                    st = ST_ENABLE_SOUNDS_YES;
                    confirmYesState = st;
                    confirmNoState = ST_ENABLE_SOUNDS_NO;
                    namedStrings[STRING_confirmText] = ResMgr.getString(570360145);
                    st = ST_CONFIRM;
                    break;
        	}
    	
	    	case ST_SPLASH: {
	        
	            // Each entry shows the next image. The ST_SPLASH tick case asks for ST_SPLASH
	            // again when ViewForm reports ST_DONE, so the array is walked one image per visit;
	            // after the last one the shell starts.
	            if (splashIndex < images.length) {
	            	showImage = images[splashIndex];
	            	++splashIndex;
	            	break;
	            }
	            // **** done with the splash screens
	            images = null;
	            splashIndex = 0;
	            showImage = null;
	            st = ST_SHELL_INIT;
	            break;
	        }

            case ST_RESET_DATA: {
            	
	            	// Clears the saved game and GluRMS record store 0, then ends as ST_POPBACK;
	            	// the tail of newState turns that into a pop back to the screen that asked.
	            	GamePlay.reset_store_game();
	                GluRMS.deleteRecordStore(0);
	                st = ST_POPBACK;
	                break;
            }
            
            case ST_PLAY_INIT: {
            	// With namedBooleans[2] set, a start is redirected. It goes to the expired screen
            	// when a play limit exists, nothing was charged yet this run and no plays remain.
            	// Otherwise it shows the info screen the first time, and after that goes straight
            	// to ST_BASE_PLAY. Without the flag ST_PLAY_INIT stays, and the next tick stops
            	// sound and moves to play.
            	if (Control.namedBooleans[2]) {
            		if (Control.gluDemoPlayLimit != 0 && !playLimitReducedDuringLaunch
            				&& Control.gluDemoRemainingPlays <= 0) {
            			demoExpiredText = Control.gluDemoPlayExpiredText;
            			st = ST_DEMO_EXPIRED;
            			break;
            		}
            		if (!demoInfoScreenShown) {
            			st = ST_DEMO_INFO;
            			break;
            		}
            		st = ST_BASE_PLAY;
            	}
            	break;
            }
            
            case ST_DEMO_UPGRADE: {
            	// Yes ends the app, going through ST_WAP_EXIT with the demo URL when the WAP type
            	// is "2". namedBooleans[1] overrides yes to the subscription options.
            	confirmNoState = upgradeNoState;
            	if ("2".equals(Control.gluWapType)) {
            		confirmYesState = ST_WAP_EXIT;
            		wapExitURL = Control.gluDemoURL;
            	} else {
            		confirmYesState = ST_DESTROY;
            	}
            	if (Control.namedBooleans[1]) {
            		confirmYesState = ST_PA_UPGRADE_OPTIONS;
            	}
            	break;
            }
            
	        case ST_UPSELL: {
	        	// For WAP type "2" the upsell URL is opened through the platform and newState
	        	// returns early, leaving state unchanged; otherwise the upsell text screen shows
	        	// the URL.
	        	if ("2".equals(Control.gluWapType)) {
	        		Control.midlet.platformRequest(Control.gluUpsellURL, false);
					return;
	        	}
	        	wapExitURL = Control.gluUpsellURL;
	        	st = ST_UPSELL_TEXT;
	        	break;
	        }
	        
	        case ST_PA_UPGRADE_OPTIONS: {
	        	// Rewrites the target into the subscription variant of ST_CONFIRM with an empty
	        	// prompt. Yes leads to WAP exit with the demo URL; no leads to upgradeNoState, or
	        	// to ST_DESTROY when exitGame is set.
	        	isPAUpgradeScreen = true;
	        	wapExitURL = Control.gluDemoURL;
	        	namedStrings[STRING_confirmText] = "";
	        	confirmYesState = ST_WAP_EXIT;
	        	if (!exitGame) {
	        		confirmNoState = upgradeNoState;
	        	} else {
	        		confirmNoState = ST_DESTROY;
	        	}
	        	st = ST_CONFIRM;
	        	break;
	        }
        }
        
        // Play receives every id from 100 up, including the 200 range, so the screen setup,
        // command bits and repaint flags below are skipped for them.
        if (st >= ST_BASE_PLAY) {
        	Play.newState(st);
        } else {
        	switch (st) {
            
            case ST_LOGO_BOUNCE: {
            	ViewForm.active = false;
            	int tempy;
            	tempy = logoImage.getHeight();
            	
            	images = new DeviceImage[3];
            	// Builds three spell-out frames: crops 60 and 79 pixels wide from the logo's left
            	// edge, then the full logo.
            	images[0] = new DeviceImage(logoImage, 0, 0, 60, tempy);
            	images[1] = new DeviceImage(logoImage, 0, 0, 79, tempy);
            				
                images[2] = logoImage;
                count = 0;
                // deltaX is the travel from just past the right edge to the centred goal, and the
                // resting height centres the logo vertically. For a 240x320 canvas and a 100x80
                // logo this gives deltaX 170, logoXgoal 70 and maxJumpHeight 120.
                deltaX = (Control.canvasWidth + logoImage.getWidth()) >> 1;
                maxJumpHeight = (Control.canvasHeight - tempy) / 2;
                logoXgoal = (Control.canvasWidth - logoImage.getWidth()) / 2;
                
                logoYgoal = maxJumpHeight;
                DeviceSound.playSound(184549809, false);
            	break;                
            }
            
            case ST_LOGO_SPELL: {
            	// Pins the logo at its goal and starts timer 1 repeating every 250 ms; each expiry
            	// seen in tick advances count to the next frame.
            	count = 0;
            	logoX = logoXgoal;
            	logoY = logoYgoal;
            	GluTime.timerSetRepeat(1, TIME_PER_LETTER);
            	break;                                
            }
            
            case ST_LOGO_PAUSE: {
                    showImage = logoImage;
                    GluTime.timerSet(1, TIME_PAUSE);
                    break;
            }
        
            case ST_RESOURCE_PRELOAD: {
                    // Places the progress bar one font line plus 10 pixels below the logo and
                    // starts utility thread 0; tick ends this stage when Control.threads[0]
                    // becomes null.
                    ViewForm.setBounds(Control.halfCanvasWidth, logoYgoal + logoImage.getHeight() + mainFont.getHeight() + 10, logoImage.getWidth(), 10, 16);
                    ViewForm.setupProgress(ResMgr.getString(570360226), null);
                    Control.startUtilityThread(0, null);
                    break;
            }
            
            case ST_LOGO_FADE: {
            	// Restarts count for the fade and arms timer 1 for 1000 ms, then stops and frees
            	// the sound started in ST_LOGO_BOUNCE.
            	count = 0;
            	ViewForm.active = false;

                GluTime.timerSet(1, TIME_FADE);
                DeviceSound.stopSound();
                DeviceSound.freeSound(184549809);
                break;
            }
            
            case ST_SPLASH: {
            	// Lays out the image picked in the redirect at the canvas centre for ViewForm; the
            	// null check covers a popped ST_SPLASH, which skips the redirect.
            	if (showImage != null) {
            		ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240);
            		ViewForm.setupSplash(showImage, 3000);
            	}
            	break;
            }
            
            case ST_SHELL_INIT:
                break;                
            
	        case ST_MAIN_MENU: {
	            
	        	// Nine items. The first label depends on namedBooleans[2]. The mask flags tie item
	        	// 1 to namedBooleans[2], item 2 to its opposite and item 3 to namedBooleans[0]. In
	        	// each menu the third value is the display id that function checks; -2 gets plain
	        	// labels.
	        	int selMask = Masks.generateMask(new boolean[] { true, Control.namedBooleans[2], !Control.namedBooleans[2], Control.namedBooleans[0], true, true, true, true, true  });
	            
	            Object[] texts = new Object[] {new int[] { !Control.namedBooleans[2] ? 570360204 : 570360214, -3, 570360118, 570360089, 570360270, 570360296, 570360080, 570360205, 570360125 }, new int[] {selMask, selMask, -2, newIndex}, new int[] {32767, 32767}} ;
	            menuState = Menu.function(0, 0, texts, null);
	            
	            wapExitURL = null;
	            cmds = 17;
	            // Entering the main menu empties the return stack, so back here always reaches the
	            // quit prompt.
	            stackIndex = 0;
	            GamePlay.return_to_challenges = false;
	             	            
	            break;
	        }
	        
	        case ST_CHALLENGES_MENU: {
	        	// th_pre_init and th_post_init bracket the build. Every line is flagged in the
	        	// mask; locked levels are turned away in tick by GamePlay.test_unlock_level.
	        	ViewForm.th_pre_init();
	        	
	        	
	        	final int[] challenge_mask = ViewForm.th_get_challenge_lines();	        	
	        	int i;
	        	
	        	boolean[] mask = new boolean[challenge_mask.length];
	        	for (i = 0; i < mask.length; i++) {
	        		mask[i] = true;
	        	}
	
	        	int selMask = Masks.generateMask(mask	);
	        	cmds = 3;
	        	
	        	Object[] texts = new Object[] {challenge_mask, new int[] { selMask, selMask, -8, newIndex }, new int[] {570360219, 32767}} ;
		        menuState = Menu.function(0, 0, texts, null);
		        wapExitURL = null;
		        
		        ViewForm.th_post_init();
	        	
	        	break;
	        }
	        
	        case ST_RIDES_MENU: {
	        	
	        	// One item per ViewForm.ride_lines entry; tick uses the selected position as the
	        	// location.
	        	final int ride_count = ViewForm.ride_lines.length;
	        	boolean[] mask = new boolean[ride_count];
	        	int i;
	        	
	        	for (i = 0; i < mask.length; i++) {
	        		mask[i] = true; // all skaters free for now
	        	}
	
	        	int selMask = Masks.generateMask(mask	);
	        	
	        	Object[] texts = new Object[] {ViewForm.ride_lines, new int[] { selMask, selMask, -9, newIndex }, new int[] {570360173, 32767}} ;
		        menuState = Menu.function(0, 0, texts, null);
		        wapExitURL = null;
		        cmds = 3;
	        	
	        	break;
	        }
	        	
	        case ST_AWARDS: {
	        	
	        	// A null item list makes function return null labels, so only the title and
	        	// display id take effect.
	        	Object[] texts = new Object[] {null, new int[] { 0, 0, -11, newIndex }, new int[] {570360270, 32767}} ;
		        menuState = Menu.function(0, 0, texts, null);
		        wapExitURL = null;
		        cmds = 2;
	        	break;
	        }
	        
        	case ST_SETTINGS: {
        		
        		createSettingsMenu(-5, newIndex);
        		cmds = 4;
                break;
        	}        

	        case ST_HELP: {
	        	
	        	Object[] texts = new Object[] {null, new int[] { 0, 0, -10, newIndex }, new int[] {570360301, 32767}} ;
		        menuState = Menu.function(0, 0, texts, null);
		        wapExitURL = null;
		        cmds = 2;
	        	break;
	        }	        
            
            case ST_ABOUT: {
            	 String aboutFormatted;
                 // Fills the about template's placeholders with a fixed title, the version, three
                 // resource strings and a revision marker; the text is shown under menu id -12.
                 aboutFormatted = GluString.substitute(ResMgr.getString(570360275), new String[] {
    				 "Tony Hawk Vert", Control.version, ResMgr.getString(570360229), 
    				 ResMgr.getString(570360257), ResMgr.getString(570360147), 
    				 "$Name:  $"});

         	  	ViewForm.th_set_menu_id(-12);
         	  	ViewForm.setupText(aboutFormatted, ResMgr.getString(570360205), null);
            	 break;
            }
            
            case ST_PLAY_INIT:
               // Stays in ST_PLAY_INIT for one frame; the next tick stops sound and starts play.
               Input.keyState = 0;
               break;
            
            case ST_PAUSE_MENU: {
                DeviceSound.stopSound();
                // Anchors the menu at the bottom centre one font line above the canvas bottom;
                // mask 63 sets the six low bits, one per item.
                setBounds(0, Control.halfCanvasWidth, Control.canvasHeight - mainFont.getHeight(), 0, 0, 408);

                Object[] tempTextState = new Object[] {new int[] {570360281, 570360193, 570360296, 570360080, 570360280, 570360175}, new int[] {63, 63, -3, newIndex}, new int[] {570360161, 32767}};
                menuState = Menu.function(0, 0, tempTextState, null);
                cmds = 1;
                break;                    
            }
            
            case ST_CONFIRM: {
                String menuText = namedStrings[STRING_confirmText];
                String confirmPromptText = menuText;
                String confirmTitle = null;
                if (menuText != null) {
	                // Splits the prompt at the first '|': "Quit?|Exit" puts "Quit?" in the title
	                // slot and "Exit" in the subtitle slot, and without '|' the subtitle is null.
	                int idx = menuText.indexOf('|');
	                if (idx != -1) {
	                	confirmPromptText = menuText.substring(0, idx);
	                	confirmTitle = menuText.substring(idx + 1);
	                }
                }
                
                namedStrings[STRING_menu_TITLE]=confirmPromptText;
                namedStrings[STRING_menu_SUBTITLE]=confirmTitle;
                
                // The second item is the one tick treats as yes. On the subscription screen both
                // labels become named strings, referenced by negative ids.
                int menustring1=570360230;
                int menustring2=570360223;
                if (isPAUpgradeScreen==true) {
	                namedStrings[STRING_gluPASubscribe]=Control.gluPaSubscribeText;
	                namedStrings[STRING_gluPAUnlimited]=Control.gluPaUnlimitedText;
	                menustring1=-STRING_gluPASubscribe;
	                menustring2=-STRING_gluPAUnlimited;
                }
                setBounds(0, Control.halfCanvasWidth, Control.halfCanvasHeight, Control.canvasWidth / 2, 0, 176);
                menuState = Menu.function(0, 0, new Object[] {new int[] {menustring1, menustring2}, new int[] {3, 3, -6, newIndex}, new int[] {-STRING_menu_TITLE, -STRING_menu_SUBTITLE}}, null);
                cmds = 1;
                if (isPAUpgradeScreen) {
                	cmds |= 0x10;
                }
				break;
			}
	        
	        case ST_DEMO_INFO: {

	        	// Builds the info text. '|' becomes a newline, and the remaining plays fill %g.
	        	// The seconds left fill %t: a limit of 90000 with 30500 ms played gives 59.
	        	String demoText = GluString.replace(Control.gluDemoInfoText, "|", "\n");
	        	if(Control.gluDemoPlayLimit > 0) {
	        		String extText = ResMgr.getString(570360094);
	        		extText = GluString.replace(extText, "%g", Control.gluDemoRemainingPlays+"");
	        		demoText = demoText + extText;
	        	}
	        	if(Control.gluDemoTimeLimit > 0) {
	        		String extText = ResMgr.getString(570360083);
	        		int secondsLeft = (Control.gluDemoTimeLimit - Control.gluDemoPlayTime)/1000;
	        		extText = GluString.replace(extText, "%t", secondsLeft+"");
	        		demoText = demoText + extText;
	        		// With no seconds left it jumps to the expired screen; the recursive call
	        		// commits state, so this call returns without reaching the end.
	        		if(secondsLeft <= 0) {
	        			demoExpiredText = Control.gluDemoPlayExpiredText;
	        			newState(ST_DEMO_EXPIRED);
	        			return;
	        		}
	        	}
	        	if(Control.gluDemoGameLimit == 1) {
	        		demoText = demoText + ResMgr.getString(570360258);
	        	}
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight - Input.skImage.getHeight(), 240);
	        	ViewForm.setupText(demoText, null, null);
	        	cmds = 1;
	        	// Marking the screen as shown means later starts skip it for the rest of the run.
	        	demoInfoScreenShown = true;

	        	break;
	        }
        	
	        case ST_DEMO_UPGRADE: {
	        	String upsellText = GluString.replace(Control.gluDemoUpgradePromptText, "|", "\n");
	        	
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight - Input.skImage.getHeight(), 240);
	        	ViewForm.setupText(upsellText, null, null);
	        	// The stack depth is forced to 1. Bit 0x10 is added when declining ends the app,
	        	// bit 2 otherwise.
	        	stackIndex = 1;
	        	cmds = 1;
	        	
        		if (confirmNoState == ST_DESTROY) {
	        		cmds |= 0x10;
	        	} else {
	        		cmds |= 2;
	        	}
	        	
	        	break;
	        }
                        	
	        case ST_DEMO_EXPIRED: {
	        	// Builds the main menu underneath and runs one tick, then overrides state, so
	        	// menuState belongs to the main menu while the expired text is shown. The stack is
	        	// emptied.
	        	newState(ST_MAIN_MENU);
        		tick(1);
        		state = ST_DEMO_EXPIRED;
        		
	        	String expText = GluString.replace(demoExpiredText, "|", "\n");
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight - Input.skImage.getHeight(), 240);
	        	ViewForm.setupText(expText, null, null);
	        	stackIndex = 0;
	        	cmds = 1;
	        	
	        	// Play-limit expiry adds bit 2, and back from here returns to the main menu; time
	        	// expiry adds bit 0x10, and back ends the app.
	        	if(demoExpiredText.equals(Control.gluDemoPlayExpiredText)) {
	        		cmds |= 2;
	        	} else {
	        		cmds |= 0x10;
	        	}

	        	break;
	        }
	        
	        case ST_UPSELL_TEXT: {
	        	// The upsell template gets newlines for '|' and wapExitURL in place of %0s.
	        	String upsellText = ResMgr.getString(570360303);
	        	upsellText = GluString.replace(upsellText, "|", "\n");
        		upsellText = GluString.replace(upsellText, "%0s", wapExitURL);
	        	
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240);
	        	ViewForm.setupText(upsellText, null, null);
	        	break;
	        }
            
            case ST_WAP_EXIT:
            case ST_DESTROY:
            	// Hides ViewForm and empties the stack. ST_WAP_EXIT finishes on the next tick by
            	// copying wapExitURL to Control.exitURL and moving to ST_DESTROY.
            	ViewForm.active = false;
            	stackIndex = 0;
            break;
	        
	        case ST_PA_UPGRADE_OPTIONS: {
	        	// Turns off number-only input left over from phone entry; the screen gets one
	        	// stack level and commands 17.
	        	Input.numberKeyInputOnly = false;
	        	
	        	String upsellText = Control.gluDemoUpgradePromptText;
        		upsellText = GluString.replace(upsellText, "|", "\n");
	        	
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240);
	        	ViewForm.setupText(upsellText, null, null);
	        	stackIndex = 1;
	        	cmds = 17;
	        	
	        	break;
            }
	        
	        case ST_PA_ENTER_PHONE: {
	        	// Limits input to number keys, substitutes the demo URL into the prompt and
	        	// appends the number typed so far in the layout from makePhoneNumber.
	        	Input.numberKeyInputOnly = true;
	        	
	        	String phoneNumberText = GluString.replace(Control.gluPaPhoneNumberText, "|", "\n");
	        	phoneNumberText = GluString.substitute(phoneNumberText, new String[] {Control.gluDemoURL});
    			phoneNumberText = phoneNumberText + "\n\n" + makePhoneNumber();
				
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, Control.canvasHeight - Input.skImage.getHeight(), 240);
	        	ViewForm.setupText(phoneNumberText, null, null);
	        	
        		cmds = 3;
	        	break;
	        }
	        
	        case ST_PA_UPGRADE: {
	        	// Shows the success or failure text from the last submission; success gets command
	        	// 16 and failure command 2, with the stack emptied.
	        	String paUpgradeText = Control.gluPaPhoneNumberFail;
	        	if(Control.gluPaUpgradeSucceed) {
	        		paUpgradeText = Control.gluPaPhoneNumberSucceed;
	        	}
				
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240);
	        	ViewForm.setupText(paUpgradeText, null, null);
	        	stackIndex = 0;
	        	
        		if(Control.gluPaUpgradeSucceed) {
        			cmds = 16;
        		} else {
        			cmds = 2;
        		}
        		
	        	break;
	        }
	        
	        case ST_PA_PHONE_NUMBER_ERROR: {
	        	String paPhoneNumberErrorText = Control.gluPaPhoneNumberError;
				
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240);
	        	ViewForm.setupText(paPhoneNumberErrorText, null, null);

	        	cmds = 2;
	        	    		        	
	        	break;	        
            }
	        
	        case ST_DEMO_UNAVALIABLE: {
	        	// Shown when the rides item is picked under namedBooleans[2]; one stack level and
	        	// command 2.
	        	String upsellText = GluString.replace(ResMgr.getString(570360255), "|", "\n");
	        	
	        	ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, 0, 0, 240);
	        	ViewForm.setupText(upsellText, null, null);
	        	stackIndex = 1;
	        	
	        	cmds = 2;
	        	
	        	break;
	        }
        	}
        	
	        // The main menu always carries bit 0x10; any other screen with entries on the stack
	        // and no 0x10 gains bit 2.
	        if (st == ST_MAIN_MENU && (cmds & 0x10) == 0) {
	        	cmds |= 0x10;
	        }
	           
	        if (stackIndex > 0 && (cmds & 0x10) == 0) {
	        	cmds |= 2;
	        }
	        
	        // The two level menus skip Input.setCommands, so their cmds values go unused.
	        if (st != ST_CHALLENGES_MENU && st != ST_RIDES_MENU) {
				Input.setCommands(cmds);
			}		
        
	        ViewForm.repaintView = true; // all new screens repaint by default.
	        Control.clearScreen = true; // all new screens clear by default.
        }
                
        // ST_POPBACK here comes from ST_RESET_DATA, which asks for a pop after its work; the
        // recursive call pops, and this call leaves state alone.
        if (st == ST_POPBACK) {
        	// recursive call
        	newState(ST_POPBACK);
        	return;        	
        }
		state = st;
    } 
    
    /**
     * One frame: ViewForm ticks, input becomes select and back flags, the current state chooses
     * potentialNewState, and newState applies it before Menu gets its per-frame update. A choice
     * of ST_UNDEF (0) means stay.
     */
    public static void tick(int deltaMS) {
    	
    	if (canvasSizeChanged) {
    		canvasSizeChanged = false;
    		if (state == ST_CONFIRM && confirmYesState == ST_ENABLE_SOUNDS_YES && confirmNoState == ST_ENABLE_SOUNDS_NO) {
    			newState(ST_ENABLE_SOUNDS);
    		}
    	}
    	
        boolean pressSelect;
        boolean pressNext;
        boolean okPressed;
        
        int potentialNewState;
        
        ViewForm.tick(deltaMS);
                
        // Fire alone; unlike pressSelect it is not cancelled by a back press at the same time, and
        // it skips stages of the logo sequence.
        okPressed = Input.isLatched(Input.K_GAME_FIRE);
        
        final int viewFormMode = ViewForm.viewState;
        if (Input.isLatched(Input.K_BACK) || Input.isLatched(Input.K_SOFT_NEGATIVE)) {
        	pressNext = true;
        	
        } else {
        	pressNext = false;
        	
        }
        if (Input.isLatched(Input.K_GAME_FIRE) || Input.isLatched(Input.K_SOFT_POSITIVE)) {
        	pressSelect = true;
        	
        } else {
        	pressSelect = false;
        	
        }
                
        // Select and back in the same frame cancel each other, so a double press does nothing.
        if (pressSelect && pressNext) {
        	pressSelect = false;
        	pressNext = false;
        	
        }
        
        if (TouchManager.pointerLatched) {
        	 // A tap on the already selected item acts as select, except on confirm screens. A tap
        	 // on another item moves the selection, except on help, about and confirm.
        	 for(int i=0; i<ViewForm.menuItemsTouchRects.size(); i++) {
 	        	TouchArea t = (TouchArea)ViewForm.menuItemsTouchRects.elementAt(i);
 	        	if(TouchArea.contains(t, TouchManager.pointerX, TouchManager.pointerY)) {
 	        		if(ViewForm.selectedIndex == i) {
 	        			if(state != ST_CONFIRM) {
 	        				okPressed = true;
 	        				pressSelect = true;
 	        			}
 	        		} else {
 	        			if(state != ST_HELP && state != ST_ABOUT && state != ST_CONFIRM) {
 	        				ViewForm.setSelectedIndex(i);
  	        			}
 	        		}
 	        		
 	        	}
        	 }
        } 
        
        if(pressOKNextTick) {
        	// An injected OK counts as both fire and select for this frame.
        	okPressed = true;
 			pressSelect = true;

 			pressOKNextTick = false;
        }

        
        potentialNewState = 0;
        
        // Reset every frame, so only ST_LOGO_BOUNCE moves the logo and every other state draws it
        // at its goal.
        logoX = logoXgoal;
        logoY = logoYgoal;
        if (state >= ST_BASE_PLAY) {
            // Play time accrues only while no utility thread is running. Past the time limit the
            // time-expired text is set, so back on the expired screen ends the app instead of
            // returning to the menu.
            potentialNewState = Play.tick(deltaMS);
            
            // count down the demo time
            if(Control.namedBooleans[2] && Control.activeUtilThreadCount == 0) {
        		Control.gluDemoPlayTime += deltaMS;
        		if(Control.gluDemoTimeLimit > 0 && Control.gluDemoPlayTime > Control.gluDemoTimeLimit) {
        			demoExpiredText = Control.gluDemoTimeExpiredText;
        			potentialNewState = ST_DEMO_EXPIRED;
        		}
        	}
        } else {
        	// user hit "back"
            if (pressNext) {
            	// Back is resolved in order: subscription confirm ends the app, phone entry
            	// returns to the options, and the upgrade result ends the app on success or
            	// reopens entry. Demo upgrade takes its no target, and any stacked screen pops.
            	// The main menu asks to quit, level menus return to the main menu, and the expired
            	// screen goes to the menu or ends.
            	if (state == ST_CONFIRM && isPAUpgradeScreen==true){
            		isPAUpgradeScreen = false;
            		potentialNewState=ST_DESTROY;
            	}else if (state==ST_PA_ENTER_PHONE){
            		Input.numberKeyInputOnly=false;
            		potentialNewState=ST_PA_UPGRADE_OPTIONS;
            	}else if (state==ST_PA_UPGRADE){
            		if (Control.gluPaUpgradeSucceed){
            			potentialNewState =ST_DESTROY;
            		}else {
            			potentialNewState=ST_PA_ENTER_PHONE;
            		}
            	}else if (state == ST_DEMO_UPGRADE) {
            		potentialNewState = confirmNoState;
            	}else if (stackIndex > 0) {
            		
            		potentialNewState = ST_POPBACK;
            	    
            		
            	} else if (state == ST_MAIN_MENU){
            		
            		namedStrings[STRING_confirmText] = ResMgr.getString(570360246);
            		confirmYesState = ST_DESTROY;
            		potentialNewState = ST_CONFIRM;
            		// Pushes the main menu with its selection, so a no answer (ST_POPBACK by
            		// default) returns to the same item.
            		pushState();
            		
            	} else if (state == ST_CHALLENGES_MENU || state == ST_RIDES_MENU){
            		potentialNewState = ST_MAIN_MENU;
            	} else {
	            	if(Control.namedBooleans[2]) {
            			if(pressNext && state == ST_DEMO_EXPIRED) {
            				if(demoExpiredText.equals(Control.gluDemoPlayExpiredText)) {
            					potentialNewState = ST_MAIN_MENU;
            				} else {
            					potentialNewState = ST_DESTROY;
            				}
            			}
	                } 
            	}
                
            }
        
            // user hit "select"
            if (pressSelect && menuState != null && menuState[0] != null) {
                //**** clicked button triggers new state.

            	int index = ((int[])menuState[1])[3];
            
                // Item id at the selection, one of the ids given to Menu.function when the screen
                // was built; negative ids name entries in namedStrings.
                final int ele = ((int[])menuState[0])[index];
                
                switch (state) {
	                case ST_MAIN_MENU: { // play
	                	// Maps the chosen label id to the next screen. Anything unmatched is the
	                	// quit item: under namedBooleans[2] its yes leads to the upgrade screen,
	                	// whose decline then ends the app.
	                	if (ele == 570360204 || ele == 570360214) {
	                		potentialNewState = ST_CHALLENGES_MENU;
	                		
	                	} else if (ele == 570360118) {
	                		if (Control.namedBooleans[2]) {
	                			potentialNewState = ST_DEMO_UNAVALIABLE;
	                		} else {
	                			potentialNewState = ST_RIDES_MENU;
	                		}
	                		
	                	} else if (ele == 570360270) {
	                		potentialNewState = ST_AWARDS;	  
	                		
	                	} else if (ele == 570360296) {	 
	                		potentialNewState = ST_SETTINGS;
	                 		settingsInvokedFromMainMenu=true;	 	                		
	                 		
	                 	} else if (ele == 570360080) {	                	
	                		potentialNewState = ST_HELP;	 
	                		
	                	} else if (ele == 570360205) {	                	
	                		potentialNewState = ST_ABOUT;
	                		
	                	} else if (ele == 570360089) {
		        			potentialNewState = ST_UPSELL;
		        			 
		                } else if (Control.namedBooleans[2] && ele == -3) { //upsell
		                	upgradeNoState = ST_POPBACK;
		        			potentialNewState = ST_DEMO_UPGRADE;

	                	} else {

	                		// **** user selected "Quit App"
	                		namedStrings[STRING_confirmText] = ResMgr.getString(570360246);
			    			if(Control.namedBooleans[2]) {
			    				confirmYesState = ST_DEMO_UPGRADE;
			    				upgradeNoState = ST_DESTROY;
			    			} else {
			    				confirmYesState = ST_DESTROY;
			    			}
	                		potentialNewState = ST_CONFIRM;
		                }
	                	break;
	                }
	                
	                case ST_CHALLENGES_MENU: {
	                	// Clears every mode flag; the label id then picks a location, a level and
	                	// at most one mode. An unknown id sets level -1.
	                	SkaterHalfPipe.tutorialMode = false;
	                	SkaterHalfPipe.photographerMode = false;
	                	SkaterHalfPipe.freerideMode = false;
	                	SkaterHalfPipe.crowdTeaserMode = false;
	                
	                	
	                	switch (ele) {                		                	
		                case 570360092:
		                    SkaterHalfPipe.locationSelected = 1;
		                    SkaterHalfPipe.levelSelected = 2;
		                    break;
		                    
		                case 570360110:
		                    SkaterHalfPipe.locationSelected = 0;
		                    SkaterHalfPipe.levelSelected = 2;
		                    SkaterHalfPipe.photographerMode = true;
		                    break;

		                case 570360120:
		                    SkaterHalfPipe.locationSelected = 2;
		                    SkaterHalfPipe.levelSelected = 0;
		                    SkaterHalfPipe.crowdTeaserMode = true;
		                    break;

		                case 570360171:
		                    SkaterHalfPipe.locationSelected = 0;
		                    SkaterHalfPipe.levelSelected = 1;
		                    break;

		                case 570360178:
		                    SkaterHalfPipe.locationSelected = 2;
		                    SkaterHalfPipe.levelSelected = 1;
		                    break;

		                case 570360196:
		                    SkaterHalfPipe.locationSelected = 2;
		                    SkaterHalfPipe.levelSelected = 3;
		                    break;

		                case 570360203:
		                    SkaterHalfPipe.locationSelected = 1;
		                    SkaterHalfPipe.levelSelected = 0;
		                    break;

		                case 570360225:
		                    SkaterHalfPipe.locationSelected = 1;
		                    SkaterHalfPipe.levelSelected = 3;
		                    SkaterHalfPipe.photographerMode = true;
		                    break;
		                    
		                case 570360228:
		                    SkaterHalfPipe.locationSelected = 0;
		                    SkaterHalfPipe.levelSelected = 0;
		                    SkaterHalfPipe.tutorialMode = true;
		                    break;

		                case 570360233:
		                    SkaterHalfPipe.locationSelected = 2;
		                    SkaterHalfPipe.levelSelected = 2;
		                    SkaterHalfPipe.photographerMode = true;
		                    break;
		                    
		                case 570360260:
		                    SkaterHalfPipe.locationSelected = 1;
		                    SkaterHalfPipe.levelSelected = 1;
		                    SkaterHalfPipe.crowdTeaserMode = true;
		                    break;		                    
	
		                case 570360282:
		                    SkaterHalfPipe.locationSelected = 0;
		                    SkaterHalfPipe.levelSelected = 3;
		                    break;		                    
		         
		                default:
		                    SkaterHalfPipe.levelSelected = -1;
		                    break;
	                	
	                	}
	                  
	                	// Play starts only when GamePlay.test_unlock_level returns non-zero, and
	                	// return_to_challenges is then set.
	                	if (GamePlay.test_unlock_level(SkaterHalfPipe.locationSelected, SkaterHalfPipe.levelSelected) != 0) {
	                		potentialNewState = ST_PLAY_INIT;
	                		GamePlay.return_to_challenges = true;
	                		
	                	}
	                	
	                	break;
	                }
	                
	                case ST_RIDES_MENU: {
	                    SkaterHalfPipe.freerideMode = true;
	                    SkaterHalfPipe.tutorialMode = false;
	                    SkaterHalfPipe.photographerMode = false;
	                	SkaterHalfPipe.crowdTeaserMode = false;
	                	// Free ride uses the menu position as the location and always level 0.
	                	SkaterHalfPipe.locationSelected = index; 
	             
	                	
	                	if (GamePlay.test_unlock_level(SkaterHalfPipe.locationSelected, 0) != 0) {
	                		potentialNewState = ST_PLAY_INIT;
	             
	                	}
	                	break;
	                }
	                
	                case ST_SETTINGS: {
	                    // The reset item opens a confirm with ST_RESET_DATA as yes and breaks
	                    // early. Sound and vibration items toggle, then the menu is rebuilt in
	                    // place with the same selection so the on/off labels refresh. Toggles set
	                    // no new state, so nothing is pushed.
	                    if (ele == 570360238) {
	                        potentialNewState = ST_CONFIRM;
	                        
	                        // **** ask player if they want to reset data.
	                        namedStrings[STRING_confirmText] = ResMgr.getString(570360189);
	                        confirmYesState = ST_RESET_DATA;
	                        break;
	                        
	                    } else if (ele == 570360181) { 
	                        setSoundVibrate(SET_SOUND);
	                    } else if (ele == 570360299) {
	                        setSoundVibrate(SET_VIBRATE);
	                    }
	                    
	                    createSettingsMenu(-5, index);
	                    break;
	                } 
	                
	                case ST_PAUSE_MENU: {
	                    
	                    // Restart and quit go through a confirm whose yes is ST_BASE_PLAY or
	                    // ST_MAIN_MENU. The hint item and any other item pop the stack themselves
	                    // to resume. Because a target is then set, pushState below pushes the
	                    // pause menu again.
	                    if (ele == 570360193) {
	                        namedStrings[STRING_confirmText] = ResMgr.getString(570360119);
	                        confirmYesState = ST_BASE_PLAY;
	                        potentialNewState = ST_CONFIRM;	                        
	                        
	                    } else if (ele == 570360080) {
	                    	potentialNewState = ST_HELP;
	                    } else if (ele == 570360296) {
	                    	potentialNewState = ST_SETTINGS;
	                    	settingsInvokedFromMainMenu = false;
	                    } else if (ele == 570360175) {	                        
	                        namedStrings[STRING_confirmText] = ResMgr.getString(570360084);
	                        confirmYesState = ST_MAIN_MENU;
	                        potentialNewState = ST_CONFIRM;
	                    } else if (ele == 570360280) {
	                        SkaterHalfPipe.showObjectivesHint = true;
	                    	potentialNewState = stack[--stackIndex] & STACK_MASK;
	                    } else {
	                    	potentialNewState = stack[--stackIndex] & STACK_MASK;
	                    }
	                    
	                    Input.clearKeyState(0xFFffFFff); //**** always clear keyState
	                    break;
	                }
	                
	                case ST_DEMO_UPGRADE: {
	                	// Select takes the yes target prepared on entry.
	                	potentialNewState = confirmYesState;
	                	break;
	                }
	                
	                case ST_PA_ENTER_PHONE: {
	                	String tmp = new String(Control.gluPaPhoneNumber);
	                	// A trimmed length of 10 needs the first and last slots filled; blanks
	                	// inside still count. The submission runs its HTTP request on this thread
	                	// before the result screen is chosen.
	                	if(tmp.trim().length() == 10) {
	                		Control.gluPaUpgradeSucceed = submitPhoneNumber(makeUpgradeURL(new String(Control.gluPaPhoneNumber)));
	                		potentialNewState = ST_PA_UPGRADE;
	                	} else {
	                		potentialNewState = ST_PA_PHONE_NUMBER_ERROR;
	                	}
	                	break;
	                }
	                
                }
                
                
                
                // Each selection that set a target records the current screen and selection for a
                // later ST_POPBACK; the switch below sets targets after this point and so pushes
                // nothing.
                if (potentialNewState != ST_UNDEF) {
                	pushState();
                }
                
                // **** Apply no matter what state player was in.
                switch (state) {
                	case ST_AWARDS:
                		// Any select on the awards screen returns to the main menu.
                		potentialNewState = ST_MAIN_MENU;
                		break;
                		
                    case ST_CONFIRM: {
                        if (!isPAUpgradeScreen) {
                    	// Yes is the second item id; any other item takes the no target. Reaching
                    	// the main menu this way flags Play to be freed and restarts the menu
                    	// music.
                    	if (ele == 570360223) {
                            potentialNewState = confirmYesState;
                        } else {
                            potentialNewState = confirmNoState;
                        }
                        
                        if (potentialNewState == ST_MAIN_MENU) {
                            Play.freeMe = true; // **** play needs to be freed...
                            
                            // **** return to menu music for all quit
                            DeviceSound.playSound(167772588, false);
                            
                        }
                        confirmChoice = ele == 570360223;
                    	} else {
                    		// The first item (the subscribe label) sets the recurring flag. WAP
                    		// type "2" exits with a purchase URL without a phone number; otherwise
                    		// phone entry follows.
                    		Control.gluPaUpgradeMRC = ele == -STRING_gluPASubscribe;
	                		if (Control.gluWapType.equals("2")) {
	                			Control.exitURL =makeUpgradeURL("") ; 
	                			 potentialNewState = ST_DESTROY;
	                		} else
	                			potentialNewState = ST_PA_ENTER_PHONE;
	                	}
                        
                        break;
                    }
                    
                    case ST_DEMO_INFO: {
                    	// Charges one play per run and stores the new count as one byte through
                    	// GluRMS.putData, so only values from -128 to 127 keep their value. Play
                    	// starts either way.
                    	DeviceSound.stopSound();

                    	// **** use up one demo play
                		if(Control.namedBooleans[2] && Control.gluDemoPlayLimit > 0 && !playLimitReducedDuringLaunch) {
                			

                			Control.gluDemoRemainingPlays--;
                			
                			// **** write the value to recordstore.
                			byte[] data = new byte[1];
                			data[0] = (byte)Control.gluDemoRemainingPlays;

                			GluRMS.putData(3, 1, data);
                		}
                		playLimitReducedDuringLaunch = true;
                		potentialNewState = ST_BASE_PLAY;
                            
                    	break;
                    }
                    
                    case ST_DEMO_EXPIRED: {
                    	// Select on the expired screen offers the upgrade, whose decline ends the
                    	// app.
                    	upgradeNoState = ST_DESTROY;
                    	potentialNewState = ST_DEMO_UPGRADE;
                    	break;
                    }
                }                
            }            
            
            switch (state) {
	        	case ST_CHALLENGES_MENU:
	        		// Left or right, real or injected, re-enters the challenges menu with
	        		// return_to_challenges cleared.
	        		boolean leftKey = Input.isLatched(Input.K_GAME_LEFT);
	        		boolean rightKey = Input.isLatched(Input.K_GAME_RIGHT);
	        		
	        		if (pressLeftNextTick)
	        			leftKey = true;
	        		if (pressRightNextTick)
	        			rightKey = true;
	        		
	        		if (leftKey || rightKey) {
	        			potentialNewState = ST_CHALLENGES_MENU;	                  
	                	GamePlay.return_to_challenges = false;
	        		}
	        		break;
	        }
            
            switch(state) {
                case ST_START:
                	// Set directly without newState, so the first frame only paints the loading
                	// dots.
                	state = ST_INITIALIZE;               	
                	break;

	            case ST_INITIALIZE: {                      
	                
	                // One-time boot: resources, locale, demo strings, a first font, app
	                // properties, settings, view and saved game, in that order; the fonts reach
	                // ViewForm only after ViewForm.init.
	                SG_Home.init();
	                
	                ResMgr.init(); 
	                ResMgr.setLocale(GameLet.m_locale);
	                
	            	Control.getDemoStrings();
	            	isPAUpgradeScreen = false;
	                
					mainFont = new GluFont(-65536L);
					text_font = mainFont;
					lock_font = mainFont;
	                
	            	Control.readAppProperties(false);
	            	
	            	Control.loadSettings();
	            	
	            	ViewForm.init(0);
	            	
	            	GamePlay.load_store_game();
	            	
	                ViewForm.viewFont = mainFont;
	            	ViewForm.th_set_ui_params(mainFont, text_font, lock_font);
	                	                	                
	                potentialNewState = ST_INIT_RESOURCES;  
	                
	                break;                
	            }
	            
	            case ST_INIT_RESOURCES: {
	            	// initResources loads the logo and the final fonts; clearing the latch drops
	            	// any key pressed during loading before the sound prompt appears.
	            	initResources();
	                Input.keyLatch = 0;
	                potentialNewState = ST_ENABLE_SOUNDS;
	                break;                
	            }
	            
	            case ST_ENABLE_SOUNDS_YES:
	            case ST_ENABLE_SOUNDS_NO:
	                // Both answers share this case, and confirmChoice decides the sound setting
	                // before the logo starts.
	                DeviceSound.soundOn = confirmChoice;
	                potentialNewState = ST_LOGO_BOUNCE;
	                break;
	                
	            case ST_LOGO_BOUNCE: {
	            	// Each step is capped at 200 ms, so a long stall cannot skip most of the 1500
	            	// ms bounce.
	            	count += Math.min(deltaMS, 200);
	            	if (okPressed) {
	            		potentialNewState = ST_RESOURCE_PRELOAD;
	            		break;
	            	}
	            	if (count > 1500) {
	            		potentialNewState = ST_LOGO_SPELL;
	            		break;
	            	}
	            	// bounce height follows a parabola over each jump
	            	int jumpTick = count % TIME_JUMP - 250;
	            	// jumpTick runs from -250 to 249 in each 500 ms jump, and 62500 is 250
	            	// squared. y is therefore maxJumpHeight at the ends and 0 mid-jump; count 125
	            	// gives jumpTick -125 and a quarter of the height.
	            	logoY = jumpTick * jumpTick * maxJumpHeight / 62500;
	            	// Slides in from the right: with canvas 240 and deltaX 170, x is 240 at count
	            	// 0, 155 at 750 and 70 (the goal) at 1500.
	            	logoX = Control.canvasWidth - deltaX + deltaX * (1500 - count) / 1500;
	            	showImage = images[0];
	            	break;
	            }
	            
	            case ST_LOGO_SPELL: {
	            	if (okPressed) {
	            		potentialNewState = ST_RESOURCE_PRELOAD;
	            		break;
	            	}
	            	// Each expiry of the 250 ms repeating timer shows the next frame; after three
	            	// frames the pause follows.
	            	if (GluTime.timerHandle(1, deltaMS)) {
	            		count++;
	            	}
	            	if (count < images.length) {
	            		showImage = images[count];
	            		break;
	            	}
	            	potentialNewState = ST_LOGO_PAUSE;
	            	break;
	            }
	            
	            case ST_LOGO_PAUSE: {
	            	if (okPressed || GluTime.timerHandle(1, deltaMS)) {
	            		potentialNewState = ST_RESOURCE_PRELOAD;
	            	}
	            	break;
	            }
	            
	            case ST_RESOURCE_PRELOAD: {
	            	// When utility thread 0 has gone, the bar is set to full. Until then the +1 in
	            	// the denominator keeps it under 100: base 5 with 12 done gives 17*100/37 =
	            	// 45.
	            	if (Control.threads[0] == null) {
	            		ViewForm.progressPercent = 100;
	            		potentialNewState = ST_LOGO_FADE;
	            		break;
	            	}
	            	ViewForm.progressPercent = (preloadBase + ResMgr.mProgressDone) * 100 / (preloadTotal + 1);
	            	break;
	            }
	            
	            case ST_LOGO_FADE: {
	            	// count grows by elapsed time until timer 1 fires or OK is pressed, and paint
	            	// turns it into the number of black lines; the logo is released when the fade
	            	// ends.
	            	if (!okPressed && !GluTime.timerHandle(1, deltaMS)) {
	            		count += deltaMS;
	            		break;
	            	}
	            	logoImage = null;
	            	potentialNewState = ST_SPLASH;
	            	break;
	            }
	            
	            case ST_SPLASH: {
	            	// Each time ViewForm finishes a splash, ST_SPLASH is requested again so the
	            	// redirect shows the next image or moves on.
	            	if (viewFormMode == ViewForm.ST_DONE) {
	            		potentialNewState = ST_SPLASH;
	            	}
	            	break;
	            }
	            
	            case ST_SHELL_INIT:
	                // Starts the menu music once on the way into the main menu.
	                potentialNewState = ST_MAIN_MENU;
	                DeviceSound.playSound(167772588, false);
	                break;                
	            
	            case ST_PLAY_INIT: {
	            	DeviceSound.stopSound();
	            	potentialNewState = ST_BASE_PLAY;
	            	break;
	            }
	                
	            case ST_HIGHSCORE: {
                    Control.saveSettings();
	                potentialNewState = ST_AWARDS;
	                break;
	            }            	            
	             	                            
	            case ST_WAP_EXIT: {
	            	// Hands the stored URL to Control and ends the app on the next state change.
	            	Control.exitURL = wapExitURL;
	            	potentialNewState = ST_DESTROY;
	            	break;
	            }
        		            
	            case ST_PA_ENTER_PHONE: {
	            	// Reads digits every frame. Re-requesting the same state without back or
	            	// select rebuilds the screen, so the newly typed digit appears.
	            	handlePhoneNumberInput();	            	
	            	if(pressNext == false && pressSelect == false) {
	            		potentialNewState=state;
	            	}
	            }
	            break;
	        }
        }
        
        if (potentialNewState != ST_UNDEF) {
        	newState(potentialNewState);
        }        
        
        // Menu gets function 3 with the delta every frame, after any state change, so a menu built
        // this frame already gets it.
        if (menuState != null) {
        	((int[])fakeDeltaMS[0])[0] = deltaMS;
        	Menu.function(0, 3, fakeDeltaMS, menuState);
        }
        // Clears injected presses here even when the current state ignored them, so none carry
        // over.
        if( pressOKNextTick) {
        	pressOKNextTick = false;
        }
        if(pressLeftNextTick){
        	pressLeftNextTick = false;
        }
        if(pressRightNextTick){
        	pressRightNextTick = false;
        }
        if(pressUpNextTick){
        	pressUpNextTick = false;
        }
        if(pressDownNextTick){
        	pressDownNextTick = false;
        }
   
    }
    
	static final int FADE_SEGMENTS = 10;
	private static int count;
	private static int deltaX;
	private static int logoX;
	private static int logoY;
	private static int logoXgoal;
	private static int logoYgoal;
	private static int maxJumpHeight;
	static final int TIME_PAUSE = 800;
	static final int TIME_FADE = 1000;
	static final int TIME_PER_LETTER = 250;
	static final int TIME_JUMP = 500;
	private static final String MODULE_NAME = "States";
	public static final int STACK_SHIFT = 16;
	public static final int STACK_MASK = 65535;
    
    /**
     * Draws the current state's own content, then always lets ViewForm paint on top.
     */
    public static void paint(final Graphics g) {
    	    	
    	int y;
    	int w;
    	int lines;
    	int nextY;
    	
    	if (state >= States.ST_BASE_PLAY) {
        	Play.paint(g);
        	
        } else {

        	switch (state) {    
	            case ST_LOGO_BOUNCE:
            	case ST_LOGO_SPELL:
        		case ST_LOGO_PAUSE: {
                    // Requests a cleared screen every frame, so the moving logo leaves no trail.
                    Control.clearScreen = true;
        		        		        	
                   if (showImage != null) {
        		  		showImage.draw(g, logoX, logoY);
        		   	}
                   break;
        		}
                        		
                case ST_LOGO_FADE: {
                    Control.clearScreen = true;
        		   
                    g.setColor(0);                    
                    logoImage.draw(g, logoXgoal, logoYgoal);
        		        		        		        	
                    // Lines per band grow with count. For logo height 90 and count 500: 90*500 =
                    // 45000, shifted left by 2 gives 180000, /1000 = 180, /10 = 18, /3 = 6, +1 = 7
                    // of each band's 9 rows. At count 1000 this is 13, which covers every row.
                    lines = ((((logoImage.getHeight() * count) << 2) / 1000) / FADE_SEGMENTS) / 3 + 1;
        		   
		                for (int j = 0; j < FADE_SEGMENTS; ++j) {
 	    		        		        	
			    		w = logoImage.getWidth();
			    		// Each of the 10 bands starts at its share of the logo height and gets its
			    		// top rows drawn over in black.
			    		y = logoY + ((logoImage.getHeight() * j) / FADE_SEGMENTS);
			    		
		    	    	// for each segment draw the fade lines
		    	    	for (int i = 0; i < lines; ++i) {
		    	    		nextY = (y + i);
		    	    		
		    	    		g.drawLine(logoX, nextY , logoX + w, nextY);
		    			 }
		    		
		    	}
		    		
		            
		            break;
        		}
        		
	            case ST_INIT_RESOURCES:	            	
                case ST_START:
                case ST_INITIALIZE:
	                GluUI.setFullClip(g);
	                GluUI.clear(g, 0);
	                g.setColor(0xffffff);
	                // Anchor 17 is HCENTER | TOP from the lcdui Graphics constants, centring the
	                // dots at mid-height.
	                g.drawString("...", Control.halfCanvasWidth, Control.canvasHeight / 2, 17);
	                
	                break;
		       
                case ST_RESOURCE_PRELOAD: {
                    Control.clearScreen = true;
                  logoImage.draw(g, logoXgoal, logoYgoal);
        		        		        		        		        		
        			break;
        		}               
        	}        	 
       }  
        
        
        ViewForm.paint(g);
        
    }

    /**
     * Packs the state into the low 16 bits and the current selection above; state 18 with
     * selection 3 gives 196626. It needs a live menuState, since it reads the selection from it.
     */
    public static void pushState(){
    	stack[stackIndex++] = state | ((int[]) menuState[1])[3] << STACK_SHIFT;
    }
    
    /**
     * 
     * @param setVib toggle vibrate if true, otherwise toggle sound.
     */
    private static void setSoundVibrate(final boolean setVib) {
        // With setVib false the sound flag flips and vibration is kept; with true vibration flips
        // and sound is kept, as the two bit formulas work out case by case. Turning vibration on
        // buzzes for 800 ms, and a sound toggle stops or restarts the menu music.
        final boolean nowSnd = DeviceSound.soundOn;
        final boolean nowVib = DeviceSound.vibrationOn;        
        
        DeviceSound.soundOn = (!setVib & !nowSnd) | (setVib & nowSnd);
        DeviceSound.vibrationOn = (setVib & !nowVib) | (!setVib & SET_VIBRATE & nowVib);
        
        if (setVib && !nowVib) {        
            DeviceSound.vibrate(800);            
        } else if (!setVib) {
        	if (nowSnd) {
        		DeviceSound.stopSound();
        	} else {
        		DeviceSound.playSound(167772588, false);
        	}
        }        

    }

	public static void initResources() {
		int [] token;
		
		// Loads a resource collection, the logo image (then marked with cacheFreeSticky), the hint
		// pointer, sounds, soft-key labels and the final fonts.
		token = ResMgr.getCollection(622199045);
		
		ResMgr.getResourceSet(token);
		
  		logoImage = new DeviceImage(GluImage.getImageData(33554830));
  		
  		ResMgr.cacheFreeSticky(33554830);
		
		// A failed load of the hint pointer image is ignored, leaving Hint.bubblePointer as it
		// was.
		try {
				Hint.bubblePointer = new DeviceImage(GluImage.getImageData(33554756));
		} catch (Exception e) {	}
		
        // Two sounds are always prefetched. The rest of the sound collection loads only when
        // in-game sound is enabled, and two fixed sounds load otherwise.
        DeviceSound.prefetch(184549809);
        DeviceSound.prefetch(167772588);        
        if (!Control.disableSoundInGame) {        	
            final int[] soundsIndexes = ResMgr.getCollection(622199043);
	 	 	for (int i = 0; i < soundsIndexes.length; ++i) {
	 	 		DeviceSound.prefetch(soundsIndexes[i]);
		 	}
        } else {
            DeviceSound.prefetch(167772429);
            DeviceSound.prefetch(167772549);
        }
				
		// Soft-key labels go to Input as char arrays.
		Input.strOkay = ResMgr.getString(570360253).toCharArray();
		Input.strBack = ResMgr.getString(570360232).toCharArray();
		Input.strExit = ResMgr.getString(570360125).toCharArray();
		Input.strAdjust = ResMgr.getString(570360277).toCharArray();
		Input.strPause = ResMgr.getString(570360302).toCharArray();
		
		// Replaces the fonts from ST_INITIALIZE and passes the new set to ViewForm before the menu
		// animation setup.
		mainFont = new GluFont(144116927587942690L);
		text_font = new GluFont(144116837393629527L);
		lock_font = new GluFont(144116339177423151L);
		
		ViewForm.viewFont = mainFont;
		ViewForm.th_set_ui_params(mainFont, text_font, lock_font);

		ViewForm.th_menu_anim();
		
		
	}
	
    public static void preloadResources() {
    	
    	// Runs the two-layer preload: the init set is cached first, then each splash image is
    	// decoded while preloadBase counts up for the progress bar.
    	GluMisc.sleep(20L);
    	
    	final int[] RESSET_INIT_RESOURCES = ResMgr.getCollection(622199046);
    	final int[] RESSET_SPLASH_IMAGES = ResMgr.getCollection(622199040);
    	// A fixed progress denominator that does not depend on how many splash images the
    	// collection holds.
    	preloadTotal = 36;    	
    	preloadBase = 0;
    	
    	// **** Layer 1 - first layer of caching is permanent
    	// **** cache the init resources
    	ResMgr.getResourceSet(RESSET_INIT_RESOURCES);
    	
    	// **** Layer 2 - Cache and clean up after this one!
    	ResMgr.mCacheFreeOnGet = true;
    	// mCacheFreeOnGet is on only while splash images are decoded, matching the layer note
    	// above.
    	images = new DeviceImage[RESSET_SPLASH_IMAGES.length];
    	for (int i = 0; i < RESSET_SPLASH_IMAGES.length; ++i) {
    		images[i] = new DeviceImage(GluImage.getImageData(RESSET_SPLASH_IMAGES[i]));                    		                    		            
    		preloadBase++;
    	}
    	ResMgr.mCacheFreeOnGet = false;
    	
    	// The default player name string is read last, once preloading is done.
    	Control.strPlayer = ResMgr.getString(570360209);
    	
    }
    
	/**
	 * Menu's callback for text. Function 0 turns an item id array into labels: display id -1 lists
	 * locale names, and -5 writes the sound and vibration rows with an on/off word. Otherwise a
	 * non-negative id goes through ResMgr and a negative id is namedStrings[-id], so -6 gives
	 * namedStrings[6]. Function 1 resolves a title and subtitle pair the same way, and any other
	 * caller or function gets null.
	 */
	public static Object[] function(
			final int callerID, 
			final int functionID,
			final Object[] info1,
			final Object[] info2) {
				

		switch (callerID) {
			case CALLER_ID_MENU: {
				switch (functionID) {
					case 0: {						
						
						final int displayID = ((int[]) info2[1])[2];
						final int[] choices = (int[]) info2[0];
						if (choices == null) {							
							return null;
						}
						final int len = choices.length;
						
						// **** fixup the display text...
						String[] rv = new String[len];
						for (int i = 0; i < len; ++i) {
							
							String text = null;
							
							if (displayID == -1) {
								text = ResMgr.mLocaleDisplay[i];
							} else if (displayID == -5) {
								if ( i == 0) {
									text = ResMgr.getString(570360181) + " " + (DeviceSound.soundOn ? ResMgr.getString(570360217) :  ResMgr.getString(570360243));
									
								} else if (i == 1) {
									text = ResMgr.getString(570360299) + " " + (DeviceSound.vibrationOn ? ResMgr.getString(570360217) :  ResMgr.getString(570360243));							
								}
							}
							
							// Covers every row left unset above, including the third settings row.
							if (text == null) {
								int choice = choices[i];
								if (choice >= 0) {
									text = ResMgr.getString(choice);
								}
								else {
									text = namedStrings[-choice];
									
								}
							}
							
			            	rv[i] = text;
						}
						
						return rv;
					}
					case 1: {
						// The pair is read from slot 5 of the menu state; a null there gives no
						// title.
						final int[] choices = (int[]) info2[5];
						if (choices == null) {
							return null; 
						}
						final int text = choices[0];
						final int subText = choices[1];
						
						String rv0;
						String rv1;

						// **** only constant and negative strings
						if (text >= 0) {
							rv0 = ResMgr.getString(text);
						}
						else {
							rv0 = namedStrings[-text];
							
						}
						
						if (subText >= 0) {
							rv1 = ResMgr.getString(subText);
						}
						else {
							rv1 = namedStrings[-subText];
							
						}
						return new String[] {rv0, rv1}; 
					}
					
				}
				
			}
			
		}
		return null;
	}
	
	/**
	 * Sends the rectangle and anchor to Menu function 1 together with the current menuState;
	 * callers use it before building a menu.
	 */
	public static Object[] setBounds(final int implID, final int x, final int y, final int w, final int h, final int anchor)
    {
        return Menu.function(implID, 1, new Object[] {new int[] {x, y, w, h, anchor}}, menuState);        
    }
	public static void createSettingsMenu(int menuID,int valuepushback) {
		 // Only id -5 builds anything. The vibration row is flagged only when the device allows
		 // vibration, and the third flag is false; valuepushback sets the selection.
		 if (menuID == -5) {
	        	int itemSelectable = Masks.generateMask(new boolean[] {true, !Control.noVibration, false});
	        	setBounds(0,0,Control.halfCanvasHeight,0,0,416);
	            menuState = Menu.function(0, 0, new Object[] {new int[] {570360181, 570360299, 570360238}, new int[] {itemSelectable, itemSelectable, -5, valuepushback}, new int[] {570360296, 32767}} , null);
	        }

	}
	
	/**
	 * With gameID 42 and phone "0123456789" the result is the purchase URL plus
	 * "type=mrc&gid=42&phNo=0123456789&placeHolder=null". "non_mrc" replaces "mrc" when the
	 * recurring flag is off, and WAP type "2" drops the placeholder.
	 */
	public static String makeUpgradeURL(String phoneNumber) {
    	String upgradeURL;
    	String placeHolderCheck="&placeHolder=null";
    	if(Control.gluPaUpgradeMRC) {
    		upgradeURL = Control.gluPaPurchaseURL + "type=mrc&gid=" + String.valueOf(Control.gameID);
    		
    	} else {
    		upgradeURL = Control.gluPaPurchaseURL + "type=non_mrc&gid=" + String.valueOf(Control.gameID);
		}
    	// The literal "" passed from the subscription confirm leaves out the phone parameter.
    	if (phoneNumber!="") {
    		upgradeURL=upgradeURL+"&phNo="+phoneNumber;
    	}
    	
    	if (Control.gluWapType.equals("2")) {
    		placeHolderCheck="";
    	}
    	
    	upgradeURL = upgradeURL+placeHolderCheck;
    	
    	return upgradeURL;
    }
	
	/**
	 * Makes up to three attempts: each non-200 status, unreadable reply or exception counts one,
	 * and the call gives up with false once trycount passes 2.
	 */
	public static boolean submitPhoneNumber(String paServer)	{
		HttpConnection c = null;
        InputStream is = null;

    	int retry_limit = 2;
    	
    	int trycount = 0;
    	while (true) {
	        try {
	        	System.out.println("url call:"+paServer);
	        	
            	c = Connector.open(paServer);
		          
                c.setRequestMethod("GET");
                c.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                c.setRequestProperty("Content-Type", "application/octet-stream");
                c.setRequestProperty("Connection", "close");

                final int responseCode = c.getResponseCode();
                
                if (responseCode != 200) {
                	System.out.println ("responseCode: "+responseCode);
                	if (++trycount > retry_limit) {
                		System.out.println ("failing with connection error:"+c.getResponseCode());
                		return false;
                	}
            		continue;                	
                }
                is = c.openInputStream();
                                
                // **** read the response.
                byte responseCode2[] = new byte[6];
                is.read(responseCode2);
                // Only the first body byte decides: '0' means success and '1' refusal. Anything
                // else, including an empty body that leaves the byte at 0, retries.
                switch (responseCode2[0]) {
                	case '0': {
                		return true;
                	}
                	
                	case '1': {
                		return false;
                	}
                	
                	default: {
                		if (++trycount > retry_limit) {
                			System.out.println ("failing with response error code:"+responseCode2[0]);
                			return false;
                		}
                		continue;

                	}
                }
	        } catch (Exception e) {
	        	System.out.println ("1. failing trycount "+trycount +" with exception:");
	        	e.printStackTrace();
	        	if (++trycount > retry_limit) {
	        		return false;
	        	}
		    } finally {
		    	// Runs after every pass, including returns and continues; a failing close returns
		    	// false and replaces any result from the try.
		    	try {
		    		if (c != null) {
		    			c.close();
		    		}
		    		if (is != null) {
		    			is.close();
		    		}
	    		} catch (Exception f) {
	    			return false;
	    		}
		    }
    	}
	}

	public static void handlePhoneNumberInput() {
	    	    	
	    	char tempInput=' ';
	    	
	    	// Key 512 erases. Otherwise the first latched key among the ten bits maps to '0' to
	    	// '9', and no match writes nothing.
	    	if (Input.isLatched(512)) {
	    		// The cursor steps back only from 1 to 8, or from 9 when slot 9 is already blank.
	    		// With all ten typed, the first erase blanks slot 9 in place, and the second moves
	    		// to 8 and blanks it.
	    		if ((currentPhoneIndex!=9 && currentPhoneIndex>0) || (currentPhoneIndex==9 && Control.gluPaPhoneNumber[currentPhoneIndex] ==' ')) {
	    			currentPhoneIndex--;
	    		}
	    		
	    		Control.gluPaPhoneNumber[currentPhoneIndex] = ' ' ;
	    		
	    	}	else {
	    		
	            if (Input.isLatched(1048576)) {
	            	tempInput='0';
	            } else if (Input.isLatched(524288)) {
	            	tempInput='1';
	            } else if (Input.isLatched(262144)) {
	            	tempInput='2';
	            } else if (Input.isLatched(131072)) {
	            	tempInput='3';
	            } else if (Input.isLatched(65536)) {
	            	tempInput='4';
	            } else if (Input.isLatched(32768)) {
	            	tempInput='5';
	            } else if (Input.isLatched(16384)) {
	            	tempInput='6';
	            } else if (Input.isLatched(8192)) {
	            	tempInput='7';
	            } else if (Input.isLatched(4096)) {
	            	tempInput='8';
	            } else if (Input.isLatched(2048)) {
	            	tempInput='9';
	            }
	           
	            if (tempInput!=' ') {
	            	Control.gluPaPhoneNumber[currentPhoneIndex++] = tempInput; 
	            	
	            	// The cursor is capped at 9, so digits typed after the tenth keep overwriting
	            	// slot 9.
	            	if(currentPhoneIndex>9) {
	            		currentPhoneIndex = 9;
	            	}
	            }
	            
	        }
	    }

	/**
	 * Formats the ten-slot buffer as "1 - (abc) def - ghij": digits 0123456789 give "1 - (012) 345
	 * - 6789", and blank slots show as spaces. An error while reading is printed and the partial
	 * text returned.
	 */
	public static String makePhoneNumber() {
		
		String tempPhoneNumber="1 - (";
		
		try {
			for (int i=0;i<3;i++) {
				tempPhoneNumber+=Control.gluPaPhoneNumber[i];
			}
			tempPhoneNumber+=") ";
			for (int i=3;i<6;i++) {
				tempPhoneNumber+=Control.gluPaPhoneNumber[i];
			}
			tempPhoneNumber+=" - ";
			for (int i=6;i<10;i++) {
				tempPhoneNumber+= Control.gluPaPhoneNumber[i];
			}
    	}
    	catch (Exception e)	{
    		e.printStackTrace();
    	}
    
		return tempPhoneNumber;
	}
	
}
