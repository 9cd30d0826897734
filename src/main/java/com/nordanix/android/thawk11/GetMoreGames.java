package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.io.DataInputStream;

/*
 * Get More Games screen: loads feature, category and game adverts from
 * resources, lets the user browse them and redirects when one is selected.
 */
public class GetMoreGames {

	private static final void _print(final String s) {
	}
	
	// Sub-states
	public static final int ST_START = 200;
	public static final int ST_LOADING = 201;
	public static final int ST_FEATURE = 202;
	public static final int ST_CATEGORY = 203;
	public static final int ST_COUNT = 204;
	
	// State names
	public static String stateName[];

	// Header image indices
	private static int IMG_HEAD_NAG = 0;
	private static int IMG_HEAD_LOGO = 1;
	private static int IMG_HEAD_ARROW = 2;
	private static int IMG_HEAD_BACKGROUND = 3;	// Always last
	private static int IMG_HEAD_COUNT = 4;	// Always last

	public static boolean freeMe = false;
		
	// Counts
	private static int mTotal;				// Total number of items
	private static int mNumFeatures;		// Number of features
	private static int mNumCategories;		// Number of categories
	private static int mNumGames;			// Number of games
	
	// Resource data
	
	private static long mFontID;			// Font to use
	private static int mFillColour;			// Selection colour
	private static int mOutlineColour;		// Selection outline colour
	private static GluFont mFont;				// Font to draw in
	private static int[] mIDs;				// Resource IDs to load
	private static DeviceImage[] mImages;	// Feature, category and game images
	private static DeviceImage[] mHead;		// Header images
	private static String[] mText;			// Titles and URLs
	
	// UI variables
	private static final int CATEGORY_SPACER = 5;		// Spacing between title icons
	private static int mTop;							// First drawn item
	private static int mBase;							// Base of selection
	private static int mSelect;							// Current item selected 
	private static int mMax;							// Maximum number of items displayed
	private static int mShown;							// Number of items actually displayed total
	private static int mCatIconHeight;					// Category icon height
	private static int mHeight;							// Height of main section
	private static int mCounter;						// Animation counter
	private static final int[] SINE = {0, 1, 2, 3, 3, 3, 2, 1, 0};	// Sine values to vary by

	/*
	 * Free any resources that might still be in scope
	 */
	public static void free() {
		_print("free");
		mIDs = null;
		mImages = null;
		mHead = null;
		mText = null;
		mFont = null;
		Control.gc();
	}
	
	/*
	 * Setup environment for new state 
	 */
	public static void newState(final int ns) {
		switch(ns) {
		case ST_START:
			ViewForm.active = true;
			Control.clearScreen = true;
			ViewForm.setBounds(Control.halfCanvasWidth, Control.halfCanvasHeight, Control.canvasWidth*2/3, 10, 16);
			ViewForm.setupProgress(ResMgr.getString(570360226), null);
			break;
		case ST_LOADING:
			break;
		case ST_FEATURE:
			ViewForm.active = false;
			Control.clearScreen = true;
			// The main section excludes the soft key bar.
			mHeight = Control.canvasHeight - Input.skHeight;
			Input.setCommands(3);
			break;
		case ST_CATEGORY:
			ViewForm.active = false;
			Control.clearScreen = true;
			// The first category icon sets the row height for both lists.
			mCatIconHeight = mImages[mNumFeatures].getHeight();
			// Example: mHeight 300 with 20 pixel icons gives 180 / 25 = 7 rows.
			mMax = 3 * mHeight / 5 / (mCatIconHeight + CATEGORY_SPACER); // use 3/5 of available height
			// This is recomputed on every entry, including a switch between categories and games,
			// because the two lists can differ in length.
			mShown = Math.min((mBase == 0) ? mNumCategories : mNumGames, mMax);
			break;
		}
	}

	/*
	 * Tick loops through the different parts making up the state
	 */
	public static int tick(final int dt) {
		// next state to be sent
		int ns = 0;
		
		// back key leaves the screen
		if (Input.isLatched(Input.K_BACK)) ns = 1;
		
		// Global keys
		final boolean up = Input.isLatched(Input.K_GAME_UP);
		final boolean dn = Input.isLatched(Input.K_GAME_DOWN);
		final boolean lf = Input.isLatched(Input.K_GAME_LEFT);
		final boolean rg = Input.isLatched(Input.K_GAME_RIGHT);
		final boolean cr = Input.isLatched(Input.K_BACK);
		final boolean sk = Input.isLatched(Input.K_OKAY);
		
		// If cancelled, free resources and go back
		if (cr) {
			free();
			ns = 1;
		}
		else {
			// url for redirect if purchase
			String url = null;
			
			// Sub-states
			switch (States.state) {

			// Load header data
			case ST_START:
				_print("Loading header");
				DataInputStream dataIn = ResMgr.getResourceStream(0);
				try {
	                mFontID = dataIn.readLong();						// Font to use
					// Each count is an unsigned byte, 0 to 255.
					mNumFeatures = dataIn.readUnsignedByte();			// Number of features
					mNumCategories = dataIn.readUnsignedByte();			// Number of categories
					mNumGames = dataIn.readUnsignedByte();
					_print("Features: "+mNumFeatures+", Categories:"+mNumCategories+", Games:"+mNumGames);
					mTotal = mNumFeatures+mNumCategories+mNumGames;		// Calculate total items to get
					mFillColour = dataIn.readInt();						// Fill colour to use
					mOutlineColour = dataIn.readInt();					// Outline colour to use

					// Allocate arrays to store data in
					mIDs = GluIO.readIntArray(dataIn, IMG_HEAD_COUNT+3*mTotal);
					mHead = new DeviceImage[IMG_HEAD_COUNT];
					mImages = new DeviceImage[mTotal];
					// Each item uses two slots: the title at an even index and its URL at the next
					// odd one. Items are ordered features, then categories, then games.
					mText = new String[mTotal*2];
				}
				catch (final Exception e) {}
				
				// Init font
				_print("Loading font: "+mFontID);
				mFont = new GluFont(mFontID);
				
				// Continue loading
				mSelect = 0;
				ns = ST_LOADING;
				break;

				
			// Load images
			case ST_LOADING:
				// do up to two more
				for (int i=0; i<2; i++) {

					// Get resource ID to load in
					final int id = mIDs[mSelect];	
					// The resource ID table holds the header images first, then one image per
					// item, then a title and a URL string per item. With mTotal 10 there are
					// 4+10+30 = 34 entries, and mSelect 14 gives text index 0.
					final int idxImage = mSelect - IMG_HEAD_COUNT;
					final int idxText = mSelect - mTotal - IMG_HEAD_COUNT;

					if (idxText >= 0) {
						_print("Loading text: "+idxText);
						mText[idxText] = ResMgr.getString(id);
					}
					else {
						// Load image data and create image
						final byte[] b = GluImage.getImageData(id);
						final DeviceImage img = new DeviceImage(b);
						if (idxImage >= 0) {
							_print("Loading image: "+idxImage);
							mImages[idxImage] = img;
						}
						else {
							_print("Loading head: "+mSelect);
							mHead[mSelect] = img;
							if (mSelect == IMG_HEAD_ARROW) {
								img.loadTransform(b, 5);
								img.loadTransform(b, 3);
								img.loadTransform(b, 6);
							}
							else if (mSelect == IMG_HEAD_BACKGROUND) {
								img.loadTransform(b, 3);
							}
						}
					}
					
					// Update progress row and check for full
					mSelect++;
					ViewForm.progressPercent = mSelect*100 / (IMG_HEAD_COUNT + 3*mTotal);
					// Each tick loads at most two entries, and this break stops the loop as soon
					// as the last one is loaded. With 34 entries, mSelect 17 shows 50%.
					if (mSelect == IMG_HEAD_COUNT + 3*mTotal) {
						mSelect = 0;
						ns = ST_FEATURE;
						break;
					}
				}
				break;
				
				
			// View a feature 
			case ST_FEATURE:
				if (lf) {
					// On far left, need to look at categories
					if (mSelect == 0) {
						mTop = 0;
						mBase = mNumCategories;
						ns = ST_CATEGORY;
					}
					else mSelect--;
				}
				else if (rg) {
					mSelect++;
					if (mSelect == mNumFeatures) {
						mTop = 0;
						mSelect = 0;
						mBase = 0;
						ns = ST_CATEGORY;
					}
				}
				else if (sk) {
					url = mText[(mSelect)*2+1];
				}
				break;
				
								
			// View a category
			case ST_CATEGORY:
			
				// Base selection count on base
				final int total = (mBase == 0) ? mNumCategories : mNumGames;
				
				// Back to features
				if (lf) {
					mSelect = 0;
					mTop = 0;
					// mBase is 0 while showing categories and mNumCategories while showing games.
					// Stepping left from games returns to categories, and from categories it goes
					// negative, which means the last feature.
					mBase -= mNumCategories;
					if (mBase < 0) {
						mSelect = mNumFeatures - 1;
						ns = ST_FEATURE;
					}
					else ns = ST_CATEGORY;
				}
				
				// Forward to games
				else if (rg) {
					mSelect = 0;
					mTop = 0;
					if (mBase == 0) {
						mBase += mNumCategories;
						ns = ST_CATEGORY;
					}
					else ns = ST_FEATURE;
				}
				
				// Cursor up
				else if (up) {
					// Overflow to bottom
					if (mSelect == 0) mSelect = total;
					// From the top row this wraps to total - 1, and mTop moves so that the
					// selection stays inside the shown window.
					mSelect--;
					if (mSelect < mTop) mTop = mSelect;
					else if (mSelect >= mTop + mShown) mTop = mSelect - mShown + 1;
				}
				
				else if (dn) {
					// Overflow to top
					mSelect++;
					// Wrapping to the first row also resets the window to the top.
					if (mSelect == total) {
						mSelect = 0;
						mTop = 0;
					}
					else if (mSelect >= mTop + mShown ) mTop++;
				}
				
				else if (sk) {
					// Categories and games follow the features in mText, so mBase offsets into the
					// right list.
					url = mText[(mNumFeatures+mBase+mSelect)*2+1];
				}
				
			}

			// Perform action ...
			if (url != null) {
				States.wapExitURL = url;
				// WAP type 2 asks for confirmation first
				if ("2".equals(Control.gluWapType)) {
					States.namedStrings[0] = ResMgr.getString(570360263);
					States.confirmYesState = 38;
					ns = 32;
				}
				// otherwise, redirect
				else ns = 37;
				States.pushState();
			}
		}
		
		return ns;
	}


	/*
	 * Draw the effects on screen
	 */
    public static void paint(final Graphics g) {
		// If in later stages and text loaded
		if (States.state > ST_LOADING) {
			
			// Draw background
			final DeviceImage backImage = mHead[IMG_HEAD_BACKGROUND];
			final int width = backImage.getWidth();
			for (int i=0; i<Control.canvasWidth; i+= width) {
				backImage.draw(g, i, 0, 20, 0);
				// The background is tiled across the full width, once at the top and once at the
				// base of the main section.
				backImage.draw(g, i, mHeight, 36, 3);
			}
			
			final DeviceImage arrowImage = mHead[IMG_HEAD_ARROW];
			mCounter++;
			// The counter cycles 0 to 8 and indexes SINE, so the arrows bob by up to 3 pixels.
			if (mCounter == SINE.length) mCounter = 0;
			final int arrowOffset = SINE[mCounter];
			arrowImage.draw(g,  CATEGORY_SPACER+arrowOffset, mHeight/2, 6, 3);
			arrowImage.draw(g, Control.canvasWidth-CATEGORY_SPACER-arrowOffset, mHeight/2, 10, 0);
			mHead[IMG_HEAD_LOGO].draw(g, CATEGORY_SPACER+1, 8);
			
			int icy, icx, ity, off;
			switch (States.state) {
				
			case ST_FEATURE:
				// Draw feature centered
				final int h = mImages[mSelect].getHeight();
				mImages[mSelect].drawAlign(g, Control.halfCanvasWidth, mHeight/2, 3);
				
				// Title split on '|' over two lines
				String[] sa = GluString.split(mText[mSelect*2], 124);
				// Example: mHeight 300 and feature height 60 put the lines at 220 and 260.
				final int h1 = (mHeight*2+h)/3;
				final int h2 = (h+mHeight*5)/6;
				mFont.draw(g, sa[0], Control.halfCanvasWidth, h1, 3);
				mFont.draw(g, sa[1], Control.halfCanvasWidth, h2, 3);
				
				// Flash the nag image
				if (mCounter < SINE.length*2/3) mHead[IMG_HEAD_NAG].drawAlign(g, Control.halfCanvasWidth, mHeight/2, 3);
				break;


			case ST_CATEGORY:
				// Draw up and down arrows
				arrowImage.draw(g, Control.halfCanvasWidth, mHeight/5+arrowOffset, 33, 6);
				arrowImage.draw(g, Control.halfCanvasWidth, mHeight*4/5-arrowOffset, 17, 5);
				
				// This centres a short list within the space of mMax rows. For example, 7 max, 4
				// shown and 25 pixel rows give an offset of 37.
				off = (mMax - mShown)*(mCatIconHeight + CATEGORY_SPACER)/2;		// Extra vertical spacing
				for (int i=0; i<mShown; i++) {
					// mTop is top of current page, mSelect is global, mBase permits mixing categories/games
					int p = mTop+i;
					final int y = mHeight/4 + off + (i*(mCatIconHeight + CATEGORY_SPACER));
					// The text is centred vertically within the icon row.
					ity = y + (mCatIconHeight - mFont.getHeight())/2;
					icx = 0;
					if (p == mSelect) {
						g.setColor(mFillColour);
						g.fillRect(Control.canvasWidth/4, ity, Control.halfCanvasWidth, mFont.getHeight());
						g.setColor(mOutlineColour);
						g.drawRect(Control.canvasWidth/4, ity, Control.halfCanvasWidth, mFont.getHeight());
						// The selected icon is nudged 3 pixels right.
						icx = 3;
					}
					
					final DeviceImage img = mImages[mNumFeatures+mBase+p];
					icy = (mCatIconHeight - img.getHeight())/2;
					img.drawAlign(g, Control.canvasWidth/4 + icx, y + icy, 17);
					mFont.draw(g, mText[(mNumFeatures+mBase + p)*2], Control.canvasWidth/4+img.getWidth(), ity);
				}
				break;
				
			}
		}
	}

}
