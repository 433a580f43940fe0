/*
 * Opens the achievements grid from the main menu, taps a cell and closes it again. Progress is
 * judged by the pixel at 72,110, which must change when the grid draws and return to the menu's
 * colour at the end, and by Main.cjid and the description strip for the tapped cell.
 */
package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;

/** Job 11: the achievements grid opens from the main menu, a tapped cell is described, and it closes. */
public class AchievementsTest extends AppTest {

	/** The description line under the grid. */
	static int description(Bitmap shot) {
		// Reads 280x22 pixels from 100,262, row by row with stride 280, and hashes them so two
		// shots compare as one int.
		int[] line = new int[280 * 22];
		shot.getPixels(line, 0, 280, 100, 262, 280, 22);
		return Arrays.hashCode(line);
	}

	@Test
	public void theGridDescribesTheTappedCellAndCloses() {
		toMainMenu();
		waitForMenuDrawn();
		int menu = Start.shot("ach-menu").getPixel(72, 110);
		Start.play("tap 410 296");
		waitFor("achievements", () -> Main.chengjiub, 2000);
		waitForNewPixel("ach-grid", 72, 110, menu, 3000);
		assertEquals(0, Main.cjid);
		// The grid's pixel at 124,180 is kept so the test can wait for it to change after the cell
		// tap.
		int frame7 = Start.shot("ach-grid").getPixel(124, 180);
		int first = description(Start.shot("ach-grid"));

		Start.play("tap 150 150");
		assertEquals(6, Main.cjid);
		waitForNewPixel("ach-7", 124, 180, frame7, 3000);
		assertNotEquals(first, description(Start.shot("ach-7")));

		Start.play("tap 25 295");
		assertFalse(Main.chengjiub);
		waitFor("main menu again", AppTest::onMainMenu, 2000);
		waitFor("main menu drawn", () -> Start.shot("ach-closed").getPixel(72, 110) == menu, 3000);
	}
}
