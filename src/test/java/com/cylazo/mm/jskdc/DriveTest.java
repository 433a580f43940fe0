package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cn.cmgame.billing.api.Billing;

/**
 * Drive: steer left and right, spend nitro (the count falls, the gauge refills
 * below 3), take the bonus box and use its shield, pick up the mascot, hit the obstacle, while
 * the opponents race; the one lap ends the race. A new player has no nitro, so this player buys
 * one in the race's shop (paid).
 */
public class DriveTest extends AppTest {

	@Test
	public void aRaceDrivenToTheFinish() {
		Billing.pay();
		toMainMenu();
		toRace();
		closeGuide();
		Game game = Game.instance;
		Racer player = GameCommon.player;
		assertEquals(0, Main.danqinum);
		Start.play("tap 452 117");
		waitFor("shop", () -> GMain.runCmd == 15, 3000);
		Start.play("tap 194 158; tap 194 158");
		waitFor("a nitro", () -> Main.danqinum == 1, 5000);
		Start.play("tap 450 290");
		waitFor("the race", () -> GMain.runCmd == 3, 3000);
		waitFor("start", () -> game.raceFrames > 0, 8000);
		int[] oppStart = { game.opponents[0].prevRPIdx, game.opponents[1].prevRPIdx };

		// a racer boosting from three charges counts what is left and recharges
		Racer full = new Racer((byte) 0, (byte) 0);
		full.boostPct = 3 * 6553600;
		full.processBoost();
		full.useBoost();
		while (full.has(0x1000)) {
			full.processBoost();
		}
		assertEquals(1, full.boostCnt);
		int pct = full.boostPct;
		full.processBoost();
		assertTrue(full.boostPct > pct);

		press(60, 150);
		waitFor("steering left", () -> player.steer < 0, 2000);
		release(60, 150);
		press(420, 150);
		waitFor("steering right", () -> player.steer > 0, 2000);
		release(420, 150);

		int gauge = GameCommon.zanqi;
		Start.play("tap 455 290");
		waitFor("boost", () -> Main.danqinum == 0 && player.has(0x1000), 2000);
		// below 3 the gauge fills towards the next nitro
		waitFor("gauge filling", () -> GameCommon.zanqi > gauge + 5, 3000);

		waitFor("bonus box", () -> player.bonusRole == 20, 5000);
		Start.play("tap 25 295");
		waitFor("shield", () -> player.bonusRole == 0 && player.has(0x200), 2000);

		waitFor("mascot", () -> game.mickeys == 1, 15000);
		waitFor("obstacle hit", () -> player.collisionFrames > 0 && !player.has(0x200), 15000);
		waitFor("finish", () -> GameCommon.finito, 10000);
		assertEquals(1, game.totalLapsCount);
		// both opponents came round ahead of the player
		assertEquals(2, player.racePos);
		assertTrue(game.opponents[0].prevRPIdx > oppStart[0] + 50);
		assertTrue(game.opponents[1].prevRPIdx > oppStart[1] + 50);
	}
}
