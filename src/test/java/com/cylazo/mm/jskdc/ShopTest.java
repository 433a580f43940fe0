package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The shop, from the main menu and from the race's HUD: a tap selects a slot and
 * a second tap buys; refused (the billing stand-in as it ships), nitro ("002") and the packs
 * confirmed in the offer dialog ("001") show the shop's failure state; the dialog's back button
 * buys nothing; close returns to where the shop was opened.
 */
public class ShopTest extends AppTest {

	static Dialog offer;

	/**
	 * A refused purchase: the shop's failure notice is on the screen for its 100 ticks, about
	 * 1.7 s at the screen's 60 frames a second, so it is still there while a tap could dismiss
	 * it; then it is gone, and the music is on as before the purchase.
	 */
	static void refused() {
		waitFor("failure notice", () -> Main.shangcheng_state == 2, 3000);
		Start.play("wait 500");
		assertEquals("failure notice shown", 2, Main.shangcheng_state);
		waitFor("failure notice over", () -> Main.shangcheng_state == 0, 3000);
		assertTrue("music still on", Main.soundb);
	}

	static void offer(String title) {
		waitFor("offer dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != offer && d != null && d.isShowing();
		}, 3000);
		offer = ShadowDialog.getLatestDialog();
		assertEquals(title, org.robolectric.Shadows.shadowOf((AlertDialog) offer).getTitle().toString());
	}

	@Test
	public void shopSlotsBuyingRefusedAndClose() {
		toMainMenu();
		Start.play("tap 30 30");
		waitFor("shop", () -> GMain.runCmd == 15 && Main.ismunushop, 3000);

		// nitro: select, buy, refused
		Start.play("tap 194 158");
		assertEquals(1, Main.shangchengid);
		assertEquals(0, Main.shangcheng_state);
		Start.play("tap 194 158");
		refused();
		assertEquals(0, Main.danqinum);

		// the role pack: select, buy, the offer, confirm, refused
		Start.play("tap 104 158");
		assertEquals(0, Main.shangchengid);
		Start.play("tap 104 158");
		offer("开启锁定人物");
		Start.play("dialog 1");
		refused();
		assertEquals(0, Main.rolesuo[1]);

		// the medium pack: the offer's back button buys nothing
		Start.play("tap 286 158; tap 286 158");
		offer("开启普通难度");
		Start.play("dialog 2");
		waitFor("offer closed", () -> !PlatformMIDlet.is_jifei && !offer.isShowing(), 3000);
		Start.play("wait 300");
		assertEquals(0, Main.shangcheng_state);

		// the hard pack: confirmed, refused
		Start.play("tap 377 158; tap 377 158");
		offer("开启困难难度");
		Start.play("dialog 1");
		refused();
		assertFalse(Main.moshinandu[0][1]);

		Start.play("tap 450 290");
		waitFor("main menu", AppTest::onMainMenu, 3000);

		// from the race: the race waits behind the shop and goes on after it
		toRace();
		closeGuide();
		Game game = Game.instance;
		Start.play("tap 452 117");
		waitFor("race shop", () -> GMain.runCmd == 15 && !Main.ismunushop, 3000);
		int frames = game.raceFrames;
		Start.play("wait 300");
		assertEquals(frames, game.raceFrames);
		Start.play("tap 450 290");
		waitFor("race again", () -> GMain.runCmd == 3 && game.raceFrames > frames + 3, 3000);
		assertTrue(GameCommon.player != null);
	}
}
