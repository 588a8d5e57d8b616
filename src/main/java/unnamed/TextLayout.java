/*
 * Wraps text into lines that fit a pixel width using a BitmapFont, and draws only the lines inside
 * the clip area. layout stores each line as a start and length pair in lineRanges, breaking at
 * newlines, at width overflow and at a preferred break character. draw walks those pairs and
 * aligns them by the anchor bits. Until layout runs, text is null and draw does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TextLayout
{
  /**
   * These are tried when a line overflows; a hyphen followed by a digit is not used.
   */
  private static final char[] breakChars = { ' ', 64, 45 };
  private BaseCanvas owner;
  private int extraSpacing;
  private String text;
  private short[] lineRanges;
  private char[] activeBreaks;
  private int maxWidth;
  private BitmapFont font;
  private int lineHeight;
  private int alpha = 255;

  public TextLayout(BaseCanvas parent)
  {
    owner = parent;
    reset();
  }

  public void draw(Graphics g, int x, int y, int anchor)
  {
    if (text == null)
      return;
    if ((font.hasGlyphs()) && (alpha != 255))
      applyAlpha(font.getGlyphs(), alpha);
    int lineY = y;
    int spanStart = 0;
    int startX;
    // Anchor bit 1 (HCENTER) centres lines in maxWidth and bit 8 (RIGHT) right-aligns them.
    if ((anchor & 0x1) == 1)
      startX = x + (maxWidth >> 1);
    else if ((anchor & 0x8) == 8)
      startX = x + maxWidth;
    else
      startX = x;
    int clipY = g.getClipY();
    int spanEnd = g.getClipHeight();
    int spacing = getLineAdvance();
    int limit = clipY + spanEnd;
    // Skip lines above the clip area.
    if (y < clipY)
    {
      spanStart = (clipY - y) / spacing;
      lineY += spanStart * spacing;
    }
    int idx = spanStart << 1;
    int total = lineRanges.length;
    while ((idx < total) && (lineY <= limit))
    {
      int start = lineRanges[idx];
      int count = lineRanges[(idx + 1)];
      // Empty lines from consecutive newlines still take up vertical space.
      if (count > 0)
        font.drawString(g, text, start, count, startX, lineY, anchor);
      lineY += spacing;
      idx += 2;
    }
  }

  public int layout(BitmapFont newFont, String input, int width)
  {
    text = input;
    maxWidth = width;
    int len = input.length();
    font = newFont;
    lineHeight = font.getHeight();
    short[] starts = (short[])null;

    // First pass counts the lines, second pass fills the start/length pairs.
    for (int phase = 0; phase < 2; ++phase)
    {
      int count = 0;
      int i;
      boolean forcedBreak;
      int newlineLen;
      // When forcedBreak is set, pos skips the newline (two characters for CR LF) or the break
      // space; otherwise the next line starts at i.
      for (int pos = 0; pos < len; pos = i + (forcedBreak ? newlineLen : 0))
      {
        i = pos;
        forcedBreak = false;
        newlineLen = 1;
        int charWidth;
        for (int w = 0; (w <= width) && (i < len); w += charWidth, i++)
        {
          char c = input.charAt(i);
          // A space at the start of a line is skipped and adds no width.
          if ((pos == i) && (c == ' '))
          {
            pos++;
            if (++i >= len)
              break;
            c = input.charAt(i);
          }
          if ((c == '\n') || (c == '\r'))
          {
            newlineLen = 1;
            if ((c == '\r') && (i + 1 < len) && (input.charAt(i + 1) == '\n'))
              newlineLen = 2;
            forcedBreak = true;
            break;
          }
          charWidth = font.charWidth(c);
          // i stops at the first character that would overflow, so that character begins the next
          // line.
          if (w + charWidth > width)
            break;
        }
        if ((!forcedBreak) && (i < len))
        {
          int mi = -1;
          for (int ci = 0; ci < activeBreaks.length; ++ci)
          {
            char sb = activeBreaks[ci];
            int idx = StringUtil.lastIndexOf(input, sb, pos + 1, i);
            if ((mi < idx) && ((sb != '-') || (idx + 1 >= len) || (!Character.isDigit(input.charAt(idx + 1)))))
              mi = idx;
          }
          // A space break is consumed through forcedBreak with newlineLen 1; any other break
          // character stays at the end of this line.
          if ((mi != -1) && (mi > pos) && (mi < i))
          {
            i = mi;
            if (input.charAt(mi) == ' ')
            {
              forcedBreak = true;
            }
            else
            {
              i++;
              forcedBreak = false;
            }
          }
        }
        // The first phase only counts. Its final count sizes the array filled in the second phase,
        // so both phases must break identically.
        if (starts != null)
        {
          starts[count] = (short)pos;
          starts[(count + 1)] = (short)(i - pos);
        }
        count += 2;
      }
      if (starts == null)
        starts = new short[count];
    }
    lineRanges = starts;
    return getLineCount();
  }

  public int getLineCount()
  {
    return lineRanges.length >> 1;
  }

  public int getLineAdvance()
  {
    return lineHeight + extraSpacing;
  }

  public int getMaxWidth()
  {
    return maxWidth;
  }

  public void reset()
  {
    text = null;
    extraSpacing = 0;
    lineHeight = 0;
    maxWidth = 0;
    font = null;
    lineRanges = new short[0];
    activeBreaks = breakChars;
  }

  private static void applyAlpha(Sprite[] sprites, int alpha)
  {
    Sprite.convertAll(sprites);
    for (int i = 0; i < sprites.length; ++i)
      sprites[i].onFrame(alpha);
  }
}
