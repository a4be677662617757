package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.lang.reflect.Array;

import org.junit.Test;

/** Talking, the task marker, both shops, and the bag rules they rest on. */
public class TalkShopTest {
	/**
	 * In the bag test, id 4 goes to the potions bag and ids 1 to 3 to the swords bag.
	 */
	private static Object goods(int id, int amount) throws Exception {
		return type("ui.game.Goods").getConstructor(int.class, int.class).newInstance(id, amount);
	}

	private static Object slot(String bag, int i) throws Exception {
		return Array.get(get("Tcontrol.GameSettings", bag), i);
	}

	private static int gold() throws Exception {
		return (Integer) get("Tcontrol.GameSettings", "gold");
	}

	@Test
	public void talkingPagesClosesAndMarksTheTask() throws Exception {
		Object map = newGame();
		map = travel(1, 0);
		hold(UP, 2500);
		int y = heroY(map);
		// 11 * 16 = 176: the walk up ends below that y.
		assertTrue(y > 11 * 16);
		assertEquals(0, Array.get(get("ui.game.GameScreen", "savedCounters"), 0));
		press(FIRE);
		Object dialog = get(map, "dialog");
		assertNotNull(dialog);
		// The map does not move while the dialog is open.
		hold(DOWN, 400);
		assertEquals(y, heroY(map));
		// Two lines a page, however many lines the host's fonts make: fire turns the pages, then
		// closes after the last.
		int lines = ((java.util.Vector) get(dialog, "lines")).size();
		// With five lines, the pages start at 0, 2 and 4: two presses, then lastPage.
		for (int first = 2; first < lines; first += 2) {
			assertEquals(false, get(map, "lastPage"));
			press(FIRE);
			assertEquals(first, get(dialog, "firstLine"));
		}
		assertEquals(true, get(map, "lastPage"));
		press(FIRE);
		assertNull(get(map, "dialog"));
		assertEquals(1, Array.get(get("ui.game.GameScreen", "savedCounters"), 0));

		// The sword shop: buy, not enough money, sell, leave.
		Object trade = shop(102);
		// The first fire opens buying (mode 1), the second buys item 0 for 100: 1000 - 100 = 900.
		press(FIRE);
		assertEquals(1, get(trade, "mode"));
		press(FIRE);
		assertEquals(900, gold());
		assertEquals(0, get(slot("swords", 0), "id"));
		Thread.sleep(600);
		for (int i = 0; i < 3; i++)
			press(DOWN);
		// Item 3 costs more than 900, so the purchase is refused and the gold stays.
		assertEquals(3, get(trade, "itemIndex"));
		press(FIRE);
		assertEquals(true, get(trade, "notEnough"));
		assertEquals(900, gold());
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		assertEquals(2, get(trade, "mode"));
		// Selling gives back 20 of the sword's 100: 900 + 20 = 920.
		press(FIRE);
		assertEquals(920, gold());
		assertNull(slot("swords", 0));
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		map = onMap();
		assertEquals("102", get(map, "stageId"));

		// The potion shop: three more potions stack on the three a new game gives, then sell them.
		trade = shop(3);
		// Right and left step the count; these presses end on three, 3 * 50 = 150.
		press(FIRE);
		press(RIGHT);
		press(RIGHT);
		press(LEFT);
		press(RIGHT);
		press(FIRE);
		assertEquals(920 - 3 * 50, gold());
		assertEquals(6, get(slot("potions", 0), "amount"));
		Thread.sleep(600);
		// Raises the count from 3 to 16, the first whose price, 16 * 50 = 800, exceeds the 770
		// gold.
		for (int count = 3; count * 50 <= 770; count++)
			press(RIGHT);
		press(FIRE);
		assertEquals(true, get(trade, "notEnough"));
		assertEquals(770, gold());
		Thread.sleep(600);
		press(RIGHT_SOFT);
		press(DOWN);
		press(FIRE);
		// The whole stack of six sells for 10 in all: 770 + 10 = 780.
		press(FIRE);
		assertEquals(920 - 150 + 10, gold());
		assertNull(slot("potions", 0));
	}

	@Test
	public void bagsStackTo99AndRefuseWhenFull() throws Exception {
		boot();
		Class<?> goods = type("ui.game.Goods");
		// Two-slot bags in place of the game's, so a bag fills after two stacks.
		Object[] potions = (Object[]) Array.newInstance(goods, 2);
		Object[] swords = (Object[]) Array.newInstance(goods, 2);
		set("Tcontrol.GameSettings", "potions", potions);
		set("Tcontrol.GameSettings", "swords", swords);

		assertEquals(true, call("tools.GameUtil", "addItem", goods(4, 98)));
		// A stack is full at 99; the rest opens the next slot.
		assertEquals(true, call("tools.GameUtil", "addItem", goods(4, 5)));
		assertEquals(99, get(potions[0], "amount"));
		assertEquals(4, get(potions[1], "amount"));
		// A stack in the last slot takes what fits, and refuses, unchanged, what overflows it.
		assertEquals(true, call("tools.GameUtil", "addItem", goods(4, 1)));
		assertEquals(false, call("tools.GameUtil", "addItem", goods(4, 95)));
		assertEquals(5, get(potions[1], "amount"));

		// Swords take one slot each.
		assertEquals(true, call("tools.GameUtil", "addItem", goods(1, 1)));
		assertEquals(true, call("tools.GameUtil", "addItem", goods(2, 1)));
		assertEquals(false, call("tools.GameUtil", "addItem", goods(3, 1)));

		// Removing from a full bag, or its last slot, empties that slot and counts it.
		int count = (Integer) get("ui.game.Goods", "itemCount");
		assertEquals(true, call("tools.GameUtil", "removeItem", swords[1], 1, 1));
		assertNull(swords[1]);
		// Emptying slot 0 moves slot 1 up into it.
		call("tools.GameUtil", "removeItem", potions[0], 0, 99);
		assertNull(potions[1]);
		potions[1] = goods(4, 7);
		set(potions[0], "amount", 1);
		call("tools.GameUtil", "usePotion");
		assertEquals(7, get(potions[0], "amount"));
		assertNull(potions[1]);
		assertEquals(count - 3, get("ui.game.Goods", "itemCount"));

		// Removing takes from a stack; an emptied slot or a sword's slot closes up.
		potions = (Object[]) Array.newInstance(goods, 3);
		swords = (Object[]) Array.newInstance(goods, 3);
		set("Tcontrol.GameSettings", "potions", potions);
		set("Tcontrol.GameSettings", "swords", swords);
		call("tools.GameUtil", "addItem", goods(4, 20));
		potions[1] = goods(4, 7);
		// The overflow of the first stack, not the whole amount, goes on to the next.
		call("tools.GameUtil", "addItem", goods(4, 81));
		assertEquals(99, get(potions[0], "amount"));
		assertEquals(9, get(potions[1], "amount"));
		set(potions[0], "amount", 20);
		set(potions[1], "amount", 7);
		call("tools.GameUtil", "removeItem", potions[0], 0, 10);
		assertEquals(10, get(potions[0], "amount"));
		Object last = potions[1];
		call("tools.GameUtil", "removeItem", potions[0], 0, 10);
		// The same object moves up, not a copy.
		assertSame(last, potions[0]);
		assertNull(potions[1]);
		call("tools.GameUtil", "addItem", goods(1, 1));
		call("tools.GameUtil", "addItem", goods(2, 1));
		Object second = swords[1];
		call("tools.GameUtil", "removeItem", swords[0], 0, 1);
		assertSame(second, swords[0]);
		assertNull(swords[1]);
	}
}
