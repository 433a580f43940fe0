package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Activation at the race's end, refused (the billing stand-in as it ships): the
 * race is left for the main menu, with no results, nothing saved and nothing unlocked.
 */
public class ActivationRefusedTest extends AppTest {

	@Test
	public void aRefusedActivationLeavesTheRaceForTheMainMenu() {
		toMainMenu();
		byte[] stats = Platform.readRecord(1);
		toRace();
		closeGuide();
		Game game = Game.instance;
		waitFor("finish", () -> GameCommon.finito, 25000);
		waitFor("activation prompt", () -> Game.enterPay_bool && game.pay_c3 > 10, 5000);
		Start.play("tap 240 290");
		waitFor("main menu", AppTest::onMainMenu, 5000);
		assertNull(GMain.game);
		assertFalse(Main.jieshub);
		assertEquals(0, PlatformCanvas.player_aim_k);
		assertEquals(0, Main.rolesuo[1]);
		assertEquals(0, Main.mapsuo[1]);
		assertFalse(Main.moshinandu[0][0]);
		// the race's stats are not saved (RMS1)
		assertArrayEquals(stats, Platform.readRecord(1));
	}
}
