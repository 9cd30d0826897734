/*
 * Draws 0..n-1 like M.nextInt but, for each n, never repeats the previous draw: a repeat steps
 * down by one, and a repeated 0 becomes n-1. Only n from 2 to 15 has an instance.
 */
package com.nordanix.android.thawk11;

class NotRandom {
	final int n;
	int prevVal = -1;

	private NotRandom(final int N) {
		n = N;
	}

	private static NotRandom[] instances = new NotRandom[16];

	static {
		for (int i = 2; i < instances.length; ++i) {
			instances[i] = new NotRandom(i);
		}
	}

	private int nextNotRandom() {
		int tmp = M.nextInt(n);
		if (tmp == prevVal) {
			if (--tmp < 0) {
				if (prevVal != 0) {
					tmp = 0;
				} else {
					tmp = n - 1;
				}
			}
		}
		prevVal = tmp;
		return tmp;
	}

	static int nextNotRandom(int n) {
		return instances[n].nextNotRandom();
	}
}
