/*
 * Draws one frame of a sprite sheet by clipping to the frame's rectangle and shifting the whole
 * sheet so that frame lands inside the clip. Each method then resets the clip to the full Layout
 * screen, so a clip the caller had set does not survive the call.
 */
package tools;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteDrawer {

	public static void drawTileVertical(Graphics g, Image spriteSheet, int frame, int tileWidth, int tileHeight, int x, int y) {
        g.setClip(x, y, tileWidth, tileHeight);
        // Frames are stacked downward: frame 2 of 16-high tiles draws the sheet 32 pixels above y.
        g.drawImage(spriteSheet, x, y - frame * tileHeight, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    public static void drawTileHorizontal(Graphics g, Image spriteSheet, int frame, int tileWidth, int tileHeight, int x, int y) {
        g.setClip(x, y, tileWidth, tileHeight);
        g.drawImage(spriteSheet, x - frame * tileWidth, y, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    public static void drawTileCentered(Graphics g, Image spriteSheet, int frame, int tileWidth, int tileHeight, int centerX, int y) {
        int paintX = centerX - (tileWidth >> 1);
        // Here y is the bottom edge and centerX the middle, so a 13-wide tile at centerX 60 paints
        // from x 54.
        int paintY = y - tileHeight;
        g.setClip(paintX, paintY, tileWidth, tileHeight);
        g.drawImage(spriteSheet, paintX - frame * tileWidth, paintY, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, Layout.width, Layout.height);
    }

    public static void drawTileGrid(Graphics g, Image spriteSheet, int frameX, int frameY, int tileWidth, int tileHeight, int x, int y) {
        g.setClip(x, y, tileWidth, tileHeight);
        g.drawImage(spriteSheet, x - frameX * tileWidth, y - frameY * tileHeight, Graphics.LEFT | Graphics.TOP);
        g.setClip(0, 0, Layout.width, Layout.height);
    }
}
