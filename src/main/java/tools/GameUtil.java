/*
 * Static helpers for a MIDP game draw bevelled boxes, banded and outlined text, digit tiles and
 * wrapped text, and manage the sword and potion slot arrays in GameSettings. An instance is a
 * start-up canvas. Its constructor decrypts the embedded data array with SHA-1-keyed RC4, turns
 * its first 80 bytes into 20 decimal strings and its remainder into a logo image, then shows
 * itself. run() then paints fixed 64 ms frames until lastTime reaches 2048, increments
 * startedCount and calls initGame. uptimeMillis, openResource and currentDisplayable return 0 or
 * null until that has happened, and the verifyKey methods read the strings and lastTime it leaves
 * behind.
 */
package tools;

import Tcontrol.GameMIDlet;
import Tcontrol.GameSettings;

import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import ui.game.Goods;

public final class GameUtil extends Canvas implements Runnable
{
    
    /**
     * Counts decimal digits by dividing by ten while the value exceeds 9: 305 gives 3. Any value
     * of 9 or less, negatives included, gives 1.
     */
    public static int digitCount(int v)
    {
        int c = 1;
        while (v > 9) {
            v /= 10;
            c++;
        }
        return c;
    }

    /**
     * The left and top edges are pos - (size >> 1) * centered: centered 1 centres the box, 0
     * puts its corner at posX, posY. With width 40 and posX 100 centred, the left edge is 80.
     */
    public static void drawBevelBox(Graphics graphics, int boxWidth, int boxHeight, int posX, int posY, int centered, int fillColor)
    {
        // The clip is reset to the whole layout first, so a clip left by an earlier call cannot
        // cut the frame.
        graphics.setClip(0, 0, Layout.width, Layout.height);
        graphics.setColor(0x663300);
        graphics.drawRect(posX - (boxWidth >> 1) * centered, posY - (boxHeight >> 1) * centered, boxWidth, boxHeight);
        graphics.setColor(0x996600);
        graphics.drawRect(posX + 1 - (boxWidth >> 1) * centered, posY + 1 - (boxHeight >> 1) * centered, boxWidth - 2, boxHeight - 2);
        graphics.setColor(0xcc9900);
        graphics.drawRect(posX + 2 - (boxWidth >> 1) * centered, posY + 2 - (boxHeight >> 1) * centered, boxWidth - 4, boxHeight - 4);
        graphics.setColor(0x996600);
        graphics.drawRect(posX + 3 - (boxWidth >> 1) * centered, posY + 3 - (boxHeight >> 1) * centered, boxWidth - 6, boxHeight - 6);
        graphics.setColor(0x663300);
        graphics.drawRect(posX + 4 - (boxWidth >> 1) * centered, posY + 4 - (boxHeight >> 1) * centered, boxWidth - 8, boxHeight - 8);
        graphics.setColor(fillColor);
        // Each ring is inset one pixel more than the last. The fill starts at inset 5 and is 9
        // pixels smaller, so it covers everything inside the fifth ring.
        graphics.fillRect(posX + 5 - (boxWidth >> 1) * centered, posY + 5 - (boxHeight >> 1) * centered, boxWidth - 9, boxHeight - 9);
    }


    public GameUtil()
    {
    }

    /**
     * Draws the string three times, each clipped to a band thirdLineHeight tall. The top and
     * bottom bands use 0x3366cc and the middle band uses mainColor, which gives a striped look.
     */
    public static void drawEmbossedText(Graphics graphics, String text, Font font, int posX, int posY, int align, int mainColor)
    {
        // Any positive anchor moves the clip left by half the text width to match a horizontally
        // centred string. Only align 0 keeps the clip starting at posX. Widths come from
        // textWidth, which measures with smallFont whatever font is passed.
        int widthHalf = align > 0 ? textWidth(text) >> 1 : 0;
        graphics.setFont(font);
        graphics.setColor(0x3366cc);
        graphics.setClip(posX - widthHalf, posY, textWidth(text), thirdLineHeight);
        graphics.drawString(text, posX, posY, align);
        graphics.setColor(mainColor);
        graphics.setClip(posX - widthHalf, posY + thirdLineHeight, textWidth(text), thirdLineHeight);
        graphics.drawString(text, posX, posY, align);
        graphics.setColor(0x3366cc);
        graphics.setClip(posX - widthHalf, posY + thirdLineHeight * 2, textWidth(text), thirdLineHeight);
        graphics.drawString(text, posX, posY, align);
    }

    /**
     * The unsigned shift makes the random int non-negative, and the remainder of the range size
     * picks an offset, so both bounds are included. With min 3 and max 5 the value is taken mod 3
     * and lands in 3..5. max must be at least min, or the divisor is zero or negative.
     */
    public static final int randomInt(int min, int max)
    {
        return (random.nextInt() >>> 1) % (max - min + 1) + min;
    }

    /**
     * Failures are printed and turned into a null return, so callers must check for null.
     */
    public static Image loadImage(String image)
    {
        try
        {
            return Image.createImage(image);
        }
        catch (Exception exception)
        {
            System.out.println("loading image error! " + image);
        }
        return null;
    }

    public static Image loadPngResource(String name)
    {
        // The resource starts with a 4-byte length; the PNG signature and IEND trailer are restored here
        InputStream inStream = null;
        byte[] bytBuf = null;
        try
        {
            // Nothing is returned before startedCount reaches 1, because openResource gives null
            // until then.
            inStream = openResource(Object.class, name);
            // The first four bytes form a big-endian length, which becomes the exact size of the
            // rebuilt image buffer.
            int imgLen = inStream.read() << 24 & 0xff000000 | inStream.read() << 16 & 0xff0000 | inStream.read() << 8 & 0xff00 | inStream.read() & 0xff;
            bytBuf = new byte[imgLen];
            int idx = 0;
            while (idx < 4)
            {
                bytBuf[idx] = (byte)pngSignature[idx];
                idx++;
            }
            // Stream bytes are copied after the four signature bytes. idx then steps back one, so
            // the first trailer byte overwrites the last byte read. The length header must
            // therefore equal bytes read after the header plus 11.
            int nd = 0;
            while ((nd = inStream.read()) != -1)
                bytBuf[idx++] = (byte)nd;
            idx--;
            inStream.close();
            int cc = 0;
            while (cc < 8)
            {
                bytBuf[idx] = (byte)pngTrailer[cc];
                idx++;
                cc++;
            }
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
        return Image.createImage(bytBuf, 0, bytBuf.length);
    }

    /**
     * Measures with smallFont, not with the font a caller has set on the Graphics.
     */
    private static int textWidth(String wtext)
    {
        return smallFont.stringWidth(wtext);
    }

    /**
     * Mode 0 wraps per character and mode 1 wraps per word, both measured with the default font.
     * Any other mode adds nothing. Lines are appended to dest without clearing it.
     */
    public static void wrapText(Vector dest, String src, int maxWidth, int mode)
    {
        if (mode == 0)
        {
            int idxLast = 0;
            for (int textLen = 0; textLen < src.length(); textLen++)
            {
                // On the final character, if the open line including it is too wide, it is split:
                // the earlier part and the lone last character become separate lines.
                if (textLen == src.length() - 1)
                {
                    if (Font.getDefaultFont().substringWidth(src, idxLast, textLen + 1 - idxLast) >= maxWidth)
                    {
                        dest.addElement(src.substring(idxLast, textLen));
                        dest.addElement(src.substring(textLen, textLen + 1));
                    }
                    else
                    {
                        dest.addElement(src.substring(idxLast, textLen + 1));
                    }
                    continue;
                }
                // A line closes as soon as its width through the current character reaches
                // maxWidth, and that character starts the next line. The test uses >=, so no line
                // ever reaches maxWidth exactly.
                if (Font.getDefaultFont().substringWidth(src, idxLast, textLen + 1 - idxLast) >= maxWidth)
                {
                    dest.addElement(src.substring(idxLast, textLen));
                    idxLast = textLen;
                }
            }

        }
        else if (mode == 1)
        {
            Vector words = new Vector();
            int space = 0;
            int nextSpace = 0;
            // space is set to the start of the next word inside the call. Only text followed by a
            // space becomes a word: "ab cd " yields "ab" and "cd", while text after the last space
            // is not taken.
            while ((nextSpace = src.indexOf(' ', space = nextSpace)) != -1)
            {
                words.addElement(src.substring(space, nextSpace));
                nextSpace++;
            }
            StringBuffer sbuffer = new StringBuffer();
            for (int i = 0; i < words.size(); i++)
            {
                // The word is checked against the buffer as it stands, trailing space included. If
                // the first word alone is too wide, an empty line is added before it.
                if (Font.getDefaultFont().stringWidth(sbuffer.toString()) + Font.getDefaultFont().stringWidth((String)words.elementAt(i)) > maxWidth)
                {
                    dest.addElement(sbuffer.toString());
                    sbuffer.delete(0, sbuffer.length());
                }
                sbuffer.append((String)words.elementAt(i));
                sbuffer.append(' ');
                // The last word's line is added here, so every line ends with a space.
                if (i == words.size() - 1)
                {
                    dest.addElement(sbuffer.toString());
                    sbuffer.delete(0, sbuffer.length());
                }
            }

        }
    }

    /**
     * Same character wrap as wrapText mode 0, but measured with smallFont against widthLimit.
     */
    public static void wrapTextByChar(Vector dest, String text, int widthLimit)
    {
        int idxLast = 0;
        for (int idx = 0; idx < text.length(); idx++)
        {
            if (idx == text.length() - 1)
            {
                if (smallFont.substringWidth(text, idxLast, idx + 1 - idxLast) >= widthLimit)
                {
                    dest.addElement(text.substring(idxLast, idx));
                    dest.addElement(text.substring(idx, idx + 1));
                }
                else
                {
                    dest.addElement(text.substring(idxLast, idx + 1));
                }
                continue;
            }
            if (smallFont.substringWidth(text, idxLast, idx + 1 - idxLast) >= widthLimit)
            {
                dest.addElement(text.substring(idxLast, idx));
                idxLast = idx;
            }
        }
    }

    /**
     * Same frame as drawBevelBox, with the fill fixed at 0xffffcc.
     */
    public static void drawBevelBoxPlain(Graphics graphics, int boxWidth, int boxHeight, int posX, int posY, int centered)
    {
        graphics.setClip(0, 0, Layout.width, Layout.height);
        graphics.setColor(0x663300);
        graphics.drawRect(posX - (boxWidth >> 1) * centered, posY - (boxHeight >> 1) * centered, boxWidth, boxHeight);
        graphics.setColor(0x996600);
        graphics.drawRect(posX + 1 - (boxWidth >> 1) * centered, posY + 1 - (boxHeight >> 1) * centered, boxWidth - 2, boxHeight - 2);
        graphics.setColor(0xcc9900);
        graphics.drawRect(posX + 2 - (boxWidth >> 1) * centered, posY + 2 - (boxHeight >> 1) * centered, boxWidth - 4, boxHeight - 4);
        graphics.setColor(0x996600);
        graphics.drawRect(posX + 3 - (boxWidth >> 1) * centered, posY + 3 - (boxHeight >> 1) * centered, boxWidth - 6, boxHeight - 6);
        graphics.setColor(0x663300);
        graphics.drawRect(posX + 4 - (boxWidth >> 1) * centered, posY + 4 - (boxHeight >> 1) * centered, boxWidth - 8, boxHeight - 8);
        graphics.setColor(0xffffcc);
        graphics.fillRect(posX + 5 - (boxWidth >> 1) * centered, posY + 5 - (boxHeight >> 1) * centered, boxWidth - 9, boxHeight - 9);
    }

    /**
     * Same three-band drawing as drawEmbossedText, with the middle band fixed at 0x66cccc.
     */
    public static void drawEmbossedLabel(Graphics graphics, String text, Font font, int posX, int posY, int align)
    {
        int widthHalf = align > 0 ? textWidth(text) >> 1 : 0;
        graphics.setFont(font);
        graphics.setColor(0x3366cc);
        graphics.setClip(posX - widthHalf, posY, textWidth(text), thirdLineHeight);
        graphics.drawString(text, posX, posY, align);
        graphics.setColor(0x66cccc);
        graphics.setClip(posX - widthHalf, posY + thirdLineHeight, textWidth(text), thirdLineHeight);
        graphics.drawString(text, posX, posY, align);
        graphics.setColor(0x3366cc);
        graphics.setClip(posX - widthHalf, posY + thirdLineHeight * 2, textWidth(text), thirdLineHeight);
        graphics.drawString(text, posX, posY, align);
    }

    /**
     * Four outColor copies at offsets 0 and 2 on each axis surround the innerColor copy at +1,+1.
     * The visible text is therefore centred on posX + 1 with a one-pixel outline.
     */
    public static void drawOutlinedText(Graphics graphics, String text, int outColor, int innerColor, Font font, int posX, int posY)
    {
        graphics.setColor(outColor);
        graphics.setFont(font);
        graphics.drawString(text, posX, posY, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, posX + 2, posY, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, posX, posY + 2, Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(text, posX + 2, posY + 2, Graphics.HCENTER | Graphics.TOP);
        graphics.setColor(innerColor);
        graphics.setFont(font);
        graphics.drawString(text, posX + 1, posY + 1, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Same outline scheme as drawOutlinedText, applied to len characters from beginIdx and using
     * the caller's anchor.
     */
    public static void drawOutlinedSubstring(Graphics graphics, String text, int outColor, int innerColor, Font font, int beginIdx, int len, int posX, int posY, int align)
    {
        graphics.setColor(outColor);
        graphics.setFont(font);
        graphics.drawSubstring(text, beginIdx, len, posX, posY, align);
        graphics.drawSubstring(text, beginIdx, len, posX + 2, posY, align);
        graphics.drawSubstring(text, beginIdx, len, posX, posY + 2, align);
        graphics.drawSubstring(text, beginIdx, len, posX + 2, posY + 2, align);
        graphics.setColor(innerColor);
        graphics.setFont(font);
        graphics.drawSubstring(text, beginIdx, len, posX + 1, posY + 1, align);
    }

    /**
     * Digits are drawn right to left, each tileWidth apart, with the lowest digit at posX. The
     * return value is the leftmost x: 305 with tileWidth 10 at 100 draws at 100, 90 and 80 and
     * returns 80. A value of 0 or below draws the 0 tile.
     */
    public static int drawNumber(Graphics graphics, Image image, int tileWidth, int tileHeight, int posX, int posY, int value)
    {
        int digits = 0;
        if (value <= 0)
        {
            SpriteDrawer.drawTileCentered(graphics, image, 0, tileWidth, tileHeight, posX, posY);
            return posX;
        }
        int place = 1;
        while (place <= value)
        {
            // The tile index is the digit at the current place, so the image must hold tiles for 0
            // to 9 in order.
            SpriteDrawer.drawTileCentered(graphics, image, value / place % 10, tileWidth, tileHeight, posX - digits * tileWidth, posY);
            place *= 10;
            digits++;
        }
        return posX - (digits - 1) * tileWidth;
    }

    public static int drawNumberFixed(Graphics graphics, Image image, int tileW, int tileH, int posX, int posY, int value, int digits)
    {
        int place = 1;
        int idx;
        // The loop runs digits + 1 times and pads with zeros, so digits 2 draws 7 as 007.
        for (idx = 0; idx <= digits; idx++)
        {
            // Tiles go right to left from posX, and higher places beyond the value draw as 0.
            SpriteDrawer.drawTileHorizontal(graphics, image, value / place % 10, tileW, tileH, posX - idx * tileW, posY);
            place *= 10;
        }

        // idx equals digits + 1 after the loop, so the leftmost x is posX - digits * tileW.
        return posX - (idx - 1) * tileW;
    }

    /**
     * Kind 0 goes one per slot into swords. Other kinds go into potions and stack by id up to 99.
     * Goods.itemCount rises only when a new slot is used. Returns false when no slot takes the
     * item.
     */
    public static boolean addItem(Goods item)
    {
        // remaining holds the part not yet stored. It shrinks when a stack overflows, and
        // item.amount is updated to match.
        int remaining = item.amount;
        if (item.kind == 0)
        {
            for (int i = 0; i < GameSettings.swords.length; i++)
            {
                if (GameSettings.swords[i] == null)
                {
                    // The Goods object itself is stored, so later changes to the slot change the
                    // caller's object.
                    GameSettings.swords[i] = item;
                    Goods.itemCount++;
                    return true;
                }
            }

            return false;
        }
        for (int i = 0; i < GameSettings.potions.length; i++)
        {
            if (GameSettings.potions[i] == null)
            {
                GameSettings.potions[i] = item;
                Goods.itemCount++;
                return true;
            }
            // Full stacks are skipped, so an id can occupy several slots. A 90 stack given 15
            // reaches 105, is capped at 99, and the 6 left over go to a later matching stack or
            // the first empty slot.
            if (GameSettings.potions[i].id == item.id && GameSettings.potions[i].amount < 99)
            {
                GameSettings.potions[i].amount += remaining;
                if (GameSettings.potions[i].amount <= 99)
                {
                    return true;
                }
                // The last slot leaves no room for the overflow
                if (i == GameSettings.potions.length - 1)
                {
                    GameSettings.potions[i].amount -= remaining;
                    return false;
                }
                // Stack is full: keep the overflow on the item and look for another slot
                remaining = item.amount = GameSettings.potions[i].amount - 99;
                GameSettings.potions[i].amount = 99;
            }
        }

        return false;
    }

    /**
     * Relies on the arrays staying packed, with every entry after the first null also null. Later
     * entries shift left over index. Kind 0 ignores count.
     */
    public static boolean removeItem(Goods item, int index, int count)
    {
        if (item.kind == 0)
        {
            // For swords the item is read only for its kind. The slot removed is the one at index,
            // whatever item holds.
            for (int i = index; i < GameSettings.swords.length - 1; i++)
            {
                GameSettings.swords[i] = GameSettings.swords[i + 1];
                if (GameSettings.swords[i] == null)
                    break;
            }
            // Whether the shift met a null or ran to the end, the last slot empties
            GameSettings.swords[GameSettings.swords.length - 1] = null;
            Goods.itemCount--;
            return true;
        }
        else
        {
            // A potions slot is removed only when its amount reaches 0 or below. This branch
            // always returns true.
            GameSettings.potions[index].amount -= count;
            if (GameSettings.potions[index].amount <= 0)
            {
                for (int i = index; i < GameSettings.potions.length - 1; i++)
                {
                    GameSettings.potions[i] = GameSettings.potions[i + 1];
                    if (GameSettings.potions[i] == null)
                        break;
                }
                GameSettings.potions[GameSettings.potions.length - 1] = null;
                Goods.itemCount--;
            }
            return true;
        }
    }

    /**
     * Only the first potions entry with id 4 is decremented, by one. Returns true if such an entry
     * was found.
     */
    public static boolean usePotion()
    {
        // The scan stops at the first null, because the arrays are kept packed.
        for (int i = 0; i < GameSettings.potions.length && GameSettings.potions[i] != null; i++)
        {
            if (GameSettings.potions[i].id == 4)
                return removeItem(GameSettings.potions[i], i, 1);
        }

        return false;
    }

    /**
     * Rounds the quotient up, with a floor of 1: 7 and 3 give 3, 6 and 3 give 2, and any dividend
     * up to the divisor, zero or negative, gives 1.
     */
    public static int ceilDiv(int dividend, int divisor)
    {
        if (dividend <= divisor)
            return 1;
        if (dividend % divisor == 0)
            return dividend / divisor;
        else
            return dividend / divisor + 1;
    }

    /**
     * offset counts pages of maxLines lines. With lineHeight 20, maxLines 5 and offset 1, the text
     * moves up 100 pixels and shows lines 5 to 9. A non-zero align centres on Layout.centerX and
     * ignores posX.
     */
    public static void drawTextLines(Graphics graphics, Vector lines, int posX, int posY, int width, int maxLines, int offset, int align)
    {
        // The clip keeps drawing to width and maxLines rows, so lines shifted outside the page are
        // cut off.
        graphics.setClip(posX, posY, width, lineHeight * maxLines);
        graphics.setColor(0xffffff);
        if (align == 0)
        {
            for (int i = 0; i < lines.size(); i++)
                graphics.drawString((String)lines.elementAt(i), posX, posY + i * lineHeight - offset * lineHeight * maxLines, Graphics.LEFT | Graphics.TOP);

        }
        else
        {
            for (int i = 0; i < lines.size(); i++)
                graphics.drawString((String)lines.elementAt(i), Layout.centerX, posY + i * lineHeight - offset * lineHeight * maxLines, Graphics.HCENTER | Graphics.TOP);

        }
        // The full-screen clip is restored so later drawing is not confined to the text area.
        graphics.setClip(0, 0, Layout.width, Layout.height);
    }

    /**
     * Paints splash frames, then marks the game started and runs initGame. Exceptions from
     * initGame are swallowed.
     */
    public void run()
    {

        // lastTime grows by interval each painted frame, whatever time really passed. With 64 and
        // 2048 that makes 32 frames, and lastTime ends at exactly 2048, which the verifyKey
        // methods subtract.
        while (lastTime < duration)
        {
            // While the canvas is hidden the loop only yields, and lastTime does not advance.
            if (!isShown())
            {
                Thread.yield();
                continue;
            }
            long currTime = System.currentTimeMillis();
            updateFrame();
            repaint();
            serviceRepaints();
            int elapsed = (int)(System.currentTimeMillis() - currTime);
            // Sleeps only the part of the frame budget not used, so a slow frame adds no delay.
            if (elapsed < interval)
            {
                try
                {
                    Thread.sleep(interval - elapsed);
                }
                catch (Exception exception) { }
            }
            lastTime += interval;
        }

        // Must come before initGame, so startedCount is already 1 when game code calls
        // openResource or uptimeMillis.
        markStarted();
        try
        {
            initGame();
        }
        catch (Exception exception) { }
    }

    /**
     * Standard RC4 key schedule over rc4State. It also resets the stream counters, so rc4Process
     * starts from the beginning of the keystream.
     */
    private void rc4KeySchedule(byte key[])
    {
        for (int i = 0; i < 256; i++)
            rc4State[i] = (byte)i;

        int j = 0;
        for (int i = 0; i < 256; i++)
        {
            // The sum of signed bytes is masked with 0xff, which gives the same index mod 256 as
            // unsigned arithmetic would.
            j = j + rc4State[i] + key[i % key.length] & 0xff;
            byte t = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
        }

        rc4I = 0;
        rc4J = 0;
    }

    /**
     * Folds the string's bytes from last to first, multiplying by 147 and XORing each byte.
     * getBytes runs before the try, so a null name throws.
     */
    private static final int hashString(String name)
    {
        byte chars[] = name.getBytes();
        int hash = 147;
        try
        {
            int i = chars.length;
            while (i > 0)
            {
                i--;
                hash = hash * 147 ^ chars[i];
            }
        }
        catch (Exception exception) { }
        return hash;
    }

    /**
     * Returns System.currentTimeMillis once startedCount is at least 1, and 0 before that.
     */
    public static long uptimeMillis()
    {
        if (startedCount >= 1)
            return System.currentTimeMillis();
        else
            return 0L;
    }


    /**
     * A class, when given, resolves the name by its own resource rules. Without one, a leading
     * slash is added and the name resolves from the classpath root. Both give null before the game
     * is marked started.
     */
    public static InputStream openResource(Class c, String fileName)
    {
        if (startedCount >= 1)
        {
            if (c != null)
                return c.getResourceAsStream(fileName);
            String pathName = fileName.startsWith("/") ? fileName : "/" + fileName;
            return "".getClass().getResourceAsStream(pathName);
        }
        else
        {
            return null;
        }
    }

    /**
     * Each character has 1 subtracted and is then XORed with its position, counting from 0. For
     * example, 'c' at position 1 becomes 98 XOR 1, which is 99.
     */
    private String decodeString(String src)
    {
        char dest[] = new char[src.length()];
        src.getChars(0, src.length(), dest, 0);
        char seed = '\0';
        for (int i = 0; i < dest.length; i++)
            dest[i] = (char)((char)(dest[i] - 1) ^ seed++);

        return new String(dest);
    }

    /**
     * Continues the RC4 keystream from the saved counters and stores them back, so consecutive
     * calls act as one continuous stream.
     */
    private void rc4Process(byte src[], int srcoffset, byte dest[], int destoffset, int len)
    {
        int i = rc4I;
        int j = rc4J;
        for (int k = 0; k < len; k++)
        {
            i = i + 1 & 0xff;
            j = j + rc4State[i] & 0xff;
            byte t = rc4State[i];
            rc4State[i] = rc4State[j];
            rc4State[j] = t;
            dest[destoffset + k] = (byte)(src[srcoffset + k] ^ rc4State[rc4State[i] + rc4State[j] & 0xff]);
        }

        rc4I = i;
        rc4J = j;
    }

    /**
     * Buffers are allocated again each time because sha1Finish drops them. This must run before
     * any sha1Update.
     */
    private final void sha1Reset()
    {
        sha1H0 = 0x67452301;
        sha1H1 = 0xefcdab89;
        sha1H2 = 0x98badcfe;
        sha1H3 = 0x10325476;
        sha1H4 = 0;
        sha1ByteCount = 0L;
        sha1BufferLen = 0;
        // This assignment replaces the 0 set above, so the fifth state word starts at the standard
        // SHA-1 value.
        sha1H4 = 0xc3d2e1f0;
        sha1Buffer = new byte[64];
        sha1Words = new int[80];
    }

    private static void writeBigEndianInt(byte bytes[], int offset, int value)
    {
        bytes[offset] = (byte)(value >>> 24);
        bytes[offset + 1] = (byte)(value >>> 16);
        bytes[offset + 2] = (byte)(value >>> 8);
        bytes[offset + 3] = (byte)value;
    }

    private void sha1Transform(byte dataBytes[], int dataOffset)
    {
        // Processes one 64-byte block into the five state words.
        int ws[] = sha1Words;
        int i = 0;
        while (i < 16)
        {
            // Words are read big-endian. The first byte needs no mask because the shift by 24
            // pushes its sign bits out.
            ws[i] = dataBytes[dataOffset] << 24 | (dataBytes[++dataOffset] & 0xff) << 16 | (dataBytes[++dataOffset] & 0xff) << 8 | dataBytes[++dataOffset] & 0xff;
            i++;
            dataOffset++;
        }
        for (i = 16; i < 80; i++)
        {
            int tmp = ws[i - 3] ^ ws[i - 8] ^ ws[i - 14] ^ ws[i - 16];
            ws[i] = tmp << 1 | tmp >>> 31;
        }

        int a = sha1H0;
        int b = sha1H1;
        int c = sha1H2;
        int d = sha1H3;
        int e = sha1H4;
        for (i = 0; i < 20; i++)
        {
            int tmp = (a << 5 | a >>> 27) + (b & c | ~b & d) + e + ws[i] + 0x5a827999;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }

        for (; i < 40; i++)
        {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + ws[i] + 0x6ed9eba1;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }

        for (; i < 60; i++)
        {
            // The negative constant is the signed form of 0x8f1bbcdc. The one in the last round
            // group is the signed form of 0xca62c1d6.
            int tmp = (a << 5 | a >>> 27) + (b & c | b & d | c & d) + e + ws[i] - 0x70e44324;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }

        for (; i < 80; i++)
        {
            int tmp = (a << 5 | a >>> 27) + (b ^ c ^ d) + e + ws[i] - 0x359d3e2a;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = tmp;
        }

        sha1H0 += a;
        sha1H1 += b;
        sha1H2 += c;
        sha1H3 += d;
        sha1H4 += e;
        // Counts bits, not bytes: 512 per block, which is what the length field in sha1Finish
        // needs.
        sha1ByteCount += 512L;
    }

    /**
     * Pads and appends the length only once. The buffers are then nulled, so a second call just
     * writes the stored hash again.
     */
    private final void sha1Finish(byte result[], int resultOffset)
    {
        if (sha1Buffer != null)
        {
            int bufOffset = sha1BufferLen;
            long countBits = sha1ByteCount + ((long)bufOffset << 3);
            // The 0x80 marker is followed by zeros. If more than 56 bytes are then in use, an
            // extra block is needed for the length: 55 bytes buffered still fit, 56 do not.
            sha1Buffer[bufOffset++] = (byte)0x80;
            if (bufOffset > 56)
            {
                while (bufOffset < 64)
                    sha1Buffer[bufOffset++] = 0;
                sha1Transform(sha1Buffer, 0);
                bufOffset = 0;
            }
            while (bufOffset < 56)
                sha1Buffer[bufOffset++] = 0;
            // The 64-bit bit count goes into the last eight bytes, high word first.
            writeBigEndianInt(sha1Buffer, 56, (int)(countBits >> 32));
            writeBigEndianInt(sha1Buffer, 60, (int)countBits);
            sha1Transform(sha1Buffer, 0);
            sha1Buffer = null;
            sha1Words = null;
        }
        writeBigEndianInt(result, resultOffset, sha1H0);
        writeBigEndianInt(result, resultOffset + 4, sha1H1);
        writeBigEndianInt(result, resultOffset + 8, sha1H2);
        writeBigEndianInt(result, resultOffset + 12, sha1H3);
        writeBigEndianInt(result, resultOffset + 16, sha1H4);
    }

    private final byte[] sha1Digest()
    {
        byte result[] = new byte[20];
        sha1Finish(result, 0);
        return result;
    }

    /**
     * Tops up a partly filled buffer first, then hashes whole 64-byte blocks straight from data,
     * and keeps the rest for later.
     */
    private final void sha1Update(byte data[], int dataOffset, int dataLength)
    {
        if (sha1BufferLen > 0)
        {
            int segmentLength = 64 - sha1BufferLen;
            // When the data cannot fill the buffer, the whole input is appended by the copy after
            // the loop instead.
            if (dataLength >= segmentLength)
            {
                System.arraycopy(data, dataOffset, sha1Buffer, sha1BufferLen, segmentLength);
                sha1Transform(sha1Buffer, 0);
                sha1BufferLen = 0;
                dataOffset += segmentLength;
                dataLength -= segmentLength;
            }
        }

        for (; dataLength >= 64; dataLength -= 64)
        {
            sha1Transform(data, dataOffset);
            dataOffset += 64;
        }

        System.arraycopy(data, dataOffset, sha1Buffer, sha1BufferLen, dataLength);
        sha1BufferLen += dataLength;
    }

    public static Displayable currentDisplayable()
    {
        // Gives the current Displayable only when one exists and the game is marked started,
        // otherwise null.
        return Display.getDisplay(midlet).getCurrent() != null ? startedCount >= 1 ? (Display.getDisplay(midlet).getCurrent()) : null : null;
    }

    /**
     * startedCount is the flag that the static resource and time helpers check.
     */
    private void markStarted()
    {
        startedCount++;
    }

    private static int readBigEndianInt(byte bytes[], int offset)
    {
        return (bytes[offset] & 0xff) << 24 | (bytes[offset + 1] & 0xff) << 16 | (bytes[offset + 2] & 0xff) << 8 | bytes[offset + 3] & 0xff;
    }

    // Payload: version byte and 7 salt bytes, then RC4 data keyed by SHA-1(salt + key), ending in a SHA-1 check
    private byte[] decryptPayload(byte key[], byte payload[])
    {
        // 36 is the minimum size: 8 outer header bytes, 8 inner header bytes and a 20-byte digest.
        // The first byte must equal keyByte, which is 2 for the embedded data.
        int payloadLength = payload.length;
        if (payloadLength < 36 || payload[0] != keyByte)
            throw new IllegalArgumentException();
        sha1Reset();
        sha1Update(payload, 1, 7);
        sha1Update(key, 0, key.length);
        // The RC4 key is the 20-byte SHA-1 of the seven salt bytes followed by key.
        rc4KeySchedule(sha1Digest());
        byte plain[] = new byte[payloadLength - 8];
        rc4Process(payload, 8, plain, 0, plain.length);
        sha1Reset();
        sha1Update(payload, 0, 8);
        // The check hashes the 8 outer header bytes plus the decrypted bytes before the final 20.
        // Those final 20, starting at payloadLength - 28, must match, or the payload is rejected.
        sha1Update(plain, 0, payloadLength - 28);
        byte digest[] = sha1Digest();
        for (int i = 0; i < 20; i++)
            if (digest[i] != plain[(payloadLength - 28) + i])
                throw new IllegalArgumentException();

        int originalLen = readBigEndianInt(plain, 0);
        int trailer = readBigEndianInt(plain, 4);
        // The inner header gives the result length, and its second word must be -1. The body has
        // payloadLength - 36 bytes, so the stated length must be at least that, or the copy
        // throws.
        byte result[] = new byte[originalLen];
        if (trailer == -1)
        {
            System.arraycopy(plain, 8, result, 0, payloadLength - 36);
            return result;
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Builds a 16-byte key from the first eight bytes of each of two decoded strings, then
     * decrypts the embedded data with it. Any failure returns null.
     */
    private byte[] loadPayloadKey()
    {
        try
        {
            byte keyItem[] = new byte[16];
            System.arraycopy(decodeString("6chhf4f4").getBytes(), 0, keyItem, 0, 8);
            System.arraycopy(decodeString("1f5;f7a4").getBytes(), 0, keyItem, 8, 8);
            return decryptPayload(keyItem, data);
        }
        catch (Exception throwable)
        {
            return null;
        }
    }

    private void loadResources()
    {
        try
        {
            data = loadPayloadKey();
            int offset = 0;
            // The 20 entries take four bytes each, so the first 80 bytes are used. Each big-endian
            // int is stored as its decimal string.
            for (int i = 0; i < decodedStrings.length; i++)
            {
                decodedStrings[i] = "" + (((data[offset] & 0xff) << 24 | (data[offset + 1] & 0xff) << 16 | (data[offset + 2] & 0xff) << 8 | data[offset + 3] & 0xff));
                offset += 4;
            }

            // The image starts right after those 80 bytes. data is then dropped, and a missing
            // image or any failure, including a null payload, ends the MIDlet.
            logoImage = Image.createImage(data, 80, data.length - 80);
            data = null;
            if (logoImage == null)
                midlet.notifyDestroyed();
        }
        catch (Exception throwable)
        {
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Black copies offset one pixel up, left, right and down, with a white copy on top, make the
     * text readable on any background.
     */
    private static final void drawShadowedText(Graphics g, String text, int x, int y)
    {
        g.setColor(0);
        g.drawString(text, x, y - 1, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x - 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x + 1, y, Graphics.LEFT | Graphics.TOP);
        g.drawString(text, x, y + 1, Graphics.LEFT | Graphics.TOP);
        g.setColor(0xffffff);
        g.drawString(text, x, y, Graphics.LEFT | Graphics.TOP);
    }

    /**
     * The stored MIDlet must be a GameMIDlet, or the cast throws.
     */
    public void initGame()
        throws Exception
    {
        ((GameMIDlet)midlet).reset();
        ((GameMIDlet)midlet).refresh();
    }

    private void updateFrame() {
    }


    /**
     * Sets frames of 64 ms over 2048 ms, and keeps the MIDlet in a static field for the static
     * helpers. The splash thread is not started here; startThread does that.
     */
    public GameUtil(MIDlet midlet)
    {
        lastTime = 0L;
        interval = 64;
        duration = 2048L;
        GameUtil.midlet = midlet;
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    public void startThread()
    {
        (new Thread(this)).start();
    }

    /**
     * Only splash frames are drawn. Once startedCount is 1 or more, nothing is painted.
     */
    public void paint(Graphics g)
    {
        if (startedCount < 1)
        {
            // One stored string is decoded per paint, so all 20 are decoded only after at least 20
            // paints.
            if (decodedIndex < decodedStrings.length)
            {
                decodedStrings[decodedIndex] = decodeString(decodedStrings[decodedIndex]);
                decodedIndex++;
            }
            g.setColor(0);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (logoImage != null)
                g.drawImage(logoImage, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            drawShadowedText(g, new String(splashTitleChars), 2, 2);
            return;
        }
    }

    public static boolean verifyKey13()
    {
        // Returns true when the stored value differs from the hash of entry 13 minus lastTime. The
        // result depends on paint having decoded that entry and on run having set lastTime.
        return obfuscatedKey13 != (long)hashString(decodedStrings[13]) - lastTime;
    }

    public static boolean verifyKey8()
    {
        // Same test as verifyKey13 for entry 8, with the int constant widened to long.
        return (long)obfuscatedKey8 != (long)hashString(decodedStrings[8]) - lastTime;
    }

    public static boolean verifyKey7()
    {
        // Same test as verifyKey13 for entry 7.
        return obfuscatedKey7 != (long)hashString(decodedStrings[7]) - lastTime;
    }

    /**
     * Index of the next decodedStrings entry that paint will decode.
     */
    private int decodedIndex = 0;
    private int interval;
    private long duration;
    /**
     * Advanced by run in fixed interval steps, and subtracted in the verifyKey comparisons.
     */
    private static long lastTime;
    private static MIDlet midlet;
    private Image logoImage;
    /**
     * Expected first byte of any payload passed to decryptPayload.
     */
    private byte keyByte = 2;
    private final byte rc4State[] = new byte[256];
    private int rc4I;
    private int rc4J;
    private int sha1H0;
    private int sha1H1;
    private int sha1H2;
    private int sha1H3;
    private int sha1H4;
    /**
     * Holds a bit count despite its name, as sha1Transform adds 512 per block.
     */
    private long sha1ByteCount;
    private int sha1BufferLen;
    private byte sha1Buffer[];
    private int sha1Words[];
    /**
     * Zero while the splash runs. markStarted raises it to 1, which unlocks openResource,
     * uptimeMillis and currentDisplayable.
     */
    private static int startedCount = 0;
    /**
     * Characters drawn at the top left of each splash frame.
     */
    private static byte splashTitleChars[] = {
        102, 111, 114, 117, 109, 46, 109, 105, 110, 105, 
        115, 111, 121, 111, 46, 99, 111, 109
    };

    private static final Random random = new Random();
    private static int obfuscatedKey0 = -779149751;
    private static long obfuscatedKey1 = 466586520;
    private static int obfuscatedKey2 = 584324149;
    private static long obfuscatedKey3 = 64435072;
    private static int obfuscatedKey4 = -1218092297;
    private static long obfuscatedKey5 = 456141970;
    private static int obfuscatedKey6 = -1634563036;
    /**
     * Compared in verifyKey7.
     */
    private static long obfuscatedKey7 = -2085318102;
    /**
     * Compared in verifyKey8.
     */
    private static int obfuscatedKey8 = 19526;
    private static long obfuscatedKey9 = -1846323296;
    private static int obfuscatedKey10 = 425115119;
    private static long obfuscatedKey11 = -1816851586;
    private static int obfuscatedKey12 = 19526;
    /**
     * Compared in verifyKey13.
     */
    private static long obfuscatedKey13 = -150228992;
    private static int obfuscatedKey14 = -1484669029;
    private static long obfuscatedKey15 = 1578550114;
    private static int obfuscatedKey16 = -1464659359;
    private static long obfuscatedKey17 = 442663866;
    private static int obfuscatedKey18 = -1435082414;
    private static long obfuscatedKey19 = 941278802;
    /**
     * The first four bytes of the PNG file signature, written over the start of each rebuilt
     * image.
     */
    public static int pngSignature[] = {
        137, 80, 78, 71
    };
    /**
     * The IEND chunk type and its CRC, appended by loadPngResource to complete the image.
     */
    public static int pngTrailer[] = {
        73, 69, 78, 68, 174, 66, 96, 130
    };
    public static Font smallFont;
    public static Font font;
    /**
     * Row pitch used by drawTextLines: font height plus 3 pixels.
     */
    public static int lineHeight;
    public static int halfLineHeight;
    /**
     * Band height for the three-band embossed text.
     */
    static int thirdLineHeight;
    /**
     * Filled as decimal strings by loadResources, then decoded in place one per paint.
     */
    private static String decodedStrings[] = new String[20];
    
    /**
     * Encrypted payload read by loadPayloadKey. loadResources replaces it with the decrypted bytes
     * and then sets it to null.
     */
    private static byte data[] = {
        2, 20, 118, -82, -96, 127, -126, -74, -69, -2,
        45, 117, -95, 69, 64, -45, -126, 40, 100, 14,
        57, -2, 20, -49, -4, -64, 96, -79, 90, 63,
        83, 123, -71, -123, -58, -94, -82, 90, 96, -30,
        63, 27, 54, -124, 16, 103, -73, 111, 36, 65,
        115, -119, 14, 39, -42, -73, -82, 114, -61, -76,
        100, 66, 62, 90, 2, 116, 118, -44, -6, 89,
        -55, -128, 55, -48, 109, 97, 91, 11, -117, 46,
        57, -90, 101, -128, 14, 26, 125, -39, 45, 61,
        112, -91, 36, 32, 48, -64, 89, -32, 105, 2,
        -61, -68, 57, -25, 121, 127, -118, -40, 116, -10,
        108, 110, -72, 3, -59, 94, 6, 4, 109, 103,
        93, -84, 88, 113, 105, -21, 120, -93, -126, 126,
        92, -128, -96, -3, -64, -23, -114, -62, -86, 62,
        -22, 22, 76, 41, -90, -27, -17, 11, -128, 81,
        -74, -56, 33, 86, -61, -83, -35, 86, 14, -109,
        13, 41, 116, 117, -47, 14, -1, 35, -116, 96,
        -60, 32, 32, -90, 18, 62, -86, 90, -118, -25,
        81, -104, -87, -34, 18, 72, -106, -37, -29, -75,
        89, -37, -39, -12, 120, -35, -84, 112, 20, -109,
        -91, 15, -67, 2, 74, -114, -121, 70, 45, 36,
        61, -4, 48, -87, 90, -89, -112, 80, 122, 53,
        96, 9, 51, 37, -109, 50, -33, 68, 38, 56,
        29, -98, -49, 90, -72, 111, -115, -19, -117, -108,
        73, 105, 107, 3, 120, -71, 42, -59, -57, -73,
        -39, 46, 102, 31, 71, 51, 0, 81, 110, -69,
        -102, 86, -76, -15, -122, -56, 22, -121, 6, -108,
        31, 31, 39, -18, 72, -28, -58, -62, -39, -102,
        90, -104, -41, -80, 9, -49, -74, 24, -3, -41,
        124, -2, 102, -125, 11, 81, -108, -60, 104, -42,
        76, -77, 41, -29, -85, 74, -3, 8, 77, 24,
        -117, 47, -25, 88, -116, 62, -109, -51, -19, -102,
        80, 98, 17, -99, -76, -100, 88, -121, -28, -54,
        -48, 61, 91, 98, -63, 94, -44, -14, 47, 11,
        -9, -68, 98, 38, -106, 72, -40, -91, 85, 81,
        -86, 96, -107, -116, 62, 11, -2, -17, 102, 62,
        -15, -41, 8, -95, -27, 23, 94, -43, -4, 2,
        45, 121, -69, 2, -104, -66, -55, 90, -18, -85,
        -46, 20, 36, 29, 20, -45, -105, -43, -108, 111,
        -33, 15, -61, -90, -54, -21, 100, 16, -61, 123,
        108, -59, 52, 77, -52, -53, -10, 87, -128, 17,
        8, -120, 24, -88, -75, 90, -104, 108, -93, -29,
        -121, -112, 90, 78, 108, 9, 29, 117, 90, 22,
        -13, -100, 63, -14, -93, -56, 96, -53, -72, -106,
        -36, 31, -125, -102, 7, 103, -104, 32, 45, 110,
        38, -10, -20, -48, 95, -120, 93, 73, 13, -95,
        -88, -20, -26, 31, 68, 100, -90, 24, -25, 38,
        6, -77, 109, -94, -113, 3, -77, -85, 89, -75,
        28, -94, 54, 42, 27, -56, 61, -98, -28, 38,
        16, 31, 27, -8, -19, -25, -57, -112, 6, -107,
        73, -69, 100, 98, 92, 111, 74, 51, -47, -2,
        -78, 94, -21, -88, -50, -37, -81, -3, 92, -13,
        -75, 39, -20, 45, 8, 106, -40, 27, 99, 65,
        106, 103, -2, -29, 26, 72, -102, -35, 69, -43,
        28, 114, -15, -31, -73, -82, -93, -88, -111, -93,
        9, -92, 101, -38, -115, 54, 79, -100, 81, -80,
        -63, -93, -40, 127, 57, -13, -78, -67, -67, 82,
        19, 22, 52, -63, -105, -119, 16, -64, -10, 68,
        84, -35, -115, 118, -58, 47, 118, -69, 16, -2,
        -120, 42, -58, -31, -58, -80, -24, -69, -15, -114,
        26, -7, -1, 72, 116, 61, -20, 58, 95, -64,
        80, -102, -105, -118, 77, 109, -74, 66, -71, -95,
        15, -9, -4, -44, 99, -114, -62, 86, 62, 122,
        82, 22, -67, 124, 34, -78, -24, -123, -38
    };

    /**
     * Both fonts are the medium plain system font, and the line metrics are taken from its height.
     */
    static
    {
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        lineHeight = smallFont.getHeight() + 3;
        halfLineHeight = smallFont.getHeight() / 2;
        thirdLineHeight = smallFont.getHeight() / 3;
    }


}
