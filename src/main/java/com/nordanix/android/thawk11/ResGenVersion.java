/*
 * Version number held as separate major, minor and micro constants.
 */
package com.nordanix.android.thawk11;

public class ResGenVersion {
	public static final int MICRO = 9;
	public static final int MINOR = 5;
	public static final int MAJOR = 1;
}
