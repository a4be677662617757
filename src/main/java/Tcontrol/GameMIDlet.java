/*
 * Drives the MIDlet lifecycle around a single GameCanvas. The first startApp starts a GameUtil
 * thread, and later calls only mark the canvas visible again; pauseApp hides it. initGame reads
 * the screen size into Layout before it builds the canvas, whose constructor starts the game loop
 * at once. requestUrl hands a URL to the platform and then ends that loop.
 */
package Tcontrol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import tools.GameUtil;
import tools.Layout;

public class GameMIDlet extends MIDlet {
	private GameCanvas canvas;
	private Display display;
	public static int initCount = 0;

	/**
	 * 游戏开始
	 */
	protected void startApp() {
		// Only the first start creates the GameUtil thread; a resume after pauseApp takes the else
		// branch.
		if (initCount == 0) {
			new GameUtil(this).startThread();
			initCount++;
		} else
			canvas.showNotify();
	}

	protected void destroyApp(boolean flag) {
	}

	protected void pauseApp() {
		canvas.hideNotify();
	}

	public final void requestUrl(String url) {
		try {
			platformRequest(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The loop is stopped whether or not the request succeeded, and the loop then calls
		// notifyDestroyed.
		canvas.running = false;
	}

	// 屏幕尺寸存放在 /scnb.png 第20字节之后，格式为 "宽x高"
	private static void loadScreenSize() {
		InputStream is = Object.class.getResourceAsStream(
				"/scnb.png");
		DataInputStream dis = new DataInputStream(is);
		try {
			dis.skip(20L);

			String temp = dis.readUTF();

			// The width is the first three characters and the height is everything from index 4
			// on. For example, "240x320" gives a width of 240 and a height of 320.
			Layout.width = Integer.parseInt(temp.substring(0, 3));
			Layout.height = Integer.parseInt(temp.substring(4, temp.length()));

			// The centre is half of each size, so a width of 240 gives 120.
			Layout.centerX = Layout.width >> 1;
			Layout.centerY = Layout.height >> 1;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				dis.close();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
		}
	}

	public void initGame() {
		canvas = null;
		display = null;
		// The size is loaded before the canvas exists, because its thread paints with Layout at
		// once.
		loadScreenSize();
		canvas = new GameCanvas(this);
		display = Display.getDisplay(this);
	}

	public void showCanvas() {
		display.setCurrent(canvas);
	}

	public void reset() {
		initGame();
	}

	public void refresh() {
		showCanvas();
	}
}
