/*
 * Defines a fixed table of trick descriptors. Each pairs an animation ID with a name string ID, a
 * kind (slide, lip, simple or complex air), a near or far side, a boost and a score. Every
 * constructor call appends the new trick to allTricks, so loadTrickNames can resolve all names
 * from ResMgr in one pass. getName returns null until that has run.
 */
package com.nordanix.android.thawk11;

import java.util.Vector;

class Trick {
	/**
	 * Side values stored in where; isFar compares against FAR.
	 */
	static final int NEAR 							= 0;
	static final int FAR 							= 1;

	/**
	 * Kind values stored in type; getPhotoValue maps each one to a photo value from TricksData.
	 */
	static final int LIP				 			= 2;			// grinds
	static final int SLIDE 							= 1;			// slides
	static final int SIMPLE_AIR 					= 3;
	static final int COMPLEX_AIR 					= 4;

	/**
	 * This must stay declared above the trick constants: static initializers run in textual order,
	 * so a later = null would wipe the list the constructors built.
	 */
	private static Vector allTricks = null;

	private String strName = null;

	static final Trick TRICK_FAR_SLIDE_TAILSLIDE	= new Trick(13, 570360073,					SLIDE, FAR, TricksData.SLIDE_TRICK_BOOST, TricksData.SLIDE_SCORE);
	static final Trick TRICK_FAR_SLIDE_NOSESLIDE    = new Trick(14, 570360116,					SLIDE, FAR, TricksData.SLIDE_TRICK_BOOST, TricksData.SLIDE_SCORE);

	static final Trick TRICK_NEAR_SLIDE_TAILSLIDE	= new Trick(8, 570360073,						SLIDE, NEAR, TricksData.SLIDE_TRICK_BOOST, TricksData.SLIDE_SCORE);
	static final Trick TRICK_NEAR_SLIDE_NOSESLIDE   = new Trick(6, 570360116,						SLIDE, NEAR, TricksData.SLIDE_TRICK_BOOST, TricksData.SLIDE_SCORE);

    /**
     * Lip tricks carry zero boost and zero score here.
     */
    static final Trick TRICK_FAR_LIP_POGO	 		= new Trick(19, 570360126,							LIP, FAR, 0, 0);
    static final Trick TRICK_FAR_LIP_INVERT			= new Trick(17, 570360216,						LIP, FAR, 0, 0);

    static final Trick TRICK_NEAR_LIP_POGO	 		= new Trick(2, 570360126,							LIP, NEAR, 0, 0);
    static final Trick TRICK_NEAR_LIP_INVERT		= new Trick(3, 570360216,						LIP, NEAR, 0, 0);

    static final Trick TRICK_FAR_AIR_360FLIP 		= new Trick(15, 570360295,				SIMPLE_AIR, FAR, TricksData.AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_360FLIP_SCORE);
    static final Trick TRICK_FAR_AIR_KICKFLIP 		= new Trick(16, 570360079,				SIMPLE_AIR, FAR, TricksData.AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_KICKFLIP_SCORE);

    static final Trick TRICK_FAR_AIR_AIRWALK      	= new Trick(18, 570360221,				COMPLEX_AIR, FAR, TricksData.COMPLEX_AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_AIRWALK_SCORE);
    static final Trick TRICK_FAR_AIR_SUPERMAN 		= new Trick(24, 570360148,					COMPLEX_AIR, FAR, TricksData.COMPLEX_AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_SUPERMAN_SCORE);
    static final Trick TRICK_FAR_AIR_TONY900 		= new Trick(27, 570360128,					COMPLEX_AIR, FAR, TricksData.COMPLEX_AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_TONY900_SCORE);
	static final Trick TRICK_FAR_AIR_HEELFLIPINDY 	= new Trick(25, 570360240,				COMPLEX_AIR, FAR, TricksData.COMPLEX_AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_HEELFLIPINDY_SCORE);
	static final Trick TRICK_FAR_AIR_ROCKETAIR 	= new Trick(26, 570360215,					COMPLEX_AIR, FAR, TricksData.COMPLEX_AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_ROCKETAIR_SCORE);
	static final Trick TRICK_FAR_AIR_TOPTART 		= new Trick(28, 570360091,					COMPLEX_AIR, FAR, TricksData.COMPLEX_AIR_TRICK_BOOST, TricksData.TRICK_FAR_AIR_TOPTART_SCORE);


    static final Trick TRICK_NEAR_AIR_MADONNA		= new Trick(4, 570360279,					SIMPLE_AIR, NEAR, TricksData.AIR_TRICK_BOOST, 	TricksData.TRICK_NEAR_AIR_MADONNA_SCORE);
   	static final Trick TRICK_NEAR_AIR_NOSEGRAB	 	= new Trick(5, 570360194,					SIMPLE_AIR, NEAR, TricksData.AIR_TRICK_BOOST, 	TricksData.TRICK_NEAR_AIR_NOSEGRAB_SCORE);

	private int id;
	private int strNameID;
	private int type;
	private int where;
	private int boost;
	private int score;

	/**
	 * allTricks is created lazily because this constructor runs during static initialization of
	 * the constants. Nothing checks for duplicates, and nothing here removes entries.
	 */
	Trick(int animID, int trickNameID, int trickType, int trickWhere, int trickBoost, int trickScore)
	{
		id = animID;
		strNameID = trickNameID;
		type = trickType;
		where = trickWhere;
		boost = trickBoost;
		score = trickScore;
		if (allTricks == null) {
			allTricks = new Vector();
		}

		allTricks.addElement(this);
	}

	/**
	 * Must run after ResMgr can serve strings and before any getName call; calling it again
	 * replaces each name with a fresh lookup.
	 */
	public static void loadTrickNames() {
		for (int i = 0; i < allTricks.size(); i++) {
			Trick t = (Trick)allTricks.elementAt(i);
			t.strName = ResMgr.getString(t.strNameID);
		}
	}

	/**
	 * Returns the name string ID, not the animation ID, which comes from getAnim.
	 */
	final int getID() 				{
		return strNameID;
	}

	final String getName() {
		return strName;
	}

	final boolean isFar() 			{
		return where == FAR;
	}

	final int getType() {
		return type;
	}

	final int getAnim() 			{
		return id;
	}

	final int getScore() {
		return score;
	}

	/**
	 * Any type outside the four kinds leaves val at 0; a SLIDE trick, for example, yields
	 * TRICK_SLIDE_PHOTO_VALUE, which is 80.
	 */
	final int getPhotoValue() {
		int val = 0;

		switch(getType()) {
			case LIP:
				val = TricksData.TRICK_LIP_PHOTO_VALUE;
				break;
			case SLIDE:
				val = TricksData.TRICK_SLIDE_PHOTO_VALUE;
				break;
			case SIMPLE_AIR:
				val = TricksData.TRICK_SIMPLE_AIR_PHOTO_VALUE;
				break;
			case COMPLEX_AIR:
				val = TricksData.TRICK_COMPLEX_AIR_PHOTO_VALUE;
				break;
		}

		return val;
	}

	final int getBoost() {
		return boost;
	}
}
