package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/**
 * Under the map carousel an unlocked map shows its position, best time (from
 * Game.bestTimes), mission and mission rule; a locked map shows none of these (a hint instead).
 * The lines are checked by where their white text ends on the screen.
 */
public class MapInfoTest extends AppTest {

	/** The last column of white text in the middle rows of the text line at y; x - 1 if none. */
	static int textEnd(Bitmap shot, int x, int y) {
		int end = x - 1;
		for (int j = y + 5; j < y + 13; j++) {
			for (int i = x; i < 385; i++) {
				int p = shot.getPixel(i, j);
				if ((p & 0xff) > 0xc0 && (p >> 8 & 0xff) > 0xc0 && (p >> 16 & 0xff) > 0xc0 && i > end) {
					end = i;
				}
			}
		}
		return end;
	}

	@Test
	public void theMapScreenShowsAnUnlockedMapsBestTimeAndMission() {
		toMainMenu();
		Start.play("tap 410 175");
		waitFor("map form", () -> GMain.activeForm == Main.mapForm, 5000);
		int frame = Main.currentFrame;
		waitFor("map form drawn", () -> Main.currentFrame > frame + 2, 3000);
		assertEquals(0, DraggedImage.index);
		assertEquals(1, DraggedImage.mapkai[0]);
		Bitmap shot = Start.shot("maps-unlocked");
		// the text's default font: SYSTEM, PLAIN, MEDIUM; the lines are 16 px apart
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		String[] lines = app().spr_map[0].clone();
		lines[1] += Game.getElapsedTimeString(GameCommon.bestTimes[0]);
		for (int k = 0; k < 4; k++) {
			int end = textEnd(shot, 125, 205 + 16 * k);
			int expected = 125 + font.stringWidth(lines[k]) - 2;
			assertTrue("line " + k + " \"" + lines[k] + "\" ends at " + end + ", not about " + expected,
					Math.abs(end - expected) <= 2);
		}

		// the next map is locked: no details
		Start.play("drag 300 120 160 120");
		waitFor("map 1", () -> DraggedImage.index == 1, 3000);
		int moved = Main.currentFrame;
		waitFor("map 1 drawn", () -> Main.currentFrame > moved + 20, 5000);
		assertEquals(0, DraggedImage.mapkai[1]);
		shot = Start.shot("maps-locked");
		for (int k = 0; k < 3; k++) {
			assertEquals("line " + k, 124, textEnd(shot, 125, 205 + 16 * k));
		}
	}
}
