/*
 * Base for positioned sprites: holds the top-left position, a visibility flag and a non-negative
 * box size that subclasses use for drawing and collision.
 */
package elements;

public abstract class Sprite
{
    /**
     * Package-private so that subclasses in this package read them directly.
     */
    int posX = 0;
    int posY = 0;

    public int anchorX ;
    public int anchorY ;
    
    public int boxWidth ;
    public int boxHeight ;
    
    /**
     * When false, AnimatedSprite's draw and collidesWith skip the sprite.
     */
    boolean visible = true;
    
    Sprite(final int width, final int height) {
        this.posX = 0;
        this.posY = 0;
        this.anchorX = 0;
        this.anchorY = 0;
        this.boxWidth = 0;
        this.boxHeight = 0;
        this.visible = true;
        this.setWidth(width);
        this.setHeight(height);
    }
    
    public final void setPosition(final int x, final int y) {
        this.posX = x;
        this.posY = y;
    }
    
    /**
     * Relative move, whereas setPosition is absolute.
     */
    public final void move(final int dx, final int dy) {
        this.posX += dx;
        this.posY += dy;
    }
    
    public final int getX() {
        return this.posX;
    }
    
    public final int getY() {
        return this.posY;
    }

    /**
     * Zero is accepted; only negative sizes throw.
     */
    final void setWidth(final int width) {
        if (width < 0) {
            throw new IllegalArgumentException();
        }
        this.boxWidth = width;
    }
    
    final void setHeight(final int height) {
        if (height < 0) {
            throw new IllegalArgumentException();
        }
        this.boxHeight = height;
    }
}
