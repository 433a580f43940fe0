package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * The first race shows the guide (and remembers that in the record store "jsyd"),
 * the race waits until a tap closes it, then the countdown runs; the next race has no guide.
 */
public class GuideTest extends AppTest {

	@Test
	public void theFirstRaceOnlyShowsTheGuideUntilATap() throws Exception {
		toMainMenu();
		assertEquals(0, Main.RMS_YD);
		toRace();
		waitFor("guide", () -> GameCommon.press5 != null, 5000);
		RecordStore jsyd = RecordStore.openRecordStore("jsyd", false);
		assertArrayEquals(new byte[] { 1 }, jsyd.getRecord(1));
		jsyd.closeRecordStore();
		// the race waits behind the guide
		Game first = Game.instance;
		Start.play("wait 400");
		assertNotNull(GameCommon.press5);
		assertEquals(-40, first.raceFrames);

		Start.play("tap 240 160");
		waitFor("guide closed", () -> GameCommon.press5 == null, 3000);
		waitFor("countdown over", () -> first.raceFrames > 0, 8000);

		// the next race (restart from the pause menu) has no guide
		Start.play("tap 315 35");
		waitFor("pause menu", () -> GMain.activeForm == GMain.gameMenu && Main.system, 3000);
		Start.play("tap 247 209");
		waitFor("second race", () -> Game.instance != null && Game.instance != first && GMain.runCmd != 2, 10000);
		assertNull(GameCommon.press5);
	}
}
