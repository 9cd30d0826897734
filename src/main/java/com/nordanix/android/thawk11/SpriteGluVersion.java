/*
 * Holds the library's major, minor and micro version numbers as constants.
 */
package com.nordanix.android.thawk11;

/**
 * SpriteGlu library version.
 */
public class SpriteGluVersion {
    public static final int MAJOR = 3;

    public static final int MINOR = 2;

    public static final int MICRO = 10;
}
