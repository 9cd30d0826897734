/*
 * Holds the single running game session, the saved challenge progress, and the saved score record.
 * save_store keeps one state byte per challenge, indexed location*4+level. It is read from record
 * store 1 and written back as 12 bytes padded to 128. Record 2 holds three ints: best score, total
 * tricks and longest balance. To load a session, call initLoading, then call load_step repeatedly
 * until it returns 100; after that, tick and paint drive the skater each frame.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

class GamePlay {

	/**
	 * Values held in save_store; INIT_LEVEL marks a challenge that is open to play but not yet
	 * passed.
	 */
	public static final byte LOCKED_LEVEL = 0;
	public static final byte BASE_LEVEL   = 1;
	public static final byte EXPERT_LEVEL = 2;
	public static final byte INIT_LEVEL   = 3;

	public static boolean return_to_challenges = false;
	
	public static int game_state = 0;
	
	private static GamePlay game = null;
	SkaterHalfPipe skater = null;
	/**
	 * Null until load_store_game or reset_store_game has run; the progress methods treat null as
	 * no progress.
	 */
	private static byte[] save_store = null;
	private final static int STORE_COUNT = 12;
	/**
	 * Index of the next (archetype, character) pair that load_step loads.
	 */
	private static int loading_counter = 0;
	
	private GamePlay()
	{
		skater = new SkaterHalfPipe();
	}
	
	public static boolean checkAllChallengesPassedAsExpert()
	{
		// False when no progress is loaded; otherwise true only if every slot is EXPERT_LEVEL.
		boolean result = true;
		
	    if ( save_store != null )
	    {
	        int l = save_store.length;
	        for ( int i = 0; i < l; i++ )
	        {
	            if ( save_store[ i ] != EXPERT_LEVEL )
	            {
	                return false;
	            }
	        }
	    }
	    else
	    {
	    	result = false;
	    }
		
		return result;
	}

	public static String th_get_expert_gained()
	{
		StringBuffer buf = new StringBuffer();
		
		if ( save_store != null )
		{
			int l = save_store.length;
			int challenge_count = 0;
			for ( int i = 0; i < l; i++ )
			{
				if ( save_store[ i ] == EXPERT_LEVEL )
					challenge_count ++ ;
			}
			// Builds "count, a space, a resource string, a space, total", e.g. "5 ... 12"; with no
			// store both numbers are 0.
			buf.append( challenge_count );
			buf.append( ' ' );
			buf.append( ResMgr.getString( 570360169 ) );
			buf.append( ' ' );
			buf.append( l );
		}
		else
		{
			buf.append( 0 );
			buf.append( ' ' );
			buf.append( ResMgr.getString( 570360169 ) );
			buf.append( ' ' );
			buf.append( 0 );
		}
		
		return buf.toString();
	}

	public static void th_get_score_data( int[] data )
	{
		// data must hold at least 3 ints. They stay 0 when there is no record; if a read fails
		// partway, the values already read are kept.
		data[ 0 ] = 0;
		data[ 1 ] = 0;
		data[ 2 ] = 0;
		
		if ( GluRMS.hasSavedData( 2 ) )
		{
			try
			{
				byte[] buf_data = GluRMS.getData( 2, 1 );
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( buf_data ) );
				data[ 0 ] = dis.readInt();
				data[ 1 ] = dis.readInt();
				data[ 2 ] = dis.readInt();
				dis.close();
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}
	}

	public static String th_get_challenge_award()
	{
		StringBuffer buf = new StringBuffer();
		
		if ( save_store != null )
		{
			int l = save_store.length;
			int challenge_count = 0;
			for ( int i = 0; i < l; i++ )
			{
				// Counts challenges passed at either grade.
				if ( save_store[ i ] == BASE_LEVEL || save_store[ i ] == EXPERT_LEVEL )
					challenge_count ++ ;
			}
			buf.append( challenge_count );
			buf.append( ' ' );
			buf.append( ResMgr.getString( 570360169 ) );
			buf.append( ' ' );
			buf.append( l );
		}
		else
		{
			buf.append( 0 );
			buf.append( ' ' );
			buf.append( ResMgr.getString( 570360169 ) );
			buf.append( ' ' );
			buf.append( 0 );
		}
		
		return buf.toString();
	}
	
	public static void update_score( int score, int trics, int longestBalance )
	{
		int saved_score = 0;
		int saved_trics = 0;
		int saved_longestBalance = 0;
		
		if ( GluRMS.hasSavedData( 2 ) )
		{
			try
			{
				byte[] data = GluRMS.getData( 2, 1 );
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data ) );
				saved_score = dis.readInt();
				saved_trics = dis.readInt();
				saved_longestBalance = dis.readInt();
				dis.close();
			}
			catch ( Throwable e )
			{
				e.printStackTrace();
			}
		}
		// Merges with the saved record: saved 1000/20/5 plus new 800/3/7 saves 1000/23/7. Called
		// with zeros, it only copies the saved longest balance into Balancer.
		int tmp_score = Math.max( score, saved_score );
		int tmp_trics = trics + saved_trics;
		
		Balancer.longestBalance = Math.max( saved_longestBalance, longestBalance );
		
		save_score( tmp_score, tmp_trics, Balancer.longestBalance );
	}
	
	private static void save_score( int score, int trics, int longestBalance )
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream( 8 );
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt( score );
			dos.writeInt( trics );
			dos.writeInt( longestBalance );
			dos.flush();
			baos.flush();
			// 12 bytes of ints plus 116 zero bytes make a fixed 128-byte record.
			int pad = 128 - baos.size();
			while( pad-- > 0 )
				baos.write( 0 );
			baos.flush();
			GluRMS.putData( 2, 1, baos.toByteArray() );
			baos.close();
		}
		catch( IOException e )
		{
		}
	}
	
	public static void unlock_level( int location, int level, byte type )
	{ 
		if (save_store != null)
		{
			// E.g. location 1, level 2 gives slot 6, and slot 7 is opened; slot 3 opens slot 4,
			// the first slot of the next location.
			int index = location * 4 + level;
			// An expert grade is never downgraded.
			if  ( save_store[index] != EXPERT_LEVEL )
				save_store[index] = type;
			if ( index + 1 < save_store.length )
			{
				if ( save_store[index + 1] == LOCKED_LEVEL )
					save_store[index + 1] = INIT_LEVEL;
			}
			save_store_game();
		}
	}
	
	public static byte test_unlock_level( int location, int level )
	{
		byte res = LOCKED_LEVEL;

		// Since LOCKED_LEVEL is 0, this matches level <= 0 at location 0: the first challenge is
		// always at least INIT_LEVEL, even with no store loaded.
		if  ( location == 0 && level <= LOCKED_LEVEL )
		{
			res = INIT_LEVEL;
			if ( save_store != null )
			{
				res = save_store[location * 4 + level];
				if ( res == LOCKED_LEVEL )
					res = INIT_LEVEL;
			}
		}
		else if (save_store != null)
		{
			int lvlCount = location * 4 + level;
			res = save_store[lvlCount];

            // With a demo limit of 4, slots 4 and up read as locked whatever is saved, and cheat
            // mode is ignored.
            if ( Control.namedBooleans[2]
                 &&
                 Control.gluDemoGameLimit > 0 )
            {
                // Only allow up to Control.gluDemoGameLimit levels
                if ( lvlCount >= Control.gluDemoGameLimit )
                {
                    res = LOCKED_LEVEL;
                }
            }
            else
            {
                // If cheat mode on, always say we can
                // play any level
    			if  ( Play.cheat && res == LOCKED_LEVEL )
    				res = INIT_LEVEL;
            }
		}
		
		return res;
	}
	
	public static void save_store_game()
	{
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream(128);
			DataOutputStream dos = new DataOutputStream(baos);
			for( int i = 0; i < STORE_COUNT; i++ )
				dos.writeByte( save_store[ i ] );
			dos.flush();
			baos.flush();
			int pad = 128 - baos.size();
			while( pad-- > 0 )
				baos.write(0);
			baos.flush();
			GluRMS.putData( 1, 1, baos.toByteArray() );
			baos.close();
		}
		catch( IOException e )
		{
		}
	}
	
	public static void reset_store_game()
	{
		GluRMS.deleteRecordStore( 1 );
		GluRMS.deleteRecordStore( 2 );
		// All-zero store means every slot is locked (the first still plays, see
		// test_unlock_level); nothing is written until save_store_game runs.
		save_store = new byte[STORE_COUNT];
		Play.cheat = false;
	}
	
	public static void load_store_game()
	{
		// A fresh zeroed array, so a missing record leaves every slot locked.
		save_store = new byte[STORE_COUNT];
		if( GluRMS.hasSavedData( 1 ) )
		{
			try
			{
				byte[] data = GluRMS.getData( 1, 1 );
				DataInputStream dis = new DataInputStream( new ByteArrayInputStream( data ) );
				for( int i = 0; i < STORE_COUNT; i++ )
					save_store[ i ] = dis.readByte();
				dis.close();
			}
			catch( IOException e )
			{
				// A short or unreadable record is deleted, and any bytes read before the failure
				// stay in the array.
				GluRMS.deleteRecordStore( 1 );
			}
		}
	}

	public static void initLoading()
	{
		if ( game != null )
		{
			releaseGamePlay();
			game = null;
		}
		
		game = new GamePlay();
		loading_counter = 0;
	}
	
	public static int load_step()
	{
		// loading_data holds flat pairs, so l is the number of pairs; with no pairs, the first
		// call returns 100.
		int l = SkaterHalfPipe.loading_data.length/2;
		
		if( l == loading_counter )
			return 100;
		
		int archetype = SkaterHalfPipe.loading_data[ loading_counter * 2 ];
		int character = SkaterHalfPipe.loading_data[ loading_counter * 2 + 1 ];

		try
		{
			SG_Home.loadArchetypeCharacter( archetype, character);
	
			++ loading_counter;
		}
		catch ( OutOfMemoryError e )
			{
				// shutdown sound code
		           
	            DeviceSound.stopSound();

                // must free up memory by dumping unneeded data
                
	            DeviceSound.freeSound( 167772588 ) ;
	            DeviceSound.freeSound( 167772549 ) ;
	            DeviceSound.freeSound( 167772429 ) ;

	            SkaterHalfPipe.dumpAllGamePlayArchetypes();
            	
                // Recreates the session and sets the counter to 0, so loading starts again from
                // the first pair after memory is freed.
                initLoading();

                // call gc
                System.gc();
    			Thread.yield();
			}

			// call gc
	        System.gc();
	
	        Thread.yield();
		
		// Runs once, on the call that loads the last pair; later calls return 100 at the top.
		if( loading_counter == l )
		{
			game.skater.final_init();
			update_score( 0, 0, 0 );
		}
		
		// Percent done, e.g. 3 of 8 pairs gives 37.
		return loading_counter * 100 / l;
	}
	
	public static void releaseGamePlay()
	{
		if ( game != null )
		{
			if ( game.skater != null )
			{
				game.skater.free();
				game.skater = null;
			}
			
			game = null;
		}
	}
	
	public static int get_status()
	{
		return  game.skater.objectives.getProgressStatus( game.skater.levelStats );
	}
	
	public static int tick( int deltaMS )
	{
		// Caps a long frame at 150 ms, which is three 50 ms substeps at most.
		if( deltaMS > 150 )
			deltaMS = 150;

		//we will crop all big deltas
	
		game_state = 0;
		
		try
		{
			// Runs 50 ms substeps and then the remainder: 130 gives 50, 50 and 30; 150 gives three
			// 50s.
			while( deltaMS > 50 )
			{
				game.skater.tick( 50 );
				deltaMS -= 50;
	
				// Clears the latched keys after each full substep, so a press is seen by one
				// substep only.
				Input.keyLatch = 0;
				Thread.yield();
				
				// Stops stepping as soon as game_state reads 103 after a substep.
				if ( game_state == 103 )
					return game_state;
			}
			
			if( deltaMS > 0 )
				game.skater.tick( deltaMS );
		}
		catch ( Throwable e )
				{
				// Errors from the skater are printed and swallowed, and the tick still returns
				// game_state.
				e.printStackTrace();
				}
			return game_state;
	}
	
	public static void paint( Graphics g )
	{
		try
		{
			// Any error while drawing is swallowed, so that frame simply lacks the skater's
			// drawing.
			game.skater.paint( g );
		}
		catch ( Throwable e )
		{
		}
	}
}
