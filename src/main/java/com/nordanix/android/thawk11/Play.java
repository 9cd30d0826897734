package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

public class Play {
	public static final int INDEX_STR_INGAME_COMPLETE_group = 0;
	public static final int INDEX_STR_INGAME_GAMEOVER_group = 1;
	public static final int INDEX_STR_INGAME_GET_READY_group = 2;
	public static final int INDEX_STR_INGAME_SCORE_PREFIX_group = 3;

	// ---------------------------------------------------------------------------------------

	// we will map the string properties groups to simple arrays
	private static String[] inGameStrings;

	private static String message;

	public static final int[] loading_hints = {
		570360264,
		570360085,
		570360143,
		570360218,
		570360269,
		570360102,
		570360168
	};

	// cheat status
	public static boolean cheat = false;

	private static void init() {
		GamePlay.initLoading();
		booleanData = new boolean[NUM_BOOLEANS];

		inGameStrings = new String[] {
				ResMgr.getString(570360096),
				ResMgr.getString(570360191),
				ResMgr.getString(570360187),
				ResMgr.getString(570360248)

		};
	}

	private static String NAME_MODULE = "----TonyHawk";

	public static void free() {
		// free the status
		GamePlay.releaseGamePlay();

		message = null;
		inGameStrings = null;

		freeMe = false;

		Control.gc();

		ViewForm.th_load_menu_anim();
	}

	public static final int ST_BEGIN = 100;
	public static final int ST_PLAY = 101;
	public static final int ST_GAMEOVER = 102;
	public static final int ST_LEVEL_END = 103;
	public static final int ST_LOADING = 104;
	public static final int ST_POST_LOADING = 105;
	public static final int ST_VIEW_OBJECTIVE = 106;
	public static final int ST_FINAL_CUTSCENE = 107;

	public static String scoreName;
	public static int scoreValue;

	private static boolean[] booleanData;
	private static final int OFFSET_BOOLEANS_waitingForKeyInput = 0;
	private static final int OFFSET_BOOLEANS_wasWaitingForKeyInput = 1;
	private static final int NUM_BOOLEANS = 2;

	private static int anyKeyNextState;

	public static String[] stateName;
	public static boolean freeMe = false;
	public static boolean paused = false;

	public static void newState(int state) {
		paused = false;
		String title = null;
		switch (state) {
			case ST_BEGIN:
				init();

				message = null;
				ViewForm.active = true;
				Control.clearScreen = true;
				break;

			case ST_PLAY:
				message = null;
				States.stackIndex = 0;
				ViewForm.active = false;
				Input.setCommands(8);
				break;

			case ST_GAMEOVER:
				message = inGameStrings[INDEX_STR_INGAME_GAMEOVER_group];
				// falls through to the common level end code
			case ST_LEVEL_END: {
				Input.setCommands(1);
				StringBuffer stack = new StringBuffer();

				ViewForm.status = GamePlay.get_status();
				boolean complete = ViewForm.status == 1 || ViewForm.status == 2;
				if (complete) {
					title = ResMgr.getString(570360170);
					if (ViewForm.status == 2)
						stack.append(ResMgr.getString(570360130));
					else
						stack.append(ResMgr.getString(570360254));
					DeviceSound.playSound(167772429, false); 
				} else {
					title = ResMgr.getString(570360235);
					stack.append(ResMgr.getString(570360262));
					DeviceSound.playSound(167772549, false); 
				}
				stack.append('\n');
				stack.append('\n');

				stack.append('\u000b');
				stack.append(ResMgr.getString(570360267));
				stack.append('\n');
				int level = SkaterHalfPipe.levelSelected;
				int text_index = ViewForm.challenge_texts[SkaterHalfPipe.locationSelected][level * 2];
				stack.append(ResMgr.getString(text_index));
				stack.append('\n');
				stack.append('\n');

				if (complete) {
					stack.append('\u000b');
					stack.append(ResMgr.getString(570360297));
					stack.append('\n');
					stack.append(ResMgr.getString(ViewForm.challenge_texts[SkaterHalfPipe.locationSelected][level * 2 + 1]));
					stack.append('\n');
					stack.append('\n');
				}

				message = stack.toString();

				// run the final cutscene once all challenges are passed as expert
				// or the last level of the last location is completed
				if (GamePlay.return_to_challenges) {
					if (complete && (GamePlay.checkAllChallengesPassedAsExpert() || (SkaterHalfPipe.locationSelected == 2 && SkaterHalfPipe.levelSelected == 3))) {
						anyKeyNextState = ST_FINAL_CUTSCENE;
					} else if (complete && Control.demoExpired) {
						States.demoExpiredText = Control.gluDemoPlayExpiredText;
						Control.demoGameExpired = true;
						anyKeyNextState = 35; // DEMO_EXPIRED
					} else {
						anyKeyNextState = 19;// return to challenges
					}
				} else {
					anyKeyNextState = 18;
				}

				Control.clearScreen = true;
				break;
			}
			case ST_LOADING:
				Input.setCommands(0);
				break;

			case ST_POST_LOADING:
				Input.setCommands(3);
				break;

			case ST_VIEW_OBJECTIVE:
				States.stackIndex = 0;
				ViewForm.active = false;
				ViewForm.th_load_anim = null;
				Input.setCommands(9);

				title = ResMgr.getString(570360267);
				StringBuffer stack = new StringBuffer();
				stack.append(ResMgr.getString(570360267));
				stack.append('\n');
				int level = SkaterHalfPipe.levelSelected;
				int text_index = ViewForm.challenge_texts[SkaterHalfPipe.locationSelected][level * 2];
				stack.append(ResMgr.getString(text_index));
				stack.append('\n');
				stack.append('\n');

				stack.append(ResMgr.getString(570360297));
				stack.append('\n');
				stack.append(ResMgr.getString(ViewForm.challenge_texts[SkaterHalfPipe.locationSelected][level * 2 + 1]));
				message = stack.toString();
				break;

			case ST_FINAL_CUTSCENE:
				ViewForm.active = false;
				Input.setCommands(0);
				FinalCutScene.reset();
				break;

		};

		if (message != null) {
			ViewForm.active = true;
			ViewForm.setBounds(Control.canvasWidth >>> 1, Control.canvasHeight >>> 1, 0, 0, 432);

			if (state == ST_LEVEL_END)
				ViewForm.th_set_menu_id(-13);
			else if (state == ST_VIEW_OBJECTIVE)
				ViewForm.th_set_menu_id(-14);
			ViewForm.setupText(message, title, null);

			if (state != ST_VIEW_OBJECTIVE) {
				Input.setCommands(1);

				booleanData[OFFSET_BOOLEANS_waitingForKeyInput] = true;
			}
		}
	}

	private static void soundFunction(int soundID, boolean repeat, boolean stop) {
		if (stop)
			DeviceSound.stopSound();

		if (soundID >= 0)
			DeviceSound.playSound(soundID, repeat);
	}

	private static int tickGame(int tickValue) {
		return GamePlay.tick(tickValue);
	}

	public static int tick(int tickValue) {
		int nextState = 0;

		switch (States.state) {
			case ST_BEGIN:
				int hint_id = Play.loading_hints[GluMisc.getRandom(0, Play.loading_hints.length)];
				ViewForm.th_setup_image_progress(hint_id, ResMgr.getString(570360226));
				nextState = ST_LOADING;
				break;
			
			case ST_FINAL_CUTSCENE:
				boolean stayInCutScene = FinalCutScene.tick(tickValue);
				
				nextState = stayInCutScene ? 0 : 18;
				break;
			default:
				if (booleanData[OFFSET_BOOLEANS_wasWaitingForKeyInput]) {
					// state has changed, so someone must have pressed a key
					ViewForm.active = false;
					booleanData[OFFSET_BOOLEANS_wasWaitingForKeyInput] = false;
				}

				if (booleanData[OFFSET_BOOLEANS_waitingForKeyInput]) {
					// wait for the player to dismiss the message
					boolean OK = false;
					if (Input.isLatched(Input.K_GAME_FIRE) || Input.isLatched(Input.K_SOFT_POSITIVE)) {
						OK = true;
					}

					if (OK) {
						// goto anyKeyNextState
						nextState = anyKeyNextState;

						if (nextState == 30 || nextState == 18 || nextState == 1 || nextState == 19) {
							freeMe = true;

							if (nextState == 18 || nextState == 19) {
								// back in menu
								DeviceSound.playSound(167772588, false);
							}
						}

						message = null;
						booleanData[OFFSET_BOOLEANS_waitingForKeyInput] = false; // reset
						booleanData[OFFSET_BOOLEANS_wasWaitingForKeyInput] = true;
					}

					break;
				}

				boolean keyOK = Input.isLatched(Input.K_OKAY);
				boolean keyBack = Input.isLatched(Input.K_SOFT_NEGATIVE);
				switch (States.state) {
					case ST_PLAY:
						if (keyBack || paused) {
							States.pushState();
							nextState = 31;
						} else {
							nextState = tickGame(tickValue);
						}
						break;

					case ST_LOADING: {
						ViewForm.progressPercent = GamePlay.load_step();

						if (ViewForm.progressPercent == 100)// error or loaded
						{
							{
								ViewForm.th_set_get_ready();
								Input.setCommands(3);
								nextState = ST_POST_LOADING;
							}
						} // loading finished
						break;
					}
					case ST_POST_LOADING: {
						// a tap above the soft keys counts as OK
						if (TouchManager.pointerLatched && TouchManager.pointerY < (Control.canvasHeight - Input.skHeight)) {
							keyBack = false;
							keyOK = true;
						}
						Hint.initControlAideImages();
						if (keyBack) {
							freeMe = true;
							GamePlay.return_to_challenges = false;
							DeviceSound.playSound(167772588, false);
							nextState = 18;
						}

						else if (keyOK)
						{
							if (SkaterHalfPipe.freerideMode) {
								nextState = ST_PLAY;
							} else {
								nextState = ST_VIEW_OBJECTIVE;
							}
						}
						break;
					}
					case ST_VIEW_OBJECTIVE:
						if (keyBack || paused) {
							States.pushState();
							nextState = 31;
						} else if (keyOK) {
							nextState = ST_PLAY;
						}
						break;
				

				} // new game state
				break;
		}

		return nextState;
	}

	public static void paint(Graphics g) {
		if (States.state == ST_FINAL_CUTSCENE) {
			FinalCutScene.draw(g);
		} else if (States.state == ST_PLAY || States.state == 31 || States.state == ST_LEVEL_END || States.state == ST_VIEW_OBJECTIVE) {
			GamePlay.paint(g);
		}
	}

	public static Object[] function(int changeNextState, int functionID, Object args[], Object[] state) {
		return null;
	}
}
