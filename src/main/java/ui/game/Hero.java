/*
 * Models the player character as a list node. Life is stored per instance, while mana, weapon,
 * attack and defence are static and shared. The constructor installs a new Goods(0, 1) weapon and
 * then calls resetStats, which derives stats from GameSettings.level or, in mode 1, from
 * GameSettings.chapter. posX and posY place a panel of panelSize pixels near the right edge. Two
 * tables of six skills each have mana costs rising from 20 to 45 in steps of 5.
 */
package ui.game;

import Tcontrol.GameSettings;
import tools.Layout;
import tools.ListNode;

public final class Hero extends ListNode {
   public int panelSize;
   /**
    * Static, so each new Hero replaces the weapon for everyone.
    */
   public static Goods weapon = null;
   public static int currentMana;
   public static int maxMana;
   public int currentLife;
   public int maxLife;
   public static int attackPower = 0;
   public static int defensePower = 0;
   public int posX;
   public int posY;
   public SkillInfo[] weaponSkills = new SkillInfo[]{
      new SkillInfo("少林棍法", "消耗内力20", 1, 20, 11, 0, 11, 3, 0),
      new SkillInfo("铁臂功", "消耗内力25", 1, 25, 12, 1, 11, 3, 0),
      new SkillInfo("四段功", "消耗内力30", 1, 30, 13, 2, 11, 3, 0),
      new SkillInfo("无相功", "消耗内力35", 1, 35, 14, 3, 11, 3, 0),
      new SkillInfo("铁头功", "消耗内力40", 1, 40, 15, 4, 11, 3, 0),
      new SkillInfo("韦陀杵", "消耗内力45", 1, 45, 16, 5, 11, 3, 0)
   };
   public SkillInfo[] moveSkills = new SkillInfo[]{
      new SkillInfo("十字斩", "消耗內力20", 1, 20, 32, 0, 11, 3, 0),
      new SkillInfo("劈星斩", "消耗內力25", 1, 25, 33, 1, 11, 3, 0),
      new SkillInfo("噬魂决", "消耗內力30", 1, 30, 34, 2, 11, 3, 0),
      new SkillInfo("狂风斩", "消耗內力35", 1, 35, 35, 3, 11, 3, 0),
      new SkillInfo("骷髅斩", "消耗內力40", 1, 40, 36, 4, 11, 3, 0),
      new SkillInfo("灭世决", "消耗內力45", 1, 45, 37, 5, 11, 3, 0)
   };

   Hero(int variant, int reserved) {
      byte statMode;
      // A variant of 1 selects chapter-based stats; any other value selects level-based stats.
      if (variant == 1) {
         statMode = 1;
         weapon = new Goods(0, 1);
         this.panelSize = 36;
      } else {
         statMode = 0;
         weapon = new Goods(0, 1);
         this.panelSize = 36;
      }

      resetStats(statMode);
      // With a 240x320 layout this gives posX 185 and posY 290/2 - 18 + 10 = 137.
      this.posX = Layout.width - 55;
      this.posY = (Layout.height - 30) / 2 - this.panelSize / 2 + 10;
   }

   public final void restore(int manaGain, int lifeGain) {
      // Gains are capped at the maximums, e.g. mana 90 of 100 plus 20 gives 100; negative gains
      // lower the values with no floor.
      currentMana = currentMana + manaGain > maxMana ? maxMana : currentMana + manaGain;
      this.currentLife = this.currentLife + lifeGain > this.maxLife ? this.maxLife : this.currentLife + lifeGain;
   }

   public static void updateStats(int mode) {
      if (mode == 1) {
         // Mode 1 leaves defensePower and mana untouched.
         attackPower = 15 * GameSettings.chapter + 20 + weapon.attack;
         return;
      }

      // The level formula differs from resetStats: level 2 with weapon attack 5 gives 25 here but
      // 41 there.
      attackPower = 10 + GameSettings.level * 5 + weapon.attack;
      defensePower = GameSettings.level * 3;
   }

   /**
    * weapon must be set first, since attackPower adds weapon.attack; the constructor assigns it before
    * calling this.
    */
   public static void resetStats(int mode) {
      if (mode == 1) {
         maxMana = currentMana = 100 + 30 * GameSettings.chapter;
         attackPower = 15 * GameSettings.chapter + 20 + weapon.attack;
         return;
      }

      // Mana is refilled to the new maximum, e.g. level 1 gives 100; in mode 1, chapter 2 gives
      // 160.
      maxMana = currentMana = GameSettings.level * 100;
      attackPower = 30 + GameSettings.level * 3 + weapon.attack;
      defensePower = GameSettings.level * 3;
   }
}
