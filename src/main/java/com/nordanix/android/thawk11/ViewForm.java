package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.util.Vector;

/**
 * General purpose module to handle displaying of text, images, and generalized
 * menus.
 */
public class ViewForm {
	/** Title padding. */
	private final static int TITLE_MARGIN = 2;
	/** Padding for all text (left / right / top / bottom). */
	private final static int TEXT_MARGIN = 2;
	/** Width of scroll bar. */
	private final static int SCROLL_GUTTER = 4;
	/** Initial key delay in milliseconds. */
	private final static int KEY_TIMER_INITIAL_DELAY = 500;
	/** Repeat key rate in milliseconds. */
	private final static int KEY_TIMER_REPEAT_RATE = 150;
	/** Hint text margin. */
	private final static int HINT_ROUND = 10;

	private final static String MODULE_NAME = "Viewform";

	public static final int ST_UNDEF = 0;
	public static final int ST_MENU = 1;
	public static final int ST_TEXT = 2;
	public static final int ST_PROGRESS = 3;
	public static final int ST_SPLASH = 4;
	public static final int ST_DONE = 6;
	public static final int ST_IMAGE_PROGRESS = 7;

	/** Current view state; see {@code ST_*} constants. */
	public static int viewState = ST_UNDEF;
	/** Flag to determine if current view is active. */
	public static boolean active;

	public static int progressPercent;
	public static int value;
	public static int counter;

	/** Splash image, if active. */
	private static DeviceImage image;
	/** Array of objects (strings or image). */
	private static Object[] mainStrings;
	private static char[] mainTitle, subTitle;
	/** Array of text metrics. Null when not active. */
	private static char[][] textMetrics;
	/** Current index in a menu. */
	public static int selectedIndex;
	/** Menu auto-map values, or null for none. */
	private static int[] mainValues;
	public static int[] choiceMap;
	/** Bounds attributes. Set on {@link #setBounds}. */
	private static int boundsX, boundsY, boundsW, boundsH, boundsA;
	/** Current text line count. */
	private static int textLinesShown;
	/** Current text pixel Y-height. */
	private static int textPixelsYHeight;
	/** Current text pixel Y-offset. */
	private static int textPixelsYOffset;
	/** Pair of integers on on-demand basis e.g. in bounds calculations. */
	private static int[] boundsPair = new int[2];

	private static int keyTimer;

	/** Flag to repaint view or not. */
	public static boolean repaintView = true;

	/** Flag to change screen bounds or not. */
	public static boolean resetBounds = true;

	public static boolean[] menuActive;
	public static GluFont viewFont;

	public static String[] th_subtitle_items;
	public static int th_subtitle_item_selected = 0;
	public static final int th_menu_light_color = 0xA1B52C;
	public static final int th_menu_dark_color = 0x8B9E1E;

	public static int th_menu_id = 0;
	public static int th_menu_id_old = Integer.MIN_VALUE;
	public static Vector menuItemsTouchRects = new Vector();

	public static SG_Presenter th_arrows_left, th_arrows_right;
	public static SG_Presenter th_scroll_top, th_scroll_bottom;
	public static SG_Presenter th_menu_back, th_menu_down;
	public static SG_Presenter th_banner;
	public static SG_Presenter th_menu_selector;
	public static SG_Presenter th_cross, th_check;
	public static GluFont th_title_font, th_text_font, th_lock_font,
			th_unlock_font;

	public static SG_Presenter th_load_anim;
	public static int th_banner_left_top_width, th_banner_left_top_height;
	public static int th_banner_top_width, th_banner_right_top_width;
	private static int th_load_width;
	public static int th_menu_step_height;
	public static int th_menu_real_width;

	private static final int[] CHEAT_CODES = { 4096, 16384, 16384, 2048,
			65536, 262144, 2048, 32768, 524288, 524288 };

	public static int status;

	private static int m_cheatCodePosition = 0;

	public static void init(int state) {
		active = false;
		viewState = state;
		if (resetBounds) {
			boundsX = 0;
			boundsY = 0;
			boundsW = Control.canvasWidth;
			boundsH = Control.canvasHeight;
			boundsA = 0;
		} else {
			resetBounds = true;
		}

		image = null;
		mainStrings = null;
		textMetrics = null;
		progressPercent = 0;
		setupTitle(null, null);

		th_subtitle_items = null;
		if (state != ST_TEXT
				|| (th_menu_id != -12 && th_menu_id != -13 && th_menu_id != -14))
			th_menu_id = 0;
		selectedIndex = 0;
	}

	/**
	 * Sets up view to display a menu with the enabled choices.
	 * <p>
	 * {@link #choiceMap} maps the {@link #selectedIndex} (in menu
	 * coordinates) to the index of the original choice.
	 * 
	 * @param menu_id
	 *            menu identifier.
	 * @param choices
	 *            menu strings.
	 * @param enabledMask
	 *            mask of enabled choices.
	 * @param mainTitle
	 *            main title text.
	 * @param subTitle
	 *            sub title text.
	 */
	public static void setupMenu(int menu_id, String[] choices,
			int enabledMask, String mainTitle, String subTitle) {
		init(ST_MENU);

		if (menu_id != -8) {
			th_subtitle_item_selected = 0;
		}

		if (choices != null) {
			Object[] filteredData = ArrayHelper.filterEnabled(choices,
					enabledMask);

			mainStrings = (Object[]) filteredData[0];
			choiceMap = (int[]) filteredData[1];
		} else
			choiceMap = null;
		selectedIndex = 0;
		menuActive = null;

		setupTitle(mainTitle, subTitle);
		th_set_menu_id(menu_id);
		configure();
	}

	/**
	 * Sets up the main and sub titles for view. Can override
	 * {@link #setupMenu} or {@link #setupText} to change titles.
	 * 
	 * @param main
	 *            main title text.
	 * @param sub
	 *            sub title text.
	 */
	public static void setupTitle(String main, String sub) {
		mainTitle = null;
		subTitle = null;
		if (main != null)
			mainTitle = main.toCharArray();
		if (sub != null)
			subTitle = sub.toCharArray();
	}

	/**
	 * Sets up view text.
	 * 
	 * @param text
	 *            main text content.
	 */
	public static void setupText(String text, String mainTitle, String subTitle) {
		init(ST_TEXT);
		mainStrings = new String[] { text };
		setupTitle(mainTitle, subTitle);
		configure();
	}

	public static void th_set_menu_id(int menu_id) {
		if (menu_id == -2)
			adjustScrollMenu = true;
		th_menu_id = menu_id;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////

	public static void th_paint_image_progress(Graphics g) {
		GluUI.clear(g, 0);
		int left_x = (Control.canvasWidth - th_load_width) / 2;
		int clip_x = left_x + (progressPercent * th_load_width) / 100;
		GluUI.clipPush(g);
		GluUI.setFullClip(g);
		int font_height = th_text_font.getHeight();
		int height = textMetrics[1].length * font_height;
		int y = Control.canvasHeight / 2;
		final int y_anim = y;

		g.setColor(0xFFFFFF);
		int delta = 5;
		g.drawRect(left_x - delta, y, th_load_width + 2 * delta, height + 2
				* delta + font_height);

		th_load_anim.setAnimation(0);
		th_load_anim.draw(g, Control.canvasWidth / 2, y_anim);

		th_load_anim.setAnimation(1);
		th_paint_text(g, left_x, y + delta + font_height, th_load_width,
				Graphics.HCENTER, false);
		y += height + delta * 2 + font_height;
		if (progressPercent != 100 || (counter % 2000 < 1000))
			th_text_font.draw(g, mainTitle, Control.canvasWidth / 2, y,
					Graphics.HCENTER | Graphics.TOP);
		g.setClip(0, 0, clip_x, Control.canvasHeight);
		th_load_anim.draw(g, Control.canvasWidth / 2, y_anim);

		GluUI.clipPop(g);
	}

	public static void th_setup_image_progress(int text_id, String title) {
		init(ST_IMAGE_PROGRESS);
		setupTitle(title, null);
		configure();
		th_load_anim = new SG_Presenter(0, 0);
		th_load_anim.setAnimation(0);
		th_load_anim.bounds();
		th_load_width = SG_Presenter.boundsResult[4];
		String str = ResMgr.getString(text_id);
		textMetrics = th_text_font.getWrappedTextMetrics(str, th_load_width);
	}

	public static void th_set_get_ready() {
		counter = 0;
		setupTitle(ResMgr.getString(570360187), null);
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Sets up view to display a progress bar.
	 * 
	 * @param mainTitle
	 *            main bar title.
	 * @param subTitle
	 *            sub bar title.
	 */
	public static void setupProgress(String mainTitle, String subTitle) {
		init(ST_PROGRESS);
		value = 0;
		setupTitle(mainTitle, subTitle);
		configure();
	}

	/**
	 * Sets up and renders a splash screen image for given time or until a
	 * key-press.
	 * 
	 * @param splash
	 *            splash logo
	 * @param delay
	 *            delay (in milliseconds)
	 */
	public static void setupSplash(DeviceImage splash, int delay) {
		init(ST_SPLASH);
		image = splash;
		value = delay < 0 ? Integer.MAX_VALUE : delay;

		configure();
	}

	/** Returns whether the current menu is drawn by the custom menu code. */
	private static boolean th_custom_menu() {
		return (th_menu_id == -11 || th_menu_id == -10 || th_menu_id == -9
				|| th_menu_id == -8 || th_menu_id == -2 || th_menu_id == -12
				|| th_menu_id == -5 || th_menu_id == -3 || th_menu_id == -13 || th_menu_id == -14)
				&& States.state != 35;
	}

	/**
	 * Used to configure various view states. Called by the setup methods;
	 * activates the view.
	 */
	private static void configure() {
		String text = null;
		switch (viewState) {
		case ST_SPLASH:
			setRealSize(image.getWidth(), image.getHeight());
			break;
		case ST_PROGRESS:
			setRealSize(boundsW, boundsH);
			break;
		case ST_MENU:
			if (!th_custom_menu()) {
				text = configureMenu();
			}
			break;
		case ST_TEXT:
			text = (String) mainStrings[0];
			if (th_custom_menu()) {
				textMetrics = th_text_font.getWrappedTextMetrics(text,
						th_menu_real_width);
				text = null;
			}
			break;
		}
		if (text != null) {
			configureTextMetrics(text);
		}
		active = true;
	}

	private static String configureMenu() {
		StringBuffer sbuf = new StringBuffer(200);
		for (int i = 0; i < mainStrings.length; ++i) {
			sbuf.append('\u000B').append(mainStrings[i]).append('\n');
		}
		return sbuf.toString();
	}

	private static void configureTextMetrics(String text) {
		GluFont f;
		if (viewState == ST_TEXT)
			f = th_text_font;
		else
			f = viewFont;
		if (text != null) {
			// Generate text metrics from wrapped screen text.
			textMetrics = f.getWrappedTextMetrics(text, getRealTextWidth());
			int numTextLines = textMetrics[1].length;
			int fontHeight = f.getHeight();
			if (viewState != ST_TEXT)
				fontHeight += 9;
			textLinesShown = Math.min(numTextLines, getRealTextHeight()
					/ fontHeight);
			textPixelsYHeight = numTextLines * fontHeight;
			textPixelsYOffset = 0;
			// Determine how real text metrics will define the view bounds.
			int shownWidth = 0, shownHeight;
			if ((boundsA & 0x40) != 0) {
				char[] textLengths = textMetrics[3];
				for (int i = 0; i < textLengths.length; ++i)
					shownWidth = Math.max(textLengths[i], shownWidth);
			} else {
				shownWidth = boundsW;
			}
			shownHeight = textLinesShown * fontHeight;
			setRealSize(shownWidth + (2 * TEXT_MARGIN) + SCROLL_GUTTER,
					shownHeight + (2 * TEXT_MARGIN));
		}
	}

	// ****************************************************
	// **** CHALLENGES ***
	// ****************************************************
	public static final int[][] challenge_lines = {
			{ 570360228, 570360171, 570360110, 570360282 },
			{ 570360203, 570360260, 570360092, 570360225 },
			{ 570360120, 570360178, 570360233, 570360196 }, };

	public static final int[][] challenge_texts = {
			{ 570360210, 570360136, 570360141, 570360165, 570360097,
					570360105, 570360250, 570360211 },
			{ 570360124, 570360251, 570360198, 570360199, 570360144,
					570360140, 570360087, 570360081 },
			{ 570360276, 570360109, 570360099, 570360184, 570360163,
					570360239, 570360227, 570360298 }, };

	public static final int[] location_lines = { 570360249, 570360292,
			570360121 };

	public static final int[] ride_lines = { 570360222, 570360180, 570360123 };
	public static final int[] ride_texts = { 570360112 };

	public static final int[] help_category = { 570360259, 570360160,
			570360224 };

	public static final int[] help_texts = { 570360095, 570360156, 570360201 };

	// **************************************************;

	public static void th_post_init() {
		if (GamePlay.return_to_challenges) {
			GamePlay.return_to_challenges = false;
			selectedIndex = SkaterHalfPipe.levelSelected;
			setSelectedIndex(selectedIndex);
		}
	}

	public static void th_pre_init() {
		if (GamePlay.return_to_challenges) {
			int select = SkaterHalfPipe.levelSelected;
			int loc = SkaterHalfPipe.locationSelected;
			th_subtitle_item_selected = loc;
			if (loc * 4 + select < 11) {
				byte type = GamePlay.test_unlock_level(loc, select);
				// Move on to the next level, wrapping to the next location.
				if ((type == 1 || type == 2) && ++select == 4) {
					th_subtitle_item_selected = loc + 1;
					select = 0;
				}
			}
			SkaterHalfPipe.levelSelected = select;
		}
	}

	// ******************************************;
	private static void th_set_selected_text(int index) {
		int type_index = -1;
		int expert_index = -1;
		byte type = 0;
		switch (th_menu_id) {
		case -10:
			type_index = help_texts[index];
			selectedIndex = 0;
			break;
		case -9:
			type_index = ride_texts[0];
			type = GamePlay.test_unlock_level(index, 0);
			if (type == 0)
				Input.setCommands(2);
			else
				Input.setCommands(3);
			break;
		case -8:
			type_index = challenge_texts[th_subtitle_item_selected][index * 2];
			expert_index = challenge_texts[th_subtitle_item_selected][index * 2 + 1];
			type = GamePlay.test_unlock_level(th_subtitle_item_selected, index);
			if (type == 0)
				Input.setCommands(2);
			else
				Input.setCommands(3);
			break;
		}
		if (type_index != -1) {
			StringBuffer buffer = null;
			if (th_menu_id == -8) {
				// add text for unlocking - if level is locked
				if (type == 0) {
					buffer = new StringBuffer(ResMgr.getString(570360172));
				} else if (type == 3) {
					buffer = new StringBuffer(ResMgr.getString(570360267));
					buffer.append('\n').append(ResMgr.getString(type_index));
					// if we have expert unlock text
					if (!ResMgr.getString(expert_index).equals("")) {
						buffer.append('\n');
						buffer.append(ResMgr.getString(570360297));
						buffer.append('\n').append(ResMgr.getString(expert_index));
					}
				} else {
					buffer = new StringBuffer(ResMgr.getString(570360267));
					buffer.append('\n').append(ResMgr.getString(type_index));
					// if we have expert unlock text
					if (!ResMgr.getString(expert_index).equals("")) {
						buffer.append('\n');
						buffer.append(ResMgr.getString(570360297));
						buffer.append('\n').append(ResMgr.getString(expert_index));
					}
				}
				// copy level description - unlocked
			} else if (th_menu_id == -9) {
				if (type == 0) {
					buffer = new StringBuffer(ResMgr.getString(570360172));
				} else {
					buffer = new StringBuffer(ResMgr.getString(type_index));
				}
			} else {
				buffer = new StringBuffer(ResMgr.getString(type_index));
			}
			textMetrics = th_text_font.getWrappedTextMetrics(
					buffer.toString(), th_menu_real_width);
		}
	}

	// ******************************************;
	public static void th_set_subtitle_index(int index) {
		if (th_subtitle_items != null) {
			th_subtitle_item_selected = (th_subtitle_items.length + index)
					% th_subtitle_items.length;
			switch (th_menu_id) {
			case -10:
			case -11:
				th_set_selected_text(th_subtitle_item_selected);
				break;
			case -8:
				th_set_selected_text(selectedIndex);
				break;
			}
		}
	}

	/**
	 * Sets up view to display with given index selected; only affects menus
	 * and the scrollable text of menu -12.
	 * <p>
	 * Please note this can be called even while view is not active.
	 * 
	 * @param index
	 *            menu index; wraps around in menus, ignored if out of range
	 *            otherwise.
	 */
	public static void setSelectedIndex(int index) {
		if (viewState == ST_MENU || th_menu_id == -12) {
			if (!(mainStrings == null || th_menu_id == -12)) {
				selectedIndex = (mainStrings.length + index)
						% mainStrings.length;
				th_set_selected_text(selectedIndex);
				if (textPixelsYHeight > getRealTextHeight()) {
					int fontHeight = viewFont.getHeight();
					if (viewState != ST_TEXT)
						fontHeight += 9;
					final int lineYOffset = textPixelsYOffset % fontHeight;
					final int firstFullyVisibleLineIndex = textPixelsYOffset
							/ fontHeight + (lineYOffset > 0 ? 1 : 0);
					final int lastFullyVisibleLineIndex = firstFullyVisibleLineIndex
							+ (textLinesShown - ((((fontHeight - lineYOffset) % fontHeight) > (getRealTextHeight() % fontHeight) ? 2
									: 1)));
					if (selectedIndex < firstFullyVisibleLineIndex)
						textPixelsYOffset = selectedIndex * fontHeight;
					else if (selectedIndex > lastFullyVisibleLineIndex)
						textPixelsYOffset = (selectedIndex + 1) * fontHeight
								- getRealTextHeight();
				}
			} else {
				if (textMetrics != null) {
					char[] tmp_length = textMetrics[2];
					if (tmp_length != null && index >= 0
							&& index < tmp_length.length) {
						selectedIndex = index;
					}
				}
			}
		}

	}

	/**
	 * Updates the view: key and touch navigation of menus, scrolling of
	 * text and the timeout of the splash screen.
	 * <p>
	 * When wrapped text-screen reaches length at which scrolling is needed then
	 * player can scroll screen up and down. Up/down keys auto-repeat while
	 * held.
	 * 
	 * @param t
	 *            time (in milliseconds)
	 */
	public static void tick(int t) {
		if (active) {
			switch (States.state) {
			case 28: {
				if (Control.testCheats) {
					checkCheatCode();
				}
			}
				break;

			default:
				m_cheatCodePosition = 0;
				break;
			}

			if (!Control.disableMenuBackGround)
				th_menu_back.update(t);
			th_menu_down.update(t);
			counter += t;
			final boolean okPressed = Input.isLatched(Input.K_GAME_FIRE);
			boolean up = Input.isLatched(Input.K_GAME_UP);
			boolean down = Input.isLatched(Input.K_GAME_DOWN);
			boolean left = Input.isLatched(Input.K_GAME_LEFT);
			boolean right = Input.isLatched(Input.K_GAME_RIGHT);

			if (States.pressLeftNextTick)
				left = true;

			if (States.pressRightNextTick)
				right = true;

			if (States.pressUpNextTick)
				up = true;

			if (States.pressDownNextTick)
				down = true;
			if (Input.isPressed(384)) {
				if (up || down)
					keyTimer = KEY_TIMER_INITIAL_DELAY;
				else {
					// Handle key auto-repeat for menus and text up/down
					// navigation.
					keyTimer -= t;
					if (keyTimer <= 0) {
						if (Input.isPressed(Input.K_GAME_UP))
							up = true;
						else if (Input.isPressed(Input.K_GAME_DOWN))
							down = true;
						keyTimer = KEY_TIMER_REPEAT_RATE;
					}
				}
			}
			// Get current bounds.
			int x = boundsX, w = boundsW, y = boundsY, h = boundsH;
			switch (viewState) {
			case ST_MENU:
				th_menu_selector.update(t);
				th_arrows_left.update(t);
				th_arrows_right.update(t);
				th_scroll_top.update(t);
				th_scroll_bottom.update(t);
				th_check.update(t);
				th_cross.update(t);

				if (up) {
					if (Control.enableScrollMenu
							&& (th_menu_id == -8 || th_menu_id == -2))
						if (selectedIndex == 0)
							firstLineToPaint = mainStrings.length
									- textLinesShown;
						else if (firstLineToPaint >= selectedIndex) {
							firstLineToPaint = firstLineToPaint > 0 ? firstLineToPaint - 1
									: 0;
						}
					setSelectedIndex(selectedIndex - 1);
				} else if (down) {
					if (Control.enableScrollMenu
							&& (th_menu_id == -8 || th_menu_id == -2))
						// placed to the scrollbar
						if (selectedIndex == mainStrings.length - 1)
							firstLineToPaint = 0;
						else if (selectedIndex >= firstLineToPaint
								+ textLinesShown - 1)
							firstLineToPaint = firstLineToPaint < mainStrings.length
									- textLinesShown ? ++firstLineToPaint
									: firstLineToPaint;
					setSelectedIndex(selectedIndex + 1);
				}

				if (left) {
					firstLineToPaint = 0;
					th_set_subtitle_index(th_subtitle_item_selected - 1);
				} else if (right) {
					firstLineToPaint = 0;
					th_set_subtitle_index(th_subtitle_item_selected + 1);
				}

				if (up || down || left || right) {
					// Don't update position because of key-press
					// adjustment.
					return;
				} else if (TouchManager.pointerLatched
						|| TouchManager.pointerUnlatched) {
					if (!pointerScrollActive) {
						// Setup some local vars.
						int fontHeight = viewFont.getHeight();
						if (viewState != ST_TEXT)
							fontHeight += 9;
						final int lineYOffset = textPixelsYOffset % fontHeight;
						final int firstFullyVisibleLineIndex = textPixelsYOffset
								/ fontHeight + (lineYOffset > 0 ? 1 : 0);
						final int lastFullyVisibleLineIndex = firstFullyVisibleLineIndex
								- 1
								+ textLinesShown
								- ((((fontHeight - lineYOffset) % fontHeight) > (getRealTextHeight() % fontHeight) ? 1
										: 0));
						// If text has more lines than it should then cut 'w'
						// in half and adjust 'x'.
						if (textPixelsYHeight > h) {
							w >>= 1;
							x += w >> 1;
						}
						// Adjust 'y' for text margins.
						y += TEXT_MARGIN;
						// Check for latching only.
						if (TouchManager.pointerLatched && th_menu_id == -6) {

							int currentLineY = y + lineYOffset;
							// Validate latch is within current bounds.
							for (int ti = firstFullyVisibleLineIndex; ti <= lastFullyVisibleLineIndex; ti++) {
								if (TouchManager.pointerX >= x
										&& TouchManager.pointerX < x + w
										&& TouchManager.pointerY >= currentLineY
										&& TouchManager.pointerY < currentLineY
												+ fontHeight) {
									if (ti != selectedIndex) {
										setSelectedIndex(ti);
									} else {
										States.pressOKNextTick = true;
										return;
									}
									return;
								}
								currentLineY += fontHeight;
							}
						}
						x = boundsX;
						w = boundsW;
						y = boundsY;
						h = boundsH;
					}
				}
			case ST_TEXT:
				if (th_menu_id == -12 || th_menu_id == -11) {
					th_scroll_top.update(t);
					th_scroll_bottom.update(t);
					if (up) {
						setSelectedIndex(selectedIndex - 1);
					} else if (down) {
						setSelectedIndex(selectedIndex + 1);
					}
				}
				if (th_menu_id == -13) {
					th_check.update(t);
					th_cross.update(t);
				} else if (textPixelsYHeight > h) {
					int yAdjustment = viewFont.getHeight();
					if (viewState != ST_TEXT)
						yAdjustment += 9;
					if (TouchManager.pointerLatched) {
						if (TouchManager.pointerX >= x
								&& TouchManager.pointerX < x + w
								&& TouchManager.pointerY >= y
								&& TouchManager.pointerY < y + h) {
							// Set starting pressed position.
							pointerScrollActive = true;
							pointerScrollY = TouchManager.pointerY;
						}
					} else if (pointerScrollActive) {
						if (TouchManager.pointerActive) {
							// Check for drag and the delta.
							yAdjustment = pointerScrollY - TouchManager.pointerY;
							if (yAdjustment > 0)
								down = true;
							else if (yAdjustment < 0) {
								up = true;
								yAdjustment = -yAdjustment;
							}
							pointerScrollY = TouchManager.pointerY;
						} else {
							// Reset drag since pointer has been
							// released.
							pointerScrollActive = false;
						}
					}

					if (up) {
						// Jog screen up.
						yAdjustment = textPixelsYOffset - yAdjustment;
						textPixelsYOffset = Math.max(0, yAdjustment);
					} else if (down) {
						// Jog screen down.
						final int yMax = textPixelsYHeight - getRealTextHeight();
						yAdjustment = yAdjustment + textPixelsYOffset;
						textPixelsYOffset = Math.min(yMax, yAdjustment);
					}
				}
				break;
			case ST_SPLASH:
				// Start the splash timer, then finish on timeout or OK.
				if (!GluTime.timerIsActive(0)) {
					GluTime.timerSet(0, value);
					return;
				}
				if (GluTime.timerHandle(0, t) || okPressed)
					viewState = ST_DONE;
				return;
			}
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////
	private static int th_max_strings_length(Object[] str, GluFont font) {
		int res = 0;
		int count = str.length;
		for (int i = 0; i < count; i++) {
			res = Math.max(res, font.charsWidth(((String) str[i]).toCharArray()));
		}
		return res;
	}

	private static int th_paint_title(Graphics g, int y) {
		int textY = y + (th_menu_step_height - th_title_font.getHeight()) / 2;
		th_title_font.draw(g, mainTitle, Control.canvasWidth / 2, textY,
				Graphics.TOP | Graphics.HCENTER);
		return th_menu_step_height + y;
	}

	public static String th_configure_menu() {
		if (th_menu_id == -6) {
			th_menu_selector.setAnimation(11, true);
		} else {
			th_menu_selector.setAnimation(0, true);
		}
		switch (th_menu_id) {
		case -11:
			th_configure_award();
			break;
		case -10:
			String str[] = new String[help_category.length];
			for (int i = 0; i < help_category.length; i++) {
				str[i] = ResMgr.getString(help_category[i]);
			}
			th_subtitle_items = str;
			th_set_selected_text(0);
			break;
		case -9:
			th_set_selected_text(0);
			break;
		case -8:
			str = new String[location_lines.length];
			for (int i = 0; i < location_lines.length; i++) {
				str[i] = ResMgr.getString(location_lines[i]);
			}
			th_subtitle_items = str;
			th_set_selected_text(0);
			break;
		}
		return null;
	}

	private static void th_configure_award() {
		StringBuffer buf = new StringBuffer();
		buf.append(ResMgr.getString(570360202));
		buf.append('\n');
		buf.append('\u000C');
		buf.append(GamePlay.th_get_challenge_award());
		buf.append('\n');
		buf.append(ResMgr.getString(570360155));
		buf.append('\n');
		buf.append('\u000C');
		buf.append(GamePlay.th_get_expert_gained());

		final int data[] = new int[3];

		GamePlay.th_get_score_data(data);

		buf.append('\n');
		buf.append(ResMgr.getString(570360100));
		buf.append('\n');
		buf.append('\u000C');
		buf.append(data[1]);

		buf.append('\n');
		buf.append(ResMgr.getString(570360278));
		buf.append('\n');
		buf.append('\u000C');
		buf.append(data[0]);

		buf.append('\n');
		buf.append(ResMgr.getString(570360289));
		buf.append('\n');
		buf.append('\u000C');
		final int time = data[2];
		final int fracs = (time % 1000 / 100);
		final int secs = time / 1000;
		buf.append(secs).append('.').append(fracs);

		textMetrics = th_text_font.getWrappedTextMetrics(buf.toString(),
				th_menu_real_width);
	}

	private static int th_paint_subtitle(Graphics g, int y, GluFont font) {
		th_paint_sheet(g, y, true);
		String data = th_subtitle_items[th_subtitle_item_selected];
		int line_width = th_title_font.charsWidth(data.toCharArray());
		int space_width = th_title_font.charWidth(' ');
		int left_x = (Control.canvasWidth - line_width) / 2 - space_width;
		int right_x = (Control.canvasWidth + line_width) / 2 + space_width;
		int textY = y + (th_menu_step_height - font.getHeight()) / 2;
		font.draw(g, data, Control.canvasWidth / 2, textY, Graphics.TOP
				| Graphics.HCENTER);
		th_arrows_left.draw(g, left_x, th_menu_step_height / 2 + y);
		if (TouchManager.pointerLatched) {
			if (TouchManager.pointerX <= left_x
					&& TouchManager.pointerY >= y
					&& TouchManager.pointerY <= y + th_menu_step_height) {
				States.pressLeftNextTick = true;
			}
		}
		th_arrows_right.draw(g, right_x, th_menu_step_height / 2 + y);
		if (TouchManager.pointerLatched) {
			if (TouchManager.pointerX >= right_x
					&& TouchManager.pointerY >= y
					&& TouchManager.pointerY <= y + th_menu_step_height) {
				States.pressRightNextTick = true;
			}
		}
		return th_menu_step_height + y;
	}

	private static void th_paint_text(Graphics g, int x, int y, int width,
			int flag, boolean need_scroll) {
		char[] tmp_chars = textMetrics[0];
		char[] tmp_start = textMetrics[1];
		char[] tmp_length = textMetrics[2];
		int line_count = tmp_start.length;
		int font_height = th_text_font.getHeight();
		int text_height = line_count * font_height;
		int scroll_bottom = Control.canvasHeight - 55;
		int paint_height = scroll_bottom - y;
		boolean scroll = false;
		String compare_obj = null;
		String compare_expert = null;
		byte type = 0; // locked
		int obj_length = 0;
		int expert_length = 0;
		boolean showScrollTop = false;
		boolean showScrollBottom = false;

		if (th_menu_id == -13 || th_menu_id == -8) {
			compare_obj = ResMgr.getString(570360267);
			compare_expert = ResMgr.getString(570360297);
			if (th_menu_id == -8) {
				type = GamePlay.test_unlock_level(th_subtitle_item_selected,
						selectedIndex);
				obj_length = th_text_font.charsWidth(compare_obj.toCharArray());
				expert_length = th_text_font.charsWidth(compare_expert
						.toCharArray());
			}
		}

		if (need_scroll && paint_height < text_height) { // only needed if text
															// is big
			scroll = true;
		}
		int draw_x = x;
		if ((flag & Graphics.HCENTER) != 0) {
			draw_x = Control.canvasWidth / 2;
		}
		int i = 0;
		if (scroll) {
			i = selectedIndex;
			int numVisibleLines = (scroll_bottom - y) / font_height;
			int max_i = (line_count - 1) - numVisibleLines + 2;
			if (i > max_i) {
				i = max_i;
			}
			selectedIndex = i;

			if (i < max_i)
				showScrollBottom = true;

			if (i > 0)
				showScrollTop = true;

		}

		if (scroll) {
			y += 5;
			if (showScrollTop) {
				th_scroll_top.draw(g, Control.canvasWidth / 2, y);
			}
			if (TouchManager.pointerLatched && TouchManager.pointerY <= y) {
				States.pressUpNextTick = true;
			}
		}
		for (; i < line_count; i++) {
			int start = tmp_start[i];
			char sim = tmp_chars[start];
			int l = tmp_length[i];
			int dx = draw_x;
			int anchor = flag;
			if (sim == '\u000B') {
				dx = Control.canvasWidth / 2;
				start++;
				l--;
				anchor = Graphics.HCENTER;
			} else if (sim == '\u000C') {
				start++;
				l--;
				dx = x + width;
				anchor = Graphics.RIGHT;
			}
			if (th_menu_id == -13 || th_menu_id == -8) {
				String compare = new String(tmp_chars, start, l);
				if (compare.equals(compare_obj)) {
					if (th_menu_id == -13) {
						if (status == 1 || status == 2) {
							th_check.draw(g, x + width - 10, font_height / 2
									+ y);
						} else {
							th_cross.draw(g, x + width - 10, font_height / 2
									+ y);
						}
					} else {
						if (type == 1 || type == 2)
							th_check.draw(g, x + obj_length + 10, font_height
									/ 2 + y);
						else if (type != 0)
							th_cross.draw(g, x + obj_length + 10, font_height
									/ 2 + y);
					}
				} else if (compare.equals(compare_expert)) {
					if (th_menu_id == -13) {
						if (status == 2)
							th_check.draw(g, x + width - 10, font_height / 2
									+ y);
						else
							th_cross.draw(g, x + width - 10, font_height / 2
									+ y);
					} else {
						if (type == 2)
							th_check.draw(g, x + expert_length + 10,
									font_height / 2 + y);
						else if (type != 0)
							th_cross.draw(g, x + expert_length + 10,
									font_height / 2 + y);
					}
				}
			}
			th_text_font.draw(g, tmp_chars, start, l, dx, y, x, y, width,
					font_height, anchor | Graphics.TOP);
			y += font_height;
			if (scroll) {
				if ((y) > (scroll_bottom - font_height)) {
					break;
				}
			}
		}
		if (scroll) {
			if (showScrollBottom)
				th_scroll_bottom.draw(g, Control.canvasWidth / 2, y);
			if (TouchManager.pointerLatched
					&& TouchManager.pointerY >= y
					&& TouchManager.pointerY <= Control.canvasHeight) {
				States.pressDownNextTick = true;
			}
		}
	}

	private static void th_paint_final_sheet(Graphics g, int y, boolean dark) {
		int left_x = (Control.canvasWidth - 170) / 2;
		int right_x = left_x + 170;
		int color;
		if (dark) {
			color = th_menu_dark_color;
		} else {
			color = th_menu_light_color;
		}
		g.setColor(color);
		g.fillRect(left_x, y, 170, (Control.canvasHeight - y));
		int a1, a2;
		if (dark) {
			a1 = 3;
			a2 = 5;
		} else {
			a1 = 4;
			a2 = 6;
		}

		for (; y < Control.canvasHeight; y += th_menu_step_height) {
			th_banner.setAnimation(a1);
			th_banner.draw(g, left_x, y);
			th_banner.setAnimation(a2);
			th_banner.draw(g, right_x, y);
		}
	}

	private static int th_paint_sheet(Graphics g, int y, boolean dark) {
		int left_x = (Control.canvasWidth - 170) / 2;
		int right_x = left_x + 170;
		int color;
		if (dark) {
			color = th_menu_dark_color;
		} else {
			color = th_menu_light_color;
		}
		g.setColor(color);
		g.fillRect(left_x, y, 170, (th_menu_step_height));
		int a1, a2;
		if (dark) {
			a1 = 3;
			a2 = 5;
		} else {
			a1 = 4;
			a2 = 6;
		}
		th_banner.setAnimation(a1);
		th_banner.draw(g, left_x, y);
		th_banner.setAnimation(a2);
		th_banner.draw(g, right_x, y);
		return th_menu_step_height + y;
	}

	/**
	 * Paints menu strings starting from offset 'y'.
	 * 
	 * @param g
	 *            graphics.
	 * @param y
	 *            vertical offset of the first line.
	 */
	private static int th_paint_lines(Graphics g, int y, boolean strip,
			boolean locking_mode) {
		GluFont font;
		if (locking_mode)
			font = null; // Don't decide between lock or unlock font until
							// inside the loop.
		else
			font = th_unlock_font;
		int count = mainStrings.length;
		th_unlock_font.getHeight();

		int cur_y = y;
		int x = Control.canvasWidth / 2;
		int menuItemArea = Control.canvasHeight - cur_y;

		int i = 0;
		if (Control.enableScrollMenu)
			switch (th_menu_id) {
			case -8:
				menuItemArea = Control.canvasHeight - cur_y
						- th_menu_step_height * 2;
			case -2:
				menuItemArea -= th_menu_step_height;
				// text lines on the page
				textLinesShown = Math.min(mainStrings.length, menuItemArea
						/ th_menu_step_height);
				if (adjustScrollMenu) {
					if (selectedIndex <= mainStrings.length - textLinesShown)
						firstLineToPaint = 0;
					else
						firstLineToPaint = mainStrings.length -  textLinesShown;
					adjustScrollMenu = false;
				}

				lastLineToPaint = firstLineToPaint + textLinesShown;
				i = firstLineToPaint;
				count = lastLineToPaint;
				if (textLinesShown < mainStrings.length)
					th_scroll_top.draw(g, Control.canvasWidth / 2, cur_y);
			}
		// the touch areas are rebuilt when the menu changes
		if (th_menu_id != th_menu_id_old) {
			menuItemsTouchRects.setSize(0);
		}
		for (; i < count; i++) {
			if (!Control.enableScrollMenu) {
				if (!(i == 0 && strip)) {
					th_paint_sheet(g, cur_y, i % 2 == 0);
				}
			} else {
				th_paint_sheet(g, cur_y, strip);
				if (strip == false) {
					strip = true;
				} else {
					strip = false;
				}

			}
			// touch area of the menu item
			if (th_menu_id != th_menu_id_old) {
				int x0 = (Control.canvasWidth - 170) / 2;
				TouchArea ta_new = TouchArea.createRect(x0, cur_y, 170,
						th_menu_step_height);
				menuItemsTouchRects.addElement(ta_new);
			}

			if (i == selectedIndex) {
				th_menu_selector.draw(g, x, th_menu_step_height / 2 + cur_y);
			}
			if (locking_mode)
				switch (th_menu_id) {
				case -9:
					if (GamePlay.test_unlock_level(i, 0) == 0)
						font = th_lock_font;
					else
						font = th_unlock_font;
					break;
				case -8:
					if (GamePlay.test_unlock_level(th_subtitle_item_selected, i) == 0)
						font = th_lock_font;
					else
						font = th_unlock_font;
					break;
				}

			int textY = cur_y + (th_menu_step_height - font.getHeight()) / 2;
			font.draw(g, (String) mainStrings[i], x, textY, Graphics.TOP
					| Graphics.HCENTER);
			cur_y += th_menu_step_height;
		}

		if (th_menu_id != th_menu_id_old)
			th_menu_id_old = th_menu_id;

		if (!Control.enableScrollMenu) {
			if (strip) {
				for (int tmp_y = cur_y; tmp_y < Control.canvasHeight; tmp_y += th_menu_step_height, i++) {
					th_paint_sheet(g, tmp_y, i % 2 == 0);
				}
			} else {
				th_paint_final_sheet(g, cur_y, i % 2 == 0);
			}
		} else if (th_menu_id != -8 && th_menu_id != -2) {
			if (strip) {
				for (int tmp_y = cur_y; tmp_y < Control.canvasHeight; tmp_y += th_menu_step_height, i++) {
					th_paint_sheet(g, tmp_y, i % 2 == 0);
				}
			} else {
				th_paint_final_sheet(g, cur_y, i % 2 == 0);
			}
		} else {
			th_paint_final_sheet(g, cur_y, strip);
		}
		if (Control.enableScrollMenu) {
			if (Control.enableScrollMenu)
				switch (th_menu_id) {
				case -8:
				case -2:
					if (textLinesShown < mainStrings.length)
						th_scroll_bottom.draw(g, Control.canvasWidth / 2,
								cur_y);
					break;
				}
		}

		return cur_y;
	}

	private static int th_paint_caption(Graphics g, int y) {
		int x = (Control.canvasWidth - 170) / 2;
		th_banner.setAnimation(8);
		th_banner.draw(g, x, y);
		int right_x = x + 170;
		x += th_banner_left_top_width;
		th_banner.setAnimation(9);
		int border = right_x - th_banner_right_top_width - th_banner_top_width;
		for (; x <= border; x += th_banner_top_width) {
			th_banner.draw(g, x, y);
		}
		if (x != border + th_banner_top_width) {
			x = border - th_banner_right_top_width + th_banner_top_width;
			th_banner.draw(g, x, y);
		}
		th_banner.setAnimation(7);
		th_banner.draw(g, right_x - th_banner_right_top_width, y);
		return th_banner_left_top_height + y - th_menu_step_height;
	}

	/**
	 * Paints the custom menu of the current menu id: background, caption,
	 * title, lines and text.
	 * 
	 * @param g
	 *            graphics.
	 */
	private static void th_paint_menu(Graphics g) {
		if (th_menu_id != -3 && th_menu_id != -13 && th_menu_id != -14
				&& (!Control.disableMenuBackGround))
			th_menu_back.draw(g, Control.canvasWidth / 2, 0);

		int cur_y;
		if (th_menu_id == -2 || th_menu_id == -9 || th_menu_id == -5
				|| th_menu_id == -13 || th_menu_id == -14)
			if (!Control.enableScrollMenu)
				cur_y = Control.canvasHeight - 290;
			else
				cur_y = 5;
		else if (th_menu_id == -3)
			cur_y = Control.canvasHeight - th_menu_step_height
					* (mainStrings.length + 3);
		else if (!Control.enableScrollMenu)
			cur_y = Control.canvasHeight - 290;
		else
			cur_y = 5;
		cur_y = th_paint_caption(g, cur_y);
		int small_font = th_text_font.getHeight();
		switch (th_menu_id) {
		case -14:
			cur_y = th_paint_title(g, cur_y);
			cur_y = th_paint_sheet(g, cur_y, false);
			th_paint_final_sheet(g, cur_y, true);
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.LEFT, false);
			break;
		case -13:
			if (Control.enableScrollMenu)
				cur_y -= th_menu_step_height;
			cur_y = th_paint_title(g, cur_y);
			if (!Control.enableScrollMenu)
				cur_y = th_paint_sheet(g, cur_y, false);
			th_paint_final_sheet(g, cur_y, false);
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.LEFT, false);
			break;
		case -12:
			cur_y = th_paint_title(g, cur_y);
			th_paint_final_sheet(g, cur_y, false);
			cur_y += small_font;
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.HCENTER, true);
			break;
		case -11:
			cur_y = th_paint_title(g, cur_y);
			th_paint_final_sheet(g, cur_y, false);
			cur_y += small_font;
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.LEFT, true);
			break;
		case -10:
			cur_y = th_paint_title(g, cur_y);
			cur_y = th_paint_sheet(g, cur_y, false);
			cur_y = th_paint_subtitle(g, cur_y, th_unlock_font);
			cur_y = th_paint_sheet(g, cur_y, true);
			th_paint_final_sheet(g, cur_y, true);
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.HCENTER, true);
			break;
		case -9:
			cur_y = th_paint_title(g, cur_y);
			cur_y = th_paint_sheet(g, cur_y, false);
			cur_y = th_paint_lines(g, cur_y, false, true) + small_font;
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.LEFT, false);
			break;
		case -8:
			if (Control.enableScrollMenu)
				cur_y = th_paint_sheet(g, cur_y, false);
			if (Control.enableScrollMenu) {
				cur_y = th_paint_sheet(g, cur_y, false);
				cur_y -= th_menu_step_height * 5 / 2;
				cur_y = th_paint_title(g, cur_y);
				cur_y += th_menu_step_height;
			} else {
				cur_y = th_paint_title(g, cur_y);
				cur_y = th_paint_sheet(g, cur_y, false);
			}
			if (GamePlay.test_unlock_level(th_subtitle_item_selected, 0) == 0)
				cur_y = th_paint_subtitle(g, cur_y, th_lock_font);
			else {
				cur_y = th_paint_subtitle(g, cur_y, th_unlock_font);
			}
			cur_y = th_paint_sheet(g, cur_y, false);
			if (!Control.enableScrollMenu)
				cur_y = th_paint_lines(g, cur_y, false, true);
			else
				cur_y = th_paint_lines(g, cur_y, true, true);

			cur_y += small_font;
			th_paint_text(g, (Control.canvasWidth - th_menu_real_width) / 2,
					cur_y, th_menu_real_width, Graphics.LEFT, false);
			break;
		case -5:
			cur_y = th_paint_title(g, cur_y);
			cur_y = th_paint_sheet(g, cur_y, false);
			th_paint_sheet(g, cur_y, true);
			th_paint_lines(g, cur_y, true, false);
			break;
		case -3:
		case -2:
			th_paint_lines(g, cur_y, true, false);
			break;
		}
		if (th_menu_id != -3 && th_menu_id != -13 && th_menu_id != -14) {
			if (!Control.disableMenuCityImage && States.state != 19) {
				th_menu_down.draw(g, Control.canvasWidth / 2,
						Control.canvasHeight);
			}
		}
	}

	public static void paint(Graphics g) {
		if (active) {
			if (repaintView == false) {
				GluMisc.sleep(85);
			} else {
				switch (viewState) {
				case ST_MENU:
					Play.paint(g);
				case ST_TEXT:
					if (th_custom_menu()) {
						if (States.state != 31 && States.state != 101
								&& States.state != 103 && States.state != 106)
							GluUI.clear(g, 0);
						th_paint_menu(g);
						return;
					}
					break;
				case ST_IMAGE_PROGRESS:
					th_paint_image_progress(g);
					return;
				}
				int x = boundsX, y = boundsY, w = boundsW, h = boundsH;
				if (viewState != ST_PROGRESS) {
					GluUI.clear(g, 0);
				}
				paintTitle(g, x, y, w, h);
				if (viewState != ST_SPLASH && viewState != ST_PROGRESS) {
					y += TEXT_MARGIN;
					h -= 2 * TEXT_MARGIN;
					x += TEXT_MARGIN;
					w -= 2 * TEXT_MARGIN;
				}
				switch (viewState) {
				case ST_PROGRESS:
					g.setColor(Control.canvasBgColour);
					g.fillRect(x, y, w - 1, h - 1);
					g.setColor(0xF2B700);
					g.drawRect(x, y, w - 1, h - 1);
					if (progressPercent <= 100)
						g.fillRect(x + 2, y + 2, (w - 4) * progressPercent
								/ 100, h - 4);
					repaintView = true;
					return;
				case ST_MENU:
					paintMenu(g, x, y, w, h);
				case ST_TEXT:
					paintText(g, x, y, w, h);
					break;
				case ST_SPLASH:
					image.draw(g, x, y);
					if (Control.namedBooleans[2]) {
						viewFont.draw(g, Control.gluDemoFreeTrial,
								Control.canvasWidth >> 1,
								7 * Control.canvasHeight / 8, 0, 0,
								Control.canvasHeight, Control.canvasHeight, 33);
					}
					break;
				}
			}
		}
	}

	/**
	 * Paints title text. Doesn't draw anything if both titles are null.
	 * 
	 * @param g
	 *            graphics.
	 * @param x
	 *            horizontal offset of view(bounds variable <b>boundsX</b>).
	 * @param y
	 *            vertical offset of view (bounds variable <b>boundsY</b>).
	 * @param w
	 *            real screen width of view (bounds variable <b>boundsW</b>).
	 * @param h
	 *            real screen height of view (bounds variable <b>boundsH</b>).
	 */
	private static void paintTitle(Graphics g, int x, int y, int w, int h) {
		if (!(mainTitle == null && subTitle == null)) {
			int adjustY = viewFont.getHeight() + TITLE_MARGIN;
			int hCenter = x + (w >> 1);
			if (subTitle != null) {
				y -= adjustY;
				viewFont.draw(g, subTitle, hCenter, y,
						Graphics.TOP | Graphics.HCENTER);
			}
			if (mainTitle != null) {
				viewFont.draw(g, mainTitle, hCenter, y - adjustY,
						Graphics.TOP | Graphics.HCENTER);
			}
		}
	}

	/**
	 * Paints the menu selection highlight.
	 * 
	 * @param g
	 *            graphics.
	 * @param x
	 *            horizontal offset of view(bounds variable <b>boundsX</b>).
	 * @param y
	 *            vertical offset of view (bounds variable <b>boundsY</b>).
	 * @param width
	 *            real screen width of view (bounds variable <b>boundsW</b>).
	 * @param height
	 *            real screen height of view (bounds variable <b>boundsH</b>).
	 */
	private static void paintMenu(Graphics g, int x, int y, int width, int height) {
		// Leave room for the scroll bar.
		if (textPixelsYHeight > height) {
			width -= SCROLL_GUTTER;
		}
		int fontHeight = viewFont.getHeight();
		if (viewState != ST_TEXT)
			fontHeight += 9;
		int by = y + selectedIndex * fontHeight - textPixelsYOffset
				+ viewFont.getHeight() / 2;
		th_menu_selector.draw(g, Control.canvasWidth / 2, by);
	}

	/**
	 * Paints text lines starting from offset 'y'.
	 * 
	 * @param g
	 *            graphics.
	 * @param x
	 *            horizontal offset of view(bounds variable <b>boundsX</b>).
	 * @param y
	 *            vertical offset of view (bounds variable <b>boundsY</b>).
	 * @param width
	 *            real screen width of view (bounds variable <b>boundsW</b>).
	 * @param height
	 *            real screen height of view (bounds variable <b>boundsH</b>).
	 */
	private static void paintText(Graphics g, int x, int y, int width, int height) {
		GluFont f;
		if (viewState == ST_TEXT)
			f = th_text_font;
		else
			f = viewFont;
		if (textMetrics != null) {
			// Draw the scroll bar if the text doesn't fit.
			if (textPixelsYHeight > height) {
				int sbw = 3, sbh = Math.max(10, (height << 10)
						/ textPixelsYHeight * height >> 10), scrollx = x + width
						- SCROLL_GUTTER + 1, scrolly = ((textPixelsYOffset << 10)
						/ (textPixelsYHeight - height) * (height - sbh) >> 10)
						+ y;
				g.setColor(0xFFFFFF);
				g.fillRect(scrollx, scrolly, sbw, sbh);
			} else {
				x += TEXT_MARGIN;
			}
			final int fontHeight = viewState != ST_TEXT ? f.getHeight() + 9
					: f.getHeight();
			// Remaining code is for drawing the text.
			final int lineYOffset = textPixelsYOffset % fontHeight;
			int liney = y - lineYOffset;
			final int firstLineToPaint = textPixelsYOffset / fontHeight;
			int lastLineToPaint = firstLineToPaint + textLinesShown;
			if (lineYOffset > 0) {
				lastLineToPaint++;
			}
			// Partial line is displayable.
			if (textMetrics[1].length > textLinesShown
					&& ((fontHeight - lineYOffset) % fontHeight) < (height % fontHeight)) {
				lastLineToPaint++;
			}
			// Loop through all displayable lines.
			for (int i = firstLineToPaint; i < lastLineToPaint; i++) {
				// Start processing control characters.
				boolean draw = true;
				int anchor = Graphics.TOP | Graphics.LEFT;
				int adjust = 0;
				int linex = x;
				char[] tmChars = textMetrics[0];
				char[] tmStart = textMetrics[1];
				char[] tmLength = textMetrics[2];
				// Loop until non-control character is reached.
				loop: while (true) {
					switch (tmChars[tmStart[i] + adjust]) {
					case 3: // blinking text
						draw = counter % 500 < 250;
						break;
					case 11:
						// Centered text; the adjustment compensates for odd
						// widths.
						anchor = Graphics.TOP | Graphics.HCENTER;
						linex = x + (width >> 1) - ((width % 2) << 1);
						break;
					case 12:
						anchor = Graphics.TOP | Graphics.RIGHT;
						linex += getRealTextWidth();
						break;
					default:
						break loop;
					}
					++adjust;
				}
				// Draw remaining text including markup tags.
				if (draw) {
					f.draw(g, tmChars, tmStart[i] + adjust, tmLength[i]
							- adjust, linex, liney, x, y, width, height, anchor);
				}
				liney += fontHeight;
			}
		}
	}

	/**
	 * Generates the real text width that can be used without overwriting the
	 * scroll bar.
	 * 
	 * @return real text width.
	 */
	private static int getRealTextWidth() {
		return (boundsW - (2 * TEXT_MARGIN)) - SCROLL_GUTTER;
	}

	/**
	 * Generates the real text height that can be used without writing past the
	 * menu-select-box.
	 * 
	 * @return real text height.
	 */
	private static int getRealTextHeight() {
		return boundsH - 2 * TEXT_MARGIN;
	}

	/**
	 * Sets view bounds to given its coordinates and anchoring.
	 * 
	 * @param bounds_x
	 *            horizontal anchor of coordinate system.
	 * @param bounds_y
	 *            vertical anchor of coordinate system.
	 * @param bounds_w
	 *            bounds width.
	 * @param bounds_h
	 *            bounds height.
	 * @param bounds_anchor
	 *            anchor and sizing flags.
	 */
	public static void setBounds(int bounds_x, int bounds_y, int bounds_w,
			int bounds_h, int bounds_anchor) {
		active = false;
		boundsX = bounds_x;
		boundsY = bounds_y;
		boundsW = bounds_w;
		boundsH = bounds_h;
		boundsA = bounds_anchor;
		preCalcBounds(boundsX, boundsW, Control.canvasWidth,
				(boundsA & 0x10) != 0, (boundsA & 2) != 0,
				(boundsA & 0x100) != 0,
				(boundsA & 0x40) != 0);
		boundsX = boundsPair[0];
		boundsW = boundsPair[1];
		preCalcBounds(boundsY, boundsH, Control.canvasHeight,
				(boundsA & 0x20) != 0, (boundsA & 8) != 0,
				(boundsA & 0x200) != 0,
				(boundsA & 0x80) != 0);
		boundsY = boundsPair[0];
		boundsH = boundsPair[1];
		resetBounds = false;
	}

	/**
	 * Sets the real view bounds size to given values. <i>Will be ignored</i> if
	 * view was originally set with fixed bounds sizes.
	 * 
	 * @param realWidth
	 *            new bounds width.
	 * @param realHeight
	 *            new bounds height.
	 */
	private static void setRealSize(int realWidth, int realHeight) {
		postCalcBounds(boundsX, boundsW, realWidth, (boundsA & 0x10) != 0,
				(boundsA & 2) != 0,
				(boundsA & 0x40) != 0);
		boundsX = boundsPair[0];
		boundsW = boundsPair[1];
		postCalcBounds(boundsY, boundsH, realHeight, (boundsA & 0x20) != 0,
				(boundsA & 8) != 0,
				(boundsA & 0x80) != 0);
		boundsY = boundsPair[0];
		boundsH = boundsPair[1];
		boundsA = 0;
	}

	/**
	 * Pre-processes view bounds to get real coordinate values.
	 */
	private static void preCalcBounds(int x, int w, int max, boolean center,
			boolean right, boolean full, boolean scale) {
		if (full || scale) {
			if (center)
				w = (w == 0) ? max : w;
			else if (right)
				w = x;
			else
				w = max - x;
		}
		if (center)
			x -= (w >> 1);
		else if (right)
			x -= w;
		boundsPair[0] = x;
		boundsPair[1] = w;
	}

	/**
	 * Post-processes view bounds to get real coordinate values.
	 */
	private static void postCalcBounds(int x, int w, int real, boolean center,
			boolean right, boolean scale) {
		if (scale) {
			if (center)
				x += (w - real) >> 1;
			else if (right)
				x = w - real;
			w = real;
		}
		boundsPair[0] = x;
		boundsPair[1] = w;
	}

	private static final void checkCheatCode() {
		if (TouchManager.pointerLatched) {

			if (TouchManager.pointerX >= 0 && TouchManager.pointerX <= 25
					&& TouchManager.pointerY >= 0
					&& TouchManager.pointerY <= 25) {
				Play.cheat = true;
				DeviceSound.playSound(184549809, false);
			}
		}
	}

	public static final void th_set_ui_params(GluFont font, GluFont text_font,
			GluFont lock_font) {
		th_title_font = font;
		th_unlock_font = font;
		th_text_font = text_font;
		th_lock_font = lock_font;
	}

	public static final void th_load_menu_anim() {
		SG_Home.loadArchetypeCharacter(1, 0);
		SG_Home.loadArchetypeCharacter(0, 0);
	}

	public static final void th_menu_anim() {
		th_load_menu_anim();
		th_arrows_left = new SG_Presenter(1, 0);
		th_arrows_left.setAnimation(1, true);
		th_arrows_right = new SG_Presenter(1, 0);
		th_arrows_right.setAnimation(1, true, 2);
		th_scroll_top = new SG_Presenter(1, 0);
		th_scroll_top.setAnimation(10, true);
		th_scroll_bottom = new SG_Presenter(1, 0);
		th_scroll_bottom.setAnimation(10, true, 1);
		if (!Control.disableMenuBackGround) {
			th_menu_back = new SG_Presenter(1, 0);
			th_menu_back.setAnimation(14, true);
		}
		th_menu_down = new SG_Presenter(1, 0);
		th_menu_down.setAnimation(2, true);
		th_menu_selector = new SG_Presenter(1, 0);
		th_check = new SG_Presenter(1, 0);
		th_check.setAnimation(12, true);
		th_cross = new SG_Presenter(1, 0);
		th_cross.setAnimation(13, true);
		th_banner = new SG_Presenter(1, 0);
		th_banner.setAnimation(3);
		th_banner.bounds();
		th_menu_step_height = SG_Presenter.boundsResult[5];
		th_menu_real_width = (170 - (SG_Presenter.boundsResult[4] + 3) * 2);
		th_banner.setAnimation(8);
		th_banner.bounds();
		th_banner_left_top_width = SG_Presenter.boundsResult[4];
		th_banner_left_top_height = SG_Presenter.boundsResult[5];
		th_banner.setAnimation(9);
		th_banner.bounds();
		th_banner_top_width = SG_Presenter.boundsResult[4];
		th_banner.setAnimation(7);
		th_banner.bounds();
		th_banner_right_top_width = SG_Presenter.boundsResult[4];
	}

	private static boolean pointerScrollActive;
	private static int pointerScrollY;

	public static final int[] th_get_challenge_lines() {
		return challenge_lines[th_subtitle_item_selected];
	}

	private static int firstLineToPaint = 0;// first of lines showed
	private static int lastLineToPaint = 0;
	static boolean adjustScrollMenu = false;// recompute the scroll window on next paint
}
