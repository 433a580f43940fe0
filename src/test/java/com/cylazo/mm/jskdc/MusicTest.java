package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 14: music on/off from the main menu, the pause menu and the race HUD. */
public class MusicTest extends AppTest {

	/** The music icon's colours: on, off. */
	static final int ON = 0xff2e7d32, OFF = 0xff37474f;

	/**
	 * Waits for the icon drawn in the current state (its corner px,py), taps it at x,y, then
	 * Main.soundb has flipped and the icon shows the other state.
	 */
	static void toggle(String where, int x, int y, int px, int py) {
		boolean on = Main.soundb;
		waitFor(where + " icon", () -> Start.shot(where).getPixel(px, py) == (on ? ON : OFF), 3000);
		Start.play("tap " + x + " " + y);
		assertEquals(where, !on, Main.soundb);
		waitFor(where + " icon flipped", () -> Start.shot(where).getPixel(px, py) == (on ? OFF : ON), 3000);
	}

	@Test
	public void musicTogglesOnTheMenuThePauseMenuAndTheHud() {
		toMainMenu();
		toggle("music-menu", 33, 293, 15, 300);
		toRace();
		waitFor("guide", () -> GameCommon.press5 != null, 5000);
		Start.play("tap 240 160");
		waitFor("guide closed", () -> GameCommon.press5 == null, 2000);

		Start.play("tap 315 35");
		waitFor("pause menu", () -> GMain.activeForm == Main.gameMenu && Main.system && GMain.runCmd == 2, 3000);
		toggle("music-pause", 400, 110, 385, 95);
		Start.play("tap 142 209");
		waitFor("race again", () -> GMain.runCmd == 3 && !GameCommon.paused, 3000);
		toggle("music-hud", 245, 35, 225, 55);
	}
}
