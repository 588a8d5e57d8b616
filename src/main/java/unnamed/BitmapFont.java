package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text either from bitmap glyph sprites or, when no glyphs are set,
 * with a device font.
 */
public class BitmapFont
{
    /**
     * The font to use to render the class
     */
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private int tracking = 1;

    /**
     * A buffer for characters (re-use to save memory)
     */
    private static char[] charBuffer;

    /**
     * Whether drawString should override the current color with the one
     * specified by this font
     */
    private boolean colorOverride;

    /**
     * Used when colorOverride is true, the color to render the text in
     */
    private int color;

    /**
     * When set, the next height query is measured from the minimum y
     * of the queried characters
     */
    private boolean needsMinY;

    /**
     * Slots 0, 1, 2 and 6 are read as header values through frameDelay: line height, baseline,
     * default advance for characters without a glyph, and the kerning flag. Slot 3 carries the
     * encoded marker. For each glyph, frameX holds the character code, frameIndex the advance, x/y
     * the ink offset and width/height its size. frameX must ascend across the whole array for the
     * binary search in getGlyph.
     */
    private Sprite[] glyphs;
    /**
     * Consulted first when set; a miss still falls through to the binary search.
     */
    private CharMap glyphMap;

    public boolean hasGlyphs()
    {
        if (glyphs != null)
        {
            return true;
        }

        return false;
    }

    public Sprite[] getGlyphs()
    {
        return glyphs;
    }

    /**
     * Installs the glyph array and, on the first install, decodes the stored character codes.
     * Drawing code calls this before every string, and repeat calls with the same array do not
     * decode again.
     */
    public void setGlyphs(Sprite[] newGlyphs)
    {
        glyphs = newGlyphs;
        if (glyphs != null)
        {
            // A frameDelay of 255 in slot 3 marks codes that are still encoded. It is cleared
            // below so the decode runs only once per array. A non-null array needs at least four
            // entries.
            if (newGlyphs[3].frameDelay == 255)
            {
                /* The character codes are stored as deltas in x/y: decode them
                 * into frameX and move the values of frameX/frameY into x/y */
                newGlyphs[3].frameDelay = 0;
                // Running total of the deltas, so codes ascend as long as every delta is
                // non-negative.
                short code = 0;

                for (int i = 0; i < newGlyphs.length; i++) {
                    Sprite glyph = newGlyphs[i];
                    int previous = code;
                    int high = glyph.x << 8;
                    // Each delta is x as the high byte plus the low byte of y, added to the
                    // previous code and kept in a short. Deltas (0,65) then (0,1) give codes 65
                    // and 66.
                    code = (short)(previous + (high + (glyph.y & 0xFF)));
                    // x and y are read above before being overwritten with the frame offsets.
                    // frameX is replaced last because its old value moves into x.
                    glyph.x = glyph.frameX;
                    glyph.y = glyph.frameY;
                    glyph.frameX = code;
                }
            }
        }
    }

    /**
     * Returns the sprite for c, or null when the font has no glyphs or c is not present.
     */
    public Sprite getGlyph(char c)
    {
        Sprite glyph = null;

        if(glyphs != null)
        {
            if(glyphMap != null)
            {
                glyph = (Sprite)glyphMap.get(c);
            }

            // If it's not in the map, do a binary search for it
            if(glyph == null)
            {
                // Binary search
                int i = 0, j = glyphs.length - 1;

                while(i <= j)
                {
                    int k = (i + j) >> 1;
                    char glyphChar = (char)glyphs[k].frameX;

                    if(glyphChar < c)
                    {
                        i = k + 1;
                    }
                    else if(glyphChar > c)
                    {
                        j = k - 1;
                    }
                    else
                    {
                        glyph = glyphs[k];
                        break;
                    }
                }
            }
        }

        return glyph;
    }

    /**
     * Returns the position of the baseline of the font relative
     * to the top of the character bounds of the font
     *
     * @return The baseline position of the font
     */
    public int getBaselinePosition()
    {
        int baseline = 0;

        if(glyphs != null)
        {
            // Slot 1 holds the baseline offset from the top of the line.
            baseline = glyphs[1].frameDelay;
        }
        else if(font != null)
        {
            baseline = font.getBaselinePosition();
        }

        return baseline;
    }

    /**
     * Returns true if the kerning flag of this bitmap font is set.
     *
     * @return True if this font has kerning
     */
    public boolean hasKerning()
    {
        if(getKerningFlag() != 0)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the kerning flag (0 is no kerning)
     *
     * @return The kerning flag for this font
     */
    private int getKerningFlag()
    {
        short kerningFlag = 0;

        if(glyphs != null)
        {
            // Reading slot 6 needs an array of at least seven entries.
            kerningFlag = glyphs[6].frameDelay;
        }

        return kerningFlag;
    }

    /**
     * Returns the total height of the font
     *
     * @return The total height of this font
     */
    public int getHeight()
    {
        int height = 0;

        if(glyphs != null)
        {
            // Slot 0 holds one line height for every character.
            height = glyphs[0].frameDelay;
        }
        else if(font != null)
        {
            height = font.getHeight();
        }

        return height;
    }

    /**
     * Returns the width of the character in the font
     *
     * @return The width of the given character
     */
    public int charWidth(char ch)
    {
        // Uses the shared buffer, so earlier buffer contents are overwritten.
        ensureCharBuffer(1);
        charBuffer[0] = ch;
        return charsWidth(charBuffer, 0, 1);
    }

    /**
     * Returns the total width of the string in the font
     *
     * @return The total width of the string in pixels
     */
    public int stringWidth(String str)
    {
        return stringWidth(str, 0, str.length());
    }

    /**
     * Returns the total width of the given part of the string in the font
     *
     * @param str The string to measure
     * @param offset The index of the first character
     * @param length The number of characters
     *
     * @return The total width of the characters in pixels
     */
    public int stringWidth(String str, int offset, int length)
    {
        // The characters are copied to index 0 of the buffer, so measuring starts there rather
        // than at offset.
        copyToBuffer(str, offset, length);
        return charsWidth(charBuffer, 0, length);
    }

    /**
     * Returns the total width of the given chars in the font
     * (the length of the characters as they appear in the font)
     *
     * @param ch
     * @param index
     * @param length
     *
     * @return The total width of the given characters
     */
    public int charsWidth(char[] ch, int index, int length)
    {
        // Sum of advances only; ink extents and kerning play no part. Advances 5 and 6 plus one
        // missing character with a default advance of 4 give 15.
        int width = 0;

        if(glyphs != null)
        {
            for(int i = index, l = length + index; i < l; ++i)
            {
                /* Characters without a glyph use the default advance */
                Sprite glyph = getGlyph(ch[i]);
                width += (glyph != null ? glyph.frameIndex : glyphs[2].frameDelay);
            }
        }
        else if(length != 0 && font != null)
        {
            // Reached only for a non-zero length; an empty run is 0 without a call to the font.
            width = font.charsWidth(ch, index, length);
        }

        return width;
    }

    /**
     * Returns the width between the position of the first character and
     * the left most pixel in the glyph for the character
     *
     * @param ch The string of characters to query left-bearing data for
     * @param index The index into the string of the given character
     *
     * @return The distance in pixels from position 0 to the left pixel of the character
     */
    private int leftBearingAt(char[] ch, int index)
    {
        // Returns 0 when there are no glyphs, the index lies past the array, or the character has
        // no glyph.
        short bearing = 0;

        /* If there is at least one character in the string, and the given
         * character passed is within the range of the given string */
        if(glyphs != null && index < ch.length)
        {
            Sprite glyph = getGlyph(ch[index]);

            if(glyph != null)
            {
                bearing = glyph.x;
            }
        }

        return bearing;
    }

    /**
     * Returns the total width of the characters with the given left-bearing and
     * right-bearing data
     *
     * @param ch The string of characters
     * @param index The index into the string where the substring starts
     * @param length The number of characters in the substring
     * @param leftBearing The left position of the glyph from position 0
     *
     * @return The total width of the substring
     */
    private int charsWidthWithBearing(char[] ch, int index, int length, int leftBearing)
    {
        int width = 0;

        if(glyphs != null)
        {
            // furthestRight is the ink right edge of the last character that has a glyph, not the
            // largest edge seen. Trailing characters without a glyph add nothing to it. Glyph A at
            // x 1, width 5, advance 7, then glyph B at x 0, width 4, gives 7 + 0 + 4 = 11 instead
            // of the advance sum 14.
            int furthestRight = 0, lengthSoFar = 0;

            for(int i = index, l = length + index; i < l; ++i)
            {
                Sprite glyph = getGlyph(ch[i]);

                if(glyph != null)
                {
                    furthestRight = lengthSoFar + (glyph.x + glyph.width);
                    lengthSoFar += glyph.frameIndex;
                }
                else
                {
                    lengthSoFar += glyphs[2].frameDelay;
                }
            }

            width = furthestRight;

            // A negative left bearing means ink starts left of the pen, so its magnitude is added:
            // a bearing of -2 turns 11 into 13.
            if(leftBearing < 0)
            {
                width -= leftBearing;
            }
        }
        else
        {
            width = charsWidth(ch, index, length);
        }

        return width;
    }

    /**
     * Returns the total height of a single character within this
     * font
     *
     * @param ch The character to return the height for
     *
     * @return The height of the given character
     */
    public int charHeight(char ch)
    {
        ensureCharBuffer(1);
        charBuffer[0] = ch;
        return charsHeight(charBuffer, 0, 1);
    }

    /**
     * Returns the total height of a string in this font
     *
     * @return The height of the string
     */
    public int stringHeight(String str)
    {
        return stringHeight(str, 0, str.length());
    }

    /**
     * Returns the total height of a part of a string within this font
     *
     * @return The height of the characters
     */
    public int stringHeight(String str, int offset, int length)
    {
        copyToBuffer(str, offset, length);
        return charsHeight(charBuffer, 0, length);
    }

    /**
     * Returns the total height of the given characters within this font
     *
     * @param ch The characters to return the height for
     *
     * @return The height of the given characters
     */
    public int charsHeight(char[] ch, int index, int length)
    {
        // needsMinY is one-shot. It is cleared here, so only the next query measures from the top
        // of the ink; other queries measure from 0.
        int minY = 0;

        /* Get the minimum y value of the given characters */
        if(needsMinY)
        {
            needsMinY = false;
            minY = charsMinY(ch, index, length);
        }

        /* Get the height from the minimum y of the characters */
        return heightFrom(ch, index, length, minY);
    }

    /**
     * Returns the minimum y position of the given characters
     *
     * @param ch
     * @param index
     * @param length
     *
     * @return The smallest glyph y, or 0 if no glyph was found
     */
    private int charsMinY(char[] ch, int index, int length)
    {
        int minY = 0;

        if(glyphs != null)
        {
            // MAX_VALUE marks that no glyph was found yet; it is turned back into 0 below.
            minY = Integer.MAX_VALUE;
            int l = length + index;

            for(int i = index; i < l; ++i)
            {
                Sprite glyph = getGlyph(ch[i]);

                if(glyph != null && minY > glyph.y)
                {
                    minY = glyph.y;
                }
            }

            if(minY == Integer.MAX_VALUE)
            {
                minY = 0;
            }
        }

        return minY;
    }

    /**
     * Returns the height of the characters measured from the given minimum y
     *
     * @param ch
     * @param minY
     *
     * @return
     */
    private int heightFrom(char[] ch, int index, int length, int minY)
    {
        int height = 0;

        if(glyphs != null)
        {
            // maxY starts at 0, so a run without any glyph measures 0. A glyph at y 2 with height
            // 8 gives maxY 10, and with minY 0 a height of 10.
            int maxY = 0;

            for(int i = index; i < index + length; ++i)
            {
                Sprite glyph = getGlyph(ch[i]);

                if(glyph != null)
                {
                    int h = glyph.y + glyph.height;

                    if(maxY < h)
                    {
                        maxY = h;
                    }
                }
            }

            height = maxY - minY;
        }
        else if(font != null)
        {
            // Without glyphs the height is the device font's, whatever the characters.
            height = font.getHeight();
        }

        return height;
    }

    /**
     * Draws the string on the display at the given x,y position
     *
     * @param g The Graphics object to render the string to
     * @param str The string to render
     * @param x The x position of the string
     * @param y The y position of the string
     * @param anchor The anchor to use when drawing the string
     */
    public void drawString(Graphics g, String str, int x, int y, int anchor)
    {
        int length = str.length();
        copyToBuffer(str, 0, length);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }

    /**
     * Draws the string of the given offset and length on the display
     * at the given x,y position
     *
     * @param g The Graphics object to render the string to
     * @param str The string to render
     * @param offset The offset into the string to start drawing
     * @param length The number of characters to draw
     * @param x The x position of the string
     * @param y The y position of the string
     * @param anchor The anchor to use when drawing the string
     */
    public void drawString(Graphics g, String str, int offset, int length, int x, int y, int anchor)
    {
        copyToBuffer(str, offset, length);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }

    /**
     * Draws the given characters at the given x,y position
     *
     * @param g The Graphics object to render to
     * @param ch The characters to render
     * @param x The x position of the string when rendered in the font
     * @param y The y position of the string when rendered in the font
     * @param anchor The anchor to use when drawing the string
     */
    public void drawChars(Graphics g, char[] ch, int start, int length, int x, int y, int anchor)
    {
        /* Use the vertical alignment modifier flags to shift the y position before
         * rendering */
        if((anchor & Graphics.BASELINE) != 0)
        {
            // BASELINE wins when both bits are set. Any other vertical flag leaves y as the top.
            y -= getBaselinePosition();
        }
        else if((anchor & Graphics.BOTTOM) != 0)
        {
            y -= getHeight();
        }

        /* Shift x left by the whole width for RIGHT or by half of it for
         * HCENTER, since the characters are drawn from the left */
        if((anchor & (Graphics.HCENTER | Graphics.RIGHT)) != 0)
        {
            // The bearing is taken from the first character only.
            int bearing = leftBearingAt(ch, start);

            int width;
            // With kerning the advance sum is used. Without it, the ink width of the run is used,
            // widened by a negative first bearing.
            if(hasKerning())
            {
                width = charsWidth(ch, start, length);
            }
            else
            {
                width = charsWidthWithBearing(ch, start, length, bearing);
            }

            // Graphics.HCENTER is 1 and RIGHT is 8, so the shift is 1 for HCENTER and 0 for RIGHT.
            // A width of 40 moves x by 20 or by 40.
            x -= width >> (anchor & Graphics.HCENTER);
        }

        /* If there is a bitmap, render the characters based on the bitmap */
        if(glyphs != null)
        {
            for(int i = start, l = length + start; i < l; ++i)
            {
                Sprite glyph = getGlyph(ch[i]);

                if(glyph != null)
                {
                    glyph.draw(g, x, y, 0);
                    // The pen advances by frameIndex, independent of the sprite width.
                    x += glyph.frameIndex;
                }
                else
                {
                    x += glyphs[2].frameDelay;
                }
            }
        }
        /* No bitmap, use the Canvas font */
        else if(length != 0 && font != null)
        {
            // setFont is skipped when the font is already set.
            if(g.getFont() != font)
            {
                g.setFont(font);
            }

            /* Save and reset color if necessary */
            int oldColor = 0;

            // The color override applies only to device-font text; glyph sprites are drawn without
            // changing the color.
            if(colorOverride)
            {
                // The alpha byte is dropped so the saved value compares with the 24-bit color.
                oldColor = g.getColor() & 0x00FFFFFF;

                if(oldColor != color)
                {
                    g.setColor(color);
                }
            }

            /* Render */
            g.drawChars(ch, start, length, x, y, Graphics.TOP | Graphics.LEFT);

            /* Reset oldColor if necessary */
            if(colorOverride && oldColor != color)
            {
                // Restores only when the color was changed above.
                g.setColor(oldColor);
            }
        }
    }

    /**
     * charBuffer is static, so all fonts share it. It only grows, and its contents are valid only
     * until the next measuring or drawing call on any instance.
     */
    private void ensureCharBuffer(int neededCapacity)
    {
        if(charBuffer == null ||
           charBuffer.length < neededCapacity)
        {
            // Old contents are not carried over.
            charBuffer = new char[neededCapacity];
        }
    }

    private void copyToBuffer(String str, int offset, int length)
    {
        /* Copy chars to the buffer */
        ensureCharBuffer(length);
        // String.getChars throws an IndexOutOfBoundsException when the range leaves the string.
        str.getChars(offset, offset + length, charBuffer, 0);
    }
}
