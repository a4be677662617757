/*
 * Cuts a sprite-sheet image into equal frames, steps through them with a frame sequence, and draws
 * the current frame at the sprite's position with a small bar under it whose fill follows Hero's
 * current and maximum mana. The constructor slices the sheet row by row, so frame numbers run left
 * to right, then top to bottom. setSequence and setFrame choose which of those frames draw shows.
 * A collision box, stored as edge offsets from the position, drives both overlap tests between
 * sprites and scans of a tile grid.
 */
package elements;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.Layout;
import ui.game.Hero;

public class AnimatedSprite extends Sprite
{
    public Image image;
    public int frameCount;
    /**
     * Pixel position inside the sheet of each frame, indexed by frame number.
     */
    public int [] frameOffsetX;
    public int [] frameOffsetY;
    public int frameWidth;
    public int frameHeight;
    /**
     * Maps a sequence step to a frame number; frameIndex holds the step, not the frame.
     */
    public int [] frameSequence;
    public int frameIndex;
   
    /**
     * Set by setSequence so that setImage keeps a caller's sequence instead of rebuilding the
     * identity one.
     */
    private boolean customSequence ;
    /**
     * Left, top, right and bottom offsets from posX/posY, not x, y, width and height.
     */
    private int[] collisionBox = null;
    public int speed = 4;
    
    /**
     * Four rows of frame numbers in which each number appears twice in a row, so a row given to
     * setSequence shows each frame for two nextFrame calls.
     */
    public static int[][] directionFrames = { { 0, 0, 1, 1, 0, 0, 2, 2 }, { 3, 3, 4, 4, 3, 3, 5, 5 }, { 6, 6, 7, 7, 6, 6, 8, 8 }, { 9, 9, 10, 10, 9, 9, 11, 11 } };
    
    public static int[][] facingFrames = { { 0, 1, 0, 2 }, { 4, 5, 4, 6 }, { 8, 9, 8, 10 }, { 12, 13, 12, 14 } };
    
    public static int[][] attackFrames = { { 1, 2, 3, 4 }, { 7, 8, 9, 10 }, { 13, 14, 15, 16 }, { 19, 20, 21, 22 }, };

    /**
     * Tests this sprite against sprite1 as though sprite1 had already moved by deltaX and deltaY,
     * so a move can be refused before it happens. If either sprite is invisible there is no hit,
     * and only this sprite's box is raised by 12 pixels.
     */
    public final boolean collidesWith (AnimatedSprite sprite1, int deltaX, int deltaY)
    {
        if ( !sprite1.visible )
        {
            return false;
        }

         if ( !this.visible )
         {
             return false;
         }

        int left1 = this.posX + this.collisionBox [0];
        
        int right1 = this.posX + this.collisionBox [2];
        
        int top1 = this.posY + this.collisionBox [1];
        
        top1 -= 12;
        
        int bottom1 = this.posY + this.collisionBox [3];
        
        bottom1 -= 12;

        int left2 = sprite1.posX + deltaX + sprite1.collisionBox [0];
        
        int right2 = sprite1.posX + deltaX + sprite1.collisionBox [2];
        
        int top2 = sprite1.posY + deltaY + sprite1.collisionBox [1];
        
        int bottom2 = sprite1.posY + deltaY + sprite1.collisionBox [3];

        if ( overlaps ( left1, top1, right1, bottom1, left2, top2, right2, bottom2 ) )
        {
            return true;
        }

        return false;
    }

    public AnimatedSprite ( Image image, int frameWidth, int frameHeight )
    {
        super ( frameWidth, frameHeight );

        // super has already rejected negative sizes. Zero sizes and sheets that don't split evenly
        // are rejected here: a 48-pixel-wide sheet with 20-pixel frames fails because 48 % 20 is
        // 8.
        if ( frameWidth < 1 || frameHeight < 1 || image.getWidth () % frameWidth != 0
                || image.getHeight () % frameHeight != 0 )
        {
            throw new IllegalArgumentException ();
        }

        setImage ( image, frameWidth, frameHeight, false );
        
        // By default the box covers the whole frame.
        this.collisionBox = new int [] { 0, 0, frameWidth, frameHeight };
    }

    /**
     * Slices row-major: a 64x32 sheet of 16x16 frames gives 4 columns, 2 rows and frameCount 8,
     * with frame 5 at offset (16, 16). When oldData is false, playback restarts at step 0.
     */
    private void setImage (Image picture, int frameWidth, int frameHeight, boolean oldData )
    {
        int numberOfColumns = picture.getWidth () / frameWidth;
        
        int numberOfRows = picture.getHeight () / frameHeight;

        this.image = picture;
        
        this.frameWidth = frameWidth;
        
        this.frameHeight = frameHeight;
        
        this.frameCount = numberOfColumns * numberOfRows;

        this.frameOffsetX = new int [this.frameCount];
        
        this.frameOffsetY = new int [this.frameCount];

        if ( !oldData )
        {
            this.frameIndex = 0;
        }

        if ( !this.customSequence )
        {
            this.frameSequence = new int [this.frameCount];
        }
        
        int n = 0;

        for ( int y = 0; y < picture.getHeight (); y += frameHeight )
        {
            for ( int x = 0; x < picture.getWidth (); x += frameWidth )
            {
                this.frameOffsetX [n] = x;

                this.frameOffsetY [n] = y;

                if ( !this.customSequence )
                {
                    this.frameSequence [n] = n;
                }
                
                n++;
            }
        }
    }

    public final void setFrame (int sequenceIndex)
    {
        // The bounds check uses the sequence length, not frameCount, because the argument is a
        // sequence step.
        if (sequenceIndex < 0 || sequenceIndex >= this.frameSequence.length) {
            throw new IndexOutOfBoundsException ();
           }
        
        this.frameIndex = sequenceIndex;
    }

    public final void nextFrame ()
    {
        // Wraps back to step 0: with four steps, step 3 is followed by step 0.
        this.frameIndex = (this.frameIndex + 1) % this.frameSequence.length;
    }

    public void draw (Graphics g)
    {
        if ( g == null )
        {
            throw new NullPointerException ();
        }

        if ( !this.visible )
        {
            return;
        }

        
        // The clip limits drawing to the frame's rectangle. The whole sheet is then drawn shifted
        // left and up by the frame's offset, so only that frame lands inside the clip. MIDP treats
        // anchor 0 as top-left.
        g.setClip (this.posX, this.posY, this.frameWidth, this.frameHeight);
        
        g.drawImage (this.image , this.posX - this.frameOffsetX[this.frameSequence[this.frameIndex]], this.posY - this.frameOffsetY[this.frameSequence[this.frameIndex]], 0);
        
        // Resets the clip to the screen for the bar drawn below the sprite.
        g.setClip (0, 0, Layout.width, Layout.height);
        
        g.setColor ( 0x00ffffff );
        
        // A 20x4 white outline, centred under the sprite box by starting boxWidth/2 - 10 from
        // posX.
        g.drawRect (this.posX + this.boxWidth / 2 - 10, this.posY + this.boxHeight, 20, 4);
        
        g.setColor (0x00ff0000);
        
        // The fill sits one pixel inside the outline and is at most 19 wide. With maxMana 100 at
        // full mana, 1900*100/10000 = 19. With maxMana 30 at full mana, 190000/30 = 6333, times 30
        // gives 189990, and dividing by 10000 gives 18, because integer division drops the
        // remainder.
        g.fillRect (this.posX + this.boxWidth / 2 - 10 + 1, this.posY + 1 + this.boxHeight, ( ( 190000 / Hero.maxMana ) * Hero.currentMana ) / 10000, 3);
    }

    public final void setSequence (int[] sequence)
    {
        int lastElement = 0;

        // Null restores the identity sequence over all frames and clears customSequence.
        if (sequence == null)
        {
            this.frameIndex = 0;
            this.customSequence = false;
            this.frameSequence = new int[this.frameCount];
            for (int i = 0; i < this.frameCount; i++)
            {
                this.frameSequence[i] = i;
            }
            return;
        }

        if (sequence.length < 1)
        {
            throw new IllegalArgumentException();
        }

        lastElement = sequence.length - 1;
        // Every entry is checked before any field changes, so a rejected array leaves the current
        // sequence and step untouched.
        for (int i = 0; i <= lastElement; i++)
        {
            if (sequence[i] < 0 || sequence[i] >= this.frameCount)
            {
                throw new ArrayIndexOutOfBoundsException();
            }
        }

        this.customSequence = true;
        this.frameSequence = new int[sequence.length];
        // Because the array is copied, later changes to the caller's array don't alter playback.
        System.arraycopy(sequence, 0, this.frameSequence, 0, sequence.length);
        this.frameIndex = 0;
    }

    private static boolean overlaps(int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4)
    {
        // The comparisons are strict, so boxes that only touch do not overlap: a right edge of 16
        // against a left edge of 16 fails x3 < x2.
        return (x3 < x2 && y3 < y2 && x4 > x1 && y4 > y1);
    }

    public final void setCollisionBox(int x, int y, int w, int h)
    {
        // Stores edges rather than sizes: x 2, y 4, w 12, h 10 becomes {2, 4, 14, 14}.
        this.collisionBox[0] = x;
        this.collisionBox[1] = y;
        this.collisionBox[2] = x + w;
        this.collisionBox[3] = y + h;
    }

    /**
     * Scans, row by row, every tile cell the collision box would cover after moving by deltaX and
     * deltaY. It returns the first value that differs from mismatch, or 0 if there is none. Right
     * and bottom edges are included, so with 16-pixel tiles a box spanning x 10 to 26 checks
     * columns 0 and 1, and a box ending exactly at 32 also checks column 2.
     */
    public final int findTileMismatch(short[][] tiles, int tileWidth, int tileHeight, int mismatch, int deltaX, int deltaY)
    {
        int startRow = 0;

        int endRow = 0;

        int endCol = 0;

        startRow = (this.posY + deltaY + this.collisionBox[1]) / tileHeight;

        endRow = (this.posY + deltaY + this.collisionBox[3]) / tileHeight;

        endCol = (this.posX + deltaX + this.collisionBox[2]) / tileWidth;

        for (; startRow <= endRow; ++startRow)
        {
            for (int startCol = (this.posX + deltaX + this.collisionBox[0]) / tileWidth; startCol <= endCol; ++startCol)
            {
                if (tiles[startRow][startCol] != mismatch)
                {
                    return tiles[startRow][startCol];
                }
            }
        }
        return 0;
    }
}
