package com.cylazo.mm.jskdc;

import javax.microedition.lcdui.Image;

/**
 * Wraps one MIDP image. Callers pass image on to Graphics and Image methods themselves.
 */
public class PlatformImage
{
	public Image image;
	/** Set by Platform.createOffscreenImage; nothing reads it. */
	public boolean mutable;

	public PlatformImage(Image image)
	{
		this.image = image;
	}

	public int getWidth()
	{
		return image.getWidth();
	}

	public int getHeight()
	{
		return image.getHeight();
	}

	public void getRGB(int[] rgbData, int offset, int scanlength, int x, int y, int width, int height)
	{
		image.getRGB(rgbData, offset, scanlength, x, y, width, height);
	}
}
