package tools;

/**
 * Logical screen size, read from /scnb.png by GameMIDlet before the canvas is built.
 */
public final class Layout {
	/**
	 * These stay zero until GameMIDlet sets them, so read them only after that.
	 */
	public static int width;
	public static int height;
	public static int centerX;
	public static int centerY;
}
