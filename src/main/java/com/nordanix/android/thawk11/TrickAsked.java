/*
 * Holds up to four acceptable tricks and matches a trick against them by identity; a null argument
 * matches any unset variant.
 */
package com.nordanix.android.thawk11;

class TrickAsked {
	Trick variant1;
	Trick variant2;
	Trick variant3;
	Trick variant4;

	boolean checkTrick(Trick t)
	{
		return (t == variant1) || (t == variant2) || (t == variant3) || (t == variant4);
	}
}
