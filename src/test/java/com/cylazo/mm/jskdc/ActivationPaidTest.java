/*
 * Starts with Billing.pay, runs a race to the finish and accepts the activation prompt. It then
 * checks the unlocks in memory and again in storage, in SharedPreferences and in the newest record
 * of the jskdc record store.
 */
package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

import cn.cmgame.billing.api.Billing;

/**
 * Activation at the race's end, paid: it unlocks every role, map and
 * difficulty and adds 100 nitro, once, and the results show.
 */
public class ActivationPaidTest extends AppTest {

	@Test
	public void aPaidActivationUnlocksEverythingAndAdds100NitroOnce() throws Exception {
		Billing.pay();
		toMainMenu();
		toRace();
		closeGuide();
		Game game = Game.instance;
		assertEquals(0, Main.danqinum);
		waitFor("finish", () -> GameCommon.finito, 25000);
		waitFor("activation prompt", () -> Game.enterPay_bool && game.pay_c3 > 10, 5000);
		Start.play("tap 240 290");
		waitFor("results", () -> Main.jieshub, 5000);
		Start.play("wait 500");

		assertEquals(1, PlatformCanvas.player_aim_k);
		for (int i = 0; i < 6; i++) {
			assertEquals("role " + i, 1, Main.rolesuo[i]);
		}
		for (int i = 0; i < 8; i++) {
			assertEquals("map " + i, 1, Main.mapsuo[i]);
			assertTrue("medium " + i, Main.moshinandu[i][0]);
			assertTrue("hard " + i, Main.moshinandu[i][1]);
		}
		// Main.danqinum was asserted 0 before the race, so exactly 100 shows the nitro was added
		// once.
		assertEquals(100, Main.danqinum);
		// stored: the activation, the nitro and the unlocks
		Context context = Start.controller.get();
		assertEquals(1, context.getSharedPreferences("dddd", 0).getInt("cun_0", 0));
		assertEquals(100, context.getSharedPreferences("danqi_num", 0).getInt("dqcun_0", 0));
		RecordStore store = RecordStore.openRecordStore("jskdc", false);
		// getNextRecordID() - 1 is the most recently added record. It is read as 16 booleans
		// followed by 6 + 8 ints, all of which must be true or 1.
		DataInputStream unlocks = new DataInputStream(new ByteArrayInputStream(store.getRecord(store.getNextRecordID() - 1)));
		store.closeRecordStore();
		for (int i = 0; i < 16; i++) {
			assertTrue(unlocks.readBoolean());
		}
		for (int i = 0; i < 6 + 8; i++) {
			assertEquals(1, unlocks.readInt());
		}
	}
}
