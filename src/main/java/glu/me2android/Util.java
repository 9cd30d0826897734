/*
 * Writes a message to the Android verbose log under a fixed tag and prefix.
 */
package glu.me2android;

import android.util.Log;

public class Util{
	
	public static final void out(String in){
		Log.v("sysout","!!!:"+in);
	}
	
}
