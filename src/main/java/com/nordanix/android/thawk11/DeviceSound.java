/*
 * Plays sound resources through Android MediaPlayer, with one slot for a looping music player and
 * one for an effect player. playSound builds players from resource IDs, resumeLoopingMusic records
 * the music ID, and the stop methods release players and clear that record. Vibration goes through
 * the system Vibrator that initSound fetches.
 */
package com.nordanix.android.thawk11;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import glu.me2android.CacheResourceManager;
import glu.me2android.GameLet;

public class DeviceSound 
{	 

    public static boolean soundOn = true;
    public static boolean musicOn = true;
    public static boolean vibrationOn = true;
	
	
	private static MediaPlayer loopingPlayer = null;
	private static MediaPlayer sfx = null;
    public static Vibrator vibrator = null;

	/**
	 * ID of the music last requested with loop set, or -1 when none; playSound ignores any request
	 * for this ID.
	 */
	private static int resumeLoopingMusic = -1;
	
	public static void initSound() {
		if (vibrator == null) {
			vibrator = (Vibrator) GameLet._self.getSystemService(Context.VIBRATOR_SERVICE);
		}
	}
	
    public static void prefetch(int resourceID) {
    	
    }
	
	static class SoundCache extends CacheResourceManager<MediaPlayer> {
		
		@Override
		protected MediaPlayer createResource(int resourceID) {
			return createPlayer(resourceID);
		}
		
		@Override
		protected void releaseResource(int resourceID, MediaPlayer r) {
			if (r != null) {
				r.release();
			}
		}		
	}
	
    private static MediaPlayer createPlayer(int resourceID)
    {
        // The masked ID, written in hexadecimal, is the resource name looked up through GameLet;
        // MediaPlayer.create returns null if the player cannot be built.
        final String fname = Integer.toHexString(resourceID & ResGen.MASK_REAL_ID);
		return MediaPlayer.create(GameLet._self, GameLet.getResourceID(fname));
	}
	
    public static void forcePlaySound(int resourceID, boolean loop)
    {
    	
	}
	
	public static void playSound(int resourceID, boolean loop)
	{		
        // already playing it; no need to play again!?
        if(resourceID == 0 || resourceID == resumeLoopingMusic)
        {
            return;
        }
        
        // Effects need soundOn; music needs both soundOn and musicOn.
        if( (soundOn == false) || (loop && musicOn == false) )
        	return;
        
        MediaPlayer mp;
		
		if(loop)
		{
			resumeLoopingMusic = -1;  // clear this out first
			// The ID is recorded even when a looping player already exists; that player keeps
			// playing and the new ID is not started.
			resumeLoopingMusic = resourceID;
			
			if(loopingPlayer != null) { return; }
			
			mp = createPlayer(resourceID);
			if(mp == null) { return; }
			
			if(loop) mp.setLooping(true);
			
			loopingPlayer = mp;			
		}
		else 
		{
			mp = createPlayer(resourceID);
			if(mp == null) { return; }	

			// The new player is created before the old effect is released, so a failed creation
			// leaves the current effect playing.
			stopEffects();
			sfx = mp;
		}
		
		mp.start();  // begin playing it		
	}
	
	public static void resumeSound()
	{
		if(resumeLoopingMusic != -1) {
			playSound(resumeLoopingMusic, true);
		}
	}

	public static void stopSound()
	{
		try {
			stopMusic();
			stopEffects();
			if( vibrator != null )
	            vibrator.cancel();
		}
		catch (Exception ex) {
			System.out.println("Exception in stopSound()");
			ex.printStackTrace();
		}
	}
	
	public static void stopMusic()
	{
		if(loopingPlayer != null)
		{
			try {
				loopingPlayer.release();
			}
			catch(Exception e) {}
			
			loopingPlayer = null;
			// Clearing the ID leaves resumeSound nothing to forward afterwards.
			resumeLoopingMusic = -1;
		}
	}
	
	public static void stopEffects()
	{
		if(sfx != null) {
			sfx.release();
			sfx = null;
		}
		
	}
	
    public static void vibrate(int ms)
    {
		if(vibrationOn)
			vibrator.vibrate(ms);
    }
	
    public static void clearCache()
    {
		
    }
	
	public static void freeSound(int resourceID)
	{
		
	}
	
    
    private static void fail(String msg)
    {
        throw new RuntimeException(msg);
	}

	public static void volumeAdjust(boolean enabled) {
		// stubbed out.
	}

}
