/**
 * Keeps the screens' loops at a steady frame rate.
 */
public final class FrameTimer
{

//=============================================================================
// MEMBERS

  private long frameStart;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  public FrameTimer() {mark();}

//-----------------------------------------------------------------------------
  // Marks the start of a frame
  public final void mark()
  {

    frameStart = System.currentTimeMillis();

  }

//-----------------------------------------------------------------------------
  // Waits out what is left of the given milliseconds since the last mark
  public final void sync(long millis)
  {

    ResourceLoader.sleep(frameStart + millis - System.currentTimeMillis());

  }

//-----------------------------------------------------------------------------

}
