/*
 * Holds the text state that all callers share: the current font, colours taken from a palette, and
 * a clip area. setFont, setColors and setArea change that state for all later measuring and
 * drawing. Fonts are bold proportional system fonts cached by key, with the size chosen from the
 * key. The string table is read from strings.str on the first getString. wrapText and
 * getTextHeight measure with the current font, so they should follow the same setFont that drawing
 * will use. drawString clips to the area, places the block by its anchor, draws each line with an
 * optional one-pixel outline, and then restores the caller's clip.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text of the game: fonts picked by key, string tables, wrapping, measuring
 * and drawing in the colours of a palette inside an area.
 */
public final class TextUtil
{

//=============================================================================
// MEMBERS

  private static final Hashtable fonts = new Hashtable();

  /**
   * Used until the first setFont.
   */
  private static Font font = Font.getDefaultFont();

  // {0, text, outline, 0} as ARGB
  private static int[] colors = {0, -1, 0, 0};

  /**
   * Plain RGB for Graphics.setColor; white until a palette is applied.
   */
  private static int textColor = 0xFFFFFF;

  private static int outlineColor;

  /**
   * True only when the outline entry's alpha byte is 0xFF.
   */
  private static boolean outlined;

  private static int areaX, areaY;

  /**
   * A width of -1 means no area was set, so drawString clips to the canvas instead.
   */
  private static int areaWidth = -1, areaHeight = -1;

  /**
   * Null until the first getString reads the table.
   */
  private static String[] strings;

//=============================================================================
// Fonts
//=============================================================================
  public static final void loadFont(String key)
  {

    // A cached key is reused; after unloadFont removes it, the next call makes the font again.
    if (fonts.containsKey(key)) return;

    int size = Font.SIZE_MEDIUM;

    // fontBig is large, subtitles is small, and every other key is medium.
    if ("fontBig".equals(key)) size = Font.SIZE_LARGE;
    else if ("subtitles".equals(key)) size = Font.SIZE_SMALL;

    fonts.put(key, Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, size));

  }

//-----------------------------------------------------------------------------
  public static final void unloadFont(String key)
  {

    fonts.remove(key);

  }

//-----------------------------------------------------------------------------
  // Makes the keyed font current, loading it first if need be
  public static final void setFont(String key)
  {

    loadFont(key);

    font = (Font)fonts.get(key);

  }

//-----------------------------------------------------------------------------
  public static final int getFontHeight()
  {

    return font.getHeight();

  }

//-----------------------------------------------------------------------------
  public static final int charWidth(char c)
  {

    return font.charWidth(c);

  }

//=============================================================================
// Strings
//=============================================================================
  // Reads a string table of the suite: UTF-8 text, one entry a line
  public static final String[] loadStrings(String name) throws Exception
  {

    DataInputStream in = ResourceLoader.open(name);
    ByteArrayOutputStream data = new ByteArrayOutputStream();

    // Reads byte by byte until the end of the stream returns -1.
    for (int read = in.read(); read >= 0; read = in.read()) data.write(read);

    in.close();

    // The whole file is decoded first and then split on newline characters.
    String text = new String(data.toByteArray(), "UTF-8");
    Vector lines = new Vector();
    int start = 0;

    // A final newline adds no empty entry, because the loop stops once start reaches the length;
    // empty lines in the middle are kept. Example: "a\r\nb\n" gives {"a", "b"}.
    while (start < text.length())
    {

      int end = text.indexOf('\n', start);

      if (end < 0) end = text.length();

      String line = text.substring(start, end);

      // Strips the carriage return of CRLF line endings.
      if (line.endsWith("\r")) line = line.substring(0, line.length() - 1);

      lines.addElement(line);
      start = end + 1;

    }

    String[] table = new String[lines.size()];
    lines.copyInto(table);

    return table;

  }

//-----------------------------------------------------------------------------
  // An entry of the game's string table
  public static final String getString(int index)
  {

    if (strings == null)
    {

      // Read only on the first call; after that the table stays cached.
      try {strings = loadStrings("strings.str");} catch (Exception e) {e.printStackTrace();}

    }

    // Entries are numbered from 0, by line of the file.
    return strings[index];

  }

//=============================================================================
// Layout
//=============================================================================
  // Breaks a text at spaces into lines no wider than width
  public static final String wrapText(String text, int width)
  {

    // A word is a run up to a space or newline. A word wider than width is still placed whole, on
    // a line of its own.
    StringBuffer result = new StringBuffer();
    int lineWidth = 0;
    int start = 0;
    int length = text.length();

    while (start < length)
    {

      int end = start;

      while ((end < length) && (text.charAt(end) != ' ') && (text.charAt(end) != '\n')) ++end;

      String word = text.substring(start, end);
      int wordWidth = font.stringWidth(word);

      // The first word of a line gets no space before it.
      if (lineWidth > 0)
      {

        // Example: width 50, space 4, the line at 30 and the next word at 20 give 54 > 50, so the
        // word starts a new line.
        if (lineWidth + font.charWidth(' ') + wordWidth <= width)
        {

          result.append(' ');
          lineWidth += font.charWidth(' ');

        }

        else
        {

          result.append('\n');
          lineWidth = 0;

        }

      }

      result.append(word);
      lineWidth += wordWidth;

      // Newlines in the text are kept as line breaks and reset the running width.
      if ((end < length) && (text.charAt(end) == '\n'))
      {

        result.append('\n');
        lineWidth = 0;

      }

      // Steps past the space or newline that ended the word.
      start = end + 1;

    }

    return result.toString();

  }

//-----------------------------------------------------------------------------
  public static final int getTextHeight(String text)
  {

    // One line more than the number of newlines: "a\nb" is two font heights, and an empty text is
    // one.
    int lines = 1;

    for (int n = text.indexOf('\n'); n >= 0; n = text.indexOf('\n', n + 1)) ++lines;

    return lines * font.getHeight();

  }

//=============================================================================
// Drawing
//=============================================================================
  public static final void setColors(int[] palette)
  {

    colors = palette;

    applyColors();

  }

//-----------------------------------------------------------------------------
  // Takes the text and outline colours from the palette
  public static final void applyColors()
  {

    // The alpha byte is masked off because Graphics.setColor takes RGB.
    textColor = colors[1] & 0xFFFFFF;
    outlineColor = colors[2] & 0xFFFFFF;
    // The unsigned shift isolates the alpha byte: an outline of 0xFF000000 gives 0xFF, which turns
    // on a black outline.
    outlined = (colors[2] >>> 24) == 0xFF;

  }

//-----------------------------------------------------------------------------
  // The area that text is clipped to
  public static final void setArea(int x, int y, int width, int height)
  {

    areaX = x;
    areaY = y;
    areaWidth = width;
    areaHeight = height;

  }

//-----------------------------------------------------------------------------
  // Draws every line of the text, the anchor placing the whole block
  public static final void drawString(Graphics g, int x, int y, int anchor, String text)
  {

    // The caller's clip is saved here and restored at the end, since clipRect only narrows it.
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();

    if (areaWidth < 0) g.clipRect(0, 0, MainCanvas.width, MainCanvas.height);
    else g.clipRect(areaX, areaY, areaWidth, areaHeight);

    // The vertical anchor moves the whole block once. Example: three lines of height 20 anchored
    // VCENTER at y 100 start at 70.
    if ((anchor & Graphics.BOTTOM) != 0) y -= getTextHeight(text);
    else if ((anchor & Graphics.VCENTER) != 0) y -= getTextHeight(text) / 2;

    g.setFont(font);

    int start = 0;

    // Using <= means a text ending in a newline draws an empty last line, which matches
    // getTextHeight's line count.
    while (start <= text.length())
    {

      int end = text.indexOf('\n', start);

      if (end < 0) end = text.length();

      String line = text.substring(start, end);
      int lineX = x;

      // The horizontal anchor is applied per line, so each line is centred or right-aligned on its
      // own.
      if ((anchor & Graphics.RIGHT) != 0) lineX -= font.stringWidth(line);
      else if ((anchor & Graphics.HCENTER) != 0) lineX -= font.stringWidth(line) / 2;

      // The outline is four copies of the line shifted by one pixel left, right, up and down,
      // drawn before the text so the text covers them.
      if (outlined)
      {

        g.setColor(outlineColor);
        g.drawString(line, lineX - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(line, lineX + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(line, lineX, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(line, lineX, y + 1, Graphics.TOP | Graphics.LEFT);

      }

      g.setColor(textColor);
      g.drawString(line, lineX, y, Graphics.TOP | Graphics.LEFT);

      y += font.getHeight();
      start = end + 1;

    }

    g.setClip(clipX, clipY, clipWidth, clipHeight);

  }

//-----------------------------------------------------------------------------

}
