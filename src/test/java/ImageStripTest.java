/*
 * These tests check ImageStrip on the windowless phone. A strip built with one flag per frame
 * loads only the flagged frames, and drawing a frame it skipped throws NullPointerException. A
 * fully loaded title strip draws a frame where its anchor puts it.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class ImageStripTest
{
  @BeforeClass
  public static void phone()
  {
    Host.screen();
  }

  @Test
  public void loadsOnlyFlaggedFrames() throws Exception
  {
    ImageStrip tiles = new ImageStrip("tiles", new boolean[] {false, true, false, true});
    assertEquals(4, tiles.getFrameCount());
    assertEquals(22, tiles.getFrameWidth(3));
    Graphics g = Image.createImage(22, 22).getGraphics();
    tiles.drawFrame(g, 1, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
    try
    {
      tiles.drawFrame(g, 2, 0, 0, Graphics.TOP | Graphics.LEFT, 0);
      fail();
    } catch (NullPointerException e) {}
  }

  @Test
  public void drawsFrameWhereItsAnchorPutsIt() throws Exception
  {
    ImageStrip title = new ImageStrip("title");
    title.load();
    assertEquals(4, title.getFrameCount());
    Image image = Image.createImage(176, 220);
    Graphics g = image.getGraphics();
    // With a bottom-centre anchor at 88,120 the 176-wide frame ends just above row 120, so its
    // band shows at both edges from row 65 to row 119, and not on the rows just outside it.
    title.drawFrame(g, 2, 88, 120, Graphics.BOTTOM | Graphics.HCENTER, 0);
    int band = 0x301850;
    assertEquals(band, Host.pixel(image, 0, 65));
    assertEquals(band, Host.pixel(image, 175, 119));
    assertFalse(band == Host.pixel(image, 88, 64));
    assertFalse(band == Host.pixel(image, 88, 120));
  }
}
