/*
 * Tests TileMap loading a 12x15 grid from an in-memory byte stream, reading and writing tiles,
 * following a point with the camera, and drawing. The map helper builds the stream and a view of
 * 8x10 tiles, which at 22 pixels is 176x220. The asserts expect a stored short v to read back as
 * tile v - 1, with 0 as the empty tile -1. Drawing output is checked pixel by pixel against the
 * tile colours in TILES.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class TileMapTest
{
  // The colours of the four tiles
  private static final int[] TILES = {0x287828, 0x5A5A64, 0x283CA0, 0x96783C};

  @BeforeClass
  public static void phone()
  {
    Host.screen();
  }

  // A 12x15 map of 22-pixel tiles, tile (x + y) % 4 at x, y, none at 0, 0;
  // its view is 8x10 tiles; overlay names the strip drawn behind empty cells
  private static TileMap map(String overlay) throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(12);
    out.writeByte(15);
    for (int y = 0; y < 15; y++)
      for (int x = 0; x < 12; x++) out.writeShort(x + y == 0 ? 0 : 1 + (x + y) % 4);
    out.write(new byte[] {0, 1, 1, 1, 1});
    return new TileMap(null, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())),
      "tiles", overlay, 8, 10, 0, 0, 5);
  }

  @Test
  public void readsTilesFromBytes() throws Exception
  {
    TileMap map = map(".lmb");
    // The stored 0 reads back as -1, and the stored 1 + 25 % 4 = 2 as 1.
    assertEquals(-1, map.getTile(0, 0));
    assertEquals((11 + 14) % 4, map.getTile(11, 14));
    // Pixel 131, 154 is the last column and first row of tile 5, 7.
    assertEquals((5 + 7) % 4, map.tileAt(5 * 22 + 21, 7 * 22));
    // Cells outside the 12x15 grid read as -1.
    assertEquals(-1, map.getTile(-1, 3));
    assertEquals(-1, map.getTile(12, 3));
    assertEquals(-1, map.getTile(3, 15));
    map.setTile(5, 7, (short)2);
    assertEquals(2, map.getTile(5, 7));
    map.tileHeight = 10;
    // With tileHeight changed to 10, snapping 30 still gives 22, one tile width.
    assertEquals(22, map.snapX(30));
  }

  @Test
  public void cameraFollowsByScreensAndStopsAtTheEdges() throws Exception
  {
    TileMap map = map(".lmb");
    assertTrue(map.follow(10, 10));
    assertEquals(0, map.getCameraX());
    // 170, 210 lies inside the first 176x220 screen, so the camera stays put.
    map.follow(170, 210);
    assertEquals(0, map.getCameraX());
    assertEquals(0, map.getCameraY());
    assertTrue(map.follow(180, 10));
    // Stepping a screen right is clamped at the map width: 264 - 176 = 88.
    assertEquals(12 * 22 - 176, map.getCameraX());
    map.follow(10, 500);
    assertEquals(0, map.getCameraX());
    // The map height clamps y at 330 - 220 = 110.
    assertEquals(15 * 22 - 220, map.getCameraY());
    map.dragging = true;
    // While dragging, the camera is still clamped at 0.
    map.follow(-400, -400);
    assertEquals(0, map.getCameraX());
    assertEquals(0, map.getCameraY());
  }

  @Test
  public void drawsTilesWhereTheCameraPutsThemOverTheOverlay() throws Exception
  {
    TileMap map = map("title");
    Image image = Image.createImage(176, 220);
    Image cached = Image.createImage(176, 220);
    map.follow(0, 0);
    map.drawView(image.getGraphics(), 0, 0, 176, 220);
    // The empty tile 0, 0 shows the overlay colour, not a tile colour.
    assertEquals(0x181030, Host.pixel(image, 5, 5));
    assertEquals(TILES[1], Host.pixel(image, 22 + 5, 5));
    // Pixel 87, 44 is the last column and first row of tile 3, 2.
    assertEquals(TILES[(3 + 2) % 4], Host.pixel(image, 3 * 22 + 21, 2 * 22));

    map.follow(500, 500);
    map.drawView(image.getGraphics(), 0, 0, 176, 220);
    map.paint(cached.getGraphics(), 0, 0);
    // the camera at 88, 110: tile 4, 5 at 0, 0, the last tile, 11, 14, in the corner
    for (int n = 0; n < 2; n++)
    {
      // drawView and the cached paint must give the same pixels.
      Image drawn = n == 0 ? image : cached;
      assertEquals(TILES[(4 + 5) % 4], Host.pixel(drawn, 0, 0));
      assertEquals(TILES[(4 + 5) % 4], Host.pixel(drawn, 21, 21));
      assertEquals(TILES[(5 + 5) % 4], Host.pixel(drawn, 22, 21));
      // 88 + 175 = 263 and 110 + 219 = 329 divide by 22 into tile 11, 14.
      assertEquals(TILES[(11 + 14) % 4], Host.pixel(drawn, 175, 219));
    }

    // dragged to 49, 60, off the grid, and drawn straight on the screen:
    // tile 2, 2 at 0, 0 and tile 10, 12 in the corner
    map.dragging = true;
    map.cacheEnabled = false;
    map.follow(10, 10);
    map.paint(image.getGraphics(), 0, 0);
    // 49 / 22 and 60 / 22 both give 2, and 224 / 22 and 279 / 22 give tile 10, 12 for the corner.
    assertEquals(TILES[(2 + 2) % 4], Host.pixel(image, 0, 0));
    assertEquals(TILES[(10 + 12) % 4], Host.pixel(image, 175, 219));
    map.dispose();
  }
}
