package game;

import static game.Phone.*;
import static org.junit.Assert.*;

import java.util.Hashtable;

import org.junit.Test;

/** Fights: the collision rule, a won fight, the boss's ending and the game over. */
public class FightTest {
	private static Object enemy;
	private static Object battle;

	/** Lets an enemy of the map meet the hero, and waits for the fight. */
	private static Object meet(Object map, String key) throws Exception {
		enemy = ((Hashtable) get(get(map, "sceneData"), "npcs")).get(key);
		// Laid 12 px below the hero, the enemy overlaps him, so the map's update starts the fight.
		call(enemy, "setPosition", heroX(map), heroY(map) + 12);
		Object game = scene();
		// State 4 is the fight.
		waitFor("the fight", 10, () -> (Integer) get(game, "state") == 4);
		return battle = get(game, "battleScene");
	}

	private static int health() throws Exception {
		return (Integer) get(get(enemy, "stats"), "health");
	}

	private static int mana() throws Exception {
		return (Integer) get("ui.game.Hero", "currentMana");
	}

	/** Steps left off the enemy's centre, where a touch strikes. */
	private static void offCentre() throws Exception {
		Object hero = get(battle, "hero");
		// The hero starts at x 112, his centre on the screen's. One 4 px step left makes the
		// offset 4, which strikes.
		walkUntil(LEFT, "a step left", () -> (Integer) call(hero, "getX") < 112);
	}

	@Test
	public void fightsEndOnTheMapInTheEndingOrInGameOver() throws Exception {
		Object map = newGame();
		map = travel(8, 0);
		int x = heroX(map), y = heroY(map);
		meet(map, "e0");
		Object hero = get(battle, "hero");

		// Head-on costs the hero the enemy's attack less his defence, and he bounces back.
		walkUntil(UP, "a head-on touch", () -> mana() < 100);
		// Enemy attack 5 less hero defence 3 costs 2 mana.
		assertEquals(100 - (5 - 3), mana());
		assertEquals(100, health());
		assertTrue((Integer) call(hero, "getY") >= 72);

		// Off the centre the hero strikes: the number shown is the damage.
		offCentre();
		walkUntil(UP, "a strike", () -> get(get(battle, "effects"), "head") != null);
		Object effect = get(get(battle, "effects"), "head");
		assertEquals(100 - (Integer) get(effect, "damage"), health());

		// Won: back on the map where the hero stood, without that enemy.
		walkUntil(UP, "the explosion", () -> health() <= 0);
		map = onMap();
		assertNull(((Hashtable) get(get(map, "sceneData"), "npcs")).get("e0"));
		// The map scene is kept through the fight, so the hero stands where he was.
		assertEquals(x, heroX(map));
		assertEquals(y, heroY(map));

		// The boss's defeat shows the ending.
		map = travel(16, 0);
		meet(map, "boss");
		set(get(enemy, "stats"), "health", 1);
		offCentre();
		walkUntil(UP, "the boss's defeat", () -> health() <= 0);
		waitForScene("ui.intro.IntroScreen");
		assertEquals(false, get("Tcontrol.GameSettings", "gameOver"));
		press(FIRE);
		waitForScene("ui.menu.MenuScreen");

		// Lost: one head-on touch of the strongest field enemy ends the game.
		newGame();
		lose();
		assertEquals(true, get("Tcontrol.GameSettings", "gameOver"));
	}
}
