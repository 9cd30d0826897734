/*
 * Shows in-game hints. An advisor figure slides in from the left edge, a speech bubble holding the
 * wrapped message appears while it rests, and then it slides back out. setMessage picks the
 * message and whether it blocks play; tick drives the states NONE, APPEARS, SHOWING_MESSAGE,
 * DISAPPEARS and back to NONE; paint draws what the current state needs. init must run first,
 * because setState and the layout use the advisor and font it stores. For eight of the messages, a
 * phone diagram with touch markers is drawn beside the advisor.
 */
package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

class Hint
{
   /**
    * Message ids chosen by setMessage. tick uses them to decide what happens when a hint is
    * dismissed, and paint uses them to pick the highlighted controls.
    */
   public final static int MESSAGE_PRESS_OK_TO_START_MOVING                =  1;
   public final static int MESSAGE_YOU_HAVE_FALLEN                         =  2;
   public final static int MESSAGE_DESCRIBE_SLIDING                        =  3;
   public final static int MESSAGE_DESCRIBE_BALANCING                      =  4;
   public final static int MESSAGE_DESCRIBE_AERIAL_TRICKS                  =  5;
   public final static int MESSAGE_DESCRIBE_FAR_RAMP_TRICKS                =  6;
   public final static int MESSAGE_NICE                                    =  7;
   public final static int MESSAGE_DESCRIBE_OBJECTIVES                     =  8;
   public final static int MESSAGE_DESCRIBE_MANOEUVRING                    =  9;
   public final static int MESSAGE_DESCRIBE_SIMPLE_AIRS                    = 10;
   public final static int MESSAGE_DESCRIBE_COMPLEX_AIRS                   = 11;
   public final static int MESSAGE_TUTORIAL_OVER                           = 12;
   public final static int MESSAGE_DESCRIBE_PHOTOGRAPHER_CONTROLS1         = 13;
   public final static int MESSAGE_DESCRIBE_PHOTOGRAPHER_CONTROLS2         = 14;
   public final static int MESSAGE_FREERIDE_START                          = 15;
   public final static int MESSAGE_FREERIDE_END                            = 16;
   public final static int MESSAGE_DESCRIBE_CROWDTEASER                    = 17;
   public final static int MESSAGE_NEW_LIP_RECORD                          = 18;
   public final static int MESSAGE_DESCRIBE_LIPS                           = 19;
   
   /**
    * Times are in milliseconds and are counted in time only while the message is showing. A
    * non-blocking hint closes itself after 4000; a blocking one accepts OK only after 500.
    */
   public final static int TIME_TO_SHOW_NON_BLOCKING_MESSAGE = 4000;
   public final static int MIN_TIME_TO_SHOW_MESSAGE = 500;
   
   /**
    * When true, the hint waits for OK instead of timing out, and pausesGame reports this to
    * callers.
    */
   private static boolean gameMustBePaused = false;
   
   // ----------------------------

   private static String[] lines = null;
   private static GluFont font = null;
   
   /**
    * Bubble and text bounds in pixels. The x values are set once in init from the advisor width
    * and canvas width; the y values are recomputed in setMessage from the number of wrapped lines.
    */
   private static int bubbleLeftX;
   private static int bubbleRightX;
   private static int bubbleTopY;
   private static int bubbleBottomY;
   private static int bubbleR;
   private static int textLeftX;
   private static int textRightX;
   private static int textTopY;
   private static int textBottomY;
   private static int textHeight;
   
   private static final int STATE_NONE              = 0;
   private static final int STATE_APPEARS           = 1;
   private static final int STATE_DISAPPEARS        = 2;
   private static final int STATE_SHOWING_MESSAGE   = 3;
   
   private static int state = STATE_NONE;
   private static SG_Presenter advisor = null;
   
   /**
    * advisorWidth and advisorPositionX are scaled by 1024: the position runs from -advisorWidth
    * (hidden) to 0 (fully in) and is divided by 1024 when drawn.
    */
   private static int advisorPositionX;
   private static int advisorWidth;
   private static int speed;
   private static int message;
   /** @brief for key debounce **/
   private static int time;
   
   public static DeviceImage bubblePointer;
   
   public static DeviceImage controlAidePhone = null;
   public static DeviceImage controlAideOverlay = null;
   // Animated touch marker drawn over the control aide
   public static SG_Presenter controlAideTouch = null;
   
   // ----------------------------
   
   static void init( SG_Presenter ui_advisor )
   {
      // The font must be set before setMessage wraps text. The advisor must be set before
      // setState, which changes its animation.
      font = States.text_font;
      
      advisor = ui_advisor;
      setState( STATE_NONE );
      
      // bounds() fills boundsResult. Entry 4 gives the width in pixels, stored here shifted left
      // by 10.
      advisor.bounds();
      advisorWidth = (advisor.boundsResult[4]<<10);
      // Starts fully off the left edge, so the first APPEARS state slides the advisor in from
      // hiding.
      advisorPositionX = -advisorWidth;
      speed = M.div(advisorWidth, 512);
      
      setBubblePositionX();
   }

   private static void setBubblePositionX()
   {
      // Example: a boundsResult[4] of 100 on a 480-pixel canvas gives a bubble from 125 to 475
      // with bubbleR 19, so text runs from 144 to 456.
      bubbleLeftX = (advisorWidth/1024) + 25;
      bubbleRightX = Control.canvasWidth - 5;
      bubbleR = (Control.canvasWidth/25);
      textLeftX = bubbleLeftX + bubbleR;
      textRightX = bubbleRightX - bubbleR;
   }
   
   static void release( )
   {
      advisor = null;
   }

   /**
    * Each state also selects the advisor animation: only SHOWING_MESSAGE plays animation 1 on a
    * loop, and every other state holds animation 0.
    */
   private static void setState( int newState )
   {
      state = newState;
      
      switch( state )
      {
      case STATE_NONE:
         advisor.setAnimation( 0, false );
         break;
      case STATE_APPEARS:
         advisor.setAnimation( 0, false );
         break;
      case STATE_DISAPPEARS:
         advisor.setAnimation( 0, false );
         break;
      case STATE_SHOWING_MESSAGE:
         advisor.setAnimation( 1, true );
         break;
      default:
         System.out.println( "Hint.setState() bad state " + state );
         break;
      }
   }
   
   static void setMessage( int msg, String str, boolean pauseGame )
   {
      // These messages are forced to block play, but only when the phone diagram has been loaded.
      // They are the same eight messages for which paint draws the diagram.
      if ( controlAidePhone != null )
      {
         int controlAideX = ( ( advisorPositionX * controlAidePhone.getWidth() ) / advisorWidth ) - 16;
         int controlAideY = ( Control.canvasHeight >> 4 );
         
         switch ( msg )
         {
            case MESSAGE_PRESS_OK_TO_START_MOVING:
               pauseGame = true;
               break;
            
            case MESSAGE_YOU_HAVE_FALLEN:
               pauseGame = true;
               break;
            
            case MESSAGE_DESCRIBE_SLIDING:
               pauseGame = true;
               break;
            
            case MESSAGE_DESCRIBE_BALANCING:
               pauseGame = true;
               break;
            
            case MESSAGE_DESCRIBE_MANOEUVRING:
               pauseGame = true;
               break;
               
            case MESSAGE_DESCRIBE_SIMPLE_AIRS:
               pauseGame = true;
               break;
               
            case MESSAGE_DESCRIBE_COMPLEX_AIRS:
               pauseGame = true;
               break;

            case MESSAGE_DESCRIBE_LIPS:
               pauseGame = true;
               break;
         }
      }
      
      message = msg;
      gameMustBePaused = pauseGame;
      // APPEARS does not reset the position. If this is called while a hint is already fully in,
      // as happens when the photographer hint chains to its second page, the next APPEARS tick
      // that moves it clamps it back to 0 and shows the new text with time reset.
      setState( STATE_APPEARS );
      
      lines = null;

      // wrap message to the bubble width
      lines = TextUtils.splitText( str, font, textRightX-textLeftX );
      
      setBubblePositionY();
   }
   
   private static void setBubblePositionY()
   {
      // Example: 3 lines at font height 20 on an 800-pixel canvas with bubbleR 19 gives
      // bubbleBottomY 776, textBottomY 757, textTopY 697 and bubbleTopY 678. The bubble grows
      // upward from a fixed bottom.
      int textHeight = lines.length * font.getHeight();
      bubbleBottomY = Control.canvasHeight - 24;
      textBottomY = bubbleBottomY - bubbleR;
      textTopY = textBottomY - textHeight;
      bubbleTopY = textTopY - bubbleR;
   }
   
   static boolean isSpawned()
   {
      return state != STATE_NONE;
   }
   
   static boolean pausesGame()
   {
      return gameMustBePaused;
   }
   
   static void tick( int deltaMS )
   {
      switch( state )
      {
      case STATE_SHOWING_MESSAGE:
         
         // time was reset to 0 when the advisor reached position 0, so it measures only the time
         // spent showing.
         time += deltaMS;
         advisor.update( deltaMS );
         tickControlAide( deltaMS );
         
         // A blocking hint closes on an OK latched after 500 ms have passed; a non-blocking hint
         // ignores keys and closes once 4000 ms have passed.
         if ( ( ( gameMustBePaused && time > MIN_TIME_TO_SHOW_MESSAGE && Input.isLatched( Input.K_OKAY ) ) ||
                ( ! gameMustBePaused && time > TIME_TO_SHOW_NON_BLOCKING_MESSAGE ) ) )
         {
            // Clearing the latch consumes the OK press, so the code that runs after the hint this
            // frame does not also act on it.
            Input.keyLatch = 0;

            switch( message )
            {
            case MESSAGE_PRESS_OK_TO_START_MOVING:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_YOU_HAVE_FALLEN:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_SLIDING:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_BALANCING:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_AERIAL_TRICKS:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_FAR_RAMP_TRICKS:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_NICE:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_OBJECTIVES:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_MANOEUVRING:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_SIMPLE_AIRS:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_COMPLEX_AIRS:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_TUTORIAL_OVER:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_PHOTOGRAPHER_CONTROLS1:
               // Instead of hiding, the first photographer page replaces itself with the second
               // page as another blocking hint.
               setMessage( Hint.MESSAGE_DESCRIBE_PHOTOGRAPHER_CONTROLS2, ResMgr.getString( 570360200 ), true);
               break;

            case MESSAGE_DESCRIBE_PHOTOGRAPHER_CONTROLS2:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_CROWDTEASER:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_DESCRIBE_LIPS:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_NEW_LIP_RECORD:
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_FREERIDE_START: 
               setState( STATE_DISAPPEARS );
               break;

            case MESSAGE_FREERIDE_END: 
               setState( STATE_DISAPPEARS );
               // Besides starting the slide-out, the end of a free ride sets GamePlay.game_state
               // to 20.
               GamePlay.game_state = 20;
               break;
            }
         }

         break;
      case STATE_APPEARS:
         // Moves right by speed scaled with deltaMS, then clamps at 0 so the advisor stops exactly
         // at the left edge.
         advisorPositionX += M.mul( speed, deltaMS );

         if ( advisorPositionX > 0 )
         {
            advisorPositionX = 0;
            time = 0;
            setState( STATE_SHOWING_MESSAGE );
         }
            
            break;
            
      case STATE_DISAPPEARS:            
         // On leaving the screen, the position is clamped to the hidden value and the text is
         // dropped, so a later paint in STATE_NONE has nothing to draw.
         advisorPositionX -= M.mul( speed, deltaMS );
         
         if ( advisorPositionX < -advisorWidth )
         {
            advisorPositionX = -advisorWidth;
            // clear message lines
            lines = null;
            setState(  STATE_NONE );
         }
         
         break;
      case STATE_NONE:
         break;
      default:
         break;
      }
   }
   
   static void paint( Graphics g )
   {
      if ( state != STATE_NONE )
      {
         if ( controlAidePhone != null )
         {
            // Scales the diagram's x with the advisor's slide, so it moves in step. At position 0
            // it sits at -16; at -advisorWidth it sits a full phone width further left, off
            // screen.
            int controlAideX = ( ( advisorPositionX * controlAidePhone.getWidth() ) / advisorWidth ) - 16;
            int controlAideY = ( Control.canvasHeight >> 4 );
            
            if (message == MESSAGE_PRESS_OK_TO_START_MOVING) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_DOWN|Input.K_GAME_FIRE);
            if (message == MESSAGE_YOU_HAVE_FALLEN) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_DOWN|Input.K_GAME_FIRE);
            if (message == MESSAGE_DESCRIBE_MANOEUVRING) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_LEFT|Input.K_GAME_RIGHT);
            if (message == MESSAGE_DESCRIBE_LIPS) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_UP|Input.K_GAME_DOWN);
            if (message == MESSAGE_DESCRIBE_BALANCING) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_LEFT|Input.K_GAME_RIGHT);
            if (message == MESSAGE_DESCRIBE_SLIDING) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_LEFT|Input.K_GAME_RIGHT);
            if (message == MESSAGE_DESCRIBE_SIMPLE_AIRS) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_UP|Input.K_GAME_DOWN);
            if (message == MESSAGE_DESCRIBE_COMPLEX_AIRS) drawControlAide(g,controlAideX,controlAideY,Input.K_GAME_FIRE);
         }
         
         // The advisor is drawn after the diagram, so it appears on top. x is the scaled position
         // divided back to pixels, and y is the canvas bottom.
         advisor.draw( g, advisorPositionX/1024, Control.canvasHeight );
         
         // The bubble shows only once the advisor is fully in, never while it slides.
         if ( state == STATE_SHOWING_MESSAGE )
         {
            drawBubble( g );
         }
      }
   }
   
   static void drawBubble( Graphics g )
   {
      int FONT_HEIGHT = font.getHeight();

      // draw bubble
      g.setColor( 0xffffff );
      g.fillRect( bubbleLeftX, bubbleTopY, bubbleRightX - bubbleLeftX, bubbleBottomY - bubbleTopY );
      g.setColor( 0x111111 );
      g.drawRect( bubbleLeftX, bubbleTopY, bubbleRightX - bubbleLeftX, bubbleBottomY - bubbleTopY );
      // The pointer sits 24 pixels left of the bubble edge, which lands just right of the advisor,
      // since bubbleLeftX is the advisor width plus 25.
      int speechPointerX = bubbleLeftX - 25 + 1;

      advisor.bounds();
      // y is half of boundsResult[5] above the canvas bottom, then moved 7 pixels lower.
      int speechPointerY = Control.canvasHeight - (advisor.boundsResult[5]>>1);
      
      speechPointerY += 7;
      
      if ( bubblePointer != null )
         bubblePointer.draw( g, speechPointerX, speechPointerY );
      
      // Lines are laid out from textTopY one font height apart, which matches the height that
      // setBubblePositionY reserved.
      int y = textTopY;
      
      // draw text
      for ( int i = 0; i < lines.length; ++i )
      {
         font.draw( g, lines[i], textLeftX, y, 0 );
         y += FONT_HEIGHT;
      }
   }

   /**
    * Loads the images only if either one is missing, and then reloads both. It also creates the
    * touch-marker presenter, playing animation 15 on a loop.
    */
   public static void initControlAideImages()
   {
      if ( controlAidePhone == null || controlAideOverlay == null )
      {
         controlAidePhone = new DeviceImage( GluImage.getImageData( 33554831 ) );
         controlAideOverlay = new DeviceImage( GluImage.getImageData( 33554892 ) );
         
         controlAideTouch = new SG_Presenter( 1, 0 );
         controlAideTouch.setAnimation( 15, true );
      }
   }
   
   /**
    * Called only from the SHOWING_MESSAGE branch of tick, so the touch marker animates only while
    * a message is up.
    */
   public static void tickControlAide( int deltaMS )
   {
      if ( controlAideTouch != null ) controlAideTouch.update( deltaMS );
   }
   
   /**
    * Draws the phone at (x, y) and the overlay at (x+16, y+33). Then it draws one touch marker at
    * a fixed offset for each control bit set, so K_GAME_LEFT|K_GAME_RIGHT draws two markers.
    */
   public static void drawControlAide( Graphics g, int x, int y, int controls )
   {
      // draw background
      controlAidePhone.drawAlign( g, x, y, 0 );

      int overlayX = x + 16;
      int overlayY = y + 33;
      
      // draw grayed buttons
      for ( int i = 0; i < 3; ++i )
         controlAideOverlay.drawAlign( g, overlayX, overlayY, 0 );

      if ( ( controls & Input.K_GAME_UP ) != 0 ) controlAideTouch.draw( g, overlayX + 50, overlayY + 16 );
      if ( ( controls & Input.K_GAME_DOWN ) != 0 ) controlAideTouch.draw( g, overlayX + 50, overlayY + 129 );
      if ( ( controls & Input.K_GAME_LEFT ) != 0 ) controlAideTouch.draw( g, overlayX + 11, overlayY + 75 );
      if ( ( controls & Input.K_GAME_RIGHT ) != 0 ) controlAideTouch.draw( g, overlayX + 87, overlayY + 75 );
      if ( ( controls & Input.K_GAME_FIRE ) != 0 ) controlAideTouch.draw( g, overlayX + 50, overlayY + 72 );
   }
}
