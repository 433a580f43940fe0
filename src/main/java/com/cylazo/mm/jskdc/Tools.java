package com.cylazo.mm.jskdc;

import javax.microedition.lcdui.Graphics;

public final class Tools
{
    // The 480x320 screen: drawSMS shades it whole, in four strips of 480 x 80 from this buffer.
    public static int WIDTH = 480;
    public static int HEIGHT = 320;

    /**
     * Sized once at class load from the initial WIDTH and HEIGHT: 480 * (320 >> 2) = 38400 ints.
     * Assigning WIDTH or HEIGHT later does not resize it.
     */
    public static int pointData[] = new int[WIDTH * (HEIGHT >> 2)];
    /**
     * Writes pointData[pos] to pointData[pos + 9]; pos is passed by value, so the caller advances
     * its own copy.
     */
    public static void fill10(int pos, int value)
    {
        // this loop was unrolled 10 times
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
    }

    /**
     * Writes pointData[pos] to pointData[pos + 99]; pos + 100 must not exceed pointData.length.
     */
    public static void fill100(int pos, int value)
    {
        // this loop was unrolled 100 times
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
        pointData[pos++] = value;
    }

    /**
     * Fills the whole buffer with color, whatever the rectangle's size, then blits it. isAlpha is
     * not read. drawRGB gets processAlpha true, so the top byte of color sets the transparency.
     */
    public static void drawAlphaRect(final Graphics g, int color, final int x, final int y, final int w, final int h, boolean isAlpha)
    {
        boolean bigDraw = false;
        // Number of full-width rows the buffer holds: 80 with the default sizes.
        int lineCnt = HEIGHT >> 2;

        // too large for the buffer: draw in four horizontal strips
        if((h > lineCnt) && (w == WIDTH) || ((w * h) > pointData.length))
        {
            bigDraw = true;
        }

        // With the default sizes maxCnt is 38400: 38 passes of 1000, then four blocks of 100
        // starting at 38000; the 10 and 1 steps find nothing left.
        final int maxCnt = WIDTH * lineCnt;
        int pos = 0;
        int loop = maxCnt / 1000;
        int adds = 0;
        int temp = 0;

        while(loop-- > 0)
        {
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
            fill100(pos, color);
            pos += 100;
        }

        // Each stage restarts pos from maxCnt minus its remainder rather than carrying pos over
        // from the previous stage.
        temp = maxCnt % 1000;
        pos = maxCnt - temp;
        loop = temp / 100;
        while(loop-- > 0)
        {
            fill100(pos, color);
            pos += 100;
        }

        temp = maxCnt % 100;
        pos = maxCnt - temp;
        loop = temp / 10;

        while(loop-- > 0)
        {
            fill10(pos, color);
            pos += 10;
        }

        loop = temp = maxCnt % 10;
        pos = maxCnt - temp;
        while(loop-- > 0)pointData[pos++] = color;

        // Each strip is h >> 2 rows read from the start of the buffer, so h = 320 gives strips of
        // 80 rows at y, y + 80, y + 160 and y + 240. w * (h >> 2) must fit in 38400 or drawRGB
        // throws. In the single draw, w * h already fits.
        if(bigDraw)
        {
            for(int i = 0; i < 4; i++)
                g.drawRGB(pointData, adds, w, x, y + ((h >> 2) * i), w, h >> 2, true);
            // the last h & 3 rows, when h is not a multiple of four
            g.drawRGB(pointData, adds, w, x, y + ((h >> 2) * 4), w, h & 3, true);
        }
        else
            g.drawRGB(pointData, adds, w, x, y, w, h, true);
    }
}
