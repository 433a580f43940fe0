package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LaunchTest extends AppTest {

	@Test
	public void startingTheActivityShowsTheMusicQuestionWithMusicOn() {
		Start.launch();
		waitFor("music question", () -> PlatformCgCanvas.instance.step == -3, 5000);
		assertSame(PlatformMIDlet.instance, org.meteoroid.core.JavaApplicationManager.getInstance().getCurrentMIDlet());
		assertSame(PlatformMIDlet.cgcanvas, PlatformMIDlet.display.getCurrent());
		assertTrue(Main.soundb);
		// the "yes" button at the bottom left is on the screen (green), not the black of no paint
		int yes = Start.shot("launch").getPixel(10, 310);
		assertEquals(0xff2e7d32, yes);
	}
}
