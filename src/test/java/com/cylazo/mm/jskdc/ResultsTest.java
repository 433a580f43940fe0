package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import cn.cmgame.billing.api.Billing;

/**
 * The results of an activated game: after the finish the results show (no
 * activation prompt); leaving them (X) saves the race (RMS1) and, third of three on easy,
 * earns medium on this map, whose difficulty choice opens again.
 */
public class ResultsTest extends AppTest {

	@Test
	public void leavingTheResultsSavesTheRaceAndEarnsMedium() {
		Billing.activated();
		toMainMenu();
		byte[] stats = Platform.readRecord(1);
		toRace();
		closeGuide();
		waitFor("results", () -> Main.jieshub, 30000);
		assertFalse(Game.enterPay_bool);
		assertEquals(2, GameCommon.player.racePos);
		waitFor("results complete", () -> Game.tongjib, 5000);
		assertFalse(Main.moshinandu[0][0]);

		Start.play("tap 405 240");
		waitFor("difficulty form", () -> GMain.runCmd == 2 && GMain.activeForm == app().diffForm, 5000);
		assertTrue(Main.moshinandu[0][0]);
		assertFalse(Main.moshinandu[0][1]);
		assertFalse(Arrays.equals(stats, Platform.readRecord(1)));
		// medium is open now
		Start.play("tap 240 160");
		waitFor("medium race", () -> Game.instance != null && GMain.runCmd != 2, 10000);
		assertEquals(1, GameCommon.difficulty);
	}
}
