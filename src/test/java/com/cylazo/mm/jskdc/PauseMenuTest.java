/*
 * Drives one race into the pause menu and through its buttons by screen taps. After each tap it
 * waits on game state, with pauseMenu as the resting state that every side trip must return to.
 */
package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * The pause menu from the race's HUD: it freezes the race; help, music, resume;
 * quit asks first (cancel keeps the menu), then confirmed leaves for the main menu. (Restart is
 * the way to the second race in GuideTest and TrialUsedTest.)
 */
public class PauseMenuTest extends AppTest {

	/**
	 * True only in the plain pause menu: its form is active, the race is paused, and neither help
	 * nor the quit question is open. Help and a cancelled quit must both come back to this.
	 */
	static boolean pauseMenu() {
		return GMain.runCmd == 2 && GMain.activeForm == GMain.gameMenu && Main.system && GameCommon.paused
				&& !Main.helpb && !Main.is_back;
	}

	@Test
	public void pauseMenuHelpMusicResumeAndQuit() {
		toMainMenu();
		toRace();
		closeGuide();
		Game game = Game.instance;
		waitFor("start", () -> game.raceFrames > 0, 8000);

		Start.play("tap 315 35");
		waitFor("pause menu", PauseMenuTest::pauseMenu, 3000);
		// An unchanged raceFrames over 300 ms of real time shows that the race is frozen while
		// paused.
		int frames = game.raceFrames;
		Start.play("wait 300");
		assertEquals(frames, game.raceFrames);

		Start.play("tap 340 110");
		waitFor("help", () -> Main.helpb, 2000);
		Start.play("tap 240 160");
		waitFor("help closed", PauseMenuTest::pauseMenu, 2000);

		boolean on = Main.soundb;
		Start.play("tap 400 110");
		waitFor("music switched", () -> Main.soundb != on, 2000);
		// The player's STARTED state must follow soundb each time it flips.
		assertEquals(Main.soundb, Main.musicPlayer.getState() == Player.STARTED);
		Start.play("tap 400 110");
		waitFor("music switched back", () -> Main.soundb == on, 2000);
		assertEquals(Main.soundb, Main.musicPlayer.getState() == Player.STARTED);

		Start.play("tap 142 209");
		waitFor("race again", () -> GMain.runCmd == 3 && !GameCommon.paused && !Main.system, 3000);
		waitFor("race running", () -> game.raceFrames > frames + 3, 3000);

		Start.play("tap 315 35");
		waitFor("pause menu", PauseMenuTest::pauseMenu, 3000);
		Start.play("tap 347 209");
		waitFor("quit asks", () -> Main.is_back, 2000);
		// The bottom-right tap cancels the quit question; the later bottom-left tap confirms it.
		Start.play("tap 440 280");
		waitFor("quit cancelled", PauseMenuTest::pauseMenu, 2000);
		Start.play("tap 347 209");
		waitFor("quit asks", () -> Main.is_back, 2000);
		Start.play("tap 40 280");
		waitFor("main menu", AppTest::onMainMenu, 5000);
		assertNull(GMain.game);
		assertFalse(GameCommon.paused);
	}
}
