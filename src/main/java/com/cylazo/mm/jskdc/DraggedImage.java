/*
 * Draws a horizontal strip of images that the user drags sideways, one image per step, and reports
 * which image was tapped. pointerPressedFull records the press. pointerDraggedFull moves the strip
 * with the finger and steps the current index whenever the drag passes one slot width.
 * pointerReleasedFull either starts a slide to the next slot or, for a press that barely moved,
 * hit-tests the visible images. drawFullDragged must run every frame, because it both paints the
 * strip and advances the slide, committing the index change when the slide ends; index, x0, y0 and
 * anb are static, so all instances share them.
 */
package com.cylazo.mm.jskdc;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 拖动图片
 */
public class DraggedImage {

    /**
     * Press position, set by pointerPressedFull; pointerDraggedFull only moves the strip once x is
     * at least 10 pixels from x0.
     */
    public static int x0 = 0;
    public static int y0 = 0;

    /**
     * Cleared when a drag starts moving the strip; set again on press and when a slide with no
     * offset settles.
     */
    public static boolean anb;

    public static int index = 0;

    /**
     * Where the current drag is anchored; shifted by one slot width each time a drag steps the
     * index, so x - indexX stays within one slot.
     */
    int indexX;

    /**
     * Pixel offset added to every slot's x when drawing, following the finger during a drag and
     * the slide curve after release.
     */
    int indexX2;

    int xX;

    /**
     * Drag offset kept at release; its sign picks the slide direction.
     */
    int moveX;

    /**
     * True from release until the slide has finished.
     */
    boolean is_taiqi;

    /**
     * True while a press, drag or slide cycle is unfinished; a new press resets is_taiqi only when
     * this is false.
     */
    boolean is_taiqi2;

    int sX;

    int sW;

    float tempW;

    int time;

    int speed;

    int xW;

    int moveW;

    /**
     * Used only to work out the starting speed in pointerReleasedFull; the slide itself slows by
     * gravity.
     */
    float decel = 11;

    int gravity = 1;

    int initV0 = 45;

    int temp1;

    int temp2;

    int distance;

    int shuangBao;

    boolean is_jin1;

    boolean is_jin2;

    int indexX_1;

    int indexX2_1;

    int xX_1;

    int moveX_1;

    boolean is_taiqi_1;

    boolean is_taiqi2_1;

    int sX_1;

    int sW_1;

    float tempW_1;

    int tempX_1;

    int time_1;

    int speed_1;

    int xW_1;

    int moveW_1;

    float decel_1 = 11;

    int gravity_1 = 1;

    int initV0_1 = 45;

    int temp1_1;

    int temp2_1;

    int distance_1;

    int shuangBao_1;

    boolean is_jin1_1;

    boolean is_jin2_1;

    public static int[] mapkai = new int[8];
    public static int[] rolekai = new int[6];

    Image imgDragged[];

    int imgWIDTH;
    int indexX3;
    int indexY3;
    int jg;
    int max;
    int imgW;

    int[] imgID;

    boolean is_xh;
    boolean is_full;

    Image imgDragged_1[];

    int index_1;
    int imgWIDTH_1;
    int indexX3_1;
    int indexY3_1;
    int jg_1;
    int max_1;
    int imgW_1;

    int[] imgID_1;

    boolean is_xh_1;
    boolean is_full_1;

    /**************************************************************************************************************
     * 
     * @param imgDragged
     * @param index
     * @param imgWIDTH
     *            水平位置
     * @param indexY3
     *            垂直位置
     * @param jg
     *            两个图像间的距离
     * @param max
     *            显示的图像个数
     * @param is_xh
     * @param is_full
     */
    public DraggedImage(Image imgDragged[], int imgWIDTH, int indexY3, int jg,
	    int index, int max, boolean is_xh, boolean is_full) {
	this.imgDragged = imgDragged;
	this.index = index;
	this.imgWIDTH = imgWIDTH;
	// imgWIDTH is the strip's horizontal reference: with an odd max the middle image is centred on
	// it, with an even max the gap between the two middle images is centred on it.
	if (max % 2 == 0) {
	    indexX3 = this.imgWIDTH + jg / 2;
	} else {
	    indexX3 = this.imgWIDTH - this.imgDragged[this.index].getWidth() / 2;
	}
	this.indexY3 = indexY3;
	this.jg = jg;
	this.max = max;
	// Slot spacing uses this one width for every image.
	imgW = this.imgDragged[this.index].getWidth();
	imgID = new int[max + 2];
	this.is_xh = is_xh;
	this.is_full = is_full;

	imgDragged_1 = imgDragged;

	index_1 = index;
	imgWIDTH_1 = imgWIDTH;
	if (max % 2 == 0) {
	    indexX3_1 = imgWIDTH_1 + jg / 2;
	} else {
	    indexX3_1 = imgWIDTH_1 - imgDragged_1[index_1].getWidth() / 2;
	}
	indexY3_1 = indexY3;
	jg_1 = jg;
	max_1 = max;
	imgW_1 = imgDragged_1[index_1].getWidth();
	imgID_1 = new int[max + 2];
	is_xh_1 = is_xh;
	is_full_1 = is_full;
    }

    public void drawFullDragged(Graphics g, int flag) {
	// tempX is the left edge of slot 0, so slot max/2+1, which holds the current index, starts at
	// indexX3.
	tempX = (indexX3) - (imgW + jg) * (max / 2 + 1);

	// Fills slots 0..max+1 with image indices around the current one, wrapping once past either
	// end; for max 3, index 5 and 10 images this gives 3,4,5,6,7, with index 5 in slot 2.
	for (int i = 0; i < max + 2; i++) {
	    if (i < max) {
		temp1 = index - (max / 2 + 1) + i;
		if (temp1 < 0) {
		    temp1 = temp1 + imgDragged.length;
		}
		imgID[i] = temp1;
	    } else if (i == (max + 2) / 2) {
		imgID[i] = index;
	    } else {
		temp1 = index + i - (max + 2) / 2;
		if (temp1 > imgDragged.length - 1) {
		    temp1 = temp1 - imgDragged.length;
		}
		imgID[i] = temp1;
	    }
	}

	// Clips to slots 1..max, so slots 0 and max+1 only come into view while the strip is offset.
	g.setClip(tempX + jg + imgW, 0, (jg) * (max - 1) + (imgW) * (max), 1000);
	for (int i = 0; i < max + 2; i++) {
	    if (!is_xh && !is_full && ((i == 0 && index == max / 2)
		    || (i == max + 2 - 1 && index == imgDragged.length - 1
			    - max / 2))) {
		// outer slot beyond the end of a non-looping list stays empty
	    } else {
		g.drawImage(imgDragged[imgID[i]], indexX2 + tempX
			+ (jg + imgW) * i, indexY3
			- imgDragged[imgID[i]].getHeight(), Graphics.TOP | Graphics.LEFT);

		// A lock image from Main.imgsuo is drawn over images whose entry in mapkai (flag 0) or
		// rolekai (flag 1) is zero; both arrays are indexed by image index.
		if (flag == 0) {
		    if (!(mapkai[imgID[i]] != 0)) {
			g.drawImage(Main.imgsuo[0], indexX2 + tempX
				+ (jg + imgW) * i, indexY3
				- imgDragged[imgID[i]].getHeight() - 2,
				Graphics.TOP | Graphics.LEFT);
		    }
		} else if (flag == 1) {
		    if (!(rolekai[imgID[i]] != 0)) {
			g.drawImage(Main.imgsuo[1], indexX2 + tempX
				+ (jg + imgW) * i + 25, indexY3
				- imgDragged[imgID[i]].getHeight() + 20,
				Graphics.TOP | Graphics.LEFT);
		    }
		}
	    }
	}

	// Each frame the position follows speed*time - gravity*time*time/2 plus the released offset;
	// once it reaches moveW the strip resets and index moves one step the way it was dragged.
	if (is_taiqi) {
	    if (moveX > 0) {
		time++;
		// is_jin2 marks a bounce-back: pointerReleasedFull negated moveX and set moveW to 0, so
		// the strip returns to rest without changing index.
		if (is_jin2) {
		    indexX2 = speed * time - gravity * time * time / 2 - moveX;
		} else {
		    indexX2 = speed * time - gravity * time * time / 2 + moveX;

		}
		if (indexX2 >= moveW) {
		    time = 0;
		    indexX2 = 0;
		    moveX = 0;
		    is_taiqi2 = false;
		    indexX = 0;
		    if (is_jin2) {
			is_jin2 = false;
		    } else {
			index--;
			if (index == -1) {
			    index = imgDragged.length - 1;
			}
		    }
		}
	    } else if (moveX < 0) {
		time++;
		if (is_jin1) {
		    indexX2 = -(speed * time - gravity * time * time / 2) - moveX;
		} else {
		    indexX2 = -(speed * time - gravity * time * time / 2)
			    + moveX;

		}
		if (indexX2 <= -moveW) {
		    time = 0;
		    indexX2 = 0;
		    moveX = 0;
		    is_taiqi2 = false;
		    indexX = 0;
		    if (is_jin1) {
			is_jin1 = false;
		    } else {
			index++;
			if (index == imgDragged.length) {
			    index = 0;
			}
		    }
		}
	    } else {
		// Nothing to slide: clear the state and set anb again.
		time = 0;
		indexX2 = 0;
		moveX = 0;
		is_taiqi2 = false;
		indexX = 0;

		if (!anb) {
		    anb = true;
		}
	    }
	}
    }

    /**
     * Returns imgID[max], the last visible slot, or -1 if the table is too short.
     */
    public int getEndID() {

	if (imgID.length - 2 < 0) {
	    return -1;
	} else {
	    return imgID[imgID.length - 1 - 1];
	}
    }

    public int getMeID() {

	if (max - 1 < 0 || max - 1 >= imgID.length) {
	    return -1;
	} else {
	    return imgID[max];
	}
    }

    /**
     * Inclusive rectangle test, so points on the right and bottom edges count as inside.
     */
    public boolean getPointer(int x, int y, int x2, int y2, int w, int h) {
	if (x >= x2 && x <= x2 + w && y >= y2 && y <= y2 + h) {
	    return true;
	}
	return false;
    }

    /**
     * Returns the image in the first visible slot.
     */
    public int getStartID() {

	if (1 >= imgID.length) {
	    return -1;
	} else {
	    return imgID[1];
	}

    }

    public void pointerDraggedFull(int x, int y) {
	// Ignored while a slide runs or before the finger has moved 10 pixels from the press.
	if (!is_taiqi && Math.abs(x0 - x) >= 10) {
	    anb = false;
	    moveX = x - indexX;
	    indexX2 = moveX;
	    // Past one slot width the drag commits a step: index moves, indexX shifts by a slot and
	    // the offset is recomputed, so a long drag walks through the images one slot at a time. In
	    // a non-looping, non-full list this stops at index max/2 and length-1-max/2.
	    if (Math.abs(moveX) > imgW + jg) {
		if (moveX > 0) { // 拖入左边
		    if (is_xh || is_full || index != max / 2) {
		    } else {
			return;
		    }
		    index--;
		    if (index == -1) {
			index = imgDragged.length - 1;
		    }
		    indexX += imgW + jg;
		} else {
		    if (is_xh || is_full || index != imgDragged.length - 1
			    - max / 2) {
		    } else {
			return;
		    }
		    index++;
		    if (index == imgDragged.length) {
			index = 0;
		    }
		    indexX -= imgW + jg;
		}
		moveX = x - indexX;
		indexX2 = moveX;
	    }

	    // A full, non-looping list cannot be pulled past its first or last image.
	    if (!is_xh && is_full) {
		if (index == 0 && indexX2 > 0) {
		    moveX = 0;
		    indexX2 = 0;
		} else if (index == imgDragged.length - 1 && indexX2 < 0) {
		    moveX = 0;
		    indexX2 = 0;
		}
	    }
	}
    }

    public void pointerPressedFull(int x, int y) {
	x0 = x;
	y0 = y;
	anb = true;
	// A press during an unfinished slide leaves it running; otherwise it anchors a new drag at x.
	if (!is_taiqi2) {
	    is_taiqi = false;
	}
	if (!is_taiqi) {
	    is_taiqi2 = true;
	    indexX = x;
	}
    }

    /**
     * Left edge of slot 0, set in drawFullDragged; pointerReleasedFull hit-tests with the value
     * from the last frame.
     */
    int tempX;

    /**
     * 释放鼠标按钮操作
     * 
     * @param x
     * @param y
     */
    public int pointerReleasedFull(int x, int y) {
	int result = -1;
	if (!is_taiqi) {
	    is_taiqi = true;

	    // A normal release slides one slot; at the end of a non-looping list it bounces back
	    // instead, with moveW 0 and moveX negated.
	    moveW = imgW + jg;
	    if (moveX > 0) {
		if (is_xh || is_full || index != max / 2) {
		} else {
		    is_jin1 = true;
		    moveW = 0;
		    moveX = -moveX;
		}
	    } else {
		if (is_xh || is_full || index != imgDragged.length - 1
			- max / 2) {
		} else {
		    is_jin2 = true;
		    moveW = 0;
		    moveX = -moveX;
		}
	    }

	    // distance is what is left of the slot: for imgW 100, jg 20 and moveX 50 it is 70.
	    distance = imgW + jg - Math.abs(moveX);
	    if (is_jin1 || is_jin2) {
		distance = Math.abs(moveX);
	    }

	    // decel is 8 for images narrower than 320 pixels; continuing the example, speed = (70 +
	    // 32) / 8 + 1 = 13.75, cast to 13.
	    if (imgW < 320) {
		decel = 8;
	    } else {
		decel = 11;
	    }
	    // start speed for the slide that covers the remaining distance
	    speed = (int) ((distance + decel * decel / 2.0F) / decel + 1.0F);
	    speed = Math.abs(speed);

	    // A move under 6 pixels counts as a tap: the strip resets and the image index of the
	    // tapped slot is returned, else -1.
	    if (Math.abs(moveX) < 6) {
		is_jin1 = false;
		is_jin2 = false;
		indexX = 0;
		time = 0;
		indexX2 = 0;
		moveX = 0;
		is_taiqi2 = false;

		// Only slots 1 to max show when the strip is at rest.
		for (int i = 1; i <= max; i++) {
		    if (getPointer(x, y, indexX2 + tempX + (jg + imgW) * i,
			    indexY3 - imgDragged[imgID[i]].getHeight(),
			    imgDragged[imgID[i]].getWidth(),
			    imgDragged[imgID[i]].getHeight())) {
			return imgID[i];
		    }
		}
	    }
	}
	return result;
    }
}
