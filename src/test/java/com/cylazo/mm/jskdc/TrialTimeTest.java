package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The trial's gate: a new player, unpaid, passes the intro to the main
 * menu and may race, but 30 s after entering the race the start-SMS pay screen replaces it, and
 * the trial counts as used (record store RMS3).
 */
public class TrialTimeTest extends AppTest {

	@Test
	public void theTrialRaceGivesWayToThePayScreenAfter30s() {
		toMainMenu();
		assertFalse(GMain.isFreeGame);
		assertFalse(GMain.sms_start.isComplete());
		toRace();
		closeGuide();
		Main app = app();
		assertFalse(app.hasTried);
		assertNull(Platform.readRecord(3));
		// the race runs (and ends, unpaid, on the activation prompt) until the trial's 30 s are up
		waitFor("pay screen", () -> GMain.runCmd != 3, 40000);
		long raced = Platform.clock() - app.firstEnterGameTime;
		assertEquals(7, GMain.runCmd);
		assertEquals(7, GMain.actScreen);
		assertTrue("after " + raced + " ms", raced >= 30000);
		assertTrue(app.hasTried);
		// the used trial is stored (RMS3: hasTried)
		assertArrayEquals(new byte[] { 1 }, Platform.readRecord(3));
	}
}
