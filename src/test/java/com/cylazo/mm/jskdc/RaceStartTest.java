package com.cylazo.mm.jskdc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Start a race: Start, map, role, difficulty, and the level loads; a locked map,
 * role or difficulty opens nothing. The menu's load and the level's load read every
 * data file (the title bundle, sprites, texts, the level, its meshes, edges and textures).
 */
public class RaceStartTest extends AppTest {

	@Test
	public void lockedChoicesRefuseAndTheUnlockedOnesLoadTheLevel() {
		toMainMenu();
		// the menu's load: texts and the level table
		assertNotNull(Main.TXT[0][53]);
		assertEquals(8, GameCommon.levelCount);
		// the sprites: slots 17 to 61 are each their own, for the copies that fill them
		for (int i = 17; i <= 61; i++) {
			assertEquals(i, Sprite.sprites[i].cacheIndex);
		}

		Start.play("tap 410 175");
		waitFor("map form", () -> GMain.activeForm == Main.mapForm, 5000);
		// the right neighbour is map 1, locked for a new player
		assertEquals(0, Main.mapsuo[1]);
		Start.play("tap 380 120; wait 500");
		assertEquals(1, Main.mapid);
		assertSame(Main.mapForm, GMain.activeForm);
		// left of the strip lies the hidden slot (the map at index 6): a tap there picks nothing
		Start.play("tap 10 120; wait 500");
		assertEquals(-1, Main.mapid);

		Start.play("tap 240 120");
		waitFor("role form", () -> GMain.activeForm != Main.mapForm && GMain.activeForm != GMain.mainMenu, 5000);
		GForm roles = GMain.activeForm;
		assertEquals(0, Game.level);
		// the right neighbour is role 1, locked
		assertEquals(0, Main.rolesuo[1]);
		Start.play("tap 360 120; wait 500");
		assertEquals(1, Main.roleid);
		assertSame(roles, GMain.activeForm);

		Start.play("tap 240 120");
		waitFor("difficulty form", () -> GMain.activeForm == app().diffForm, 5000);
		assertEquals(0, GameCommon.chosenCharacter);
		// medium is locked on map 0
		Start.play("tap 240 160; wait 500");
		assertSame(app().diffForm, GMain.activeForm);
		assertEquals(2, GMain.runCmd);

		Start.play("tap 240 110");
		waitFor("race", () -> GMain.runCmd == 3 && Game.instance != null && GameCommon.player != null, 10000);
		assertEquals(0, GameCommon.difficulty);
		// the level l0 as loaded: one lap, two opponents, a bonus box (3), a mascot (12) and a
		// solid obstacle (7)
		Game game = Game.instance;
		assertEquals(1, game.totalLapsCount);
		assertEquals(2, game.opponents.length);
		byte[] objects = new byte[game.objects[GameCommon.OT_GE].length];
		for (int i = 0; i < objects.length; i++) {
			objects[i] = game.objects[GameCommon.OT_GE][i].role;
		}
		assertArrayEquals(new byte[] { 3, 12, 7 }, objects);
	}
}
