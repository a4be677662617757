/*
 * A map sprite for NPCs and enemies read from scene data. load places it on the 16-pixel tile
 * grid, records that spot as its anchor, and reads a type byte and a label byte; types of 100 and
 * above get UnitStats, a range of 4 and a collision box, with a larger box for 106. updateAi and
 * updateAttack move it 2 px per call in a randomly chosen direction. They undo the step when
 * findTileMismatch on the trigger layer returns nonzero. updateAttack also picks a new direction
 * when the actor strays range tiles from its anchor. draw paints the current frame, a mission
 * marker, a health bar when stats exist, and an explosion while showEffect is set.
 */
package elements;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import Tcontrol.GameSettings;
import tools.SpriteDrawer;
import tools.GameUtil;
import ui.game.GameScreen;
import ui.game.GameContext;

public final class Actor extends AnimatedSprite {
	public int range = 0;
	public String label = null;
	public UnitStats stats = null;

	public int type = 0;
	/**
	 * Counts from 0 to 15 steps in one direction. At 0 a new direction is picked, and setting it
	 * to 16 forces a new pick on the next call.
	 */
	public int animFrame = 0;
	public int offsetX = 0;
	public int offsetY = 0;
	public int facing = 1;
	public boolean visible2 = false;
	public boolean dead = false;
	public boolean attacking = false;
	public boolean showEffect = false;
	public boolean alive = true;
	public int effectFrame = 0;
	public static Image explosionImage = GameUtil.loadImage("/game/pao.png");
	public static Image missionImage = GameUtil.loadImage("/game/mission.png");

	public Actor(Image image, int frameWidth, int frameHeight) {
		super(image, frameWidth, frameHeight);
	}

	public final void updateAi(TileMap currentMap) {
		if (this.animFrame == 0) {
			// Facing 0 to 3 gives offsets of up, down, left or right by 2 px, since y grows
			// downward on screen.
			this.facing = GameUtil.randomInt(0, 3);
			this.setSequence(AnimatedSprite.facingFrames[this.facing]);
			switch (this.facing) {
			case 0:
				this.offsetY = -2;
				this.offsetX = 0;
				break;
			case 1:
				this.offsetY = 2;
				this.offsetX = 0;
				break;
			case 2:
				this.offsetX = -2;
				this.offsetY = 0;
				break;
			case 3:
				this.offsetX = 2;
				this.offsetY = 0;
				break;
			}
		}
		move(this.offsetX, this.offsetY);
		// A nonzero result undoes the step and sets animFrame to 16, so the increment below wraps
		// it to 0 and the next call picks a new direction.
		if (findTileMismatch(currentMap.triggerLayer,
				16, 16, 0, 0, -12) != 0) {
			move(-this.offsetX, -this.offsetY);
			this.animFrame = 16;
		}
		nextFrame();
		if (++this.animFrame >= 16)
			this.animFrame = 0;
	}

	/**
	 * 
	 * @param currentMap
	 *            TileMap
	 */
	public final void updateAttack(TileMap currentMap) {
		// Actors with range 0 never pick a direction here, so they keep their current offsets,
		// which start at zero.
		if (this.range > 0 && this.animFrame == 0) {
			this.facing = GameUtil.randomInt(0, 3);
			this.setSequence(AnimatedSprite.directionFrames[this.facing]);
			switch (this.facing) {
			case 0:
				this.offsetY = -2;
				this.offsetX = 0;
				break;
			case 1:
				this.offsetY = 2;
				this.offsetX = 0;
				break;
			case 2:
				this.offsetX = -2;
				this.offsetY = 0;
				break;
			case 3:
				this.offsetX = 2;
				this.offsetY = 0;
				break;
			}
		}
		move(this.offsetX, this.offsetY);
		if (findTileMismatch(currentMap.triggerLayer,
				16, 16, 0, 0, 0) != 0) {
			move(-this.offsetX, -this.offsetY);
			this.animFrame = 16;
		}
		// Type 1 never changes frame. Range-0 actors change frame on every third tick when they
		// have an image; ranged actors change frame on every call.
		if(type != 1 &&
				(range == 0 && GameContext.tick % 3 == 0 ? image != null : 
						(range > 0))){
			this.nextFrame();
		}
		// 走出活动范围时重新选择方向
		if (++this.animFrame >= 16
				|| (((this.posX >= this.anchorX + (16 * this.range)) || (this.posX <= this.anchorX
						- (16 * this.range))) || ((this.posY >= this.anchorY
						+ (16 * this.range) || (this.posY <= this.anchorY
						- (16 * this.range)))))) {
			this.animFrame = 0;
		}
	}

	@Override
	public final void draw(Graphics graphics) {
		if (graphics == null)
			throw new NullPointerException();
		else if (this.visible && this.image != null) {
			// The body is drawn only while effectFrame is below 2; after that only the explosion
			// shows.
			if (this.effectFrame < 2) {
				// The clip holds one frame cell placed so the sprite's bottom sits at posY+16. The
				// frame offsets shift the strip image so that the current cell falls inside the
				// clip.
				graphics.setClip(this.posX, this.posY + 16
						- this.boxHeight, this.frameWidth, this.frameHeight);
				graphics.drawImage(
						this.image,
						this.posX - frameOffsetX[frameSequence[frameIndex]],
						this.posY
								+ 16
								- this.boxHeight
								- frameOffsetY[frameSequence[frameIndex]], 0);
				// The mission marker bobs up and down by tick % 4 pixels.
				if ((GameScreen.savedCounters[0] == 0 && this.type == 1 && GameSettings.mapId == 1)
						|| (GameScreen.savedCounters[1] == 0 && this.type == 1 && GameSettings.mapId == 6))
					SpriteDrawer.drawTileHorizontal(graphics, Actor.missionImage,
							0, 4, 12, this.posX + 6, this.posY + 16
									- this.boxHeight - 12 + (GameContext.tick % 4));
				if (this.stats != null) {
					graphics.setClip(this.posX + (this.boxWidth / 2) - 10,
							this.posY + 16, 20, 4);
					graphics.setColor(0xffffff);
					graphics.drawRect(this.posX + (this.boxWidth / 2) - 10,
							this.posY + 16, 20, 4);
					graphics.setColor(0xff0000);
					// The bar is about 19 px times health over maxHealth; for example, max 200 and
					// health 100 give 190000/200 = 950, then 950*100/10000 = 9 px.
					graphics.fillRect(
							this.posX + (this.boxWidth / 2) - 10 + 1,
							this.posY+ 16 + 1,
							190000 / this.stats.maxHealth
									* this.stats.health / 10000, 3);
				}
			}

			if (this.showEffect && Actor.explosionImage != null) {
				SpriteDrawer.drawTileHorizontal(
						graphics,
						Actor.explosionImage,
						this.effectFrame % 4,
						22,
						22,
						this.posX,
						this.posY + 16 - this.boxHeight);
				// The explosion cell is effectFrame % 4 and moves on every second tick.
				if (GameContext.tick % 2 == 0)
					this.effectFrame++;
			}
		}
	}

	public final void load(DataInputStream reader, int col, int row)
			throws Exception {
		// col and row are tile indexes, 16 px each.
		this.setPosition(col * 16, row * 16);
		this.anchorX = col * 16;
		this.anchorY = row * 16;
		this.type = reader.readByte();
		this.range = 0;
		// Type 5 keeps range 0 and gets no collision box here.
		if (this.type != 5) {
			if (this.type >= 100) {
				this.range = 4;
				this.stats = new UnitStats(
						this.type);
				if (this.type == 106)
					this.setCollisionBox(
							2,
							15,
							46,
							15);
				else
					this.setCollisionBox(
							2,
							21,
							14,
							10);
			} else
				this.setCollisionBox(
						3,
						20,
						10,
						10);
		}

		// Types below 100 and type 106 get no sequence here; the other enemies use the
		// facingFrames entry for facing 1.
		this.setSequence((this.range <= 0 && this.type < 100) || this.type == 106 ? null
				: this.type >= 100 ? AnimatedSprite.facingFrames[1]
						: AnimatedSprite.directionFrames[1]);
		// The label is the decimal text of a signed byte.
		this.label = Integer.toString(reader.readByte());
	}
}
