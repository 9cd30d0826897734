/*
 * A Runnable whose run clears its own slot in Control.threads, indexed by utilityRunMode.
 */
package glu.me2android;

import com.nordanix.android.thawk11.Control;

public class Loader implements Runnable
{
	public Loader(){
		super();
	}
	
	public void run(){
		Control.activeUtilThreadCount++;
		Control.activeUtilThreadCount--;
		Control.threads[Control.utilityRunMode] = null;
	}
}
