package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import java.util.TreeSet;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.annotation.Config;

/**
 * Job 3: "no" skips the intro; the game loads to the main menu; the first start writes the records
 * RMS0-2, and a second start of the app on the same data reads them back.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RecordsTest extends AppTest {

	@Test
	public void a_firstStartLoadsToTheMenuAndWritesTheRecords() throws Exception {
		Start.launch();
		waitFor("music question", () -> PlatformCgCanvas.instance.step == -3, 5000);
		Start.play("tap 455 295");
		Set<Integer> steps = new TreeSet<>();
		waitFor("loading", () -> {
			steps.add((int) PlatformCgCanvas.instance.step);
			return PlatformMIDlet.display.getCurrent() == PlatformMIDlet.canvas && GMain.runCmd == 1;
		}, 5000);
		assertEquals("no intro", Set.of(4), steps);
		assertTrue(GMain.firstStart);
		waitFor("main menu", AppTest::onMainMenu, 20000);
		waitForMenuDrawn();
		for (String name : new String[] { "RMS0", "RMS1", "RMS2" }) {
			RecordStore store = RecordStore.openRecordStore(name, false);
			assertEquals(name, 1, store.getNumRecords());
			store.closeRecordStore();
		}
		Start.play("key back; dialog 1");
		assertTrue(Start.exited);
		Start.keepAppData("records-app");
	}

	@Test
	@Config(shadows = AppTest.Restarted.class)
	public void b_secondStartReadsThemBack() {
		assertTrue("no app data kept", Start.restoreAppData("records-app"));
		long launched = System.currentTimeMillis();
		toMainMenu();
		assertFalse(GMain.firstStart);
		// the first launch's time, from RMS0
		assertTrue(GMain.guidFirstLaunch < launched);
		// the best times, from RMS1 (only the first start sets them itself)
		assertArrayEquals(Game.bestTimesOriginal, Game.bestTimes);
	}
}
