/*
 * Launches without skipping the intro. On the music question it taps 25,185 twice, checking
 * Main.soundb and the icon pixel at 5,170 each time, then taps yes and follows
 * PlatformCgCanvas.step until the game canvas is current.
 */
package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

/** Job 2: on the intro's question the music icon toggles the music, and "yes" plays the intro to the game. */
public class IntroTest extends AppTest {

	@Test
	public void musicTogglesAndYesPlaysTheIntroToTheGame() {
		Start.launch();
		waitFor("music question", () -> PlatformCgCanvas.instance.step == -3, 5000);
		waitFor("question drawn", () -> Start.shot("intro").getPixel(5, 170) == MusicTest.ON, 3000);
		assertTrue(Main.soundb);
		Start.play("tap 25 185");
		assertFalse(Main.soundb);
		waitFor("music icon off", () -> Start.shot("intro-music").getPixel(5, 170) == MusicTest.OFF, 3000);
		Start.play("tap 25 185");
		assertTrue(Main.soundb);
		waitFor("music icon on", () -> Start.shot("intro-music").getPixel(5, 170) == MusicTest.ON, 3000);

		Start.play("tap 25 295");
		// Every poll of waitFor records the current step, so the check below passes only if steps
		// 0, 1 and 2 were all seen.
		Set<Integer> steps = new TreeSet<>();
		long start = System.currentTimeMillis();
		waitFor("game canvas", () -> {
			steps.add((int) PlatformCgCanvas.instance.step);
			return PlatformMIDlet.display.getCurrent() == PlatformMIDlet.canvas;
		}, 40000);
		long took = System.currentTimeMillis() - start;
		assertTrue(steps.toString(), steps.containsAll(Set.of(0, 1, 2)));
		assertTrue("the intro took " + took + " ms", took > 15000);
		assertEquals(4, PlatformCgCanvas.instance.step);
		// Polls every live thread's stack until none has a run frame of PlatformCgCanvas, so the
		// intro's thread must end within 3 seconds.
		waitFor("the intro's thread ended", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(trace -> Arrays.stream(trace).anyMatch(frame -> frame.getMethodName().equals("run")
						&& frame.getClassName().equals(PlatformCgCanvas.class.getName()))), 3000);
	}
}
