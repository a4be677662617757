package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;

import javax.microedition.midlet.MIDlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Save and continue, pause and resume, potions, and the record store rules. */
public class SaveTest {
	/**
	 * Fields of Tcontrol.GameSettings, read by name.
	 */
	private static Object settings(String name) throws Exception {
		return get("Tcontrol.GameSettings", name);
	}

	/**
	 * The first potion slot; null once its whole stack is used.
	 */
	private static Object potions() throws Exception {
		return Array.get(settings("potions"), 0);
	}

	private static int mana() throws Exception {
		return (Integer) get("ui.game.Hero", "currentMana");
	}

	/**
	 * The first of GameScreen's savedCounters: 0 in a new game and 1 once the first talk has
	 * ended.
	 */
	private static int task() throws Exception {
		return (Integer) Array.get(get("ui.game.GameScreen", "savedCounters"), 0);
	}

	@Test
	public void saveContinuePausePotions() throws Exception {
		newGame();
		// Buys the first sword for 100 of the 1000 gold, so the save below holds 900 gold and
		// sword id 0.
		shop(102);
		press(FIRE);
		press(FIRE);
		Thread.sleep(600);
		press(RIGHT_SOFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		onMap();
		Object map = travel(1, 0);
		hold(UP, 2500);
		press(FIRE);
		// At most nine pages, so a dialog that never closes fails the next assertion instead of
		// looping.
		for (int page = 0; page < 9 && get(map, "dialog") != null; page++)
			press(FIRE);
		assertEquals(1, task());

		// A potion restores 50 mana and leaves two.
		set("ui.game.Hero", "currentMana", 40);
		press('1');
		assertEquals(90, mana());
		assertEquals(2, get(potions(), "amount"));

		// The left soft key saves: a notice shows and record store "000" exists.
		press(LEFT_SOFT);
		assertTrue((Integer) get(map, "noticeTicks") > 0);
		assertEquals(true, call("rms.RecordStoreManager", "hasRecordStore", "000"));

		// With the potions gone and a sword held, '1' does nothing.
		press('1');
		press('1');
		assertNull(potions());
		set("ui.game.Hero", "currentMana", 40);
		press('1');
		assertEquals(40, mana());

		// The phone hides the game: the map stands under a notice until the next key.
		MIDlet midlet = boot();
		MIDletBridge.getMIDletAccess(midlet).pauseApp();
		assertEquals(1, get(map, "pauseState"));
		MIDletBridge.getMIDletAccess(midlet).startApp();
		Thread.sleep(300);
		// No tick passes from 300 to 800 ms after resume, so the game stays held until a key.
		int tick = (Integer) get("ui.game.GameContext", "tick");
		Thread.sleep(500);
		assertEquals(tick, get("ui.game.GameContext", "tick"));
		press(DOWN);
		assertEquals(0, get(map, "pauseState"));
		waitFor("the map to move", 5, () -> (Integer) get("ui.game.GameContext", "tick") > tick);

		// Continue restores what was saved.
		lose();
		press(DOWN);
		press(DOWN);
		press(FIRE);
		map = onMap();
		// The town where the game was saved, at its entry 0, not the field where it was lost.
		assertEquals("1", get(map, "stageId"));
		// 15 * 16 - 12 = 228.
		assertEquals(15 * 16 - 12, heroY(map));
		// These are the values at the save (900 gold, 90 mana, two potions, the sword), not the 40
		// mana and empty potion slot that came after it.
		assertEquals(900, settings("gold"));
		assertEquals(90, mana());
		assertEquals(1, task());
		assertEquals(2, get(potions(), "amount"));
		assertEquals(0, get(Array.get(settings("swords"), 0), "id"));

		// A new game after a continue starts anew.
		lose();
		newGame();
		assertEquals(1000, settings("gold"));
		assertEquals(0, task());
		assertEquals(3, get(potions(), "amount"));
		assertNull(Array.get(settings("swords"), 0));
	}

	@Test
	public void recordsKeepTheirOrderAndASecondSaveOverwrites() throws Exception {
		boot();
		Object store = type("rms.RecordStoreManager").getConstructor().newInstance();
		for (int round = 1; round <= 2; round++) {
			call(store, "open");
			call(store, "saveState", new int[] { round, 2, 3, 4, 5, 6, 7 });
			// The second round writes one pair where the first wrote three, so any pair left over
			// would show as a length above 1.
			int[][] pairs = round == 1 ? new int[][] { { 4, 3 }, { 0, 1 }, { 1, 1 } } : new int[][] { { 4, 9 } };
			call(store, "savePairs", (Object) pairs);
			call(store, "saveSixTuples", (Object) new int[][] { { round, 0, 0, 0, 0, 0 } });
			call(store, "close");
		}
		call(store, "open");
		assertEquals(2, ((int[]) call(store, "loadState"))[0]);
		assertEquals(7, ((int[]) call(store, "loadState"))[6]);
		int[][] pairs = (int[][]) call(store, "loadPairs");
		assertEquals(1, pairs.length);
		assertEquals(9, pairs[0][1]);
		int[][] tuples = (int[][]) call(store, "loadSixTuples");
		assertEquals(1, tuples.length);
		assertEquals(2, tuples[0][0]);
		call(store, "close");
	}
}
