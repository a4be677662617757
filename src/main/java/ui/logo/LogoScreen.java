/*
 * Runs the start-up splash as a state machine on phase and timer. Phase -100 shows the game logo
 * and, after about twenty updates, moves to phase -30. Phase -30 steps through three centred
 * images by timer range and hands off to scene 3 once timer reaches 80. Phase -50 draws a sound
 * prompt with a clipped slider strip and two corner icons; its two keys set
 * GameSettings.soundEnabled and then move to -30. prepare loads the six images paint reads, and
 * show releases them.
 */
package ui.logo;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameCanvas;
import Tcontrol.GameSettings;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;
import tools.SpriteDrawer;

import ui.Screen;

// logo画面
public final class LogoScreen extends Screen {
    private int timer = 0;
    private Image[] logoImages = null;
    /**
     * Current splash step; the constructor starts it at -100, and paint, update and onKeyPress
     * each branch on it.
     */
    public int phase = 0;
    private int sliderX = 0;
    private int sliderStartX = 0;
    private int bannerX = 0;
    private int titleX = 0;

    public LogoScreen(GameCanvas controller) {
        this.controller = controller;
        phase = -100;
    }

    public final boolean prepare() {
        // The work happens in a single call when loadStep is 0. Any other value only advances the
        // counter and reports not ready.
        switch (loadStep) {
            case 0:
                // The subtraction binds before the shift, so this is (width - 176) / 2, centring a
                // 176-pixel item; width 240 gives 32.
                titleX = Layout.width - 176 >> 1;
                bannerX = Layout.width - 208 >> 1;
                // The slider starts aligned with the banner, and its second copy sits one banner
                // width to the left; width 240 gives sliderX 16 and sliderStartX 16 - 208 = -192.
                sliderStartX = sliderX = bannerX;
                sliderStartX -= 208;
                logoImages = new Image[6];
                logoImages[0] = GameUtil.loadPngResource("/logo/gameLogo.png");
                logoImages[1] = GameUtil.loadPngResource("/logo/11.png");
                logoImages[2] = GameUtil.loadPngResource("/logo/logo2.png");
                logoImages[3] = GameUtil.loadPngResource("/logo/xian.png");
                logoImages[4] = GameUtil.loadPngResource("/logo/logo3.png");
                logoImages[5] = GameUtil.loadPngResource("/logo/logo4.png");
                // Reports ready at once, without advancing loadStep.
                return true;
            default:
                loadStep++;
                return false;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Layout.width, Layout.height);

        switch (phase) {
            case -100:
                g.drawImage(logoImages[0], Layout.centerX, Layout.centerY, Graphics.VCENTER | Graphics.HCENTER);
                break;
            case -50:
                g.drawImage(logoImages[0], Layout.centerX, Layout.centerY, Graphics.VCENTER | Graphics.HCENTER);
                g.setColor(0xFFFFFF);
                g.drawString("是否开启音效", Layout.centerX, Layout.height - 32, Graphics.BOTTOM | Graphics.HCENTER);
                // Limits drawing to a 208 by 3 strip under the prompt, so both slider copies
                // appear only inside the banner area; the full clip is restored before the icons.
                g.setClip(bannerX, Layout.height - 31, 208, 3);
                g.drawImage(logoImages[3], sliderX, Layout.height - 31, Graphics.LEFT | Graphics.TOP);
                g.drawImage(logoImages[3], sliderStartX, Layout.height - 31, Graphics.LEFT | Graphics.TOP);
                g.setClip(0, 0, Layout.width, Layout.height);
                SpriteDrawer.drawTileHorizontal(g, logoImages[1], 0, 21, 22, 0, Layout.height - 25);
                SpriteDrawer.drawTileHorizontal(g, logoImages[1], 1, 21, 22, Layout.width - 21, Layout.height - 25);
                break;
            case -30:
                g.setClip(0, 0, Layout.width, Layout.height);
                // timer 0 to 19 shows the first image with its caption, 20 to 49 the second image
                // and 50 to 79 the third; from 80 the screen stays black while update hands off.
                if (timer < 20) {
                    g.drawImage(logoImages[2], Layout.centerX, Layout.centerY, Graphics.VCENTER | Graphics.HCENTER);
                    g.setColor(0xFFFFFF);
                    g.drawString("手机游戏", Layout.centerX, Layout.centerY + 28, Graphics.TOP | Graphics.HCENTER);
                } else if (timer < 50) {
                    g.drawImage(logoImages[4], Layout.centerX, Layout.centerY, Graphics.VCENTER | Graphics.HCENTER);
                } else if (timer < 80) {
                    g.drawImage(logoImages[5], Layout.centerX, Layout.centerY, Graphics.VCENTER | Graphics.HCENTER);
                }
                break;
        }
    }

    public final void update() {
        switch (phase) {
            case -100:
                // The test runs before the increment at the end of update, so the switch happens
                // on the update that sees 21. timer is then set to 0 and incremented to 1 in the
                // same call.
                if (timer > 20) {
                    timer = 0;
                    phase = -30;
                }
                break;

            case -30:
                if (timer >= 80)
                    controller.switchScene(3);
                break;
        }

        if (++timer > 100000)
            timer = 0;
    }

    public final void onKeyPress(int key) {
        key = KeyMask.normalizeKey(key);

        // Keys act only in phase -50: -6 turns sound on and -7 turns it off; any other key returns
        // without leaving the phase.
        if (phase == -50) {
            boolean enabled;
            switch (key) {
                case -6:
                    enabled = true;
                    break;
                case -7:
                    enabled = false;
                    break;
                default:
                    return;
            }
            GameSettings.soundEnabled = enabled;
            // Restarting timer gives the -30 image sequence its full 80 updates.
            timer = 0;
            sliderX = 0;
            phase = -30;
        }
    }

    public final void onKeyRelease(int keyCode) {
    }

    private void releaseImages() {
        for (int i = 0; i < logoImages.length; ++i) {
            if (logoImages[i] != null) {
                logoImages[i] = null;
            }
        }
        logoImages = null;
        // Each slot and the array are dropped before collection is requested; paint reads
        // logoImages, so it must not run after this.
        System.gc();
    }

    public final void show() {
        releaseImages();
    }

    public final void hide() {
    }
}
