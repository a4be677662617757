package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import org.junit.Test;

/** The start and the main menu's items, through the running MIDlet. */
public class MenuTest {
	@Test
	public void startPassesTheSplashChecksThenTheLogosLeadToTheMenu() throws Exception {
		Object menu = menu();
		// The host runs at 240x320, so centreY is 160.
		assertEquals(240, get("tools.Layout", "width"));
		assertEquals(160, get("tools.Layout", "centerY"));
		// The splash's own checks pass once it has run.
		assertEquals(false, call("tools.GameUtil", "verifyKey13"));
		assertEquals(false, call("tools.GameUtil", "verifyKey8"));
		assertEquals(6, get(menu, "state"));

		// Six items wrap both ways.
		press(UP);
		// Up from the first item wraps to the sixth, index 5.
		assertEquals(5, get(menu, "selectedItem"));
		press(DOWN);
		press(DOWN);
		assertEquals(1, get(menu, "selectedItem"));
		press(UP);

		// Help pages forward through the pages the host's fonts make, wraps, and goes back.
		for (int i = 0; i < 3; i++)
			press(DOWN);
		press(FIRE);
		assertEquals(3, get(menu, "state"));
		int pages = (Integer) get(menu, "pageCount");
		assertTrue(pages >= 1);
		for (int i = 1; i < pages; i++) {
			press(LEFT_SOFT);
			assertEquals(i, get(menu, "pageIndex"));
		}
		press(LEFT_SOFT);
		assertEquals(0, get(menu, "pageIndex"));
		press(RIGHT_SOFT);
		assertEquals(6, get(menu, "state"));

		// About shows its picture and goes back.
		press(DOWN);
		press(FIRE);
		assertEquals(7, get(menu, "state"));
		press(RIGHT_SOFT);
		assertEquals(6, get(menu, "state"));

		// Continue does nothing without a save.
		press(UP);
		press(UP);
		assertEquals(2, get(menu, "selectedItem"));
		press(FIRE);
		assertSame(menu, scene());

		// New game: the lesson's three steps, then skip into the game.
		press(UP);
		press(UP);
		press(FIRE);
		assertEquals(true, get(menu, "inDetail"));
		press(LEFT_SOFT);
		press(LEFT_SOFT);
		assertEquals(2, get(menu, "detailIndex"));
		press(LEFT_SOFT);
		// Next on the lesson's last step stays on step 2.
		assertEquals(2, get(menu, "detailIndex"));
		press(RIGHT_SOFT);
		waitForScene("ui.game.GameScreen");
		Object game = scene();
		waitFor("the map", 20, () -> (Integer) get(game, "state") == 0);
		assertEquals(1, get("Tcontrol.GameSettings", "mapId"));
		// A new game starts with 1000 gold.
		assertEquals(1000, get("Tcontrol.GameSettings", "gold"));
	}
}
