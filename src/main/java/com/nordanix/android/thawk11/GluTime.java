/*
 * Runs five countdown timers, ids 0 to 4, kept in parallel arrays for the active flag, remaining
 * milliseconds and repeat period. Callers arm a timer with timerSet or timerSetRepeat, then pass
 * the elapsed time to timerHandle each frame and act when it returns true.
 */
package com.nordanix.android.thawk11;

public class GluTime
{
    private static boolean [ ] timerActive = new boolean [ 5 ];
    private static int [ ] timerRemain = new int [ 5 ];
    private static int [ ] timerRepeat = new int [ 5 ];

    public static boolean timerIsActive ( int id ) { return timerActive [ id ]; }

    public static int timerGetRemaining ( int id ) { return timerRemain [ id ]; }

    public static void timerReset ( int id )
    {
        timerRemain [ id ] = 0;
        timerActive [ id ] = false;
    }

    public static void timerSet ( int id, int timeMS )
    {
        // Clearing the repeat period makes this a one-shot timer; timerSetRepeat sets the period
        // again afterwards.
        timerRepeat [ id ] = 0;
        timerRemain [ id ] = timeMS;
        timerActive [ id ] = true;
    }

    public static void timerSetRepeat ( int id, int timeMS )
    {
        timerSet ( id, timeMS );
        timerRepeat [ id ] = timeMS;
    }

    /**
     * Fires at most once per call, even when elapsedMS spans several periods. A repeating timer
     * keeps its overshoot: with period 100, 30 remaining and 50 elapsed, it fires and 80 remains.
     * Inactive timers never fire.
     */
    public static boolean timerHandle ( int id, int elapsedMS )
    {
        boolean fire = false;

        if ( timerActive [ id ] )
        {
            timerRemain [ id ] -= elapsedMS;

            if ( timerRemain [ id ] <= 0 )
            {
                if ( timerRepeat [ id ] > 0 )
                    timerRemain [ id ] += timerRepeat [ id ];
                else
                    timerActive [ id ] = false;

                fire = true;
            }
        }

        return fire;
    }
}
