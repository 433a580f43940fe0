package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 15: Back, or the right soft key on the bare main menu (not over an overlay), asks the SDK's
 * exit question; cancel goes on, confirm ends the app.
 */
public class ExitTest extends AppTest {

	@Test
	public void backAsksCancelGoesOnAndTheSoftKeyAsksAgainAndConfirmEnds() {
		toMainMenu();
		Start.play("key back");
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof AlertDialog && first.isShowing());
		Start.play("dialog 2");
		assertFalse(first.isShowing());
		assertFalse(Start.exited);
		// the game goes on: the menu still answers; over About the soft key only closes About
		Start.play("tap 410 236");
		waitFor("about", () -> Main.aboutb, 2000);
		Start.play("key soft_right");
		assertFalse(Main.aboutb);
		assertSame(first, ShadowDialog.getLatestDialog());
		waitFor("main menu", AppTest::onMainMenu, 2000);

		Start.play("key soft_right");
		Dialog second = ShadowDialog.getLatestDialog();
		assertNotSame(first, second);
		assertTrue(second.isShowing());
		assertEquals(2, GMain.runCmd);
		Start.play("dialog 1");
		assertTrue(Start.exited);
	}
}
