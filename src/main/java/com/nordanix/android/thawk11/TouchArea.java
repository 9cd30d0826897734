/*
 * Describes one rectangular or circular touch region that answers point hit-tests and turns
 * pointer changes into key input. TouchManager.tick calls contains, then setState with whether the
 * area is held, and latchAction on a press or release. Key-code actions go to Input, and custom
 * ones go back to TouchManager.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

// a rectangular or circular touch-sensitive screen area
public class TouchArea {
	// area type
	public static final int TYPE_RECTANGLE = 0;
	public static final int TYPE_CIRCLE = 1;

	// trigger type (passed to latchAction())
	public static final int TRIGGER_PRESSED = 0;
	public static final int TRIGGER_RELEASED = 1;

	// action type
	public static final int ACTION_TYPE_KEYCODE = 0;
	public static final int ACTION_TYPE_CUSTOM = 1;

	// attributes
	private int type;
	private int x;
	private int y;
	private int w;
	private int h;
	private int actionType;
	private int actionParam;
	private boolean active;

	// constructors
	private TouchArea(int _type) {
		type = _type;
		// -1 matches neither action type, so until setAction is called, state changes produce no
		// input.
		actionType = -1;
		active = false;
	}

	// static methods
	public static TouchArea createCircle(int _x, int _y, int _d) {
		TouchArea ta = new TouchArea(TYPE_CIRCLE);
		ta.x = _x;
		ta.y = _y;
		ta.w = _d;
		// Circles keep the diameter in w and the squared radius in h; d = 41 gives radius 20 and h
		// = 400.
		ta.h = (_d >> 1) * (_d >> 1);
		return ta;
	}

	public static TouchArea createRect(int _x, int _y, int _w, int _h) {
		TouchArea ta = new TouchArea(TYPE_RECTANGLE);
		ta.x = _x;
		ta.y = _y;
		ta.w = _w;
		ta.h = _h;
		return ta;
	}

	public static void setAction(TouchArea ta, int actionType, int actionParam) {
		ta.actionType = actionType;
		ta.actionParam = actionParam;
	}

	public static void setState(TouchArea ta, boolean flag) {
		ta.active = flag;

		// a state change triggers an action
		if (ta.actionType == ACTION_TYPE_KEYCODE) {
			int actionCode = ta.actionParam;
			if (flag) {
				Input.setKeyState(actionCode);
			} else if (Input.isPressed(actionCode)) {
				// A release clears the key only if Input reports it pressed, because on each
				// changed tick tick calls this with false for every area not under a held pointer.
				Input.clearKeyState(actionCode);
			}
		}
	}

	public static boolean contains(TouchArea ta, int x, int y) {
		boolean flag;

		if (ta.type == TYPE_CIRCLE) {
			int xDist = x - ta.x;
			int yDist = y - ta.y;
			int dist = xDist * xDist + yDist * yDist;

			// Strict test: with h = 400, a point 12 right and 16 below the centre gives 144 + 256
			// = 400 and counts as outside.
			flag = (dist < ta.h);
		} else {
			flag = (x >= ta.x) && (x < ta.x + ta.w) && (y >= ta.y) && (y < ta.y + ta.h);
		}

		return flag;
	}

	public static boolean isActive(TouchArea ta) {
		return ta.active;
	}

	public static void drawDebug(TouchArea ta, Graphics g) {
	}

	// action handlers
	public static void latchAction(TouchArea ta, int trigger) {
		switch (ta.actionType) {
			case ACTION_TYPE_KEYCODE: {
				// Releases are ignored here; the key is dropped through setState instead.
				if (trigger == TRIGGER_PRESSED) {
					Input.setKeyLatch(ta.actionParam);
				}
				break;
			}
			case ACTION_TYPE_CUSTOM: {
				TouchManager.handleCustomActions(ta, trigger, ta.actionParam);
				break;
			}
		}
	}
}
