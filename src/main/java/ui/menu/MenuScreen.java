/*
 * Runs the main menu as a key-driven state machine on state. State 6 is the button strip, where
 * selectedItem picks one of six items. Confirming an item opens the tutorial examples, the
 * website, a saved game, the help pages (3), the about image (7) or the more-games prompt (4); a
 * back key returns to 6. The inDetail flag overrides state in both paint and onKeyPress and shows
 * three animated collision examples. prepare loads images and lays out text over several calls,
 * update drives the animation counters, and show frees the images.
 */
package ui.menu;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameCanvas;
import Tcontrol.GameSettings;
import rms.RecordStoreManager;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;
import tools.SpriteDrawer;

import ui.Screen;

// 主菜单画面
public final class MenuScreen extends Screen {
    /**
     * Uses values 2, 3, 4, 6 and 7; prepare starts it at 6, and after that only onKeyPress changes
     * it.
     */
    private int state = 0;
    private Image[] images = null;
    private Vector[] lines = null;
    private String[] helpTexts = {
            "战斗采用碰撞模式，玩家操控方向键以身体的一半的角度去撞击敌人！与敌人正面碰撞会损失生命值。",
            "消灭掉法特克的亚特鲁终于完成使命得到了6册永恒之书，本以为事情就这样结束了，想要回去找菲娜的时候，突然出现的一个神秘的光柱，把他带到了神秘的永恒王国。哎，勇士怎么可能休息呢，新的挑战正在迎接着我们的红发少年，这次幕后的黑手又是谁呢？菲娜和蕾雅她们还好吗？一切的谜团等待着一一解开。由您扮演游戏中的主角「亚特鲁」，突破了重重难关，最终消灭敌人，挽救了世界。",
            "方向键盘上/2号键:向上",
            "方向键盘下/8号键:向下",
            "方向键盘左/4号键:向左",
            "方向键盘右/6号键:向右",
            "确定键/5号键:确定",
            "服務: Portal 服務供應商: 範例公司 ",
            "網站: ",
            "www.portal.example 客服: (00) 0000-0000 ",
            "更多精彩遊戲訪問",
            "game.portal.example "};
    private int linesPerPage = 0;
    private int pageCount = 0;
    private int pageIndex = 0;
    private boolean inDetail = false;
    /**
     * While inDetail is true, values 0 to 2 pick which collision example paint shows.
     */
    private int detailIndex = 0;
    private int selectedItem = 0;
    /**
     * Set by the up and down keys in state 6. While either flag is set, paint uses the pressed
     * arrow tiles and update holds the sway still.
     */
    private boolean pressingUp = false;
    private boolean pressingDown = false;
    private int swayOffset = 0;
    private int swayStep = 2;
    private int animCounter = 0;
    private int frameCounter = 0;

    public MenuScreen(GameCanvas controller) {
        this.controller = controller;
    }

    // prepare resources
    public final boolean prepare() {
        // Loading is spread over calls by loadStep. Step 0 loads and lays out text, step 5 resets
        // the sway, and step 16 reports ready.
        switch (loadStep) {
            case 0:
                loadImages();
                state = 6;
                lines = new Vector[1];
                lines[0] = new Vector();
                // Only the first seven strings, indices 0 to 6, are wrapped into the help pages.
                for (int i = 0; i < 7; i++) {
                    GameUtil.wrapText(lines[0], helpTexts[i], Layout.width - 35, 0);
                }
                // Reserves 60 pixels for the title and footer; height 320 and lineHeight 16 give
                // 260 / 16 = 16 rows per page.
                linesPerPage = (Layout.height - 60) / GameUtil.lineHeight;
                pageCount = GameUtil.ceilDiv(lines[0].size(), linesPerPage);
                break;
            case 5:
                resetSway();
                break;
            // Steps 1 to 15 only count, so starting from 0, readiness comes on the seventeenth
            // call.
            case 16:
                return true;
            default:
                break;
        }

        loadStep++;
        return false;
    }

    private final void loadImages() {
        // The index matters to paint: 0 is the item labels, 1 the background, 2 the arrows, 3 and
        // 4 the hero and enemy sprites, 6 the about page and 8 the back icon.
        images = new Image[9];
        images[0] = GameUtil.loadImage("/menu/menuText.png");
        images[1] = GameUtil.loadImage("/menu/backGround.png");
        images[2] = GameUtil.loadImage("/menu/button.png");
        images[3] = GameUtil.loadImage("/game/hero.png");
        images[4] = GameUtil.loadImage("/game/guaiwu.png");
        images[6] = GameUtil.loadImage("/menu/about.png");
        images[8] = GameUtil.loadImage("/menu/dui.png");
    }

    public final void paint(Graphics g) {
        // clear the screen
        g.setColor(0);
        g.fillRect(0, 0, Layout.width, Layout.height);

        if (inDetail) {
            // Every fourth frame the enemy switches to tile column 3 and the hero drops 16 pixels,
            // giving a periodic bump. The three cases differ only in hero x (centerX - 16, - 8, 0)
            // and in the label.
            switch (detailIndex) {
                case 0:
                    SpriteDrawer.drawTileGrid(g, images[4], (frameCounter % 4) == 0 ? 3 : 0, 1, 18, 27, Layout.centerX - 8, Layout.centerY - 16);
                    SpriteDrawer.drawTileGrid(g, images[3], 1, 0, 16, 28, Layout.centerX - 16, Layout.centerY + ((frameCounter % 4) == 0 ? 16 : 0));
                    g.setClip(0, 0, Layout.width, Layout.height);
                    // The label is coloured on frames whose counter mod 6 is 2 to 5 and black
                    // otherwise, so it blinks; case 1 shows "错误" (wrong) in red, while cases 0 and
                    // 2 show "正确" (correct) in green.
                    g.setColor((frameCounter % 6) > 1 ? 0x00FF00 : 0x000000);
                    g.drawString("正确", Layout.centerX, 20, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 1:
                    SpriteDrawer.drawTileGrid(g, images[4], (frameCounter % 4) == 0 ? 3 : 0, 1, 18, 27, Layout.centerX - 8, Layout.centerY - 16);
                    SpriteDrawer.drawTileGrid(g, images[3], 1, 0, 16, 28, Layout.centerX - 8, Layout.centerY + ((frameCounter % 4) == 0 ? 16 : 0));
                    g.setClip(0, 0, Layout.width, Layout.height);
                    g.setColor((frameCounter % 6) > 1 ? 0xFF0000 : 0x000000);
                    g.drawString("错误", Layout.centerX, 20, Graphics.TOP | Graphics.HCENTER);
                    break;
                case 2:
                    SpriteDrawer.drawTileGrid(g, images[4], (frameCounter % 4) == 0 ? 3 : 0, 1, 18, 27, Layout.centerX - 8, Layout.centerY - 16);
                    SpriteDrawer.drawTileGrid(g, images[3], 1, 0, 16, 28, Layout.centerX, Layout.centerY + ((frameCounter % 4) == 0 ? 16 : 0));
                    g.setClip(0, 0, Layout.width, Layout.height);
                    g.setColor((frameCounter % 6) > 1 ? 0x00FF00 : 0x000000);
                    g.drawString("正确", Layout.centerX, 20, Graphics.TOP | Graphics.HCENTER);
                    break;
            }

            g.setClip(0, 0, Layout.width, Layout.height);
            g.setColor(0xFFFFFF);
            // A fixed vertical reference line at centerX, from 20 above to 40 below the centre,
            // against which the hero's offset is seen.
            g.drawLine(Layout.centerX, Layout.centerY - 20, Layout.centerX, Layout.centerY + 40);

            // The next-step hint shows only while onKeyPress can still advance, since that stops
            // at index 2.
            if (detailIndex < 2) {
                g.setColor(0xFFFFFF);
                g.drawString("下步", 0, Layout.height, Graphics.LEFT | Graphics.BOTTOM);
            }
            g.setColor(0xFFFFFF);
            g.drawString("跳过", Layout.width, Layout.height, Graphics.RIGHT | Graphics.BOTTOM);
            return;
        }

        g.setClip(0, 0, Layout.width, Layout.height);

        // The background is drawn for every state. States 2, 3 and 7 then cover it with a
        // full-screen fill in the colour still set, which is black from the clear above.
        g.drawImage(images[1], Layout.centerX, Layout.centerY >> 1, Graphics.TOP | Graphics.HCENTER);

        switch (state) {
            case 2:
                g.fillRect(0, 0, Layout.width, Layout.height);
                SpriteDrawer.drawTileHorizontal(g, images[7], 0, 36, 14, Layout.centerX - 36, Layout.centerY - 5);
                SpriteDrawer.drawTileHorizontal(g, images[7], GameSettings.soundEnabled ? 2 : 3, 18, 14, Layout.centerX + 18, Layout.centerY - 5);
                // The back icon bobs 2 pixels up on frames whose counter mod 5 is 4.
                SpriteDrawer.drawTileHorizontal(g, images[8], 0, 16, 16, Layout.width - 24, Layout.height - 32 - ((frameCounter % 5) > 3 ? 2 : 0));
                break;
            case 3:
                g.fillRect(0, 0, Layout.width, Layout.height);
                g.setClip(0, 0, Layout.width, Layout.height);
                GameUtil.drawOutlinedText(g, "游戏介绍", 0, -1, GameUtil.font, Layout.centerX, 5);
                GameUtil.drawTextLines(g, lines[0], 10, 15 + GameUtil.lineHeight, Layout.width - 30, linesPerPage, pageIndex, 1);
                g.setColor(0xFFFFFF);
                if (pageCount > 1)
                    g.drawString("翻页", 10, Layout.height - 10, Graphics.LEFT | Graphics.BOTTOM);
                SpriteDrawer.drawTileHorizontal(g, images[8], 0, 16, 16, Layout.width - 24, Layout.height - 20 - ((frameCounter % 5) > 3 ? 2 : 0));
                break;
            case 4:
                g.setColor(0x000000);
                g.fillRect(0, 0, Layout.width, Layout.height);
                g.setColor(0xFFFFFF);
                g.drawString("更多游戏", Layout.centerX, Layout.centerY, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString("确认", 2, Layout.height - 2, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("退出", Layout.width - 2, Layout.height - 2, Graphics.RIGHT | Graphics.BOTTOM);
                break;
            case 6:
                paintButtons(g);
                break;
            case 7:
                g.fillRect(0, 0, Layout.width, Layout.height);
                g.setClip(0, 0, Layout.width, Layout.height);
                g.drawImage(images[6], Layout.centerX, Layout.centerY, Graphics.VCENTER | Graphics.HCENTER);
                SpriteDrawer.drawTileHorizontal(g, images[8], 0, 16, 16, Layout.width - 24, Layout.height - 20 - ((frameCounter % 5) > 3 ? 2 : 0));
                break;
        }
    }

    private final void resetSway() {
        swayOffset = 64;
    }

    private final void paintButtons(Graphics g) {
        // The arrows use tiles 0 and 1 normally and 2 and 3 while pressed. Adding frameCounter mod
        // 4 to the left one and subtracting it from the right one nudges them inward by up to 3
        // pixels. The label strip shows tile selectedItem, so tiles 0 to 5 match the six items.
        SpriteDrawer.drawTileHorizontal(g, images[2], pressingUp ? 2 : 0, 7, 13, Layout.centerX - 38 + (frameCounter % 4), Layout.height - 24);
        SpriteDrawer.drawTileHorizontal(g, images[2], pressingDown ? 3 : 1, 7, 13, Layout.centerX + 30 - (frameCounter % 4), Layout.height - 24);
        SpriteDrawer.drawTileVertical(g, images[0], selectedItem, 49, 13, Layout.centerX - 25, Layout.height - 26);
    }

    public final void update() {
        if (++frameCounter > 1000000)
            frameCounter = 0;
        if (inDetail)
            return;
        // The sway moves by 2 every fourth frame while no arrow is pressed and reverses at the
        // edges. From 64 it climbs to 90, turns, falls to 60 and turns again.
        if (!pressingUp && !pressingDown && (frameCounter % 4) == 0) {
            animCounter++;
            swayOffset += swayStep;
            if (swayOffset >= 90 || swayOffset <= 60)
                swayStep *= -1;
        }
    }

    public final void onKeyPress(int key) {
        if (inDetail) {
            // In the examples, -6 advances up to the last one, index 2, and -7 leaves for scene 4;
            // other keys do nothing.
            if (KeyMask.normalizeKey(key) == -6) {
                if (detailIndex < 2)
                    detailIndex++;
            } else if (KeyMask.normalizeKey(key) == -7) {
                inDetail = false;
                controller.switchScene(4);
            }
            return;
        }

        switch (state) {
            case 4:
                switch (KeyMask.normalizeKey(key)) {
                    case -6:
                        controller.openWebsite();
                        break;
                    case -7:
                        controller.stopRunning();
                        break;
                }
                break;

            case 2:
                switch (KeyMask.normalizeKey(key)) {
                    case -7:
                        state = 6;
                        break;
                }
                break;

            case 3:
                switch (KeyMask.normalizeKey(key)) {
                    case -7:
                        state = 6;
                        break;

                    case -6:
                        // Same wrap-around paging as the intro text; with 2 pages, index 1 steps
                        // to 2, exceeds 1 and returns to 0.
                        pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
                        break;
                }
                break;

            case 6:
                switch (KeyMask.normalizeKey(key)) {
                    case -1:
                    case -3:
                        // Resetting frameCounter restarts the arrow nudge and blink timing from
                        // the press.
                        frameCounter = 0;
                        pressingUp = true;
                        // The selection wraps within 0 to 5, so moving up from 0 gives 5.
                        selectedItem = --selectedItem < 0 ? 5 : selectedItem;
                        break;

                    case -2:
                    case -4:
                        frameCounter = 0;
                        pressingDown = true;
                        selectedItem = ++selectedItem > 5 ? 0 : selectedItem;
                        break;

                    case -5:
                        if (selectedItem == 0) {
                            inDetail = true;
                            detailIndex = 0;
                        } else if (selectedItem == 1) {
                            controller.openWebsite();
                        } else if (selectedItem == 3) {
                            state = 3;
                        } else if (selectedItem == 4) {
                            state = 7;
                        } else if (selectedItem == 5) {
                            state = 4;
                        } else if (selectedItem == 2 && RecordStoreManager.hasRecordStore("000")) {
                            GameSettings.loadSaved = true;
                            controller.switchScene(4);
                        }
                        break;
                }
                break;

            case 7:
                switch (KeyMask.normalizeKey(key)) {
                    case -7:
                        state = 6;
                        break;
                }
                break;
        }
    }

    public final void onKeyRelease(int keyCode) {
    }

    public final void show() {
        // Reads images.length, so loadImages must have run first. Each slot and the array are
        // dropped, then collection is requested.
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        images = null;
        System.gc();
    }

    public final void hide() {
    }
}
