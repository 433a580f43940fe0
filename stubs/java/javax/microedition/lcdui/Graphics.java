// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Graphics (MIDP 2.0) on an android.graphics.Canvas: MIDP anchors,
// translate (added to every coordinate), a clip that setClip replaces (given in translated
// coordinates), opaque RGB colours, and the Sprite.TRANS_* transforms in drawRegion.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class Graphics {
	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;

	private final android.graphics.Canvas canvas;
	private final Paint fill = new Paint();
	private final Paint text = new Paint();
	private int saveCount;
	private int tx, ty;
	private Font font;

	Graphics(Bitmap bitmap) {
		canvas = new android.graphics.Canvas(bitmap);
		text.setAntiAlias(true);
		setColor(0);
		setFont(null);
		saveCount = canvas.save();
	}

	public void setColor(int rgb) {
		fill.setColor(0xFF000000 | rgb);
		text.setColor(0xFF000000 | rgb);
	}

	public void setFont(Font font) {
		if (font == null) {
			font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		}
		this.font = font;
		text.setTypeface(font.typeface);
		text.setTextSize(font.textSize);
	}

	public void setClip(int x, int y, int width, int height) {
		canvas.restoreToCount(saveCount);
		saveCount = canvas.save();
		canvas.clipRect(x + tx, y + ty, x + tx + width, y + ty + height);
	}

	public void translate(int x, int y) {
		tx += x;
		ty += y;
	}

	public int getTranslateX() {
		return tx;
	}

	public int getTranslateY() {
		return ty;
	}

	public void fillRect(int x, int y, int width, int height) {
		if (width <= 0 || height <= 0) {
			return;
		}
		canvas.drawRect(x + tx, y + ty, x + tx + width, y + ty + height, fill);
	}

	// As in MIDP, the outline covers width + 1 by height + 1 pixels.
	public void drawRect(int x, int y, int width, int height) {
		if (width < 0 || height < 0) {
			return;
		}
		fillRect(x, y, width + 1, 1);
		fillRect(x, y + height, width + 1, 1);
		fillRect(x, y, 1, height + 1);
		fillRect(x + width, y, 1, height + 1);
	}

	public void drawLine(int x1, int y1, int x2, int y2) {
		if (x1 == x2 || y1 == y2) {
			fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
		} else {
			canvas.drawLine(x1 + tx + 0.5f, y1 + ty + 0.5f, x2 + tx + 0.5f, y2 + ty + 0.5f, fill);
		}
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
		Path path = new Path();
		path.moveTo(x1 + tx, y1 + ty);
		path.lineTo(x2 + tx, y2 + ty);
		path.lineTo(x3 + tx, y3 + ty);
		path.close();
		canvas.drawPath(path, fill);
	}

	/**
	 * The anchor is not checked: VCENTER centres the text and an illegal anchor is used as given,
	 * where MIDP throws IllegalArgumentException for both.
	 */
	public void drawString(String str, int x, int y, int anchor) {
		int left = anchorX(x + tx, font.stringWidth(str), anchor);
		int top = anchorY(y + ty, font.getHeight(), anchor);
		canvas.drawText(str, left, top + font.getBaselinePosition(), text);
	}

	public void drawImage(Image img, int x, int y, int anchor) {
		Bitmap b = img.bitmap;
		canvas.drawBitmap(b, anchorX(x + tx, b.getWidth(), anchor), anchorY(y + ty, b.getHeight(), anchor), null);
	}

	// The anchor places the transformed region. Transforms 4..7 swap width and height.
	public void drawRegion(Image src, int x_src, int y_src, int width, int height, int transform,
			int x_dest, int y_dest, int anchor) {
		boolean swap = (transform & 4) != 0;
		int w = swap ? height : width;
		int h = swap ? width : height;
		int dx = anchorX(x_dest + tx, w, anchor);
		int dy = anchorY(y_dest + ty, h, anchor);
		// (u, v), the point in the region, goes to (a*u + b*v + c, d*u + e*v + f).
		int a, b, c, d, e, f;
		switch (transform) {
		case 1: // TRANS_MIRROR_ROT180
			a = 1; b = 0; c = 0; d = 0; e = -1; f = height;
			break;
		case 2: // TRANS_MIRROR
			a = -1; b = 0; c = width; d = 0; e = 1; f = 0;
			break;
		case 3: // TRANS_ROT180
			a = -1; b = 0; c = width; d = 0; e = -1; f = height;
			break;
		case 4: // TRANS_MIRROR_ROT270
			a = 0; b = 1; c = 0; d = 1; e = 0; f = 0;
			break;
		case 5: // TRANS_ROT90
			a = 0; b = -1; c = height; d = 1; e = 0; f = 0;
			break;
		case 6: // TRANS_ROT270
			a = 0; b = 1; c = 0; d = -1; e = 0; f = width;
			break;
		case 7: // TRANS_MIRROR_ROT90
			a = 0; b = -1; c = height; d = -1; e = 0; f = width;
			break;
		// A transform outside 0..7 is drawn untransformed here, where MIDP's drawRegion throws
		// IllegalArgumentException.
		default: // TRANS_NONE
			a = 1; b = 0; c = 0; d = 0; e = 1; f = 0;
			break;
		}
		Matrix m = new Matrix();
		m.setValues(new float[] {
				a, b, c - a * x_src - b * y_src + dx,
				d, e, f - d * x_src - e * y_src + dy,
				0, 0, 1 });
		canvas.save();
		// A source region that reaches past the image is not checked and draws only what lies
		// inside it, where MIDP throws IllegalArgumentException.
		canvas.clipRect(dx, dy, dx + w, dy + h);
		canvas.drawBitmap(src.bitmap, m, null);
		canvas.restore();
	}

	public void drawRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height,
			boolean processAlpha) {
		if (width <= 0 || height <= 0) {
			return;
		}
		canvas.drawBitmap(bitmapOf(rgbData, offset, scanlength, width, height, processAlpha), x + tx, y + ty, null);
	}

	// ARGB pixels as a bitmap; without processAlpha every pixel is opaque.
	static Bitmap bitmapOf(int[] rgb, int offset, int scanlength, int width, int height, boolean processAlpha) {
		int[] pixels = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int col = 0; col < width; col++) {
				int p = rgb[offset + row * scanlength + col];
				pixels[row * width + col] = processAlpha ? p : 0xFF000000 | p;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	private static int anchorX(int x, int width, int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		if ((anchor & RIGHT) != 0) {
			return x - width;
		}
		return x;
	}

	private static int anchorY(int y, int height, int anchor) {
		if ((anchor & VCENTER) != 0) {
			return y - height / 2;
		}
		if ((anchor & BOTTOM) != 0) {
			return y - height;
		}
		return y;
	}
}
