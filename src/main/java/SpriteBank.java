import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The named vector sprites of a story scene, read from a .vgg file:
 * the bank's width and sprite count as shorts, then each sprite.
 */
public final class SpriteBank
{

//=============================================================================
// MEMBERS

  private int width;

  private Hashtable sprites = new Hashtable();

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  public SpriteBank(DataInputStream in) throws IOException
  {

    width = in.readShort();

    for (int n = in.readShort(); n > 0; --n)
    {

      Sprite sprite = new Sprite(in);

      sprites.put(sprite.name, sprite);

    }

  }

//-----------------------------------------------------------------------------
  public final int getWidth()
  {

    return width;

  }

//-----------------------------------------------------------------------------
  // Sets the 16.16 scale of every sprite in the bank
  public final void setScale(int scale)
  {

    for (Enumeration e = sprites.elements(); e.hasMoreElements();)
    {

      ((Sprite)e.nextElement()).setUniformScale(scale);

    }

  }

//-----------------------------------------------------------------------------
  public final Sprite getSprite(String name)
  {

    return (Sprite)sprites.get(name);

  }

//-----------------------------------------------------------------------------

}
