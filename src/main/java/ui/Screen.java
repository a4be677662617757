package ui;

import javax.microedition.lcdui.Graphics;

import Tcontrol.GameCanvas;

/**
 * Scene contract: prepare returns false until the scene can be switched to, and show is called on
 * the scene being left, to release its resources.
 */
public abstract class Screen {
	public abstract void paint(Graphics g);
	public abstract void update();
	public abstract void onKeyPress(int keyCode);
	public abstract void onKeyRelease(int keyCode);
	public abstract void show();
	public abstract boolean prepare();
	public abstract void hide();
	protected GameCanvas controller = null;
	/**
	 * Counts the calls of prepare, so a subclass can spread its loading over steps.
	 */
	protected int loadStep = 0;
}
