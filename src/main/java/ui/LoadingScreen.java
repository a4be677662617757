/*
 * Transition screen that paints a loading text over a row of dots, with a marker that steps five
 * pixels right on each update, and uses its ticks to hand over the scenes held in GameCanvas
 * statics. On the third update after prepare it calls show on GameCanvas.previousScene and clears
 * it. Later ticks then move GameCanvas.pendingScene into GameCanvas.currentScene.
 */
package ui;

import javax.microedition.lcdui.Graphics;

import Tcontrol.GameCanvas;
import tools.Layout;

public final class LoadingScreen extends Screen {

    private int step;
    private int startX;
    private boolean loaded;

    public LoadingScreen(GameCanvas controller) {
        this.loaded = false;
        // Minus binds before the shift, so this is (width - 100) / 2, which centers the row of
        // dots; a 240-wide screen gives 70.
        this.startX = Layout.width - 95 - 5 >> 1;
        this.step = 0;
        this.controller = controller;
    }

    public final boolean prepare() {
        this.step = 0;
        this.loaded = false;
        return true;
    }

    public final void show() { }

    public final void hide() { }

    public final void onKeyPress(int keyCode) { }

    public final void onKeyRelease(int keyCode) { }

    public final void paint(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, Layout.width, Layout.height);
        
        g.setColor(0xFFFFFF);
        g.drawString("读取中.....", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BOTTOM);
        
        for (int i = 0; i < 20; i++) {
            g.setColor(0xFAD50B);
            g.fillRect(this.startX + i * 5, Layout.centerY + 10, 3, 3);
        }
        
        g.setColor(0x00FF00);
        g.drawRect(this.startX + this.step * 5, Layout.centerY + 10, 2, 2);
    }

    public final void update() {
        this.step++;
        if (this.step == 3 && !loaded) {
            loaded = true;
            if (GameCanvas.previousScene != null) {
                GameCanvas.previousScene.show();
                GameCanvas.previousScene = null;
            }
            return;
        }

        // pendingScene.prepare is retried on each tick until it returns true, so a scene can
        // spread its loading over several updates.
        if (loaded && GameCanvas.pendingScene != null) {
            if (GameCanvas.pendingScene.prepare()) {
                GameCanvas.currentScene = GameCanvas.pendingScene;
                GameCanvas.pendingScene = null;
                loaded = false;
            }
        }
    }
}
