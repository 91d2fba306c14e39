import java.io.DataInputStream;
import java.io.IOException;

/**
 * A part of a sprite: a polygon, or a chain of cubic Beziers as
 * PolygonFiller.drawCurve takes it, filled in color and outlined in
 * lineColor (-1 for none). In a .vgg file: its name, the curve and closed
 * flags, the two colours as ints, the visible flag, a short count of
 * points, then their x and their y as shorts.
 */
public final class SpritePart
{

//=============================================================================
// MEMBERS

  public boolean visible;

  public int color;

  final String name;

  final int lineColor;

  final boolean curve;

  final boolean closed;

  final short[] xs;

  final short[] ys;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  SpritePart(DataInputStream in) throws IOException
  {

    name = in.readUTF();
    curve = in.readBoolean();
    closed = in.readBoolean();
    color = in.readInt();
    lineColor = in.readInt();
    visible = in.readBoolean();

    xs = new short[in.readShort()];
    ys = new short[xs.length];

    for (int n = 0; n < xs.length; ++n) xs[n] = in.readShort();
    for (int n = 0; n < ys.length; ++n) ys[n] = in.readShort();

  }

//-----------------------------------------------------------------------------

}
