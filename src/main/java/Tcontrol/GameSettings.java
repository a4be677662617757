/*
 * Holds game-wide mutable state as static fields, starting at level 1, gold 500 and map 1; nothing
 * here checks ranges or order of access.
 */
package Tcontrol;

import ui.game.Goods;
import ui.game.Hero;

public final class GameSettings {

	/**
	 * 等级
	 */
	public static int level = 1;

	/**
	 * 当前关数
	 */
	public static int stage = 0;

	public static int chapter = 1;

	public static int subStage = 0;

	/**
	 * One flag per slot, and all four start enabled.
	 */
	public static boolean skillEnabled[] = { true, true, true, true };

	/**
	 * 金币
	 */
	public static int gold = 500;

	public static int mapId = 1;

	public static int entryIndex = 0;

	public static boolean paused = false;

	public static Goods[] potions = null;

	public static Goods[] swords = null;

	public static Hero hero;
	public static Hero levelB;

	public static boolean soundEnabled;

	public static boolean loadSaved;
	public static boolean gameOver;
}
