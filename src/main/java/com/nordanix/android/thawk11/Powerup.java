/*
 * Drives one powerup through a repeating cycle: it waits unspawned, becomes present, may play a
 * pickup animation, then waits again. The owner calls init once, then tick every frame to move it
 * and advance its state, setTaken when it is picked up, and paint to draw it. FULL_WIDTH is shared
 * by all instances and bounds z, so it must be set before any powerup spawns or ticks.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

class Powerup {
    public int x;
    public int y;
    public int z;
    int id;
    
    final int STATE_SPAWNED = 0;
    final int STATE_TAKEN_ANIM = 1;
    final int STATE_NOT_SPAWNED = 2;
    /**
     * Holds one of the three STATE_ constants and is assigned only in setState, which also applies
     * the entry steps for each state.
     */
    int state;
    
    /**
     * Static, so every powerup wraps and is randomly placed within the same width.
     */
    static int FULL_WIDTH;
    
    int speed;
    
    int time = 0;   //used for the powerup spawn time
    int respawn_time;
    
    int animTaken;
    
    SG_Presenter anim;
    
    //speed: 0 represents an immobile powerup, any other value is the speed of a moving powerup
    void init( int anim_id , int anim_taken_id , int pw_speed, int pw_respawn_time) {
        id = anim_id;
        animTaken = anim_taken_id;
        
        anim = new SG_Presenter( 10 , 0 );

        speed = pw_speed;
        respawn_time = pw_respawn_time;
        
        // setState resets time to 0, so the random delay assigned after it makes the first wait
        // start partway through, staggering powerups that share a respawn_time.
        setState( STATE_NOT_SPAWNED );
        setState( STATE_NOT_SPAWNED );
        
        //add a random delay
        time = M.nextInt( respawn_time );
    }
    
    int getID() {
        return id;
    }

    boolean isSpawned() {
        return state == STATE_SPAWNED;
    }

    void setState(int newState) {
        state = newState;
        
        switch( newState ) {
            case STATE_SPAWNED:
                if( speed == 0 )  //for immobile powerups, randomly place them 
                    z = M.nextInt( FULL_WIDTH );
                else
                    z = 0;  //for moving powerups, place them at starting edge
                    
                anim.setAnimation( id , true );
                break;
                
            case STATE_TAKEN_ANIM:
                anim.setAnimation( animTaken , false );
                break;
                
            case STATE_NOT_SPAWNED:
                time = 0;   //time until respawn
                break;
        }
    }

    void setTaken() {
        // When the taken animation id equals the normal one there is no separate pickup animation
        // to play, so the powerup goes straight back to waiting.
        if( id != animTaken )
            setState( STATE_TAKEN_ANIM );
        else
            setState( STATE_NOT_SPAWNED );
    }

    void tick( int deltaMS ) {
        //move
        z += M.mul( speed , deltaMS );
        
        // Movement and wrapping run in every state, so z keeps changing while the powerup is
        // unspawned; once z drops below 0 it jumps to FULL_WIDTH.
        if( z > FULL_WIDTH )
            z = 0;
        else if( z < 0 )
            z = FULL_WIDTH;
        
        switch( state ) {
            case STATE_NOT_SPAWNED:
                time += deltaMS;
                // The comparison is strict: with respawn_time 3000 and a starting delay of 1000,
                // the powerup spawns on the first tick that pushes time past 3000, after more than
                // 2000 ms of ticks.
                if( time > respawn_time ) {
                    setState( STATE_SPAWNED );
                }
                break;
                
            case STATE_SPAWNED:
                anim.update(deltaMS);
                break;
                
            case STATE_TAKEN_ANIM:
                // The taken animation does not loop; the first tick after it reports finished
                // sends the powerup back to waiting and restarts the respawn timer from 0.
                if( !anim.hasFinished() ) {
                    anim.update(deltaMS);
                } else {
                    setState( STATE_NOT_SPAWNED );
                }
                break;
        }
    }

    void paint( Graphics g , int scrX , int scrY ) {
        // An unspawned powerup draws nothing, while a taken one keeps drawing until its pickup
        // animation ends.
        switch( state ) {
            case STATE_SPAWNED:
            case STATE_TAKEN_ANIM:
                //mirror the animation for powerups moving the other way
                anim.setTransform( speed >= 0 ? 0 : 2 );
                anim.draw( g , scrX , scrY);
        }
    }
};
