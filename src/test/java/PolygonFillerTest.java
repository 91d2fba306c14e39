/*
 * Shapes are filled through PolygonFiller into a 176x220 image that is blanked to black before
 * each test, and pixels are read back. The comb and cup shapes are offset to 20,20 and each is
 * drawn twice: once as given and once mirrored across the diagonal by swapping x and y. This
 * checks the same crossing counts along a row and along a column. Other tests cover an open curve,
 * shapes clipped at the top and left edges, drawing an outline without fill, and point arrays that
 * are refused.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PolygonFillerTest
{
  private Image image;
  private PolygonFiller filler;

  @BeforeClass
  public static void phone()
  {
    Host.screen();
  }

  @Before
  public void blank()
  {
    image = Image.createImage(176, 220);
    Graphics g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
    // Each blank makes a new image and a new filler bound to its graphics.
    filler = new PolygonFiller(g);
  }

  // Fills a shape, or with flip its mirror across the diagonal, at 20,20
  private void fill(int[] xs, int[] ys, boolean flip)
  {
    short[] x = new short[xs.length];
    short[] y = new short[ys.length];
    for (int n = 0; n < xs.length; n++)
    {
      // Flipping swaps the coordinates, so a point at 10,30 lands at 50,40 instead of 30,50.
      x[n] = (short)(20 + (flip ? ys[n] : xs[n]));
      y[n] = (short)(20 + (flip ? xs[n] : ys[n]));
    }
    filler.drawShape(x, y, true, 0xFFFFFF, -1);
  }

  private void assertFilled(boolean flip, int[] along, int across, boolean[] filled)
  {
    for (int n = 0; n < along.length; n++)
    {
      // along runs along the scan line and across fixes the line; flipped, they swap roles, so
      // along 15 across 10 checks 30,35 instead of 35,30.
      int x = 20 + (flip ? across : along[n]);
      int y = 20 + (flip ? along[n] : across);
      assertEquals(x + "," + y, filled[n] ? 0xFFFFFF : 0, Host.pixel(image, x, y));
    }
  }

  @Test
  public void fillsTwoFourAndMoreCrossingsWideAndTall()
  {
    // a comb of three teeth, 50 wide and 40 tall: six crossings at 10, two at 35
    int[] combX = {0, 0, 10, 10, 20, 20, 30, 30, 40, 40, 50, 50};
    int[] combY = {40, 0, 0, 30, 30, 0, 0, 30, 30, 0, 0, 40};
    // a U, 50 wide and 40 tall: four crossings at 10
    int[] cupX = {0, 0, 10, 10, 40, 40, 50, 50};
    int[] cupY = {40, 0, 0, 30, 30, 0, 0, 40};
    int[] along = {5, 15, 25, 35, 45, 55};
    for (int flip = 0; flip < 2; flip++)
    {
      blank();
      fill(combX, combY, flip == 1);
      // On row 10 the teeth cover x 0 to 10, 20 to 30 and 40 to 50, so 5, 25 and 45 are filled,
      // the gaps at 15 and 35 are not, and 55 lies outside. Row 35 is in the solid base, filled
      // from 0 to 50.
      assertFilled(flip == 1, along, 10, new boolean[] {true, false, true, false, true, false});
      assertFilled(flip == 1, along, 35, new boolean[] {true, true, true, true, true, false});
      blank();
      fill(cupX, cupY, flip == 1);
      // The cup's two arms cover 0 to 10 and 40 to 50 on row 10, so only 5 and 45 are filled.
      assertFilled(flip == 1, along, 10, new boolean[] {true, false, false, false, true, false});
    }
  }

  @Test
  public void keepsTwentyCrossingsOfARowOrColumnThatHasMore()
  {
    // a comb of eleven teeth, 84 wide and 40 tall: 22 crossings at 10
    int[] combX = new int[44];
    int[] combY = new int[44];
    for (int k = 0; k < 11; k++)
    {
      int[] x = {8*k, 8*k, 8*k + 4, 8*k + 4};
      int[] y = {30, 0, 0, 30};
      for (int n = 0; n < 4; n++)
      {
        combX[4*k + n] = x[n];
        // The teeth are 4 wide at an 8-pixel pitch, and lifting only the first and last points to
        // 40 gives them a shared base from 30 to 40.
        combY[4*k + n] = (n == 0 && k == 0) || (n == 3 && k == 10) ? 40 : y[n];
      }
    }
    for (int flip = 0; flip < 2; flip++)
    {
      blank();
      fill(combX, combY, flip == 1);
      // Teeth 9 and 10 span 72 to 76 and 80 to 84, so 74 and 82 must be filled and 70 and 78
      // empty, even though row 10 crosses 22 edges.
      assertFilled(flip == 1, new int[] {70, 74, 78, 82}, 10, new boolean[] {false, true, false, true});
    }
  }

  @Test
  public void drawsTheEndOfAnOpenCurveInLineWithItsStart()
  {
    // This is an open curve with no fill; its end at 100,100 sits level with its start at 20,100
    // and must be drawn.
    filler.drawCurve(new short[] {20, 40, 80, 100}, new short[] {100, 40, 40, 100}, false, -1, 0xFF0000);
    assertEquals(0xFF0000, Host.pixel(image, 100, 100));
  }

  @Test
  public void fillsShapesOverTheTopAndLeftEdges()
  {
    // The triangle's base lies above the image at y -30. At y 10 its left edge is at x = 10 + 40 ×
    // 40/60, about 36.7, so 20,10 stays black while 50,0 and 50,25 are inside.
    filler.drawShape(new short[] {10, 90, 50}, new short[] {-30, -30, 30}, true, 0xFFFFFF, -1);
    assertEquals(0xFFFFFF, Host.pixel(image, 50, 0));
    assertEquals(0xFFFFFF, Host.pixel(image, 50, 25));
    assertEquals(0, Host.pixel(image, 20, 10));
    // This is the same test turned onto the left edge. At y 120 the upper edge is at x = -30 + 60
    // × 10/40 = -15, so 10,120 is outside.
    filler.drawShape(new short[] {-30, -30, 30}, new short[] {110, 190, 150}, true, 0xFFFFFF, -1);
    assertEquals(0xFFFFFF, Host.pixel(image, 0, 150));
    assertEquals(0xFFFFFF, Host.pixel(image, 25, 150));
    assertEquals(0, Host.pixel(image, 10, 120));
  }

  @Test
  public void outlinesWithoutFill()
  {
    short[] xs = {20, 80, 80, 20};
    short[] ys = {20, 20, 60, 60};
    // When not closed, the outline stops at 20,60, so the left side at x 20 is only drawn once
    // closed is true.
    filler.drawShape(xs, ys, false, -1, 0xFF0000);
    assertEquals(0xFF0000, Host.pixel(image, 50, 20));
    assertEquals(0xFF0000, Host.pixel(image, 80, 40));
    assertEquals(0, Host.pixel(image, 20, 40));
    assertEquals(0, Host.pixel(image, 50, 40));
    filler.drawShape(xs, ys, true, -1, 0xFF0000);
    assertEquals(0xFF0000, Host.pixel(image, 20, 40));
  }

  @Test
  public void refusesTooFewPointsAndUnequalArrays()
  {
    // Two points are too few, and three x values against two y values are unequal. A five-point
    // curve, unlike the four and seven points used elsewhere, is refused as well.
    short[][][] bad = {
      {{1, 2}, {1, 2}},
      {{1, 2, 3}, {1, 2}},
    };
    for (int n = 0; n < bad.length; n++)
    {
      try
      {
        filler.drawShape(bad[n][0], bad[n][1], true, 0xFFFFFF, -1);
        fail();
      } catch (IllegalArgumentException e) {}
    }
    try
    {
      filler.drawCurve(new short[] {1, 2, 3, 4, 5}, new short[] {1, 2, 3, 4, 5}, true, 0xFFFFFF, -1);
      fail();
    } catch (IllegalArgumentException e) {}
  }
}
