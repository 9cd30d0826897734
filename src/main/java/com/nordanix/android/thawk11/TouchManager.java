/*
 * Turns raw pointer events either into direction keys during play or into buffered positions that
 * tick hit-tests against enabled touch areas. The three event handlers write only the private
 * real* fields, or Input directly in play mode. tick copies those fields into the public pointer*
 * fields once per frame and then updates every area. ignorePointerUntilRelease is shared by all
 * handlers and swallows the rest of a gesture, including its release.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.util.Hashtable;
import java.util.Vector;

// touch input mgmt goes here
public class TouchManager {

	private static int lastKeyPressed;

	/**
	 * While true, presses and drags are dropped and the next release only clears it.
	 */
	public static boolean ignorePointerUntilRelease = false;

	public static int pointerX;
	public static int pointerY;
	public static boolean pointerLatched;
	public static boolean pointerUnlatched;
	public static boolean pointerActive;

	private static int realPointerX;
	private static int realPointerY;
	private static boolean realPointerLatched;
	private static boolean realPointerUnlatched;
	private static boolean realPointerActive;

	/**
	 * Maps a group ID to an Object[] of TouchArea; activeGroups holds the arrays themselves in the
	 * order they were enabled.
	 */
	private static Hashtable touchGroups = new Hashtable();
	private static Vector activeGroups = new Vector(0, 1);

	public static boolean inPlayTouchMode = false;
	public static int playTouchKeyMap = 0;

	public static void releaseAll() {
		pointerX = 0;
		pointerY = 0;
		realPointerX = 0;
		realPointerY = 0;
		pointerLatched = false;
		pointerUnlatched = false;
		if (pointerActive) {
			ignorePointerUntilRelease = true;
		}
		pointerActive = false;
		realPointerLatched = false;
		realPointerUnlatched = false;
		realPointerActive = false;
		inPlayTouchMode = false;
	}

	public static final void pointerPressed(final int x, final int y) {
    	if (!ignorePointerUntilRelease) {
    		if (Control.testCheats) {
    			if ((x > Control.canvasWidth - 50) && (y < 50)) {
    				if (States.state == 28) {
    					Control.characterCheatActive = true;
    					ignorePointerUntilRelease = true;
    					return;
    				}
    			} else if (x < 50 && y < 50) {
    				if (States.state == 28) {
    					Play.cheat = true;
    				}
    			}
    		}

    		// Events are dropped while the device shape contradicts forceOrientation; a square
    		// screen passes either test.
    		if ((Control.forceOrientation != null) && ((Control.forceOrientation.equals("landscape") && (Control.device.getHeight() > Control.device.getWidth())) || (Control.forceOrientation.equals("portrait") && (Control.device.getHeight() < Control.device.getWidth())))) {
    			return;
    		}

    		// A press at (0, 0) marks the pointer inactive and swallows the coming release, yet
    		// handling continues below.
    		if (x == 0 && y == 0) {
    			pointerActive = false;
    			ignorePointerUntilRelease = true;
    		}

    		// In state 101 the press becomes key input at once, bypassing tick: a game-pausing
    		// hint or a centre touch maps to 16810000, and anything else maps to a direction.
    		if (States.state == 101) {
				inPlayTouchMode = true;

				if (Hint.isSpawned() && Hint.pausesGame()) {
					playTouchKeyMap = 16810000;
				} else if (x > (Control.canvasWidth >> 2) && x < (Control.canvasWidth - (Control.canvasWidth >> 2)) && y > (Control.canvasHeight >> 2) && y < (Control.canvasHeight - (Control.canvasHeight >> 2))) {
					playTouchKeyMap = 16810000;
				} else {
    				// The rest of the screen splits along the diagonals in percent space. On
    				// 480x320, (400, 160) gives xPct 83 and yPct 50, which is neither down nor up,
    				// so right. (240, 300) gives xPct 50, which takes the left branch, where yPct
    				// 93 > 50 means down.
    				int xPct = (x * 100) / Control.canvasWidth;
    				int yPct = (y * 100) / Control.canvasHeight;
    				if (xPct > 50) {
    					if (yPct > xPct) { // down
    						playTouchKeyMap = 4224;
    					} else if ((100 - yPct) > xPct) { // up
    						playTouchKeyMap = 262400;
    					} else { // right
    						playTouchKeyMap = 16416;
    					}
    				} else {
    					if (yPct > (100 - xPct)) {// down
    						playTouchKeyMap = 4224;
    					} else if (yPct < xPct) {// up
    						playTouchKeyMap = 262400;
    					} else {// left
    						playTouchKeyMap = 65600;
    					}
    				}
				}

				Input.setKeyLatch(playTouchKeyMap);
				Input.setKeyState(playTouchKeyMap);

			} else if (States.state < 100 && (States.state < 9 || States.state > 11) && States.state != 14 && States.state != 15) {
                // States below 100, except 9 to 11, 14 and 15, only buffer the press for tick.
                _print("pointerPressed", x, y);

                realPointerX = x;
                realPointerY = y;
                realPointerActive = true;
                realPointerLatched = true;
    		} else {
    			// Every remaining state latches 16810000 and swallows the rest of the gesture.
    			Input.setKeyLatch(16810000);
    			ignorePointerUntilRelease = true;
    		}
    	}
    }

	public static final void pointerReleased(final int x, final int y) {
    	if (ignorePointerUntilRelease) {
    		ignorePointerUntilRelease = false;
    		return;
    	} else if (inPlayTouchMode) {
			// Play-mode releases skip the orientation test and always lift the key held since the
			// press.
			inPlayTouchMode = false;
			Input.clearKeyState(playTouchKeyMap);
			playTouchKeyMap = 0;
		} else {

			if ((Control.forceOrientation != null) && ((Control.forceOrientation.equals("landscape") && (Control.device.getHeight() > Control.device.getWidth())) || (Control.forceOrientation.equals("portrait") && (Control.device.getHeight() < Control.device.getWidth())))) {
				return;
			}

            _print("pointerReleased", x, y);

            realPointerX = x;
            realPointerY = y;
            realPointerActive = false;
            realPointerUnlatched = true;

            if (lastKeyPressed != 0) {
				Input.keyHandle(lastKeyPressed, false);
				lastKeyPressed = 0;
			}
    	}

    }

	public static final void pointerDragged(final int x, final int y) {

    	// Drags only move the buffered position; tick re-tests the areas on the change but fires
    	// no press or release.
    	if (!ignorePointerUntilRelease && !inPlayTouchMode) {
    		if ((Control.forceOrientation != null) && ((Control.forceOrientation.equals("landscape") && (Control.device.getHeight() > Control.device.getWidth())) || (Control.forceOrientation.equals("portrait") && (Control.device.getHeight() < Control.device.getWidth())))) {
    			return;
    		}

            _print("pointerDragged", x, y);

            realPointerX = x;
            realPointerY = y;
    	}

	}

	// groups
	public static final boolean addGroup(Object groupID, Object[] touchAreas) {
		// A duplicate ID is refused, and the existing array is kept.
		boolean addOK = !touchGroups.containsKey(groupID);
		if (addOK) {
			touchGroups.put(groupID, touchAreas);
		}
		return addOK;
	}

	public static final void removeGroup(Object groupID) {
		// Disabling must come first, because once the ID is gone its array can no longer be found
		// to drop from activeGroups.
		disableGroup(groupID);
		touchGroups.remove(groupID);
	}

	public static final void enableGroup(Object groupID) {
		final Object touchAreas = touchGroups.get(groupID);
		if (touchAreas != null && !activeGroups.contains(touchAreas)) {
			activeGroups.addElement(touchAreas);
		}
	}

	public static final void disableGroup(Object groupID) {
		final Object touchAreas = touchGroups.get(groupID);
		if (touchAreas != null) {
			activeGroups.removeElement(touchAreas);
		}
	}

	public static final void tick(final int elapsed) {
		// These are copied before the early return, so a quiet frame still publishes both flags as
		// false.
		pointerLatched = realPointerLatched;
		pointerUnlatched = realPointerUnlatched;

		if (!pointerLatched && !pointerUnlatched && pointerX == realPointerX && pointerY == realPointerY) {
			return;
		}

		// Clearing here hands each press or release to only one tick.
		realPointerLatched = false;
		realPointerUnlatched = false;

		pointerX = realPointerX;
		pointerY = realPointerY;
		pointerActive = realPointerActive;

		// Groups are scanned most-recently-enabled first, and each array from its last entry down.
		// The first area containing the point takes it, and every later one is treated as missed.
		// If entries 0 and 1 of one group overlap under the pointer, entry 1 wins and entry 0 goes
		// inactive.
		boolean restOfAreasDisabled = false;

		for (int i = activeGroups.size() - 1; i >= 0; i--) {
			Object[] touchAreas = (Object[]) activeGroups.elementAt(i);
			for (int j = touchAreas.length - 1; j >= 0; j--) {
				TouchArea ta = (TouchArea) touchAreas[j];

				final boolean contains = !restOfAreasDisabled && TouchArea.contains(ta, pointerX, pointerY);
				if (contains) {
					restOfAreasDisabled = true;
				}

				TouchArea.setState(ta, contains && pointerActive);

				// Press and release triggers reach only the winning area.
				if (pointerLatched && contains) {
					TouchArea.latchAction(ta, TouchArea.TRIGGER_PRESSED);
				}

				if (pointerUnlatched && contains) {
					TouchArea.latchAction(ta, TouchArea.TRIGGER_RELEASED);
				}
			}
		}
	}

	// called by areas with a custom action type; no custom actions are handled
	public static final void handleCustomActions(TouchArea ta, int trigger, int code) {
	}

	public static final void drawActiveGroups(Graphics g) {
	}

	private static void _print(String text, int x, int y) {
	}
}
