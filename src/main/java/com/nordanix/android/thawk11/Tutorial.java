/*
 * Runs the tutorial as a timed state machine. tick adds the elapsed milliseconds to time and,
 * depending on state, repeats a hint on an interval or moves on once the matching objective count
 * in LevelStats is positive. setState stores the new state with its start time and does the entry
 * work, such as unlocking a trick kind or showing a message. States advance in numeric order from
 * STATE_NONE to STATE_YOU_HAVE_COMPLETED_TUTORIAL, and reset returns to STATE_NONE.
 */
package com.nordanix.android.thawk11;

class Tutorial {
	static final int STATE_NONE							= -1;

	static final int STATE_WELCOME						= 0;
	static final int STATE_DESCRIBE_MANOEUVRING			= 1;
	static final int STATE_DESCRIBE_SLIDING				= 2;
	static final int STATE_SLIDING_DONE					= 3;
	static final int STATE_DESCRIBE_BALANCING			= 4;
	static final int STATE_BALANCING_DONE				= 5;
	static final int STATE_DESCRIBE_SIMPLE_AIRS			= 6;
	static final int STATE_SIMPLE_AIRS_DONE				= 7;
	static final int STATE_DESCRIBE_COMPLEX_AIRS		= 8;
	static final int STATE_COMPLEX_AIRS_DONE			= 9;
	static final int STATE_YOU_HAVE_COMPLETED_TUTORIAL	= 10;

	static boolean hasDescribedBalancing = false;
	static boolean hasStartedMoving = false;
	/**
	 * These are unlocked one kind at a time by the describe states, and within this class only
	 * STATE_NONE sets them back to false.
	 */
	static boolean allowedLips = false;
	static boolean allowedSlides = false;
	static boolean allowedSimpleAirs = false;
	static boolean allowedComplexAirs = false;

	/**
	 * Milliseconds summed by tick; reset does not zero it, and every timeout is measured as a
	 * difference from it.
	 */
	static int time;
	static int stateStartedTime;
	static int state;
	static int lastHintTime;

	/**
	 * Passed unchanged to every Hint.setMessage call made here.
	 */
	public static boolean pauseHint = false;

	static void setState(int newState) {
		state = newState;
		stateStartedTime = time;

		switch(state) {
		case STATE_NONE: {
			hasDescribedBalancing = false;
			hasStartedMoving = false;
			allowedLips = false;
			allowedSlides = false;
			allowedSimpleAirs = false;
			allowedComplexAirs = false;
		}
		break;

		case STATE_WELCOME: {
			// Starting at -10000 makes the first start hint fire on the first tick, since time -
			// (-10000) exceeds 7000.
			lastHintTime = -10000;
		}
		break;

		case STATE_DESCRIBE_MANOEUVRING: {
			Hint.setMessage(Hint.MESSAGE_DESCRIBE_MANOEUVRING, ResMgr.getString(570360242), pauseHint);
		}
		break;

		case STATE_DESCRIBE_SLIDING: {
			allowedSlides = true;
			// With lastHintTime at 0, the first sliding hint appears as soon as time passes 8000.
			// time starts at 0 and only grows, and reaching this state takes over 500 + 12000 ms,
			// so the hint shows on the first tick.
			lastHintTime = 0;
		}
		break;

		case STATE_SLIDING_DONE: {
			Hint.setMessage(Hint.MESSAGE_NICE, ResMgr.getString(570360208), pauseHint);
		}
		break;

		case STATE_DESCRIBE_BALANCING: {
			allowedLips = true;
			lastHintTime = 0;
		}
		break;

		case STATE_BALANCING_DONE: {
			Hint.setMessage(Hint.MESSAGE_NICE, ResMgr.getString(570360208), pauseHint);
		}
		break;

		case STATE_DESCRIBE_SIMPLE_AIRS: {
			allowedSimpleAirs = true;
			lastHintTime = 0;
		}
		break;

		case STATE_SIMPLE_AIRS_DONE: {
			Hint.setMessage(Hint.MESSAGE_NICE, ResMgr.getString(570360208), pauseHint);
		}
		break;

		case STATE_DESCRIBE_COMPLEX_AIRS: {
			allowedComplexAirs = true;
			lastHintTime = 0;
		}
		break;

		case STATE_COMPLEX_AIRS_DONE: {
			Hint.setMessage(Hint.MESSAGE_NICE, ResMgr.getString(570360208), pauseHint);
		}
		break;

		case STATE_YOU_HAVE_COMPLETED_TUTORIAL: {
			Hint.setMessage(Hint.MESSAGE_TUTORIAL_OVER, ResMgr.getString(570360286), pauseHint);
		}
		break;
		}
	}

	static void tick(int deltaMS, LevelStats stat) {
		time += deltaMS;

		switch(state) {
		case STATE_NONE: {
			// Half a second after reset the welcome phase begins.
			if (time - stateStartedTime > 500) {
				setState(STATE_WELCOME);
			}
		}
		break;

		case STATE_WELCOME: {
			// Until hasStartedMoving is true, the start hint repeats every 7 s. After that,
			// manoeuvring is described 6 s after the last hint, or at once if no hint was shown.
			if (hasStartedMoving) {
				if (time - lastHintTime > 6000) {
					setState(STATE_DESCRIBE_MANOEUVRING);
				}
			} else {
				if (time - lastHintTime > 7000) {
					Hint.setMessage(Hint.MESSAGE_PRESS_OK_TO_START_MOVING, ResMgr.getString(570360074), pauseHint);
					lastHintTime = time;
				}
			}
		}
		break;

		case STATE_DESCRIBE_MANOEUVRING: {
			if (time - stateStartedTime > 12000) {
				setState(STATE_DESCRIBE_SLIDING);
			}
		}
		break;

		case STATE_DESCRIBE_SLIDING: {
			// The hint check runs before the objective check, so the hint can still appear on the
			// tick that counts the first slide.
			if (time - lastHintTime > 8000) {
				Hint.setMessage(Hint.MESSAGE_DESCRIBE_SLIDING, ResMgr.getString(570360288), pauseHint);
				lastHintTime = time;
			}

			if (stat.to_win[LevelObjectives.SLIDES] > 0) {
				setState(STATE_SLIDING_DONE);
			}
		}
		break;

		case STATE_SLIDING_DONE: {
			if (time - stateStartedTime > 8000) {
				setState(STATE_DESCRIBE_BALANCING);
			}
		}
		break;

		case STATE_DESCRIBE_BALANCING: {
			if (time - lastHintTime > 16000) {
				Hint.setMessage(Hint.MESSAGE_DESCRIBE_LIPS, ResMgr.getString(570360113), pauseHint);
				lastHintTime = time;
			}

			if (stat.to_win[LevelObjectives.LIPS] > 0) {
				setState(STATE_BALANCING_DONE);
			}
		}
		break;

		case STATE_BALANCING_DONE: {
			if (time - stateStartedTime > 10000) {
				setState(STATE_DESCRIBE_SIMPLE_AIRS);
			}
		}
		break;

		case STATE_DESCRIBE_SIMPLE_AIRS: {
			if (time - lastHintTime > 16000) {
				Hint.setMessage(Hint.MESSAGE_DESCRIBE_SIMPLE_AIRS, ResMgr.getString(570360162), pauseHint);
				lastHintTime = time;
			}

			if (stat.to_win[LevelObjectives.SIMPLE_AIRS] > 0) {
				setState(STATE_SIMPLE_AIRS_DONE);
			}
		}
		break;

		case STATE_SIMPLE_AIRS_DONE: {
			if (time - stateStartedTime > 10000) {
				setState(STATE_DESCRIBE_COMPLEX_AIRS);
			}
		}
		break;

		case STATE_DESCRIBE_COMPLEX_AIRS: {
			if (time - lastHintTime > 16000) {
				Hint.setMessage(Hint.MESSAGE_DESCRIBE_COMPLEX_AIRS, ResMgr.getString(570360177), pauseHint);
				lastHintTime = time;
			}

			if (stat.to_win[LevelObjectives.COMPLEX_AIRS] > 0) {
				setState(STATE_COMPLEX_AIRS_DONE);
			}
		}
		break;

		case STATE_COMPLEX_AIRS_DONE: {
			if (time - stateStartedTime > 6000) {
				setState(STATE_YOU_HAVE_COMPLETED_TUTORIAL);
			}
		}
		break;

		case STATE_YOU_HAVE_COMPLETED_TUTORIAL: {
			// The state is not changed here, so onCompleteTutorial is called again on every later
			// tick until the state changes.
			if (time - stateStartedTime > 250) {
				stat.onCompleteTutorial();
			}
		}
		break;
		}
	}

	/**
	 * Goes through setState, which clears every unlock flag and restarts the 500 ms countdown but
	 * keeps time.
	 */
	static void reset() {
		setState(STATE_NONE);
	}
}
