/*
 * Runs the end-of-game sequence as a static state machine: reset() puts it in the please-wait
 * state, the caller then calls tick each frame until it returns false, and draw renders whatever
 * the current state shows. The states run in order: please wait, then load, then the cut scene,
 * then congratulations, then finish. The load step checks GamePlay's saved progress to choose one
 * of two congratulation texts and builds the presenter and wrapped text lines that the later
 * states read. The finish step releases the character and these references, and state stays there
 * until reset() is called again.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

class FinalCutScene {
	
    static final int archetypeID = 18;
    
    // character ID
    static final int characterID = 0;
    
    // animation ID
    static final int animationID = 0;
    
    /**
     * Created only in the load state and dropped in the finish state; tick and draw use it only in
     * STATE_CUT_SCENE, which is reached after loading.
     */
    static SG_Presenter cut_scene = null;

    //***********************************************
    // CUT SCENE FSM

    static final int STATE_SHOW_PLEASE_WAIT = 1;
    
    static final int STATE_LOAD = 2;
    
    static final int STATE_CUT_SCENE = 3;
    
    static final int STATE_CONGRATULATIONS = 4;
    
    static final int STATE_FINISH = 5;
    
    /**
     * Milliseconds that must pass, checked as time > 1500, before OK or a touch is accepted and
     * the blinking prompt appears.
     */
    static final int TIME_BEFORE_PRESS_OK = 1500;
    
    static int state;
    
    // elapsed time in current state
    static int time;
    
    // whether all challenges passed as expert
    static boolean allChallengesPassedAsExpert;
    //***********************************************
    
    // congratulation message lines
    private static String[] lines = null;
	
    public static boolean tick( int dt )
    {
        time += dt;
        
        switch ( state )
        {
            case STATE_SHOW_PLEASE_WAIT:
            {
                // Any positive dt moves on, so the blocking load runs one tick after reset,
                // leaving draw a chance to show the wait message first.
                if ( time > 0 )
                    state = STATE_LOAD;
                    
                break;
            }
            
            case STATE_LOAD:
            {
                // Must run before loading, because loadScene picks the message from this flag.
                allChallengesPassedAsExpert = GamePlay.checkAllChallengesPassedAsExpert();
                
                loadSceneFailSafe();
                
                // time is not cleared here, so the cut scene's 1500 ms delay counts from reset(),
                // including the wait and load ticks.
                state = STATE_CUT_SCENE;
                
                break;
            }
            
            case STATE_CUT_SCENE:
            {
                // update scene
                cut_scene.update( dt );
                 
                // check user input
                if ( time > TIME_BEFORE_PRESS_OK )
                {
                    if (   Input.isLatched( Input.K_OKAY )
                        || TouchManager.pointerLatched )
                    {
                        state = STATE_CONGRATULATIONS;
                        // Cleared so the congratulations screen gets its own full 1500 ms before
                        // input is taken.
                        time = 0;
                    }
                }
                
                break;
            }
            
            case STATE_CONGRATULATIONS:
            {
                // check user input
                if ( time > TIME_BEFORE_PRESS_OK )
                {
                    if (   Input.isLatched( Input.K_OKAY )
                        || TouchManager.pointerLatched )
                    {
                        state = STATE_FINISH;
                    }
                }
                
                break;
            }
            
            case STATE_FINISH:
            {
                // Returning false tells the caller the sequence is over; tick keeps returning
                // false until reset() restarts it.
                SG_Home.dumpArchetypeCharacter( archetypeID, characterID );
            	cut_scene = null;
            	
                time = 0;
                
                lines = null;
                
                return false;
            }
            
            default:
                break;
        }
        
        return true;
    }
    
    /**
     * Loads the character, starts its animation looping, and wraps the chosen text to four fifths
     * of the canvas width, e.g. 192 px on a 240 px canvas.
     */
    private static void loadScene()
    {
        SG_Home.loadArchetypeCharacter( archetypeID, characterID );
        
        cut_scene = new SG_Presenter( archetypeID, characterID );
        cut_scene.setAnimation( animationID, true );
        
        String congratulation = ResMgr.getString( allChallengesPassedAsExpert ? 570360142 : 570360274 );
        
        // split message in several lines
        lines = TextUtils.splitText( congratulation, States.mainFont, Control.canvasWidth * 4 / 5 );
    }
    
    /**
     * Retries once: on OutOfMemoryError the gameplay archetypes are dumped to free memory and
     * loading runs again; a second OutOfMemoryError propagates out of tick.
     */
    private static void loadSceneFailSafe()
    {
        try
        {
        	loadScene();
        }
        catch ( OutOfMemoryError e)
        {
        	SkaterHalfPipe.dumpAllGamePlayArchetypes();
        	
        	// try again
        	loadScene();
        }
    }

    public static void draw( Graphics g )
    {
        // Clears every frame, so STATE_LOAD and STATE_FINISH, which have no case below, show a
        // blank screen.
        GluUI.clear( g, 0 );

        switch ( state )
        {
            case STATE_SHOW_PLEASE_WAIT:
            {
                // draw please wait message
                States.mainFont.draw( g, ResMgr.getString( 570360212 ), Control.canvasWidth / 2, Control.canvasHeight / 2, Graphics.VCENTER | Graphics.HCENTER );
                
                break;
            }
            
            case STATE_CUT_SCENE:
            {
                cut_scene.draw( g, Control.canvasWidth / 2, Control.canvasHeight / 2 );
                
                if ( time > TIME_BEFORE_PRESS_OK )
                {
                    // Bit 8 of time flips every 256 ms, so the prompt is shown for 256 ms and
                    // hidden for 256 ms.
                    if ( ( time & 256 ) == 0 )
                        States.mainFont.draw( g, StringsCache.STR_PRESS_OK, Control.canvasWidth / 2, Control.canvasHeight, Graphics.BOTTOM | Graphics.HCENTER );
                }
                
                break;
            }
            
            case STATE_CONGRATULATIONS:
            {
                // draw congratulation lines
                int y = 0;
                // Lines stack from the top edge one font height apart: with height 12, three lines
                // sit at y 0, 12 and 24.
                int fontHeight = States.mainFont.getHeight();
                int linesSize = lines.length;
                for ( int i = 0; i < linesSize; ++i )
                {
                    States.mainFont.draw( g, lines[i], Control.canvasWidth / 2, y, Graphics.TOP | Graphics.HCENTER );
                    
                    y += fontHeight;
                }
                
                if ( time > TIME_BEFORE_PRESS_OK )
                {
                    if ( ( time & 256 ) == 0 )
                        States.mainFont.draw( g, StringsCache.STR_PRESS_OK, Control.canvasWidth / 2, Control.canvasHeight, Graphics.BOTTOM | Graphics.HCENTER );
                }
                
                break;
            }
        }
    }

    public static void reset()
    {
        time  = 0;
        state = STATE_SHOW_PLEASE_WAIT;
    }
}
