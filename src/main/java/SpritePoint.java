/**
 * A named point of a sprite, in design units.
 */
public final class SpritePoint
{

//=============================================================================
// MEMBERS

  final String name;

  private final Sprite sprite;

  private final int x, y;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  SpritePoint(Sprite sprite, String name, int x, int y)
  {

    this.sprite = sprite;
    this.name = name;
    this.x = x;
    this.y = y;

  }

//-----------------------------------------------------------------------------
  // Where the point falls at the sprite's current scale and offset
  public final int getX()
  {

    return sprite.toScreenX(x);

  }

//-----------------------------------------------------------------------------
  public final int getY()
  {

    return sprite.toScreenY(y);

  }

//-----------------------------------------------------------------------------

}
