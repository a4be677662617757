/*
 * Runs a fight between the enemy held in GameContext and a fresh hero sprite on a black screen.
 * prepare must run before update or paint, since it places the enemy and builds the hero and
 * title; show drops them again. Key presses store a held direction, and each update moves the hero
 * one step while it is held. Before that, update advances the sword effects and checks the hero's
 * mana and then the enemy's health.
 */
package ui.game;

import javax.microedition.lcdui.Graphics;

import Tcontrol.GameCanvas;
import Tcontrol.GameSettings;
import elements.Actor;
import elements.AnimatedSprite;
import elements.UnitStats;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;
import tools.ListNode;
import tools.NodeList;
import ui.Screen;

/**
 * 战斗画面: the enemy the map kept at the top, the hero at the bottom. Striking the enemy off its
 * centre hurts it; meeting it head-on costs the hero mana.
 */
public final class BattleScene extends Screen {
	private GameScreen scene;
	private GameContext context;
	private Actor enemy;
	private AnimatedSprite hero = null;
	private TextFont title = null;
	private NodeList effects = new NodeList();
	private int heldKey = 0;
	private int frame = 0;

	public BattleScene(GameCanvas controller, GameScreen scene, GameContext context) {
		this.controller = controller;
		this.scene = scene;
		this.context = context;
		this.enemy = context.enemy;
	}

	public final boolean prepare() {
		// The enemy is centred across the screen, and its y grows with its box height.
		this.enemy.setPosition(Layout.centerX - this.enemy.frameWidth / 2, 40 + this.enemy.boxHeight - 16);
		this.hero = new AnimatedSprite(GameUtil.loadImage("/game/hero.png"), 16, 28);
		this.hero.setSequence(AnimatedSprite.directionFrames[0]);
		this.hero.setPosition(Layout.centerX - 8, Layout.height - 60);
		this.title = new TextFont();
		return true;
	}

	public final void update() {
		GameContext.tick++;
		this.frame++;
		// The next node is read before the effect may be removed, so removing it does not cut the
		// walk short; an effect goes once its stage passes 8.
		for (ListNode node = this.effects.head; node != null;) {
			SwordEffect effect = (SwordEffect) node;
			node = node.next;
			effect.advance();
			if (effect.stage > 8)
				this.effects.remove(effect);
		}
		// Mana is checked before the enemy's health, so if both run out on the same tick the game
		// is lost.
		if (Hero.currentMana <= 0) {
			GameSettings.gameOver = true;
			this.controller.switchScene(8);
			return;
		}
		if (this.enemy.stats.health <= 0) {
			this.enemy.showEffect = true;
			// Until the effect reaches frame 4, each update returns here, so the hero cannot move
			// while the enemy dies.
			if (this.enemy.effectFrame >= 4)
				this.won();
			return;
		}
		if (this.heldKey != 0)
			this.step();
	}

	private void won() {
		// Type 106 ends the game with gameOver false; any other enemy leaves the scene's npcs
		// under its key, and the GameScreen's state goes to 1 with subState 2.
		if (this.enemy.type == 106) {
			GameSettings.gameOver = false;
			this.controller.switchScene(8);
			return;
		}
		this.context.sceneData.npcs.remove(this.context.enemyKey);
		this.scene.stateTicks = 0;
		this.scene.state = 1;
		this.scene.subState = 2;
	}

	/**
	 * The collision rule: centres 4 px or more apart across the step strike the enemy, closer
	 * ones meet it head-on. Either way the hero bounces back 16 px.
	 */
	private void step() {
		// Only codes -1 to -4 reach here; for example -3 gives a left step of 4 px.
		int dx = this.heldKey == -3 ? -4 : this.heldKey == -4 ? 4 : 0;
		int dy = this.heldKey == -1 ? -4 : this.heldKey == -2 ? 4 : 0;
		this.hero.nextFrame();
		if (this.enemy.collidesWith(this.hero, dx, dy)) {
			// The offset is measured across the step: a vertical step compares x centres. Hero x
			// 100 against an enemy at x 96 with box width 24 gives 108 - 108 = 0, a head-on touch.
			int offset = dx == 0
					? (this.hero.getX() + 8) - (this.enemy.getX() + this.enemy.boxWidth / 2)
					: (this.hero.getY() + 14) - (this.enemy.getY() + 16 - this.enemy.boxHeight / 2);
			UnitStats stats = this.enemy.stats;
			if (Math.abs(offset) >= 4) {
				SwordEffect effect = new SwordEffect(this.enemy.getX() + this.enemy.boxWidth / 2,
						this.enemy.getY() + 16 - this.enemy.boxHeight, Hero.attackPower - stats.defense);
				stats.health -= effect.damage;
				this.effects.append(effect);
			} else {
				// At least 1 mana is always lost; attack 5 against defence 3 costs 2.
				Hero.currentMana -= Math.max(1, stats.attack - Hero.defensePower);
			}
			// A 4 px step becomes 16 px the other way.
			dx = -4 * dx;
			dy = -4 * dy;
		}
		this.hero.move(dx, dy);
		// The hero is kept on screen, between x 0 and width - 16 and between y 0 and height - 33.
		this.hero.setPosition(Math.max(0, Math.min(Layout.width - 16, this.hero.getX())),
				Math.max(0, Math.min(Layout.height - 33, this.hero.getY())));
	}

	public final void paint(Graphics g) {
		g.setClip(0, 0, Layout.width, Layout.height);
		g.setColor(0);
		g.fillRect(0, 0, Layout.width, Layout.height);
		this.enemy.draw(g);
		this.hero.draw(g);
		g.setClip(0, 0, Layout.width, Layout.height);
		for (ListNode node = this.effects.head; node != null; node = node.next)
			((SwordEffect) node).draw(g);
		// The title shows only for the first 20 frames.
		if (this.frame < 20)
			this.title.drawGlyphs(g, Layout.centerX - 48, Layout.centerY - 12, 0);
	}

	public final void onKeyPress(int keyCode) {
		int key = KeyMask.normalizeKey(keyCode);
		// Other keys leave the held direction as it is.
		if (key >= -4 && key <= -1)
			this.heldKey = key;
	}

	public final void onKeyRelease(int keyCode) {
		if (KeyMask.normalizeKey(keyCode) == this.heldKey)
			this.heldKey = 0;
	}

	public final void show() {
		this.hero = null;
		this.title = null;
		this.effects.clear();
		System.gc();
	}

	public final void hide() {
	}
}
