/*
 * Empty class with no members or behaviour.
 */
package com.nordanix.android.thawk11;

final class TouchPad {
}
