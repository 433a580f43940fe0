package com.cylazo.mm.jskdc;

import javax.microedition.lcdui.Graphics;

/**
 * Passes each call on to the canvas Graphics g, which PlatformCanvas.paint sets every frame. Image
 * arguments are unwrapped to their MIDP image; a null image is the caller's, as with Graphics.
 */
public class PlatformGraphics
{
	public Graphics g;

	public PlatformGraphics()
	{
	}

	public void setClip(int x, int y, int width, int height)
	{
		g.setClip(x, y, width, height);
	}

	public void setColor(int rgb)
	{
		g.setColor(rgb);
	}

	public void fillRect(int x, int y, int width, int height)
	{
		g.fillRect(x, y, width, height);
	}

	public void drawRect(int x, int y, int width, int height)
	{
		g.drawRect(x, y, width, height);
	}

	public void drawLine(int x1, int y1, int x2, int y2)
	{
		g.drawLine(x1, y1, x2, y2);
	}

	public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3)
	{
		g.fillTriangle(x1, y1, x2, y2, x3, y3);
	}

	public void drawString(String str, int x, int y, int anchor)
	{
		g.drawString(str, x, y, anchor);
	}

	public void drawImage(PlatformImage img, int x, int y, int anchor)
	{
		g.drawImage(img.image, x, y, anchor);
	}

	public void drawRegion(PlatformImage src, int x_src, int y_src, int width, int height, int transform, int x_dest, int y_dest, int anchor)
	{
		g.drawRegion(src.image, x_src, y_src, width, height, transform, x_dest, y_dest, anchor);
	}

	public void translate(int x, int y)
	{
		g.translate(x, y);
	}

	public int getTranslateX()
	{
		return g.getTranslateX();
	}

	public int getTranslateY()
	{
		return g.getTranslateY();
	}
}
