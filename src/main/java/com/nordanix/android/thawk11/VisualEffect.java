/*
 * Plays one animation as a staggered burst of up to N copies, all kept in one shared static array.
 * init must run first; it leaves the pool idle, and start() begins a burst. Each tick then spawns
 * copy i at the given position once the elapsed time passes DELTA_SPAWN·i ms. draw projects each
 * unfinished copy through Camera.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

class VisualEffect {
    
    private SG_Presenter animation;
    private int x;
    private int y;
    private int z;
    
    static final int N = 5;
    
    static VisualEffect[] effects = null;
    static int timeFromAnimationStart = 0;
    /**
     * Count of copies already spawned; copies 0..n-1 are live, and n == N means nothing more will
     * spawn.
     */
    static int n = 0; 
    static int DELTA_SPAWN = 250;
    
    
    static void setAnimation(int anim) {
        for(int i = 0; i < N; i++) {
            effects[i].animation.setAnimation(anim, false);
            effects[i].animation.finish();
        }
    } 
    
    static void start() {
        timeFromAnimationStart = 0;
        n = 0;
    }
    
    static void stop() {
        timeFromAnimationStart = 0;
        n = N;
        
        for (int i = 0; i < N; i++)
            effects[i].animation.finish();
    }
    
    static void tick(int deltaMS, int x, int y, int z) {
        timeFromAnimationStart += deltaMS;

        // Spawning follows increasing thresholds. For example, after a total of 600 ms, copies 0,
        // 1 and 2 have spawned (600 > 0, 250 and 500). A zero elapsed time spawns nothing, because
        // the comparison is strict.
        for(int i = n; i < N; i++) {
            if (timeFromAnimationStart > DELTA_SPAWN * i) {
                effects[i].animation.reset();
                effects[i].x = x;
                effects[i].y = y;
                effects[i].z = z;
                n++;
            }
        }
        
        for(int i = 0; i < n; i++)
            effects[i].animation.update(deltaMS);
    }

    static void draw(Graphics g) {
        
        for(int i = 0; i < N; i++) {
            if (effects[i].animation.hasFinished() == false) {
                int scrX = Camera.get_x(effects[i].z);
                int scrY = Camera.get_y(effects[i].x, effects[i].y);
                effects[i].animation.draw(g, scrX, scrY);
            }
        }
    }
    
    static void release() {
        effects = null;
    }
    
    static void init() {
        effects = new VisualEffect[N];
        for(int i = 0; i < N; i++)
            effects[i] = new VisualEffect();
        
         setAnimation(0);
         timeFromAnimationStart = 0;
         // Setting n to N keeps tick from spawning anything until start() resets n to 0.
         n = N;
    }
    
    private VisualEffect() {
      
        animation = new SG_Presenter(12, 0);
    }
}
