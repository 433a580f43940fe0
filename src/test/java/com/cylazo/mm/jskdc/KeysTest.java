package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Job 19: the keys drive the menus as the touch boxes do: soft left or centre on the main menu
 * opens the map form, soft right goes back, the dpad moves through maps, roles and difficulties,
 * the map and role forms show the chosen one, and centre chooses; in the race centre closes the
 * guide, the dpad steers and soft right pauses.
 */
public class KeysTest extends AppTest {

	/** The placeholders' colours: maps 1 and 2, the locked map's hint, roles 1 and 2. */
	static final int MAP_1 = 0xff4fc3f7, MAP_2 = 0xffff8a65, LOCKED_HINT = 0xff7f1d1d, ROLE_1 = 0xffe53935,
			ROLE_2 = 0xff1e88e5;

	/** The colour of the carousel's centre picture on the screen. */
	static int centre(Bitmap shot) {
		return shot.getPixel(200, 90);
	}

	@Test
	public void keysChooseMapRoleAndDifficultyIntoTheRace() {
		toMainMenu();
		waitForMenuDrawn();
		// down and centre open the options: music and reset game
		Start.play("key dpad_down; key dpad_center");
		waitFor("options", () -> GMain.activeForm != GMain.mainMenu, 3000);
		assertEquals(2, GMain.activeForm.items.size());
		Start.play("key soft_right; key dpad_up");
		waitFor("main menu", AppTest::onMainMenu, 3000);
		Start.play("key soft_left");
		waitFor("map form", () -> GMain.activeForm == Main.mapForm, 3000);
		Start.play("key soft_right");
		waitFor("main menu", AppTest::onMainMenu, 3000);
		Start.play("key dpad_center");
		waitFor("map form again", () -> GMain.activeForm == Main.mapForm, 3000);

		waitFor("map 1 drawn", () -> centre(Start.shot("keys-map")) == MAP_1, 3000);

		Start.play("key dpad_right");
		waitFor("map 2", () -> Game.level == 1, 3000);
		waitFor("map 2 drawn, locked", () -> {
			Bitmap shot = Start.shot("keys-map2");
			return centre(shot) == MAP_2 && shot.getPixel(100, 270) == LOCKED_HINT;
		}, 3000);
		Start.play("key dpad_left");
		waitFor("map 1", () -> Game.level == 0, 3000);
		Start.play("key dpad_center");
		waitFor("role form", () -> GMain.activeForm != Main.mapForm && GMain.activeForm != GMain.mainMenu, 3000);
		waitFor("role 1 drawn", () -> centre(Start.shot("keys-role")) == ROLE_1, 3000);

		Start.play("key dpad_right");
		waitFor("role 2", () -> Game.chosenCharacter == 1, 3000);
		waitFor("role 2 drawn", () -> centre(Start.shot("keys-role2")) == ROLE_2, 3000);
		Start.play("key dpad_left");
		waitFor("role 1", () -> Game.chosenCharacter == 0, 3000);
		Start.play("key dpad_center");
		waitFor("difficulty form", () -> GMain.activeForm == ((Main) Main.instance).diffForm, 3000);

		GForm difficulty = GMain.activeForm;
		Start.play("key dpad_down");
		waitFor("medium", () -> difficulty.selectedItemIndex == 1, 3000);
		Start.play("key dpad_up");
		waitFor("easy", () -> difficulty.selectedItemIndex == 0, 3000);
		Start.play("key dpad_center");
		waitFor("race", () -> GMain.runCmd == 3, 10000);
		assertEquals(0, Game.level);
		assertEquals(0, Game.chosenCharacter);
		assertEquals(0, Game.difficulty);

		waitFor("guide", () -> GameCommon.press5 != null, 5000);
		Start.play("key dpad_center");
		waitFor("guide closed", () -> GameCommon.press5 == null, 3000);
		Game game = Game.instance;
		waitFor("start", () -> game.raceFrames > 0, 8000);
		hold(KeyEvent.KEYCODE_DPAD_LEFT, "steering left", () -> GameCommon.player.steer < 0);
		hold(KeyEvent.KEYCODE_DPAD_RIGHT, "steering right", () -> GameCommon.player.steer > 0);
		Start.play("key soft_right");
		waitFor("pause menu", () -> GameCommon.paused && GMain.activeForm == GMain.gameMenu, 3000);
	}

	/** Holds the key down until its effect shows. */
	static void hold(int keyCode, String what, BooleanSupplier effect) {
		MeteoroidActivity activity = Start.controller.get();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		waitFor(what, effect, 2000);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		Start.turn(100);
	}
}
