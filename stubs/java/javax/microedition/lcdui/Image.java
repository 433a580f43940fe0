// Stand-in for the J2ME API as the Meteoroid runtime supplies it on Android:
// javax.microedition.lcdui.Image (MIDP 2.0) on an ARGB_8888 android.graphics.Bitmap. Named
// images are the device's resources (DeviceManager.device); a name that names no resource
// gives null.
package javax.microedition.lcdui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.IOException;
import java.io.InputStream;

import org.meteoroid.core.DeviceManager;

public class Image {
	final Bitmap bitmap;

	private Image(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	private static BitmapFactory.Options options() {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		return options;
	}

	private static Image decoded(Bitmap b) {
		if (b.getConfig() != Bitmap.Config.ARGB_8888) {
			b = b.copy(Bitmap.Config.ARGB_8888, false);
		}
		return new Image(b);
	}

	// A mutable image, white.
	public static Image createImage(int width, int height) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException(width + "x" + height);
		}
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		return new Image(b);
	}

	public static Image createImage(String name) throws IOException {
		InputStream in = DeviceManager.device.getResourceAsStream(name);
		if (in == null) {
			// MIDP throws IOException here instead of returning null.
			return null;
		}
		try {
			return createImage(in);
		} finally {
			in.close();
		}
	}

	public static Image createImage(InputStream stream) throws IOException {
		Bitmap b = BitmapFactory.decodeStream(stream, null, options());
		if (b == null) {
			throw new IOException("cannot decode image");
		}
		return decoded(b);
	}

	public static Image createImage(byte[] imageData, int imageOffset, int imageLength) {
		Bitmap b = BitmapFactory.decodeByteArray(imageData, imageOffset, imageLength, options());
		if (b == null) {
			throw new IllegalArgumentException("cannot decode image");
		}
		return decoded(b);
	}

	public static Image createImage(Image image, int x, int y, int width, int height, int transform) {
		// The region is not checked against the source's bounds, where MIDP throws
		// IllegalArgumentException; pixels outside the source come out transparent in the new
		// bitmap.
		boolean swap = (transform & 4) != 0;
		Bitmap b = Bitmap.createBitmap(swap ? height : width, swap ? width : height, Bitmap.Config.ARGB_8888);
		new Graphics(b).drawRegion(image, x, y, width, height, transform, 0, 0, Graphics.TOP | Graphics.LEFT);
		return new Image(b);
	}

	public static Image createRGBImage(int[] rgb, int width, int height, boolean processAlpha) {
		return new Image(Graphics.bitmapOf(rgb, 0, width, width, height, processAlpha));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height) {
		bitmap.getPixels(rgbData, offset, scanlength, x, y, width, height);
	}
}
