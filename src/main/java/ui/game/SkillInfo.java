/*
 * Type for the skill entries in Hero's two tables, built from a name, a description and seven
 * numbers.
 */
package ui.game;

public final class SkillInfo {
   SkillInfo(String name, String description, int level, int manaCost, int effectId, int order, int width, int height, int extra) {
   }
}
