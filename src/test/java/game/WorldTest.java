/*
 * Loads each listed map through the game's TileMap reader and its scene through SceneData, then
 * checks that entries sit on open, untriggered tiles, that exit events and exits point at valid
 * indices, and that every person has the expected collision box plus either enemy stats or a
 * dialog label. A second test feeds a map file to the scene reader and expects its error message.
 */
package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.Test;

/** Every map and scene of the world loads through the game's own readers. */
public class WorldTest {
	/**
	 * Map ids walked by the first test; exit targets are resolved by loading their own scenes, so
	 * they may lie outside this list.
	 */
	private static final int[] MAPS = { 1, 102, 3, 8, 74, 19, 6, 16 };

	/**
	 * Builds a fresh SceneData and fills it from the resource /map/<id>.scene through the game's
	 * own load method.
	 */
	private static Object scene(int id) throws Exception {
		Object scene = type("elements.SceneData").getConstructor().newInstance();
		call(scene, "load", "/map/" + id + ".scene");
		return scene;
	}

	@Test
	public void mapsAndScenesLoadWithTheirEntriesExitsPeopleAndEvents() throws Exception {
		menu();
		for (int id : MAPS) {
			Object map = type("elements.TileMap").getConstructor(int.class, int.class).newInstance(16, 21);
			call(map, "loadMap", "/map/" + id + ".map");
			short[][] pass = (short[][]) get(map, "passLayer");
			short[][] trigger = (short[][]) get(map, "triggerLayer");
			assertEquals(pass.length, get(map, "mapRows"));
			Object scene = scene(id);
			// Entries stand on open ground, never on a trigger tile.
			for (int[] entry : (int[][]) get(scene, "interfaceIn")) {
				// Layers are indexed [row][column], so an entry given as {x, y} is read as
				// [entry[1]][entry[0]].
				assertEquals(0, pass[entry[1]][entry[0]]);
				assertEquals(0, trigger[entry[1]][entry[0]]);
			}
			int[][] exits = (int[][]) get(scene, "interfaceOut");
			Hashtable events = (Hashtable) get(scene, "events");
			for (Enumeration keys = events.keys(); keys.hasMoreElements();) {
				Object event = events.get(keys.nextElement());
				// Only events of type 0 are checked: their value must index into interfaceOut.
				if ((Integer) get(event, "type") == 0)
					assertTrue(exits.length > (Integer) get(event, "value"));
			}
			Hashtable npcs = (Hashtable) get(scene, "npcs");
			for (Enumeration people = npcs.elements(); people.hasMoreElements();) {
				Object actor = people.nextElement();
				int type = (Integer) get(actor, "type");
				int[] box = (int[]) get(actor, "collisionBox");
				// Types 100 and up must have range 4 and positive health, with type 106 taking the
				// larger box; lower types must have a dialog under their label.
				if (type >= 100) {
					assertEquals(4, get(actor, "range"));
					assertTrue((Integer) get(get(actor, "stats"), "maxHealth") > 0);
					assertArrayEquals(type == 106 ? new int[] { 2, 15, 48, 30 } : new int[] { 2, 21, 16, 31 }, box);
				} else {
					assertNotNull(call("dialog.DialogLoader", "get", get(actor, "label")));
					assertArrayEquals(new int[] { 3, 20, 13, 30 }, box);
				}
			}
			// Exits name a map of the world and one of its entries.
			for (int[] exit : exits)
				assertTrue(((int[][]) get(scene(exit[0]), "interfaceIn")).length > exit[1]);
		}
		Hashtable town = (Hashtable) get(scene(1), "npcs");
		assertEquals(1, get(town.get("elder"), "type"));
		assertEquals(3, get(town.get("walker"), "type"));
		Hashtable lair = (Hashtable) get(scene(16), "npcs");
		assertEquals(2500, get(get(lair.get("boss"), "stats"), "maxHealth"));
		assertEquals(2, get(((Hashtable) get(scene(102), "events")).get("shop"), "type"));
	}

	@Test
	public void aSceneFileWithoutItsMarkerIsRefused() throws Exception {
		menu();
		Object scene = type("elements.SceneData").getConstructor().newInstance();
		try {
			call(scene, "load", "/map/1.map");
			fail("a map file was read as a scene");
		} catch (InvocationTargetException e) {
			// The reader's exception arrives as the cause of the reflective
			// InvocationTargetException.
			assertEquals("scene file error", e.getCause().getMessage());
		}
	}
}
