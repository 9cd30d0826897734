/*
 * Dispatches menu operations by implementation ID and function ID through function(), keeping each
 * menu's state in an info array the caller holds between calls. INIT builds that array from args.
 * For ViewForm it resolves choice and title strings through States (negative, system menu IDs) or
 * Play (other IDs), then sets up ViewForm and restores the selection. SETBOUNDSALIGNMENT passes
 * bounds to ViewForm and records them, and TICK writes the current selection back into info, so
 * INIT must run first. Any exception is swallowed and info is returned as it stood.
 */
package com.nordanix.android.thawk11;

/**
 * Menu provides low-level support for the game's menu infrastructure
 */
public class Menu {

    /*
     * 
     * ================ CONSTANTS ================
     */
    public static final String MODULE_NAME = "Menu";

    // ****************************************
    // MENUIDS
    // ****************************************

    public static final int MENU_IDS__RESERVED__SPACING = -1;
    /**
     * Reserved menu IDs run downward from -1: LANG_SELECT is -1, MAIN -2, and so on to OBJECTIVE
     * at -14. Their order must match menuIDsToNames, since getMenuName maps -1 to entry 0 and -14
     * to entry 13.
     */
    public static final int MENU_IDS__RESERVED__START = MENU_IDS__RESERVED__SPACING + 0;
    public static final int MENU_IDS__RESERVED__LANG_SELECT = MENU_IDS__RESERVED__START + 0;
    public static final int MENU_IDS__RESERVED__MAIN = MENU_IDS__RESERVED__LANG_SELECT - 1;
    public static final int MENU_IDS__RESERVED__PAUSE = MENU_IDS__RESERVED__MAIN - 1;
    public static final int MENU_IDS__RESERVED__SOUND_SELECT = MENU_IDS__RESERVED__PAUSE - 1;
    public static final int MENU_IDS__RESERVED__SETTINGS = MENU_IDS__RESERVED__SOUND_SELECT - 1;
    public static final int MENU_IDS__RESERVED__CONFIRM = MENU_IDS__RESERVED__SETTINGS - 1;
    public static final int MENU_IDS__RESERVED__SCORES = MENU_IDS__RESERVED__CONFIRM - 1;
    public static final int MENU_IDS__RESERVED__CHALLENGES = MENU_IDS__RESERVED__SCORES - 1;
    public static final int MENU_IDS__RESERVED__RIDES = MENU_IDS__RESERVED__CHALLENGES - 1;
    public static final int MENU_IDS__RESERVED__HELP = MENU_IDS__RESERVED__RIDES - 1;
    public static final int MENU_IDS__RESERVED__AWARD = MENU_IDS__RESERVED__HELP - 1;
    public static final int MENU_IDS__RESERVED__ABOUT = MENU_IDS__RESERVED__AWARD - 1;
    public static final int MENU_IDS__RESERVED__FINAL = MENU_IDS__RESERVED__ABOUT - 1;
    public static final int MENU_IDS__RESERVED__OBJECTIVE = MENU_IDS__RESERVED__FINAL - 1;

    // ****************************************
    // IMPLEMENTATIONS
    // ****************************************

    public static final int IMPL_VIEWFORM = 0;
    /**
     * Implementation IDs double as indexes into IMPL_TO_EXTRA_INFO_LENGTHS, so a new
     * implementation needs an entry there in the same position.
     */
    public static final int IMPL_GLUUK = IMPL_VIEWFORM + 1;

    // ****************************************
    // FUNCTIONS
    // ****************************************

    public static final int FUNCTION_INIT = 0;
    public static final int FUNCTION_SETBOUNDSALIGNMENT = FUNCTION_INIT + 1;
    public static final int FUNCTION_RENDER = FUNCTION_SETBOUNDSALIGNMENT + 1;
    public static final int FUNCTION_TICK = FUNCTION_RENDER + 1;

    // ****************************************
    // CALLBACK FUNCTIONS
    // ****************************************

    public static final int CALLBACK_FUNCTION_MENU_RESOLVE_CHOICESARRAY = 0;
    public static final int CALLBACK_FUNCTION_MENU_RESOLVE_CHOICESARRAY_TITLES__VIEWFORM = 1;
    

    /*
     * 
     * 
     * /------------- Common function args/info layouts ------------\
     */

    public static final int INFO_OFFSET_CHOICES = 0;
    /**
     * Common info layout: slot 0 holds the choice IDs and slot 1 the misc int[], whose entries are
     * indexed by the INFO_OFFSET_MASKS constants below; implementation extras start at slot 2.
     */
    public static final int INFO_OFFSET_MISC = INFO_OFFSET_CHOICES + 1;
    public static final int NUM_COMMON_INFO_OFFSETS = INFO_OFFSET_MISC + 1;

    /**
     * These match the FUNCTION_INIT_ARG_OFFSET_MISC values, so the same indexes work on the misc
     * int[] given to INIT and on the one read back from info.
     */
    public static final int INFO_OFFSET_MASKS__VISIBLE = 0;
    public static final int INFO_OFFSET_MASKS__ENABLED = INFO_OFFSET_MASKS__VISIBLE + 1;
    public static final int INFO_OFFSET_MASKS__MENUID = INFO_OFFSET_MASKS__ENABLED + 1;
    public static final int INFO_OFFSET_MASKS__SELECTEDINDEX = INFO_OFFSET_MASKS__MENUID + 1;

    /*
     * -------------- \
     * 
     * 
     * /------------------ MENU.FUNCTION_INIT ------------------\
     */
 
 
    /**
     * ViewForm Implementation Menu extra info provided,
     * relative to NUM_COMMON_INFO_OFFSETS.
     */
    public static final int INFO_OFFSET_EXTRAS_VIEWFORM_BOUNDSALIGNMENT = 0;
    /**
     * Added to NUM_COMMON_INFO_OFFSETS, these give ViewForm's absolute info slots:
     * bounds/alignment 2, choice strings 3, title strings 4, title choice IDs 5, for an info
     * length of 6.
     */
    public static final int INFO_OFFSET_EXTRAS_VIEWFORM_STRINGS = INFO_OFFSET_EXTRAS_VIEWFORM_BOUNDSALIGNMENT + 1;
    public static final int INFO_OFFSET_EXTRAS_VIEWFORM_STRINGS_TITLES = INFO_OFFSET_EXTRAS_VIEWFORM_STRINGS + 1;
    public static final int INFO_OFFSET_EXTRAS_VIEWFORM_TITLEIDS = INFO_OFFSET_EXTRAS_VIEWFORM_STRINGS_TITLES + 1;
    public static final int NUM_EXTRA_INFO_OFFSETS_VIEWFORM = INFO_OFFSET_EXTRAS_VIEWFORM_TITLEIDS + 1;

    /**
     * Gluuk Implementation Menu extra info provided.
     */
    public static final int NUM_EXTRA_INFO_OFFSETS_GLUUK = 0;

    /**
     * Indexed by implementation ID: ViewForm needs 4 extra info slots and Gluuk none; an ID
     * outside 0..1 throws inside function() and is swallowed there.
     */
    public static final int[] IMPL_TO_EXTRA_INFO_LENGTHS = {
        NUM_EXTRA_INFO_OFFSETS_VIEWFORM, NUM_EXTRA_INFO_OFFSETS_GLUUK
    };

    /**
     * INIT args: slot 0 holds the choice IDs and slot 1 the misc int[]; for ViewForm, slot 2
     * carries the title choice IDs.
     */
    public static final int FUNCTION_INIT_LENGTH_COMMON_ARGS = 2;

    public static final int FUNCTION_INIT_ARG_OFFSET_CHOICEIDS = 0;
    public static final int FUNCTION_INIT_ARG_OFFSET_MISC = FUNCTION_INIT_ARG_OFFSET_CHOICEIDS + 1;

    public static final int FUNCTION_INIT_ARG_OFFSET_MISC__VISIBLE = 0;
    public static final int FUNCTION_INIT_ARG_OFFSET_MISC__ENABLED = FUNCTION_INIT_ARG_OFFSET_MISC__VISIBLE + 1;
    public static final int FUNCTION_INIT_ARG_OFFSET_MISC__MENUID = FUNCTION_INIT_ARG_OFFSET_MISC__ENABLED + 1;
    public static final int FUNCTION_INIT_ARG_OFFSET_MISC__SELECTEDINDEX = FUNCTION_INIT_ARG_OFFSET_MISC__MENUID + 1;

    /*
     * ------------------ \
     */
    public static final int FUNCTION_INIT_ARGS_OFFSET__EXTRAS__VIEWFORM_TITLECHOICEIDS = FUNCTION_INIT_LENGTH_COMMON_ARGS;

    /*
     * 
     * 
     * /-------------- MENU.FUNCTION_SETBOUNDSALIGNMENT --------------\
     */

    public static final int FUNCTION_SETBOUNDS_LENGTH_COMMON_ARGS = 1;

    /* Argument offsets */
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA = 0;
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_GRAPHICS = 0;

    /**
     * Layout of the int[] at args[0] for SETBOUNDSALIGNMENT, passed to ViewForm.setBounds in this
     * order.
     */
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_X = 0;
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_Y = 1;
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_DX = 2;
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_DY = 3;
    public static final int FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_ALIGNMENT = 4;

    /*
     * -------------- \
     */

    /*
     * 
     * 
     * / ------------- MENU.FUNCTION_RENDER -------------- \
     */

    // unused.

    /*
     * 
     * 
     * / ------------- MENU.FUNCTION_TICK -------------- \
     */

    public static final int FUNCTION_TICK_LENGTH_COMMON_ARGS = 1;

    /**
     * TICK args: slot 0 is an int[] whose entry 0 is the delta in milliseconds.
     */
    public static final int FUNCTION_TICK_ARG_OFFSET_INTDATA = 0;

    public static final int FUNCTION_TICK_ARG_OFFSET_INTDATA_DELTA_MS = 0;

    /*
     * -------------- \
     */

    /*
     * 
     * 
     * ================ STATIC MEMBERS ================
     */

    private static String[] menuIDsToNames = {
        "LANG_SELECT", "MAIN", "PAUSE", "SOUND_SELECT", "SETTINGS", "CONFIRM", "SCORES",
        "CHALLENGES", "RIDES", "HELP", "AWARD", "ABOUT", "FINAL", "OBJECTIVE"
    };

 
    /*
     * 
     * 
     * ================ HELPERS ================
     */

    public static String getMenuName( int menuID) {
        // Valid only for the reserved negative IDs -1 to -14; for example -3 gives index 2,
        // "PAUSE". A non-negative ID gives a negative index and throws.
        return menuIDsToNames[-menuID - 1];
    }

    /*
     * 
     * 
     * ================ CLASS FUNCTION IMPLEMENTATIONS ================
     */

    public static Object[] function( int implementationID, int functionID, Object[] args, Object[] info) {

        // Every exception in the dispatch is caught below and info is returned as it was at that
        // moment; for INIT, a failure before the final assignment returns the caller's original
        // info.
        try {

            switch (functionID) {

                case FUNCTION_INIT: {

                    // For ViewForm this is 4, so infoLength is 2 + 4 = 6, which matches the
                    // highest slot written below (2 + 3 = 5).
                    final int infoExtraLengthTotal = IMPL_TO_EXTRA_INFO_LENGTHS[implementationID];

                    final int infoLength = FUNCTION_INIT_LENGTH_COMMON_ARGS + infoExtraLengthTotal;

                    Object[] newInfo = ArrayHelper.copy(args, infoLength, NUM_COMMON_INFO_OFFSETS);

                    switch (implementationID) {

                        case IMPL_VIEWFORM: {

                            // Puts the title choice IDs from args[2] into slot 5 before the
                            // callbacks run, so they are already in newInfo when it is handed to
                            // the callbacks.
                            newInfo[NUM_COMMON_INFO_OFFSETS + INFO_OFFSET_EXTRAS_VIEWFORM_TITLEIDS] = args[FUNCTION_INIT_ARGS_OFFSET__EXTRAS__VIEWFORM_TITLECHOICEIDS];
                            int[] miscInt = (int[]) newInfo[INFO_OFFSET_MISC];
                            int menuID = miscInt[INFO_OFFSET_MASKS__MENUID];

                            String[] choices;
                            String[] titles;

                            // Negative IDs are the reserved system menus and resolve their strings
                            // through States; all others go to Play. Both get the same two
                            // callback IDs, one for the choice strings and one for the title pair.
                            if (menuID < 0) // System?
                            {
                                // title of choice list
                                choices = (String[]) States.function(0, CALLBACK_FUNCTION_MENU_RESOLVE_CHOICESARRAY, null, newInfo);


                                // title of menu itself
                                titles = (String[]) States.function(0, CALLBACK_FUNCTION_MENU_RESOLVE_CHOICESARRAY_TITLES__VIEWFORM, null, newInfo);
                            } else {
                                // title of choice list
                                choices = (String[]) Play.function(0, CALLBACK_FUNCTION_MENU_RESOLVE_CHOICESARRAY, null, newInfo);

                                // title of menu itself
                                titles = (String[]) Play.function(0, CALLBACK_FUNCTION_MENU_RESOLVE_CHOICESARRAY_TITLES__VIEWFORM, null, newInfo);
                            }

                            newInfo[NUM_COMMON_INFO_OFFSETS + INFO_OFFSET_EXTRAS_VIEWFORM_STRINGS] = choices;
                            newInfo[NUM_COMMON_INFO_OFFSETS + INFO_OFFSET_EXTRAS_VIEWFORM_STRINGS_TITLES] = titles;

                            // A null titles array sets up the menu without titles; a non-null one
                            // must hold at least two strings, used as titles[0] and titles[1].
                            if (titles == null) {
                                ViewForm.setupMenu(menuID, choices, miscInt[INFO_OFFSET_MASKS__ENABLED], null, null);
                            } else {
                                ViewForm.setupMenu(menuID, choices, miscInt[INFO_OFFSET_MASKS__ENABLED], titles[0], titles[1]);
                            }

                            ViewForm.th_configure_menu();

                            // Without a choice map the first entry is selected. The stored
                            // SELECTEDINDEX value is a choice ID, not a position, so it is looked
                            // up in choiceMap. With map {7, 3, 9} and stored ID 3 the index is 1;
                            // an ID not in the map leaves index at choiceMap.length, here 3, and
                            // that is what setSelectedIndex receives.
                            int selectedIndex = 0;
                            // do we have a choice map?
                            if (ViewForm.choiceMap != null) {
                                int index;

                                // search for the selectedindex provided in the states custom menu
                                // in the viewform choice map, and take the index
                                for (index = 0;index < ViewForm.choiceMap.length;index++) {
                                    if (miscInt[INFO_OFFSET_MASKS__SELECTEDINDEX] == ViewForm.choiceMap[index]) {
                                        break;
                                    }
                                }

                                selectedIndex = index;
                            }


                            ViewForm.setSelectedIndex(selectedIndex);

                            break; // IMPL_VIEWFORM
                        }

                        case IMPL_GLUUK: {
                            break; // IMPL_GLUUK
                        }

                        default: {
                            break;
                        } // default
                    } // end switch (implementationID)

                    // The caller must keep this returned array and pass it back to later
                    // SETBOUNDSALIGNMENT and TICK calls.
                    info = newInfo;

                    break; // FUNCTION_INIT
                }

                case FUNCTION_SETBOUNDSALIGNMENT: {

                    switch (implementationID) {

                        case IMPL_VIEWFORM: {
                            // A null info still updates ViewForm's bounds; only the copy into slot
                            // 2 is skipped.
                            if (info != null) {
                                info[NUM_COMMON_INFO_OFFSETS + INFO_OFFSET_EXTRAS_VIEWFORM_BOUNDSALIGNMENT] = args[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA];
                            }

                            int[] intData = (int[]) args[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA];


                            // setup the new bounds and alignment
                            ViewForm.setBounds(
                                    intData[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_X],
                                    intData[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_Y],
                                    intData[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_DX],
                                    intData[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_DY],
                                    intData[FUNCTION_SETBOUNDS_ARG_OFFSET_INTDATA_ALIGNMENT]);

                            break;
                        }

                        case IMPL_GLUUK: {
                            break;
                        }

                        default: {
                            break;
                        }

                    } // end switch (implementationID)

                    break; // FUNCTION_SETBOUNDSALIGNMENT
                }

                // RENDER does nothing for any implementation and returns info unchanged.
                case FUNCTION_RENDER: {

                    switch (implementationID) {

                        case IMPL_VIEWFORM: {
                            break; // IMPL_VIEWFORM
                        }

                        case IMPL_GLUUK: {
                            break; // IMPL_GLUUK
                        }

                        default: {
                            break;
                        }

                    } // end switch (implementationID)

                    break; // FUNCTION_RENDER
                }

                case FUNCTION_TICK: {

                    // This is read before the implementation switch, so every implementation needs
                    // an int[] at args[0]; a missing one throws and is caught.
                    final int[] argIntData = (int[]) args[Menu.FUNCTION_TICK_ARG_OFFSET_INTDATA];

                    final int deltamS = argIntData[FUNCTION_TICK_ARG_OFFSET_INTDATA_DELTA_MS];

                    switch (implementationID) {

                        case IMPL_VIEWFORM: {

                            // Requires the info built by INIT. The array is updated in place: the
                            // choice ID at the current selection is stored in SELECTEDINDEX, which
                            // the next INIT searches for to restore the same choice.
                            int[] infoMiscInt = (int[]) info[INFO_OFFSET_MISC];

                            // store the currently selected choice ID back into the misc data
                            if (ViewForm.choiceMap != null) {
                                infoMiscInt[INFO_OFFSET_MASKS__SELECTEDINDEX] = ViewForm.choiceMap[ViewForm.selectedIndex];
                            }

                            break; // IMPL_VIEWFORM
                        }

                        case IMPL_GLUUK: {
                            break; // IMPL_GLUUK
                        }

                        default: {
                        }

                    } // end switch (implementationID)

                    break; // FUNCTION_TICK
                }

                // Unknown function IDs return info untouched.
                default: {
                    break;
                }

            } // end switch ( functionID)

            return info;

        } // end try {
        catch (Exception e) {

        }

        // Reached only when an exception was caught above.
        return info;
    }


    /*
     * 
     * 
     * ================ CLASS SPECIFIC DEBUG FUNCTIONS ================
     */

    private static void debug( String dbg) {
    }


} // end class Menu
