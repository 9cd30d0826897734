/*
 * Gathers the tuning constants for trick boosts, scores and photo values. Trick passes the boost
 * and score constants to its table entries, and getPhotoValue chooses among the trick photo values
 * by kind.
 */
package com.nordanix.android.thawk11;

class TricksData {
	// boosts
	final static int LIP_BOOST_K = 4000;
	/**
	 * SLIDE_TRICK_BOOST and SLIDE_SCORE are shared by all four slide tricks.
	 */
	final static int SLIDE_TRICK_BOOST = 2560;

	final static int AIR_TRICK_BOOST = 1996;
	final static int COMPLEX_AIR_TRICK_BOOST = 4249;

	final static int POWERUP_BOOST = 2560;
	final static int PHOTOGRAPHER_MODE_EXTRA_BOOST_MULTIPLIER = 2560;

	// scores
	final static int LIP_SCORE_K = 200000;
	final static int SLIDE_SCORE = 20;

	/**
	 * Each air trick has its own score constant but shares the boost of its kind.
	 */
	final static int TRICK_FAR_AIR_360FLIP_SCORE = 10;
	final static int TRICK_FAR_AIR_KICKFLIP_SCORE = 15;

	final static int TRICK_FAR_AIR_SUPERMAN_SCORE = 80;
	final static int TRICK_FAR_AIR_HEELFLIPINDY_SCORE = 60;
	final static int TRICK_FAR_AIR_ROCKETAIR_SCORE = 60;

	final static int TRICK_FAR_AIR_TONY900_SCORE = 100;
	final static int TRICK_FAR_AIR_TOPTART_SCORE = 75;
	final static int TRICK_FAR_AIR_AIRWALK_SCORE = 25;

	final static int TRICK_NEAR_AIR_NOSEGRAB_SCORE = 10;
   	final static int TRICK_NEAR_AIR_MADONNA_SCORE = 15;

	final static int PICKUP_SCORE = 5;
	final static int GONG_SCORE = 25;

	final static int GEISHA_SCORE = 250;

	// photo values
	final static int JUST_TONY_PHOTO_VALUE = 10;
	final static int TONY_WITH_GEISHA_PHOTO_VALUE = 100;

	final static int TRICK_COMPLEX_AIR_PHOTO_VALUE = 120;
	final static int TRICK_SIMPLE_AIR_PHOTO_VALUE = 100;

	/**
	 * Lip and slide tricks share the photo value 80, below both air kinds.
	 */
	final static int TRICK_LIP_PHOTO_VALUE = 80;
	final static int TRICK_SLIDE_PHOTO_VALUE = 80;

	final static int TONY_IS_FALLEN_PHOTO_VALUE = 300;

	final static int BOOST_AFTER_POWERMETER_HAS_FILLED = 0;
}
