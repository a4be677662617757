/*
 * Shows the end screen. While GameSettings.gameOver is set, it draws a blinking game-over message
 * centred on black. Otherwise it draws word-wrapped text from the second message set, one page at
 * a time, with page and back labels. prepare must finish its load steps before paint takes the
 * non-game-over branch, because that step builds pageLines; update only drives the blink counter.
 */
package ui.intro;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameCanvas;
import Tcontrol.GameSettings;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;

import ui.Screen;

// 游戏结束画面
public final class IntroScreen extends Screen {
    private Image[] images = new Image[2];
    private int linesPerPage = 0;
    private int pageCount = 0;
    private int pageIndex = 0;
    private Vector[] pageLines = null;
    private String[][] messages = {{"游戏结束"}, {"完结"}};
    private int frameCounter = 0;

    public IntroScreen(GameCanvas controller) {
        this.controller = controller;
    }

    // release images
    public final void show() {
        images[0] = null;
        images[1] = null;
        images = null;
    }

    // prepare resources
    public final boolean prepare() {
        if (loadStep == 5) {
            pageLines = new Vector[1];
            pageLines[0] = new Vector();
            for (int i = 0; i < messages[1].length; i++) {
                GameUtil.wrapText(pageLines[0], messages[1][i], Layout.width - 35, 0);
            }
            // Rows that fit after reserving four line heights; height 208 and lineHeight 16 give
            // (208 - 64) / 16 = 9, and 20 wrapped lines then give ceilDiv(20, 9) = 3 pages.
            linesPerPage = (Layout.height - GameUtil.lineHeight * 4) / GameUtil.lineHeight;
            pageCount = GameUtil.ceilDiv(pageLines[0].size(), linesPerPage);
        }

        // Each call below step 16 advances loadStep and reports not ready, so the text is built
        // once, on the call that sees step 5.
        if (loadStep == 16)
            return true;
        loadStep++;
        return false;
    }

    public final void onKeyPress(int key) {
        switch (KeyMask.normalizeKey(key)) {
            case -6:
                // Advances the page and wraps past the last one; with 3 pages, index 2 becomes 3,
                // exceeds 2 and resets to 0.
                pageIndex = ++pageIndex > pageCount - 1 ? 0 : pageIndex;
                return;
            default:
                // Any other key leaves for scene 3.
                controller.switchScene(3);
        }
    }

    public final void onKeyRelease(int keyCode) {
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, Layout.width, Layout.height);
        g.setColor(0x000000);
        g.fillRect(0, 0, Layout.width, Layout.height);

        for (int i = 0; i < messages[0].length; i++) {
            if (GameSettings.gameOver) {
                g.setClip(0, 0, Layout.width, Layout.height);
                GameUtil.drawOutlinedText(g, messages[0][i], 0, -1, GameUtil.font, Layout.centerX, Layout.centerY);
                // The prompt shows on frames whose counter mod 8 is 3 to 7, so it blinks on five
                // frames of eight.
                if (frameCounter % 8 > 2)
                    GameUtil.drawOutlinedText(g, "任意键返回", 0, -1, GameUtil.font, Layout.centerX, Layout.height - 20);
            } else {
                GameUtil.drawTextLines(g, pageLines[0], 10, 10 + GameUtil.lineHeight, Layout.width - 30, linesPerPage, pageIndex, 1);
                g.setColor(0xFFFFFF);
                if (pageCount > 1)
                    g.drawString("翻页", 0, Layout.height, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("返回", Layout.width, Layout.height, Graphics.RIGHT | Graphics.BOTTOM);
            }
        }
    }

    public final void update() {
        // Wrapping keeps the counter positive, so the modulo blink keeps running.
        if (++frameCounter > 100000)
            frameCounter = 0;
    }

    public final void hide() {
    }
}
