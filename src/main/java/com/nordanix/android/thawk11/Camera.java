package com.nordanix.android.thawk11;

/**
 * Maps the half-pipe world to the screen and follows the skater.
 * World: z runs along the pipe (screen x), x is the depth from the far coping +(S+R)
 * to the near coping -(S+R), y the height (the copings at R+H).
 * Along z a screen pixel is PIXEL_SIZE world units, the pipe picture starts
 * SCREEN_SHIFT_ON_Z pixels left of z = 0; heights use the same scale.
 * The depth lifts the far coping the ramp picture's height above the near one.
 */
class Camera {

	private static int copingHeight;
	private static int halfWidth;
	private static int rampHeight;

	// skater's feet kept at least this many pixels below the top of the screen
	private static int skaterTopMargin;

	// screen y of the near coping when the view is not raised
	private static int nearCopingY;

	// screen x of the pipe picture's left edge
	private static int pipeX;

	// how many pixels the view is raised to follow the skater
	private static int raise;

	/**
	 * @param canvasHeight screen height
	 * @param copingHeight height of the copings
	 * @param halfWidth depth of the copings from the middle of the pipe
	 * @param rampHeight pixels from the far coping down to the near coping
	 * @param nearHeight pixels of the near quarter picture below the near coping
	 * @param skaterTopMargin pixels kept above the skater's feet
	 * @param farTopMargin pixels kept above the far coping
	 */
	static void init(int canvasHeight, int copingHeight, int halfWidth, int rampHeight, int nearHeight,
			int skaterTopMargin, int farTopMargin) {
		Camera.copingHeight = copingHeight;
		Camera.halfWidth = halfWidth;
		Camera.rampHeight = rampHeight;
		Camera.skaterTopMargin = skaterTopMargin;

		// the near quarter reaches the bottom of the screen, unless that brings the far coping too high
		nearCopingY = Math.max(canvasHeight - nearHeight, farTopMargin + rampHeight);
		pipeX = 0;
		raise = 0;
	}

	static void set_z(int z) {
		int pipeWidth = SkaterHalfPipe.FULL_WIDTH / SkaterHalfPipe.PIXEL_SIZE + 2 * SkaterHalfPipe.SCREEN_SHIFT_ON_Z;
		pipeX = Control.canvasWidth / 2 - SkaterHalfPipe.SCREEN_SHIFT_ON_Z - z / SkaterHalfPipe.PIXEL_SIZE;
		if (pipeX < Control.canvasWidth - pipeWidth) {
			pipeX = Control.canvasWidth - pipeWidth;
		}
		if (pipeX > 0) {
			pipeX = 0;
		}
	}

	static void new_position(int x, int y) {
		raise = 0;
		raise = skaterTopMargin - get_y(x, y);
		if (raise < 0) {
			raise = 0;
		}
	}

	static int get_x(int z) {
		return get_x_for_pipe(z) + SkaterHalfPipe.SCREEN_SHIFT_ON_Z;
	}

	static int get_x_for_pipe(int z) {
		return pipeX + z / SkaterHalfPipe.PIXEL_SIZE;
	}

	static int get_y(int x, int y) {
		int depth = (int) ((long) (x + halfWidth) * rampHeight / (2 * halfWidth));
		return nearCopingY + raise - depth - (y - copingHeight) / SkaterHalfPipe.PIXEL_SIZE;
	}
}
