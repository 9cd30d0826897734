/*
 * Runs a photo mini-game: a frame-shaped aim is moved over the screen, a shot is taken, the photo
 * is scored and shown, and the loop repeats until the shot limit is reached. All state is static
 * and shared, so init must run before any tick or draw, because those calls use aim, stats and
 * dataMiscBuf. tickPhotoAim adds to the state timer and then dispatches on state. Entering
 * STATE_SHOT through setState counts the shot and scores it at once, using the aim position and
 * the snapshot held in dataMiscBuf. The draw methods read the same pixel position and half sizes
 * the scoring uses.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;
import glu.me2android.lcdui.Image;

class Photographer {
	//states
	public static final int STATE_SEARCH = 1;
	public static final int STATE_SHOT = 2;
	public static final int STATE_SHOW_PHOTO = 3;
	public static final int STATE_NO_SHOTS = 4;
	
	// position of the photo aim when the fire key is pressed
	public static int photoAimX, photoAimY;
	/**
	 * Derived from photoAimX/photoAimY by calcAimToPixelPosition, dividing by 1024 and rounding
	 * down to a multiple of SNAP.
	 */
	public static int photoAimPixelX, photoAimPixelY;
	private static final int PHOTO_BOTTOM_PIXELS_HEIGHT = 9; // range bar height to substract while calculating the boundaries
	/**
	 * Fixed-point units per millisecond; a 16 ms tick moves the aim 1600 units, about 1.56 pixels.
	 */
	private static final int SPEED = 100;
	public static int state;
	private static int timeSinceStateStarted;
	/**
	 * Half sizes are kept scaled by 1024, like photoAimX/Y, so they can be compared with the aim
	 * position directly.
	 */
	private static int aimHalfWidth;
	private static int aimHalfHeight;
	private static final int SNAP = 2;
	static ComplexLevelObjectives objectives;
	private static SG_Presenter aim;
	private static int value;
	private static int quality;
	private static int gongQuality;
	private static int aimFullHeightPixelsWithBar;
	private static int aimFullWidthPixels;
	/**
	 * The shot limit; tickShowPhoto compares it with shot. init does not assign it.
	 */
	public static int shots;
	private static int shot;
	private static int fontHeight;
	static final int W = 10;
	
	static boolean photographerFinishedShowingPhoto = false;

	static class DataMisc {
		// data to memorize while photo was pressed
		int TonyScrX;
		int TonyScrY;
		Trick trick = null;
		int gongX;
		int gongY;
		boolean gongAnimationFinished;
		int birdX;
		int birdY;
		boolean birdExplodeFinished;
		boolean tonyHasFallen = false;
		boolean tonyWithGeisha = false;
	}

	static DataMisc dataMiscBuf = null;
	static LevelStats stats = null;
	static void init(SG_Presenter _aim, LevelStats _stats, ComplexLevelObjectives _objectives) {
		aim = _aim;
		stats = _stats;
		objectives = _objectives;
		// aim must already be assigned here, because setState calls aim.setAnimation.
		setState(STATE_SEARCH);
		aim.setAnimation(0, false);
		aim.bounds();
		aimFullWidthPixels = SG_Presenter.boundsResult[4];
		aimFullHeightPixelsWithBar = SG_Presenter.boundsResult[5];
		// Integer division happens before scaling, so odd sizes lose a pixel; a 60 px wide, 49 px
		// high frame gives 30*1024 and ((49-9)/2)*1024 = 20*1024.
		aimHalfWidth = (aimFullWidthPixels / 2) * 1024;
		aimHalfHeight = ((aimFullHeightPixelsWithBar - PHOTO_BOTTOM_PIXELS_HEIGHT) / 2) * 1024;
		photoAimX = Control.canvasWidth * 1024 / 2;
		photoAimY = Control.canvasHeight * 1024 / 2;
		calcAimToPixelPosition();
		shot = 0;
		dataMiscBuf = new DataMisc();
		
		no_shots_fake_steps = 0;
		
		fontHeight = States.mainFont.getHeight();
		
		photographerFinishedShowingPhoto = false;
	}

	static void release() {
		aim = null;
		stats = null;
		objectives = null;
		dataMiscBuf = null;
	}

	/**
	 * The timer resets on every change, and entering STATE_SHOT scores the photo on the same tick
	 * that the key was latched.
	 */
	static void setState(int _state) {
		state = _state;
		timeSinceStateStarted = 0;
		
		switch (_state) {
			case STATE_SEARCH:
				aim.setAnimation(0, false);
				break;
			case STATE_SHOT:
				doPhoto();
				break;
			case STATE_NO_SHOTS:
				aim.setAnimation(0, false);
				break;
		}
	}

	static boolean isShowingPhoto() {
		return state == STATE_SHOW_PHOTO;
	}

	static boolean isDoingPhoto() {
		return state == STATE_SHOT;
	}

	private static int no_shots_fake_steps = 0;
	private static int TIME_BEFORE_PRESS_OK = 1500;
	static void tickShowPhoto(int deltaTimeMillis) {
		// The confirmation is ignored for the first 1500 ms, the same delay after which
		// drawPhotoFG starts showing the prompt.
		if (timeSinceStateStarted > TIME_BEFORE_PRESS_OK&&(Input.isLatched(Input.K_OKAY) || TouchManager.pointerLatched)) {
			// A gongQuality of 100 is the only value that marks a gong hit;
			// estimateOrdinaryPhotoValue sets every other result to 0.
			stats.onPhotoMade(value, gongQuality == 100);
			// doPhoto has already counted this shot, so after the last allowed photo shot equals
			// shots and the mode moves to STATE_NO_SHOTS.
			if (shot < shots)
				setState(STATE_SEARCH);
			else
				setState(STATE_NO_SHOTS);
			
			photographerFinishedShowingPhoto = true;
		}
	}

	static void tickPhotoAimSearch(int deltaTimeMillis) {
		// In this else-if chain one direction wins per tick, and a latched OK is ignored while any
		// direction is held.
		if (Input.isPressed(Input.K_GAME_LEFT))
			photoAimX -= deltaTimeMillis * SPEED;
		else if (Input.isPressed(Input.K_GAME_RIGHT)) 
			photoAimX += deltaTimeMillis * SPEED; 
		else if (Input.isPressed(Input.K_GAME_UP))
			photoAimY -= deltaTimeMillis * SPEED;
		else if (Input.isPressed(Input.K_GAME_DOWN))
			photoAimY += deltaTimeMillis * SPEED;
		else if (Input.isLatched(Input.K_OKAY))
			setState(STATE_SHOT);

		int tmp;

		// The clamps keep the frame centre at least half a frame away from every edge, so the
		// frame stays on the canvas above the bottom bar.
		if (photoAimX < aimHalfWidth)
			photoAimX = aimHalfWidth;

		// With a 240 px canvas and a 30 px half width, the limit is 239*1024-30720 = 214016, which
		// is pixel 209.
		tmp = (Control.canvasWidth - 1) * 1024 - aimHalfWidth;
		if (photoAimX > tmp)
			photoAimX = tmp;

		if (photoAimY < aimHalfHeight)
			photoAimY = aimHalfHeight;

		tmp = (Control.canvasHeight - PHOTO_BOTTOM_PIXELS_HEIGHT - 1) * 1024 - aimHalfHeight;
		if (photoAimY > tmp)
			photoAimY = tmp;

		calcAimToPixelPosition();
	}

	static void calcAimToPixelPosition() {
		photoAimPixelX = photoAimX / 1024;
		photoAimPixelY = photoAimY / 1024;

		// snap to even pixels
		photoAimPixelX = (photoAimPixelX / SNAP) * SNAP;
		photoAimPixelY = (photoAimPixelY / SNAP) * SNAP;
	}

	static void tickPhotoAimShot(int deltaTimeMillis) {
		// Finishing is checked before update, so the switch to STATE_SHOW_PHOTO happens one tick
		// after the final frame.
		if (aim.hasFinished()) {
			setState(STATE_SHOW_PHOTO);
		} else
			aim.update(deltaTimeMillis);
	}

	static void tickPhotoAim(int deltaTimeMillis) {
		timeSinceStateStarted += deltaTimeMillis;
		switch (state) {
			case STATE_SEARCH:
				tickPhotoAimSearch(deltaTimeMillis);
				break;
			case STATE_SHOT:
				tickPhotoAimShot(deltaTimeMillis);
				break;
			case STATE_SHOW_PHOTO:
				tickShowPhoto(deltaTimeMillis);
				break;
			case STATE_NO_SHOTS:
				// The counter climbs from 0 to 6 over six ticks, so levelFinished is first set on
				// the seventh tick and is set again on every tick after that.
				if (no_shots_fake_steps > 5) {
					stats.levelFinished = true;
				} else
					no_shots_fake_steps++;
				break;
		}
	}

	static void setClip(Graphics g) {
		// The clip has the frame's size and is centred on the aim pixel position.
		int x = photoAimPixelX - aimHalfWidth / 1024;
		int y = photoAimPixelY - aimHalfHeight / 1024;
		g.setClip(x, y, (aimHalfWidth * 2) / 1024, (aimHalfHeight * 2) / 1024);
	}
	
	static void setTranslate(Graphics g)
	{
	}
	
	static void removeTranslate(Graphics g)
	{
	}

	static void drawPhotoBG(Graphics g) {		
		g.setColor(0x00EEEEEE);
		// A backdrop W pixels larger on each side than the frame, centred on the canvas.
		int xl = Control.canvasWidth / 2 - aimHalfWidth / 1024 - W;
		int yl = Control.canvasHeight / 2 - aimHalfHeight / 1024 - W;
		g.fillRect(xl, yl, 2*aimHalfWidth/1024+2*W, 2*aimHalfHeight/1024+2*W);
	}

	public static void drawBufferedPhoto(Graphics g) {
		g.setClip(Control.canvasWidth / 2 - aimHalfWidth / 1024, Control.canvasHeight / 2 - aimHalfHeight / 1024, (aimHalfWidth / 1024)*2, (aimHalfHeight / 1024)*2);
		// The offset places buffer pixel (photoAimPixelX, photoAimPixelY) at the canvas centre, so
		// the framed area shows inside the centred clip.
		g.drawImage(photoBuffer, -(photoAimPixelX - (Control.canvasWidth / 2)), -(photoAimPixelY - (Control.canvasHeight / 2)), 0);
		GluUI.setFullClip(g);
	}

	
	public static Image photoBuffer=null;
	public static Graphics photoBufferGraphics=null;	
	public static void initPhotoBuffer()
	{
		// The buffer is created only once and then reused, with the canvas size at the time of
		// that first call.
		if (photoBuffer==null)
		{
			photoBuffer = Image.createImage(Control.canvasWidth, Control.canvasHeight);
			photoBufferGraphics = photoBuffer.getGraphics();
		}
	}
	
	static void drawPhotoFG(Graphics g) {
		
		
		String composition = "";
		// estimatePoint yields only 0, 25, 50 or 100, and the geisha path keeps to those values,
		// so one case always matches.
		switch (quality) {
			case 0:
				composition = StringsCache.STR_PHOTO_COMPOSITION_TERRIBLE;
				break;
			case 25:
				composition = StringsCache.STR_PHOTO_COMPOSITION_BAD;
				break;
			case 50:
				composition = StringsCache.STR_PHOTO_COMPOSITION_MODERATE;
				break;
			case 100:
				composition = StringsCache.STR_PHOTO_COMPOSITION_GOOD;
				break;
		}
		int y = 0;		
		
		
		String line1 = null;

		GluFont font = States.mainFont;
		
		// The headline is chosen by priority: the trick name first, then the fall, then the geisha
		// jump.
		if (dataMiscBuf.trick != null) {
			line1 = dataMiscBuf.trick.getName();
		} else if (dataMiscBuf.tonyHasFallen)
			line1 = StringsCache.STR_PHOTO_FALL;
		else if (dataMiscBuf.tonyWithGeisha)
			line1 = StringsCache.STR_PHOTO_HIGH_JUMP;

		if (line1 != null) {
			font.draw(g,line1,Control.canvasWidth / 2 , y,Graphics.HCENTER|Graphics.TOP);
			y += fontHeight;
		}

		// The hit notice shows only when the gong animation was still running and the photo is not
		// a geisha one.
		if (!dataMiscBuf.gongAnimationFinished && !dataMiscBuf.tonyWithGeisha) {
			font.draw(g, StringsCache.STR_PHOTO_HIT, Control.canvasWidth / 2, y, Graphics.HCENTER | Graphics.TOP);
			y += fontHeight;
		}
				
		TextUtils.tmp_buf.setLength(0);
		TextUtils.tmp_buf.append(StringsCache.STR_PHOTO_COMPOSITION).append(':').append(' ').append(composition);
		TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, font, Control.canvasWidth / 2,  y, Graphics.HCENTER | Graphics.TOP);
		y+=fontHeight;
		TextUtils.tmp_buf.setLength(0);
		TextUtils.tmp_buf.append(StringsCache.STR_PHOTO_VALUE).append(':').append(' ').append(value);
		TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, font,Control.canvasWidth / 2,  Control.canvasHeight-fontHeight-30, Graphics.HCENTER | Graphics.BOTTOM);
		
		if (timeSinceStateStarted>TIME_BEFORE_PRESS_OK)
		{
			// Bit 8 of the timer flips every 256 ms, which makes the prompt blink.
			if((timeSinceStateStarted&(1<<8))==0)
			font.draw(g, StringsCache.STR_PRESS_OK, Control.canvasWidth / 2,  Control.canvasHeight-30, Graphics.HCENTER | Graphics.BOTTOM);
		}
	}
	
	static void drawPhotoAim(Graphics g) {
		aim.draw(g, photoAimPixelX, photoAimPixelY);

		GluUI.setFullClip(g);

		// text area
		TextUtils.tmp_buf.setLength(0);
		TextUtils.tmp_buf.append(StringsCache.STR_HUD_SHOTS).append(':').append(' ').append(shot).append(' ').append(ResMgr.getString(570360169)).append(' ').append(shots);
		GluFont hudFont = States.mainFont;
		TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0, 0, Graphics.RIGHT | Graphics.TOP);
		TextUtils.tmp_buf.setLength(0);
		TextUtils.tmp_buf.append(StringsCache.STR_HUD_EARNED).append(':').append(' ').append(stats.to_win[LevelObjectives.PHOTOS_VALUE]);
		TextUtils.drawStringBuffer(TextUtils.tmp_buf, g, hudFont, Control.canvasWidth - 0, fontHeight, Graphics.RIGHT | Graphics.TOP);
	}

	static void doPhoto() {
		// The counter goes up before scoring, so a photo counts against the limit even when it is
		// worth 0.
		shot++;
		aim.setAnimation(1, false);
		if(!Control.disableSoundInGame)
			DeviceSound.playSound(184549672, false);
		estimatePhotoValue();
	}

	/**
	 * A point outside the frame scores 0. A point beyond two thirds of the half size on an axis
	 * halves the score. With a 30 px half width, |dx| up to 20 keeps 100, 21 to 30 gives 50, and
	 * more gives 0. Halving on both axes gives 25.
	 */
	static int estimatePoint(int x,int y)
	{
		int q=100;
		if (x < (photoAimPixelX - aimHalfWidth / 1024) || x > (photoAimPixelX + aimHalfWidth / 1024)) {
			q = 0;
		} else {
			if (x < (photoAimPixelX - aimHalfWidth * 2 / 3072)
					|| x > (photoAimPixelX + aimHalfWidth * 2 / 3072)) {
				q /= 2;
			}
		}

		if (y > (photoAimPixelY + aimHalfHeight / 1024)
				|| y < (photoAimPixelY - aimHalfHeight / 1024)) {
			q = 0;
		} else {
			if (y > (photoAimPixelY + aimHalfHeight * 2 / 3072)
					|| y < (photoAimPixelY - aimHalfHeight * 2 / 3072)) {
				q /= 2;
			}
		}
		return q;
	}
	static void estimatePhotoWithGeishaValue(){
		value = TricksData.TONY_WITH_GEISHA_PHOTO_VALUE;
		gongQuality = 0;
		// The canvas centre is scored, so this measures how close the aim is to the middle of the
		// screen.
		quality = estimatePoint(Control.canvasWidth / 2, Control.canvasHeight / 2);
		boolean isShowingCutScene = RoofCutScene.isShowingCutScene();
		//a photo taken outside the cutscene is worthless
		if(!isShowingCutScene)
			quality = 0;
		//raise partial framing by one step
		if(quality == 50) 
			quality = 100;
		if(quality == 25) 
			quality = 50;
		// For example, a value of 200 at quality 50 becomes 100.
		value = value * quality / 100;
	}
	
	static void estimateOrdinaryPhotoValue() {
		if (dataMiscBuf.trick != null) {
			value = dataMiscBuf.trick.getPhotoValue();
		} else {
			if (dataMiscBuf.tonyHasFallen)
				value = TricksData.TONY_IS_FALLEN_PHOTO_VALUE;
			else
				value = TricksData.JUST_TONY_PHOTO_VALUE;
		}
		// The scored point is 37 pixels above Tony's stored screen position.
		quality = estimatePoint(dataMiscBuf.TonyScrX, dataMiscBuf.TonyScrY - 37);

		// The value is scaled before the gong bonus is added, so the 25 bonus is never reduced by
		// quality.
		value = value * quality / 100;

		gongQuality = 0;
		if (!dataMiscBuf.gongAnimationFinished) {
			gongQuality = estimatePoint(dataMiscBuf.gongX, dataMiscBuf.gongY);

			// Only the inner zone on both axes scores exactly 100, so any lower result earns no
			// bonus.
			if (gongQuality < 100) {
				// if gong not hitted, no bonus
				gongQuality = 0;
			}

			else {
				value += 25;
			}
		}
	}

	static void estimatePhotoValue() {
		if(dataMiscBuf.tonyWithGeisha)
			estimatePhotoWithGeishaValue();
		else
			estimateOrdinaryPhotoValue();
	}
}
