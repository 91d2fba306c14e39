/*
 * Tests of TextUtil's word wrapping, anchored and clipped block drawing, and string table loading,
 * run against the host's simulated screen. The class setup builds the font that the "subtitles"
 * key is expected to select, and the tests measure with it to check line widths, heights and drawn
 * bounds. The drawing test renders into an off-screen image and uses ink to find the bounding box
 * of each palette colour.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextUtilTest
{
  // The font that the "subtitles" key picks
  private static Font small;

  @BeforeClass
  public static void phone()
  {
    Host.screen();
    small = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
  }

  @Test
  public void wrapsAtSpacesWithinTheWidth()
  {
    TextUtil.setFont("subtitles");
    String text = "one two three four five six seven eight";
    String[] lines = split(TextUtil.wrapText(text, 60));
    assertTrue(lines.length > 2);
    StringBuffer joined = new StringBuffer();
    for (int n = 0; n < lines.length; n++)
    {
      // Every wrapped line must fit in the 60 pixel width.
      assertTrue(lines[n], small.stringWidth(lines[n]) <= 60);
      if (n + 1 < lines.length)
      {
        // The appended space lets indexOf find the end of the next line's first word even when
        // that line is a single word, so the check below proves the wrap is greedy: that word
        // would not have fitted on this line.
        String next = lines[n + 1] + " ";
        assertTrue(small.stringWidth(lines[n] + " " + next.substring(0, next.indexOf(' '))) > 60);
      }
      joined.append(n > 0 ? " " : "").append(lines[n]);
    }
    // Joining the lines with single spaces gives back the original text, so wrapping only turns
    // spaces into newlines.
    assertEquals(text, joined.toString());
    assertEquals(lines.length * small.getHeight(), TextUtil.getTextHeight(TextUtil.wrapText(text, 60)));

    // A word wider than the width is not broken; it gets a line of its own.
    assertEquals("a\nunbreakablewordthatisverylong\nb", TextUtil.wrapText("a unbreakablewordthatisverylong b", 30));
  }

  @Test
  public void drawsAnchoredBlockInPaletteClippedToArea()
  {
    Image image = Image.createImage(176, 220);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
    TextUtil.setFont("subtitles");
    TextUtil.setColors(new int[] {0, 0xFFFFFFFF, 0xFF0000FF, 0});
    // The area ends at x 130, left of the anchor at 150, so the right edge of the white ink must
    // fall just inside 130.
    TextUtil.setArea(0, 0, 130, 220);
    TextUtil.drawString(g, 150, 150, Graphics.BOTTOM | Graphics.RIGHT, "WWWWWWWWWW\nWW");
    int width = small.stringWidth("WWWWWWWWWW");
    int[] box = ink(image, 0xFFFFFF);
    // The text's left edge can lie at most one pixel beyond the widest line's width, measured from
    // the right anchor.
    assertTrue(box[0] >= 150 - width - 1 && box[0] < 130);
    assertTrue(box[2] > 125 && box[2] < 130);
    // Two lines stand above the bottom anchor at y 150.
    assertTrue(box[1] >= 150 - 2 * small.getHeight() - 1 && box[3] <= 150);
    // This palette must leave some blue pixels in the drawing.
    assertNotNull(ink(image, 0x0000FF));

    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
    TextUtil.setColors(new int[] {0, 0xFFFFFFFF, 0x000000FF, 0});
    TextUtil.setArea(0, 0, 176, 220);
    TextUtil.drawString(g, 88, 110, Graphics.VCENTER | Graphics.HCENTER, "WW\nWW");
    box = ink(image, 0xFFFFFF);
    int half = small.stringWidth("WW") / 2;
    // Centred on 88, 110, the block stays within half the line width either side and one line
    // height above and below.
    assertTrue(box[0] >= 88 - half && box[2] < 88 + half);
    assertTrue(box[1] >= 110 - small.getHeight() && box[3] < 110 + small.getHeight());
    // With the third palette entry changed, no blue pixels may be drawn.
    assertNull(ink(image, 0x0000FF));
  }

  @Test
  public void readsStringTablesFromTheSuite() throws Exception
  {
    String[] subtitles = TextUtil.loadStrings("subtitles.str");
    // The suite's subtitles table is expected to hold 20 entries.
    assertEquals(20, subtitles.length);
    assertEquals("press any key", subtitles[1]);
    assertEquals("Yes", TextUtil.getString(10));
    assertEquals("No", TextUtil.getString(11));
    try
    {
      // A table absent from the suite must throw an IOException.
      TextUtil.loadStrings("missing.str");
      fail();
    } catch (java.io.IOException e) {}
  }

  private static String[] split(String text)
  {
    // Splits on each newline and keeps empty pieces, so "a\n" gives {"a", ""} and text with no
    // newline gives one element.
    java.util.Vector lines = new java.util.Vector();
    int start = 0;
    for (int end; (end = text.indexOf('\n', start)) >= 0; start = end + 1) lines.addElement(text.substring(start, end));
    lines.addElement(text.substring(start));
    String[] result = new String[lines.size()];
    lines.copyInto(result);
    return result;
  }

  // The box {left, top, right, bottom} of the pixels in a colour, null if none
  static int[] ink(Image image, int color)
  {
    int[] box = null;
    for (int y = 0; y < image.getHeight(); y++)
      for (int x = 0; x < image.getWidth(); x++)
        if (Host.pixel(image, x, y) == color)
        {
          // The first matching pixel starts the box, so the min and max below always have a real
          // starting point.
          if (box == null) box = new int[] {x, y, x, y};
          box[0] = Math.min(box[0], x);
          box[1] = Math.min(box[1], y);
          box[2] = Math.max(box[2], x);
          box[3] = Math.max(box[3], y);
        }
    return box;
  }
}
