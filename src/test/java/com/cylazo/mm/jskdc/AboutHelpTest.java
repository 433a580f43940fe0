package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 12: About (operator info) and Help (the guide image) open from the main menu and close. */
public class AboutHelpTest extends AppTest {

	@Test
	public void aboutAndHelpOpenAndClose() {
		toMainMenu();
		waitForMenuDrawn();
		int menu = Start.shot("about-menu").getPixel(410, 175);

		Start.play("tap 410 236");
		assertTrue(Main.aboutb);
		int about = waitForNewPixel("about", 410, 175, menu, 3000);
		// only the back icon closes it
		Start.play("tap 240 160");
		assertTrue(Main.aboutb);
		Start.play("tap 450 290");
		assertFalse(Main.aboutb);
		waitFor("main menu after about", AppTest::onMainMenu, 2000);
		waitForNewPixel("about-closed", 410, 175, about, 3000);

		Start.play("tap 33 238");
		assertTrue(Main.helpb);
		int help = waitForNewPixel("help", 410, 175, menu, 3000);
		Start.play("tap 240 160");
		assertFalse(Main.helpb);
		waitFor("main menu after help", AppTest::onMainMenu, 2000);
		waitForNewPixel("help-closed", 410, 175, help, 3000);
	}
}
