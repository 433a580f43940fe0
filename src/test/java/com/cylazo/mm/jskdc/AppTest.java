package com.cylazo.mm.jskdc;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the tests share: the game started as the README's start starts it, with the game's own
 * threads running in real time, and a new user's way to the main menu and into a race.
 */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w480dp-h320dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {

	/** Turns the main looper until the condition holds, or fails after ms milliseconds. */
	static void waitFor(String what, BooleanSupplier condition, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("no " + what + " after " + ms + " ms");
			}
			Start.turn(20);
		}
	}

	/**
	 * Waits until the screen's pixel at x,y (480x320 screen coordinates) is no longer the colour
	 * old, and returns the new colour.
	 */
	static int waitForNewPixel(String what, int x, int y, int old, long ms) {
		int[] now = { old };
		waitFor(what, () -> (now[0] = Start.shot(what).getPixel(x, y)) != old, ms);
		return now[0];
	}

	/** Waits until the main menu shows on the screen (its green Start button), after onMainMenu. */
	static void waitForMenuDrawn() {
		waitFor("main menu drawn", () -> Start.shot("main-menu").getPixel(360, 160) == 0xff2e7d32, 5000);
	}

	/**
	 * The application of a second start in the same JVM (@Config(shadows = AppTest.Restarted.class)
	 * on the test method): the JVM has loaded the billing SDK's native library into the first
	 * sandbox and loads a library into one class loader only, so this one skips it. Being a
	 * different configuration, it also gives the method a new sandbox: a fresh app.
	 */
	@Implements(CmgameApplication.class)
	public static class Restarted extends ShadowApplication {
		@Implementation
		protected void onCreate() {
		}
	}

	static boolean onMainMenu() {
		return GMain.runCmd == 2 && GMain.activeForm == GMain.mainMenu && !Main.aboutb && !Main.helpb
				&& !Main.chengjiub && GMain.actScreen == 2;
	}

	/** A new user starts the app, skips the intro and waits for the main menu. */
	static void toMainMenu() {
		Start.launch();
		Start.play("wait 300; tap 455 295");
		waitFor("main menu", AppTest::onMainMenu, 20000);
		// The first frames load the menu's images; a tap before they are drawn can be lost.
		int frame = Main.currentFrame;
		waitFor("main menu drawn", () -> Main.currentFrame > frame + 2, 5000);
	}

	/** The game's Main, the application the game canvas runs. */
	static Main app() {
		return (Main) PlatformCanvas.application;
	}

	/** Touches (x, y) and keeps the finger there; release() lifts it. */
	static void press(int x, int y) {
		Start.touch(android.view.MotionEvent.ACTION_DOWN, "" + x, "" + y);
		Start.turn(20);
	}

	static void release(int x, int y) {
		Start.touch(android.view.MotionEvent.ACTION_UP, "" + x, "" + y);
		Start.turn(100);
	}

	/** The first race's guide: a tap closes it. */
	static void closeGuide() {
		waitFor("guide", () -> GameCommon.press5 != null, 5000);
		Start.play("tap 240 160");
		waitFor("guide closed", () -> GameCommon.press5 == null, 3000);
	}

	/**
	 * From the main menu: Start, the centre map, the centre role, Easy; waits for the race, or
	 * the pay screen that replaces it once the trial was used.
	 */
	static void toRace() {
		Start.play("tap 410 175");
		waitFor("map form", () -> GMain.activeForm == Main.mapForm, 5000);
		Start.play("tap 240 120");
		waitFor("role form", () -> GMain.activeForm != Main.mapForm && GMain.activeForm != GMain.mainMenu, 5000);
		GForm roles = GMain.activeForm;
		Start.play("tap 240 120");
		waitFor("difficulty form", () -> GMain.activeForm != roles, 5000);
		Start.play("tap 240 110");
		waitFor("race", () -> GMain.runCmd == 3 || GMain.runCmd == 7, 10000);
	}
}
