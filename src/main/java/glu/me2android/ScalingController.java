/*
 * Maps the device's true screen size onto a logical canvas capped at 240x427. When the two sizes
 * differ, the game is drawn into an offscreen buffer that is then stretched onto the real canvas.
 * initialize must be called first with the true size: it works out the scaled size, creates the
 * buffer and the rects, and tells Control the canvas size. getProperGraphics hands out the buffer
 * or a direct canvas wrapper, and doTrueRender stretches the buffer afterwards. scaleTouch maps
 * touches from true to scaled coordinates before passing them to TouchManager. All state is static
 * and shared.
 */
package glu.me2android;

import android.graphics.Canvas;
import android.graphics.Rect;

import com.nordanix.android.thawk11.Control;
import com.nordanix.android.thawk11.TouchManager;

import glu.me2android.lcdui.Graphics;
import glu.me2android.lcdui.Image;

public class ScalingController
{
	public static final boolean ACTIVE = true;

	public static final int MODE_PORTRAIT_UPSCALE_ONLY = 0;
	public static final int MODE_LANDSCAPE_UPSCALE_ONLY = 1;
	public static final int MODE_DUAL = 2;
	public static final int MODE_PORTRAIT = 3;
	public static final int MODE_LANDSCAPE = 4;

	/**
	 * MODE is a compile-time constant; with this value initialize takes its portrait branch.
	 */
	public static final int MODE = MODE_PORTRAIT_UPSCALE_ONLY;

	public static final int MAX_WIDTH = 240;
	public static final int MAX_HEIGHT = 427;

	public static final int TOUCH_PRESSED = 1;
	public static final int TOUCH_DRAGGED = 2;
	public static final int TOUCH_RELEASED = 3;

	/**
	 * True while the offscreen buffer sits between game drawing and the real canvas.
	 */
	public static boolean m_trueActive = false;
	public static boolean m_isLandscape = false;
	public static Image doubleBuffer = null;
	public static Graphics doubleBufferGraphics = null;

	public static Rect m_srcRect = null;
	public static Rect m_destRect = null;

	public static int m_trueWidth = 0;
	public static int m_trueHeight = 0;
	public static int m_scaledWidth = 0;
	public static int m_scaledHeight = 0;

	public static final boolean modeIsPortrait()
	{
		if (MODE == MODE_PORTRAIT || MODE == MODE_PORTRAIT_UPSCALE_ONLY) return true;
		return false;
	}

	public static final boolean modeIsLandscape()
	{
		if (MODE == MODE_LANDSCAPE || MODE == MODE_LANDSCAPE_UPSCALE_ONLY) return true;
		return false;
	}

	public static void initialize(int p_trueWidth, int p_trueHeight)
	{
		if (!ACTIVE) return;

		// Calling again with the same size does nothing, so the buffer is not rebuilt on every
		// call.
		if (m_trueWidth != p_trueWidth || m_trueHeight != p_trueHeight)
		{
			m_isLandscape = p_trueWidth > p_trueHeight;

			m_trueWidth = p_trueWidth;
			m_trueHeight = p_trueHeight;

			if (modeIsPortrait())
			{
				// For example, 480x854 gives 240 and then 854*240/480 = 427. 1080x1920 gives 240
				// and 426, because integer division truncates 426.67.
				m_scaledWidth = m_trueWidth > MAX_WIDTH ? MAX_WIDTH : m_trueWidth;
				m_scaledHeight = m_trueHeight * m_scaledWidth / m_trueWidth;
				m_scaledHeight = m_scaledHeight > MAX_HEIGHT ? MAX_HEIGHT : m_scaledHeight;
			}
			else if (modeIsLandscape())
			{
				// The height is forced to MAX_HEIGHT whenever it differs, so this branch scales
				// both up and down.
				m_scaledHeight = m_trueHeight != MAX_HEIGHT ? MAX_HEIGHT : m_trueHeight;
				m_scaledWidth = m_trueWidth * m_scaledHeight / m_trueHeight;
				m_scaledWidth = m_scaledWidth > MAX_WIDTH ? MAX_WIDTH : m_scaledWidth;
			}
			else
			{
				// Dual mode swaps the caps for landscape screens: the height is kept to 240 or
				// less and the width to 427 or less.
				if (m_isLandscape)
				{
					m_scaledHeight = m_trueHeight > MAX_WIDTH ? MAX_WIDTH : m_trueHeight;
					m_scaledWidth = m_trueWidth * m_scaledHeight / m_trueHeight;
					m_scaledWidth = m_scaledWidth > MAX_HEIGHT ? MAX_HEIGHT : m_scaledWidth;
				}
				else
				{
					m_scaledWidth = m_trueWidth > MAX_WIDTH ? MAX_WIDTH : m_trueWidth;
					m_scaledHeight = m_trueHeight * m_scaledWidth / m_trueWidth;
					m_scaledHeight = m_scaledHeight > MAX_HEIGHT ? MAX_HEIGHT : m_scaledHeight;
				}
			}

			m_trueActive = true;
			// For example, 240x400 scales to itself, so no buffer is used, except in MODE_PORTRAIT
			// or MODE_LANDSCAPE, which keep it anyway.
			if (m_scaledWidth == m_trueWidth && m_scaledHeight == m_trueHeight)
			{
				m_trueActive = false;
				if( ScalingController.MODE == ScalingController.MODE_PORTRAIT
						|| ScalingController.MODE == ScalingController.MODE_LANDSCAPE )
				{
					m_trueActive = true;
				}
			}

			if (m_trueActive)
			{
				// The buffer matches the scaled canvas; the source rect covers all of it and the
				// destination rect covers the whole true screen.
				doubleBuffer = Image.createImage(m_scaledWidth, m_scaledHeight);
				doubleBufferGraphics = doubleBuffer.getGraphics();

				doubleBufferGraphics.setClip(0, 0, m_scaledWidth, m_scaledHeight);

				System.out.println("True active...    m_scaledWidth=" + m_scaledWidth + "   m_scaledHeight="
						+ m_scaledHeight);

				m_srcRect = new Rect(0, 0, m_scaledWidth, m_scaledHeight);
				m_destRect = new Rect(0, 0, m_trueWidth, m_trueHeight);
			}
			// Control is told the scaled size whether or not a buffer is in use.
			Control.setCanvasSize(m_scaledWidth, m_scaledHeight);
		}
	}

	public static void scaleTouch(int p_touchX, int p_touchY, int p_type)
	{
		if (!ACTIVE) return;

		if (m_trueActive)
		{
			// For example, a true width of 480, a scaled width of 240 and a touch at x = 300 give
			// 150, with integer truncation.
			p_touchX = m_scaledWidth * p_touchX / m_trueWidth;
			p_touchY = m_scaledHeight * p_touchY / m_trueHeight;
		}

		// Any other type value is dropped without a call.
		if (p_type == TOUCH_PRESSED)
		{
			TouchManager.pointerPressed(p_touchX, p_touchY);
		}
		else if (p_type == TOUCH_DRAGGED)
		{
			TouchManager.pointerDragged(p_touchX, p_touchY);
		}
		else if (p_type == TOUCH_RELEASED)
		{
			TouchManager.pointerReleased(p_touchX, p_touchY);
		}
	}

	public static Graphics getProperGraphics(Canvas c)
	{
		// Draws straight onto the canvas when scaling is off or no buffer exists yet.
		if (!ACTIVE || !m_trueActive || doubleBuffer == null)
		{
			return new Graphics(c);
		}
		return doubleBufferGraphics;
	}

	public static void doTrueRender(Canvas c)
	{
		if (!ACTIVE || !m_trueActive || doubleBuffer == null)
		{
			return;
		}

		Graphics realGraphics = new Graphics(c);

		// The flag passed to drawScaled is false when the true width is an exact multiple of the
		// scaled width (480 over 240) and true otherwise (1080 over 240).
		if (m_trueWidth % m_scaledWidth == 0)
		{
			realGraphics.drawScaled(doubleBuffer, m_srcRect, m_destRect, false);
		}
		else
		{
			realGraphics.drawScaled(doubleBuffer, m_srcRect, m_destRect, true);
		}
	}
}
