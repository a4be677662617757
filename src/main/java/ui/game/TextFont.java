/*
 * Loads a bitmap font layout from wenzi.bin and draws composed glyphs cut from the wenzi.png
 * sheet. The binary holds big-endian shorts in three sections: frame rectangles as (x, y, w, h),
 * glyph layouts as lists of (frame, dx, dy, byte, byte), then glyphData arrays. The image and
 * frame table are static and filled by the first instance. Later instances skip the frame section
 * but read their own layouts and data.
 */
package ui.game;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.GameUtil;

public final class TextFont {
   public static int[][] frameRects = null;
   public static Image fontImage = null;
   public int[][][] glyphLayouts = null;
   public int[][] glyphData = null;

   TextFont() {
       DataInputStream input = new DataInputStream(GameUtil.openResource(Object.class, "/wenzi/wenzi.bin"));
       if (fontImage == null) {
           fontImage = GameUtil.loadImage("/wenzi/wenzi.png");
       }

      try {
         int i;
         if (frameRects == null) {
             // The first short is the frame count; each frame is a source rectangle on the sheet.
             frameRects = new int[input.readShort()][4];

            for (i = 0; i < frameRects.length; ++i) {
                frameRects[i][0] = input.readShort();
                frameRects[i][1] = input.readShort();
                frameRects[i][2] = input.readShort();
                frameRects[i][3] = input.readShort();
            }
         } else {
            // frame table already shared; skip its entries
            i = input.readShort();

            for (int j = 0; j < i; ++j) {
               input.readShort();
               input.readShort();
               input.readShort();
               input.readShort();
            }
         }

          this.glyphLayouts = new int[input.readShort()][][];

         int k;
         for (int j = 0; j < this.glyphLayouts.length; ++j) {
             this.glyphLayouts[j] = new int[input.readShort()][5];

            for (k = 0; k < this.glyphLayouts[j].length; ++k) {
                this.glyphLayouts[j][k][0] = input.readShort();
                this.glyphLayouts[j][k][1] = input.readShort();
                this.glyphLayouts[j][k][2] = input.readShort();
                // The last two layout values are signed bytes; drawGlyphs does not read them.
                this.glyphLayouts[j][k][3] = input.readByte();
                this.glyphLayouts[j][k][4] = input.readByte();
            }
         }

          glyphData = new int[input.readShort()][];

         for (k = 0; k < glyphData.length; ++k) {
            glyphData[k] = new int[input.readShort()];

            for (i = 0; i < glyphData[k].length; ++i) {
               glyphData[k][i] = input.readShort();
            }
         }
         input.close();
      } catch (IOException e) {
         e.printStackTrace();
      }
   }

   public final void drawGlyphs(Graphics graphics, int x, int y, int index) {
      // Each part clips to its frame's size at (x + dx, y + dy) and draws the whole sheet shifted
      // by the frame's origin, so only that frame shows. For example, frame (20, 10, 8, 12) with
      // dx 3 and dy 0 clips at (x + 3, y) and draws at (x - 17, y - 10). The clip is left set to
      // the last part.
      for (int i = 0; i < this.glyphLayouts[index].length; ++i) {
         graphics.setClip(x + this.glyphLayouts[index][i][1], y + this.glyphLayouts[index][i][2], frameRects[this.glyphLayouts[index][i][0]][2], frameRects[this.glyphLayouts[index][i][0]][3]);
         graphics.drawImage(fontImage, x + this.glyphLayouts[index][i][1] - frameRects[this.glyphLayouts[index][i][0]][0], y + this.glyphLayouts[index][i][2] - frameRects[this.glyphLayouts[index][i][0]][1], 0);
      }
   }
}
