/*
 * Declares an empty package-private class with no members.
 */
package glu.me2android;

class CacheResourceManagerClosure {}
