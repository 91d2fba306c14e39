/*
 * Reads a vector sprite from a stream and turns its design coordinates into pixels through a 16.16
 * scale followed by an offset. Points report their positions through toScreenX and toScreenY, so
 * any change of scale or offset moves them along with the parts. scaleAround uses this to rescale
 * while holding one point still. draw walks the parts in stored order, skips hidden ones,
 * transforms each vertex and hands the polygon or curve to a PolygonFiller created for that call.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

/**
 * A vector sprite: named points and parts in design units, scaled (16.16)
 * and offset to screen pixels when drawn. In a .vgg file: its name, a byte
 * count of points, each a name and two shorts, then a byte count of parts.
 */
public final class Sprite
{

//=============================================================================
// MEMBERS

  final String name;

  private SpritePoint[] points;

  private SpritePart[] parts;

  /**
   * 1 << 16 is a scale of 1.0 in 16.16 fixed point.
   */
  private int scaleX = 1 << 16, scaleY = 1 << 16;

  /**
   * Pixels added after scaling.
   */
  private int offsetX, offsetY;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  Sprite(DataInputStream in) throws IOException
  {

    name = in.readUTF();

    points = new SpritePoint[in.readByte()];

    for (int n = 0; n < points.length; ++n)
    {

      // Java evaluates arguments left to right, so the name, x and y are read in the order the
      // file stores them.
      points[n] = new SpritePoint(this, in.readUTF(), in.readShort(), in.readShort());

    }

    parts = new SpritePart[in.readByte()];

    for (int n = 0; n < parts.length; ++n) parts[n] = new SpritePart(in);

  }

//=============================================================================
// Points and parts
//=============================================================================
  public final SpritePoint getPoint(String pointName)
  {

    // Linear search; the first point with the name wins, and null means none matched.
    for (int n = 0; n < points.length; ++n)
    {

      if (points[n].name.equals(pointName)) return points[n];

    }

    return null;

  }

//-----------------------------------------------------------------------------
  public final SpritePoint getPointAt(int index)
  {

    return points[index];

  }

//-----------------------------------------------------------------------------
  public final SpritePart getPart(int index)
  {

    return parts[index];

  }

//-----------------------------------------------------------------------------
  public final SpritePart findPart(String partName)
  {

    // Same as getPoint: first match by name, null when none.
    for (int n = 0; n < parts.length; ++n)
    {

      if (parts[n].name.equals(partName)) return parts[n];

    }

    return null;

  }

//=============================================================================
// Scaling
//=============================================================================
  final int toScreenX(int x)
  {

    // Example: x = 40 at scaleX 0x8000 (0.5) gives 40 * 32768 >> 16 = 20, plus the offset. The
    // arithmetic shift rounds down, so -3 at 0.5 gives -2.
    return offsetX + (x * scaleX >> 16);

  }

//-----------------------------------------------------------------------------
  final int toScreenY(int y)
  {

    return offsetY + (y * scaleY >> 16);

  }

//-----------------------------------------------------------------------------
  public final void setScale(int scaleX, int scaleY)
  {

    this.scaleX = scaleX;
    this.scaleY = scaleY;

  }

//-----------------------------------------------------------------------------
  public final void setUniformScale(int scale)
  {

    setScale(scale, scale);

  }

//-----------------------------------------------------------------------------
  // Scales the sprite and keeps the given point where it is
  public final void scaleAround(int scaleX, int scaleY, SpritePoint point)
  {

    // The point's pixel position is taken before the rescale, and the offset then takes up the
    // drift. Example at offset 0: a point at x 100 sits at 100 at scale 1.0 and would move to 200
    // at 2.0, so offsetX becomes -100 and the point stays at 100.
    int x = point.getX();
    int y = point.getY();

    setScale(scaleX, scaleY);

    offsetX += x - point.getX();
    offsetY += y - point.getY();

  }

//-----------------------------------------------------------------------------
  public final void scaleUniformAround(int scale, SpritePoint point)
  {

    scaleAround(scale, scale, point);

  }

//=============================================================================
// Drawing
//=============================================================================
  public final void draw(Graphics g, int x, int y)
  {

    PolygonFiller filler = new PolygonFiller(g);

    for (int n = 0; n < parts.length; ++n)
    {

      SpritePart part = parts[n];

      // visible is public, so parts can be hidden or shown between draws.
      if (!part.visible) continue;

      short[] xs = new short[part.xs.length];
      short[] ys = new short[part.ys.length];

      for (int i = 0; i < xs.length; ++i)
      {

        // Each vertex is scaled, offset, moved by x and y, then cast to short for the filler.
        xs[i] = (short)(x + toScreenX(part.xs[i]));
        ys[i] = (short)(y + toScreenY(part.ys[i]));

      }

      // Curve parts are passed to drawCurve as Bezier chains; all other parts are drawn as
      // polygons.
      if (part.curve) filler.drawCurve(xs, ys, part.closed, part.color, part.lineColor);
      else filler.drawShape(xs, ys, part.closed, part.color, part.lineColor);

    }

  }

//-----------------------------------------------------------------------------
  // Draws the sprite with the given point at x, y
  public final void drawAnchored(Graphics g, int x, int y, SpritePoint point)
  {

    // Since getX already holds the offset, the offset cancels out here and only the scaled
    // distance from the point counts.
    draw(g, x - point.getX(), y - point.getY());

  }

//-----------------------------------------------------------------------------
  // Draws the sprite with its own point on the target point
  public final void drawAligned(Graphics g, SpritePoint target, SpritePoint own)
  {

    // The target's position comes from its own sprite's scale and offset only; it does not include
    // any x and y that sprite was drawn at.
    drawAnchored(g, target.getX(), target.getY(), own);

  }

//-----------------------------------------------------------------------------

}
