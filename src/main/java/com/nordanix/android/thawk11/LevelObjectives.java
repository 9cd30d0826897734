package com.nordanix.android.thawk11;

/**
 * The objectives for an individual level.
 * Basically, this a list/array of various types of stats,
 * along with the values of those stats needed
 * to either fail or win this level.
 * 
 */
/* package */ class LevelObjectives {
    /** in progress state */
    static final int IN_PROGRESS = 0;
    
    /** win state */
    static final int WIN = 1;
    
    /** fail state */
    static final int FAIL = -1; 
    
    /** Upper limits; a stat in LevelStats.to_fail above its limit fails the level */
    int[] limits;

    /** Targets; every stat in LevelStats.to_win must reach its aim to win the level */
    int[] aims; 
    
    /** The length of the 'Aim' array */
    static final int AIMS_ARRAY_LENGTH = 14;
    
    /** The length of the 'Limits' array */
    static final int LIMITS_ARRAY_LENGTH = 5;
    
    /** index into AIMS: The 'score' index */
    static final int SCORE = 0; 
    
    /** index into LIMITS: The 'time' index */
    static final int TIME = 0; 
    
    /** index into LIMITS: The 'falls' index */
    static final int FALLS = 1;
    
    /** index into AIMS: The 'slides' index */
    static final int SLIDES = 1;
    
    /** index into AIMS: The lips index */
    static final int LIPS = 2;
    
    /** index into AIMS: The number of high quality lip tricks */
    static final int HIGH_QUALITY_LIPS = 3;
    
    /** index into AIMS: The airs index */
    static final int AIRS = 4;
    
    /** index into AIMS: The simple airs index */
    static final int SIMPLE_AIRS = 5;
    
    /** index into AIMS: The complex airs index */
    static final int COMPLEX_AIRS = 6;
    
    /** index into AIMS: The gong hits index */
    static final int GONG_HITS = 7; 
    
    /** index into AIMS: The visiting geisha index */
    static final int GEISHA_VISITS = 8;
    
    /** index into AIMS: Crowd Teaser asked tricks performed  */
    static final int CROWD_TEASER_ASKED_TRICKS_PERFORMED = 9;
    
    /** index into LIMITS: Crowd Teaser asked tricks NOT performed  */
    static final int CROWD_TEASER_ASKED_TRICKS_NOT_PERFORMED = 2;
    
    /** index into AIMS: Summed value of the photos taken */
    static final int PHOTOS_VALUE = 10;
    
    /** index into AIMS: Trick chains */
    static final int TRICK_CHAINS = 11;
    
    /** index into AIMS: Photos taken with a gong hit */
    static final int PHOTOS_WITH_GONG_HIT = 12;
    
    /** index into AIMS: Tutorial completion */
    static final int COMPLETE_TUTORIAL = 13; 
    
    /** index into LIMITS: The photo index */
    static final int PHOTOS = 3;
    
    /** index into LIMITS: The birds hits index */
    static final int BIRDS_HITS = 4; 
    
    /**
     * Defaults make a blank objective neutral. With every aim 0 and every limit at
     * Integer.MAX_VALUE, the level is won on the first check and can never fail.
     */
    LevelObjectives() {
        
        // initialize this instance
        this.limits = new int[LIMITS_ARRAY_LENGTH];
        // AIMS and LIMITS indices overlap (SCORE and TIME are both 0), so each index constant is
        // valid only for its own array. LevelStats sizes to_win and to_fail with these same
        // lengths.
        this.aims = new int[AIMS_ARRAY_LENGTH];
        
        // reset arrays
        for (int i = 0; i < (AIMS_ARRAY_LENGTH); i++) {
            aims[i] = 0; 
        }
        
        for (int i = 0; i < (LIMITS_ARRAY_LENGTH); i++) {
            // MAX_VALUE means no limit, because checkHasFailed uses a strict greater-than that no
            // int can satisfy.
            limits[i] = Integer.MAX_VALUE; 
        }
    }
    
    
    /**
     * Returns the progress status for the level.
     * Will be -1 (failed), 0 (in progress), or 1 (won)
     * 
     * @param stat
     *            the LevelStats object for this current
     *            instance of the level
     * @return the progress status
     */
    final int getProgressStatus( LevelStats stat) {
        
        int status = IN_PROGRESS;
        
        // Fail is tested first, so a state that meets every aim and also breaks a limit reports
        // FAIL.
        if ( checkHasFailed( stat)) {
            status = FAIL;
        }
        else 
        //  Fail case goes priority
        if (checkHasWon( stat)) {
            status = WIN;
        }
        
        return status;
    }
    
    /**
     * Checks to see if the user has won the Level. Uses the aims array
     * and the counters in LevelStats.
     * 
     * @param stat
     *            counter result from LevelStats
     * @return <code>true</code> if the user has won. <code>false</code>
     *         otherwise
     */
    private boolean checkHasWon(LevelStats stat)
    {
        boolean hasWon = true;
        
        // Every aim must be reached, and the loop stops at the first stat below its aim. Aims are
        // inclusive: an aim of 3 is met at a count of 3.
        for (int i = 0; ((hasWon) && (i < (AIMS_ARRAY_LENGTH))); ++i)
        {
            hasWon = ((hasWon) && (stat.to_win[i] >= aims[i]));
        }
        
        return hasWon;
    }
    
    /**
     * Checks to see if the user has lost the Level. Uses the limits array
     * and the counters in LevelStats.
     * 
     * @param stat
     *            counter result from LevelStats
     * @return <code>true</code> if the user has failed. <code>false</code>
     *         otherwise
     */
    private boolean checkHasFailed(LevelStats stat) {
        boolean hasFailed = false;
        
        // Limits are exclusive: the level fails only when a stat goes past its limit. With FALLS
        // limited to 0 the first fall fails; with PHOTOS limited to 7 the eighth photo does.
        for (int i = 0; ((!hasFailed) && (i < LIMITS_ARRAY_LENGTH));
             ++i) 
        {
            hasFailed = ((hasFailed) || (stat.to_fail[i] > limits[i]));
        }
        
        return hasFailed;
   }
   
    
}
