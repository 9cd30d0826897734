/*
 * Turns raw key events and softkey commands into bit masks the game polls. keyHandle maps each key
 * code through keyCodeToAction, keeps held keys in keyState and ORs presses into a pending latch.
 * tick, called once per frame, publishes that pending latch as keyLatch and clears it, so
 * isLatched sees a press for exactly one frame. Softkeys go through handleSoftkeys and
 * commandAction, which tell positive from negative by the command priority set in initSoftkeys.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GluView;
import glu.me2android.lcdui.Command;
import glu.me2android.lcdui.Graphics;

public class Input
{
    /**
     * Every key constant is a single distinct bit, so one key code can map to several actions ORed
     * together, and callers can test a mask of several keys at once.
     */
    public static final int K_GAME_LEFT = 0x40;
    public static final int K_GAME_RIGHT = 0x20;

    public static final int K_GAME_UP = 0x100;
    public static final int K_GAME_DOWN = 0x80;

    public static final int K_GAME_FIRE = 0x10;
    public static final int K_GAME_A = 0x8;
    public static final int K_GAME_B = 0x4;
    public static final int K_GAME_C = 0x2;
    public static final int K_GAME_D = 0x1;

    public static final int K_OKAY = 0x1000000;

    public static final int K_NUM_0 = 0x100000;
    public static final int K_NUM_1 = 0x80000;
    public static final int K_NUM_2 = 0x40000;
    public static final int K_NUM_3 = 0x20000;
    public static final int K_NUM_4 = 0x10000;
    public static final int K_NUM_5 = 0x8000;
    public static final int K_NUM_6 = 0x4000;
    public static final int K_NUM_7 = 0x2000;
    public static final int K_NUM_8 = 0x1000;
    public static final int K_NUM_9 = 0x800;

    public static final int K_NUM_POUND = 0x400;
    public static final int K_NUM_STAR = 0x200;

    public static final int K_BACK = 0x800000;


    public static final int K_SOFT_NEGATIVE = 0x200000;
    public static final int K_SOFT_POSITIVE = 0x400000;
    public static final int K_UNKNOWN = 0x2000000;

    /**
     * When set, any key release wipes the held, pending and published masks instead of clearing
     * only that key's bits.
     */
    public static boolean releaseAllKeys = false;

    public static int gluLeftKeyCode;
    public static int gluRightKeyCode;
    public static int gluLeftKeyXOffset;
    public static int gluRightKeyXOffset;
    public static int gluBackKeyCode;

    // flag for do not use game direct mapping conversion
    public static boolean mTranslateKeycodes = true;
    // keycode translation table
    public static int[] mTranslateTable = null;
    // clear any buttons currently held to prevent sticking
    public static void releaseAll()                 { keyLatch = keyState = realKeyLatch = 0; }

    public static int keyLatch; // keys latched this frame, copied from realKeyLatch in tick()
    public static int keyState; // currently held keys

    private static int realKeyLatch; // keys latched since the last tick
    
    public static boolean numberKeyInputOnly;

    // ---

    private static final int SK_LOW_PRIORITY  = 1;
    /**
     * initSoftkeys gives one of these two values to each softkey command. commandAction compares
     * against them, so the two priorities must stay different.
     */
    private static final int SK_HIGH_PRIORITY = 2;

    private static final int RIGHT_SOFTKEY_X_OFFSET = 0;

    private static int skPositivePriority;
    private static int skNegativePriority;

    private static Command skPositiveCommand;
    private static Command skNegativeCommand;

    public static char[] strOkay;

    private static char[] skPositiveLabel;
    private static char[] skNegativeLabel;

    private static int skPositiveImageIndex;
    private static int skNegativeImageIndex;

    public static DeviceImage skImage;
    public static int skHeight;

    /**
     * Used as a marker that is compared by reference in handleSoftkeys; an equal but separate
     * array would not count as empty.
     */
    private static final char[] EMPTY_CHARS = { ' ' };

    public static boolean softkeyReverse;

    public static int softkeyYOffset = 0;

    // if true I NEED TO RELEASE all my keys
    public static boolean releaseKey = false;

    /**
     * Must run before softkeys are used: it creates both commands and the softkey image that tick
     * reads. Reverse swaps which command gets the high priority.
     */
    public static void initSoftkeys( boolean reverse )
    {
       softkeyReverse = reverse;

       if ( softkeyReverse )
       {
          skPositivePriority = SK_HIGH_PRIORITY;
          skNegativePriority = SK_LOW_PRIORITY;
       }
       else
       {
          skPositivePriority = SK_LOW_PRIORITY;
          skNegativePriority = SK_HIGH_PRIORITY;
       }

       skImage = new DeviceImage( ResMgr.getResource( 33554710 ) );
       skHeight = skImage.getHeight();

       strOkay = "OK".toCharArray();

       skPositiveCommand = new Command( "+", 7, skPositivePriority );
       skNegativeCommand = new Command( "-", 7, skNegativePriority );
    }

    // moves this frame's latched keys into keyLatch
    public static void tick( int deltaTime )
    {
       keyLatch = realKeyLatch;
       // Clearing the pending mask means a key pressed after this point shows up in keyLatch only
       // on the next tick, and only for that one tick.
       realKeyLatch = 0;

       if ( TouchManager.pointerUnlatched )
       {
          int actionCode = 0;
          int quarterWidth = ( skImage.getWidth() / 4 );

          if ( skPositiveImageIndex != -1 ) { }
          if ( skNegativeImageIndex != -1 ) { }
          if ( softkeyReverse ) { }

          if ( actionCode != 0 )
          {
             setKeyLatch( actionCode );
          }
       }
    }
    
    /**
     * Matches the key code or its negation against the left and right softkey codes. Example:
     * without reverse, the left key is positive and sends the command that latches
     * K_OKAY|K_SOFT_POSITIVE. The method returns true even when the label is empty, so the key is
     * swallowed either way.
     */
    protected static boolean handleSoftkeys( int keyCode )
    {
       int softkey = 0;

       if ( softkeyReverse )
       {
          if ( keyCode == gluLeftKeyCode
                ||
                keyCode == -gluLeftKeyCode )
          {
             softkey = -1;
          }
          else if ( keyCode == gluRightKeyCode
                ||
                keyCode == -gluRightKeyCode )
          {
             softkey = 1;
          }
       }
       else
       {
          if ( keyCode == gluLeftKeyCode
                ||
                keyCode == -gluLeftKeyCode )
          {
             softkey = 1;
          }
          else if ( keyCode == gluRightKeyCode
                ||
                keyCode == -gluRightKeyCode )
          {
             softkey = -1;
          }
       }

       if ( softkey != 0 )
       {
          Command cmd;
          char[] label;

          if ( softkey == 1 )
          {
             cmd = skPositiveCommand;
             label = skPositiveLabel;
          }
          else
          {
             cmd = skNegativeCommand;
             label = skNegativeLabel;
          }

          // A softkey whose label is the empty marker sends no command.
          if ( label != EMPTY_CHARS )
          {
             // enqueue command for later processing
             commandAction( cmd, Control.device );
          }

          return true;
       }

       return false;
    }
    
    // additional functions for input latching a pressed key
    public static boolean isPressed( int keyCodes ) { return ( keyState & keyCodes ) != 0; }
    public static boolean isLatched( int keyCodes ) { return ( keyLatch & keyCodes ) != 0; }

    public static void setKeyLatch( int actionCode ) { realKeyLatch |= actionCode; }

    public static void setKeyState( int actionCode )
    {
       // Only the exact softkey values are kept out of the held mask, so softkeys are latched but
       // never reported as held.
       if ( actionCode != K_SOFT_POSITIVE && actionCode != K_SOFT_NEGATIVE )
          keyState |= actionCode;
    }
    
    public static void clearKeyState( int actionCode )
    {
       // Normally removes only the released key's bits; with releaseAllKeys set it drops every
       // held and latched key at once.
       if ( !releaseAllKeys )
          keyState &= ~actionCode;
       else
          keyState = realKeyLatch = keyLatch = 0;
    }

    public static void commandAction( Command cmd, GluView display )
    {
       if ( cmd != null )
       {
          int priority = cmd.getPriority();

          // Priority alone decides the action. The positive command latches nothing while
          // States.state is 101, while the negative command always latches back.
          if ( priority == skPositivePriority )
          {
             if ( States.state != 101 )
             {
                setKeyLatch( K_OKAY | K_SOFT_POSITIVE );
             }
          }
          else if ( priority == skNegativePriority )
          {
             setKeyLatch( K_BACK | K_SOFT_NEGATIVE );
          }
       }
    }

    public static int mLastKeycode;
    // -- Raw keyboard input processing methods
    public static void keyHandle(int keyCode, boolean eventPressed) // enqueues keystate and latches. maps keys as well.
    {
          // ignore keys while the device orientation doesn't match the forced one
          if ( Control.forceOrientation != null )
          {
             // Key events are dropped while the screen shape contradicts the forced orientation. A
             // square screen fails both checks, so it drops keys under either setting.
             if (((Control.forceOrientation.equals("landscape") && (Control.device.getHeight() >= Control.device.getWidth())) ||
            	 (Control.forceOrientation.equals("portrait") && (Control.device.getHeight() <= Control.device.getWidth()))))
                return;
          }
       // Recorded before mapping, so softkeys and the back key are stored here too.
       mLastKeycode = keyCode;
       int actionCode = Input.keyCodeToAction(keyCode);
       if ( eventPressed )
       {
          {
        	  _print("keyPressed", keyCode);
          }
          
          // softkeys (also matched by negative key codes) are handled first
          if ( ! Input.handleSoftkeys( keyCode ) )
          {
             // Back is only latched, never added to keyState, so isPressed never reports it as
             // held.
             if (keyCode == gluBackKeyCode)
             {
                setKeyLatch(K_BACK | K_SOFT_NEGATIVE);
                return;
             }
             setKeyState(actionCode);
             setKeyLatch(actionCode);
          }
       }
       else //key released
       {
    	  _print("keyReleased", keyCode);
          
          clearKeyState(actionCode); //just removes from bits
       }
    }
    
    private static void _print(String msg, int keyCode) {
	}

	/**
	 * In number-only mode, digits, # and * map to their number bits alone. Otherwise 2, 4, 5, 6
	 * and 8 also carry a direction or fire; for example, '5' gives K_NUM_5|K_OKAY|K_GAME_FIRE. Any
	 * other key code falls through to the device game action.
	 */
	public static int keyCodeToAction(int keyCode)
    {
       if ( numberKeyInputOnly )
       {
          switch ( keyCode )
          {
          case '0':
			{
				return K_NUM_0;
			}
          case '1':
			{
				return K_NUM_1;
			}
          case '2':
			{
				return K_NUM_2;
			}
          case '3':
			{
				return K_NUM_3;
			}
          case '4':
			{
				return K_NUM_4;
			}
          case '5':
			{
				return K_NUM_5;
			}
          case '6':
			{
				return K_NUM_6;
			}
          case '7':
			{
				return K_NUM_7;
			}
          case '8':
			{
				return K_NUM_8;
			}
          case '9':
			{
				return K_NUM_9;
			}
          case '#':
			{
				return K_NUM_POUND;
			}
          case '*':
			{
				return K_NUM_STAR;
			}
          }
       }
       else
       {
          if ('0' == keyCode) return K_NUM_0;
          else if ('1' == keyCode) return K_NUM_1;
          else if ('2' == keyCode) return K_NUM_2 | K_GAME_UP;
          else if ('3' == keyCode) return K_NUM_3;
          else if ('4' == keyCode) return K_NUM_4 | K_GAME_LEFT;
          else if ('5' == keyCode) return K_NUM_5 | K_OKAY | K_GAME_FIRE;
          else if ('6' == keyCode) return K_NUM_6 | K_GAME_RIGHT;
          else if ('7' == keyCode) return K_NUM_7;
          else if ('8' == keyCode) return K_NUM_8 | K_GAME_DOWN;
          else if ('9' == keyCode) return K_NUM_9;
          else if ( '#' == keyCode ) return K_NUM_POUND;
          else if ( '*' == keyCode ) return K_NUM_STAR;
       }

       int gameAction = 0;
       
       try {
    	   // If the lookup throws, gameAction stays 0, which falls through to K_UNKNOWN.
    	   gameAction = Control.device.getGameAction(keyCode);
       } catch (Exception e) {
    	   
       }

       // map the device's game action
       switch (gameAction)
       {
       case -99999 : return K_GAME_D;
       case -99998 : return K_GAME_C;
       case -99997 : return K_GAME_B;
       case -99996 : return K_GAME_A;
       case 19     : return K_GAME_UP;
       case 20     : return K_GAME_DOWN;
       case 21     : return K_GAME_LEFT;
       case 22     : return K_GAME_RIGHT;
       case 23     : return K_OKAY | K_GAME_FIRE;
       }

       // Codes that match nothing map to K_UNKNOWN rather than 0, so they still set a bit in
       // keyState and keyLatch.
       return K_UNKNOWN;
    }

    public static void paint( Graphics g )
    {
    }

    public static void setCommands( int nbButton )
    {
    }

    public static final int CMD_TYPE_NEGATIVE = 26;
    public static final int CMD_TYPE_POSITIVE = 5;

    /**
     * Command flags are separate bits, so several can be combined.
     */
    public static final int CMD_BACK   = 2;
    public static final int CMD_OKAY   = 1;
    public static final int CMD_PAUSE  = 8;
    public static final int CMD_ADJUST = 4;
    public static final int CMD_EXIT   = 16;

    public static final String BLANK_STRING = " ";
    public static final String EMPTY_STRING = "";

    private static final int IMG_NONE   = -1;
    private static final int IMG_OKAY   = 0;
    private static final int IMG_BACK   = 1;
    private static final int IMG_PAUSE  = 2;
    /**
     * Adjust shares image index 0 with okay, so IMG_COUNT counts 4 distinct images, indices 0 to
     * 3.
     */
    private static final int IMG_ADJUST = 0;
    private static final int IMG_EXIT   = 3;
    private static final int IMG_COUNT  = 4;

    public static char[] strBack;
    public static char[] strPause,strExit,strAdjust;
}
