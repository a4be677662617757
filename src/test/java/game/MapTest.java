package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The map scene: new game, walking, the camera, walls, people, doors and the world map. */
public class MapTest {
	/** The colour that the game screen paints at a point of a new 240x320 image. */
	private static int pixel(Object game, int x, int y) throws Exception {
		// This is the host's screen size.
		Object image = type("javax.microedition.lcdui.Image").getMethod("createImage", int.class, int.class).invoke(null, 240, 320);
		call(game, "paint", call(image, "getGraphics"));
		int[] rgb = new int[1];
		call(image, "getRGB", rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void walkThroughTheTownItsDoorsAndTheWorldMap() throws Exception {
		Object map = newGame();
		assertEquals("1", get(map, "stageId"));
		// Entry 1 of map 1 is column 12, row 20; the hero's feet fill that tile.
		assertEquals(12 * 16, heroX(map));
		assertEquals(20 * 16 - 12, heroY(map));
		Object tiles = get(map, "map");
		int scroll = (Integer) call(tiles, "getScrollX");

		// Walking right from the screen's centre moves the hero and the camera alike.
		hold(RIGHT, 400);
		int walked = heroX(map) - 12 * 16;
		assertTrue(walked > 0);
		// He starts at the screen's centre, so every step also scrolls.
		assertEquals(scroll + walked, call(tiles, "getScrollX"));

		// The border wall stops him; the camera stops at the map's edge and he walks on the screen.
		hold(RIGHT, 5000);
		// Column 22 is as far as the border wall lets him go.
		assertEquals(22 * 16, heroX(map));
		// A 24-tile map is 384 px wide, so the camera stops at 384 - 240 = 144.
		assertEquals(24 * 16 - 240, call(tiles, "getScrollX"));

		// The walker wanders.
		Object walker = ((java.util.Hashtable) get(get(map, "sceneData"), "npcs")).get("walker");
		int walkerX = (Integer) call(walker, "getX"), walkerY = (Integer) call(walker, "getY");
		waitFor("the walker to move", 5,
				() -> (Integer) call(walker, "getX") != walkerX || (Integer) call(walker, "getY") != walkerY);

		// Door A leads to the sword shop's entry 0.
		map = travel(1, 2);
		map = walkThrough(UP);
		assertEquals("102", get(map, "stageId"));
		assertEquals(7 * 16, heroX(map));
		assertEquals(17 * 16 - 12, heroY(map));

		// The shop's door leads back before door A, and the bottom row opens the world map.
		map = walkThrough(DOWN);
		assertEquals("1", get(map, "stageId"));
		assertEquals(6 * 16, heroX(map));
		assertEquals(2 * 16 - 12, heroY(map));
		Object game = scene();
		walkUntil(DOWN, "the world map", () -> (Integer) get(game, "state") == 3);

		// Its choice of five places, each marked on a plain background, the chosen one in red: the
		// last one is map 74.
		assertEquals(0, pixel(game, 10, 10));
		// The chosen place's marker is red; the others' are white.
		assertEquals(0xff0000, pixel(game, 124, 72));
		assertEquals(0xffffff, pixel(game, 137, 133));
		press(UP);
		assertEquals(0xffffff, pixel(game, 124, 72));
		assertEquals(0xff0000, pixel(game, 137, 133));
		press(FIRE);
		map = onMap();
		assertEquals("74", get(map, "stageId"));
		// Map 74's entry 0 is column 12.
		assertEquals(12 * 16, heroX(map));
	}
}
