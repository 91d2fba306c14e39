import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

/**
 * Reads the suite's resources and gives the game its timing and randomness.
 */
public final class ResourceLoader
{

//=============================================================================
// MEMBERS

  private static final Random random = new Random();

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  // Opens a resource of the suite by its name
  public static final DataInputStream open(String name) throws IOException
  {

    InputStream in = ResourceLoader.class.getResourceAsStream("/" + name);

    if (in == null) throw new IOException("Missing resource " + name);

    return new DataInputStream(in);

  }

//-----------------------------------------------------------------------------
  public static final void sleep(long millis)
  {

    if (millis <= 0) return;

    try {Thread.sleep(millis);} catch (InterruptedException e) {}

  }

//-----------------------------------------------------------------------------
  // A random number from min to max, both included
  public static final int random(int min, int max)
  {

    return min + random.nextInt(max - min + 1);

  }

//-----------------------------------------------------------------------------

}
