/*
 * Runs one half-pipe level: it builds the ramp, skater, HUD and powerup sprites, then each tick
 * advances a skater state machine and draws the scene. Positions are world units. x runs across
 * the pipe, positive on the far wall and negative on the near wall, with a flat bottom for |x| ≤
 * S; y is height and z runs along the pipe from 0 to FULL_WIDTH. tick advances time, powerups,
 * sideways motion and drag, then calls one per-state method; these change state only through
 * setState, which sets each state's entry speeds, positions and animations. Scores go through
 * FlyingScores and trick counts through LevelStats, and checkLevelEnd compares them with the level
 * objectives after every tick. Static mode flags chosen beforehand shape final_init, which must
 * run before tick or paint.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

class SkaterHalfPipe extends M {

	public static final int SCREEN_SHIFT_ON_Z = 13;

	/**
	 * Length of the pipe along z in world units, set in initSomePipeParams from the ramp image
	 * width and copied to Powerup; update_vz keeps z between RAMP_MARGIN and FULL_WIDTH -
	 * RAMP_MARGIN.
	 */
	static int FULL_WIDTH;

	/**
	 * World units per screen pixel along z; FULL_WIDTH and the cloud offset are converted with it.
	 */
	static final int PIXEL_SIZE = 27;

	/**
	 * Size of the pws array; ticking and painting skip any slot whose anim is null.
	 */
	private static final int POWERUPS_NUM = 8;


	/**
	 * Photographer mode replaces player input with random choices and automatic weaving, and paint
	 * leaves out the HUD.
	 */
	static boolean photographerMode = false;
	/**
	 * Tutorial mode takes the allowed trick flags from Tutorial and shows hints about falling and
	 * balancing.
	 */
	static boolean tutorialMode = false;
	static boolean freerideMode = false;
	/**
	 * In crowd teaser mode a trick scores nothing unless CrowdTeaser.onTrick accepts it.
	 */
	static boolean crowdTeaserMode = false;


	/**
	 * Recomputed in final_init from the mode and the objectives; they decide which texts
	 * drawHudTexts shows.
	 */
	static boolean accountScores = false;
	static boolean showComplexAirsCounter = false;
	static boolean showTrickChainsCounter = false;
	static boolean showCrowdTeaserTricksCounter = false;

	/**
	 * Which trick families the player or the AI may start; tickSpeedMeter rewrites all four every
	 * tick from the current energy.
	 */
	static boolean allowedLips = false;
	static boolean allowedSlides = false;
	static boolean allowedSimpleAirs = false;
	static boolean allowedComplexAirs = false;

	/**
	 * prevState is the state before the last setState; entry steps read it, for example to tell
	 * whether a quarter is being climbed or descended.
	 */
	int prevState;
	int state;
	/**
	 * stateStartedTime is the game time of the last setState, and tickStateLocationAir measures
	 * flight time from it.
	 */
	int stateStartedTime;
	int time;

	// ...loading level & stuff
	static int locationSelected;
	static int levelSelected;

	/**
	 * Extra height banked from tricks, powerups, the balancer and leftover lip speed; entering the
	 * bottom turns it into speed through v² += 2·G·boost, and several events clear or halve it.
	 */
	int boostAccumulator = 0;

	/**
	 * Velocities along x, y and z; each tick adds mul(v, deltaMS) to the matching position.
	 */
	int vx;
	int vy;
	int vz;
	public final static int x_position_farer = 35840;
	public final static int x_position_nearer = 15360;
	final static int drawMathPosition = 0;

	/**
	 * The sign of x also chooses the sprite: tony_anim on the far wall, big_tony_anim on the near
	 * wall.
	 */
	int x;
	int y;
	int z;

	/**
	 * Parallax ratios scaled so that 1024 moves a background as far as the pipe; computed in
	 * initSomePipeParams.
	 */
	public int z_ratio_farer;
	public int z_ratio_nearer;
	
	/**
	 * Null in freeride mode; otherwise built in final_init and checked every tick by
	 * checkLevelEnd.
	 */
	public ComplexLevelObjectives objectives = null;

	public LevelStats levelStats = null;
	/**
	 * Air tricks of the current chain, at most 25; the count resets on entering
	 * STATE_LOCATION_VERT_PART or STATE_HEAD_OVER_HEELS.
	 */
	private Trick[] chain_air_tricks = new Trick[25];
	private byte chain_air_tricks_current = 0;

	/**
	 * Chain multiplier: each new trick adds one, minus one for every earlier copy of it in the
	 * chain, and it never goes below zero.
	 */
	private int chain_air_tricks_bonus = 0;

	/**
	 * Trick being prepared or performed; drawHudTexts shows its name over the skater while it is
	 * set, and scoring a trick clears it.
	 */
	Trick nextTrick;

	/**
	 * One presenter shared by several drawing methods, each of which sets the animation it needs
	 * before drawing: 0 far background, 3 and 4 the two pipe halves, 5 the cloud roof.
	 */
	SG_Presenter ramp;
	
	/**
	 * tony_anim draws the skater on the far wall (x > 0) and big_tony_anim draws him on the near
	 * wall; final_init creates both.
	 */
	private static SG_Presenter tony_anim = null;
	private static SG_Presenter big_tony_anim = null;
	private static SG_Presenter ui_balancer = null;
	private static SG_Presenter ui_speed = null;

	private static SG_Presenter cut_scene = null;
	private static SG_Presenter trickIcons = null;
	private static Powerup[] pws = null;

	/**
	 * Pairs of (archetype, character) that dumpAllGamePlayArchetypes passes on; entries 2 and 3
	 * also pick the cut-scene presenter.
	 */
	public static int[] loading_data = null;
	/**
	 * When set, the next tick builds and shows the objectives hint once and then clears the flag.
	 */
	static boolean showObjectivesHint = false;

	/**
	 * Skater's screen position, refreshed after each state step; flying scores and the gong hit
	 * test are placed relative to it.
	 */
	public static int scrTonyX;
	public static int scrTonyY;
	public static int screen_shift_y_farer;
	public static int screen_shift_y_nearer;

	SG_Presenter rampGongBoom;

	SG_Presenter rampNearBg;

	/**
	 * Read from the far pipe image bounds and passed to Camera.init.
	 */
	int ramp_height;

	/**
	 * Pixel size of the cloud roof image, used to tile the clouds and wrap their offset.
	 */
	int roof_width;
	int roof_height;
	int back_nearer_width;
	int back_farer_width;
	int back_far_height;

	/**
	 * Height of the near pipe image, passed to Camera.init.
	 */
	static int nearQuarterPictHeight;
	/**
	 * Half the skater's height in pixels; the gong hit test measures from the skater's middle
	 * rather than his anchor point.
	 */
	static final int TONY_HALF_HEIGHT_PIXELS = 37;
	/**
	 * Last result of objectives.getProgressStatus; any nonzero value ends play through
	 * checkLevelEnd.
	 */
	int status;

	/**
	 * S is the half-width of the flat bottom, R the rise of the curved part up to the vertical
	 * wall at |x| = S + R, and H the height of that wall, so the lip sits at y = R + H.
	 */
	static final int S = 4096;
	static final int R = 2560;

	/**
	 * Fractions of MAX_POWER, on a scale where 1024 is all of it, that bound the green and yellow
	 * bands of the meter and of the allowed tricks.
	 */
	private final int K_POWER_GREEN_MAX = 204;
	private final int K_POWER_YELLOW_MAX = 512;
	/**
	 * Energy that fills the meter; tickSpeedMeter divides power by it to get meterVal.
	 */
	private final int MAX_POWER = mul(1024, mul(G, 23245));
	private final int POWER_GREEN_MAX = mul(K_POWER_GREEN_MAX, MAX_POWER);

	private final int POWER_YELLOW_MAX = mul(K_POWER_YELLOW_MAX, MAX_POWER);

	/**
	 * Gain that turns the current speed into sideways vz while steering.
	 */
	static final int MANOEUVRE_GAIN = 0x99;

	/**
	 * RAMP_MARGIN is the hard limit for z at both ends; MARGIN_ACCEL pushes back within H/2 of
	 * each end.
	 */
	static final int RAMP_MARGIN = 0x200;

	static final int RAMP_ACCEL_MARGIN = 0x0400;
	static final int MARGIN_ACCEL = 0x0A00;

	/**
	 * Sideways speed during a slide; in photographer mode the banked boost is also scaled by it at
	 * the bottom.
	 */
	static final int SLIDE_SPEED = R;
	static final int FRICTION_ACCEL = 0xA00;

	/**
	 * MIN_VZ is both the dead zone below which vz becomes zero and the speed given after bouncing
	 * off an end.
	 */
	static final int MIN_VZ = 0x600;
	static final int MIN_JUMP_HEIGHT = 0x333;
	static final int H = 2048;

	static final int MAX_HEIGHT = 0x7000;

	/**
	 * Gravity for every vertical step and for the energy terms G·h.
	 */
	static final int G = 10035;
	static final int AIR_RESISTANCE = 4;

	static final int MAX_POWER_K = 0x0400;

	/**
	 * Trig values scaled so that 1024 is 1.0: 723/1024 ≈ 0.707 for 45°, and 946/1024 ≈ 0.924 and
	 * 392/1024 ≈ 0.383 for 22.5°.
	 */
	static final int SIN_45_DEG = 0x02D3;
	static final int COS_45_DEG = 0x02D3;

	static final int SIN_22_5_DEG = 392;

	static final int COS_22_5_DEG = 946;

	/**
	 * Same scale: 423/1024 ≈ 0.413 and 2467/1024 ≈ 2.41, used to put x back onto the slope lines.
	 */
	static final int TAN_22_5_DEG = 423;
	static final int COT_22_5_DEG = 2467;

	/**
	 * Tricks offered in the advanced-air menu; the two icon arrays below run parallel to it and
	 * hold the highlighted and the plain icon frame for each entry.
	 */
	Trick[] advAirTricks = new Trick[] { Trick.TRICK_FAR_AIR_SUPERMAN, Trick.TRICK_FAR_AIR_AIRWALK,
			Trick.TRICK_FAR_AIR_TONY900, Trick.TRICK_FAR_AIR_HEELFLIPINDY, Trick.TRICK_FAR_AIR_ROCKETAIR,
			Trick.TRICK_FAR_AIR_TOPTART, };
	int[] advAirTricksIconSelected = new int[] { 3, 5, 1, 6, 8, 10, };
	int[] advAirTricksIconNotSelected = new int[] { 2, 4, 0, 7, 9, 11, };

	/**
	 * Menu cursor into advAirTricks; the field below holds the game time of its last step.
	 */
	int currentSelectedAirTrick = 0;

	int switchTimeSelectedAirTrick = 0;
	/**
	 * Flight time predicted on entering STATE_LOCATION_AIR, used to centre the idle air animation
	 * within the flight.
	 */
	int expectedTimeInAir;

	// Animation controlling state variables
	boolean slideAnimationSet = false;

	boolean lipAnimationSet = false;

	// Simple Physics state keeping variables
	boolean boosted = false;

	/**
	 * Skater states; setState runs each one's entry step and tick dispatches to its per-state
	 * method.
	 */
	final static int STATE_NONE = 0;
	final static int STATE_LOCATION_BOTTOM = 1;

	final static int STATE_LOCATION_HIGH_QUARTER = 2;

	final static int STATE_LOCATION_LOW_QUARTER = 3;
	final static int STATE_LOCATION_VERT_PART = 4;
	final static int STATE_IDLE_LOCATION_ABOVE = 5;
	final static int STATE_START_MOVING_LOCATION_ABOVE = 6;
	final static int STATE_LOCATION_AIR = 7;

	final static int STATE_LOCATION_AIR_TRICK = 8;
	final static int STATE_LOCATION_RAMP_SLIDE_TRICK = 9;
	final static int STATE_HEAD_OVER_HEELS = 10;
	final static int STATE_LOCATION_ON_THE_ROOF = 11;
	final static int STATE_HEAD_OVER_HEELS_STOPPED = 12;

	final static int STATE_SELECT_ADVANCED_AIR_TRICK = 13;

	final static int STATE_LOCATION_RAMP_LIP_TRICK = 15;
	/**
	 * Lets photographer mode roll for a ramp trick only once per visit to the vertical wall.
	 */
	boolean ai_vert_part_made_decision = false;

	// Parallax clouds
	int CLOUDS_SPEED = 0x654;
	int cloudStartingPointX = 0;

	// Speed meter specific data
	private int meterVal = 0, meterCurAnim = 0;

	private boolean hasBoostedAfterFillingMeter = false;

	// Tricks Level Execution variables
	private boolean clockReversed;
	private int timeLeft;

	/**
	 * Near-wall air uses a lower, faked vertical speed: the real vy² scaled by the speed factor,
	 * plus the speed needed for a jump of FAKE_SPEED_NEAR_RAMP_JUMP_HEIGHT.
	 */
	static final int FAKE_SPEED_NEAR_RAMP = 1;
	static final int FAKE_SPEED_NEAR_RAMP_REAL_SPEED_FACTOR = 0x66;
	static final int FAKE_SPEED_NEAR_RAMP_JUMP_HEIGHT = 0x400;

	/**
	 * Real vy at a near-wall take-off; it is restored on landing back on the wall and read by the
	 * speed meter while in the air.
	 */
	private int save_vy_for_FAKE_SPEED_NEAR_RAMP;

	/**
	 * Picks resources for the selected location: loading_data entries 0 and 1 name the ramp
	 * archetype, entries 2 and 3 the cut scene, and the two ramp archetypes of the other locations
	 * are passed to dumpArchetypeCharacter. Any other location keeps the defaults, but
	 * initHalfPipe later throws for it.
	 */
	public SkaterHalfPipe() {
		loading_data = new int[] { 2, 0, 15, 0, 16, 0, 17, 0, 18, 0, 5, 0, 6, 0, 7, 0, 9, 0, 11, 0, 8, 0, 10,
				0, 13, 0, 12, 0, 14, 0, };
		switch (locationSelected) {
			case 0:
				SG_Home.dumpArchetypeCharacter(3, 0);
				SG_Home.dumpArchetypeCharacter(4, 0);
				break;
			case 1:
				loading_data[0] = 3;
				loading_data[1] = 0;
				SG_Home.dumpArchetypeCharacter(2, 0);
				SG_Home.dumpArchetypeCharacter(4, 0);
				break;
			case 2:
				loading_data[0] = 4;
				loading_data[1] = 0;
				SG_Home.dumpArchetypeCharacter(2, 0);
				SG_Home.dumpArchetypeCharacter(3, 0);
				break;
		}
		switch (locationSelected) {
			case 0:
				RoofCutScene.cut_scene_bg_colour = 6573932;
				break;
			case 1:
				RoofCutScene.cut_scene_bg_colour = 1649479;
				loading_data[2] = 16;
				loading_data[3] = 0;
				break;
			case 2:
				RoofCutScene.cut_scene_bg_colour = 13694207;
				loading_data[2] = 17;
				loading_data[3] = 0;
				break;
		}
	}

	/**
	 * Creates three presenters on the location's ramp archetype (locations 0, 1 and 2 use
	 * archetypes 2, 3 and 4) and measures the sprites; any other location throws.
	 */
	void initHalfPipe(int locationSelected) {
		int archetype, character;

		switch (locationSelected) {
			case 0:
				archetype = 2;
				character = 0;
				break;
			case 1:
				archetype = 3;
				character = 0;
				break;
			case 2:
				archetype = 4;
				character = 0;
				break;
			default:
				throw new RuntimeException();
		}

		ramp = new SG_Presenter(archetype, character);
		rampGongBoom = new SG_Presenter(archetype, character);
		rampNearBg = new SG_Presenter(archetype, character);
		// Measures the pipe and background sizes; it needs ramp, created just above.
		initSomePipeParams();

		ramp.setAnimation(5);
		ramp.bounds();
		roof_width = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		roof_height = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__H];

		// The gong starts in its finished state, which drawBackGroundNear reads as ready to be
		// hit.
		rampGongBoom.setAnimation(2, false);
		rampGongBoom.finish();
		rampNearBg.setAnimation(1, true);

		scrTonyY = 0;
		scrTonyX = 0;
	}

	/**
	 * Reads sizes from several ramp animations through the shared SG_Presenter.boundsResult, so
	 * each value must be copied before the next bounds() call overwrites it.
	 */
	private final void initSomePipeParams() {
		ramp.setAnimation(4);
		ramp.bounds();

		int ramp_width_pixels = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		// Drops 26 pixels from the ramp width before converting to world units; for example, a
		// 300-pixel ramp gives (300 - 26) · 27 = 7398.
		FULL_WIDTH = (ramp_width_pixels - 26) * PIXEL_SIZE;
		ramp_height = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__Y1];

		ramp.setAnimation(3);
		ramp.bounds();
		nearQuarterPictHeight = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__H];

		ramp.setAnimation(1);
		ramp.bounds();
		back_nearer_width = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		
		// Parallax ratio on the 1024 scale: a 400-pixel ramp, 240-pixel canvas and 320-pixel
		// background give (80 << 10) / 160 = 512, so the background moves half as far as the pipe.
		// Equal ramp and canvas widths would divide by zero.
		int tmp_1 = (back_nearer_width - Control.canvasWidth) << 10;
		z_ratio_nearer = tmp_1 / (ramp_width_pixels - Control.canvasWidth);

		ramp.setAnimation(0);
		ramp.bounds();
		back_farer_width = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		back_far_height = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__H];
		
		tmp_1 = (back_farer_width - Control.canvasWidth) << 10;
		z_ratio_farer = tmp_1 / (ramp_width_pixels - Control.canvasWidth);
	}

	/**
	 * Records an air trick, extends the chain and scores chain bonus × trick score × crowd factor
	 * at the skater's screen position.
	 */
	private void onAirTrick(Trick trickID) {
		levelStats.onAirTrick(trickID);

		int crowdTeaserBonus = 1;
		if (crowdTeaserMode) {
			crowdTeaserBonus = CrowdTeaser.onTrick(trickID) ? 1 : 0;
		}
		
		// Past 25 tricks the chain stops growing, but the last bonus still multiplies each score.
		if (chain_air_tricks_current < chain_air_tricks.length) {
			chain_air_tricks[chain_air_tricks_current] = trickID;
			chain_air_tricks_bonus++;
			// Check for duplication
			for (int i = 0; i < chain_air_tricks_current; i++) {
				if (chain_air_tricks[i] == trickID) {
					chain_air_tricks_bonus--;
				}
			}
			chain_air_tricks_current++;
			if (chain_air_tricks_bonus < 0) {
				chain_air_tricks_bonus = 0;
			}
		}

		int points = trickID.getScore();

		// A bonus of 2 plays effect animation 1; a bonus of 3 or more plays animation 0.
		if (chain_air_tricks_bonus > 1) {
			if (!Control.disableSoundInGame) {
				DeviceSound.playSound(184549744, false);
			}

			int boom_anim = 1;
			if (chain_air_tricks_bonus > 2) {
				boom_anim = 0;
			}

			VisualEffect.setAnimation(boom_anim);
			VisualEffect.start();
		}

		// A trick the crowd teaser rejects scores zero but still banks its boost.
		FlyingScores.addScore(chain_air_tricks_bonus * points * crowdTeaserBonus, 0, scrTonyX, scrTonyY);
		boostAccumulator += trickID.getBoost();
		nextTrick = null;
	}

	/**
	 * Callers pass nextTrick, so the stats and the score refer to the same trick.
	 */
	private void onSlideTrick(Trick trickID) {
		levelStats.onSlideTrick(nextTrick);
		onRampTrick(trickID, trickID.getScore());
	}

	/**
	 * Outside photographer mode, a longer balance becomes the new record, and balances over 5000
	 * ms show a record hint outside the tutorial; the trick is then logged and scored.
	 */
	private void onLipTrick(Trick trickID, int points, int duration, int accuracy) {
		if (!photographerMode && duration > Balancer.longestBalance) {
			if (duration > 5000 && !tutorialMode) {
				TextUtils.tmp_buf.setLength(0);
				// Formats the duration as seconds with one decimal; for example, 6480 ms gives
				// 6.4.
				TextUtils.tmp_buf.append(duration / 1000).append('.').append((duration % 1000) / 100);
				String s = GluString.replace(ResMgr.getString(570360245), "%0", TextUtils.tmp_buf.toString());
				TextUtils.tmp_buf.append(ResMgr.getString(570360245));
				Hint.setMessage(Hint.MESSAGE_NEW_LIP_RECORD, s, false);
			}

			Balancer.longestBalance = duration;
		}

		levelStats.onLipTrick(nextTrick, duration, accuracy);
		onRampTrick(trickID, points);
	}

	/**
	 * Shared scoring for slides and lips: there is no chain multiplier, the crowd factor still
	 * applies, and the trick's boost is banked.
	 */
	private void onRampTrick(Trick trickID, int points) {
		if (!Control.disableSoundInGame) {
			DeviceSound.playSound(184549734, false);
		}
		boostAccumulator += trickID.getBoost();

		int crowdTeaserBonus = 1;
		if (crowdTeaserMode) {
			crowdTeaserBonus = CrowdTeaser.onTrick(trickID) ? 1 : 0;
		}

		int chain_ramp_tricks_bonus = 1;
		FlyingScores.addScore(points * chain_ramp_tricks_bonus * crowdTeaserBonus, 0, scrTonyX, scrTonyY);
		nextTrick = null;
	}

	/**
	 * Advances each active powerup and applies its effect when the skater comes close enough in
	 * 3D.
	 */
	private void tickPowerups(int deltaMS) {
		for (int i = 0; i < POWERUPS_NUM; ++i) {
			if (pws[i].anim != null) {
				Powerup p = pws[i];
				p.tick(deltaMS);
				// detecting if Tony took them
				int deltaX = x - p.x;
				int deltaY = y - p.y;
				int deltaZ = z - p.z;
				// Squared distance in world units compared with 0x400; only a spawned powerup
				// counts.
				if ((mul(deltaX, deltaX) + mul(deltaY, deltaY) + mul(deltaZ, deltaZ) < 0x400)
						&& p.isSpawned()) {
					p.setTaken();

					switch (p.getID()) {
						// Bonus score
						case 2:
							boostAccumulator += 0xA00;

							if (!Control.disableSoundInGame) {
								DeviceSound.playSound(184549853, false);
							}
							FlyingScores.addScore(5, 0, scrTonyX, scrTonyY);
							break;
						// BIRD HIT!
						case 0:
							// A bird stops sideways and horizontal motion, halves vy and the
							// banked boost, and cancels any air trick in progress without scoring
							// it.
							vz = 0;
							vx = 0;
							vy /= 2;
							boostAccumulator /= 2;

							levelStats.onBirdsHit();

							if (!Control.disableSoundInGame) {
								DeviceSound.playSound(184549658, false);
							}

							if (state == STATE_LOCATION_AIR_TRICK) {
								nextTrick = null;
								setState(STATE_LOCATION_AIR);
							}
							break;
					}
				}
			}
		}
	}

	/**
	 * Projects each active powerup with the same Camera mapping as the skater: screen x from z,
	 * screen y from x and y.
	 */
	private void paintPowerups(Graphics g) {
		for (int i = 0; i < POWERUPS_NUM; ++i) {
			if (pws[i].anim != null) {
				Powerup p = pws[i];
				int scrX = Camera.get_x(p.z);
				int scrY = Camera.get_y(p.x, p.y);
				p.paint(g, scrX, scrY);
			}
		}
	}

	/**
	 * Passes each (archetype, character) pair of loading_data to SG_Home.dumpArchetypeCharacter,
	 * then requests garbage collection; the constructor must have filled loading_data.
	 */
	public static void dumpAllGamePlayArchetypes() {
		for (int i = 0; i < loading_data.length / 2; ++i) {
			SG_Home.dumpArchetypeCharacter(loading_data[i * 2], loading_data[i * 2 + 1]);
		}
		System.gc();
	}
    
	/**
	 * Builds everything a level needs, in an order the code relies on. objectives and levelStats
	 * must exist before Photographer and CrowdTeaser receive them. initHalfPipe must measure the
	 * pipe before Powerup.FULL_WIDTH and Camera.init read the sizes. The presenters must exist
	 * before the final setState animates tony_anim.
	 */
	public void final_init() {

		M.setSeed(System.currentTimeMillis());

		Trick.loadTrickNames();
		StringsCache.init();

		if (!freerideMode) {
			objectives = LevelObjectivesFactory.create(locationSelected, levelSelected);
		} else {
			objectives = null;
		}

		// Both limits are checked; when both are finite, the base limit is read second and sets
		// the countdown. Integer.MAX_VALUE means no limit.
		clockReversed = false;
		if (objectives != null) {
			int tmp = 0;
			tmp = objectives.expert.limits[LevelObjectives.TIME];
			if (tmp < Integer.MAX_VALUE) {
				clockReversed = true;
				timeLeft = tmp;
			}
			tmp = objectives.base.limits[LevelObjectives.TIME];
			if (tmp < Integer.MAX_VALUE) {
				clockReversed = true;
				timeLeft = tmp;
			}
		}

		// Score is shown in freeride, or when either objective tier aims for a score; each counter
		// likewise appears only when some tier aims for it.
		accountScores = freerideMode
				|| (!freerideMode && objectives != null && (objectives.base.aims[LevelObjectives.SCORE] > 0 || objectives.expert.aims[LevelObjectives.SCORE] > 0));
		showComplexAirsCounter = (!freerideMode && objectives != null && (objectives.base.aims[LevelObjectives.COMPLEX_AIRS] > 0 || objectives.expert.aims[LevelObjectives.COMPLEX_AIRS] > 0));
		showTrickChainsCounter = (!freerideMode && objectives != null && (objectives.base.aims[LevelObjectives.TRICK_CHAINS] > 0 || objectives.expert.aims[LevelObjectives.TRICK_CHAINS] > 0));
		showCrowdTeaserTricksCounter = (crowdTeaserMode && !freerideMode && objectives != null && (objectives.base.aims[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED] > 0 || objectives.expert.aims[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED] > 0));

		levelStats = new LevelStats();

		initHalfPipe(locationSelected);

		tony_anim = new SG_Presenter(5, 0);
		big_tony_anim = new SG_Presenter(6, 0);
		big_tony_anim.setAnimation(0, false);
		ui_balancer = new SG_Presenter(7, 0);
		Balancer.init(ui_balancer, 0, 1, 2, 3);

		SG_Presenter ui_foto = new SG_Presenter(9, 0);
		Photographer.init(ui_foto, levelStats, objectives);

		Hint.init(new SG_Presenter(11, 0));

		ui_speed = new SG_Presenter(8, 0);
		ui_speed.setAnimation(0, false);
		ui_speed.bounds();
		// The meter image size fixes the geometry used by drawSpeedMeter.
		ui_speed_width = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__W];
		ui_speed_height = SG_Presenter.boundsResult[SG_Presenter.BOUNDS__H];

		// The cut-scene resources come from loading_data entries 2 and 3, which the constructor
		// chose per location.
		cut_scene = new SG_Presenter(loading_data[2], loading_data[3]);
		cut_scene.setAnimation(0, false);
		RoofCutScene.cut_scene = cut_scene;

		trickIcons = new SG_Presenter(13, 0);

		VisualEffect.init();

		// Slots 0 and 2 are always set up at the far wall (x = S + R), at heights R and R + H.
		// Slots 4 and 5 depend on location and level, and the other slots are never initialised.
		Powerup.FULL_WIDTH = FULL_WIDTH;
		pws = new Powerup[POWERUPS_NUM];
		for (int i = 0; i < POWERUPS_NUM; ++i) {
			pws[i] = new Powerup();
		}

		pws[0].init(2, 2, 0, 25000);
		pws[0].x = S + R;
		pws[0].y = R;
		pws[2].init(2, 2, 0, 25000);
		pws[2].x = S + R;
		pws[2].y = R + H;

		// Location 0 level 0 gets neither slot 4 nor slot 5, and location 2 level 1 gets only slot
		// 5.
		switch (locationSelected) {
			case 0:
				switch (levelSelected) {
					case 0:
						break;
					case 1:
						pws[4].init(0, 1, H, 50000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						break;
					case 2:
						pws[4].init(0, 1, H, 10000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						break;
					case 3:
						pws[4].init(0, 1, H, 25000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						break;
				}
				break;
			case 1:
				switch (levelSelected) {
					case 0:
						pws[4].init(0, 1, H, 20000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						break;
					case 1:
						pws[4].init(0, 1, H, 20000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						break;
					case 2:
						pws[4].init(0, 1, H, 20000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						break;
					case 3:
						pws[4].init(0, 1, H, 20000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						pws[5].init(0, 1, -H, 50000);
						pws[5].x = S + R;
						pws[5].y = 19114;
						pws[5].z = 0 * S;
						break;
				}
				break;
			case 2:
				switch (levelSelected) {
					case 0:
						pws[4].init(0, 1, H, 15000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						pws[5].init(0, 1, -H, 25000);
						pws[5].x = S + R;
						pws[5].y = 19114;
						pws[5].z = 0 * S;
						break;
					case 1:
						pws[5].init(0, 1, -H, 25000);
						pws[5].x = S + R;
						pws[5].y = 19114;
						pws[5].z = 0 * S;
						break;
					case 2:
						pws[4].init(0, 1, H, 20000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						pws[5].init(0, 1, -H, 50000);
						pws[5].x = S + R;
						pws[5].y = 19114;
						pws[5].z = 0 * S;
						break;
					case 3:
						pws[4].init(0, 1, H, 25000);
						pws[4].x = S + R;
						pws[4].y = 7 * H;
						pws[4].z = 0 * S;
						pws[5].init(0, 1, -H, 50000);
						pws[5].x = S + R;
						pws[5].y = 19114;
						pws[5].z = 0 * S;
						break;
				}
				break;
		}

		// Freeride sets both slots whatever the level choice above did.
		if (freerideMode) {
			pws[4].init(0, 1, H, 50000);
			pws[4].x = S + R;
			pws[4].y = 7 * H;
			pws[4].z = 0 * S;
			pws[5].init(0, 1, -H, 250000);
			pws[5].x = S + R;
			pws[5].y = 19114;
			pws[5].z = 0 * S;
		}

		FlyingScores.init();

		// Camera needs the pipe geometry measured in initHalfPipe.
		Camera.init(Control.canvasHeight, (R + H), S + R, ramp_height, nearQuarterPictHeight, 90, 50);

		FlyingScores.clearScore();
		Tutorial.reset();
		CrowdTeaser.init(levelStats);

		if (photographerMode && locationSelected == 0) {
			Hint.setMessage(Hint.MESSAGE_DESCRIBE_PHOTOGRAPHER_CONTROLS1, ResMgr.getString(570360135), true);
		}

		if (crowdTeaserMode) {
			Hint.setMessage(Hint.MESSAGE_DESCRIBE_CROWDTEASER, ResMgr.getString(570360284), true);
		}

		if (freerideMode) {
			Hint.setMessage(Hint.MESSAGE_FREERIDE_START, ResMgr.getString(570360122), true);
		}

		switch (locationSelected) {
			case 0:
				CLOUDS_SPEED = 0x654;
				break;
			case 2:
				CLOUDS_SPEED = 0x654;
				break;
			case 1:
				CLOUDS_SPEED = 0;
				break;
		}

		prevState = STATE_NONE;
		// Places the skater at the far lip, centred along z, with zero speed and boost.
		setState(STATE_IDLE_LOCATION_ABOVE);
	}

	/**
	 * Releases the static helpers set up in final_init and drops the objectives; the presenters
	 * and pws are left as they are.
	 */
	public void free() {
		FlyingScores.release();
		Hint.release();
		Photographer.release();
		objectives = null;
		VisualEffect.release();
		StringsCache.release();
	}

	/**
	 * Switches state and runs the new state's entry step: resets, redirection of velocity onto the
	 * new surface, and animations. The tick methods rely on these entry steps, so state should
	 * change only through here.
	 */
	void setState(int newState) {
		stateStartedTime = time;
		prevState = state;
		state = newState;

		switch (state) {
			case STATE_IDLE_LOCATION_ABOVE:
				vx = 0;
				vy = 0;
				vz = 0;

				x = S + R;
				y = R + H;
				z = FULL_WIDTH / 2;

				boostAccumulator = 0;

				tony_anim.setAnimation(20, true);
				Photographer.dataMiscBuf.tonyHasFallen = false;
				break;
			case STATE_START_MOVING_LOCATION_ABOVE:
				tony_anim.setAnimation(21, false);

				if (!Control.disableSoundInGame) {
					DeviceSound.playSound(184549671, false);
				}

				Tutorial.hasStartedMoving = true;
				break;
			// Turns banked boost into speed at the bottom: v² = vx² + vy² + 2·G·boost, floored at
			// G·10854, then sends all of it horizontally in the current direction of travel.
			case STATE_LOCATION_BOTTOM:
				boolean vx_sign = vx > 0;
				int velocity_sq = mul(vx, vx) + mul(vy, vy);
				velocity_sq += 2
						* mul(G, (photographerMode ? mul(SLIDE_SPEED, boostAccumulator) : boostAccumulator));
				boostAccumulator = 0;

				int min_velocity_sq = mul(G, 10854);
				velocity_sq = (velocity_sq < min_velocity_sq) ? min_velocity_sq : velocity_sq;
				int velocity = sqrt_fxp(velocity_sq);

				// Zeroing vy and y starts the flat bottom exactly at ground level.
				vy = 0;
				vx = (vx_sign) ? velocity : -velocity;
				y = 0;

				if (vx < 0) {
					big_tony_anim.setAnimation(1, false);
				}

				break;
			// Redirects the whole speed along the steep slope, upward when arriving from the low
			// quarter and downward otherwise, and snaps x onto its line x = ±(S + R - (R - y)·tan
			// 22.5°).
			case STATE_LOCATION_HIGH_QUARTER:
				boosted = false;

				velocity = sqrt_fxp(mul(vx, vx) + mul(vy, vy));
				int moving_up = (prevState == STATE_LOCATION_LOW_QUARTER) ? 1 : -1;
				int x_sign = (x > 0) ? 1 : -1;
				vy = moving_up * mul(COS_22_5_DEG, velocity);
				vx = x_sign * moving_up * mul(SIN_22_5_DEG, velocity);
				x = x_sign * (S + R - mul(R - y, TAN_22_5_DEG));

				// The animation depends on whether the direction of travel points toward or away
				// from the current wall side.
				int cur_anim;
				if (vy > 0) {
					cur_anim = (x <= 0) ? 1 : 7;
				} else {
					cur_anim = (x >= 0) ? 1 : 7;
				}

				tony_anim.setAnimation(cur_anim);

				if (vx < 0) {
					if (x < 0) {
						big_tony_anim.setAnimation(0, false);
					}
				}
				break;
			// Same redirection on the gentle slope, whose line is x = ±(S + y·cot 22.5°); at y = 0
			// this gives x = ±S, the edge of the bottom, and the speed points up the slope when
			// coming from the bottom.
			case STATE_LOCATION_LOW_QUARTER:
				velocity = sqrt_fxp(mul(vx, vx) + mul(vy, vy));
				moving_up = (prevState == STATE_LOCATION_BOTTOM) ? 1 : -1;
				x_sign = (x > 0) ? 1 : -1;
				vy = moving_up * mul(SIN_22_5_DEG, velocity);
				vx = x_sign * moving_up * mul(COS_22_5_DEG, velocity);
				x = x_sign * (S + mul(y, COT_22_5_DEG));
				break;
			// Closes the air chain, logging it when it held two or more tricks, and snaps x to the
			// wall; a rising skater gets all of his speed as vy, and vx is dropped.
			case STATE_LOCATION_VERT_PART:
				nextTrick = null;

				if (chain_air_tricks_current >= 2) {
					levelStats.onChainMade(chain_air_tricks_current, chain_air_tricks_bonus);
				}

				chain_air_tricks_current = 0;
				chain_air_tricks_bonus = 0;

				ai_vert_part_made_decision = false;

				x = (x > 0) ? S + R : -(S + R);
				if (vy > 0) {
					velocity_sq = mul(vx, vx) + mul(vy, vy);
					vy = sqrt_fxp(velocity_sq);
				}
				vx = 0;

				if (vy > 0) {
					cur_anim = (x <= 0) ? 4 : 10;
				} else {
					cur_anim = (x >= 0) ? 4 : 10;
				}

				tony_anim.setAnimation(cur_anim);

				// Rising with no sideways motion, he gets MIN_VZ away from the nearer end, or a
				// random direction in the middle.
				if (vy > 0 && vz == 0) {
					vz = (z <= H) ? MIN_VZ : (z >= FULL_WIDTH - H) ? -MIN_VZ
							: (nextInt(2) == 0) ? MIN_VZ : -MIN_VZ;
				}
				// Landing back on the near wall from the air restores the real speed saved at
				// take-off, undoing the faked lower jump.
				if (prevState == STATE_LOCATION_AIR) {
					if (x < 0) {
						if (vy < 0) {
							vy = -save_vy_for_FAKE_SPEED_NEAR_RAMP;
						}
					}
				}
				big_tony_anim.setAnimation(0, false);
				big_tony_anim.reset();
				// The near-wall animation shows its last frame when going down and its first frame
				// when going up.
				if (vy < 0) {
					big_tony_anim.update(big_tony_anim.getTimeTotalDuration());
				} else {
					big_tony_anim.update(0);
				}
				Photographer.dataMiscBuf.trick = null;
				break;
			// A near-wall take-off from the wall swaps vy for the faked jump speed; for example,
			// with vy = 0 the new vy is just sqrt(2·G·jump height).
			case STATE_LOCATION_AIR:
				if(prevState == STATE_LOCATION_VERT_PART) {
					if (x < 0) {
						save_vy_for_FAKE_SPEED_NEAR_RAMP = vy;
						int extra = mul(mul(vy, vy), FAKE_SPEED_NEAR_RAMP_REAL_SPEED_FACTOR);
						vy = sqrt_fxp(extra + mul(2 * G, FAKE_SPEED_NEAR_RAMP_JUMP_HEIGHT));
					}
				}
				
				// From the wall, the flight back to the lip lasts 2·vy/G. After an air trick, D =
				// vy² + 2·G·(height above the lip) gives the lip speed sqrt(D), so the whole
				// flight lasts 2·sqrt(D)/G. stateStartedTime moves back by the time already flown,
				// (sqrt(D) - vy)/G, so timeInAir continues without a jump.
				if (prevState == STATE_LOCATION_VERT_PART) {
					expectedTimeInAir = div(vy, G) * 2;
				} else if (prevState == STATE_LOCATION_AIR_TRICK) {
					int y_air = y - R - H;
					int D = mul(vy, vy) + 2 * mul(G, y_air);
					int D_sqrt = sqrt_fxp(D);
					expectedTimeInAir = div(2 * D_sqrt, G);
					stateStartedTime -= div(-vy + D_sqrt, G);
				}

				if (x > 0) {
					tony_anim.setAnimation(0, false);
				} else {
					big_tony_anim.setAnimation(0, false);
				}
				Photographer.dataMiscBuf.trick = null;
				Photographer.dataMiscBuf.tonyWithGeisha = false;
				break;
			// The caller must set nextTrick first; its animation plays on the presenter for the
			// current wall side.
			case STATE_LOCATION_AIR_TRICK:

				if (x > 0) {
					tony_anim.setAnimation(nextTrick.getAnim(), false);
				} else {
					big_tony_anim.setAnimation(nextTrick.getAnim(), false);
				}

				Photographer.dataMiscBuf.trick = nextTrick;

				if (!Control.disableSoundInGame) {
					if (nextTrick.getType() == 4) {
						DeviceSound.playSound(184549763, false);
					} else {
						DeviceSound.playSound(184549640, false);
					}
				}
				break;
			// A fall ends the chain without logging it.
			case STATE_HEAD_OVER_HEELS:
				chain_air_tricks_current = 0;
				chain_air_tricks_bonus = 0;

				if (!Control.disableSoundInGame) {
					DeviceSound.playSound(184549735, false);
				}

				nextTrick = null;
				Photographer.dataMiscBuf.trick = null;
				Photographer.dataMiscBuf.tonyHasFallen = true;
				tony_anim.setAnimation(22, true);
				VisualEffect.stop();
				break;
			// Entering the roof clears the banked boost and resets the cut scene, which tick then
			// plays.
			case STATE_LOCATION_ON_THE_ROOF:
				boostAccumulator = 0;
				hasBoostedAfterFillingMeter = false;
				nextTrick = null;
				RoofCutScene.reset();
				if (!Control.disableSoundInGame) {
					DeviceSound.playSound(167772509, false);
				}
				Photographer.dataMiscBuf.trick = null;
				Photographer.dataMiscBuf.tonyWithGeisha = true;
				Photographer.dataMiscBuf.gongAnimationFinished = true;
				break;
			// The fall is counted here, once the tumble has reached the ground.
			case STATE_HEAD_OVER_HEELS_STOPPED:
				tony_anim.setAnimation(23, false);

				if (tutorialMode) {
					Hint.setMessage(Hint.MESSAGE_YOU_HAVE_FALLEN, ResMgr.getString(570360234), false);
				}
				levelStats.onFall();
				break;
			case STATE_LOCATION_RAMP_SLIDE_TRICK:
				break;
			// The menu starts at a random entry.
			case STATE_SELECT_ADVANCED_AIR_TRICK:
				currentSelectedAirTrick = nextInt(advAirTricks.length);
				break;
			default:
				break;
		}

	}

	/**
	 * Updates sideways motion in a fixed order: steering (or automatic weaving in photographer
	 * mode), ground friction, a soft push-back near both ends, hard clamps at RAMP_MARGIN, and the
	 * dead zone. velocity is the current speed in the x-y plane.
	 */
	void update_vz(int velocity, int deltaMS) {

		if (state == STATE_LOCATION_BOTTOM || state == STATE_LOCATION_LOW_QUARTER
				|| state == STATE_LOCATION_HIGH_QUARTER || state == STATE_LOCATION_AIR
				|| state == STATE_LOCATION_VERT_PART) {
			if (!photographerMode) {
				if (Input.isLatched(Input.K_GAME_LEFT) || Input.isPressed(Input.K_GAME_LEFT)) {
					// Steering sets vz rather than adding to it, so its size grows with speed; at
					// zero speed it is -MIN_VZ/2, which moves z for this tick and is then zeroed
					// by the dead zone.
					vz = -mul(MANOEUVRE_GAIN, velocity) - MIN_VZ / 2;
				} else if (Input.isLatched(Input.K_GAME_RIGHT) || Input.isPressed(Input.K_GAME_RIGHT)) {
					vz = mul(MANOEUVRE_GAIN, velocity) + MIN_VZ / 2;
				}
			} else {
				// Photographer mode weaves: he is pushed right in the first third and left in the
				// last third, and vz is kept in between.
				if (z < FULL_WIDTH / 3) {
					vz = MIN_VZ;
				} else if (z > FULL_WIDTH * 2 / 3) {
					vz = -MIN_VZ;
				}
			}
		}

		if (state == STATE_LOCATION_BOTTOM || state == STATE_LOCATION_LOW_QUARTER
				|| state == STATE_LOCATION_HIGH_QUARTER) {
			// Ground friction moves vz toward zero; when vz is already zero the sign test picks
			// -1, and the dead zone below clears a result smaller than MIN_VZ.
			int i = (vz > 0) ? 1 : -1;
			vz += -i * mul(FRICTION_ACCEL, deltaMS);
		}

		// The push grows with the depth into the last H/2 at either end.
		if (z < H / 2) {
			vz += mul(MARGIN_ACCEL, mul(H / 2 - z, deltaMS));
		} else if (z > FULL_WIDTH - H / 2) {
			vz += -mul(MARGIN_ACCEL, mul(z - (FULL_WIDTH - H / 2), deltaMS));
		}

		z += mul(vz, deltaMS);
		// Hitting an end clamps z and bounces back at MIN_VZ.
		if (z <= RAMP_MARGIN) {
			vz = MIN_VZ;
			z = RAMP_MARGIN;
		}
		if (z >= FULL_WIDTH - RAMP_MARGIN) {
			vz = -MIN_VZ;
			z = FULL_WIDTH - RAMP_MARGIN;
		}
		if ((vz > -MIN_VZ) && (vz < MIN_VZ)) {
			vz = 0;
		}

		// Lip tricks hold z still.
		if (state == STATE_LOCATION_RAMP_LIP_TRICK) {
			vz = 0;
		}

		// Mirrors both sprites to face the direction of travel; the two presenters use opposite
		// transforms, and vz = 0 keeps the last facing.
		if (vz != 0) {
			tony_anim.setTransform((vz < 0) ? 0 : 2);
			big_tony_anim.setTransform((vz > 0) ? 0 : 2);
		}
	}

	/**
	 * Quadratic drag of v·|v|·AIR_RESISTANCE per step, applied only on the far side (x ≥ 0); the
	 * near side keeps its speed.
	 */
	void apply_air_resistance(int deltaMS) {
		if (x >= 0) {
			int tmp = (vx > 0) ? vx : -vx;
			vx += -mul(mul(AIR_RESISTANCE, mul(vx, tmp)), deltaMS);
			tmp = (vy > 0) ? vy : -vy;
			vy += -mul(mul(AIR_RESISTANCE, mul(vy, tmp)), deltaMS);
		}
	}

	/**
	 * Ends the roof visit: it enters STATE_LOCATION_AIR, then clears all speed and boost, halves
	 * the height and sets vy to -1 so the skater starts to fall, and awards 250 points.
	 */
	public void onVisitGeisha() {
		setState(STATE_LOCATION_AIR);
		vz = 0;
		vy = 0;
		vx = 0;
		boostAccumulator = 0;

		y /= 2;
		vy = -1;
		FlyingScores.addScore(250, 0, scrTonyX, scrTonyY);
		levelStats.onVisitGeisha();
	}

	/**
	 * One frame of game logic, in an order later steps rely on: pending hint, pause checks and the
	 * roof scene first, then time, powerups, vz, drag, the state step, camera and HUD updates, and
	 * the level-end check.
	 */
	public void tick(int deltaMS) {

		if (showObjectivesHint) {
			TextUtils.tmp_buf.setLength(0);

			if (freerideMode) {
				TextUtils.tmp_buf.append(ResMgr.getString(570360112));
			} else {
				int levelSelect = levelSelected;

				String base = ResMgr.getString(ViewForm.challenge_texts[locationSelected][levelSelect * 2]);
				String expert = ResMgr.getString(ViewForm.challenge_texts[locationSelected][levelSelect * 2 + 1]);

				TextUtils.tmp_buf.append(ResMgr.getString(570360267)).append('\n').append(base).append('\n')
						.append('\n').append(ResMgr.getString(570360297)).append('\n').append(expert).append('\n')
						.append('\n').append(ResMgr.getString(570360134));
			}
			Hint.setMessage(Hint.MESSAGE_DESCRIBE_OBJECTIVES, TextUtils.tmp_buf.toString(), true);

			showObjectivesHint = false;
		}

		// A pending OK press is latched so that this tick's state logic sees it.
		if (States.pressOKNextTick) {
			Input.setKeyLatch(Input.K_OKAY);
			States.pressOKNextTick = false;
		}

		Hint.tick(deltaMS);

		// A pausing hint freezes the whole game, time included.
		if (Hint.isSpawned() && Hint.pausesGame()) {
			return;
		}

		if (photographerMode) {
			// While a photo is aimed or shown, only the photo aim advances; when a photo finishes
			// during the roof scene, the roof visit ends at once.
			if (Photographer.isShowingPhoto() || Photographer.isDoingPhoto()) {
				Photographer.tickPhotoAim(deltaMS);
				return;
			} else if (Photographer.photographerFinishedShowingPhoto) {
				Photographer.photographerFinishedShowingPhoto = false;
				if (state == STATE_LOCATION_ON_THE_ROOF) {
					onVisitGeisha();
				}
			}
		}

		// On the roof, time stands still and RoofCutScene runs until it returns false.
		if (state == STATE_LOCATION_ON_THE_ROOF) {
			if (photographerMode) {
				tickPhotographer(deltaMS);
			}

			if (!RoofCutScene.tick(deltaMS)) {
				onVisitGeisha();
			}
		} else {
			if (tutorialMode) {
				Tutorial.tick(deltaMS, levelStats);
			}

			// Game time advances only here, so pauses, photos and the roof scene stop the clock.
			time += deltaMS;

			if (crowdTeaserMode) {
				CrowdTeaser.tick(deltaMS);
			}

			tickPowerups(deltaMS);

			// Sideways motion uses the speed from before this tick's state step.
			update_vz(sqrt_fxp(mul(vx, vx) + mul(vy, vy)), deltaMS);
			apply_air_resistance(deltaMS);

			switch (state) {
				case STATE_LOCATION_BOTTOM:
					tickStateLocationBottom(deltaMS);
					break;
				case STATE_LOCATION_HIGH_QUARTER:
					tickStateLocationHighQuarter(deltaMS);
					break;
				case STATE_LOCATION_LOW_QUARTER:
					tickStateLocationLowQuarter(deltaMS);
					break;
				case STATE_LOCATION_VERT_PART:
					tickStateLocationVertPart(deltaMS);
					break;
				case STATE_IDLE_LOCATION_ABOVE:
					tickStateIdleLocationAbove(deltaMS);
					break;
				case STATE_START_MOVING_LOCATION_ABOVE:
					tickStateStartMoving(deltaMS);
					break;
				case STATE_LOCATION_AIR_TRICK:
					tickStateLocationAirTrick(deltaMS);
					break;
				case STATE_LOCATION_AIR:
					tickStateLocationAir(deltaMS);
					break;
				case STATE_LOCATION_RAMP_SLIDE_TRICK:
					tickStateLocationRampSlideTrick(deltaMS);
					break;
				case STATE_HEAD_OVER_HEELS:
					tickStateHeadOverHeels(deltaMS);
					break;
				case STATE_LOCATION_ON_THE_ROOF:
					// gets handled before this switch!
					throw new RuntimeException("Should not reach here!");
				case STATE_HEAD_OVER_HEELS_STOPPED:
					tickStateHeadOverHeelsStopped(deltaMS);
					break;
				case STATE_SELECT_ADVANCED_AIR_TRICK:
					tickStateSelectAdvancedAirTrick(deltaMS);
					break;
				case STATE_LOCATION_RAMP_LIP_TRICK:
					tickStateLocationRampLipTrick(deltaMS);
					break;
				default:
					break;
			}

			// The state step may have just entered the roof, and then the camera and HUD work is
			// skipped.
			if (state != STATE_LOCATION_ON_THE_ROOF) {
				Camera.set_z(z);
				Camera.new_position(x, y);
				scrTonyX = Camera.get_x(z);
				scrTonyY = Camera.get_y(x, y);

				updateClouds(deltaMS);

				tickBalancer(deltaMS);

				tickSpeedMeter(deltaMS);

				FlyingScores.tickFlyingScores(deltaMS);

				rampGongBoom.update(deltaMS);
				rampNearBg.update(deltaMS);
			}

			VisualEffect.tick(deltaMS, x, y, z);

			if (photographerMode) {
				tickPhotographer(deltaMS);
			}

			checkLevelEnd();

			Thread.yield();
		}
	}

	private void checkLevelEnd() {
		// Freeride ends on the third counted fall: pending flying scores are committed and saved
		// with the complex-air count and the longest balance.
		if (freerideMode && levelStats.to_fail[LevelObjectives.FALLS] == 3) {
			FlyingScores.forceAddFlyingScores();
			GamePlay.update_score(FlyingScores.getTotalScore(), levelStats.to_win[LevelObjectives.COMPLEX_AIRS], Balancer.longestBalance);
			Hint.setMessage(Hint.MESSAGE_FREERIDE_END, ResMgr.getString(570360139), true);
		}

		if (objectives != null) {
			// The score passed on includes flying scores not yet added to the total.
			levelStats.updateScore(FlyingScores.getTotalScore() + FlyingScores.getFlyingScores());
			levelStats.updateTime(time);

			status = objectives.getProgressStatus(levelStats);
			// Status 0 keeps playing; any other value commits pending scores, records the results
			// and sets GamePlay.game_state.
			if (status != 0) {
				FlyingScores.forceAddFlyingScores();
				if (status == 2 || status == 1) {

					// In a limited demo, reaching the limit sets demoExpired instead of unlocking;
					// otherwise status 2 unlocks with 2 and status 1 with 1.
					if (Control.namedBooleans[2] && Control.gluDemoGameLimit > 0
							&& levelSelected + 1 >= Control.gluDemoGameLimit) {
						Control.demoExpired = true;
					} else {
						int i = (status == 2) ? 2 : 1;
						GamePlay.unlock_level(locationSelected, levelSelected, (byte) i);
					}
				}
				// Photographer mode reports no complex airs.
				GamePlay.update_score(0, (photographerMode) ? 0 : levelStats.to_win[LevelObjectives.COMPLEX_AIRS], Balancer.longestBalance);

				GamePlay.game_state = 103;
			}
		}
	}

	/**
	 * Passes the skater's screen position to Photographer before advancing its aim.
	 */
	void tickPhotographer(int deltaMS) {
		if (photographerMode) {
			Photographer.dataMiscBuf.TonyScrX = scrTonyX;
			Photographer.dataMiscBuf.TonyScrY = scrTonyY;
			Photographer.tickPhotoAim(deltaMS);
		}
	}

	/**
	 * Balancer rewards go into the boost bank, not into the score.
	 */
	void tickBalancer(int deltaMS) {
		Balancer.tick(deltaMS);
		int addScoreVal = Balancer.checkScores();
		if (addScoreVal > 0) {
			boostAccumulator += addScoreVal;
		}
	}

	/**
	 * Tumbling: y falls under gravity while x follows x = y + H, so the skater slides down a
	 * diagonal; at ground level he stops at x = H and the stopped state begins.
	 */
	void tickStateHeadOverHeels(int deltaMS) {
		vz = 0;
		if (y > 0) {
			y += mul(vy, deltaMS);
			vy += -mul(G, deltaMS);
			x = y + H;

			tony_anim.update(deltaMS);
		} else {
			vz = 0;
			vy = 0;
			vx = 0;
			y = 0;
			x = H;

			setState(STATE_HEAD_OVER_HEELS_STOPPED);
		}
	}

	/**
	 * Advanced-air menu. Outside photographer mode the air physics run at half speed, the cursor
	 * steps every 600 ms of game time, and OK starts the highlighted trick. Photographer mode
	 * picks a trick at random at once. Dropping below the lip lands on the wall with no trick and
	 * clears the boost.
	 */
	void tickStateSelectAdvancedAirTrick(int deltaMS) {
		if (!photographerMode) {
			deltaMS /= 2;
		}
		int vy_old = vy;
		vy += -mul(G, deltaMS);
		// Trapezoid step: y moves by the mean of the old and new vy.
		y += mul((vy + vy_old) / 2, deltaMS);
		if (!photographerMode) {
			deltaMS = deltaMS * 2;
		}
		if (!photographerMode) {
			if (Input.isLatched(Input.K_OKAY)) {
				nextTrick = advAirTricks[currentSelectedAirTrick];
				setState(STATE_LOCATION_AIR_TRICK);
			} else if (time - switchTimeSelectedAirTrick > 600) {
				switchTimeSelectedAirTrick = time;
				if (++currentSelectedAirTrick == advAirTricks.length) {
					currentSelectedAirTrick = 0;
				}

				if (!Control.disableSoundInGame) {
					DeviceSound.playSound(184549855, false);
				}
			}
		} else {
			nextTrick = advAirTricks[nextInt(advAirTricks.length)];
			setState(STATE_LOCATION_AIR_TRICK);
		}
		if (y < R + H) {
			boostAccumulator = 0;
			setState(STATE_LOCATION_VERT_PART);
		}

		checkReachingRoof();
	}

	/**
	 * Climbing above 7·S on the far side starts the roof scene.
	 */
	private void checkReachingRoof() {
		if (x > 0 && y > 7 * S) {
			setState(STATE_LOCATION_ON_THE_ROOF);
		}
	}

	void tickStateHeadOverHeelsStopped(int deltaMS) {
		if (photographerMode) {
			if (tony_anim.hasFinished()) {
				setState(STATE_IDLE_LOCATION_ABOVE);
			}
		} else {
			// Outside photographer mode, OK skips the rest of the fall animation.
			if (tony_anim.hasFinished() || Input.isLatched(Input.K_OKAY)) {
				setState(STATE_IDLE_LOCATION_ABOVE);
			}
		}
		tony_anim.update(deltaMS);
	}

	/**
	 * Carries a slide or lip trick up to the lip. Below it, y keeps rising and vy is held at 2000
	 * or more, so the lip is always reached. At the lip, y snaps to R + H, the leftover vy is
	 * banked as the height vy²/(2·G), and the method returns true.
	 */
	boolean checkReachedRampEdge(int deltaMS) {
		boolean ret = false;
		if (y < R + H) {
			y += mul(vy, deltaMS);
			vy += -mul(G, deltaMS);
			if (vy <= 0) {
				vy = 2000;
			}
		} else {
			y = R + H;
			boostAccumulator += div(mul(vy, vy) / 2, G);
			vy = 0;
			ret = true;
		}
		return ret;
	}

	/**
	 * Lip trick: once the lip is reached, the trick animation loops and the balancer runs until it
	 * fails or the player presses OK or down. The skater then drops one unit below the lip with vy
	 * = -1, so the wall state heads down instead of launching into the air, and the balance score,
	 * time and accuracy are scored.
	 */
	void tickStateLocationRampLipTrick(int deltaMS) {
		if (!lipAnimationSet) {
			if (checkReachedRampEdge(deltaMS)) {
				tony_anim.reset();
				big_tony_anim.reset();
				if (x > 0) {
					tony_anim.setAnimation(nextTrick.getAnim(), true);
				} else {
					big_tony_anim.setAnimation(nextTrick.getAnim(), true);
				}
				lipAnimationSet = true;
				Photographer.dataMiscBuf.trick = nextTrick;
				Balancer.turnOn(true);
				vz = 0;

				// The balancing hint is described only once, and shown only in tutorial mode.
				if (!Tutorial.hasDescribedBalancing) {
					if (tutorialMode) {
						Hint.setMessage(Hint.MESSAGE_DESCRIBE_BALANCING, ResMgr.getString(570360149), Tutorial.pauseHint);
					}
					Tutorial.hasDescribedBalancing = true;
				}
			}
		}

		if (lipAnimationSet) {
			tony_anim.update(deltaMS);
			big_tony_anim.update(deltaMS);
			if (Balancer.failed()
					|| (!photographerMode && (Input.isLatched(Input.K_OKAY) || Input
					.isLatched(Input.K_GAME_DOWN)))) {
				lipAnimationSet = false;
				Balancer.turnOn(false);
				y -= 1;
				vy = -1;
				onLipTrick(nextTrick, Balancer.getScores(), Balancer.getTime(), Balancer.getAccuracy());
				setState(STATE_LOCATION_VERT_PART);
			}
		}

	}

	/**
	 * Slide: once at the lip, the skater moves along z at SLIDE_SPEED in his previous direction
	 * until the player ends it or he comes within H/2 of either end, and then drops back onto the
	 * wall like a lip trick.
	 */
	void tickStateLocationRampSlideTrick(int deltaMS) {
		if (!slideAnimationSet) {
			if (checkReachedRampEdge(deltaMS)) {
				tony_anim.reset();
				big_tony_anim.reset();
				if (x > 0) {
					tony_anim.setAnimation(nextTrick.getAnim(), true);
				} else {
					big_tony_anim.setAnimation(nextTrick.getAnim(), true);
				}
				slideAnimationSet = true;

				if (!Control.disableSoundInGame) {
					DeviceSound.playSound(184549643, false);
				}

				Photographer.dataMiscBuf.trick = nextTrick;
				// vz = 0 counts as moving left.
				if (vz > 0) {
					vz = SLIDE_SPEED;
				} else {
					vz = -SLIDE_SPEED;
				}
			}
		}

		if (slideAnimationSet) {
			tony_anim.update(deltaMS);
			big_tony_anim.update(deltaMS);
			if ((!photographerMode && (Input.isLatched(Input.K_OKAY) || Input.isLatched(Input.K_GAME_DOWN)))
					|| z < (H / 2) || (z > FULL_WIDTH - (H / 2))) {
				slideAnimationSet = false;
				y -= 1;
				vy = -1;
				onSlideTrick(nextTrick);
				setState(STATE_LOCATION_VERT_PART);
			}
		}
	}

	/**
	 * Photographer mode starts at once; otherwise OK or down starts the drop-in.
	 */
	void tickStateIdleLocationAbove(int deltaMS) {
		tony_anim.update(deltaMS);
		if (!photographerMode) {
			if (Input.isLatched(Input.K_OKAY) || Input.isLatched(Input.K_GAME_DOWN)) {
				setState(STATE_START_MOVING_LOCATION_ABOVE);
			}
		} else {
			setState(STATE_START_MOVING_LOCATION_ABOVE);
		}
	}

	/**
	 * Air trick: Superman runs its physics at half speed. On the far side the trick scores when
	 * its animation ends, and dropping below the lip before that is a bail; on the near side,
	 * reaching the lip also completes it.
	 */
	void tickStateLocationAirTrick(int deltaMS) {
		if (nextTrick == Trick.TRICK_FAR_AIR_SUPERMAN) {
			deltaMS /= 2;
		}
		int vy_old = vy;
		vy += -mul(G, deltaMS);
		y += mul((vy + vy_old) / 2, deltaMS);
		if (nextTrick == Trick.TRICK_FAR_AIR_SUPERMAN) {
			deltaMS = deltaMS * 2;
		}

		if (x > 0) {
			tony_anim.update(deltaMS);
			if (tony_anim.hasFinished()) {
				onAirTrick(nextTrick);
				setState(STATE_LOCATION_AIR);
				return;
			}
		} else {
			big_tony_anim.update(deltaMS);
			if (big_tony_anim.hasFinished() || y < R + H) {
				onAirTrick(nextTrick);
				setState(STATE_LOCATION_AIR);
				return;
			}
		}

		if (y < R + H && x > 0) {
			boostAccumulator = 0;
			setState(STATE_HEAD_OVER_HEELS);
		}

		checkReachingRoof();
	}

	/**
	 * Plain air: plays the idle air animation stretched over the predicted flight and accepts
	 * trick input. The far side takes up, down and OK; the near side takes only simple airs while
	 * rising. Photographer mode rolls for a trick on every tick of the first extraTime window.
	 */
	void tickStateLocationAir(int deltaMS) {
		int vy_old = vy;
		vy += -mul(G, deltaMS);
		y += mul((vy + vy_old) / 2, deltaMS);
		final int timeInAir = time - stateStartedTime;

		if (x > 0) {
			tony_anim.setAnimation(0, false);
			tony_anim.reset();

			// Centres the animation within the flight: a 1400 ms flight and a 1000 ms animation
			// give extraTime 200, so frame 0 shows until 200 ms, the animation plays from 200 to
			// 1200 ms, and then it holds its last frame.
			int extraTime = (expectedTimeInAir - tony_anim.getTimeTotalDuration()) / 2;

			if (timeInAir < extraTime) {
				tony_anim.update(0);
			} else if (timeInAir > expectedTimeInAir - extraTime) {
				tony_anim.finish();
			} else {
				tony_anim.update(timeInAir - extraTime);
			}
			
			if (!photographerMode) {
				if (allowedSimpleAirs && Input.isLatched(Input.K_GAME_UP)) {
					nextTrick = Trick.TRICK_FAR_AIR_360FLIP;
					setState(STATE_LOCATION_AIR_TRICK);
				} else if (allowedSimpleAirs && Input.isLatched(Input.K_GAME_DOWN)) {
					nextTrick = Trick.TRICK_FAR_AIR_KICKFLIP;
					setState(STATE_LOCATION_AIR_TRICK);
				} else if (allowedComplexAirs && Input.isLatched(Input.K_OKAY)) {
					setState(STATE_SELECT_ADVANCED_AIR_TRICK);
				}
			} else {
				if (timeInAir < extraTime) {
					switch (nextInt(3)) {
						case 0:
							if (allowedSimpleAirs) {
								nextTrick = Trick.TRICK_FAR_AIR_360FLIP;
								setState(STATE_LOCATION_AIR_TRICK);
							}
							break;
						case 1:
							if (allowedSimpleAirs) {
								nextTrick = Trick.TRICK_FAR_AIR_KICKFLIP;
								setState(STATE_LOCATION_AIR_TRICK);
							}
							break;
						case 2:
							if (allowedComplexAirs) {
								setState(STATE_SELECT_ADVANCED_AIR_TRICK);
							}
							break;
					}
				}
			}
		} else {
			big_tony_anim.setAnimation(0, false);
			big_tony_anim.reset();

			int extraTime = (expectedTimeInAir - big_tony_anim.getTimeTotalDuration()) / 2;

			if (timeInAir < extraTime) {
				big_tony_anim.update(0);
			} else if (timeInAir > expectedTimeInAir - extraTime) {
				big_tony_anim.finish();
			} else {
				big_tony_anim.update(timeInAir - extraTime);
			}
			
			if (!photographerMode) {
				if (vy >= 0) {
					if (allowedSimpleAirs && Input.isLatched(Input.K_GAME_UP)) {
						nextTrick = Trick.TRICK_NEAR_AIR_MADONNA;
						setState(STATE_LOCATION_AIR_TRICK);
					}
					// Both checks run, so if up and down are latched together the down trick
					// replaces the up one.
					if (allowedSimpleAirs && Input.isLatched(Input.K_GAME_DOWN)) {
						nextTrick = Trick.TRICK_NEAR_AIR_NOSEGRAB;
						setState(STATE_LOCATION_AIR_TRICK);
					}
				}
			} else {
				if (timeInAir < extraTime) {
					// Only two of the four outcomes start a trick, so half of the rolls do
					// nothing.
					switch (nextInt(4)) {
						case 0:
							if (allowedSimpleAirs) {
								nextTrick = Trick.TRICK_NEAR_AIR_MADONNA;
								setState(STATE_LOCATION_AIR_TRICK);
							}
							break;
						case 1:
							if (allowedSimpleAirs) {
								nextTrick = Trick.TRICK_NEAR_AIR_NOSEGRAB;
								setState(STATE_LOCATION_AIR_TRICK);
							}
							break;
					}
				}
			}
		}
		// Falling below the lip returns to the wall, which also closes the trick chain.
		if (y < R + H) {
			setState(STATE_LOCATION_VERT_PART);
		}

		checkReachingRoof();
	}

	/**
	 * Flat bottom: only x moves, and leaving |x| ≤ S enters the gentle slope on that side.
	 */
	void tickStateLocationBottom(int deltaMS) {
		x += mul(vx, deltaMS);
		if (x < -(S) || x > S) {
			setState(STATE_LOCATION_LOW_QUARTER);
		}
	}

	/**
	 * Steep slope at 67.5°: gravity along it is G·cos 22.5°, split into x and y parts, with gx
	 * pointing back toward the bottom on both sides.
	 */
	void tickStateLocationHighQuarter(int deltaMS) {
		int g_flat = mul(G, COS_22_5_DEG);
		int gy = mul(g_flat, COS_22_5_DEG);
		int gx = -mul(g_flat, SIN_22_5_DEG);
		gx = (x < 0) ? -gx : gx;

		int vx_old = vx;
		int vy_old = vy;

		vx += mul(gx, deltaMS);
		vy += -mul(gy, deltaMS);

		x += mul((vx + vx_old) / 2, deltaMS);
		y += mul((vy + vy_old) / 2, deltaMS);

		// Going down, OK scales both velocity components by the factor 0x500 and records it in
		// boosted.
		if (vy < 0) {
			if (!photographerMode && Input.isLatched(Input.K_OKAY)) {
				vx = mul(0x500, vx);
				vy = mul(0x500, vy);
				boosted = true;
			}
		}

		// Below R - R·sin 45° the slope eases into the low quarter; above R it becomes the
		// vertical wall.
		if (y < R - mul(R, SIN_45_DEG)) {
			setState(STATE_LOCATION_LOW_QUARTER);
		} else if (y > R) {
			setState(STATE_LOCATION_VERT_PART);
		}
	}

	/**
	 * Gentle slope at 22.5°: the along-slope gravity G·sin 22.5° is split the same way; below
	 * ground the skater returns to the bottom, and above R - R·sin 45° he enters the steep slope.
	 */
	void tickStateLocationLowQuarter(int deltaMS) {
		int g_flat = mul(G, SIN_22_5_DEG);
		int gy = mul(g_flat, SIN_22_5_DEG);
		int gx = -mul(g_flat, COS_22_5_DEG);
		gx = (x < 0) ? -gx : gx;

		int vx_old = vx;
		int vy_old = vy;

		vx += mul(gx, deltaMS);
		vy += -mul(gy, deltaMS);

		x += mul((vx + vx_old) / 2, deltaMS);
		y += mul((vy + vy_old) / 2, deltaMS);

		if (y < 0) {
			setState(STATE_LOCATION_BOTTOM);
		} else if (y > (R - mul(R, SIN_45_DEG))) {
			setState(STATE_LOCATION_HIGH_QUARTER);
		}
	}

	/**
	 * Vertical wall: pure vertical motion under gravity. Below R the skater rejoins the steep
	 * slope, above the lip he takes off, and otherwise the wall side decides which ramp tricks may
	 * start.
	 */
	void tickStateLocationVertPart(int deltaMS) {
		int vy_old = vy;
		vy += -mul(G, deltaMS);
		y += mul((vy + vy_old) / 2, deltaMS);
		if (y < R) {
			setState(STATE_LOCATION_HIGH_QUARTER);
		} else if (y > R + H) {
			setState(STATE_LOCATION_AIR);
		} else if (x > 0) {
			tickStateLocationVertPartFar(deltaMS);
		} else {
			tickStateLocationVertPartNear(deltaMS);
		}
	}

	/**
	 * Far wall, while rising: left or right starts a random tail or nose slide if there is at
	 * least H of room that way, up starts an invert and down a pogo. Photographer mode rolls once
	 * per wall visit, and rolls 4 and 5 start nothing.
	 */
	void tickStateLocationVertPartFar(int deltaMS) {
		if (vy > 0) {
			if (!photographerMode) {
				if (allowedSlides
						&& ((((Input.isLatched(Input.K_GAME_LEFT) || Input.isPressed(Input.K_GAME_LEFT))) && z > H) || ((Input
						.isLatched(Input.K_GAME_RIGHT) || Input.isPressed(Input.K_GAME_RIGHT))) && z < FULL_WIDTH - H)) {
					if (nextInt(2) == 0) {
						nextTrick = Trick.TRICK_FAR_SLIDE_TAILSLIDE;
					} else {
						nextTrick = Trick.TRICK_FAR_SLIDE_NOSESLIDE;
					}
					setState(STATE_LOCATION_RAMP_SLIDE_TRICK);
				} else if (allowedLips
						&& (Input.isLatched(Input.K_GAME_UP) || Input.isPressed(Input.K_GAME_UP))) {
					nextTrick = Trick.TRICK_FAR_LIP_INVERT;
					setState(STATE_LOCATION_RAMP_LIP_TRICK);
				} else if (allowedLips
						&& (Input.isLatched(Input.K_GAME_DOWN) || Input.isPressed(Input.K_GAME_DOWN))) {
					nextTrick = Trick.TRICK_FAR_LIP_POGO;
					setState(STATE_LOCATION_RAMP_LIP_TRICK);
				}
			} else {
				if (!ai_vert_part_made_decision) {
					switch (nextInt(6)) {
						case 0:
							if (allowedSlides) {
								nextTrick = Trick.TRICK_FAR_SLIDE_TAILSLIDE;
								setState(STATE_LOCATION_RAMP_SLIDE_TRICK);
							}
							break;
						case 1:
							if (allowedSlides) {
								nextTrick = Trick.TRICK_FAR_SLIDE_NOSESLIDE;
								setState(STATE_LOCATION_RAMP_SLIDE_TRICK);
							}
							break;
						case 2:
							if (allowedLips) {
								nextTrick = Trick.TRICK_FAR_LIP_INVERT;
								setState(STATE_LOCATION_RAMP_LIP_TRICK);
							}
							break;
						case 3:
							if (allowedLips) {
								nextTrick = Trick.TRICK_FAR_LIP_POGO;
								setState(STATE_LOCATION_RAMP_LIP_TRICK);
							}
							break;
					}
					ai_vert_part_made_decision = true;
				}
			}
		}
	}

	/**
	 * Near wall: the same choices as the far wall with the near-side tricks, but only while rising
	 * above R.
	 */
	void tickStateLocationVertPartNear(int deltaMS) {
		if (vy > 0) {
			if (y > R) {
				if (!photographerMode) {
					if (allowedSlides
							&& ((((Input.isLatched(Input.K_GAME_LEFT) || Input.isPressed(Input.K_GAME_LEFT))) && z > H) || ((Input
							.isLatched(Input.K_GAME_RIGHT) || Input.isPressed(Input.K_GAME_RIGHT))) && z < FULL_WIDTH
							- H)) {
						if (nextInt(2) == 0) {
							nextTrick = Trick.TRICK_NEAR_SLIDE_TAILSLIDE;
						} else {
							nextTrick = Trick.TRICK_NEAR_SLIDE_NOSESLIDE;
						}
						setState(STATE_LOCATION_RAMP_SLIDE_TRICK);
					} else if (allowedLips
							&& (Input.isLatched(Input.K_GAME_UP) || Input.isPressed(Input.K_GAME_UP))) {
						nextTrick = Trick.TRICK_NEAR_LIP_INVERT;
						setState(STATE_LOCATION_RAMP_LIP_TRICK);
					} else if (allowedLips
							&& (Input.isLatched(Input.K_GAME_DOWN) || Input
							.isPressed(Input.K_GAME_DOWN))) {
						nextTrick = Trick.TRICK_NEAR_LIP_POGO;
						setState(STATE_LOCATION_RAMP_LIP_TRICK);
					}
				} else {
					if (!ai_vert_part_made_decision) {
						ai_vert_part_made_decision = true;
						switch (nextInt(6)) {
							case 0:
								if (allowedLips) {
									nextTrick = Trick.TRICK_NEAR_LIP_POGO;
									setState(STATE_LOCATION_RAMP_LIP_TRICK);
								}
								break;
							case 1:
								if (allowedLips) {
									nextTrick = Trick.TRICK_NEAR_LIP_INVERT;
									setState(STATE_LOCATION_RAMP_LIP_TRICK);
								}
								break;
							case 2:
								if (allowedSlides) {
									nextTrick = Trick.TRICK_NEAR_SLIDE_TAILSLIDE;
									setState(STATE_LOCATION_RAMP_SLIDE_TRICK);
								}
								break;
							case 3:
								if (allowedSlides) {
									nextTrick = Trick.TRICK_NEAR_SLIDE_NOSESLIDE;
									setState(STATE_LOCATION_RAMP_SLIDE_TRICK);
								}
								break;
						}
					}
				}
			}
		}
	}

	/**
	 * The wall state begins once the start animation has finished.
	 */
	void tickStateStartMoving(int deltaMS) {
		if (tony_anim.hasFinished()) {
			setState(STATE_LOCATION_VERT_PART);
		} else {
			tony_anim.update(deltaMS);
		}
	}

	/**
	 * Draws the frame back to front: backgrounds, far pipe half, powerups, effects, flying scores,
	 * the skater with the near pipe half, clouds, the HUD, then photographer overlays and hints.
	 * While a photo is shown, the scene goes into Photographer's buffer first and is then drawn
	 * onto the real Graphics.
	 */
	void paint(Graphics g) {

		if (photographerMode) {
			GluUI.clear(g, 0x0);
		}

		Thread.yield();

		if (photographerMode && Photographer.isShowingPhoto()) {
			Photographer.drawPhotoBG(g);
			Photographer.setTranslate(g);
		}
		// realG keeps the screen target so drawing can return to it after the photo buffer.
		Graphics realG = g;
		if (photographerMode && Photographer.isShowingPhoto()) {
			Photographer.initPhotoBuffer();
			g = Photographer.photoBufferGraphics;
		}

		if (photographerMode && !Photographer.isShowingPhoto()) {
			Photographer.setClip(g);
		}

		if (state != STATE_LOCATION_ON_THE_ROOF) {
			drawBackGrounds(g);
			Thread.yield();
			drawHalfPipe_1(g);

			Thread.yield();
			paintPowerups(g);

			VisualEffect.draw(g);
			Thread.yield();

			if (accountScores) {
				FlyingScores.paintFlyingScores(g);
			}

			// A near-wall slide at the lip draws the skater over the near pipe half; otherwise the
			// skater goes behind it.
			if (state == STATE_LOCATION_RAMP_SLIDE_TRICK) {
				if (nextTrick == Trick.TRICK_NEAR_SLIDE_TAILSLIDE || nextTrick == Trick.TRICK_NEAR_SLIDE_NOSESLIDE) {
					if (y == R + H) {
						drawHalfPipe_2(g);
						drawSkater(g);
					} else {
						drawSkater(g);
						drawHalfPipe_2(g);
					}
				} else {
					drawSkater(g);
					drawHalfPipe_2(g);
				}
			} else {
				drawSkater(g);
				drawHalfPipe_2(g);
			}

			Thread.yield();

			drawClouds(g);
			Thread.yield();

			// No HUD in Photographer mode
			if (!photographerMode) {
				if (state == STATE_SELECT_ADVANCED_AIR_TRICK) {
					drawAdvTricksIcons(g);
				}

				drawHudTexts(g);
				Thread.yield();

				drawSpeedMeter(g);
				Thread.yield();

				if (Balancer.isVisible()) {
					Balancer.draw(g, scrTonyX, scrTonyY, x > 0);
				}
			}

			if (crowdTeaserMode) {
				CrowdTeaser.draw(g);
			}
		} else {
			RoofCutScene.draw(g);
		}

		if (photographerMode) {
			if (Photographer.isShowingPhoto()) {
				g = realG;
				GluUI.setFullClip(g);
				Photographer.drawBufferedPhoto(g);
				Photographer.removeTranslate(g);
				GluUI.setFullClip(g);
				Photographer.drawPhotoFG(g);
			} else {
				Photographer.drawPhotoAim(g);
			}

			Thread.yield();
		}

		Thread.yield();
		Hint.paint(g);
	}

	/**
	 * Draws the highlighted menu icon at one fifth of the width, with the trick name and the OK
	 * prompt under it, then the following tricks as plain icons to its right, wrapping round the
	 * list. A 240-pixel canvas gives a step of 48 and plain icons at 96, 144, 192 and 240, which
	 * are the next four entries after the cursor.
	 */
	void drawAdvTricksIcons(Graphics g) {
		final int ICON_Y_POS = 3 * Control.canvasHeight / 5;
		final int ICONS_STEP = Control.canvasWidth / 5;
		trickIcons.setAnimation(advAirTricksIconSelected[currentSelectedAirTrick], false);
		trickIcons.draw(g, ICONS_STEP, ICON_Y_POS);

		int y = ICON_Y_POS;
		String tmp_str = advAirTricks[currentSelectedAirTrick].getName();
		// The text is centred on the icon but never starts left of the screen edge.
		int tmp_x = Math.max(0, ICONS_STEP - States.mainFont.stringWidth(tmp_str) / 2);
		States.mainFont.draw(g, tmp_str, tmp_x, y, Graphics.TOP | Graphics.LEFT);
		y += States.mainFont.getHeight();

		final int tmp2_x = Math.max(0,
				ICONS_STEP - States.mainFont.stringWidth(StringsCache.STR_PRESS_OK) / 2);
		States.mainFont.draw(g, StringsCache.STR_PRESS_OK, tmp2_x, y, Graphics.TOP | Graphics.LEFT);

		int iconx = ICONS_STEP * 2;
		int tmp = currentSelectedAirTrick + 1;
		do {
			tmp %= advAirTricks.length;
			trickIcons.setAnimation(advAirTricksIconNotSelected[tmp++], false);
			trickIcons.draw(g, iconx, ICON_Y_POS);
			iconx += ICONS_STEP;
		} while (iconx < Control.canvasWidth + ICONS_STEP / 2);
	}

	/**
	 * Draws score, chain multiplier, trick name, clock and objective counters through the shared
	 * text buffer; each text is built just before it is drawn because the buffer is reused.
	 */
	void drawHudTexts(Graphics g) {
		final GluFont hudFont = States.mainFont;

		if (accountScores) {
			// Score (top-right)
			TextUtils.tmp_buf.setLength(0);
			TextUtils.tmp_buf.append(StringsCache.STR_HUD_SCORE).append(':').append(' ')
					.append(FlyingScores.getTotalScore());
			TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0 - 0, 0,
					Graphics.TOP | Graphics.RIGHT);
		}

		// Bonus (right, below the score)
		if (chain_air_tricks_bonus > 1 && accountScores) {
			TextUtils.tmp_buf.setLength(0);
			TextUtils.tmp_buf.append('x').append(chain_air_tricks_bonus);
			TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0,
					hudFont.getHeight(), Graphics.TOP | Graphics.RIGHT);
		}

		if (nextTrick != null) {
			States.mainFont.draw(g, nextTrick.getName(), scrTonyX, scrTonyY, Graphics.TOP
					| Graphics.HCENTER);
		}

		// Timer (top-left)
		int clockTime;
		if (clockReversed) {
			clockTime = timeLeft - time;
			// The countdown stays at zero once time passes the limit.
			clockTime = (clockTime < 0) ? 0 : clockTime;
		} else {
			clockTime = time;
		}

		TextUtils.drawTime(clockTime, g, hudFont, Control.nokiaOffset, 0, Graphics.TOP | Graphics.LEFT);

		// TRICK COUNTER (top-right)
		if (showComplexAirsCounter && (levelStats.to_win[LevelObjectives.COMPLEX_AIRS] <= objectives.base.aims[LevelObjectives.COMPLEX_AIRS])) {
			TextUtils.tmp_buf.setLength(0);
			TextUtils.tmp_buf.append(levelStats.to_win[LevelObjectives.COMPLEX_AIRS]).append(' ').append(StringsCache.STR_HUD_OF)
					.append(' ').append(objectives.base.aims[LevelObjectives.COMPLEX_AIRS]);
			TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0 - 0, 0,
					Graphics.TOP | Graphics.RIGHT);
		}

		// CHAIN COUNTER (top-right)
		if (showTrickChainsCounter && (levelStats.to_win[LevelObjectives.TRICK_CHAINS] <= objectives.base.aims[LevelObjectives.TRICK_CHAINS])) {
			TextUtils.tmp_buf.setLength(0);
			TextUtils.tmp_buf.append(levelStats.to_win[LevelObjectives.TRICK_CHAINS]).append(' ').append(StringsCache.STR_HUD_OF)
					.append(' ').append(objectives.base.aims[LevelObjectives.TRICK_CHAINS]);
			TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0 - 0, 0,
					Graphics.TOP | Graphics.RIGHT);
		}

		// CrowdTeaser Tricks (top-right)
		if (showCrowdTeaserTricksCounter) {
			TextUtils.tmp_buf.setLength(0);
			TextUtils.tmp_buf.append(levelStats.to_win[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED]).append(' ').append(StringsCache.STR_HUD_OF)
					.append(' ').append(objectives.base.aims[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED]);
			TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0 - 0, 0,
					Graphics.TOP | Graphics.RIGHT);
		}
	}

	/**
	 * Projects two world points with Camera and joins them on screen.
	 */
	void drawLine3D(Graphics g, int x1, int y1, int z1, int x2, int y2, int z2) {
		int scrX1 = Camera.get_x(z1);
		int scrY1 = Camera.get_y(x1, y1);
		int scrX2 = Camera.get_x(z2);
		int scrY2 = Camera.get_y(x2, y2);
		g.drawLine(scrX1, scrY1, scrX2, scrY2);
	}

	/**
	 * Near background: it scrolls with the pipe scaled by z_ratio_nearer, is clamped to cover the
	 * screen width, and carries the gong. The gong hit test runs here, so it happens only on
	 * frames that are painted.
	 */
	void drawBackGroundNear(Graphics g) {
		int scrX1 = Camera.get_x_for_pipe(0);
		int scrY1 = Camera.get_y(x_position_nearer, 0);
		scrY1 += screen_shift_y_nearer;
		// With a pipe offset of -200 and a ratio of 512, the background offset is -100.
		scrX1 = (scrX1 * z_ratio_nearer) >> 10;
		// The clamps keep the image's left edge at or left of 0 and its right edge at or right of
		// the canvas edge.
		if (scrX1 > 0) {
			scrX1 = 0;
		}
		if (scrX1 + back_nearer_width < Control.canvasWidth) {
			scrX1 = (Control.canvasWidth - back_nearer_width);
		}
		rampNearBg.draw(g, scrX1, scrY1);
		final boolean gongAnimationFinished = rampGongBoom.hasFinished();
		if (!gongAnimationFinished) {
			rampGongBoom.draw(g, scrX1, scrY1);
		}

		// Gong position relative to the background image, shared with Photographer.
		final int gongX = scrX1 + 0x78, gongY = scrY1 - 0x113;
		final int dx = gongX - scrTonyX, dy = gongY - (scrTonyY - TONY_HALF_HEIGHT_PIXELS);
		Photographer.dataMiscBuf.gongAnimationFinished = gongAnimationFinished;
		Photographer.dataMiscBuf.gongX = gongX;
		Photographer.dataMiscBuf.gongY = gongY;

		// Only an idle gong can be hit, and only from the far side, when the squared pixel
		// distance to the skater's middle is below 0x4C9; a hit restarts the gong animation and
		// scores 25, doubled during an air trick.
		if (gongAnimationFinished) {
			if (x > 0) {
				if (dx * dx + dy * dy < 0x4C9) {
					rampGongBoom.reset();
					int score = 25;
					if (state == STATE_LOCATION_AIR_TRICK) {
						score *= 2;
					}
					if (!Control.disableSoundInGame) {
						if (locationSelected == 2) {
							DeviceSound.playSound(184549858, false);
						} else {
							DeviceSound.playSound(184549756, false);
						}
					}
					FlyingScores.addScore(score, 0, gongX, gongY);

					levelStats.onGongHit();
				}
			}
		}

		if (locationSelected == 2) {
			g.setColor(0x003300);
		} else {
			g.setColor(0);
		}
		// Fills everything below the background's top with a solid colour.
		g.fillRect(0, scrY1, Control.canvasWidth, Control.canvasHeight);

	}

	/**
	 * Moves the cloud offset by CLOUDS_SPEED and wraps it with Java's remainder, which keeps the
	 * sign of the value, so the stored offset stays negative and within two roof widths;
	 * drawClouds steps it into view.
	 */
	void updateClouds(int deltaMS) {
		cloudStartingPointX += mul(CLOUDS_SPEED, deltaMS);
		cloudStartingPointX %= ((roof_width) * PIXEL_SIZE);
		cloudStartingPointX -= ((roof_width) * PIXEL_SIZE);
	}

	void drawClouds(Graphics g) {

		final int INTERVAL_CLOUDS_APPEAR = mul(0x200, 0x7000);
		// At y = 0x7000 the row position is 0; it grows as the skater climbs, and the row is drawn
		// only once its bottom reaches the screen.
		int cloudScrY = (y - 0x7000) * roof_height / INTERVAL_CLOUDS_APPEAR;
		if (cloudScrY + roof_height >= 0) {
			int cloudScrX = cloudStartingPointX / PIXEL_SIZE;
			
			ramp.setAnimation(5);
			// Steps the start right until the first tile reaches the screen, then tiles the roof
			// across the full width.
			while (cloudScrX + roof_width < 0) {
				cloudScrX += roof_width;
			}
			do {
				ramp.draw(g, cloudScrX, cloudScrY);
				cloudScrX += roof_width;
			} while (cloudScrX < Control.canvasWidth);
		}
	}

	/**
	 * Far background: its vertical position follows the height relative to 0x7000, scaled by
	 * K_FAR_BG, and its horizontal position is clamped like the near one but not scaled by a
	 * parallax ratio.
	 */
	void drawBackGroundFar(Graphics g) {
			int scrX2 = Camera.get_x_for_pipe(0);
			final int K_FAR_BG = 0xCC;
			int scrY2 = mul(K_FAR_BG, y - 0x7000) * back_far_height / 0x7000;

			scrY2 += back_far_height;
			if (scrX2 > 0) {
				scrX2 = 0;
			}
			if (scrX2 + back_farer_width < Control.canvasWidth) {
				scrX2 = (Control.canvasWidth - back_farer_width);
			}
			ramp.setAnimation(0);
			ramp.draw(g, scrX2, scrY2);
	}

	void drawBackGrounds(Graphics g) {
		drawBackGroundFar(g);
		drawBackGroundNear(g);
	}

	/**
	 * The far pipe half is anchored at the far lip point (S + R, R + H).
	 */
	void drawHalfPipe_1(Graphics g) {
		ramp.setAnimation(4);

		int scrX1 = Camera.get_x_for_pipe(0);
		int scrY1 = Camera.get_y(S + R, R + H);
		ramp.draw(g, scrX1, scrY1);
	}

	/**
	 * The near pipe half is anchored at the near lip point (-(S + R), R + H); paint chooses
	 * whether it goes over or under the skater.
	 */
	void drawHalfPipe_2(Graphics g) {
		int scrX2 = Camera.get_x_for_pipe(0);
		int scrY2 = Camera.get_y(-(S + R), R + H);
		ramp.setAnimation(3);
		ramp.draw(g, scrX2, scrY2);
	}

	void drawPipeWire(Graphics g) {
	}

	/**
	 * Draws the presenter for the current wall side at the projected position, offset 5 pixels
	 * left and up.
	 */
	void drawSkater(Graphics g) {
		if (x > 0) {
			tony_anim.draw(g, scrTonyX - 5, scrTonyY - 5);
		} else {
			big_tony_anim.draw(g, scrTonyX - 5, scrTonyY - 5);
		}
	}
    
	/**
	 * Computes the skater's energy as v²/2 + G·(boost + y), from which the meter fill and the
	 * allowed trick families follow; in the air on the near side, the saved real take-off speed at
	 * lip height replaces the faked flight values.
	 */
	private void tickSpeedMeter(int deltaMS) {
		int power;

		if(x < 0) {
			if(state == STATE_LOCATION_AIR || state == STATE_LOCATION_AIR_TRICK) {
				// In the air near the ramp the stored vertical speed stands in for the real one
				power = (mul(save_vy_for_FAKE_SPEED_NEAR_RAMP, save_vy_for_FAKE_SPEED_NEAR_RAMP)) / 2 + mul(G, (boostAccumulator + R + H));
			} else {
				power = ( mul( vx, vx ) + mul( vy, vy ) ) / 2 + mul( G, ( boostAccumulator + y ) );	
			}
		} else {
			power = ( mul( vx, vx ) + mul( vy, vy ) ) / 2 + mul( G, ( boostAccumulator + y ) );
		}
		
		// Subtracts a fixed G·5427 and floors the result at zero.
		power -= mul(G, 5427);

		if( power < 0 ) {
			power = 0;
		}
		if (!hasBoostedAfterFillingMeter && power > MAX_POWER) {
			boostAccumulator += 0;
			hasBoostedAfterFillingMeter = true;
		}

		meterVal = div(power, MAX_POWER);
		meterVal = (meterVal > MAX_POWER_K) ? MAX_POWER_K : meterVal;

		// Green band (lowest energy): lips and slides are allowed, while higher bands allow only
		// airs. Tutorial mode takes its flags from Tutorial, and photographer mode never does
		// complex airs in the green band.
		if (power <= POWER_GREEN_MAX) {
			if (photographerMode) {
				allowedLips = true;
				allowedSlides = true;
				allowedSimpleAirs = true;
				allowedComplexAirs = false;
			} else if (tutorialMode) {
				allowedLips = Tutorial.allowedLips;
				allowedSlides = Tutorial.allowedSlides;
				allowedSimpleAirs = Tutorial.allowedSimpleAirs;
				allowedComplexAirs = Tutorial.allowedComplexAirs;
			} else {
				allowedLips = true;
				allowedSlides = true;
				allowedSimpleAirs = true;
				allowedComplexAirs = true;
			}
		} else if (power <= POWER_YELLOW_MAX) {
			if (photographerMode) {
				allowedLips = false;
				allowedSlides = false;
				allowedSimpleAirs = true;
				allowedComplexAirs = true;
			} else if (tutorialMode) {
				allowedLips = false;
				allowedSlides = false;
				allowedSimpleAirs = Tutorial.allowedSimpleAirs;
				allowedComplexAirs = Tutorial.allowedComplexAirs;
			} else {
				allowedLips = false;
				allowedSlides = false;
				allowedSimpleAirs = true;
				allowedComplexAirs = true;
			}
		} else {
			if (photographerMode) {
				allowedLips = false;
				allowedSlides = false;
				allowedSimpleAirs = true;
				allowedComplexAirs = true;
			} else if (tutorialMode) {
				allowedLips = false;
				allowedSlides = false;
				allowedSimpleAirs = Tutorial.allowedSimpleAirs;
				allowedComplexAirs = Tutorial.allowedComplexAirs;
			} else {
				allowedLips = false;
				allowedSlides = false;
				allowedSimpleAirs = true;
				allowedComplexAirs = true;
			}
		}

		ui_speed.update(deltaMS);
	}

	/**
	 * Size of the speed meter image, measured in final_init.
	 */
	private static int ui_speed_width;
	private static int ui_speed_height;

	/**
	 * Draws the empty meter, then the full image clipped to a filledHeight strip ending at y_pos,
	 * so the fill rises from there; a 100-pixel meter at meterVal 512 fills 50 pixels. A full
	 * meter draws only the full image.
	 */
	private void drawSpeedMeter(Graphics g) {
		final int y_pos = (Control.canvasHeight + ui_speed_height) / 2;
		if (meterVal < MAX_POWER_K) {

			final int filledHeight = meterVal * ui_speed_height / MAX_POWER_K;
			
			ui_speed.setAnimation(0, true);
			ui_speed.draw(g, Control.canvasWidth, y_pos);
			g.setClip(Control.canvasWidth - ui_speed_width, y_pos - filledHeight, ui_speed_width, filledHeight);
			ui_speed.setAnimation(1, true);
			ui_speed.draw(g, Control.canvasWidth, y_pos);
			GluUI.setFullClip(g);
			
			//Draw the mark which says when the 'SLIDE' option appears
			int yp = y_pos - (ui_speed_height * K_POWER_GREEN_MAX / MAX_POWER_K);
			// With a 100-pixel meter the mark sits 100·204/1024 = 19 pixels above y_pos.
			g.setColor(0x00FF00);
			g.drawLine(Control.canvasWidth - ui_speed_width / 2, yp, Control.canvasWidth, yp);
		} else {
			ui_speed.setAnimation(1, true);
			ui_speed.draw(g, Control.canvasWidth, y_pos);
		}
	}
}
