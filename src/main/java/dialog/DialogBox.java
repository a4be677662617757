/*
 * Lays out and draws dialogue text in one of three modes that start selects: mode 0 scrolls whole
 * lines upward, mode 1 types one character at a time, and mode 2 shows two wrapped lines per page.
 * start resets all state and works out the box geometry from the font. After that, paint is meant
 * to run once per frame: it draws the text and moves the animation counters forward. Modes 0 and 1
 * cut the text into fixed runs of charsPerLine characters, while mode 2 uses the lines from
 * GameUtil.wrapTextByChar. advance does something only after paintStatic has set waitingKey. Every
 * entry point is synchronized, so a paint and an advance never interleave.
 */
package dialog;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import tools.GameUtil;
import tools.Layout;

/**
 * 对话框文字的分行、滚动与绘制
 */
public final class DialogBox {
	private Font font = null;
	private String text = "";// 内容
	private int lineHeight = 0;
	private int charWidth = 0;
	private int lineCount = 0;
	private int textLength = 0;
	private int textX = 0;
	private int textY = 0;
	private int maxLines = 0;
	private int charsPerLine = 0;
	private int firstLine = 0;
	private int visibleLines = 0;
	private int lineLength = 0;
	private int charIndex = 0;
	private int frameCounter = 0;
	private boolean overflow = false;
	private boolean finishing = false;
	private int speed = 0;
	private int mode = 0;
	private Vector lines = null;
	private boolean waitingKey = false;

	public DialogBox() {
		this.font = GameUtil.font;
	}

	/**
	 * 
	 * @param text
	 *            内容
	 * @param x
	 *            绘制文本的x坐标
	 * @param y
	 *            绘制文本的y坐标
	 * @param width
	 *            文本框的宽度
	 * @param height
	 *            预留的高度
	 * @param frameInterval
	 *            帧间隔
	 * @param mode
	 *            0=不断上滚；1=一个一个字打出来；2=两行两行翻页
	 */
	public final synchronized void start(String text, int x, int y, int width,
			int height, int frameInterval, int mode) {
		this.clearState();
		this.mode = mode;
		// Mode 0 starts with no lines visible and grows; the other modes start with one line.
		this.visibleLines = this.mode == 0 ? 0 : 1;
		this.text = text;
		this.lines = new Vector();
		GameUtil.wrapTextByChar(this.lines, this.text, width);

		this.textX = x + 5;
		this.textY = y;
		// The width of a full-width character sets how many characters fit on a line; for example,
		// a width of 160 and a character 12 px wide give 13.
		this.charWidth = this.font.charWidth('好');
		this.charsPerLine = width / this.charWidth;
		this.lineHeight = this.font.getHeight() + 2;
		this.maxLines = (height / this.lineHeight) + 1;
		this.textLength = text.length();
		// For example, 30 characters at 13 per line give 30/13+1 = 3 lines.
		this.lineCount = (this.textLength / this.charsPerLine) + 1;
		// Used as a modulus in the paint methods, so it must not be zero.
		this.speed = frameInterval;
	}

	/**
	 * 
	 * @param graphics
	 *            Graphics
	 * @param fontColor
	 * @return 是否绘制完毕
	 */
	public final synchronized boolean paint(Graphics graphics, int fontColor) {
		switch (this.mode) {
		case 0:
			return this.paintScrolling(graphics, fontColor);
		case 1:
			return this.paintTyping(graphics, fontColor);
		case 2:
			return this.paintStatic(graphics, fontColor);
		default:
			return false;
		}
	}

	/**
	 * 
	 * @return 是否需要退出对话盒
	 */
	public final synchronized boolean advance() {
		// waitingKey is set only by paintStatic, so without it nothing changes.
		if (!this.waitingKey)
			return false;
		else
			this.waitingKey = false;
		switch (this.mode) {
		case 0:
			this.finishing = true;
			return false;
		case 1:
			this.finishing = true;
			return false;
		case 2:
			// Turns the page by two lines. paintStatic returns true once two or fewer lines
			// remain.
			if (this.firstLine < this.lines.size()) {
				this.firstLine += 2;
				return false;
			} else
				return false;
		default:
			return false;
		}
	}

	/**
	 * 一个一个字显示
	 * 
	 * @param graphics
	 *            Graphics
	 * @param fontColor
	 *            fontColor
	 * @return 是否绘制完毕
	 */
	private final synchronized boolean paintTyping(Graphics graphics,
			int fontColor) {
		graphics.setFont(this.font);
		graphics.setColor(fontColor);
		for (int line = 0; line < this.visibleLines; line++) {
			if ((((this.firstLine + line) + 1) * this.charsPerLine) > this.textLength) {
				this.overflow = true;
				this.lineLength = this.textLength - ((this.firstLine + line) * this.charsPerLine);
			} else
				this.lineLength = this.charsPerLine;
			// Only the newest line is cut at charIndex; the lines above it are drawn whole.
			if (line == (this.visibleLines - 1))
				GameUtil.drawOutlinedSubstring(graphics, this.text, 0, -1, GameUtil.font,
						(this.firstLine + line) * this.charsPerLine,
						this.charIndex, this.textX, this.textY + (line * this.lineHeight),
						0);
			else
				GameUtil.drawOutlinedSubstring(graphics, this.text, 0, -1, GameUtil.font,
						(this.firstLine + line) * this.charsPerLine, this.lineLength,
						this.textX, this.textY + (line * this.lineHeight), 0);
		}

		if (this.finishing) {
			this.finishing = false;
			// A finish request moves the typing cursor to the end of the current line.
			this.charIndex = this.lineLength;
		}

		// Every speed frames one more character shows. When a line fills, the cursor either stays
		// at the end of the last line or starts a new line, and the box scrolls up by one once
		// maxLines is reached.
		if (++this.frameCounter % this.speed == 0) {
			if (++this.charIndex >= this.lineLength) {
				if (this.overflow) {
					this.charIndex = this.lineLength;
				} else {
					this.charIndex = 0;
					if ((++this.visibleLines) >= this.maxLines) {
						this.firstLine++;
						this.visibleLines--;
					}
				}
			}
		}
		// Finished only when the last line of text is fully typed.
		if (this.charIndex == this.lineLength && this.overflow)
			return true;

		return false;
	}

	private final synchronized boolean paintScrolling(Graphics graphics,
			int fontColor) {
		graphics.setFont(GameUtil.font);
		graphics.setColor(fontColor);
		graphics.setClip(0, 0, Layout.width, Layout.height);
		for (int line = 0; line < this.visibleLines; line++) {
			if ((((this.firstLine + line) + 1) * this.charsPerLine) > this.textLength) {
				this.overflow = true;
				this.lineLength = this.textLength - ((this.firstLine + line) * this.charsPerLine);
			} else
				this.lineLength = this.charsPerLine;
			GameUtil.drawOutlinedSubstring(graphics, this.text, 0, -1, GameUtil.font,
					(this.firstLine + line) * this.charsPerLine, this.lineLength,
					this.textX, this.textY + (line * this.lineHeight), 0);
		}
		// A finish request steps one line ahead. Once the box is full it scrolls by one; otherwise
		// the extra line is kept only when visibleLines plus firstLine reaches lineCount.
		if (!this.overflow && this.finishing) {// 当文本已不可溢出，并请求绘制全部时
			this.finishing = false;
			this.visibleLines++;
			if (this.visibleLines < this.maxLines) {
				if ((this.visibleLines + this.firstLine) < this.lineCount)
					this.visibleLines--;
			} else {
				this.firstLine++;
				this.visibleLines--;
			}
		} else {
			// Without a request, a line is added every speed frames, scrolling when the box is
			// full, until the last line shows.
			if (!this.overflow && ++this.frameCounter % this.speed == 0) {
				if (++this.visibleLines >= this.maxLines) {
					this.firstLine++;
					this.visibleLines--;
				}
			}
		}
		return this.overflow;
	}

	/**
	 * 两行一页显示,等待按键翻页
	 * 
	 * @param graphics
	 *            Graphics
	 * @param fontColor
	 *            显示颜色
	 * @return 是否已显示到最后一页
	 */
	private final synchronized boolean paintStatic(Graphics graphics,
			int fontColor) {
		// Cleared on every frame and set again below only while more than two lines remain.
		this.waitingKey = false;
		graphics.setFont(this.font);
		graphics.setColor(fontColor);
		graphics.setClip(0, 0, Layout.width, Layout.height);
		for (int line = 0; line < 2; line++) {
			if ((this.firstLine + line) < this.lines.size()) {
				graphics.setColor(0x3366cc);
				graphics.drawString(
						(String) this.lines.elementAt(this.firstLine + line),
						this.textX, this.textY + (line * this.lineHeight),
						Graphics.TOP | Graphics.LEFT);
				// 首行冒号前的说话者名字用红色绘制
				int colonIndex;
				// Only the first line of the text gets this: any text before the full-width colon
				// is drawn again in red over the blue line, so "Name：Hi" shows "Name" in red.
				if (((line + this.firstLine) == 0)
						&& (colonIndex = ((String) this.lines
								.elementAt(this.firstLine + line))
								.indexOf("：")) != -1) {
					graphics.setColor(0xff0000);
					graphics.drawSubstring(
							(String) this.lines.elementAt(this.firstLine + line),
							0, colonIndex, this.textX,
							this.textY + (line * this.lineHeight),
							Graphics.TOP | Graphics.LEFT);
				}
				graphics.setColor(fontColor);
			} else
				break;
		}
		if (this.firstLine < this.lines.size()) {
			// Example with 5 lines: at firstLine 0 or 2 it waits for a key, and at firstLine 4 it
			// returns true.
			if ((this.lines.size() - this.firstLine) > 2) {
				this.waitingKey = true;
				return false;
			} else
				return true;
		} else
			return true;
	}

	/**
	 * 清空所有状态信息，重置对话框
	 */
	private synchronized void clearState() {
		// Starting at -1 means the first pre-increment gives 0, and 0 % speed is 0, so the first
		// frame already takes a step.
		this.frameCounter = -1;
		this.text = "";
		this.lineHeight = 0;
		this.charWidth = 0;
		this.lineCount = 0;
		this.textLength = 0;
		this.textX = 0;
		this.textY = 0;
		this.maxLines = 0;
		this.charsPerLine = 0;
		this.firstLine = 0;
		this.lineLength = 0;
		this.visibleLines = 0;
		this.charIndex = 0;
		this.overflow = false;
		this.finishing = false;
		System.gc();
	}
}
