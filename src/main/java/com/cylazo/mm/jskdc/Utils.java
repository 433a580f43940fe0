/*
 * Static helpers for the game's screens, data loading and arithmetic: growable object arrays, bit
 * tricks, number and time formatting, drawing onto Platform's display graphics, a seeded
 * pseudo-random generator, and big-endian readers for resource data, including palette-variant
 * image records and PNG headers. Drawing helpers fetch the display graphics on each call and often
 * leave a clip set, so later drawing must reset it when it needs the whole canvas. itoa,
 * formatDecimal and formatPercent all build text in the shared charBuffer, formatTime uses
 * timeString, and every random helper advances the one static seed, so these share state across
 * calls.
 */
package com.cylazo.mm.jskdc;

public class Utils {

	private static final boolean IMAGE_DEBUG = false;

	/**
	 * Format codes; getImageFormat returns only IMAGE_RGB, IMAGE_RGBA or -1, never
	 * IMAGE_LUMINANCE.
	 */
	public static final int IMAGE_RGB = 0;
	
	public static final int IMAGE_RGBA = 1;
	
	public static final int IMAGE_LUMINANCE = 2;

	/**
	 * Low 7 bits of an imagePalettes entry hold the record's variant count, which readImages uses
	 * to step to the next record.
	 */
	public static final int IMG_TOTAL_COLOR_VARIANT_MASK = 127;

	/**
	 * readDiffImage shifts each created variant's index by this amount when building cvBit.
	 */
	public static final int IMG_COLOR_VARIANT_0_BIT = 8;

	public static final int IMG_HORIZONTAL_MIRROR_MUST_LOADED = -1;

	/**
	 * Top bit of an imagePalettes entry, set by readDiffImage when the record's flag byte has bit
	 * 0x04.
	 */
	public static final int IMG_HAS_HORIZONTAL_MIRROR = 128;

	public static final int IMG_HAS_HORIZONTAL_MIRROR_MASK = 127;

	public static final int IMG_TYPE_CREATE_HORIZONTAL_MIRROR = 4;
	
	public static final int IMG_TYPE_CREATE_DIFF = 2;

	/**
	 * The 8-byte PNG signature and chunk type codes from the PNG standard, as four big-endian
	 * bytes read by readInt.
	 */
	private static final int PNG_SIGNATURE1 = 0x89504E47;

	private static final int PNG_SIGNATURE2 = 0x0D0A1A0A;

	private static final int PNG_CHUNK_IHDR = 0x49484452;

	private static final int PNG_CHUNK_tRNS = 0x74524e53;

	/**
	 * Color-type values of the IHDR color-type byte defined by the PNG standard.
	 */
	private static final int PNG_COLOR_GRAYSCALE = 0;

	private static final int PNG_COLOR_RGB = 2;

	private static final int PNG_COLOR_INDEXED = 3;

	private static final int PNG_COLOR_GRAYSCALE_ALPHA = 4;

	private static final int PNG_COLOR_RGBA = 6;

	public static Object[] add(Object[] array, int count, Object obj) {
		// The caller keeps the returned array and bumps count itself; a full array grows to
		// 2*count+4, so an empty zero-length array gets 4 slots and a full array of 4 gets 12.
		if (count == array.length) {
			Object[] newarray = new Object[(count * 2) + 4];
			Platform.arraycopy(array, 0, newarray, 0, count);
			array = newarray;
		}
		array[count] = obj;
		return array;
	}

	public static final int align(int i, int align) {
		// Rounds i up to a multiple of align, which must be a power of two for the mask to work; +
		// binds tighter than &, so align(13, 8) is (13+7) & ~7 = 16.
		return i + (align - 1) & ~(align - 1);
	}

	public static final int bitCount(int i) {
		// Parallel bit count: adds neighbouring bits in pairs, then pairs into nibbles, bytes and
		// halves; bitCount(0b1011) gives 3.
		i = (i & 1431655765) + (i >> 1 & 1431655765);
		i = (i & 858993459) + (i >> 2 & 858993459);
		i = (i & 252645135) + (i >> 4 & 252645135);
		i = (i & 16711935) + (i >> 8 & 16711935);
		return (i & '\uffff') + (i >> 16 & '\uffff');
	}

	public static final int clamp(int value, int min, int max) {
		// If min exceeds max, min is returned whatever the value.
		return Math.max(min, Math.min(max, value));
	}

	public static final boolean compareArray(char[] a1, int first1, char[] a2,
			int first2, int len) {
		// No bounds checks are made; len 0 returns true.
		for (int i = 0; i < len; i++) {
			if (a1[first1 + i] != a2[first2 + i]) {
				return false;
			}
		}
		return true;
	}

	public static final int[] compressRGB(int[] rgb) {
		// dest is sized to the input because the worst case is one entry per pixel.
		return compressRGB(rgb, new int[rgb.length]);
	}

	// Run-length encoding: run count in the top byte, RGB in the low 24 bits.
	public static int[] compressRGB(int[] rgb, int[] dest) {
		// An empty rgb throws at rgb[0]. Trace for {A,A,B}: A matches, count 2; B differs, so
		// (2<<24)+A is written; B then counts 1 and the final check writes (1<<24)+B.
		int nComp = 0, lastVal = rgb[0];
		byte count = 1;

		int i = 1;
		while (i < rgb.length) {
			// A run stops at 127, the largest count the signed top byte holds.
			if (lastVal == rgb[i] && count < 127) {
				++count;
				++i;
				continue;
			}
			dest[nComp++] = (count << 24) + (lastVal & 16777215);
			// Count restarts at 0 because the loop does not advance i here; the next pass sees
			// rgb[i] equal to lastVal and counts it as 1.
			count = 0;
			lastVal = rgb[i];
		}
		if (count > 0) {
			dest[nComp++] = (count << 24) + (lastVal & 16777215);
		}

		// Only the nComp entries used are copied into the returned array.
		int[] outRet = new int[nComp];
		Platform.arraycopy(dest, 0, outRet, 0, nComp);

		return outRet;
	}

	public static final int computeAlpha(int[] array, int index,
			int linearInput) {
		// Returns where linearInput sits between array[index] and array[index+1] in 256ths: with
		// 10 and 20, input 15 gives 128. Equal endpoints divide by zero, and inputs outside the
		// pair give values outside 0..256.
		int x0 = array[index + 0];
		int x1 = array[index + 1];

		int dx = linearInput - x0;

		int width = x1 - x0;

		int output0_255 = dx * 256 / width;

		return output0_255;
	}

	public static final int computeAlpha(short[] array, int index,
			int linearInput) {
		int x0 = array[index + 0];
		int x1 = array[index + 1];

		int dx = linearInput - x0;

		int width = x1 - x0;

		int output0_255 = dx * 256 / width;

		return output0_255;
	}

	public static final String computeGameUID(long uuid0, long uuid1,
			long uuid2) {
		// Builds 32 hex digits: all 16 of uuid0, but only the low 32 bits (8 digits) of uuid1 and
		// of uuid2.
		char[] chars = new char[32];

		toHex(chars, 0, 16, uuid0);
		toHex(chars, 16, 8, uuid1);
		toHex(chars, 24, 8, uuid2);

		return new String(chars);
	}

	public static final boolean containsAll(char[] s1, char[] s2, int len) {
		// Checks that each of the first len chars of s1 occurs somewhere in the first len chars of
		// s2; repeated chars are not counted.
		for (int i = 0; i < len; i++) {
			if (indexOf(s1[i], s2, 0, len) == -1) {
				return false;
			}
		}
		return true;
	}

	public static final int distanceX(int size, int valA, int valB) {
		// Signed shortest distance from valB to valA on a ring of the given size: diff1 is the
		// forward distance, diff2 the backward one. With size 10, (1, 9) gives 2 and (9, 1) gives
		// -2; ties return diff1.
		int diff1 = valA - valB;
		if (diff1 < 0)
			diff1 = diff1 + size;
		int diff2 = valA - valB;
		if (diff2 > 0)
			diff2 = diff2 - size;

		return diff1 > -diff2 ? diff2 : diff1;
	}

	public final static void drawArrow(int x, int y, int dx, int dy, int size) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		// The triangle's base is centred on (x, y) across the direction (dx, dy) with half-width
		// size, and the tip lies 3*size along it; dx=1, dy=0, size 4 gives base points (x, y+4),
		// (x, y-4) and tip (x+12, y). Vertical arrows shrink to 3/4 size.
		if (dy != 0) {
			size = size * 3 / 4;
		}

		int dx2 = dx * 3;
		int dy2 = dy * 3;
		int newX1 = x + -dy * size;
		int newY1 = y + dx * size;
		int newX2 = x + dy * size;
		int newY2 = y + -dx * size;

		g.fillTriangle(newX1, newY1, newX2, newY2, x + dx2 * size, y + dy2
				* size);

	}

	public static final void drawAttributeBar(int x, int y, int width,
			int height, int bgColor, int fgColor, int value, int totalValue) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		// The fill is capped at width when value exceeds totalValue; totalValue 0 throws.
		int barWidth = Math.min(width, width * value / totalValue);

		g.setColor(bgColor);

		// The background extends one pixel past the bar on every side.
		g.fillRect(x - 1, y - 1, width + 2, height + 2);

		g.setColor(fgColor);
		g.fillRect(x, y, barWidth, height);
	}

	public final static void drawBox(int x, int y, int w, int h, int e,
			int fillColor, int lineColor) {

		PlatformGraphics g = Platform.getDisplayGraphics();

		// The box grows by e on every side before filling and outlining.
		int x1 = x - e;
		int y1 = y - e;
		int w1 = w + 2 * e;
		int h1 = h + 2 * e;

		g.setColor(fillColor);
		g.fillRect(x1, y1, w1, h1);

		g.setColor(lineColor);
		g.drawRect(x1, y1, w1 - 1, h1 - 1);

	}

	public static final void drawHBar(int x, int y, int w, int h,
			PlatformImage frontBar, PlatformImage barBack, int value,
			int totalValue) {

		// The first image is tiled over the full width, then the second over the value's share on
		// top of it; both drawPattern calls leave the clip set to their area.
		int barWidth = Math.min(w, w * value / totalValue);

		Utils.drawPattern(x, y, w, h, frontBar);
		Utils.drawPattern(x, y, barWidth, h, barBack);
	}

	public static final void drawLabels(int font, String label1, String label2) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		int bottom = GMain.canvasHeight - 1;

		if (label1 != null) {
			// Anchors 36 and 40 both contain 32, which drawRegion here treats as bottom alignment,
			// and 40 also has 8, treated as right alignment, so the labels sit in the bottom-left
			// and bottom-right corners.
			Fonts.drawGraphicString(font, label1, 1, bottom, 36);
		}

		if (label2 != null) {
			Fonts.drawGraphicString(font, label2, GMain.canvasWidth - 1,
					bottom, 40);
		}
	}

	public static final void drawLabels(PlatformImage label1,
			PlatformImage label2) {

		PlatformGraphics g = Platform.getDisplayGraphics();

		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		int bottom = GMain.canvasHeight;

		if (label1 != null) {
			g.drawImage(label1, 1, bottom, 36);
		}

		if (label2 != null) {
			g.drawImage(label2, GMain.canvasWidth - 1, bottom, 40);
		}
	}

	public static final void drawLabels(String label1, String label2) {
		drawLabels(1, label1, label2);
	}

	public final static int drawNums(PlatformImage images, int num, int len,
			int dstX, int dstY, int kerning, boolean sign) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		// The strip holds 11 equal cells: digits 0 to 9, then cell 10, which is drawn at positions
		// past the number's digits.
		int charWidth = images.getWidth() / 11;

		int charHeight = images.getHeight();
		int i;
		int tempNum;
		int offsetX = dstX - charWidth;

		// Digits are drawn right to left, least significant first. With sign true, positions past
		// the digits show 0; otherwise only a zero number's first position does, and a negative
		// num draws cell 10 at every position.
		for (i = 0; i < len; i++) {
			tempNum = 10;

			if (num > 0) {
				tempNum = num % 10;
			} else if (num == 0) {
				if (sign || (i == 0)) {
					tempNum = 0;
				}
			}

			g.drawRegion(images, tempNum * charWidth, 0, charWidth, charHeight,
					0, offsetX, dstY, 20);

			// After every third digit the gap triples, grouping thousands; (i + 1) > 0 is always
			// true.
			offsetX -= charWidth
					+ (((i + 1) > 0 && (i + 1) % 3 == 0 ? kerning * 3 : kerning));

			num /= 10;
		}

		// Returns the left edge of the last drawn cell minus the gap after it: charWidth 8,
		// kerning 1, len 2, dstX 100 draws at 92 and 83 and returns 82; len 0 returns dstX.
		offsetX += charWidth;
		return offsetX;
	}

	public final static int drawNums10(PlatformImage images, int num, int len,
			int dstX, int dstY, int kerning, boolean sign) {
		int charWidth = images.getWidth() / 10;

		int i;
		int tempNum;
		int offsetX = dstX - charWidth;
		for (i = 0; i < len; i++) {
			tempNum = 10;

			if (num > 0) {
				tempNum = num % 10;
			} else if (num == 0) {
				if (sign || (i == 0)) {
					tempNum = 0;
				}
			}

			// The strip has no cell 10: positions past the digits stay blank.
			if (tempNum < 10) {
				// The strip is split into 10 columns and 1 row, so tempNum picks the column.
				drawTileImage(images, offsetX, dstY, 10, 1, tempNum, 0);
			}
			offsetX -= charWidth + kerning;

			num /= 10;
		}

		offsetX += charWidth;
		return offsetX;
	}

	public static final void drawPattern(int x, int y, int clipX, int clipY,
			int clipWidth, int clipHeight, PlatformImage image, int srcX,
			int srcY, int srcWidth, int srcHeight) {

		PlatformGraphics g = Platform.getDisplayGraphics();

		// The clip stays set after return, which is why callers that outline afterwards reset it.
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		int xEnd = clipX + clipWidth;
		int yEnd = clipY + clipHeight;

		// Tiles step by the source size from (x, y) until past the clip's far edge; the last row
		// and column are cut by the clip.
		for (int dy = y; dy < yEnd; dy += srcHeight) {
			for (int dx = x; dx < xEnd; dx += srcWidth) {
				g.drawRegion(image, srcX, srcY, srcWidth, srcHeight, 0, dx, dy,
						20);
			}
		}
	}

	public static final void drawPattern(int x, int y, int w, int h,
			PlatformImage image) {
		drawPattern(x, y, x, y, w, h, image, 0, 0, image.getWidth(),
				image.getHeight());
	}

	public static final void drawPattern(int x, int y, int w, int h,
			PlatformImage image, int srcX, int srcY, int srcWidth, int srcHeight) {
		drawPattern(x, y, x, y, w, h, image, srcX, srcY, srcWidth, srcHeight);
	}

	/**
	 * Three stops, red to yellow to green, blended by lerpColor; the back colors are the darker
	 * halves of the front ones.
	 */
	private static final int[] progressBackColors = { 0x7F0000, 0x7F7F00, 0x007F00 };

	private static final int[] progressFrontColors = { 0xFF0000, 0xFFFF00, 0x00FF00 };

	public static final void drawProgressBarColor(int x, int y, int width,
			int height, int vInt) {

		PlatformGraphics g = Platform.getDisplayGraphics();

		g.setColor(lerpColor(progressFrontColors, vInt));

		// vInt is the fill in 256ths: width 100 and vInt 128 fill 50 pixels, and lerpColor then
		// gives t = 256, exactly the yellow stop.
		g.fillRect(x, y, width * vInt / 256, height);

		g.setColor(lerpColor(progressBackColors, vInt));

		g.drawRect(x - 1, y - 1, width + 1, height + 1);
	}

	public static final void drawProgressBarImage(int x, int y, int width,
			int height, int vInt, PlatformImage frontBar) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		drawPattern(x, y, width * vInt / 256, height, frontBar);

		// drawPattern left its clip on the filled part, so the clip is reset before the outline is
		// drawn.
		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		g.setColor(0x000000);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
	}

	public static final void drawProgressBarVImage(int x, int y, int width,
			int height, int vInt, PlatformImage frontBar) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		drawPattern(x, y, width, height * vInt / 256, frontBar);

		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);
		g.setColor(0x000000);
		g.drawRect(x - 1, y - 1, width + 1, height + 1);
	}

	public final static void drawRegion(PlatformImage image, int x, int y,
			int w, int h, int dstX, int dstY, int anchor) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		// Bit 8 aligns the right edge and bit 1 the horizontal centre; bit 32 the bottom and bit 2
		// the vertical centre; with none set, (dstX, dstY) is the top-left.
		if ((anchor & 8) != 0) {
			dstX -= w;
		} else if ((anchor & 1) != 0) {
			dstX -= (w / 2);
		}

		if ((anchor & 32) != 0) {
			dstY -= h;
		} else if ((anchor & 2) != 0) {
			dstY -= (h / 2);
		}

		// Clipping to the destination rectangle keeps the rest of the source image from showing;
		// the clip stays set afterwards.
		g.setClip(dstX, dstY, w, h);
		g.drawRegion(image, x, y, w, h, 0, dstX, dstY, 20);
	}

	public static final void drawRoundRect(int x, int y, int w, int h) {
		PlatformGraphics g = Platform.getDisplayGraphics();
		// Each side stops one pixel short of the corners, leaving the four corner pixels undrawn.
		g.drawLine(x + 1, y, x + w - 2, y);// top
		g.drawLine(x + 1, y + h - 1, x + w - 2, y + h - 1);// bottom
		g.drawLine(x, y + 1, x, y + h - 2);// left
		g.drawLine(x + w - 1, y + 1, x + w - 1, y + h - 2);// right
	}

	public final static int drawSymbol(PlatformImage images, int RxDat,
			int RWDat, int Xdat, int Ydat, int Anchor) {

		// RxDat 起始点
		// RWDat 宽度
		// Xdat 终点
		// Ydat 终点
		int Xwid = RWDat;
		int Yhit = images.getHeight();

		if ((Anchor & 8) != 0) // 0x08
		{
			Xdat -= Xwid;
		} else if ((Anchor & 1) != 0) // 0x01
		{
			Xdat -= (Xwid / 2);
		}

		if ((Anchor & 32) != 0) // 0x20
		{
			Ydat -= Yhit;
		} else if ((Anchor & 2) != 0) // 0x02
		{
			Ydat -= (Yhit / 2);
		}

		// Anchor 0 is passed because the position was already adjusted above. Returns the symbol's
		// right edge.
		drawRegion(images, RxDat, 0, Xwid, Yhit, Xdat, Ydat, 0);

		return Xdat + Xwid;
	}

	public final static int drawSymbol(PlatformImage images,
			int[] imageCoords, int index, int Xdat, int Ydat, int Anchor) {
		// Consecutive imageCoords entries bound a symbol, so their difference is its width.
		int RWDat = imageCoords[index + 1] - imageCoords[index];
		int RxDat = imageCoords[index];

		return drawSymbol(images, RxDat, RWDat, Xdat, Ydat, Anchor);
	}

	public final static int drawSymbols(PlatformImage images, String str,
			char[] c, int len, int dstX, int dstY, int anchor) {
		// Each character of str owns an equal-width cell, in str's order; a char missing from str
		// gives index -1 and a source x of -imgSrcWdt.
		int imgSrcWdt = images.getWidth() / str.length();

		int imgHigh = images.getHeight();

		int dstXTmp;

		int i;

		int totalWidth = len * imgSrcWdt;
		// The switch matches the whole anchor value, so only exactly 8 or 1 shift the text;
		// combined values such as 40 fall to the default, and no vertical adjustment is made.
		switch (anchor) {
		case 8: // 0x08
			dstXTmp = dstX - totalWidth;
			break;

		case 1: // 0x01
			dstXTmp = dstX - totalWidth / 2;
			break;

		default:
			dstXTmp = dstX;
			break;
		}

		for (i = 0; i < len; i++) {
			drawRegion(images, str.indexOf(c[i]) * imgSrcWdt, 0,
					imgSrcWdt, imgHigh, dstXTmp, dstY, 0);
			dstXTmp += imgSrcWdt;
		}
		// Returns the x just past the last glyph.
		return dstXTmp;
	}

	public static final int drawSymbols(PlatformImage images,
			int[] imageCoords, int offset, char[] value, int len, int dstX,
			int dstY, int anchor, int padding) {
		final int height = images.getHeight();

		// Alignment needs the full text width, measured first with the same coords and padding.
		if ((anchor & 8) != 0) {
			dstX -= getSymbolsWidth(imageCoords, offset, value, len, padding);
		} else if ((anchor & 1) != 0) {
			dstX -= getSymbolsWidth(imageCoords, offset, value, len, padding) / 2;
		}

		if ((anchor & 32) != 0) {
			dstY -= height;
		} else if ((anchor & 2) != 0) {
			dstY -= height / 2;
		}

		for (int i = 0; i < len; i++) {
			// A char maps to imageCoords entry value[i] - offset, so the coords need one entry per
			// character in the range plus a final end entry.
			final int index = value[i] - offset;
			final int width = imageCoords[index + 1] - imageCoords[index];
			drawRegion(images, imageCoords[index], 0, width, height, dstX,
					dstY, 0);
			dstX += width + padding;
		}
		// Returns the x after the last glyph, including one trailing padding.
		return dstX;
	}

	public static final void drawTileImage(PlatformImage images, int dstX,
			int dstY, int rows, int cols, int x, int y) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		// rows divides the width and cols the height, so x and y pick the column and row of the
		// cell.
		int charWidth = images.getWidth() / rows;
		int charHeight = images.getHeight() / cols;

		g.drawRegion(images, x * charWidth, y * charHeight, charWidth,
				charHeight, 0, dstX, dstY, 20);
	}

	public static final void drawVBar(int x, int y, int w, int h,
			PlatformImage frontBar, PlatformImage barBack, int value,
			int totalValue) {

		// The bar fills from the bottom: the second image covers only the lowest barHeight pixels,
		// over the first.
		int barHeight = Math.min(h, h * value / totalValue);

		drawVPattern(x, y, w, h, frontBar);

		drawVPattern(x, y + h - barHeight, w, barHeight, barBack);
	}

	private final static void drawVPattern(int x, int y, int w, int h,
			PlatformImage image) {
		PlatformGraphics g = Platform.getDisplayGraphics();

		int yHeight = image.getHeight();
		int yEnd = y + h;

		g.setClip(x, y, w, h);

		// Tiles upward from the bottom edge while the previous top is still at or below y, so the
		// top tile may start above y and be clipped. With y 0, h 25 and an image 10 high, tiles
		// start at 15, 5 and -5.
		int dstY = yEnd;

		while (true) {
			if (dstY >= y) {
				dstY -= yHeight;
				g.drawImage(image, x, dstY, 20);
			} else {
				break;
			}
		}
	}

	public static final String encodeValue(int value, int checkSum2) {
		// The checksum byte makes the four value bytes plus itself sum to 0 mod 256: value
		// 0x01020304 with checkSum2 0 sums to 10, gives f6, and the string is "f61020304". A sum
		// of 0 gives checkValue 256, which & 0xFF turns into "00".
		value = value ^ (checkSum2);

		int checkValue = ((value) & 0xFF);

		checkValue += ((value >> 8) & 0xFF);

		checkValue += ((value >> 16) & 0xFF);

		checkValue += ((value >> 24) & 0xFF);

		checkValue &= 0xFF;

		checkValue = 256 - checkValue;

		StringBuffer sb = new StringBuffer();

		String checkSumAsString = itoa(checkValue & 0xFF, 16);
		if (checkSumAsString.length() != 2) {
			sb.append('0');
		}
		sb.append(checkSumAsString);
		// itoa writes a negative value with a leading '-' rather than as two's-complement hex.
		sb.append(itoa(value, 16));

		return sb.toString();
	}

	public static final void fillLabels(int font, int color) {

		PlatformGraphics g = Platform.getDisplayGraphics();

		g.setColor(color);

		g.setClip(0, 0, GMain.canvasWidth, GMain.canvasHeight);

		// The strip is 4/3 of the font height, across the full width at the bottom.
		int h = Fonts.getFontHeight(font) * 4 / 3;

		g.fillRect(0, GMain.canvasHeight - h, GMain.canvasWidth, h);
	}

	public static final int findSpan(int[] spans, int value, int startPos) {
		// spans is an ascending list of boundaries; the result p has spans[p] <= value <
		// spans[p+1], clamped to 0 and spans.length-2. startPos is the first guess of a binary
		// search and must lie in that range.
		int pos = startPos;
		int tail = spans.length - 1;
		if (value >= spans[tail]) {
			return tail - 1;
		}

		if (value <= spans[0]) {
			return 0;
		}

		// With {0,10,20,30}, value 15 and start 0: 15 is past spans[1], so lo becomes 0, pos
		// becomes 1, and 15 < 20 returns 1.
		for (int lo = 0, hi = tail;;) {
			if (value < spans[pos]) {
				hi = pos;
			} else if (value < spans[pos + 1]) {
				return pos;
			} else {
				lo = pos;
			}
			pos = (lo + hi) / 2;
		}
	}

	public static final int findSpanSequential(short[] spans, int value,
			int startPos) {
		int pos = startPos;

		int tail = spans.length - 1;
		if (value >= spans[tail]) {
			return tail - 1;
		}

		if (value <= spans[0]) {
			return 0;
		}

		// Walks one step at a time from startPos, cheap when value moved little since the last
		// call. A value equal to an inner boundary stays in the lower span here: {0,10,20,30} with
		// value 10 from 0 returns 0, where findSpan returns 1.
		if (value > spans[pos]) {
			for (;;) {
				if (value > spans[pos + 1])
					++pos;
				else
					break;
			}
		} else {
			for (;;) {
				if (value < spans[pos])
					--pos;
				else
					break;
			}
		}
		return pos;
	}

	public static final String formatDecimal(int i) {
		// Writes i as tenths by putting '.' before the last digit: 125 gives "12.5" and 7 gives
		// "0.7". charBuffer is both itoa's scratch space and the output.
		int offset = itoa(i, 10, charBuffer, 0);

		if (offset == 1) {
			charBuffer[2] = charBuffer[0];
			charBuffer[1] = '.';
			charBuffer[0] = '0';
			offset = 2;
		} else {
			charBuffer[offset] = charBuffer[offset - 1];
			charBuffer[offset - 1] = '.';
		}

		return new String(charBuffer, 0, offset + 1);
	}

	public static final String formatPercent(int value) {
		// Plain decimal digits; no percent sign is added.
		int length = itoa(value, 10, charBuffer, 0);
		return new String(charBuffer, 0, length);
	}

	private static char[] timeString = new char[8];

	public static final String formatTime(int seconds) {
		// Minutes are taken mod 60, so hours are dropped: 3725 seconds gives "02:05".
		int min = seconds / 60 % 60;
		int sec = seconds % 60;

		int offset = 0;

		timeString[offset++] = (char) (min / 10 + '0');
		timeString[offset++] = (char) (min % 10 + '0');
		timeString[offset++] = ':';
		timeString[offset++] = (char) (sec / 10 + '0');
		timeString[offset++] = (char) (sec % 10 + '0');

		return new String(timeString, 0, offset);
	}

	public static final int[] generateSymbolsCoords(PlatformImage image,
			int imgWidth) {

		int width = image.getWidth();
		int rxStart = 0;

		// The strip holds ten symbols of imgWidth each, and a final symbol takes whatever width is
		// left: width 110 and imgWidth 10 give entries 0, 10, ..., 100 and a last entry of 110.
		int last = width - imgWidth * 10;

		int[] imageCoords = new int[4 + 8];

		for (int i = 0; i < (4 + 8 - 2); i++) {
			imageCoords[i] = rxStart;
			rxStart += imgWidth;
		}

		imageCoords[4 + 8 - 2] = rxStart; // end of the tenth symbol
		imageCoords[4 + 8 - 1] = rxStart + last; // end of the last symbol

		return imageCoords;
	}

	public static final int getCompressedRGB(int[] compressedRGB, int pxIndex) {
		int currentPxIndex = 0, index = -1;

		// Adds run lengths until the total passes pxIndex: with runs (2,A),(1,B), pxIndex 2
		// reaches 2 after A, which is not past it, then 3 after B, so B is returned.
		do {
			++index;
			currentPxIndex += compressedRGB[index] >> 24;
		} while (currentPxIndex <= pxIndex);

		return compressedRGB[index] & 16777215;
	}

	public static final boolean getFlag(int flags, int i) {
		return ((1 << i) & flags) != 0;
	}

	public static final int getFormHeight(int titleHeight, int statusHeight) {
		// The bottom bar takes at least font 1's height plus one pixel.
		return GMain.canvasHeight - titleHeight
				- Math.max(statusHeight, (Fonts.getFontHeight(1) + 1));
	}

	public static int getImageFormat(byte[] img, int offset, int len) {
		int ihdrLen = 0;

		if (true) {
			int val = 0;
			int i = 0;

			// The signatures are read from bytes 0 and 4 whatever offset is, and are not compared;
			// offset still moves past them.
			i = readInt(img, 0); // signature 1
			offset += 4;
			i = readInt(img, 4); // signature 2
			offset += 4;

			ihdrLen = readInt(img, offset); // IHDR Chunk length(13)
			offset += 4;
			val = readInt(img, offset); // IHDR Chunk Name
			offset += 4;

			// Skips IHDR's width (4), height (4) and bit depth (1) to reach its color-type byte.
			offset += 9;
			int ihdrColor = img[offset];

			// Moves past the rest of IHDR's data and its 4-byte CRC to the next chunk.
			offset += (4 + ihdrLen - 9);

			switch (ihdrColor) {
			case PNG_COLOR_RGB:
			case PNG_COLOR_GRAYSCALE:
				return IMAGE_RGB;

			case PNG_COLOR_RGBA:
			case PNG_COLOR_GRAYSCALE_ALPHA:
				return IMAGE_RGBA;

			case PNG_COLOR_INDEXED:
				// An indexed image counts as RGBA only if a tRNS chunk appears before offset
				// reaches len, which is an end position in img, not a length from offset.
				while (offset < len) {
					int chunkLen = 0;
					int chunkName = 0;

					chunkLen = readInt(img, offset);
					offset += 4;

					chunkName = readInt(img, offset);
					offset += 4;

					if (chunkName == PNG_CHUNK_tRNS) {
						// has alpha
						return IMAGE_RGBA;
					}

					// Skips the chunk's data and 4-byte CRC.
					offset += chunkLen + 4;
				}
				return IMAGE_RGB;
			}

		}
		// Color types other than the five handled return -1.
		return -1;
	}

	public static final int getSymbolsWidth(int[] imageCoords, int offset,
			char[] value, int len, int padding) {
		int w = 0;
		for (int i = 0; i < len; i++) {
			final int index = value[i] - offset;
			final int width = imageCoords[index + 1] - imageCoords[index];
			w += width + padding;
		}
		// Padding goes only between symbols, so len 0 returns -padding.
		return w - padding;
	}

	public static final int highestOneBit(int i) {
		// Copies the top set bit into every lower bit, then keeps only the top one: 0b10110
		// becomes 0b11111, then 0b10000. 0 gives 0 and a negative input gives the sign bit.
		int n = i;
		n = n | (n >>> 1);
		n = n | (n >>> 2);
		n = n | (n >>> 4);
		n = n | (n >>> 8);
		n = n | (n >>> 16);
		return n ^ (n >>> 1);
	}

	public static final int indexOf(int c, char[] value, int offset, int len) {
		for (int i = 0; i < len; i++) {
			// The returned index is relative to offset, not into the whole array.
			if (value[offset + i] == c) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * As with the char version, the result counts from first.
	 */
	public static final int indexOf(int id, int[] ids, int first, int len) {
		for (int i = 0; i < len; i++) {
			if (ids[first + i] == id) {
				return i;
			}
		}

		return -1;
	}

	public static final boolean intersectsBoxBox(int x1, int y1, int x2,
			int y2, int x3, int y3, int x4, int y4) {
		// Corners are inclusive, so boxes that only touch count as intersecting.
		return (x2 >= x3 && x1 <= x4 && y2 >= y3 && y1 <= y4);
	}

	public static final boolean intersectsRectRect(int x1, int y1, int w1,
			int h1, int x2, int y2, int w2, int h2) {
		// Converts widths to inclusive last pixels, so a rectangle at x 0 width 10 ends at 9 and
		// does not meet one starting at 10.
		return x1 + w1 - 1 >= x2 && x1 <= x2 + w2 - 1 && y1 + h1 - 1 >= y2
				&& y1 <= y2 + h2 - 1;
	}

	public static final boolean isInside(int x, int y, int left, int top,
			int width, int height) {
		// The left and top edges are inside, the right and bottom ones are not.
		return (x >= left && x < left + width && y >= top && y < top + height);
	}

	public static final int itoa(int i, int radix, char[] string, int offset) {
		// Digits are built at the end of charBuffer, then copied to string at offset; the returned
		// count is the number of chars written.
		int pos = itoa_backward(i, radix, charBuffer, charBuffer.length);
		int len = charBuffer.length - pos;
		Platform.arraycopy(charBuffer, pos, string, offset, len);
		return len;
	}

	public static final String itoa(int i, int radix) {
		int pos = itoa_backward(i, radix, charBuffer, charBuffer.length);
		int len = charBuffer.length - pos;

		return new String(charBuffer, pos, len);
	}

	/**
	 * 33 chars fit 32 binary digits and a sign.
	 */
	static final char[] charBuffer = new char[33];

	private static final String hexDigits = "0123456789abcdef";

	private static final int MIN_RADIX = 1;

	private static final int MAX_RADIX = 32;

	private static final char[] digits = { '0', '1', '2', '3', '4', '5', '6',
			'7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
			'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w',
			'x', 'y', 'z' };

	/**
	 * Writes digits right to left ending just before offset and returns the index of the first
	 * char.
	 */
	public static final int itoa_backward(int val, int radix, char[] buf,
			int offset) {
		if (radix < MIN_RADIX || radix > MAX_RADIX)
			radix = 10;

		boolean negative = false;

		if (val < 0) {
			negative = true;
			val = -val;
			// Integer.MIN_VALUE stays negative after negation, so its last digit is peeled off
			// first: in radix 10, -(-2147483638 % 10) is 8 and val becomes 214748364, and the loop
			// writes the rest.
			if (val < 0) {
				buf[--offset] = digits[-(val + radix) % radix];
				val = -(val / radix);
			}
		}

		do {
			buf[--offset] = digits[val % radix];
			val /= radix;
		} while (val > 0);

		if (negative) {
			buf[--offset] = '-';
		}

		return offset;
	}

	public static final int lerp(int a, int b, int t) {
		// t is in 256ths and division truncates toward zero: lerp(0, 100, 64) gives 25.
		return (((b - a) * t) / 256 + a);
	}

	public static final int lerp(int a, int b, int t, int tMax) {
		return (((b - a) * t) / tMax + a);
	}

	public static final int lerpColor(int[] colors, int alpha0_255) {
		// alpha0_255 runs 0..256 across colors.length-1 equal segments, blending each of the low
		// three color bytes separately; any top byte is dropped.
		int numColorSteps = colors.length - 1;

		int t = alpha0_255 * numColorSteps;

		// With the three progress stops, alpha 192 gives t 384, segment 1 and tt 128, giving
		// 0x80FF00 halfway from yellow to green; alpha 256 clamps both indices to the last stop.
		int colorIdx = Math.min(numColorSteps, t / 256);
		int nextColorIdx = Math.min(numColorSteps, colorIdx + 1);

		int col0 = colors[colorIdx];
		int col1 = colors[nextColorIdx];

		int tt = t - colorIdx * 256;

		int retColor = lerp(col0 & 0xFF, col1 & 0xFF, tt);
		retColor |= lerp((col0 >> 8) & 0xFF, (col1 >> 8) & 0xFF, tt) << 8;
		retColor |= lerp((col0 >> 16) & 0xFF, (col1 >> 16) & 0xFF, tt) << 16;

		return retColor;
	}

	public static final int lowestOneBit(int i) {
		// In two's complement -i keeps only the lowest set bit in common with i: 12 gives 4.
		return (-i) & i;
	}

	/**
	 * One shared generator for every random helper, seeded from Platform.clock() when the class
	 * loads.
	 */
	private static long seed = Platform.clock();

	private final static int next(int bits) {
		// The 48-bit linear congruential step used by java.util.Random; next returns the top bits
		// of the state.
		seed = (seed * 25214903917L + 11) & 281474976710655L;
		return (int) (seed >>> (48 - bits));
	}

	public static final int numberOfLeadingZeros(int i) {
		// Smears the top set bit downward, then counts the zeros left above it: 1 gives 31 and 0
		// gives 32.
		int n = i;
		n = n | (n >>> 1);
		n = n | (n >>> 2);
		n = n | (n >>> 4);
		n = n | (n >>> 8);
		n = n | (n >>> 16);
		return bitCount(~n);
	}

	public static final int numberOfTrailingZeros(int i) {
		// (-i & i) - 1 sets exactly the bits below the lowest set bit: 8 gives 7, so 3; 0 gives
		// -1, so 32.
		return bitCount((-i & i) - 1);
	}

	public static final boolean passProbability(int percent0_100) {
		// 0 never passes and 100 or more always does.
		return randomInterval(0, 99) < percent0_100;
	}

	public static final int randomBits(int bits) {
		return next(bits);
	}

	public static final int randomDeviation(int x, int percent) {
		// Picks from x ± |x*percent/100| inclusive: x 200 and 10 give 180..220.
		int delta = Math.abs((x * percent) / 100);
		return randomInterval(x - delta, x + delta);
	}

	public static final int randomInterval(int min, int max) {
		// next(31) is non-negative, and both ends are inclusive; min equal to max returns min.
		return min + next(31) % (max - min + 1);
	}

	public static final int randomSign() {
		// One random bit maps 0 to -1 and 1 to 1.
		return (next(1) & 1) * 2 - 1;
	}

	/**
	 * totalWeight is the total of the weights. Returns the first index whose running sum exceeds a
	 * random value in 0..totalWeight-1, and the last index takes the remainder. When totalWeight <= 0, i
	 * comes back unchanged.
	 */
	public static final int randomWeight(byte[] weights, int len, int totalWeight,
			int i) {

		// The last weight is never read: it gets whatever remains of the total. With {1,2,3} and
		// total 6, rand 0 gives 0, 1..2 give 1 and 3..5 give 2.
		if (totalWeight > 0) {
			int rand = randomInterval(0, totalWeight - 1);
			int sum = 0;

			for (i = 0; i < len - 1; ++i) {
				sum += weights[i];
				if (rand < sum) {
					return i;
				}
			}

			return len - 1;
		}

		return i;
	}

	public static final byte[] readByteArray(PlatformResource dis) {
		// The length prefix is a signed short, so prefixes stay within 0..32767.
		short length = dis.readShort();

		byte[] x = new byte[length];

		if (length > 0) {
			dis.readFully(x);
		}

		return x;
	}

	public static final byte[] readByteArray(byte[] dat, int pos) {
		// The length is an unsigned big-endian 16-bit value; pos is local, so the caller must
		// advance its own position by 2 plus the length.
		int length = Utils.readUnsignedShort(dat, pos);
		pos += 2;

		byte[] x = new byte[length];
		Platform.arraycopy(dat, pos, x, 0, x.length);

		return x;
	}

	/**
	 * Reads one image record: a flag byte, a palette length, the base palette and, in diff format,
	 * a variant count and per-variant edit lists. Each edit is a short index and a byte value,
	 * hence 3 bytes when skipped. An edit list's length is its unsigned byte when nonzero,
	 * otherwise a following short.
	 */
	public static final void readDiffImage(PlatformResource r,
			PlatformImage[] images, byte[] imagePalettes, int imageOffset,
			int createCv) {
		
		final int FLAG_DIFF_FORMAT = 1 << 1;
		
		byte flag = r.readByte();

		short paletteLen = r.readShort();
		
		short cvBit = 0;
		
		byte[] basePal;
		
		boolean isSingleVariant = true;
		
		// A single-variant image always creates variant 0.
		if ((flag & FLAG_DIFF_FORMAT) == 0) {
			createCv = 0;
		} else {
			isSingleVariant = false;
		}
		
		// A zero palette length reads nothing more and leaves images and imagePalettes untouched.
		if (paletteLen != 0) {

			basePal = new byte[paletteLen];

			r.readFully(basePal);
			
			final int totalVariants = (isSingleVariant ? 1 : r.readShort());
			
			// Only diff-format records reach this branch, since single-variant ones had createCv
			// set to 0; every variant goes into consecutive slots from imageOffset.
			if (createCv < 0) {
				
				int currentImageOffset = imageOffset; 
				
				final byte[] pal = new byte[paletteLen];
				
				for (int cv = 0; cv < totalVariants; ++cv) {
					cvBit |= 1 << (cv + Utils.IMG_COLOR_VARIANT_0_BIT);
					
					// Each variant restarts from the base palette, so its edits never build on an
					// earlier variant's.
					Platform.arraycopy(basePal, 0, pal, 0, basePal.length);

					if (cv > 0) {
						
						int cvFlag = r.readUnsignedByte();
						
						final int len = (cvFlag == 0 ? r.readShort() : cvFlag);
						
						for (int i = 0; i < len; ++i) {
							pal[r.readShort()] = r.readByte();
						}
					}
					
					// Filled slots are kept, but the variant's edits are still read, so the stream
					// stays in step.
					if (images[currentImageOffset] == null) {
						images[currentImageOffset] = Platform.createImage(0, pal,
								0, pal.length);
					}
					
					++currentImageOffset;
				}
				
			} else {
				
				// Builds only variant createCv: earlier edit lists are skipped, its own edits are
				// applied to basePal, and later lists are skipped so the stream ends at the next
				// record.
				if (createCv > 0) {

					for (int i = 1; i < createCv; ++i) {
					
						int cvFlag = r.readUnsignedByte();
						
						final int len = (cvFlag == 0 ? r.readShort()
								: cvFlag);

						r.skipBytes(3 * len);
					}

					int cvFlag = r.readUnsignedByte();
					
					final int len = (cvFlag == 0 ? r.readShort() : cvFlag);

					for (int i = 0; i < len; ++i) {
						basePal[r.readShort()] = r.readByte();
					}
				}
				
				cvBit |= 1 << (createCv + Utils.IMG_COLOR_VARIANT_0_BIT);
				
				final int imgIndex = imageOffset + createCv;
				
				if (images[imgIndex] == null) {
					
					images[imgIndex] = Platform.createImage(0, basePal, 0,
							basePal.length);
				}
				
				for (int i = createCv + 1; i < totalVariants; ++i) {
					int cvFlag = r.readUnsignedByte();
					final int len = (cvFlag == 0 ? r.readShort() : cvFlag);
					r.skipBytes(len * 3);
				}
			}
			
			// The entry holds the variant count in its low bits plus the mirror bit; a
			// single-variant record stores 1.
			imagePalettes[imageOffset] = (byte) (totalVariants);
			
			imagePalettes[imageOffset] |= cvBit;
			
			if ((flag & 0x04) != 0) {
				imagePalettes[imageOffset] |= IMG_HAS_HORIZONTAL_MIRROR;
			}
		}
	}

	/**
	 * A record with N variants fills N consecutive slots, so i advances by the stored variant
	 * count (its low 7 bits, without the mirror flag), at least 1.
	 */
	public static final void readImages(PlatformResource r,
			PlatformImage[] images, byte[] imagePalettes, int numImages) {
		// numImages counts slots, not records.
		int i;
		for (i = 0; i < numImages;) {
			Debug.log(256, "readingImage:" + i);
			readDiffImage(r, images, imagePalettes, i, -1);
			int numCv = imagePalettes[i] & IMG_TOTAL_COLOR_VARIANT_MASK;
			i += Math.max(1, numCv);
		}
		Debug.log(256, "readingImagesDone.");
	}

	public static final int readInt(byte[] data, int pos) {
		// Big-endian: the first byte is the most significant.
		int n = (data[pos++] & 0xFF) << 24;
		n |= (data[pos++] & 0xFF) << 16;
		n |= (data[pos++] & 0xFF) << 8;
		n |= (data[pos++] & 0xFF) << 0;
		return n;
	}

	public final static int readInt24(PlatformResource inputStream) {
		// Three bytes, high first, give an unsigned 24-bit value.
		int value = (inputStream.readByte() & 255) << 16;
		value |= (inputStream.readByte() & 255) << 8;
		value |= (inputStream.readByte() & 255) << 0;
		return value;
	}

	public static final int[] readIntArray(PlatformResource r) {
		short length;

		// The count is a signed short and each element a 4-byte int.
		length = r.readShort();
		int[] intArray = new int[length];
		for (int i = 0; i < length; i++) {
			intArray[i] = r.readInt();
		}

		return intArray;
	}

	public static final int[] readIntArray(byte[] data, int pos) {
		// An unsigned 16-bit count followed by big-endian 4-byte ints.
		int length = Utils.readUnsignedShort(data, pos);
		pos += 2;

		int[] retAry = new int[length];

		for (int i = 0; i < length; ++i, pos += 4) {
			retAry[i] = Utils.readInt(data, pos);
		}

		return retAry;
	}

	public final static short readShort(byte[] data, int ofs) {
		// Big-endian; the cast keeps the sign of bit 15.
		int i = (data[ofs++] & 0xFF) << 8;
		i |= (data[ofs++] & 0xFF) << 0;
		return (short) i;
	}

	public static final short[] readShortArray(PlatformResource r) {
		short length = r.readShort();
		short[] shortArray = new short[length];
		for (int i = 0; i < length; i++) {
			shortArray[i] = r.readShort();
		}

		return shortArray;
	}

	public static final short[] readShortArray(byte[] data, int pos) {
		int length = Utils.readUnsignedShort(data, pos);
		pos += 2;

		short[] retAry = new short[length];

		for (int i = 0; i < length; ++i, pos += 2) {
			retAry[i] = Utils.readShort(data, pos);
		}

		return retAry;
	}

	public static final int[] readShortArray2Ints(PlatformResource r) {
		short length = r.readShort();
		int[] intArray = new int[length];
		for (int i = 0; i < length; i++) {
			// Each short is widened with its sign kept, so 0xFFFF becomes -1.
			intArray[i] = r.readShort();
		}

		return intArray;
	}

	public static final String[] readStrings(PlatformResource r) {
		short size = r.readShort();

		String[] strArray = new String[size];
		for (int i = 0; i < strArray.length; ++i) {
			// Each entry is read with readUTF, preceded by a signed short count.
			strArray[i] = r.readUTF();
		}

		return strArray;
	}

	public final static int readUnsignedByte(byte b[], int ofs) {
		return b[ofs] & 0xFF;
	}

	public final static int readUnsignedShort(byte[] data, int pos) {
		// Masks off the sign, giving 0..65535.
		return readShort(data, pos) & 0xffff;
	}

	public static void remove(Object[] array, int count, int index) {
		// count must be at least 1; later items shift down one place and the freed last slot is
		// cleared, and the caller decrements count.
		final int last = count - 1;

		if (index != last) {
			Platform.arraycopy(array, index + 1, array, index, last - index);
		}

		array[last] = null;
	}

	public static Object[] remove(Object[] array, int count, Object obj) {
		for (int i = 0; i < count; i++) {
			// Matches by identity (==) and removes only the first match; the same array comes back
			// whether or not anything was removed.
			if (obj == array[i]) {
				remove(array, count, i);
				break;
			}
		}

		return array;
	}

	/**
	 * Reverses the first len entries in place.
	 */
	public static final void reverse(int[] array, int len) {

		// Swaps from both ends toward the middle; an odd len leaves the centre entry in place.
		for (int i = 0, maxIndx = len - 1, mid = len >> 1; i < mid; ++i, --maxIndx) {
			final int t = array[i];
			array[i] = array[maxIndx];
			array[maxIndx] = t;
		}
	}

	public static final int setFlag(int flags, int i, boolean truth) {
		// Clears bit i, then sets it again when truth is true.
		return (flags & (~(1 << i))) | ((truth ? 1 : 0) << i);
	}

	/**
	 * Orders indices so that values[indices[k]] ascends; values itself is not moved.
	 */
	public static final void sort(int[] indices, int[] values, int len) {
		// insertion sort
		for (int i = 0; i < len; i++) {
			final int x = values[indices[i]];
			for (int j = i; j >= 1; --j) {
				// Using >= moves a later entry past earlier equal ones, so equal values end up in
				// reverse arrival order: values {5,5} with indices {0,1} become {1,0}.
				if (values[indices[j - 1]] >= x) {
					final int t = indices[j];
					indices[j] = indices[j - 1];
					indices[j - 1] = t;
				} else {
					break;
				}
			}
		}
	}

	private static void toHex(char[] s, int offset, int count, long value) {
		// Writes the low count*4 bits most significant digit first: 0xAB with count 4 gives
		// "00ab".
		for (int i = count - 1; i >= 0; --i, ++offset) {
			int c = (int) ((value >>> (i * 4))) & 0xF;
			s[offset] = hexDigits.charAt(c);
		}
	}

	public static final int wrap(int value, int min, int max) {
		// Out-of-range values jump to the opposite end rather than wrapping by the overshoot:
		// wrap(12, 0, 9) gives 0, not 2.
		return (value >= min ? (value > max ? min : value) : max);
	}

	public static final void writeInt(byte[] data, int pos, int value) {
		// Big-endian, matching readInt.
		data[pos++] = (byte) ((value >>> 24) & 0xFF);
		data[pos++] = (byte) ((value >>> 16) & 0xFF);
		data[pos++] = (byte) ((value >>> 8) & 0xFF);
		data[pos++] = (byte) ((value >>> 0) & 0xFF);
	}

	public static final void writeShort(byte[] data, int pos, int value) {
		// Big-endian, matching readShort; only the low 16 bits are written.
		data[pos++] = (byte) ((value >>> 8) & 0xFF);
		data[pos++] = (byte) ((value >>> 0) & 0xFF);
	}
}
