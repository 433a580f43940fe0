package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/**
 * An interruption during a race (the activity paused, then resumed) stops the
 * music and opens the pause menu; back in the app the music plays again (Main.soundb restored)
 * and the race waits in the pause menu.
 */
public class InterruptTest extends AppTest {

	@Test
	public void anInterruptionPausesTheRaceAndTheMusicComesBack() {
		toMainMenu();
		toRace();
		closeGuide();
		Game game = Game.instance;
		waitFor("start", () -> game.raceFrames > 0, 8000);
		assertTrue(Main.soundb);
		assertEquals(Player.STARTED, Main.musicPlayer.getState());

		Start.play("pause");
		waitFor("pause menu", () -> GMain.runCmd == 2 && GMain.activeForm == GMain.gameMenu && Main.system
				&& GameCommon.paused, 3000);
		assertEquals(Player.CLOSED, Main.musicPlayer.getState());
		int frames = game.raceFrames;

		Start.play("resume");
		waitFor("music again", () -> Main.musicPlayer.getState() == Player.STARTED, 3000);
		assertTrue(Main.soundb);
		Start.play("wait 300");
		assertTrue(Main.system && GameCommon.paused && GMain.activeForm == GMain.gameMenu);
		assertEquals(frames, game.raceFrames);
	}
}
