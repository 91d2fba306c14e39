/*
 * A .vgg bank is built in memory with DataOutputStream in the byte layout that SpriteBank and
 * SpritePart read. The tests then check drawing, part lookup, scaling about points and anchored
 * drawing against pixels of a black 176x220 image. Each test reads a fresh bank, so changes made
 * to colours, visibility or scale do not carry over.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriteBankTest
{
  private SpriteBank bank;
  private Sprite box;
  private Image image;
  private Graphics g;

  @BeforeClass
  public static void phone()
  {
    Host.screen();
  }

  // A bank of one sprite "box": points corner (10,10) and far (30,20); a red
  // square polygon, a green closed curve around (50,15) and a hidden blue square
  @Before
  public void readBank() throws Exception
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeShort(90);
    out.writeShort(1);
    out.writeUTF("box");
    // This is the count of the points that follow, each a name, then x and y; the byte after them
    // counts the parts.
    out.writeByte(2);
    out.writeUTF("corner"); out.writeShort(10); out.writeShort(10);
    out.writeUTF("far"); out.writeShort(30); out.writeShort(20);
    out.writeByte(3);
    part(out, "square", false, 0xFF0000, true, new int[] {10, 30, 30, 10}, new int[] {10, 10, 20, 20});
    // These seven points make two cubic segments that close around 50,15, with control points
    // reaching y 0 and 30.
    part(out, "round", true, 0x00FF00, true, new int[] {58, 58, 42, 42, 42, 58, 58},
      new int[] {15, 30, 30, 15, 0, 0, 15});
    part(out, "hidden", false, 0x0000FF, false, new int[] {60, 70, 70, 60}, new int[] {10, 10, 20, 20});
    bank = new SpriteBank(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    assertEquals(90, bank.getWidth());
    box = bank.getSprite("box");
    image = Image.createImage(176, 220);
    g = image.getGraphics();
    g.setColor(0);
    g.fillRect(0, 0, 176, 220);
  }

  private static void part(DataOutputStream out, String name, boolean curve, int color,
    boolean visible, int[] xs, int[] ys) throws Exception
  {
    out.writeUTF(name);
    out.writeBoolean(curve);
    // Every part is closed, and the line colour of -1 means no outline.
    out.writeBoolean(true);
    out.writeInt(color);
    out.writeInt(-1);
    out.writeBoolean(visible);
    out.writeShort(xs.length);
    for (int n = 0; n < xs.length; n++) out.writeShort(xs[n]);
    for (int n = 0; n < ys.length; n++) out.writeShort(ys[n]);
  }

  @Test
  public void drawsVisiblePartsInTheirColours()
  {
    box.draw(g, 0, 0);
    assertEquals(0xFF0000, Host.pixel(image, 20, 15));
    assertEquals(0x00FF00, Host.pixel(image, 50, 15));
    // The top segment's midpoint is at y (15 + 0 + 0 + 15) / 8, about 3.75, so 50,2 stays black.
    // 65,15 stays black because the blue square is hidden.
    assertEquals(0, Host.pixel(image, 50, 2));
    assertEquals(0, Host.pixel(image, 65, 15));

    box.findPart("square").color = 0xFFFF00;
    // Part 2 is the third part written, the hidden blue square.
    box.getPart(2).visible = true;
    box.draw(g, 0, 0);
    assertEquals(0xFFFF00, Host.pixel(image, 20, 15));
    assertEquals(0x0000FF, Host.pixel(image, 65, 15));
  }

  @Test
  public void scalesAroundAndAnchorsAtPoints() throws Exception
  {
    SpritePoint corner = box.getPoint("corner");
    SpritePoint far = box.getPointAt(1);
    // 2 << 16 is 2.0 in 16.16, so far at 30,20 moves to 60,40.
    bank.setScale(2 << 16);
    assertEquals(60, far.getX());
    assertEquals(40, far.getY());

    // Scaling by 3 around corner keeps corner at its 2x place, 20, and puts far at 20 + 3 × (30 -
    // 10) = 80. The second call keeps far fixed at 80,50.
    box.scaleUniformAround(3 << 16, corner);
    assertEquals(20, corner.getX());
    assertEquals(80, far.getX());
    box.scaleAround(1 << 16, 2 << 16, far);
    assertEquals(80, far.getX());
    assertEquals(50, far.getY());

    box.setScale(2 << 16, 1 << 16);
    // At 2x wide and 1x tall with corner at 100,100, the red square spans 100 to 140 across and
    // 100 to 110 down, so 138,109 is red and 142,105 is not.
    box.drawAnchored(g, 100, 100, corner);
    assertEquals(0xFF0000, Host.pixel(image, 101, 101));
    assertEquals(0xFF0000, Host.pixel(image, 138, 109));
    assertEquals(0, Host.pixel(image, 142, 105));
    assertEquals(0, Host.pixel(image, 99, 99));
  }
}
