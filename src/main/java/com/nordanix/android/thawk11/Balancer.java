package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

/**
 * The balance meter of the lip tricks. The balance leans further by itself,
 * faster the longer the lip lasts, and is kept with the left and right keys;
 * it is lost when the pointer reaches an end of the scale.
 * The lip scores and boosts by its time and accuracy (how near the middle it was kept).
 */
class Balancer {

	// longest lip balance (ms), saved with the awards
	static int longestBalance = 0;

	// the end of the scale; the balance runs from -EDGE to EDGE
	private static final int EDGE = 1024;

	// lean at the start, to either side
	private static final int START_LEAN = 128;

	// rate (fixed point, per second) at which a lean grows by itself, and its growth per second of balancing
	private static final int DRIFT = 1024;
	private static final int DRIFT_GROWTH = 102;

	// pointer speed from the keys (per second)
	private static final int PUSH = 1536;

	// beyond this lean the scale's end on that side shows the danger
	private static final int DANGER = 640;

	// a random jolt every JOLT_PERIOD ms, of JOLT / 2 to JOLT
	private static final int JOLT_PERIOD = 500;
	private static final int JOLT = 96;

	private static SG_Presenter meter;
	private static int scaleAnim, pointerAnim, leftDangerAnim, rightDangerAnim;

	private static boolean on = false;
	private static boolean lost = false;
	// the lean, from -EDGE (left end) to EDGE (right end)
	static int balance;
	private static int time;
	private static int timeToJolt;

	// sum of (EDGE - |balance|) * ms
	private static int accuracySum;

	private static int boostGiven;

	static void init(SG_Presenter presenter, int scale, int pointer, int leftDanger, int rightDanger) {
		meter = presenter;
		scaleAnim = scale;
		pointerAnim = pointer;
		leftDangerAnim = leftDanger;
		rightDangerAnim = rightDanger;
		on = false;
	}

	static void turnOn(boolean turnOn) {
		if (turnOn) {
			balance = (M.nextInt(2) == 0) ? START_LEAN : -START_LEAN;
			time = 0;
			timeToJolt = JOLT_PERIOD;
			accuracySum = 0;
			boostGiven = 0;
			lost = false;
		}
		on = turnOn;
	}

	static void tick(int deltaMS) {
		if (!on || lost) {
			return;
		}

		time += deltaMS;

		int speed = M.mul(balance, DRIFT + DRIFT_GROWTH * time / 1000);
		if (Input.isPressed(Input.K_GAME_LEFT)) {
			speed -= PUSH;
		} else if (Input.isPressed(Input.K_GAME_RIGHT)) {
			speed += PUSH;
		}
		balance += speed * deltaMS / 1000;

		timeToJolt -= deltaMS;
		if (timeToJolt <= 0) {
			timeToJolt += JOLT_PERIOD;
			int jolt = JOLT / 2 + M.nextInt(JOLT / 2 + 1);
			balance += (M.nextInt(2) == 0) ? jolt : -jolt;
		}

		if (balance >= EDGE || balance <= -EDGE) {
			balance = (balance > 0) ? EDGE : -EDGE;
			lost = true;
		}

		accuracySum += (EDGE - Math.abs(balance)) * deltaMS;
	}

	static boolean failed() {
		return lost;
	}

	// the boost earned since the last call
	static int checkScores() {
		if (!on) {
			return 0;
		}
		int boost = accuracySum / TricksData.LIP_BOOST_K - boostGiven;
		boostGiven += boost;
		return boost;
	}

	static int getScores() {
		return getTime() * getAccuracy() / TricksData.LIP_SCORE_K;
	}

	// ms balanced
	static int getTime() {
		return time;
	}

	// mean nearness to the middle, 1024 when always there
	static int getAccuracy() {
		return (time > 0) ? accuracySum / time : 0;
	}

	static boolean isVisible() {
		return on;
	}

	// draws the meter above the skater standing at x, y; the near skater is drawn bigger
	static void draw(Graphics g, int x, int y, boolean farSide) {
		meter.setAnimation(scaleAnim, false);
		meter.bounds();
		int scaleWidth = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		int scaleX = x - SG_Presenter.boundsResult[SG_Presenter.BOUNDS__X0] - scaleWidth / 2;
		int scaleY = y - (farSide ? 2 : 3) * SkaterHalfPipe.TONY_HALF_HEIGHT_PIXELS
				- SG_Presenter.boundsResult[SG_Presenter.BOUNDS__Y1];
		meter.draw(g, scaleX, scaleY);

		if (balance <= -DANGER || balance >= DANGER) {
			meter.setAnimation((balance < 0) ? leftDangerAnim : rightDangerAnim, false);
			meter.draw(g, scaleX, scaleY);
		}

		meter.setAnimation(pointerAnim, false);
		meter.bounds();
		int pointerWidth = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		int pointerX = x - SG_Presenter.boundsResult[SG_Presenter.BOUNDS__X0] - pointerWidth / 2
				+ balance * ((scaleWidth - pointerWidth) / 2) / EDGE;
		meter.draw(g, pointerX, scaleY);
	}
}
