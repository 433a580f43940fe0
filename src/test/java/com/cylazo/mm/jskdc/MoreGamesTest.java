package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Job 13: "more games" on the main menu hands over to the billing SDK's more-games page. */
public class MoreGamesTest extends AppTest {

	@Test
	public void moreGamesReachesTheSdk() {
		toMainMenu();
		assertTrue(ShadowLog.getLogsForTag("GameInterface").isEmpty());
		Start.play("tap 50 100");
		assertEquals(1, ShadowLog.getLogsForTag("GameInterface").size());
		assertTrue(onMainMenu());
	}
}
