package com.nordanix.android.thawk11;

import glu.me2android.lcdui.Font;
import glu.me2android.lcdui.Graphics;

import java.io.DataInputStream;

/**
 * Text font backed either by a platform Font or by a glyph sheet plus a metrics resource. Whether
 * fontInstance is set decides which path every measuring and drawing method takes.
 */
public class GluFont {
	public final static int SLOTS = 3;
	/**
	 * Indexes into the array returned by getWrappedTextMetrics: the characters, then the line
	 * starts, lengths and widths.
	 */
	public final static int METRICS_CHARS = 0;
	public final static int METRICS_START = 1;
	public final static int METRICS_LENGTH = 2;
	public final static int METRICS_WIDTH = 3;
	
	// NULL character.
	public final static char CHAR_NULL = 0x1;
	// Nudge character.
	public final static char CHAR_NUDGE = 0x2;
	// Flash character.
	public final static char CHAR_FLASH = 0x3;
	// New line character.
	public final static char CHAR_NEWLINE = '\n';
	// Center text control character.
	public final static char CHAR_CENTER = 0xB;
	// Align right text control character.
	public final static char CHAR_RIGHTJUST = 0xC;
	// TAB character.
	public final static char CHAR_TAB = '\t';
	// Space character.
	public final static char CHAR_SPACE = ' ';
	
	// Custom font details.
	private DeviceImage[] font_img;
	private int[] font_chars;
	private int charSpacing = 0;
	private int uniform_spacing = 0;
	private int fontColour = 0x0;
	public int maxCharWidth = 0;
		
	// Mapping required for special characters in the extended character space
	private final static char[] SPECIAL_CHARACTER_MAPPING = { 
		'č', 'Č',
		'ž', 'Ž',
		'ů', 'Ů',
		'ř', 'Ř',
		'é', 'É',
		'à', 'À',
		'ó', 'Ó',
		'ç', 'Ç',
		'ã', 'Ã',
		'á', 'Á',
		'ú', 'Ú',
		'í', 'Í',
		'ñ', 'Ñ',
		'â', 'Â',
		'ê', 'Ê',
		'î', 'Î',
		'ô', 'Ô',
		'û', 'Û',
		'ö', 'Ö',
		'è', 'È',
		'ò', 'Ò',
		'ü', 'Ü',
		'ä', 'Ä',
		'õ', 'Õ',
		'ù', 'Ù',
		'ì', 'Ì' 
		};
	
	// Image holding the glyphs of a custom font.
	private DeviceImage image;
	// Number of characters in font.
	private int numChars;
	// Inverted character lookup table reference.
	private int[] charRef;
	// Master character lookup table.
	private int[] charValue;	
	// top-left corner of the image that holds character.
	private short[] charXOffset;
	private short[] charYOffset;
	// width of the image that holds character.
	private byte[] charWidth;
	private byte[] charHeight;
	// Horizontal adjustment, for drawing this character.
	private byte[] charHAdjust;
	// Vertical adjustment, for drawing this character.
	private byte[] charVAdjust;
	
	// Horizontal spacing, for next character.
	private byte[] charHSpacing;
	// Control character id (should never fall within normal charValue range).
	private byte[] controlType;
	// Horizontal spacing for control character.
	private byte[] controlSpacing;
	// VERY IMPORTANT: the bounding box of character graphic image should always exactly includes the entire
	// character, but never extends beyond (no less, no more).  Also depending on the size of the image, copying
	// the image for current character (if needed) should always require a *SINGLE* copy operation (which means
	// that the desired character image region should always lie within certain row or column of the image).
	
	// Character vertical offset (for drawing). 
	private int yOffset;
	// Character height.
	private int height;
	// BaseLine of the character map image.
	public int baseline;

	// Use device fonts.
	private Font fontInstance;
	// Add drop shadow to text.
	private boolean doShadow;

	private static final int FLAG_BIG_ENDIAN = (1 << 0);

	// Creates a font object from a fontID 
	public GluFont(long fontID) {
		// When the top 24 bits are all set, the id packs a device font. Otherwise the high 32 bits
		// are the image resource and the low 32 bits are the metrics resource.
		if ((fontID & 0xFFFFFF0000000000L) == 0xFFFFFF0000000000L) {
			// use device font
			int fontFace = (int)((fontID & 0x0060L) >> 0);
			// The face bits 5-6, style bits 0-2 and size bits 3-4 are passed as they sit in the
			// id, without a shift.
			Font f = Font.getFont(fontFace,
								  (int)((fontID & 0x0007L) >> 0),
								  (int)(fontID & 0x0018L));

			// Bit 7 enables the shadow, bits 8-11 and 12-15 are the two adjustments, and bits
			// 16-39 are the 24-bit colour.
			loadFont(f, (fontID & 0x0080) != 0,
					 (int)((fontID & 0x0F00) >> 8),
					 (int)((fontID & 0xF000) >> 12),
					 (int)((fontID & 0x000000FFFFFF0000L) >> 16));

		} else {
			// use custom font
			loadFont((int)(fontID >>> 32), (int)(fontID & 0xFFFFFFFF));
		}
	}

	private void loadFont(Font font, boolean enableShadow, int hAdjust, int vAdjust, int color)
	{
		fontInstance = font;
		fontColour = color;
		yOffset = vAdjust;
		doShadow = enableShadow;
		// Both adjustments add to the line height. Only vAdjust also moves the drawing y and the
		// baseline.
		height = font.getHeight() + hAdjust + vAdjust;
		baseline = font.getBaselinePosition() + vAdjust;
		// The width of 'W' stands in for the widest glyph. The custom loader does not set this
		// field.
		maxCharWidth = font.charWidth('W');
	}

	// Read an array of image tiles from source data.
	private void loadFont(int imageID, int metricsID)
	{
		// Load the font image.
		try {
			// Any exception ends loading silently. Fields not yet read keep their defaults, so
			// later lookups find fewer or no characters.
			image = new DeviceImage(GluImage.getImageData(imageID));

			// Metrics layout, big-endian: four ignored flag bytes, then baseline and height as
			// unsigned bytes, then a signed character spacing and one skipped byte, then the glyph
			// and control counts as unsigned shorts.
			DataInputStream dis = new DataInputStream(ResMgr.getResourceStream(metricsID));
			// Flags, not used.
			dis.readUnsignedByte();
			dis.readUnsignedByte();
			dis.readUnsignedByte();
			dis.readUnsignedByte();
			baseline = dis.readUnsignedByte();
			height = dis.readUnsignedByte();
			charSpacing = dis.readByte();
			dis.readByte();

			// Read character range count
			int charCount = dis.readUnsignedShort();
			int controlCount = dis.readUnsignedShort();
			numChars = charCount + controlCount;

			charValue = new int[numChars];
			charRef = new int[numChars];

			charXOffset = new short[charCount];
			charYOffset = new short[charCount];
			charWidth = new byte[charCount];
			charHeight = new byte[charCount];
			charHAdjust = new byte[charCount];
			charVAdjust = new byte[charCount];
			charHSpacing = new byte[charCount];

			controlType = new byte[controlCount];
			controlSpacing = new byte[controlCount];

			// The glyph characters come as one modified-UTF string with at least charCount entries
			// in ascending order. One 10-byte record per glyph follows, and the last byte of each
			// record is skipped.
			char readValue[] = dis.readUTF().toCharArray();
			for (int i = 0; i < charCount; i++) {
				charXOffset[i] = dis.readShort();
				charYOffset[i] = dis.readShort();
				charWidth[i] = dis.readByte();
				charHeight[i] = dis.readByte();
				charHAdjust[i] = dis.readByte();
				charVAdjust[i] = dis.readByte();
				charHSpacing[i] = dis.readByte();
				dis.readByte();
			}

			// The control characters also come in ascending order, each with a type byte and a
			// spacing byte.
			char controlValue[] = dis.readUTF().toCharArray();
			for (int i = 0; i < controlCount; i++) {
				controlType[i] = dis.readByte();
				controlSpacing[i] = dis.readByte();
			}
			
			dis.close();

			// Initialize the charValue maps.
			int idx = 0, idxChar = 0, idxControl = 0;
			// Merges the two sorted lists so charValue stays sorted for the binary search; on
			// equal characters the control entry comes first. charRef holds glyph index + 1 or
			// -(control index + 1), which leaves 0 free for "not in font".
			while (idx < numChars) {
				if (idxControl == controlCount
						|| (idxChar < charCount && readValue[idxChar] < controlValue[idxControl]))
				{
					charRef[idx] = idxChar + 1; // reference to map charValue[idx] to charXXX[idxChar]
					charValue[idx++] = readValue[idxChar++];
				} else {
					charRef[idx] = -idxControl - 1; // reference to map charValue[idx] to controlXXX[idxControl]
					charValue[idx++] = controlValue[idxControl++];
				}
			}

		} catch (Exception ex) {
		}
	}
	
	private int getCharIndex(char ch) {
		int idx = GluMisc.binarySearch(charValue, ch, -1, numChars - 1);
		// A negative search result means absent and maps to 0, which measures as zero width and
		// draws nothing.
		return idx >= 0 ? charRef[idx] : 0;
	}

	/** Returns the height of this font. */
	public int getHeight() {
		return height;
	}

	/** Returns the width of the specified string when drawn in this font. */
	public int stringWidth(String str) {
		return substringWidth(str, 0, str.length());
	}

	/** Returns the width of the specified substring when drawn in this font. */
	public int substringWidth(String str, int off, int len) {
		if (fontInstance != null) {
			return fontInstance.substringWidth(str, off, len);
		} else {
			int width = 0;
			if (str != null) {
				int end = off + len;
				for (int i = off; i < end; ++i) {
					width += charWidth(str.charAt(i));
				}
			}
			// The spacing correction is subtracted once per string, not once per character.
			return width - uniform_spacing;
		}
	}

	/** Returns the width of the specified character when drawn in this font. */
	public int charWidth(char ch) {
		int result = 0;

		// A device font measures every char itself, including the null and nudge codes.
		if (fontInstance != null) {
			result = fontInstance.charWidth(ch);
		} else if (ch == CHAR_NULL) {
			return 0;
		} else if (ch == CHAR_NUDGE) {
			return 1;
		} else {
			int idx = getCharIndex(ch);
			if (idx > 0) {
				// A glyph's advance is its own spacing plus the font-wide spacing, e.g. 6 + 1 = 7.
				// Control characters get only their own spacing.
				result = charHSpacing[idx - 1] + charSpacing;
			} else if (idx < 0) {
				// Undoes the negative encoding: -1 becomes control 0 and -2 becomes control 1.
				idx = -1 - idx;
				result = controlSpacing[idx];
			}
		}

		return result;
	}

	/** Returns the width of a subset of the given char[] when drawn in this font. */
	public int charsWidth(char ch[], int off, int len) {
		int width = 0;

		int end = off + len;
		for (int i = off; i < end; ++i) {
			width += charWidth(ch[i]);
		}
		return width;
	}

	/** Returns the width of the given char[] when drawn in this font. */
	public int charsWidth(char ch[]) {
		return charsWidth(ch, 0, ch.length);
	}
	
    /** Draws a string to the current graphics context object, with 
     * the top-left corner of the string positioned at the given coordinates.
     * The method uses the graphics object's CLIP_X, CLIP_Y, CLIP_WIDTH, and
     * CLIP_HEIGHT parameters as basic clip areas.
     */
    public void draw(Graphics g, String text, int x, int y) {
    	draw(g,
    		 text.toCharArray(),
    		 0, text.length(),
    		 x, y,
    		 g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(),
    		 Graphics.TOP | Graphics.LEFT);
    }
    
    /** Draws a string to the current graphics context object, positioned
     * at the given coordinates using the given anchor. The method uses the
     * graphics object's CLIP_X, CLIP_Y, CLIP_WIDTH, and CLIP_HEIGHT parameters
     * as basic clip areas.
     */
    public void draw(Graphics g, String text, int x, int y, int anchor) {
    	draw(g,
    		 text.toCharArray(),
    		 0, text.length(),
    		 x, y,
    		 g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(),
    		 anchor);
    }

    /**
     * Draws a char array to the current graphics context object, positioned
     * at the given coordinates using the given anchor. The method uses the
     * graphics object's CLIP_X, CLIP_Y, CLIP_WIDTH, and CLIP_HEIGHT parameters
     * as basic clip areas.
     */
    public void draw(Graphics g, char[] text, int x, int y, int anchor) {
    	draw(g,
    		 text,
    		 0, text.length,
    		 x, y,
    		 g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(),
    		 anchor);
    }

    /** Draws a string to the current graphics context object, with 
     * the top-left corner of the string positioned at the given coordinates.
     * The method uses the specified clip area as basic clip area.
     */
    public void draw(Graphics g, String text, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight) {
    	draw(g,
    		 text.toCharArray(),
    		 0, text.length(),
    		 x, y,
    		 clipX, clipY, clipWidth, clipHeight,
    		 Graphics.TOP | Graphics.LEFT);
    }
    
    /**
     * Draws a string to the current graphics context object, positioned
     * at the given coordinates using the given anchor. The method uses the
     * specified clip area as basic clip area.
     */
    public void draw(Graphics g, String text, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
    	draw(g,
    		 text.toCharArray(),
    		 0, text.length(),
    		 x, y,
    		 clipX, clipY, clipWidth, clipHeight,
    		 anchor);
    }
    
	/** 
	 * Draws a sub-array of a char array. For each character in the 
	 * sub-array starting from offset and proceeding by length characters, 
	 * draws, from left to right, the character in the array onto the 
	 * current graphics context object, positioned relative to the point
	 * given by x and y according to the anchor. The method uses the 
	 * given clip area as basic clip area. For custom fonts, the clip
	 * rectangle is set, for each character, to the intersection of the
	 * given clip area with the area covered by the character. The original
	 * clip is restored afterwards. Errors while drawing are ignored.
	 * @param g the destination Graphics
	 * @param charArray the char array containing the character data
	 * @param offset starting offset within the array 
	 * @param length the length of elements within the array 
	 * @param x x coordinate of the alignment point
	 * @param y y coordinate of the alignment point
	 * @param clipX x coordinate of the top-left of the clip region
	 * @param clipY y coordinate of the top-left of the clip region
	 * @param clipWidth width of the clip region, negative for no limit
	 * @param clipHeight height of the clip region, negative for no limit
	 * @param anchor the anchor point for text positioning 
	 */
	public void draw(Graphics g, char[] charArray, int offset, int length, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int anchor) {
		 // The clip is pushed here and popped at the end. Exceptions are caught inside, so the pop
		 // still runs for them.
		 GluUI.clipPush(g);
		 try 
		 {
			 // yOffset comes from the device-font vAdjust and is applied before anchoring.
			 y += yOffset;
			 
			 if (fontInstance != null)
			 {
				 int width = charsWidth(charArray, offset, length);
				 if ((anchor & Graphics.HCENTER) > 0) {
					 // The width is halved with a shift, e.g. a width of 41 moves x left by 20.
					 x -= width >> 1;
				 } else if ((anchor & Graphics.RIGHT) > 0) {
					 x -= width;
				 }

				 // Adjust the currentY coord.
				 if ((anchor & Graphics.BOTTOM) > 0) {
					 y -= height;
				 }
				 // Here BOTTOM and BASELINE are tested separately, so an anchor holding both
				 // subtracts both height and baseline.
				 if ((anchor & Graphics.BASELINE) > 0) {
					 y -= baseline;
				 } else if ((anchor & Graphics.VCENTER) > 0) {
					 y -= height >> 1;
				 }
			 
				 g.setFont(fontInstance);
				 // With the shadow on, a black copy is drawn 1 pixel down and right first, and the
				 // text keeps the caller's colour. Otherwise fontColour is applied, unless it
				 // equals 0xFFFFFE, which leaves the current colour.
				 if (doShadow) 
				 {
					 int c = g.getColor();
					 g.setColor(0);
					 g.drawChars(charArray, offset, length, x + 1, y + 1, Graphics.TOP | Graphics.LEFT);
					 g.setColor(c);
				 } 
				 else if (fontColour != 0xFFFFFE)
				 {
					 g.setColor(fontColour);
				 }
				 g.drawChars(charArray, offset, length, x, y, Graphics.TOP | Graphics.LEFT);
			 }
			 else 
			 {
				 int width = charsWidth(charArray, offset, length);
			 
				 // Adjust the currentX coord.
				 if ((anchor & Graphics.HCENTER) != 0) {
					 x -= width >> 1;
				 } else if ((anchor & Graphics.RIGHT) != 0) {
					 x -= width;
				 }

				 // Adjust the currentY coord.
				 if ((anchor & Graphics.BOTTOM) != 0) {
					 y -= height;
				 } else if ((anchor & Graphics.BASELINE) != 0) {
					 y -= baseline;
				 } else if ((anchor & Graphics.VCENTER) > 0) {
					 y -= height >> 1;
				 }

				 // Iterate through the chars.
				 int end = offset + length;
				 for (int i = offset; i < end; i++) {
					 // Null codes take no space and a nudge moves 1 pixel. This matches charWidth,
					 // so measured and drawn widths agree.
					 if (charArray[i] == CHAR_NULL)
						 continue;

					 if (charArray[i] == CHAR_NUDGE) {
						 x += 1;
						 continue;
					 }
				
					 int idx = getCharIndex(charArray[i]);
					 if (idx > 0) {
						 idx--;

						 int cw = charWidth[idx];
						 int ch = charHeight[idx];
						 int cox = charHAdjust[idx];
						 int coy = charVAdjust[idx];
						 int chs = charHSpacing[idx];

						 cox += x;
						 coy += y;

						 // Intersects the glyph box with the clip area. A negative clip width or
						 // height removes only the right or bottom limit. E.g. a glyph at x 10
						 // with width 8 and a clip of 0..14 gives x1 10 and cWidth 4.
						 int cRight = cox + cw;
						 int cBottom = coy + ch;
						 int clipRight = clipX + clipWidth;
						 int clipBottom = clipY + clipHeight;

						 int x1 = Math.max(cox, clipX);
						 int y1 = Math.max(coy, clipY);
						 int cWidth = clipWidth >= 0 ? Math.min(cRight, clipRight) : cRight;
						 cWidth -= x1;
						 int cHeight = clipHeight >= 0 ? Math.min(cBottom, clipBottom) : cBottom;
						 cHeight -= y1;

						 // Fully clipped glyphs are not drawn but still advance x.
						 if (cWidth > 0 && cHeight > 0) {
							 g.setClip(x1, y1, cWidth, cHeight);
							 // The whole sheet is drawn shifted so the glyph's source rectangle
							 // lands on the glyph box, and the clip hides the rest. E.g. a glyph
							 // at sheet x 40 drawn at x 100 puts the sheet at 60. This is why each
							 // glyph box must hold exactly its character.
							 image.draw(g,
									 x + charHAdjust[idx] - charXOffset[idx],
									 y + charVAdjust[idx] - charYOffset[idx]);
						 }

						 x += charSpacing + chs;
					 } else if (idx < 0) {
						 idx = -1 - idx;
						 // Control characters advance x without drawing.
						 x += controlSpacing[idx];
					 }
				 }
			 }
		}
		catch (Exception e)
		{
			// Gobble errors.
		}
		 
		// Restores the clip that was in effect before the call.
		GluUI.clipPop(g);
	}

	/**
	 * This function takes a string (which may contain word breaks, control 
	 * characters or similar) and word wrap that based on the supplied width.
	 * Note: this works with the latin-1 character set, other character set
	 * settings may lead to unpredicted results (some of which may have an
	 * adverse affect on the amount of memory used).
	 * @param text the text to wrap.
	 * @param width the width to wrap at.
	 * @return the text characters, followed by the start, length and width of each line.
	 */
	public char[][] getWrappedTextMetrics(String text, int width) {
		// Line data are stored as chars, so each start, length and width is kept modulo 65536.
		int pos = 0, x = 0, lineStart = 0;
		int lastWord = 0;
		int len = text.length();
		StringBuffer sb_start = new StringBuffer(200);
		StringBuffer sb_length = new StringBuffer(200);
		StringBuffer sb_width = new StringBuffer(200);
		
		char carray[] = text.toCharArray();

		while (pos < len) {
			switch (carray[pos]) {
			// Skip control characters for metrics return.
			case CHAR_FLASH:
			case CHAR_CENTER:
			case CHAR_RIGHTJUST:
				// A control code at the start of a line is skipped unmeasured but stays inside the
				// line's range. Elsewhere it falls through and becomes a break point, like a
				// space.
				if (x == 0) {
					pos++;
					continue;
				}
			case CHAR_SPACE:
				lastWord = pos;
				break;
				
			// The line length excludes the newline, and the next line starts after it.
			case CHAR_NEWLINE:
				sb_start.append((char) lineStart);
				sb_length.append((char)(pos - lineStart));
				sb_width.append((char) x);
				x = 0;
				pos++;
				lastWord = pos;
				lineStart = pos;
				continue;
			default:
				break;
			}

			int w = x;
			x += charWidth(carray[pos]);
			// A line breaks once its width reaches the limit, not only when it goes beyond it. The
			// recorded width is the width reached before the overflowing character.
			if (x >= width) {
				sb_start.append((char) lineStart);
				sb_width.append((char) w);
				// With no break point in the line, the word is cut before pos and that character
				// opens the next line.
				if (lineStart == lastWord) {
					sb_length.append((char)(pos - lineStart));
					lastWord = pos;
					x = charWidth(carray[pos]);
				} else {
					sb_length.append((char)(lastWord - lineStart));
					// One space at the break is dropped, and x is remeasured from the new start
					// through pos.
					if (carray[lastWord] == ' ')
						lastWord++;
					x = charsWidth(carray, lastWord, pos + 1 - lastWord);
				}
				lineStart = lastWord;
			}

			pos++;
		}

		// A last line without a trailing newline is measured directly. Empty text yields empty
		// metric arrays, and a trailing newline adds no empty line.
		if (len - lineStart > 0) {
			sb_start.append((char) lineStart);
			sb_length.append((char)(len - lineStart));
			sb_width.append((char) charsWidth(carray, lineStart, len - lineStart));
		}

		return new char[][] { carray,
				sb_start.toString().toCharArray(),
				sb_length.toString().toCharArray(),
				sb_width.toString().toCharArray() }; 
	}

	/**
	 * Replace proprietary glu control codes with their ascii equivalent.
	 * @param source the text to replace.
	 * @return the control code replaced string.
	 */
	public static String convertSlashCodes(String source) {
		StringBuffer sb = new StringBuffer(source.length());

		for (int i = 0; i < source.length(); i++) {
			if (source.charAt(i) == '\\') {
				// A backslash must be followed by another character. An unknown code drops both
				// characters.
				switch (source.charAt(++i)) {
				case '.':
					sb.append(CHAR_NUDGE);
					break;
				case '0':
					sb.append(CHAR_NULL);
					break;
				case '\\':
					sb.append('\\');
					break;
				case 'c':
					sb.append(CHAR_CENTER);
					break;
				case 'f':
					sb.append(CHAR_FLASH);
					break;
				case 'n':
					sb.append('\n');
					break;
				case 'r':
					sb.append(CHAR_RIGHTJUST);
					break;
				case 't':
					sb.append('\t');
					break;
				}
			} else {
				sb.append(source.charAt(i));
			}
		}

		return sb.toString();
	}

	/**
	 * The array holds pairs. Returns the second entry of the first pair whose first entry matches,
	 * or -1.
	 */
	private static int getMapping(char charArray[], int c) {
		for (int j = 0; j < charArray.length; j += 2) {
			if (c == charArray[j])
				return charArray[j + 1];
		}

		return -1;
	}

	public static char toUpperCase(char c) {
		char cUpper = Character.toUpperCase(c);
		if (cUpper != 191) {
			return cUpper;
		}
		
		return c;
	}
}
