/*
 * Runs the play area as a state machine: state 0 is the map scene, 1 a loading transition, 3 a
 * place picker, 4 a battle and 5 a trade screen, while state 2 does nothing. Key presses, key
 * releases, painting and updates all go to whichever scene the state names. prepare() builds the
 * first game step by step, from defaults or from the record store, and ends by creating the map.
 * startTransition switches to state 1 with a target in subState. update then uses stateTicks to
 * release the old scene at tick 2 or 3, build the new one, and poll it from tick 16 until it
 * reports ready.
 */
package ui.game;

import javax.microedition.lcdui.Graphics;

import Tcontrol.GameCanvas;
import Tcontrol.GameSettings;
import tools.GameUtil;
import tools.KeyMask;
import tools.Layout;
import tools.NodeList;
import rms.RecordStoreManager;
import ui.Screen;

public final class GameScreen extends Screen {
   public GameContext mapScene = null;
   public BattleScene battleScene = null;
   public TradeScreen tradeScene = null;
   private NodeList list = new NodeList();
   /**
    * Transition target while state is 1: 0 builds a new map, 2 returns to the kept map, 3 opens a
    * battle and 4 opens trade; update has no branch for 1.
    */
   public int subState = 0;
   public int state = 0;
   /**
    * Counts update calls since the last startTransition; update acts on its value and the loading
    * screen uses it to place its marker.
    */
   public int stateTicks = 0;
   private int[] placeTargets;
   private int[] menuPoints;
   /**
    * Static; a new game zeroes both values, and a loaded game fills them from row 1 of the save.
    */
   public static int[] savedCounters = new int[]{0, 0};
   /**
    * Place-picker cursor, kept in 0 to 4 by wrap-around in onKeyPress.
    */
   public int selectedIndex;
   /**
    * Left edge of the 20-square loading bar; shift binds looser than minus, so it is (width - 100)
    * / 2, e.g. 70 for width 240.
    */
   private int drawOffsetX;

   public GameScreen(GameCanvas canvas) {
      // The world map's places on a 240x320 screen as (x, y, n), in the order of placeTargets.
      this.menuPoints = new int[]{124, 72, 1, 100, 96, 0, 143, 94, 2, 137, 115, 3, 137, 133, 13};
      // Pairs of (map, entry) per menu entry; selectedIndex i reads entries 2i and 2i+1, so
      // indexes 0 to 4 cover all ten values.
      this.placeTargets = new int[]{8, 0, 1, 0, 16, 0, 19, 0, 74, 0};
      this.selectedIndex = 0;
      // controller, inherited from Screen, is used by every scene this class creates.
      this.drawOffsetX = Layout.width - 95 - 5 >> 1;
      this.controller = canvas;
   }

   /**
    * Runs one step per call, using loadStep as the step counter; returns true only once step 16 is
    * reached and the map is active.
    */
   public final boolean prepare() {
      // Case 0 falls through into the empty cases and break, so it still advances loadStep; step
      // 16 returns before the increment, so later calls keep returning true until loadStep is
      // reset.
      switch (this.loadStep) {
         case 0:
            // Both inventories are replaced with 40 empty slots before any item is added.
            GameSettings.potions = new Goods[40];
            GameSettings.swords = new Goods[40];
            // A fresh list means the Hero appended next is its head.
            this.list = new NodeList();
            // A new game sets defaults here; with loadSaved set, step 5 loads the save instead.
            if (!GameSettings.loadSaved) {
                GameSettings.gold = 1000;
                GameSettings.mapId = 1;
                GameSettings.entryIndex = 1;
                // level must be set before the Hero is built, because its constructor derives mana
                // and attack from GameSettings.level.
                GameSettings.level = 1;
                GameSettings.stage = 0;
                savedCounters[0] = 0;
                savedCounters[1] = 0;

                for (int i = 0; i < GameSettings.skillEnabled.length; i++) {
                   GameSettings.skillEnabled[i] = true;
                }

                GameUtil.addItem(new Goods(4, 3));
                this.list.append(new Hero(0, 0));
                GameSettings.hero = (Hero)this.list.head;
            }
         case 1:
         case 2:
         case 3:
         case 4:
         case 6:
         case 7:
         case 8:
         case 9:
         case 11:
         case 12:
         case 14:
         case 15:
         default:
            break;
         case 5:
            if (GameSettings.loadSaved) {
                RecordStoreManager store = new RecordStoreManager();
                store.open();
                // Record 1 gives the saved map and entry, read once before step 10 builds the map;
                // the doors and fights that follow load their own maps.
                int[] place = store.loadState();
                GameSettings.mapId = place[0];
                GameSettings.entryIndex = place[1];
                // Cleared so that the next new start runs step 0's defaults.
                GameSettings.loadSaved = false;
                // Row 0 holds level, stage, mana, life, weapon id and gold; row 1 holds the two
                // saved counters. The Hero is built before mana and life are overwritten, because
                // its constructor resets mana.
                int[][] saved = store.loadSixTuples();
                GameSettings.level = saved[0][0];
                GameSettings.stage = saved[0][1];
                this.list.append(new Hero(0, 0));
                GameSettings.hero = (Hero)this.list.head;
                Hero.currentMana = saved[0][2];
                GameSettings.hero.currentLife = saved[0][3];
                Hero.weapon = new Goods(saved[0][4], 0);
                GameSettings.gold = saved[0][5];
                savedCounters[0] = saved[1][0];
                savedCounters[1] = saved[1][1];
                // Each pair is passed as the two constructor values of a Goods and added to the
                // inventory.
                int[][] items = store.loadPairs();

               for (int i = 0; i < items.length; i++) {
                  GameUtil.addItem(new Goods(items[i][0], items[i][1]));
               }

                store.close();
            }
            break;
         case 10:
            // The old map scene gets show() before it is replaced, the same order update uses at
            // ticks 2 and 3.
            if (this.mapScene != null) {
               this.mapScene.show();
            }

            this.mapScene = new GameContext(this, this.controller);
            break;
         case 13:
            // Runs the map's prepare once; its return value is not checked here.
            this.mapScene.prepare();
            break;
         case 16:
            this.state = 0;
            return true;
      }

      ++this.loadStep;
      return false;
   }

   public final void onKeyPress(int key) {
      if (this.state == 0) {
         this.mapScene.onKeyPress(key);
      } else if (this.state == 2) {
         ;
      } else if (this.state == 3) {
         switch (KeyMask.normalizeKey(key)) {
            case -5:
               // Confirm copies the chosen (map, entry) pair, e.g. selectedIndex 2 gives map 16
               // and entry 0, then rebuilds the map through a subState 0 transition.
               GameSettings.mapId = this.placeTargets[this.selectedIndex * 2];
               GameSettings.entryIndex = this.placeTargets[this.selectedIndex * 2 + 1];
               this.startTransition(0);
               break;
            case -2:
            case -4:
               // The prefix increment happens before the comparison, so from 4 the value becomes 5
               // and wraps to 0; from 2 it becomes 3.
               this.selectedIndex = ++this.selectedIndex > 4 ? 0 : this.selectedIndex;
               return;
            case -1:
            case -3:
               // From 0 the decrement gives -1, which wraps to 4; control then falls into the
               // empty default.
               this.selectedIndex = --this.selectedIndex < 0 ? 4 : this.selectedIndex;
            default:
         }
      } else if (this.state == 4) {
         this.battleScene.onKeyPress(key);
      } else if (this.state == 5) {
         this.tradeScene.onKeyPress(key);
      }
   }

   /**
    * The place picker ignores releases; only the map, battle and trade scenes receive them.
    */
   public final void onKeyRelease(int key) {
      if (this.state == 0) {
         this.mapScene.onKeyRelease(key);
      } else if (this.state == 2) {
         ;
      } else if (this.state == 3) {
         ;
      } else if (this.state == 4) {
         this.battleScene.onKeyRelease(key);
      } else if (this.state == 5) {
         this.tradeScene.onKeyRelease(key);
      }
   }

   public final void paint(Graphics graphics) {
      if (this.state == 0) {
         this.mapScene.paint(graphics);
      } else if (this.state == 2) {
         ;
      } else if (this.state == 3) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, Layout.width, Layout.height);

         // A marker at each place; the chosen one is larger and red.
         for (int i = 0; i < 5; ++i) {
            // The selected marker has r 4 and is a 9x9 square; the others have r 2 and are 5x5.
            // Each is centred on its point, e.g. (124, 72) selected fills from (120, 68). The
            // third value of each triple is not read here.
            int r = i == this.selectedIndex ? 4 : 2;
            graphics.setColor(i == this.selectedIndex ? 0xff0000 : 0xffffff);
            graphics.fillRect(this.menuPoints[i * 3] - r, this.menuPoints[i * 3 + 1] - r, r * 2 + 1, r * 2 + 1);
         }
      } else if (this.state == 4) {
         this.battleScene.paint(graphics);
      } else if (this.state == 5) {
         this.tradeScene.paint(graphics);
      } else if (this.state == 1) {
         graphics.setColor(0);
         graphics.fillRect(0, 0, Layout.width, Layout.height);
         graphics.setColor(0xffffff);
         graphics.drawString("读取中.....", Layout.centerX, Layout.centerY, Graphics.HCENTER | Graphics.BOTTOM);

         // Loading screen: 20 yellow 3x3 squares spaced 5 apart, and a green outline drawn at
         // square number stateTicks, e.g. tick 3 at drawOffsetX + 15.
         int x;
         for (x = 0; x < 20; ++x) {
            graphics.setColor(0xfad50b);
            graphics.fillRect(this.drawOffsetX + x * 5, Layout.centerY + 10, 3, 3);
         }

         graphics.setColor(0x00ff00);
         x = this.drawOffsetX + this.stateTicks * 5;
         int y = Layout.centerY + 10;
         graphics.drawRect(x, y, 2, 2);
      }
   }

   /**
    * Resets stateTicks so that update's tick-based steps start again; update raises the count only
    * after acting, so the first call sees 0.
    */
   public final void startTransition(int target) {
      this.stateTicks = 0;
      this.state = 1;
      this.subState = target;
      this.controller.frameCount = 0;
   }

   public final void update() {
      if (this.state == 0) {
         this.mapScene.update();
      } else if (this.state == 2) {
         ;
      } else {
         if (this.state == 1) {
            // New map: tick 2 calls show() on the old scene, tick 3 builds a new GameContext, and
            // from tick 16 prepare() is polled each tick until it returns true.
            if (this.subState == 0) {
               if (this.stateTicks == 2) {
                  if (this.mapScene != null) {
                     this.mapScene.show();
                  }
               } else if (this.stateTicks == 3) {
                  this.mapScene = new GameContext(this, this.controller);
               } else if (this.stateTicks > 15 && this.mapScene.prepare()) {
                  this.state = 0;
               }
            } else if (this.subState != 1) {
               if (this.subState == 2) {
                  if (this.stateTicks == 3) {
                     // A pending battle scene is handled first; the trade scene is handled only
                     // when no battle scene exists, and each is dropped after its show().
                     if (this.battleScene != null) {
                        this.battleScene.show();
                        this.battleScene = null;
                     } else if (this.tradeScene != null) {
                        this.tradeScene.show();
                        this.tradeScene = null;
                     }

                     this.loadStep = 0;
                  } else if (this.stateTicks > 15 && this.mapScene.resumeLoading()) {
                     this.state = 0;
                  }
               } else if (this.subState == 3) {
                  if (this.stateTicks == 3) {
                     // The map scene frees its resources but stays referenced; the battle scene
                     // gets it, and subState 2 later resumes it.
                     this.mapScene.releaseResources();
                     this.battleScene = new BattleScene(this.controller, this, this.mapScene);
                  } else if (this.stateTicks > 15 && this.battleScene.prepare()) {
                     this.state = 4;
                  }
               } else if (this.subState == 4) {
                  if (this.stateTicks == 3) {
                     this.mapScene.releaseResources();
                     this.tradeScene = new TradeScreen(this);
                  } else if (this.stateTicks > 15 && this.tradeScene.prepare()) {
                     this.state = 5;
                  }
               }
            }
         } else if (this.state == 4) {
            this.battleScene.update();
         } else if (this.state == 5) {
            this.tradeScene.update();
         }
      }

      // Runs in every state, including state 0; past 100000 the count restarts at 0.
      if (++this.stateTicks > 100000) {
         this.stateTicks = 0;
      }
   }

   public final void show() {
      System.gc();
   }

   public final void hide() {
      if (this.state == 0) {
         // Only the map scene is paused; the other states ignore hide.
         this.mapScene.pauseState = 1;
      }
   }
}
