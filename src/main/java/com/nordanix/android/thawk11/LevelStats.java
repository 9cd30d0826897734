package com.nordanix.android.thawk11;

/**
 * Class to store a *dynamic* list of user-based stats for a game level.
 */
/* package */class LevelStats {


    /** The list of stats used to lose */
    int[] to_fail;
    
    /** The list of stats used to win */
    int[] to_win;  
    
    /**
     * The level's completion info 
     */
    boolean levelFinished;
    
    /**
     * Constructor for a new LevelStats instance.
     * <BR>Initializes the Statistics to a level of "no success at all".
     */
    LevelStats() {
        int i;
        
        // Sized by the LevelObjectives lengths and indexed by its constants, so both classes must
        // change together.
        this.to_fail = new int[LevelObjectives.LIMITS_ARRAY_LENGTH];
        this.to_win = new int[LevelObjectives.AIMS_ARRAY_LENGTH];
        levelFinished = false;
        
        for (i = 0; (i < (LevelObjectives.AIMS_ARRAY_LENGTH)); ++i) {
            to_win[i] = 0;
        }

        for (i = 0; (i < (LevelObjectives.LIMITS_ARRAY_LENGTH)); ++i) {
            to_fail[i] = 0;
        }        
    }
    
    /* Methods called by other modules to modify **win** statistics */
    
    /**
     * Overwrites the stored score with the new value.
     * @param newScore new score value
     */    
    final void updateScore( int newScore) {
        // Overwrites rather than adds, so callers pass the running total.
        to_win[LevelObjectives.SCORE] = newScore;
    }
    
    /**
     * Overwrites the stored time with the new value.
     * @param newTime new time value
     */    
    final void updateTime( int newTime) {
        // Time is kept on the fail side and compared with the TIME limit, which the factory sets
        // in milliseconds.
        to_fail[LevelObjectives.TIME] = newTime;
    }

    /**
     * Adds one to to_fail[LevelObjectives.FALLS]
     */
    final void onFall() {
        to_fail[LevelObjectives.FALLS]++;
    }
    
    /**
     * Adds one to to_win[LevelObjectives.SLIDES]
     * @param trick the trick made
     */
    final void onSlideTrick( Trick trick ) {
        to_win[LevelObjectives.SLIDES] +=1;
    }
    
    /**
     * Adds one to to_win[LevelObjectives.LIPS]
     * If quality is sufficiently good, updates
     * to_win[LevelObjectives.HIGH_QUALITY_LIPS] too.
     * Even if updating the latter value, the former is *always* updated.
     * @param trick the trick made
     * @param lipDuration Duration of the lip portion of the trick
     * @param quality Quality of the trick
     */
    final void onLipTrick( Trick trick, int lipDuration, int quality ) {
        to_win[LevelObjectives.LIPS]++;
        // Both thresholds are inclusive: a duration of 8000 with quality 921 counts as high
        // quality, while 7999 does not.
        if (lipDuration >= 8000 && quality >= 921) {
            to_win[LevelObjectives.HIGH_QUALITY_LIPS]++;
        }
    }
    
    /**
     * Adds one to to_win[LevelObjectives.AIRS]
     * In addition, if the air is of type 3, updates
     * to_win[LevelObjectives.SIMPLE_AIRS]. Otherwise
     * updates to_win[LevelObjectives.COMPLEX_AIRS].
     * @param trick the trick made
     */
    final void onAirTrick(Trick trick) {
        to_win[LevelObjectives.AIRS]++;
        // Every air lands in exactly one of the two sub-counters, so AIRS always equals
        // SIMPLE_AIRS plus COMPLEX_AIRS.
        if (trick.getType() == Trick.SIMPLE_AIR) {
            to_win[LevelObjectives.SIMPLE_AIRS]++;
        }
        else {
            to_win[LevelObjectives.COMPLEX_AIRS]++;
        }
    }
    
    /**
     * Adds one to to_win[LevelObjectives.GONG_HITS]
     */
    final void onGongHit() {
        to_win[LevelObjectives.GONG_HITS]++;
    }
    
    /**
     * Adds one to to_win[LevelObjectives.GEISHA_VISITS]
     */
    final void onVisitGeisha() {
        to_win[LevelObjectives.GEISHA_VISITS]++;
    }
    
    /**
     * Adds one to to_win[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED]
     */
    final void onCrowdTeaserTrickPerformed() {
        to_win[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_PERFORMED]++;
    }
    
    /**
     * Adds one to to_fail[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_NOT_PERFORMED]
     */
    final void onCrowdTeaserTrickNotPerformed() {
        to_fail[LevelObjectives.CROWD_TEASER_ASKED_TRICKS_NOT_PERFORMED]++;
    }
    
    /**
     * Adds one to to_fail[LevelObjectives.PHOTOS], adds the photo value to
     * to_win[LevelObjectives.PHOTOS_VALUE] and counts photos taken with a gong hit.
     */
    final void onPhotoMade( int photoValue, boolean gongHit) {
        // Each photo counts against the PHOTOS limit whatever its value. The value only adds to
        // the win total.
        to_fail[LevelObjectives.PHOTOS]++;
        to_win[LevelObjectives.PHOTOS_VALUE] += photoValue;
        if (gongHit) {
            to_win[LevelObjectives.PHOTOS_WITH_GONG_HIT]++;
        }

    }
    
    /**
     * Adds 1 to ==> to_fail[LevelObjectives.BIRDS_HITS]
     */
    final void onBirdsHit() {
        to_fail[LevelObjectives.BIRDS_HITS]++;
    }

    /**
     * Counts a trick chain when both its length and last bonus are at least 3
     */
    final void onChainMade( int chainLength, int maxClicks) {
        // A chain of length 5 with maxClicks 2 is not counted, because both must be at least 3.
        if ((chainLength >= 3) && (maxClicks >= 3))
        to_win[LevelObjectives.TRICK_CHAINS]++;
    }
       
    /**
     * TutorialComplete
     */
    final void onCompleteTutorial(  ){
        to_win[LevelObjectives.COMPLETE_TUTORIAL]++;
    } 
    
    
}
