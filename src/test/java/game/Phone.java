package game;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet in MicroEmulator's headless host, one per JVM, and reaches the running
 * game's classes through the MIDlet's own class loader.
 */
public final class Phone {
	/**
	 * These are the codes the tests send, and what the game's normalizeKey compares against.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
	private static MIDlet midlet;

	public static synchronized MIDlet boot() throws Exception {
		// One MIDlet serves every test in the JVM. Its state carries over, so each test drives it
		// back to the menu.
		if (midlet == null) {
			// Headless.main does not return while the host runs, so it gets its own thread.
			new Thread(() -> Headless.main(new String[] { "--resizableDevice", "240", "320", "Tcontrol.GameMIDlet" })).start();
			long end = System.currentTimeMillis() + 30000;
			// Another MIDlet may be current first; this waits up to 30 s for the game.
			while ((midlet = MIDletBridge.getCurrentMIDlet()) == null || !midlet.getClass().getName().equals("Tcontrol.GameMIDlet")) {
				if (System.currentTimeMillis() > end)
					throw new AssertionError("the MIDlet did not start");
				Thread.sleep(50);
			}
		}
		return midlet;
	}

	public static Class<?> type(String name) throws Exception {
		// Game classes must come from the MIDlet's loader. Copies loaded by the test's loader
		// would be other classes with their own statics.
		return Class.forName(name, true, boot().getClass().getClassLoader());
	}

	private static Field field(Object target, String name) throws Exception {
		Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
		// Superclasses are searched too, so inherited fields such as controller are found.
		for (; c != null; c = c.getSuperclass())
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		throw new NoSuchFieldException(name);
	}

	/** A field of an object, or a static field when target is a class name. */
	public static Object get(Object target, String name) throws Exception {
		Object owner = target instanceof String ? type((String) target) : target;
		// A class owner means a static field, read with a null receiver.
		return field(owner, name).get(owner instanceof Class ? null : owner);
	}

	public static void set(Object target, String name, Object value) throws Exception {
		Object owner = target instanceof String ? type((String) target) : target;
		field(owner, name).set(owner instanceof Class ? null : owner, value);
	}

	public static Object call(Object target, String name, Object... args) throws Exception {
		Object owner = target instanceof String ? type((String) target) : target;
		// Methods match by name and argument count only, and the first match wins, so same-arity
		// overloads cannot be told apart.
		for (Class<?> c = owner instanceof Class ? (Class<?>) owner : owner.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					m.setAccessible(true);
					// An exception thrown by the method comes back wrapped in
					// InvocationTargetException.
					return m.invoke(owner instanceof Class ? null : owner, args);
				}
		throw new NoSuchMethodException(name);
	}

	public static Object scene() throws Exception {
		return get("Tcontrol.GameCanvas", "currentScene");
	}

	public static void press(int key) throws Exception {
		// 120 ms is long enough for the game to see the key.
		hold(key, 120);
	}

	/** Holds a key for the given number of milliseconds. */
	public static void hold(int key, int millis) throws Exception {
		keyDown(key);
		Thread.sleep(millis);
		// After the MIDlet has ended there is no display to release the key on.
		if (!ended())
			keyUp(key);
		// The pause lets the game act on the release before the next step.
		Thread.sleep(160);
	}

	/** Holds a key until the check passes. */
	public static void walkUntil(int key, String what, Check check) throws Exception {
		keyDown(key);
		try {
			waitFor(what, 15, check);
		} finally {
			// The key is released even on a timeout, so later steps never start with it held.
			keyUp(key);
		}
		Thread.sleep(200);
	}

	/** Walks through the door ahead and waits for the next map. */
	public static Object walkThrough(int key) throws Exception {
		Object game = scene();
		// A state other than 0 means the door's transition has begun.
		walkUntil(key, "a door", () -> (Integer) get(game, "state") != 0);
		return onMap();
	}

	public static void keyDown(int key) throws Exception {
		MIDletBridge.getMIDletAccess(boot()).getDisplayAccess().keyPressed(key);
	}

	public static void keyUp(int key) throws Exception {
		MIDletBridge.getMIDletAccess(boot()).getDisplayAccess().keyReleased(key);
	}

	public static boolean ended() throws Exception {
		// The context is gone once the MIDlet is destroyed.
		return MIDletBridge.getMIDletContext(boot()) == null;
	}

	/** From the menu, chooses the item that many steps up and checks that it ends the MIDlet. */
	public static void chooseEnds(int stepsUp, int... keys) throws Exception {
		menu();
		for (int i = 0; i < stepsUp; i++)
			press(UP);
		for (int key : keys)
			press(key);
		waitFor("the MIDlet to end", 10, Phone::ended);
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(String what, int seconds, Check check) throws Exception {
		// The 1000L keeps the product in long arithmetic.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!check.ok()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	public static void waitForScene(String className) throws Exception {
		// The scene can be null while the canvas switches.
		waitFor(className, 30, () -> scene() != null && scene().getClass().getName().equals(className));
	}

	/** Boots the game and waits for the main menu. */
	public static Object menu() throws Exception {
		boot();
		waitForScene("ui.menu.MenuScreen");
		// The menu gets 300 ms to settle before keys are sent.
		Thread.sleep(300);
		return scene();
	}

	/** Starts a new game from the menu, skipping the lesson, and waits for the map. */
	public static Object newGame() throws Exception {
		menu();
		press(FIRE);
		// Fire picks new game; the right soft key skips the lesson.
		press(RIGHT_SOFT);
		return onMap();
	}

	/** Waits for the game screen to show its map, and returns the map scene. */
	public static Object onMap() throws Exception {
		waitForScene("ui.game.GameScreen");
		Object game = scene();
		waitFor("the map", 30, () -> (Integer) get(game, "state") == 0);
		return get(game, "mapScene");
	}

	/** Sends the hero to an entry of a map the way the world map does. */
	public static Object travel(int map, int entry) throws Exception {
		set("Tcontrol.GameSettings", "mapId", map);
		set("Tcontrol.GameSettings", "entryIndex", entry);
		// Transition 0 is the one an exit event starts.
		call(scene(), "startTransition", 0);
		Thread.sleep(200);
		return onMap();
	}

	public static int heroX(Object map) throws Exception {
		return (Integer) call(get(map, "hero"), "getX");
	}

	public static int heroY(Object map) throws Exception {
		return (Integer) call(get(map, "hero"), "getY");
	}

	/** Walks up to the person ahead, talks through his dialog and returns the shop it opens. */
	public static Object shop(int map) throws Exception {
		Object scene = travel(map, 0);
		// Six seconds of walking up reach the person ahead.
		hold(UP, 6000);
		press(FIRE);
		if (get(scene, "dialog") == null)
			throw new AssertionError("no dialog");
		// The dialog must fit one page: this fire closes it and runs the speaker's event.
		press(FIRE);
		Object game = scene();
		waitFor("the shop", 10, () -> (Integer) get(game, "state") == 5);
		return get(game, "tradeScene");
	}

	/** Meets the strongest field enemy head-on, which ends the game, and goes back to the menu. */
	public static void lose() throws Exception {
		Object map = travel(74, 0);
		Object enemy = ((java.util.Hashtable) get(get(map, "sceneData"), "npcs")).get("e4");
		// Laid 12 px below the hero, e4 overlaps him at once and the fight starts.
		call(enemy, "setPosition", heroX(map), heroY(map) + 12);
		Object game = scene();
		waitFor("the fight", 10, () -> (Integer) get(game, "state") == 4);
		walkUntil(UP, "the game over", () -> "ui.intro.IntroScreen".equals(scene().getClass().getName()));
		press(FIRE);
		waitForScene("ui.menu.MenuScreen");
		Thread.sleep(300);
	}
}
