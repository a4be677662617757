/*
 * Runs the walkable map: prepare loads GameSettings.mapId's tiles and scene, puts the hero on
 * entry GameSettings.entryIndex and draws the ring buffer that paint shows. While a direction is
 * held, update steps the hero, checking walls, actors, camera and trigger tiles, then runs the
 * actors and starts a fight on contact. Key presses turn the hero, talk, save, use a potion or
 * turn dialog pages; a dialog or pause stops update. TileMap's static offsets and shifts are
 * shared with drawBuffer and paint. releaseResources drops the map and buffer, and resumeLoading
 * rebuilds them without moving the hero.
 */
package ui.game;

import java.util.Enumeration;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameCanvas;
import Tcontrol.GameSettings;
import dialog.DialogBox;
import dialog.DialogLoader;
import elements.Actor;
import elements.AnimatedSprite;
import elements.SceneData;
import elements.SceneEvent;
import elements.TileMap;
import rms.RecordStoreManager;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;
import ui.Screen;

/**
 * 地图场景: the map of GameSettings.mapId, drawn through TileMap's ring buffer, with the hero, the
 * people and enemies of its scene, talks, doors, saving and potions.
 */
public final class GameContext extends Screen {
	/**
	 * Set by the constructor, so it refers to the latest GameContext.
	 */
	public static GameContext instance = null;
	/**
	 * Counted here and also in BattleScene.update.
	 */
	public static int tick = 0;
	public String stageId;
	/**
	 * Pause state 1 stops update, and the next key press does nothing but clear it.
	 */
	public int pauseState = 0;
	public TileMap map = null;
	public SceneData sceneData = null;
	public AnimatedSprite hero = null;
	/**
	 * The enemy the hero met, kept with its scene key for BattleScene.
	 */
	public Actor enemy = null;
	public String enemyKey = null;
	private GameScreen scene;
	private Image buffer = null;
	private Graphics bufferGraphics = null;
	private int facing = 1;
	private int heldKey = 0;
	private DialogBox dialog = null;
	/**
	 * Set by paint from the dialog's own paint, so Fire closes the dialog only after the last page
	 * has been drawn.
	 */
	private boolean lastPage = false;
	private String speakerKey = null;
	/**
	 * Set to 20 by save and counted down once per update; the saved label shows while it is
	 * positive.
	 */
	private int noticeTicks = 0;

	public GameContext(GameScreen scene, GameCanvas controller) {
		instance = this;
		this.scene = scene;
		this.controller = controller;
		// prepare and resumeLoading load from this id, which is fixed here.
		this.stageId = String.valueOf(GameSettings.mapId);
	}

	public final boolean prepare() {
		try {
			this.map = new TileMap(16, 21);
			// The camera is shared by every TileMap, so the last map's position is cleared first.
			this.map.reset();
			this.map.loadMap("/map/" + this.stageId + ".map");
			this.sceneData = new SceneData();
			this.sceneData.load("/map/" + this.stageId + ".scene");
			// An entry holds column, row and facing.
			int[] entry = this.sceneData.interfaceIn[GameSettings.entryIndex];
			this.hero = new AnimatedSprite(GameUtil.loadImage("/game/hero.png"), 16, 28);
			// The hero's feet fill the entry tile; his box covers only that tile.
			this.hero.setCollisionBox(2, 14, 12, 13);
			// Entry column 12, row 20 puts the hero at x 192, y 308.
			this.hero.setPosition(entry[0] * 16, entry[1] * 16 - 12);
			this.facing = entry[2];
			this.hero.setSequence(AnimatedSprite.directionFrames[this.facing]);
			// The map is centred before the buffer is drawn, because drawBuffer paints from the
			// current offsets.
			this.map.centerOn(entry[0], entry[1]);
			this.drawBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public final boolean resumeLoading() {
		try {
			this.map = new TileMap(16, 21);
			// No reset here: the map comes back at the shared camera's last position.
			this.map.loadMap("/map/" + this.stageId + ".map");
			this.drawBuffer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}

	public final void releaseResources() {
		this.map = null;
		this.buffer = null;
		this.bufferGraphics = null;
		this.heldKey = 0;
		System.gc();
	}

	/**
	 * Draws the whole view into a new ring buffer; while a shift is negative the ring starts one
	 * tile before the offset, as TileMap.scrollBy keeps it.
	 */
	private void drawBuffer() {
		// The buffer is one view in size; paint tiles it four times.
		this.buffer = Image.createImage(this.map.viewCols * 16, this.map.viewRows * 16);
		this.bufferGraphics = this.buffer.getGraphics();
		int col = TileMap.pixelShiftX < 0 ? 1 : 0;
		int row = TileMap.pixelShiftY < 0 ? 1 : 0;
		TileMap.offsetCol -= col;
		TileMap.offsetRow -= row;
		this.map.paint(this.bufferGraphics);
		// The offsets are put back, so the shared camera is unchanged after drawing.
		TileMap.offsetCol += col;
		TileMap.offsetRow += row;
	}

	public final void show() {
		this.map.reset();
		this.sceneData.clear();
		this.buffer = null;
		this.bufferGraphics = null;
		this.hero = null;
		System.gc();
	}

	public final void hide() {
	}

	public final void update() {
		if (this.pauseState == 1 || this.dialog != null)
			return;
		tick++;
		if (this.noticeTicks > 0)
			this.noticeTicks--;
		if (this.heldKey != 0)
			this.step();
		// The hero moves before the actors do; a fight returns at once, so only one fight starts
		// per tick.
		Enumeration keys = this.sceneData.npcs.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Actor actor = (Actor) this.sceneData.npcs.get(key);
			// Type 3 people wander; the boss's single frame cannot walk, so he stands.
			if (actor.type == 3)
				actor.updateAi(this.map);
			else if (actor.type != 106)
				actor.updateAttack(this.map);
			if (actor.type >= 100 && actor.collidesWith(this.hero, 0, 0)) {
				this.startFight(key, actor);
				return;
			}
		}
	}

	private void step() {
		// The step follows facing, which onKeyPress sets together with heldKey.
		int dx = this.facing == 2 ? -4 : this.facing == 3 ? 4 : 0;
		int dy = this.facing == 0 ? -4 : this.facing == 1 ? 4 : 0;
		this.hero.nextFrame();
		// Any mismatch against the pass layer blocks the step before the actors are checked.
		if (this.hero.findTileMismatch(this.map.passLayer, 16, 16, 0, dx, dy) != 0)
			return;
		Enumeration keys = this.sceneData.npcs.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Actor actor = (Actor) this.sceneData.npcs.get(key);
			// Any actor blocks the step; only types 100 and up also start a fight.
			if (actor.collidesWith(this.hero, dx, dy)) {
				if (actor.type >= 100)
					this.startFight(key, actor);
				return;
			}
		}
		// The screen position is taken before the move, so the check sees where the hero stood.
		int screenX = this.hero.getX() - this.map.getScrollX();
		int screenY = this.hero.getY() - this.map.getScrollY();
		this.hero.move(dx, dy);
		// The camera follows while the hero walks away from the screen's centre; at the map's
		// edge scrollBy refuses and the hero walks on the screen.
		if ((dx > 0 && screenX >= Layout.centerX - 8) || (dx < 0 && screenX <= Layout.centerX - 8)
				|| (dy > 0 && screenY >= Layout.centerY - 16) || (dy < 0 && screenY <= Layout.centerY - 16))
			this.map.scrollBy(dx, dy, 0, this.bufferGraphics);
		// The tile under the hero's feet, at x + 8 and y + 20, gives the event key as a string.
		int value = this.map.triggerLayer[(this.hero.getY() + 20) / 16][(this.hero.getX() + 8) / 16];
		if (value != 0)
			this.runEvent(String.valueOf(value));
	}

	private void startFight(String key, Actor actor) {
		this.enemy = actor;
		this.enemyKey = key;
		this.scene.startTransition(3);
	}

	private void runEvent(String key) {
		SceneEvent event = (SceneEvent) this.sceneData.events.get(key);
		// Unknown keys are ignored; otherwise the held key is cleared so the hero stops at the
		// event.
		if (event == null)
			return;
		this.heldKey = 0;
		switch (event.type) {
		case 0:
			// The exit gives the next map and entry that prepare will read.
			GameSettings.mapId = this.sceneData.interfaceOut[event.value][0];
			GameSettings.entryIndex = this.sceneData.interfaceOut[event.value][1];
			this.scene.startTransition(0);
			break;
		case 1:
			// The world map opens without a transition.
			this.scene.state = 3;
			break;
		case 2:
			this.scene.startTransition(4);
			break;
		}
	}

	private void talk() {
		// Talking looks one tile ahead.
		int dx = this.facing == 2 ? -16 : this.facing == 3 ? 16 : 0;
		int dy = this.facing == 0 ? -16 : this.facing == 1 ? 16 : 0;
		Enumeration keys = this.sceneData.npcs.keys();
		while (keys.hasMoreElements()) {
			String key = (String) keys.nextElement();
			Actor actor = (Actor) this.sceneData.npcs.get(key);
			String text = DialogLoader.get(actor.label);
			// Only people below type 100 with text for their label can talk; the first match in
			// the Hashtable's order wins.
			if (actor.type < 100 && text != null && actor.collidesWith(this.hero, dx, dy)) {
				this.speakerKey = key;
				this.lastPage = false;
				this.dialog = new DialogBox();
				this.dialog.start(text, 5, Layout.height - 56, Layout.width - 20, 40, 1, 2);
				return;
			}
		}
	}

	/**
	 * Fire turns the page; after the last one the dialog closes, the speaker's event runs and a
	 * task giver's task is done.
	 */
	private void closeOrTurn() {
		if (!this.lastPage) {
			this.dialog.advance();
			return;
		}
		this.dialog = null;
		Actor speaker = (Actor) this.sceneData.npcs.get(this.speakerKey);
		// A type 1 speaker marks counter 0 on map 1 and counter 1 on map 6; then an event with the
		// speaker's key, if any, runs.
		if (speaker.type == 1) {
			if (GameSettings.mapId == 1)
				GameScreen.savedCounters[0] = 1;
			else if (GameSettings.mapId == 6)
				GameScreen.savedCounters[1] = 1;
		}
		this.runEvent(this.speakerKey);
	}

	private void save() {
		RecordStoreManager store = new RecordStoreManager();
		store.open();
		store.saveState(new int[] { GameSettings.mapId, GameSettings.entryIndex, GameSettings.level,
				GameSettings.stage, GameSettings.gold, GameScreen.savedCounters[0], GameScreen.savedCounters[1] });
		// A first pass counts the filled slots so that pairs has exactly that size; swords is
		// indexed over potions' length, so it needs at least that many slots.
		int count = 0;
		for (int i = 0; i < GameSettings.potions.length; i++)
			count += (GameSettings.potions[i] != null ? 1 : 0) + (GameSettings.swords[i] != null ? 1 : 0);
		int[][] pairs = new int[count][];
		count = 0;
		for (int i = 0; i < GameSettings.potions.length; i++) {
			if (GameSettings.potions[i] != null)
				pairs[count++] = new int[] { GameSettings.potions[i].id, GameSettings.potions[i].amount };
			if (GameSettings.swords[i] != null)
				pairs[count++] = new int[] { GameSettings.swords[i].id, GameSettings.swords[i].amount };
		}
		store.savePairs(pairs);
		store.saveSixTuples(new int[][] {
				{ GameSettings.level, GameSettings.stage, Hero.currentMana, GameSettings.hero.currentLife,
						Hero.weapon.id, GameSettings.gold },
				{ GameScreen.savedCounters[0], GameScreen.savedCounters[1], 0, 0, 0, 0 } });
		store.close();
		this.noticeTicks = 20;
	}

	public final void onKeyPress(int keyCode) {
		// While paused, any key only unpauses.
		if (this.pauseState == 1) {
			this.pauseState = 0;
			return;
		}
		int key = KeyMask.normalizeKey(keyCode);
		if (this.dialog != null) {
			// During a dialog only Fire acts.
			if (key == -5)
				this.closeOrTurn();
			return;
		}
		switch (key) {
		case -1:
		case -2:
		case -3:
		case -4:
			this.heldKey = key;
			// -1 up, -2 down, -3 left, -4 right give facings 0 to 3.
			if (this.facing != -1 - key) {
				this.facing = -1 - key;
				this.hero.setSequence(AnimatedSprite.directionFrames[this.facing]);
			}
			break;
		case -5:
			this.talk();
			break;
		case -6:
			this.save();
			break;
		// Key 49 is the character '1'; mana is restored only when usePotion returns true.
		case 49:
			if (GameUtil.usePotion())
				GameSettings.hero.restore(50, 0);
			break;
		}
	}

	public final void onKeyRelease(int keyCode) {
		if (KeyMask.normalizeKey(keyCode) == this.heldKey)
			this.heldKey = 0;
	}

	public final void paint(Graphics g) {
		int scrollX = this.map.getScrollX();
		int scrollY = this.map.getScrollY();
		int width = this.map.viewCols * 16;
		int height = this.map.viewRows * 16;
		// The ring's first cell shows the view's first tile; the buffer is drawn wrapped around it.
		int x = -(TileMap.pixelShiftX < 0 ? 16 : 0) - TileMap.pixelShiftX - this.map.ringCol * 16;
		int y = -(TileMap.pixelShiftY < 0 ? 16 : 0) - TileMap.pixelShiftY - this.map.ringRow * 16;
		g.setClip(0, 0, Layout.width, Layout.height);
		g.drawImage(this.buffer, x, y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.buffer, x + width, y, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.buffer, x, y + height, Graphics.LEFT | Graphics.TOP);
		g.drawImage(this.buffer, x + width, y + height, Graphics.LEFT | Graphics.TOP);
		// Actors are drawn in map coordinates by translating; the hero is shifted by the scroll
		// instead and then moved back.
		g.translate(-scrollX, -scrollY);
		Enumeration actors = this.sceneData.npcs.elements();
		while (actors.hasMoreElements())
			((Actor) actors.nextElement()).draw(g);
		g.translate(scrollX, scrollY);
		this.hero.move(-scrollX, -scrollY);
		this.hero.draw(g);
		this.hero.move(scrollX, scrollY);
		g.setClip(0, 0, Layout.width, Layout.height);
		if (this.dialog != null) {
			GameUtil.drawBevelBoxPlain(g, Layout.width, 60, 0, Layout.height - 62, 0);
			this.lastPage = this.dialog.paint(g, 0x3366cc);
		}
		if (this.noticeTicks > 0)
			GameUtil.drawEmbossedLabel(g, "保存成功", GameUtil.font, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.TOP);
		if (this.pauseState == 1) {
			g.setClip(0, 0, Layout.width, Layout.height);
			GameUtil.drawEmbossedLabel(g, "暂停", GameUtil.font, Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.TOP);
		}
	}
}
