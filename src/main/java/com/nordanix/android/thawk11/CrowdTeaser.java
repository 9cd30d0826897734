/*
 * Runs the crowd's trick requests as a timed state machine: tick drives it, onTrick feeds it and
 * draw renders it. After init loads the banner sprite and the exclamation lines, tick cycles
 * through a pause, then a request with a countdown, then a positive or negative exclamation, then
 * the pause again. selectTrickToAsk fills the shared trickAsked with one to four accepted variants
 * and a display name. onTrick records whether the latest trick matched, and tick turns that into a
 * state change. All state is static, so only one teaser exists at a time, and release drops the
 * loaded resources.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.util.Vector;

class CrowdTeaser
{
    /**
     * Sprite used both for the end caps and for the repeated middle tile of the banner; drawStr
     * switches its animation between them.
     */
    private static SG_Presenter crowd_teaser_bg;
    /**
     * Measured from animation 1 in init; bg_w is the step between middle tiles and bg_h places the
     * text's vertical centre.
     */
    private static int bg_w;
    private static int bg_h;
    
    /**
     * Accepted variants of the current request; setState clears them on entering intermediate and
     * selectTrickToAsk fills them.
     */
    static TrickAsked trickAsked = new TrickAsked();
    /**
     * Result of the most recent onTrick check, read by tick only while a request is waiting.
     */
    static boolean askedTrickDone;
    static String askedTrickGeneralName;
    
    /**
     * One of the STATE_ constants; change it through setState so the timer reset and per-state
     * setup run.
     */
    static int state;
    
    static int countDown = 0;
    /**
     * Milliseconds since the last setState, advanced by tick; also drives the countdown that draw
     * shows.
     */
    static int timeSinceStateStarted = 0;
    
    /**
     * Window in milliseconds; draw shows the remaining whole seconds, e.g. 25000 - 7400 = 17600
     * shows 17.
     */
    static final int TIME_TO_PERFORM_TRICK = 25000;
    static final int SIMPLE_AIR_TRICKS_TO_BE_ASKED = 1;
    static final int RAMP_TRICKS_TO_BE_ASKED = 2;
    
    /**
     * Requests made since reset; selectTrickToAsk picks its pool from this: 0 and 1 ramp, 2 simple
     * air, 3 and beyond the wider air pool.
     */
    static int tricksAsked = 0;
    
    static final int STATE_INTERMEDIATE = 0;
    static final int STATE_WAITING_FOR_TRICK = 1;
    static final int STATE_PLAYER_HAS_MADE_ASKED_TRICK = 2;
    static final int STATE_PLAYER_HAS_NOT_MADE_ASKED_TRICK = 3;
    
    /**
     * Set by onTrick and consumed by tick, so each reported trick is judged once even if several
     * frames pass.
     */
    static boolean playerHasJustMadeSomeTrick = false;
    
    private static LevelStats stats = null;
    private static String[] exclamationsNegative = null;
    private static String[] exclamationsPositive = null;
    /**
     * Index into whichever exclamation array matches the current result state.
     */
    private static int exclamationNum = 0;
    
    // -----------------------------------------------------------------------
    
    private static StringBuffer buf = new StringBuffer();
    
    // -----------------------------------------------------------------------
    
    private static String[] getSuitableStrings(int group)
    {
        // Check if there is no more than one line
        final int[] indexes = ResMgr.getCollection(group);
        // Keeps only the strings narrower than the canvas, in collection order, so each kept line
        // fits the banner on one row; the result may be empty.
        final Vector v = new Vector();
        for (int i = 0; i < indexes.length; i++)
        {
            final String s = ResMgr.getString(indexes[i]);
            // Strict comparison: a string exactly as wide as the canvas is dropped.
            if (States.mainFont.stringWidth(s) < Control.canvasWidth)
            {
                v.addElement(s);
            }
        }
        final String[] strings = new String[v.size()];
        v.copyInto(strings);
        return strings;
    }
    
    // -----------------------------------------------------------------------
    
    static void init(LevelStats levelStats)
    {
        // Must run before tick or draw, since it sets the stats sink and measures the tile that
        // drawStr uses.
        stats = levelStats;
        
        crowd_teaser_bg = new SG_Presenter(14, 0);
        crowd_teaser_bg.setAnimation(1, false);
        crowd_teaser_bg.bounds();
        // bounds() leaves its results in the shared SG_Presenter.boundsResult array, so they are
        // read right after the call.
        bg_w = SG_Presenter.boundsResult[4];
        bg_h = SG_Presenter.boundsResult[5];
        
        // reset only enters intermediate, which does not touch the exclamation arrays, so it can
        // run before they are loaded.
        reset();
        
        exclamationsNegative = getSuitableStrings(622199042);
        exclamationsPositive = getSuitableStrings(622199041);
        // Both result states index these arrays, so an empty list, e.g. every line wider than the
        // canvas, is refused here.
        if ((exclamationsPositive.length == 0) || (exclamationsNegative.length == 0))
        {
            throw new RuntimeException("No suitable exclamations for crowdteaser");
        }
    }

    // -----------------------------------------------------------------------
    
    static void release()
    {
        // After release, init must run again before any transition that reaches stats or the
        // exclamations.
        crowd_teaser_bg = null;
        stats = null;
        exclamationsPositive = null;
        exclamationsNegative = null;
    }
    
    // -----------------------------------------------------------------------
    
    static void setState(int newState)
    {
        state = newState;
        // Every timeout in tick counts from here, so re-entering a state restarts its clock.
        timeSinceStateStarted = 0;
        
        switch (state)
        {
            case STATE_INTERMEDIATE:
                // Clearing all four slots keeps a two-variant ramp request from inheriting slots 3
                // and 4 of an earlier slide request, since tick reaches waiting only from
                // intermediate.
                trickAsked.variant1 = null;
                trickAsked.variant2 = null;
                trickAsked.variant3 = null;
                trickAsked.variant4 = null;
                playerHasJustMadeSomeTrick = false;
                break;
                
            case STATE_WAITING_FOR_TRICK:
                // Each entry into waiting picks a new request and advances tricksAsked.
                selectTrickToAsk();
                break;
                
            case STATE_PLAYER_HAS_MADE_ASKED_TRICK:
                // Picked once on entry, so the same line is drawn for the whole 2500 ms the result
                // is shown.
                exclamationNum = M.nextInt(exclamationsPositive.length);
                // Stats are told once per result, at the transition, not on every tick.
                stats.onCrowdTeaserTrickPerformed();
                // Only the sound is skipped when in-game sound is disabled; the rest of the
                // transition still happens.
                if (!Control.disableSoundInGame)
                {
                    DeviceSound.playSound(167772572, false);
                }
                break;
                
            case STATE_PLAYER_HAS_NOT_MADE_ASKED_TRICK:
                exclamationNum = M.nextInt(exclamationsNegative.length);
                stats.onCrowdTeaserTrickNotPerformed();
                if (!Control.disableSoundInGame)
                {
                    DeviceSound.playSound(167772469, false);
                }
                break;
                
            default:
                System.out.println("CrowdTeaser.setState(): bad state");
                break;
        }
    }
    
    // -----------------------------------------------------------------------
    
    static void reset()
    {
        // Restarting the count makes the next requests start again from the ramp pool.
        tricksAsked = 0;
        setState(STATE_INTERMEDIATE);
    }
    
    // -----------------------------------------------------------------------
    
    static void selectTrickToAsk()
    {
        // Traced by count: tricksAsked 0 and 1 take this branch, 2 takes the four-way air branch,
        // 3 or more the ten-way branch.
        if (tricksAsked < RAMP_TRICKS_TO_BE_ASKED)
        {
            // Ramp tricks
            switch (NotRandom.nextNotRandom(3))
            {
                case 0:
                    trickAsked.variant1 = Trick.TRICK_FAR_SLIDE_TAILSLIDE;
                    trickAsked.variant2 = Trick.TRICK_FAR_SLIDE_NOSESLIDE;
                    trickAsked.variant3 = Trick.TRICK_NEAR_SLIDE_TAILSLIDE;
                    trickAsked.variant4 = Trick.TRICK_NEAR_SLIDE_NOSESLIDE;
                    // Slide requests accept four variants, so a combined name from resources is
                    // shown instead of one trick's name.
                    askedTrickGeneralName = ResMgr.getString(570360291);
                    break;
                    
                case 1:
                    trickAsked.variant1 = Trick.TRICK_FAR_LIP_POGO;
                    trickAsked.variant2 = Trick.TRICK_NEAR_LIP_POGO;
                    // Near and far versions form one request, and variant1's name is shown for
                    // both.
                    askedTrickGeneralName = trickAsked.variant1.getName();
                    break;
                    
                case 2:
                    trickAsked.variant1 = Trick.TRICK_FAR_LIP_INVERT;
                    trickAsked.variant2 = Trick.TRICK_NEAR_LIP_INVERT;
                    askedTrickGeneralName = trickAsked.variant1.getName();
                    break;
            }
        }
        else if (tricksAsked < RAMP_TRICKS_TO_BE_ASKED + SIMPLE_AIR_TRICKS_TO_BE_ASKED)
        {
            // Air requests set only variant1; the other slots stay null from the intermediate
            // reset.
            switch (M.nextInt(4))
            {
                case 0:
                    trickAsked.variant1 = Trick.TRICK_NEAR_AIR_NOSEGRAB;
                    break;
                    
                case 1:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_360FLIP;
                    break;
                    
                case 2:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_KICKFLIP;
                    break;
                    
                case 3:
                    trickAsked.variant1 = Trick.TRICK_NEAR_AIR_MADONNA;
                    break;
            }
            askedTrickGeneralName = trickAsked.variant1.getName();
        }
        else
        {
            switch (NotRandom.nextNotRandom(10))
            {
                case 0:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_AIRWALK;
                    break;
                case 1:
                    trickAsked.variant1 = Trick.TRICK_NEAR_AIR_NOSEGRAB;
                    break;
                case 2:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_360FLIP;
                    break;
                case 3:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_KICKFLIP;
                    break;
                case 4:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_SUPERMAN;
                    break;
                case 5:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_TONY900;
                    break;
                case 6:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_HEELFLIPINDY;
                    break;
                case 7:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_ROCKETAIR;
                    break;
                case 8:
                    trickAsked.variant1 = Trick.TRICK_NEAR_AIR_MADONNA;
                    break;
                case 9:
                    trickAsked.variant1 = Trick.TRICK_FAR_AIR_TOPTART;
                    break;
            }
            askedTrickGeneralName = trickAsked.variant1.getName();
        }
        
        // Incremented after the pick, so the first call sees 0 and lands in the ramp pool.
        tricksAsked++;
    }
    
    // -----------------------------------------------------------------------
    
    static boolean onTrick(Trick trick)
    {
        // Each reported trick overwrites the result, so only the latest trick before the next tick
        // counts; the same result is returned to the caller.
        if (trickAsked.checkTrick(trick))
        {
            askedTrickDone = true;
        }
        else
        {
            askedTrickDone = false;
        }
        
        playerHasJustMadeSomeTrick = true;
        
        return askedTrickDone;
    }
    
    // -----------------------------------------------------------------------
    
    static void drawStr(final Graphics g)
    {
        // Traced for canvas width 240, text width 100 and bg_w 20: x_pos starts at 70 and x_right
        // is 190. Middle tiles land at 70 through 170, the loop exits at 190, and the step back
        // puts the right cap at 170.
        final int w = TextUtils.getStringBufferWidth(buf, States.mainFont);
        int x_pos = (Control.canvasWidth - w) / 2;
        // Reaches one tile past the text's right edge so the middle tiles cover the whole text.
        final int x_right = (Control.canvasWidth + w) / 2 + bg_w;
        
        // Left part
        crowd_teaser_bg.setAnimation(0, false);
        crowd_teaser_bg.setTransform(0);
        crowd_teaser_bg.draw(g, x_pos, Control.canvasHeight - 0);
        
        // Middle part
        crowd_teaser_bg.setAnimation(1, false);
        // do-while draws at least one middle tile even for very short text.
        do
        {
            crowd_teaser_bg.draw(g, x_pos, Control.canvasHeight - 0);
            x_pos += bg_w;
        }
        while (x_pos < x_right);
        // Returns to the last tile position, where the right cap is drawn over it.
        x_pos -= bg_w;
        
        // Right part
        crowd_teaser_bg.setAnimation(0, false);
        // Same cap frame as the left end, drawn with transform 2 for the right end.
        crowd_teaser_bg.setTransform(2);
        crowd_teaser_bg.draw(g, x_pos, Control.canvasHeight - 0);
        
        // Text is centred horizontally on the canvas and vertically on the banner's height above
        // the bottom edge.
        TextUtils.drawStringBuffer(buf, g, States.mainFont, Control.canvasWidth / 2, Control.canvasHeight - bg_h / 2 - 0, Graphics.HCENTER | Graphics.VCENTER);
    }
    
    // -----------------------------------------------------------------------
    
    static void draw(Graphics g)
    {
        // Cleared first because buf is shared across frames; intermediate leaves it empty, so
        // nothing is drawn.
        buf.setLength(0);
        
        switch (state)
        {
            case STATE_INTERMEDIATE: break;
                
            case STATE_WAITING_FOR_TRICK:
                // Integer division truncates: 25000 - 24100 = 900 shows 0 while time still
                // remains.
                buf.append(askedTrickGeneralName).append(':').append(' ').append((TIME_TO_PERFORM_TRICK - timeSinceStateStarted) / 1000);
                break;
                
            case STATE_PLAYER_HAS_MADE_ASKED_TRICK:
                buf.append(exclamationsPositive[exclamationNum]);
                break;
                
            case STATE_PLAYER_HAS_NOT_MADE_ASKED_TRICK:
                buf.append(exclamationsNegative[exclamationNum]);
                break;
                
            default:
                System.out.println("CrowdTeaser.draw(): bad state");
                break;
        }
        
        if (buf.length() > 0)
        {
            drawStr(g);
        }
    }
    
    // -----------------------------------------------------------------------
    
    static void tick(int deltaMS)
    {
        // Time is added before the switch, so one large delta can cross a threshold in a single
        // call; at most one transition happens per call.
        timeSinceStateStarted += deltaMS;
        
        switch (state)
        {
            case STATE_INTERMEDIATE:
                // A 3000 ms pause separates the previous result from the next request.
                if (timeSinceStateStarted > 3000)
                {
                    setState(STATE_WAITING_FOR_TRICK);
                }
                break;
                
            case STATE_WAITING_FOR_TRICK:
                // The timeout is checked first, so a trick reported in the same tick after the
                // window closed still counts as a miss.
                if (timeSinceStateStarted > TIME_TO_PERFORM_TRICK)
                {
                    setState(STATE_PLAYER_HAS_NOT_MADE_ASKED_TRICK);
                }
                else if (playerHasJustMadeSomeTrick)
                {
                    // The flag is consumed even for a wrong trick, so the request stays open for
                    // more attempts until time runs out.
                    playerHasJustMadeSomeTrick = false;
                    if (askedTrickDone)
                    {
                        setState(STATE_PLAYER_HAS_MADE_ASKED_TRICK);
                    }
                }
                break;
                
            case STATE_PLAYER_HAS_MADE_ASKED_TRICK:
                // Both result states are shown for 2500 ms before returning to the pause.
                if (timeSinceStateStarted > 2500)
                {
                    setState(STATE_INTERMEDIATE);
                }
                break;
                
            case STATE_PLAYER_HAS_NOT_MADE_ASKED_TRICK:
                if (timeSinceStateStarted > 2500)
                {
                    setState(STATE_INTERMEDIATE);
                }
                break;
                
            default:
                System.out.println("CrowdTeaser.tick(): bad state");
                break;
        }
    }
    
    // -----------------------------------------------------------------------
}
