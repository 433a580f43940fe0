// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Font (MIDP 2.0) on an android.graphics.Paint: small 14 px,
// medium 16 px, large 20 px; bold by style.
package javax.microedition.lcdui;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public final class Font {
	public static final int STYLE_PLAIN = 0;
	public static final int STYLE_BOLD = 1;
	public static final int SIZE_SMALL = 8;
	public static final int SIZE_MEDIUM = 0;
	public static final int SIZE_LARGE = 16;
	public static final int FACE_SYSTEM = 0;
	public static final int FACE_PROPORTIONAL = 64;

	private static final Map<Integer, Font> fonts = new HashMap<Integer, Font>();

	final Typeface typeface;
	final float textSize;
	// Measures only; Graphics draws with a Paint of its own.
	private final Paint paint = new Paint();
	private final int height;
	private final int baseline;

	private Font(int style, int size) {
		typeface = Typeface.defaultFromStyle((style & STYLE_BOLD) != 0 ? Typeface.BOLD : Typeface.NORMAL);
		textSize = size == SIZE_SMALL ? 14 : size == SIZE_LARGE ? 20 : 16;
		paint.setAntiAlias(true);
		paint.setTypeface(typeface);
		paint.setTextSize(textSize);
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		height = fm.descent - fm.ascent;
		baseline = -fm.ascent;
	}

	/**
	 * Any face, style and size are accepted, and the face is ignored, unlike MIDP, whose getFont
	 * throws IllegalArgumentException for a value it does not define.
	 */
	public static Font getFont(int face, int style, int size) {
		Integer key = (face << 16) | (style << 8) | size;
		synchronized (fonts) {
			Font font = fonts.get(key);
			if (font == null) {
				font = new Font(style, size);
				fonts.put(key, font);
			}
			return font;
		}
	}

	public int getHeight() {
		return height;
	}

	public int getBaselinePosition() {
		return baseline;
	}

	public int charWidth(char ch) {
		return charsWidth(new char[] { ch }, 0, 1);
	}

	public int charsWidth(char[] ch, int offset, int length) {
		synchronized (paint) {
			return (int) Math.ceil(paint.measureText(ch, offset, length));
		}
	}

	public int stringWidth(String str) {
		synchronized (paint) {
			return (int) Math.ceil(paint.measureText(str));
		}
	}
}
