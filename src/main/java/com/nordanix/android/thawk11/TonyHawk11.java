/*
 * Entry class that adds nothing of its own to GameLet.
 */
package com.nordanix.android.thawk11;

import glu.me2android.GameLet;

public class TonyHawk11 extends GameLet {
}
