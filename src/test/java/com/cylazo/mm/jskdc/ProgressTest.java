package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import cn.cmgame.billing.api.Billing;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 17: progress outlives a restart of the app: the unlocked roles (RMS "jskdc"), the nitro
 * count (preferences "danqi_num"), the guide seen (RMS "jsyd") and the trial used (RMS "RMS3").
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest extends AppTest {

	static final int[] ALL_ROLES = { 1, 1, 1, 1, 1, 1 };

	@Test
	public void a_buyRolesAndThreeNitrosThenRaceOnceAndQuit() {
		toMainMenu();
		waitForMenuDrawn();
		Billing.pay();
		Start.play("tap 30 30");
		waitFor("shop", () -> GMain.runCmd == 15, 3000);
		// the roles (slot 0, selected at first): the offer's dialog, then the SDK
		Start.play("tap 104 158");
		waitFor("offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 3000);
		Start.play("dialog 1");
		waitFor("roles", () -> Main.stop[0] == 1, 3000);
		assertArrayEquals(ALL_ROLES, Main.rolesuo);
		// three nitros (slot 1: select, then each tap buys one)
		Start.play("tap 194 158");
		for (int n = 1; n <= 3; n++) {
			Start.play("tap 194 158");
			int bought = n;
			waitFor("nitro " + n, () -> Main.danqinum == bought, 3000);
		}
		Start.play("tap 450 290");
		waitFor("main menu", AppTest::onMainMenu, 3000);

		toRace();
		closeGuide();
		Start.play("tap 315 35");
		waitFor("pause menu", () -> GMain.activeForm == Main.gameMenu && Main.system && GMain.runCmd == 2, 3000);
		Start.play("tap 347 209");
		waitFor("quit asked", () -> Main.is_back, 2000);
		Start.play("tap 40 280");
		waitFor("main menu after the race", AppTest::onMainMenu, 5000);
		assertTrue(Main.instance.hasTried);

		Start.play("key back; dialog 1");
		assertTrue(Start.exited);
		Start.keepAppData("progress-app");
	}

	@Test
	@Config(shadows = AppTest.Restarted.class)
	public void b_theRestartedAppKeepsIt() {
		assertTrue("no app data kept", Start.restoreAppData("progress-app"));
		toMainMenu();
		waitForMenuDrawn();
		assertArrayEquals(ALL_ROLES, Main.rolesuo);
		assertEquals(1, Main.stop[0]);
		assertEquals(1, Main.RMS_YD);
		assertFalse(Main.instance.hasTried); // RMS3 is read when a race starts
		toRace();
		// the trial was used: the pay screen comes at once
		waitFor("pay screen", () -> GMain.runCmd == 7, 10000);
		assertTrue(Main.instance.hasTried);
		assertEquals(3, Main.danqinum);
		assertNull("no guide", GameCommon.press5);
	}
}
