import javax.microedition.lcdui.Graphics;

/**
 * Base of the screens that MainCanvas keeps on its stack: each one runs its
 * own loop on the game thread and is drawn by the canvas while it runs.
 */
public abstract class Screen
{

//=============================================================================
// MEMBERS

  // Set while a menu or a dialog runs its loop
  protected boolean running;

  // Set while a story scene plays
  protected boolean active;

  private boolean paused;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  protected abstract void run() throws Exception;

//-----------------------------------------------------------------------------
  protected abstract void render(Graphics g, boolean forced);

//-----------------------------------------------------------------------------
  // Draws what the screen keeps in the off-screen buffer
  protected void paintTo(Graphics g) {}

//-----------------------------------------------------------------------------
  protected void onKeyDown(int act, int key) {}

//-----------------------------------------------------------------------------
  protected void onKeyUp(int act, int key) {}

//-----------------------------------------------------------------------------
  public final boolean isVisible()
  {

    return running || active;

  }

//-----------------------------------------------------------------------------
  // Repaints the canvas now; a paused screen's loop is held here
  public final void refresh()
  {

    synchronized (this)
    {

      while (paused)
      {

        try {wait();} catch (InterruptedException e) {}

      }

    }

    MainCanvas.repaintNow();

  }

//-----------------------------------------------------------------------------
  public final synchronized void pause()
  {

    paused = true;

  }

//-----------------------------------------------------------------------------
  public final synchronized void resume()
  {

    paused = false;

    notifyAll();

  }

//-----------------------------------------------------------------------------

}
