/*
 * A View whose onDraw is the game loop: each draw may run Control.run, then paints into graphics
 * from ScalingController and reschedules itself with postInvalidateDelayed. What gets painted
 * depends on GameLet flags: a black screen, a waiting message, a failure message, or the game
 * through Control.paint. Key, touch and trackball events become Input key bits or
 * ScalingController touches. While namedBooleans[1] is set and mrcComplete is false, key and
 * trackball events are consumed unused. The shared iterate flag ends the loop: once cleared,
 * onDraw stops rescheduling.
 */
package glu.me2android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nordanix.android.thawk11.Control;
import com.nordanix.android.thawk11.Input;
import com.nordanix.android.thawk11.States;

import glu.me2android.lcdui.Command;
import glu.me2android.lcdui.Graphics;

public class GluView extends View {

	private static int stopCount = 0;

	public GluView(Context context) {
		super(context);
		// Focus in touch mode as well, so key events still reach onKeyDown and onKeyUp after the
		// screen is touched.
		setFocusable(true);
	    setFocusableInTouchMode(true);
	    
	    setId(1);
	}
	
	protected void onDraw(Canvas c){
		// The canvas size is re-polled on every frame only while the activity has no fixed
		// orientation.
		if( GameLet._self.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED ){
			GameLet._self.pollCanvasSize();
		}
		
		// iterAndPaint returns the static iterate flag. While it is true the view posts its own
		// next draw, 10 ms later (100 ms when slowTick says so). Once it is false no draw is
		// posted, so the loop ends, and the app is finished only if mrcFail is also set.
		if (iterAndPaint(c)){
			if( !stopTicking() ){
				if( slowTick() ){
					postInvalidateDelayed(100);	
				}else{
					postInvalidateDelayed(10);
				}
			}
		}else{
			if( GameLet.mrcFail ){
				GameLet.finishApp();
			}
		}
	}
	
	public static int iterCount = -1;

	/**
	 * Cleared by handleKeyDown or handleTouch on input after mrcFail; onDraw then stops
	 * rescheduling.
	 */
	public static boolean iterate = true;
	public static boolean iterAndPaint(Canvas c){
		// Logic advances on every frame except while namedBooleans[1] is set and mrcComplete is
		// still false; in that window only the waiting message is drawn.
		if(  !Control.namedBooleans[1] || GameLet.mrcComplete ){
			Control.run();
		}
		try{
			// This is either a direct wrapper on the canvas or the shared scaled back buffer.
			// doTrueRender at the end copies the buffer onto the canvas, so every branch below
			// must paint between these two calls.
			Graphics ctGraphics = ScalingController.getProperGraphics(c);
			
			// Checked in priority order: clsUntilQuit, then not yet complete, then failure, and
			// only then the game itself.
			if( GameLet.clsUntilQuit ){
				ctGraphics.setColor(0);
				ctGraphics.fillRect(0,0,Control.canvasWidth,Control.canvasHeight);
			}else if( !GameLet.mrcComplete ){
				ctGraphics.setColor(0);
				ctGraphics.fillRect(0,0,Control.canvasWidth,Control.canvasHeight);
				
				ctGraphics.setColor(0xF2B700);
			
				if( Control.namedBooleans[1] ){
					ctGraphics.drawString("Validating license...",(Control.canvasWidth >> 1),(Control.canvasHeight >> 1),3);
				}else{
					ctGraphics.drawString("Loading...",(Control.canvasWidth >> 1),(Control.canvasHeight >> 1),3);
				}
			}else if( GameLet.mrcFail ){
				ctGraphics.setColor(0);
				ctGraphics.fillRect(0,0,Control.canvasWidth,Control.canvasHeight);
				
				ctGraphics.setColor(0xF2B700);
				
				// With status 1 only the first line has text; any status other than 1 or -1 leaves
				// both lines empty.
				String line1 = "";
				String line2 = "";
				if( GameLet.mrcstatus == 1 ){
					line1 = "License Expired";
				}else if( GameLet.mrcstatus == -1 ){
					line1 = "There was a problem";
					line2 = "validating your license.";
				}
				
				// The two lines sit half a font height above and below the centre; for example, a
				// 400 px canvas and a 16 px font give y = 192 and y = 208.
				ctGraphics.drawString(line1,Control.canvasWidth >> 1,(Control.canvasHeight >> 1) - (ctGraphics.getFont().getHeight()>>1),3);
				ctGraphics.drawString(line2,Control.canvasWidth >> 1,(Control.canvasHeight >> 1) + (ctGraphics.getFont().getHeight()>>1),3);
			}else{
				Control.paint(ctGraphics);
		    }
			ScalingController.doTrueRender(c);
		}catch( Exception e_excep ){
			e_excep.printStackTrace();
		}
		return iterate;
	}
	
	static public boolean slowTick(){
		return false;
	}
	
	static public boolean stopTicking(){
		return false;
	}
	
	public void wakeupIter(){
		//after a sleep, don't do too much at the start to make up for time not spent ticking
		long time = System.currentTimeMillis();
		// For example, with lastTickTime 1000 a wake at 1500 resets it to 1500, while a wake at
		// 1080 leaves it unchanged.
		if( (time-Control.lastTickTime) > 100 ){
			Control.lastTickTime = time;
		}
		// postInvalidate can be called from a thread other than the UI thread, which restarts the
		// draw loop.
		postInvalidate();
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent msg){
		if( Control.namedBooleans[1] && !GameLet.mrcComplete ){
			//swallow if don't have MRC done
			return true;
		}
		// Keys that handleKeyUp does not map fall through to the default View handling.
		if( handleKeyUp(keyCode,msg) ){
			return true;
		}
		return super.onKeyUp(keyCode, msg);
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if( Control.namedBooleans[1] && !GameLet.mrcComplete ){
			//swallow if don't have MRC done
			return true;
		}
		if( handleKeyDown(keyCode,msg) ){
			return true;
		}
		return super.onKeyDown(keyCode, msg);
	}	  
	
	public static boolean handleKeyUp(int keyCode, KeyEvent msg){
		// Release clears only the held state; the latch set on key down is left alone. Back, Del
		// and Menu have no case here, so they are only latched.
		switch( keyCode ){
			case KeyEvent.KEYCODE_DPAD_UP:
				Input.clearKeyState(256);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				Input.clearKeyState(128);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Input.clearKeyState(64);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Input.clearKeyState(32);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Centre and Enter share one bit value, in both handlers.
				Input.clearKeyState(16777232);
				break;
			case KeyEvent.KEYCODE_A:
				Input.clearKeyState(512);
				break;
			case KeyEvent.KEYCODE_C:
				Input.clearKeyState(4224);
				break;
			case KeyEvent.KEYCODE_D:
				Input.clearKeyState(65600);
				break;
			case KeyEvent.KEYCODE_E:
				Input.clearKeyState(524288);
				break;
			case KeyEvent.KEYCODE_F:
				Input.clearKeyState(16810000);
				break;
			case KeyEvent.KEYCODE_G:
				Input.clearKeyState(16416);
				break;
			case KeyEvent.KEYCODE_Q:
				Input.clearKeyState(1048576);
				break;
			case KeyEvent.KEYCODE_R:
				Input.clearKeyState(262400);
				break;
			case KeyEvent.KEYCODE_T:
				Input.clearKeyState(131072);
				break;
			case KeyEvent.KEYCODE_V:
				Input.clearKeyState(2048);
				break;
			case KeyEvent.KEYCODE_W:
				Input.clearKeyState(1024);
				break;
			case KeyEvent.KEYCODE_X:
				Input.clearKeyState(8192);
				break;
			default :
				return false;
		}
		
		return true;
	}
	
	public static boolean handleKeyDown(int keyCode, KeyEvent msg){
		switch( keyCode ){
			case KeyEvent.KEYCODE_MENU:
				//menu only acts as back in state 101
				if( States.state != 101 ){
					// Here break reaches return true, so Menu outside state 101 is consumed
					// without setting anything.
					break;
				}
			// Menu in state 101 falls through to here. These keys set only the latch and no held
			// state.
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_DEL:
				Input.setKeyLatch(10485760);
				break;
			case KeyEvent.KEYCODE_DPAD_UP:
				Input.setKeyLatch(256);
				Input.setKeyState(256);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				Input.setKeyLatch(128);
				Input.setKeyState(128);
				break;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				Input.setKeyLatch(64);
				Input.setKeyState(64);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				Input.setKeyLatch(32);
				Input.setKeyState(32);
				break;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER: 
		    	// After a validation failure a confirm key stops the loop instead of feeding
		    	// input; the next onDraw then finishes the app.
		    	if( GameLet.mrcFail ){
		    		//Validation failure
		    		iterate = false;
		    		return true;
		    	}
				// Each mapped key sets both latch and state; handleKeyUp later clears only the
				// state.
				Input.setKeyLatch(16777232);
				Input.setKeyState(16777232);
				break;
			case KeyEvent.KEYCODE_A:
				Input.setKeyLatch(512);
				Input.setKeyState(512);
				break;
			case KeyEvent.KEYCODE_C:
				Input.setKeyLatch(4224);
				Input.setKeyState(4224);
				break;
			case KeyEvent.KEYCODE_D:
				Input.setKeyLatch(65600);
				Input.setKeyState(65600);
				break;
			case KeyEvent.KEYCODE_E:
				Input.setKeyLatch(524288);
				Input.setKeyState(524288);
				break;
			case KeyEvent.KEYCODE_F:
				Input.setKeyLatch(16810000);
				Input.setKeyState(16810000);
				break;
			case KeyEvent.KEYCODE_G:
				Input.setKeyLatch(16416);
				Input.setKeyState(16416);
				break;
			case KeyEvent.KEYCODE_Q:
				Input.setKeyLatch(1048576);
				Input.setKeyState(1048576);
				break;
			case KeyEvent.KEYCODE_R:
				Input.setKeyLatch(262400);
				Input.setKeyState(262400);
				break;
			case KeyEvent.KEYCODE_T:
				Input.setKeyLatch(131072);
				Input.setKeyState(131072);
				break;
			case KeyEvent.KEYCODE_V:
				Input.setKeyLatch(2048);
				Input.setKeyState(2048);
				break;
			case KeyEvent.KEYCODE_W:
				Input.setKeyLatch(1024);
				Input.setKeyState(1024);
				break;
			case KeyEvent.KEYCODE_X:
				Input.setKeyLatch(8192);
				Input.setKeyState(8192);
				break;
			default:
				// Returning false lets onKeyDown pass the key on to View.
				return false;
		}
		
		return true;
	}	
	
	public static boolean handleTouch(MotionEvent event){
		// Only down and up report the event as handled. Move is still forwarded but returns false,
		// and other actions are ignored.
		boolean ret = false;

		switch( event.getAction() ){
		case MotionEvent.ACTION_DOWN:
	    	// Any touch after a validation failure stops the loop, just as the confirm key does.
	    	if( GameLet.mrcFail ){
	    		//Validation failure
	    		iterate = false;
	    		return true;
	    	}
			// Raw view coordinates are truncated to int, and scaleTouch maps them into canvas
			// space.
			ScalingController.scaleTouch((int)event.getX(),(int)event.getY(),ScalingController.TOUCH_PRESSED);
			ret = true;
			break;
		case MotionEvent.ACTION_UP:
			ScalingController.scaleTouch((int)event.getX(),(int)event.getY(),ScalingController.TOUCH_RELEASED);
			ret = true;
			break;
		case MotionEvent.ACTION_MOVE:
			ScalingController.scaleTouch((int)event.getX(),(int)event.getY(),ScalingController.TOUCH_DRAGGED);
		}
		
		return ret;
	}

	public boolean onTrackballEvent(MotionEvent event) {
		if( Control.namedBooleans[1] && !GameLet.mrcComplete ){
			//swallow if don't have MRC done
			return true;
		}
		if( handleTrackball(event) ){
			return true;
		}
		return super.onTrackballEvent(event);
	}
	
	public static boolean handleTrackball(MotionEvent event){
		return false;
	}
	
	/**
	 * These Canvas-style calls do nothing, because drawing is driven by onDraw rescheduling
	 * itself. getGameAction returns the key unchanged.
	 */
	public void repaint(){}
	public void serviceRepaints(){}
	public void removeCommand(Command c){}
	public void addCommand(Command c){}
	public int getGameAction(int key){return key;}
	/**
	 * Passes the raw key code to Input.keyHandle, with true for press and false for release.
	 */
	public void keyPressed(int key){
		Input.keyHandle(key,true);
	}
	public void keyReleased(int key){
		Input.keyHandle(key,false);
	}
}
