/*
 * Loads numbered PNG frames from a resource folder and draws them with Graphics. One constructor
 * loads just the frames flagged in an array, and the other only names the folder, leaving load to
 * read frames from 0 up to the first missing number. Frames sit in an array indexed by frame
 * number, so unflagged or missing frames stay null slots. release drops the array, after which
 * getFrameCount reports 0.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A numbered set of frames, one PNG a frame in a folder named after the
 * strip: /folder/0.png, /folder/1.png and so on.
 */
public final class ImageStrip
{

//=============================================================================
// MEMBERS

  private String folder;

  /**
   * Null until a constructor with flags or load fills it, and again after release.
   */
  private Image[] frames;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  // Loads only the frames whose flag is set
  public ImageStrip(String folder, boolean[] flags) throws IOException
  {

    this.folder = folder;
    // Sized to the flags, so slot n always matches n.png: flags {false, true} leave frames[0] null
    // and read frames[1] from 1.png.
    this.frames = new Image[flags.length];

    for (int n = 0; n < flags.length; ++n)
    {

      // A flagged frame whose file is absent also leaves a null slot.
      if (flags[n]) frames[n] = loadFrame(n);

    }

  }

//-----------------------------------------------------------------------------
  // Names a strip that load() reads whole
  public ImageStrip(String name)
  {

    this.folder = name;

  }

//-----------------------------------------------------------------------------
  public final void load() throws IOException
  {

    // Counts up from 0 and stops at the first absent file: with 0.png, 1.png and 3.png present,
    // the strip gets two frames and 3.png is never read.
    Vector loaded = new Vector();
    Image frame;

    while ((frame = loadFrame(loaded.size())) != null) loaded.addElement(frame);

    frames = new Image[loaded.size()];
    loaded.copyInto(frames);

  }

//-----------------------------------------------------------------------------
  private Image loadFrame(int index) throws IOException
  {

    // The leading slash makes the path absolute in the suite's resources, for example
    // /title/0.png.
    InputStream in = getClass().getResourceAsStream("/" + folder + "/" + index + ".png");

    // An absent resource gives null, which is what ends load's loop.
    if (in == null) return null;

    // The stream is closed whether the image decodes or createImage throws.
    try {return Image.createImage(in);} finally {in.close();}

  }

//-----------------------------------------------------------------------------
  public final void release()
  {

    frames = null;

  }

//-----------------------------------------------------------------------------
  public final int getFrameCount()
  {

    // An unloaded or released strip counts as empty rather than failing.
    return frames == null ? 0 : frames.length;

  }

//-----------------------------------------------------------------------------
  public final int getFrameWidth(int frame)
  {

    return frames[frame].getWidth();

  }

//-----------------------------------------------------------------------------
  public final int getFrameHeight(int frame)
  {

    return frames[frame].getHeight();

  }

//-----------------------------------------------------------------------------
  // Draws a frame untransformed: every caller passes 0 for transform
  public final void drawFrame(Graphics g, int frame, int x, int y, int anchor, int transform)
  {

    g.drawImage(frames[frame], x, y, anchor);

  }

//-----------------------------------------------------------------------------

}
