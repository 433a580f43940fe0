package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: music on/off from the main menu, the pause menu and the race HUD. */
public class MusicTest extends AppTest {

	/** Taps x,y; Main.soundb flips and the icon under the tap changes. */
	static void toggle(String where, int x, int y) {
		boolean on = Main.soundb;
		int icon = Start.shot(where).getPixel(x, y);
		Start.play("tap " + x + " " + y);
		assertEquals(where, !on, Main.soundb);
		waitForNewPixel(where, x, y, icon, 3000);
	}

	@Test
	public void musicTogglesOnTheMenuThePauseMenuAndTheHud() {
		toMainMenu();
		waitForMenuDrawn();
		toggle("music-menu", 33, 293);
		toRace();
		waitFor("guide", () -> GameCommon.press5 != null, 5000);
		Start.play("tap 240 160");
		waitFor("guide closed", () -> GameCommon.press5 == null, 2000);

		Start.play("tap 315 35");
		waitFor("pause menu", () -> GMain.activeForm == Main.gameMenu && Main.system && GMain.runCmd == 2, 3000);
		Start.turn(300);
		toggle("music-pause", 400, 110);
		Start.play("tap 142 209");
		waitFor("race again", () -> GMain.runCmd == 3 && !GameCommon.paused, 3000);
		Start.turn(300);
		toggle("music-hud", 245, 35);
	}
}
