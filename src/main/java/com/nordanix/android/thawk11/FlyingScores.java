/*
 * Keeps score tallies by type and a fixed pool of ten animated score pop-ups. Adding a score with
 * a screen position takes a free slot, formats the value into four right-aligned characters, and
 * starts a 2000 ms flight. tickFlyingScores counts the flights down and adds each score to the
 * tallies when its time runs out, and forceAddFlyingScores adds every score still in flight at
 * once. paintFlyingScores moves each pop-up along a curve from its start point to the top-right
 * corner. init() must run before any pool method, and release() drops the arrays.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

class FlyingScores
{
	/**
	 * Parallel arrays indexed by slot; a slot is live while its timeLeft is >= 0. New arrays hold
	 * zeros, so after init every slot reads as live with score 0 until the first tick makes it
	 * negative.
	 */
	private static short[] m_flyingScores_score;
	private static short[] m_flyingScores_timeLeft;
	private static short[] m_flyingScores_start_x;
	private static short[] m_flyingScores_start_y;
	/**
	 * Four characters per slot: slot i uses offsets i*4 to i*4+3.
	 */
	private static char[] m_flyingScores_chars;
	private static int[] m_flyingScores_types;

	private final static int FLYING_SCORES_MAX_COUNT = 10;
	private final static int FLYING_SCORES_DIGIT_COUNT = 4;
	private final static int FLYING_SCORES_FLY_TIME = 2000;
	
	public final static int SCORE_TYPE_TRICK_BONUS = 0;
	public final static int SCORE_TYPE_AGILITY_BONUS = 1;
	public final static int SCORE_TYPE_AGILITY_COMBO = 2;
	public final static int SCORE_TYPE_PICKUPS = 3;
	public final static int SCORE_TYPE_ENEMIES_KILLED = 4;
	public final static int SCORE_TYPES_COUNT = 5;
	private final static int scoreByType[] = new int[SCORE_TYPES_COUNT];
	
	private static int scoreTotal;

	//***********************************************
	// STATIC METHODS

	public static void init()
	{
		m_flyingScores_score = new short[FLYING_SCORES_MAX_COUNT];
		m_flyingScores_timeLeft = new short[FLYING_SCORES_MAX_COUNT];
		m_flyingScores_start_x = new short[FLYING_SCORES_MAX_COUNT];
		m_flyingScores_start_y = new short[FLYING_SCORES_MAX_COUNT];
		m_flyingScores_chars = new char[FLYING_SCORES_MAX_COUNT * FLYING_SCORES_DIGIT_COUNT];
		m_flyingScores_types = new int[FLYING_SCORES_MAX_COUNT];
	}

	public static void release()
	{
		m_flyingScores_score = null;
		m_flyingScores_timeLeft = null;
		m_flyingScores_start_x = null;
		m_flyingScores_start_y = null;
		m_flyingScores_chars = null;
		m_flyingScores_types = null;
	}

    // Calculate the Lagrange interpolation, using the following Lagrange polinomial:
    //
    //    P(x) = Sum( yi * p0,i(x) )
    //
    // Where the p0,i(x) are the Lagrange coeficient polinomials:
    //
    //    p0,0(x) = (x - 512) * (x - 1024) / ( (0 - 512) * (0 - 1024) )
    //    p0,1(x) = (x - 0) * (x - 1024) / ( (512 - 0) * (512 - 1024) )
    //    p0,2(x) = (x - 0) * (x - 512) / ( (1024 - 0) * (1024 - 512) )
    //
    // Arguments:
    //    y0 - Corresponding value at x = 0
    //    y1 - Corresponding value at x = 512
    //    y2 - Corresponding value at x = 1024
    //    x - in the range [ 0, 1024 ]
    public static final int LagrangeInt( int y0, int y1, int y2, int x )
    {
        // Weights are scaled by 1024. At x=0, p0 = (-1024)(-1024)>>10 = 1024; at x=512, p1 =
        // 262144>>8 = 1024; at x=1024, p2 = 1024. At each node the other two weights are 0, so the
        // final >>10 returns y0, y1 or y2 exactly.
        int p0 = ( (x - 1024) * ((x - 512) << 1) ) >> 10;
        int p1 = -(x * (x - 1024)) >> 8;
        int p2 = ( (x * ((x - 512) << 1)) >> 10 );

        return ( y0 * p0 + y1 * p1 + y2 * p2 ) >> 10;
    }
    
    public static final void clearScore()
    {
        for ( int i = 0 ; i < SCORE_TYPES_COUNT ; ++i )
        {
            scoreByType[i] = 0;
        }
        
        scoreTotal = 0;
    }
    
    public static final int getTotalScore()
    {
        return scoreTotal;
    }
	
    /**
     * Adds straight to the tallies with no pop-up. The argument order is (type, score), the
     * reverse of the four-argument overload, and scoreType must be 0 to 4.
     */
    public static final void addScore( int scoreType, int score )
	{
		scoreByType[scoreType] += score;
		scoreTotal += score;
	}
    
    
	// Adds a score. (Special Particle Thing)
	//		Arguments:
	//			newScore - the score which will be added
	//			onScreenPosX - the x position the flying score starts at
	//			onScreenPosY - the y position the flying score starts at
	public static final void addScore( int newScore, int scoreType, int onScreenPosX, int onScreenPosY )
	{
		int i;
		// Takes the first slot whose timeLeft is negative.
		for ( i = 0 ; i < FLYING_SCORES_MAX_COUNT ; ++i )
		{
			if ( m_flyingScores_timeLeft[ i ] < 0 )
				break;
		}

		if ( i < FLYING_SCORES_MAX_COUNT )
		{
			m_flyingScores_timeLeft[ i ] = (short)FLYING_SCORES_FLY_TIME;
			// Narrowed to 16 bits, so values above 32767 wrap.
			m_flyingScores_score[ i ] = (short)newScore;
			m_flyingScores_start_x[ i ] = (short)onScreenPosX;
			m_flyingScores_start_y[ i ] = (short)onScreenPosY;
			m_flyingScores_types[ i ] = scoreType;
			
			// Digits are written right to left and the rest padded with spaces: 250 gives " 250",
			// 0 or a negative value gives four spaces, and larger values show only their last four
			// digits.
			int d = FLYING_SCORES_DIGIT_COUNT - 1;
			int score = newScore;
			while ( d >= 0 && score > 0 )
			{
				m_flyingScores_chars[ i * FLYING_SCORES_DIGIT_COUNT + d ] = (char)( score % 10 + '0' );
				
				score /= 10;
				--d;
			}
			
			for ( ; d >= 0 ; --d )
			{
				m_flyingScores_chars[ i * FLYING_SCORES_DIGIT_COUNT + d ] = ' ';
			}
		}
		else
		{
		    // When the pool is full, the score is added at once without a pop-up, so it still
		    // counts.
		    addScore( scoreType, newScore );
		}
	}
    
	public static final void tickFlyingScores( int dt )
	{
		for ( int i = 0 ; i < FLYING_SCORES_MAX_COUNT ; ++i )
		{
			if ( m_flyingScores_timeLeft[ i ] >= 0 )
			{
				m_flyingScores_timeLeft[ i ] -= dt;
				
				// The score is added only on the tick that takes timeLeft below zero; after that
				// the slot is skipped.
				if ( m_flyingScores_timeLeft[ i ] < 0 )
					addScore( m_flyingScores_types[ i ], m_flyingScores_score[ i ] );
			}
		}
	}
    
	public static final void forceAddFlyingScores()
	{
        for ( int i = 0 ; i < FLYING_SCORES_MAX_COUNT ; ++i )
        {
            if ( m_flyingScores_timeLeft[ i ] >= 0 )
            {
                // The slot is freed before its score is added, so tickFlyingScores cannot add it a
                // second time.
                m_flyingScores_timeLeft[ i ] = -1;
                addScore( m_flyingScores_types[ i ], m_flyingScores_score[ i ] );
            }
        }
	}

    public static int getFlyingScores()
    {
        // Sums the scores still in flight, which are not yet in getTotalScore.
        int flScores = 0;
        
        for ( int i = 0 ; i < FLYING_SCORES_MAX_COUNT ; ++i )
        {
            if ( m_flyingScores_timeLeft[ i ] >= 0 )
                flScores += m_flyingScores_score[ i ];
        }
        
        return flScores;
    }
    
	public static final void paintFlyingScores( Graphics g )
	{
		for ( int i = 0 ; i < FLYING_SCORES_MAX_COUNT ; ++i )
		{
			if ( m_flyingScores_timeLeft[ i ] >= 0 )
			{
				// t falls from 1024 at spawn to 0 at expiry; timeLeft 1000 gives 512.
				int t = ( m_flyingScores_timeLeft[ i ] << 10 ) / FLYING_SCORES_FLY_TIME;
				 
                // The curve passes through the start point at t=1024, (half width, quarter height)
                // at t=512, and (canvas width, 0) at t=0.
                int xi = LagrangeInt( Control.canvasWidth- 0, Control.halfCanvasWidth, ( m_flyingScores_start_x[ i ] ), t );
                int yi = LagrangeInt( 0, (Control.canvasHeight>>2), ( m_flyingScores_start_y[ i ] ), t );

                GluFont hudFont = States.mainFont;
                hudFont.draw(g, m_flyingScores_chars, i * FLYING_SCORES_DIGIT_COUNT, FLYING_SCORES_DIGIT_COUNT, xi, yi, 0, 0, Control.canvasWidth, Control.canvasHeight, Graphics.TOP|Graphics.HCENTER   );
			}
		}
	}

}
