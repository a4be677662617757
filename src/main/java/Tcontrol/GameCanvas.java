/*
 * Runs the game loop on its own thread: each frame it repaints the current scene, waits for that
 * paint to finish, updates the scene, and then sleeps to hold about 80 ms per frame. The scene
 * fields are static, so the scene in use is held once for the whole program. Key events go first
 * to the current scene and then into KeyMask. switchScene puts the loading scene on screen at once
 * and stores the requested scene in pendingScene. When running is cleared, the loop ends and the
 * thread destroys the midlet.
 */
package Tcontrol;

import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;

import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;

import ui.LoadingScreen;
import ui.Screen;
import ui.game.GameScreen;

public final class GameCanvas extends FullCanvas implements Runnable {
	public static Screen currentScene = null;
	public static Screen pendingScene = null;
	public static Screen previousScene = null;

	public Screen defaultScene = null;
	public boolean running;
	public int frameCount;
	private Thread gameThread = null;
	private GameMIDlet midlet = null;
	private boolean visible = false;
	/**
	 * Target frame period in milliseconds; run sleeps only for the part of it that the frame did
	 * not use.
	 */
	private int frameDelay = 80;

	public GameCanvas(GameMIDlet midlet) {
		this.running = false;
		this.frameCount = 0;
		this.midlet = midlet;

		this.defaultScene = new LoadingScreen(this);
		currentScene = new ui.logo.LogoScreen(this);
		// The logo scene is prepared before the thread starts, so the first update and paint see a
		// prepared scene.
		currentScene.prepare();
		this.gameThread = new Thread(this);
		this.gameThread.start();
	}

	private static void updateCurrentScene() {
		currentScene.update();
	}

	protected final void keyPressed(int keyCode) {
		currentScene.onKeyPress(keyCode);
		KeyMask.setKey(keyCode);
	}

	protected final void keyReleased(int keyCode) {
		currentScene.onKeyRelease(keyCode);
		KeyMask.clearKey(keyCode);
	}

	// 先显示默认场景，目标场景暂存在 pendingScene 中
	public final void switchScene(int id) {
		previousScene = currentScene;
		currentScene = defaultScene;
		pendingScene = createScene(id);
		defaultScene.prepare();
	}

	private Screen createScene(int id) {
		switch (id) {
		case 1:
			return new ui.logo.LogoScreen(this);
		case 8:
			return new ui.intro.IntroScreen(this);
		case 3:
		case 9:
			return new ui.menu.MenuScreen(this);
		case 4:
			return new GameScreen(this);
		}
		// Any id not listed, such as 2 or 5, gives back the loading scene itself.
		return defaultScene;
	}

	protected final void showNotify() {
		this.visible = true;
	}

	protected final void hideNotify() {
		this.visible = false;
		currentScene.hide();
	}

	public final void run() {
		this.running = true;

		while (this.running) {
			long startTime = GameUtil.uptimeMillis();

			// While hidden, nothing is painted or updated and frameCount stands still, but the
			// loop keeps sleeping.
			if (visible) {
				repaint();
				// serviceRepaints blocks until paint has run, so each frame is drawn before the
				// scene updates.
				serviceRepaints();

				updateCurrentScene();

				frameCount += 13;
			}
			long cost;
			// Example: a frame costing 30 ms sleeps 50 ms; one costing 90 ms does not sleep at
			// all.
			if ((cost = GameUtil.uptimeMillis() - startTime) < this.frameDelay)
				try {
					Thread.sleep(this.frameDelay - cost);
				} catch (Exception e) {
				}
		}
		// Reached only after stopRunning or requestUrl clears running.
		this.midlet.notifyDestroyed();
	}

	public final void stopRunning() {
		this.running = false;
	}

	public final void openWebsite() {
		midlet.requestUrl("http://games.example");
	}

	public final void paint(Graphics graphics) {
		graphics.setColor(0xffffff);
		graphics.fillRect(0, 0, getWidth(), getHeight());
		graphics.setFont(GameUtil.font);
		// The whole canvas is cleared white first; the clip then limits the scene to the size read
		// by loadScreenSize.
		graphics.setClip(0, 0, Layout.width, Layout.height);
		currentScene.paint(graphics);
	}
}
