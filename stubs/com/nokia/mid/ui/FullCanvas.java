package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI class of the same name, which no registry serves: a MIDP Canvas that
 * puts itself in full-screen mode.
 */
public abstract class FullCanvas extends Canvas {
	/**
	 * Commands stay allowed here, unlike Nokia's FullCanvas, whose addCommand throws
	 * IllegalStateException.
	 */
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
