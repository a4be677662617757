/*
 * Shows a floating damage number. Each is built at a point with its damage raised by a random 10
 * to 15 and a small horizontal jitter. It is drawn with a shared digit image, and each advance()
 * call moves it upward for three steps while doubling the horizontal offset.
 */
package ui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tools.GameUtil;
import tools.ListNode;

public final class SwordEffect extends ListNode {
   public int originX;
   public int originY;
   public int stage = 0;
   public int damage;
   public int offsetY = 0;
   public int offsetX = 0;
   /**
    * Static, so the image loads once when the class initialises and is shared by all effects.
    */
   public static Image digitImage = GameUtil.loadImage("/game/shu.png");

   SwordEffect(int x, int y, int damage) {
      this.originX = x;
      this.originY = y;
      this.offsetX = GameUtil.randomInt(-2, 2);
      // Damage is clamped to at least 1 before the random 10 to 15 is added.
      if (damage <= 0) {
         damage = 1;
      }

      this.damage = damage + GameUtil.randomInt(10, 15);
   }

   public final void draw(Graphics graphics) {
      // Digits are 7x11 cells; x moves right 3 per extra digit, e.g. damage 123 draws at originX -
      // 4 + 6 + offsetX. offsetY is subtracted, so the number rises.
      GameUtil.drawNumber(graphics, digitImage, 7, 11, this.originX - 4 + (GameUtil.digitCount(this.damage) - 1) * 3 + this.offsetX, this.originY - 4 - this.offsetY, this.damage);
   }

   public final void advance() {
      // The horizontal offset doubles on each call, e.g. 2 becomes 4 and then 8; an offset of 0
      // stays 0.
      this.offsetX += this.offsetX;
      ++this.stage;
      // Stages 1 to 3 lift the number by 4, 7 and 8, 19 pixels in all; later calls only change
      // offsetX.
      if (this.stage == 1) {
         this.offsetY += 4;
      } else if (this.stage == 2) {
         this.offsetY += 7;
      } else {
         if (this.stage != 3) {
            return;
         }

         this.offsetY += 8;
      }
   }
}
