package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The trial once used (a restart uses it): the next race gives way to the start-SMS
 * pay screen at once; sending never succeeds; cancelling leads to the failure screen, then the
 * continue screen, and back to the pay screen (keys: soft left 14 sends or confirms, soft right
 * 15 cancels).
 */
public class TrialUsedTest extends AppTest {

	@Test
	public void aUsedTrialShowsThePayScreenAtOnceAndItNeverSucceeds() {
		toMainMenu();
		toRace();
		closeGuide();
		Game first = Game.instance;
		Start.play("tap 315 35");
		waitFor("pause menu", () -> GMain.activeForm == GMain.gameMenu && Main.system, 3000);
		Start.play("tap 247 209");
		waitFor("pay screen", () -> Game.instance != first && GMain.runCmd == 7, 10000);
		long raced = Platform.clock() - app().firstEnterGameTime;
		assertTrue("after " + raced + " ms", raced < 5000);
		assertTrue(Game.instance.raceFrames < -30);

		// send: "sending..." that never ends
		Start.play("key soft_left");
		waitFor("sending", () -> PlatformCgCanvas.forSendingCtr != 0, 2000);
		Start.play("wait 1000");
		assertEquals(7, GMain.runCmd);
		assertNotEquals(8, GMain.actScreen);

		// cancel: failure, then continue, then the pay screen again
		Start.play("key soft_right");
		waitFor("failure screen", () -> GMain.actScreen == 9, 2000);
		Start.play("key soft_left");
		// it takes a key once it has been shown five times
		waitFor("continue screen", () -> GMain.actScreen == 10 && GMain.introProgress > 4, 2000);
		Start.play("key star");
		waitFor("pay screen again", () -> GMain.actScreen == 7, 2000);
		assertEquals(0, PlatformCgCanvas.forSendingCtr);
	}
}
