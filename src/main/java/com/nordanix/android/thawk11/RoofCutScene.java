package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Graphics;

/**
 * Runs flash, then cutscene, then a closing flash. tick() returns false once the sequence is over.
 */
class RoofCutScene
{
   // Different cutscene background colours
   static final int CUT_SCENE_BG_COLOUR_STADIUM = 0x192b47;
   static final int CUT_SCENE_BG_COLOUR_CHICAGO = 0x644f6c;
   static final int CUT_SCENE_BG_COLOUR_TOKYO = 0xd0f4ff;
   
   // Colour to use for cutscene background
   static int cut_scene_bg_colour;

   // different states of the cut scene: initial flash/white bit, main cut scene and flashing at end
   static final int STATE_FLASH = 1;
   static final int STATE_CUT_SCENE = 2;
   static final int STATE_FINISH = 3;
   /**
    * Until reset() is called, state is 0: tick only adds time and returns true, and draw does
    * nothing.
    */
   static int state;

   static int flashColor = 0;
   
   // Timing variables
   static int time;
   static final int TIME_FLASH = 1000;
   static final int CUTSCENE_OFFSET_Y = 35;
   
   // the actual cut scene presentation
   static SG_Presenter cut_scene = null;
  
   public static boolean isShowingCutScene()
   {
      return (state == STATE_CUT_SCENE);
   }
   public static boolean tick(int deltaMS)
   {
      time += deltaMS;

      // different processing for each state
      switch (state)
      {
         case STATE_FLASH:
         {
            // flashing initially - wait until time has elapsed then enter CUT_SCENE state,
            // until then flash as in the finish state
            if(time > TIME_FLASH )
            {
               state = STATE_CUT_SCENE;
               // This break skips the finish code in this tick. Without it, execution would fall
               // into STATE_FINISH.
               break;
            }
         }
         // STATE_FLASH falls through to here to share the flash colour logic.
         case STATE_FINISH:
         {
            // at end of cut scene, just show white flash
            if(time > TIME_FLASH )
            {
               // reset() puts state back to STATE_FLASH; false tells the caller the sequence is
               // done.
               reset();
               return false;
            }
            else
            {
               // ensure alternate time frames have white or black colour and flashes between them
               if((time & 0x100) == 0)
               {
                  flashColor = 0xEEEEEE;
               }
               else
               {
                  flashColor = 0;
               }
            }
            break;
         }
         case STATE_CUT_SCENE:
         {
            // during cut scene, just run the presentation until finished,
            // also check whether it has finished
            if(cut_scene.hasFinished())
            {
               // hasFinished is checked before update, so one more update runs. time is zeroed on
               // every cutscene tick, so the closing flash counts from 0.
               state = STATE_FINISH;
            }
            cut_scene.update(deltaMS);
            
            // reset the time to ensure that the flashing at the end works
            time = 0;
            break;
         }
         default:
         {
            break;
         }
      }
      return true;
   }
   public static void draw(Graphics g)
   {
      switch(state)
      {
         case STATE_CUT_SCENE:
         {
            // during actual cutscene, draw the appropriate cutscene background and
            // then the cutscene presentation
            GluUI.clear(g, cut_scene_bg_colour);
            // Centred horizontally and shifted 35 px below centre.
            cut_scene.draw( g, Control.canvasWidth / 2, (Control.canvasHeight / 2) + CUTSCENE_OFFSET_Y );
            break;
         }
         case STATE_FLASH:
         case STATE_FINISH:
         {
            // during initial and end flash, just draw flash colour which is calculated in tick()
            GluUI.clear(g, flashColor);
            break;
         }
         default:
         {
            break;
         }		
      }

  }

   public static void reset()
   {
      time = 0;

      // Note: This always starts in the flash-white state.
      state = STATE_FLASH;

      // reset the cut scene presentation itself
      cut_scene.reset();
   }
}
