/*
 * Loads a tile map from a tagged binary resource into up to three drawing layers plus pass and
 * trigger grids, then draws a viewCols by viewRows window of it. paint draws the whole window at
 * once. scrollBy moves the window in small pixel steps and, each time a tile edge is crossed,
 * draws only the newly exposed column or row into a grid of view cells that wraps around at
 * ringCol and ringRow. The scroll position lives in static fields, so every TileMap shares it, and
 * reset clears it for all of them. loadMap must run before paint or scrollBy, which read the
 * layers and tile offsets it builds.
 */
package elements;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.GameUtil;

public final class TileMap
{
    public Image image = null;
    private int layerCount = 0;
    public short [][] triggerLayer = null;
    /**
     * Drawing layers in load order. paint and scrollBy draw from the highest index down, so layer
     * 0 ends up on top.
     */
    public short [][][] layers = null;
    /**
     * Per-cell values from the PassMapB section, indexed [row][col]; they are not drawn.
     */
    public short [][] passLayer = null;
    public int tileWidth = 0;
    public int tileHeight = 0;
    private int [] tileOffsetX = null;
    private int [] tileOffsetY = null;
    public int mapCols = 0;
    public int mapRows = 0;
    /**
     * Map column and row at the window's top-left, in whole tiles.
     */
    public static int offsetCol = 0;
    public static int offsetRow = 0;
    public int viewCols = 0;
    public int viewRows = 0;
    /**
     * Sub-tile scroll in pixels; scrollBy sets it back to 0 whenever it reaches a full tile.
     */
    public static int pixelShiftX = 0;
    public static int pixelShiftY = 0;
    /**
     * View cell that holds the window's leftmost column (ringRow: topmost row) in the wrap-around
     * grid; drawStrip starts from it.
     */
    public int ringCol = 0;
    public int ringRow = 0;
    
    public TileMap ( int viewCols, int viewRows )
    {
        this.viewCols = viewCols;
        this.viewRows = viewRows;

        this.layers = new short [3] [] [];
    }

    public final int getScrollX ()
    {
        // With offsetCol 3, tileWidth 16 and pixelShiftX -8, the result is 40.
        return offsetCol * tileWidth + pixelShiftX;
    }

    public final int getScrollY ()
    {
        return offsetRow * tileHeight + pixelShiftY;
    }

    /**
     * Clamps the window so it does not run past the map's start or end. With viewCols 11 (half is
     * 5) and mapCols 30: mapCol 3 gives 0, mapCol 12 gives 7, and mapCol 27 fails 27 + 5 < 30, so
     * it gives 30 - 11 + 1 = 20.
     */
    public final void centerOn ( int mapCol, int mapRow )
    {
        if ( mapCol < ( viewCols >> 1 ) )
        {
            offsetCol = 0;
        }
        else
        {
            if ( ( mapCol + ( viewCols >> 1 ) ) < mapCols )
            {
                offsetCol = mapCol - ( viewCols >> 1 );
            }
            else
            {
                // If the map is narrower than the view, offsetCol keeps its previous value.
                if ( ( mapCols - viewCols ) >= 0 )
                {
                    offsetCol = mapCols - viewCols + 1;
                }
            }
        }

        if ( mapRow < ( viewRows >> 1 ) )
        {
            offsetRow = 0;
        }
        else
        {
            if ( ( mapRow + ( viewRows >> 1 ) ) < mapRows )
            {
                offsetRow = mapRow - ( viewRows >> 1 );
            }
            else
            {
                // offsetRow changes here only when the map is taller than the view.
                if ( ( mapRows - viewRows ) > 0 )
                {
                    offsetRow = mapRows - viewRows + 1;

                    return;
                }
            }
        }
    }

    /**
     * Returns false, having moved nothing, only when speed is 0, a shift is 0 or 16, and the step
     * would go past a map edge. Otherwise it applies the step and returns true.
     */
    public final boolean scrollBy ( int deltaX, int deltaY, int speed, Graphics g )
    {
        if ( speed == 0 && ( ( pixelShiftX == 0 || pixelShiftY == 0 ) || pixelShiftX == 16 || pixelShiftY == 16 ) )
        {
            if ( ( deltaX < 0 && offsetCol == 0 ) || ( deltaX > 0 && ( offsetCol + viewCols ) > mapCols )
                    || ( deltaY < 0 && offsetRow == 0 ) || ( deltaY > 0 && ( offsetRow + viewRows ) > mapRows ) )
            {
                return false;
            }
        }

        pixelShiftX += deltaX;

        pixelShiftY += deltaY;

        // Moving left, the first 4-pixel step from an aligned position already exposes the column
        // left of offsetCol. ringCol steps back one cell (wrapping to viewCols - 1) and that
        // column is drawn there, while offsetCol itself only drops at -tileWidth.
        if ( pixelShiftX == -4 && deltaX == -4 )
        {
            // While the view is part-way up, offsetRow is lowered for the length of the strip so
            // the strip starts one row higher to match, and it is restored right after.
            if ( pixelShiftY < 0 )
            {
                --offsetRow;
            }

            if ( --ringCol < 0 )
            {
                ringCol = viewCols - 1;
            }

            for ( int i = layerCount - 1; i >= 0; --i )
            {
                drawStrip ( 0, g, layers [i], i );
            }

            if ( pixelShiftY < 0 )
            {
                ++offsetRow;
            }
        }
        else
        {
            // With tileWidth 16 and steps of 4, moving right gives shifts 4, 8, 12 and 16. At 16,
            // offsetCol gains one, the new right column is drawn at ringCol, ringCol advances and
            // the shift returns to 0. Stepping back right from -4 to 0 also lands here, redrawing
            // that cell with the right column.
            if ( Math.abs ( pixelShiftX ) >= tileWidth || ( pixelShiftX == 0 && deltaX == 4 ) )
            {
                if ( pixelShiftX != 0 )
                {
                    offsetCol += ( pixelShiftX > 0 ) ? 1 : -1;
                }

                // A left move that reaches a full tile only updates offsetCol, because its column
                // was already drawn at -4.
                if ( pixelShiftX >= 0 )
                {
                    if ( pixelShiftY < 0 )
                    {
                        --offsetRow;
                    }

                    for ( int i = layerCount - 1; i >= 0; --i )
                    {
                        drawStrip ( 2, g, layers [i], i );
                    }

                    if ( ++ringCol > viewCols - 1 )
                    {
                        ringCol = 0;
                    }

                    if ( pixelShiftY < 0 )
                    {
                        ++offsetRow;
                    }
                }

                pixelShiftX = 0;
            }
        }

        // Same scheme for rows: the top row is drawn on the first upward step, and the bottom row
        // once a full tile is crossed downward.
        if ( pixelShiftY == -4 && deltaY == -4 )
        {
            if ( pixelShiftX < 0 )
            {
                --offsetCol;
            }

            if ( --ringRow < 0 )
            {
                ringRow = viewRows - 1;
            }

            for ( int i = layerCount - 1; i >= 0; --i )
            {
                drawStrip ( 3, g, layers [i], i );
            }

            if ( pixelShiftX < 0 )
            {
                ++offsetCol;
            }
        }
        else
        {
            if ( Math.abs ( pixelShiftY ) >= tileHeight || ( pixelShiftY == 0 && deltaY == 4 ) )
            {
                if ( pixelShiftY != 0 )
                {
                    offsetRow += ( pixelShiftY > 0 ) ? 1 : -1;
                }

                if ( pixelShiftY >= 0 )
                {
                    if ( pixelShiftX < 0 )
                    {
                        --offsetCol;
                    }

                    for ( int i = layerCount - 1; i >= 0; --i )
                    {
                        drawStrip ( 1, g, layers [i], i );
                    }

                    if ( ++ringRow > viewRows - 1 )
                    {
                        ringRow = 0;
                    }

                    if ( pixelShiftX < 0 )
                    {
                        ++offsetCol;
                    }
                }

                pixelShiftY = 0;
            }
        }

        return true;
    }

    public final void paint ( Graphics g )
    {
        // Draws each layer at the window origin without pixelShift, skipping empty cells and cells
        // past the map edge.
        for ( int layer = layerCount - 1; layer >= 0; --layer )
        {
            for ( int i = 0, drawY = 0; i < viewRows && i < mapRows; drawY += tileHeight, ++i )
            {
                for ( int j = 0, drawX = 0; j < viewCols && j < mapCols; drawX += tileWidth, ++j )
                {
                    short id = 0;

                    if ( i + offsetRow < mapRows && j + offsetCol < mapCols )
                    {
                        if ( ( id = layers [layer] [i + offsetRow] [j + offsetCol] ) != 0 )
                        {
                            g.setClip ( drawX, drawY, tileWidth, tileHeight );

                            // The tile's sheet offset is subtracted so the clip shows only that tile.
                            g.drawImage ( image, drawX - tileOffsetX [id], drawY - tileOffsetY [id], Graphics.TOP | Graphics.LEFT );
                        }
                    }
                }
            }
        }
    }

    // direction: 0 = left column, 1 = bottom row, 2 = right column, 3 = top row
    private final void drawStrip ( int direction, Graphics g, short layerData [] [], int layerIndex )
    {
        // Starts at the ring cell and steps through cells modulo the view size, so a strip wraps
        // from the last cell back to cell 0.
        int drawX = ringCol;

        int drawY = ringRow;
        
        short id = 0;

        // Even directions walk rows and odd directions walk columns, and neither goes past the
        // map's size.
        for ( int i = 0; i < ( ( direction % 2 == 0 ) ? viewRows : viewCols )
                && i < ( ( direction % 2 == 0 ) ? mapRows : mapCols ); i++ )
        {
            switch ( direction )
            {
                case 0:
                    // Cells past the map still advance the position so later cells stay aligned.
                    if ( i + offsetRow >= mapRows )
                    {
                        drawY = ( drawY + 1 ) % viewRows;
                        continue;
                    }
                    
                    // Reads the column just left of offsetCol, which scrollBy has not decremented
                    // at this point.
                    id = ( layerData [i + offsetRow] [offsetCol - 1] );
                    
                    break;

                case 1:
                    if ( offsetRow + viewRows - 1 < mapRows && i + offsetCol < mapCols )
                    {
                        // Reads the bottom row of the window, using the offsetRow that scrollBy
                        // has already advanced.
                        id = layerData [offsetRow + viewRows - 1] [i + offsetCol];
                        
                        break;
                    }

                    drawX = ( drawX + 1 ) % viewCols;
                    continue;

                case 2:
                    if ( offsetCol + viewCols - 1 < mapCols && offsetRow + i < mapRows )
                    {
                        id = layerData [offsetRow + i] [offsetCol + viewCols - 1];
                        
                        break;
                    }
                    
                    drawY = ( drawY + 1 ) % viewRows;
                    continue;

                case 3:
                    if ( i + offsetCol >= mapCols )
                    {
                        drawX = ( drawX + 1 ) % viewCols;
                        continue;
                    }
                    
                    // Reads the row just above offsetRow.
                    id = ( layerData [offsetRow - 1] [i + offsetCol] );
                    
                    break;
            }

            if ( id == 0 )
            {
                // scrollBy draws the highest-index layer first, so only that layer fills an empty
                // cell with black to clear what the cell held before; later layers leave it as it
                // is.
                if ( layerIndex == layerCount - 1 )
                {
                    g.setColor ( 0 );

                    g.setClip ( drawX * 16, drawY * 16, tileWidth, tileHeight );

                    g.fillRect ( drawX * 16, drawY * 16, tileWidth, tileHeight );
                }

                if ( direction % 2 == 0 )
                {
                    drawY = ( drawY + 1 ) % viewRows;
                }
                else
                {
                    drawX = ( drawX + 1 ) % viewCols;
                }
                
                continue;
            }

            // Buffer cells are placed at 16-pixel steps.
            g.setClip ( drawX * 16, drawY * 16, tileWidth, tileHeight );

            g.drawImage ( image, drawX * 16 - tileOffsetX [id], drawY * 16 - tileOffsetY [id], 0 );

            if ( direction % 2 == 0 )
            {
                drawY = ( drawY + 1 ) % viewRows;
            }
            else
            {
                drawX = ( drawX + 1 ) % viewCols;
            }
        }
    }

    public final void reset ()
    {
        // Does nothing when GameUtil.verifyKey8() returns true.
        if ( GameUtil.verifyKey8 () )
        {
            return;
        }

        ringCol = 0;
        ringRow = 0;
        tileWidth = 0;
        tileHeight = 0;
        mapCols = 0;
        mapRows = 0;
        image = null;
        offsetCol = 0;
        offsetRow = 0;
        pixelShiftX = 0;
        pixelShiftY = 0;
        layerCount = 0;
        triggerLayer = null;
        passLayer = null;
        // Empties the three slots but keeps the array, so loadMap fills them again from slot 0.
        layers [0] = null;
        layers [1] = null;
        layers [2] = null;
        tileOffsetX = null;
        tileOffsetY = null;
    }

    /**
     * Expects the UTF tag "MapB", then tagged sections until a tag starting with "MapE".
     */
    public final void loadMap ( String filename ) throws Exception
    {
        String tag = null;
        
        InputStream in = GameUtil.openResource ( this.getClass (), filename );

        DataInputStream dis = new DataInputStream ( in );

        tag = dis.readUTF ();
        
        if ( !tag.startsWith ( "MapB" ) )
        {
            throw new IllegalStateException ( "Map file error" );
        }
        
        // An unrecognized tag is ignored, and reading continues with the next UTF string.
        while ( !( tag = dis.readUTF () ).startsWith ( "MapE" ) )
        {
            if ( tag.startsWith ( "ElementB" ) )
            {
                // readByte is signed, so values above 127 read as negatives. mapCols and mapRows
                // size every layer, so ElementB must come before any layer section.
                tileWidth = dis.readByte ();
                tileHeight = dis.readByte ();
                mapCols = dis.readByte ();
                mapRows = dis.readByte ();
                image = GameUtil.loadImage ( "/game/" + dis.readUTF () );
            }
            else
            {
                if ( tag.startsWith ( "PassMapB" ) )
                {
                    readLayer ( dis, 1 );
                }
                else
                {
                    if ( tag.startsWith ( "StaticMapB" ) )
                    {
                        readLayer ( dis, 0 );
                    }
                    else
                    {
                        if ( tag.startsWith ( "TriggerMapB" ) )
                        {
                            readLayer ( dis, 2 );
                        }
                    }
                }
            }
        }

        dis.close ();

        // Cuts the tile sheet row-major: a 64x32 sheet of 16-pixel tiles gives ids 1 to 8, with id
        // 6 at (16, 16). The arrays are one longer because slot 0 stays unused.
        int cols = image.getWidth () / tileWidth;
        
        int rows = image.getHeight () / tileHeight;
        
        this.tileOffsetX = new int [cols * rows + 1];
        
        this.tileOffsetY = new int [cols * rows + 1];
        
        int x = 0;
        
        int y = 0;

        // tile ids start at 1; 0 means an empty cell
        int t = 1;
        
        for ( y = 0;
        y < rows * tileHeight; y += tileHeight )
        {
            for ( x = 0;
            x < cols * tileWidth; x += tileWidth )
            {
                this.tileOffsetX [t] = x;
                this.tileOffsetY [t] = y;

                t++;
            }
        }

    }

    /**
     * Reads mapRows x mapCols big-endian shorts, row by row. Type 1 fills passLayer, type 0
     * appends a drawing layer and type 2 fills triggerLayer; any other type reads nothing.
     */
    private final void readLayer ( DataInputStream dis, int type ) throws Exception
    {
        short [] [] layer = null;

        int i = 0;
        
        int j = 0;

        if ( type == 1 )
        {
            this.passLayer = new short [this.mapRows] [this.mapCols];

            for ( i = 0;
            i < this.mapRows;
            ++i )
            {
                for ( j = 0;
                j < this.mapCols;
                ++j )
                {
                    this.passLayer [i] [j] = dis.readShort ();
                }
            }

            return;
        }
        
        if ( type == 0 )
        {
            layer = new short [this.mapRows] [this.mapCols];

            for ( i = 0;
            i < this.mapRows;
            ++i )
            {
                for ( j = 0;
                j < this.mapCols;
                ++j )
                {
                    layer [i] [j] = dis.readShort ();
                }
            }

            // layerCount only rises here, so a fourth static layer throws
            // ArrayIndexOutOfBoundsException, and a second load without reset adds to the old
            // count.
            this.layers [this.layerCount++] = layer;
            
            return;
        }
        
        if ( type == 2 )
        {
            this.triggerLayer = new short [this.mapRows] [this.mapCols];

            for ( i = 0;
            i < this.mapRows;
            ++i )
            {
                for ( j = 0;
                j < this.mapCols;
                ++j )
                {
                    this.triggerLayer [i] [j] = dis.readShort ();
                }
            }
        }
    }
}
