/*
 * Runs a shop in three modes: an action menu, a buy panel over buyList and a sell panel over
 * sellList, with both lists fixed by the stage id when the screen is built. update works out which
 * cursor moves are allowed and times out the message overlays. onKeyPress moves the cursor,
 * changes amounts and moves gold through GameSettings and GameUtil, and paint draws the current
 * mode. prepare has to load the images before a panel is painted, and show releases them again.
 */
package ui.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameSettings;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;
import tools.SpriteDrawer;
import ui.Screen;

public final class TradeScreen extends Screen {

	/**
	 * 0 is the action menu, 1 the buy panel and 2 the sell panel; paint, update and onKeyPress all
	 * switch on it.
	 */
	private int mode;
    /**
     * Null until prepare loads three images, and null again after show; index 0 is the arrow sheet
     * of 13-by-8 frames, index 1 the sheet every drawNumberFixed call uses and index 2 a 16-by-16
     * corner icon.
     */
    private Image[] images;
    private GameScreen scene;
    /**
     * Both lists stay null for any stage id other than the two the constructor handles, and the
     * panels index them, so opening a panel needs one of those two stages.
     */
    private Goods[] buyList = null;
    private Goods[] sellList = null;
    /**
     * Slot shown in the open panel; it is reset to 0 whenever a panel is entered from the menu.
     */
    private int itemIndex = 0;
    /**
     * notEnough and bought raise the failure and success overlays of the buy panel.
     */
    private boolean notEnough = false;
    /**
     * Centers a 128-by-128 panel: a 176-wide screen gives (176 - 128) >> 1 = 24.
     */
    private int offsetX = Layout.width - 128 >> 1;
    private int offsetY = Layout.height - 128 >> 1;
    /**
     * 0 buy, 1 sell, 2 leave; the key handler keeps it in that range.
     */
    public int menuIndex = 0;
    private boolean bought = false;
    /**
     * update works these out from the neighbouring slots; they gate the cursor keys and turn on
     * the arrow bobbing.
     */
    private boolean canMoveUp = false;
    private boolean canMoveDown = false;
    /**
     * Ticks since the last overlay was raised; it also sets the phase of the arrow and icon
     * bobbing.
     */
    private int frame;
    private int counter;
    
    public TradeScreen(GameScreen scene) {
        this.mode = 0;
        this.images = null;
        this.scene = scene;
        if (GameContext.instance.stageId.equals("102")) {
            // Stage "102" offers goods 0 to 3, each starting at amount 1.
            buyList = new Goods[4];
            for (int i = 0; i < 4; i++) {
                buyList[i] = new Goods(i, 1);
            }
            // sellList refers to the GameSettings array itself rather than a copy, so changes made
            // through either are seen by both.
            this.sellList = GameSettings.swords;
        } else if (GameContext.instance.stageId.equals("3")) {
            buyList = new Goods[4];
            // The buy list in this stage holds one item, the potion (id 4).
            buyList[0] = new Goods(4, 1);
            this.sellList = GameSettings.potions;
        }
    }

    public final void paint(Graphics g) {
        g.setColor(0xFF9966);
        g.setClip(0, 0, Layout.width, Layout.height);
        g.fillRect(0, 0, Layout.width, Layout.height);

        switch (mode) {
            case 0:
                this.drawActionMenu(g);
                break;

            case 1:
                this.drawBuyPanel(g);
                // While bought is set, the success overlay is painted over the buy panel.
                if (bought) {
                    GameUtil.drawBevelBox(g, 120, 56, Layout.centerX, Layout.centerY, 1, -1);
                    GameUtil.drawEmbossedText(g, "购买成功", GameUtil.font, Layout.centerX, Layout.centerY - GameUtil.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP, 0x66CCFF);
                }
                break;

            case 2:
                this.drawSellPanel(g);
                break;
        }
    }

    private void drawActionMenu(Graphics g) {
        GameUtil.drawBevelBox(g, 70, 100, Layout.centerX, Layout.centerY, 1, 0xFFFFCC);
        
        g.setColor(0x66FF00);
        // The highlight moves 24 pixels per entry, the same spacing as the labels; menuIndex 1
        // puts it at centerY - 10, just above the label at centerY - 8.
        g.fillRect(34 + this.offsetX, Layout.centerY - 34 + menuIndex * 24, 60, 24);
        
        GameUtil.drawEmbossedText(g, "购买", GameUtil.font, Layout.centerX, Layout.centerY - 32, Graphics.HCENTER | Graphics.TOP, 0x66CCCC);
        GameUtil.drawEmbossedText(g, "出售", GameUtil.font, Layout.centerX, Layout.centerY - 8, Graphics.HCENTER | Graphics.TOP, 0x66CCCC);
        GameUtil.drawEmbossedText(g, "离开", GameUtil.font, Layout.centerX, Layout.centerY + 16, Graphics.HCENTER | Graphics.TOP, 0x66CCCC);
    }

    private void drawBuyPanel(Graphics g) {
        GameUtil.drawBevelBox(g, 122, 56, 4 + this.offsetX, 2 + this.offsetY, 0, 0xFFFFCC);
        
        GameUtil.drawEmbossedText(g, "需要金钱", GameUtil.font, 10 + this.offsetX, 10 + this.offsetY, 0x00, 0x000FFF);
        GameUtil.drawEmbossedText(g, "金钱", GameUtil.font, 10 + this.offsetX, 32 + this.offsetY, 0x00, 0x000FFF);
        GameUtil.drawNumberFixed(g, images[1], 6, 7, 110 + this.offsetX, 37 + this.offsetY, GameSettings.gold, 5);
        
        GameUtil.drawBevelBox(g, 115, 30, 5 + this.offsetX, 60 + this.offsetY, 0, 0xFFFFCC);
        GameUtil.drawBevelBox(g, 115, 30, 5 + this.offsetX, 92 + this.offsetY, 0, 0xFFFFCC);
        
        if (this.buyList[this.itemIndex] != null) {
            GameUtil.drawEmbossedText(g, this.buyList[this.itemIndex].name, GameUtil.font, 13 + this.offsetX, 67 + this.offsetY, 0x00, 0x66CCCC);
            GameUtil.drawEmbossedText(g, this.buyList[this.itemIndex].description, GameUtil.font, 13 + this.offsetX, 99 + this.offsetY, 0x00, 0x66CCCC);
            GameUtil.drawNumberFixed(g, images[1], 6, 7, 95 + this.offsetX, 73 + this.offsetY, this.buyList[this.itemIndex].amount, 1);
            // The cost shown is unit price times amount, so 30 times 3 shows 90.
            GameUtil.drawNumberFixed(g, images[1], 6, 7, 110 + this.offsetX, 15 + this.offsetY, this.buyList[this.itemIndex].price * this.buyList[this.itemIndex].amount, 3);
        }
        
        // The up arrow bobs only while canMoveUp holds, its lift cycling 2, 0, 1 as frame runs 0,
        // 1, 2; the down arrow drops 0, 1, 2 in the same way.
        SpriteDrawer.drawTileHorizontal(g, images[0], 1, 13, 8, Layout.centerX - 6, 62 - (canMoveUp ? (frame + 2) % 3 : 0) + this.offsetY);
        SpriteDrawer.drawTileHorizontal(g, images[0], 0, 13, 8, Layout.centerX - 6, 83 + (canMoveDown ? frame % 3 : 0) + this.offsetY);
        // The icon rises 2 pixels on one tick in five, when frame % 5 is 4.
        SpriteDrawer.drawTileHorizontal(g, images[2], 0, 16, 16, Layout.width - 24, Layout.height - 20 - (frame % 5 > 3 ? 2 : 0));
        
        if (notEnough) {
            GameUtil.drawBevelBox(g, 120, 56, Layout.centerX, Layout.centerY, 1, -1);
            GameUtil.drawEmbossedText(g, "金钱不足", GameUtil.font, Layout.centerX, Layout.centerY - GameUtil.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP, 0x66CCFF);
        }
    }

    private void drawSellPanel(Graphics g) {
        GameUtil.drawBevelBox(g, 122, 56, 4 + this.offsetX, 2 + this.offsetY, 0, 0xFFFFCC);
        
        GameUtil.drawEmbossedText(g, "获得金钱", GameUtil.font, 10 + this.offsetX, 10 + this.offsetY, 0x00, 0x000FFF);
        GameUtil.drawEmbossedText(g, "金钱", GameUtil.font, 10 + this.offsetX, 32 + this.offsetY, 0x00, 0x000FFF);
        GameUtil.drawNumberFixed(g, images[1], 6, 7, 110 + this.offsetX, 37 + this.offsetY, GameSettings.gold, 5);
        GameUtil.drawBevelBox(g, 115, 30, 5 + this.offsetX, 60 + this.offsetY, 0, 0xFFFFCC);
        GameUtil.drawBevelBox(g, 115, 30, 5 + this.offsetX, 92 + this.offsetY, 0, 0xFFFFCC);
        
        if (this.sellList[this.itemIndex] != null) {
            GameUtil.drawEmbossedText(g, this.sellList[this.itemIndex].name, GameUtil.font, 13 + this.offsetX, 67 + this.offsetY, 0x00, 0x66CCCC);
            GameUtil.drawEmbossedText(g, this.sellList[this.itemIndex].description, GameUtil.font, 13 + this.offsetX, 99 + this.offsetY, 0x00, 0x66CCCC);
            GameUtil.drawNumberFixed(g, images[1], 6, 7, 95 + this.offsetX, 73 + this.offsetY, this.sellList[this.itemIndex].amount, 1);
            // Selling returns a fifth of the price.
            GameUtil.drawNumberFixed(g, images[1], 6, 7, 110 + this.offsetX, 15 + this.offsetY, this.sellList[this.itemIndex].price / 5, 3);
        }
        
        SpriteDrawer.drawTileHorizontal(g, images[0], 1, 13, 8, Layout.centerX - 6, 62 - (canMoveUp ? (frame + 2) % 3 : 0) + this.offsetY);
        SpriteDrawer.drawTileHorizontal(g, images[0], 0, 13, 8, Layout.centerX - 6, 83 + (canMoveDown ? frame % 3 : 0) + this.offsetY);
        SpriteDrawer.drawTileHorizontal(g, images[2], 0, 16, 16, Layout.width - 24, Layout.height - 20 - (frame % 5 > 3 ? 2 : 0));
    }

    public final void update() {
        this.frame++;
        this.counter++;
        switch (mode) {
            case 0:
                break;

            case 1:
                // Testing itemIndex == 3 first stops the || from reading past the four-slot
                // buyList. For stage "102", slot 0 allows down only, slots 1 and 2 allow both and
                // slot 3 allows up only. For stage "3" slot 1 is null, so slot 0 allows neither.
                if (this.itemIndex == 3 || this.buyList[this.itemIndex + 1] == null) {
                    canMoveUp = true;
                    canMoveDown = false;
                    if (this.itemIndex == 0) {
                        canMoveUp = false;
                        canMoveDown = false;
                    }
                } else if (this.itemIndex > 0 && this.buyList[this.itemIndex + 1] != null) {
                    canMoveUp = true;
                    canMoveDown = true;
                } else if (this.itemIndex == 0) {
                    canMoveUp = false;
                    canMoveDown = true;
                    if (this.buyList[this.itemIndex + 1] == null) {
                        canMoveUp = false;
                        canMoveDown = false;
                    }
                }
                // The key that raised a flag zeroed frame, so each overlay clears on the sixth
                // update after it.
                if (notEnough && frame > 5) {
                    notEnough = !notEnough;
                }
                if (bought && frame > 5) {
                    bought = !bought;
                }
                break;

            case 2:
            	// Checks sellList[itemIndex + 1] without bounds, so sellList needs a null or item past
            	// the last reachable slot.
            	if (this.sellList[itemIndex] != null) {
                    if (this.itemIndex != 0 && this.sellList[this.itemIndex - 1] != null && this.sellList[this.itemIndex + 1] == null) {
                        canMoveUp = true;
                        canMoveDown = false;
                    } else if (this.itemIndex != 0 && this.sellList[this.itemIndex - 1] != null && this.sellList[this.itemIndex + 1] != null) {
                        canMoveUp = true;
                        canMoveDown = true;
                    } else if (this.itemIndex == 0) {
                        canMoveUp = false;
                        canMoveDown = true;
                        if (this.sellList[this.itemIndex + 1] == null) {
                            canMoveUp = false;
                            canMoveDown = false;
                        }
                    }
            	}
                break;
        }
    }

    public final void onKeyPress(int keyCode) {
        // After normalization, -1 and -2 move the cursor, -3 and -4 change the amount, -5 confirms
        // and -7 returns from a panel to the menu.
        keyCode = KeyMask.normalizeKey(keyCode);
        switch (mode) {
            case 0:
                switch (keyCode) {
                    case -1:
                        --this.menuIndex;
                        // Clamped to 0..2, so repeated presses at either end stay put.
                        this.menuIndex = this.menuIndex < 0 ? 0 : this.menuIndex;
                        break;

                    case -2:
                        ++this.menuIndex;
                        this.menuIndex = this.menuIndex > 2 ? 2 : this.menuIndex;
                        break;

                    case -5:
                        switch (menuIndex) {
                            case 0:
                                // The flags start false, so a move key pressed before the next
                                // update does nothing; that update then sets them for slot 0.
                                mode = 1;
                                itemIndex = 0;
                                canMoveUp = false;
                                canMoveDown = false;
                                break;

                            case 1:
                                mode = 2;
                                itemIndex = 0;
                                canMoveUp = false;
                                canMoveDown = false;
                                break;

                            case 2:
                                // Leaving hands control back to the owning GameScreen by zeroing
                                // its tick count and setting its state fields.
                                scene.stateTicks = 0;
                                scene.state = 1;
                                scene.subState = 2;
                                    break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            case 1:
                // While the success overlay shows, every key in the buy panel is ignored.
                if (bought) {
                    break;
                }
                switch (keyCode) {
                    case -7:
                        this.mode = 0;
                        break;

                    case -1:
                        if (canMoveUp) {
                            --this.itemIndex;
                        }
                        break;

                    case -2:
                        if (canMoveDown) {
                            ++this.itemIndex;
                        }
                        break;

                    case -4:
                        if (this.buyList[this.itemIndex] != null && this.buyList[this.itemIndex].adjustable != 0) {
                            // Only goods whose adjustable is nonzero change amount; the
                            // pre-increment followed by the clamp caps it at 99, so 99 stays 99.
                            // The amount is stored on the buyList entry and persists while this
                            // screen lives.
                            this.buyList[this.itemIndex].amount = ++this.buyList[this.itemIndex].amount > 99 ? 99 : this.buyList[this.itemIndex].amount;
                        }
                        break;

                    case -3:
                        if (this.buyList[this.itemIndex] != null && this.buyList[this.itemIndex].adjustable != 0) {
                            // Same pattern with a floor of 0; an amount of 0 costs nothing, passes
                            // the gold check and is then turned away below.
                            this.buyList[this.itemIndex].amount = --this.buyList[this.itemIndex].amount > 0 ? this.buyList[this.itemIndex].amount : 0;
                        }
                        break;

                    case -5:
                        // Reads buyList[itemIndex] before the null check below, so a null slot here
                        // throws.
                        if (GameSettings.gold < this.buyList[this.itemIndex].price * this.buyList[this.itemIndex].amount) {
                            notEnough = true;
                            frame = 0;
                        } else if (this.buyList[this.itemIndex] != null) {
                            if (this.buyList[this.itemIndex].amount == 0) {
                                return;
                            }
                            // Example: gold 100, price 30 and amount 3 leave 10. A new Goods is
                            // passed to addItem, so later amount changes on the buyList entry do
                            // not alter it.
                            GameSettings.gold -= this.buyList[this.itemIndex].price * this.buyList[this.itemIndex].amount;
                            GameUtil.addItem(new Goods(this.buyList[this.itemIndex].id, this.buyList[this.itemIndex].amount));
                            bought = true;
                            frame = 0;
                        }
                        break;
                }
                break;

            case 2:
                switch (keyCode) {
                    case -1:
                        if (canMoveUp) {
                            --itemIndex;
                        }
                        break;

                    case -2:
                        if (canMoveDown) {
                            ++itemIndex;
                        }
                        break;

                    default:
                        switch (keyCode) {
                            case -7:
                                this.mode = 0;
                                break;

                            case -5:
                                if (this.sellList[this.itemIndex] == null) {
                                    return;
                                }
                                // Gold rises by price / 5 once per sale, whatever the amount, and
                                // integer division makes a price of 12 give 2 and any price below
                                // 5 give 0; removeItem still receives the full amount.
                                GameSettings.gold += this.sellList[this.itemIndex].price / 5;
                                GameUtil.removeItem(this.sellList[this.itemIndex], this.itemIndex, this.sellList[this.itemIndex].amount);
                                // When the sold slot had no next entry, the cursor steps back one,
                                // but not below 0.
                                if (!canMoveDown) {
                                    this.itemIndex = --this.itemIndex < 0 ? 0 : this.itemIndex;
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    public final void onKeyRelease(int keyCode) { }

    /**
     * Releases the images and asks for garbage collection; LoadingScreen calls this on the
     * outgoing scene, so prepare must run again before a panel is painted. It reads images.length,
     * so prepare must already have loaded them.
     */
    public final void show() {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
        images = null;
        System.gc();
    }

    public final boolean prepare() {
        // A true result from verifyKey13 makes this report not ready without loading anything;
        // LoadingScreen keeps calling prepare on later ticks until it returns true.
        if (GameUtil.verifyKey13()) {
            return false;
        }
        this.images = new Image[3];
        this.images[1] = GameUtil.loadImage("/daojun/shu.png");
        this.images[0] = GameUtil.loadImage("/daojun/san.png");
        this.images[2] = GameUtil.loadImage("/menu/dui.png");
        return true;
    }

    public final void hide() { }
}
