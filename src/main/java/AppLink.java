/*
 * Runs the game's screens on a single thread started by the first startApp. The main menu picks an
 * entry, and the thread plays the game, a story scene, the help dialog or an exit question, then
 * shows a fresh menu. Each screen goes through play, which pushes it on MainCanvas, runs its loop
 * on this thread and pops it. The title strip is loaded once and serves as the background of the
 * menu, help and question screens. The loop ends only when the exit question gets its first item,
 * or when an exception escapes and is printed.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows MainCanvas and runs the screens on one thread, each
 * pushed on the canvas, run, then popped, starting from the main menu.
 */
public final class AppLink extends MIDlet implements Runnable
{

//=============================================================================
// MEMBERS

  public static MIDlet midlet;

  // Menu colours: {0, text, outline, 0}
  private static final int[] FOCUS_COLORS = {0, 0xFFFFF060, 0xFF000000, 0};
  private static final int[] ITEM_COLORS = {0, 0xFF95FD8A, 0xFF000000, 0};

  // Main menu items in the string table: the map, five scenes, help, exit
  private static final int MENU_ITEMS = 8;
  /**
   * Indices into the string table read by TextUtil.getString.
   */
  private static final int HELP_TITLE = 8;
  private static final int HELP_TEXT = 9;
  private static final int EXIT_QUESTION = 12;

  /**
   * Stays set after the first start, so a later startApp, such as on resume from a pause, does not
   * start a second screen loop.
   */
  private Thread thread;

//=============================================================================
// MIDLET

//-----------------------------------------------------------------------------
  protected final void startApp()
  {

    midlet = this;

    MainCanvas.show();
    MainCanvas.createBuffer();

    if (thread == null)
    {

      thread = new Thread(this);
      thread.start();

    }

  }

//-----------------------------------------------------------------------------
  // MainCanvas.hideNotify holds the screens while the MIDlet is paused
  protected final void pauseApp() {}

//-----------------------------------------------------------------------------
  protected final void destroyApp(boolean unconditional) {}

//=============================================================================
// SCREENS

//-----------------------------------------------------------------------------
  public final void run()
  {

    try
    {

      // Loaded once before the loop and shared by every menu, help dialog and question that
      // follows.
      ImageStrip background = new ImageStrip("title");
      background.load();

      while (true)
      {

        MenuScreen menu = new MenuScreen(16, 16, "fontBig", "fontMenu",
          FOCUS_COLORS, ITEM_COLORS, 0, MENU_ITEMS, true, null, background);
        play(menu);
        int choice = menu.getSelected();
        menu.release();

        // Choice 0 is the game; 1 to 5 are story scenes numbered from 0, so choice 3 plays scene
        // 2; 6 is help; any other choice asks to exit.
        if (choice == 0)
        {

          play(new Game());

        }

        else if (choice <= 5)
        {

          play(new StorySequence(choice - 1));
          // Story scenes free the shared polygon buffers when they end, before the menu comes
          // back.
          PolygonFiller.releaseBuffers();

        }

        else if (choice == 6)
        {

          SlideDialog help = new SlideDialog(12, 16, 0, 0, "fontMenu",
            TextUtil.getString(HELP_TEXT), ITEM_COLORS, 0,
            Graphics.TOP | Graphics.LEFT, TextUtil.getString(HELP_TITLE), background);
          play(help);
          help.clearTimer();

        }

        else
        {

          MenuScreen ask = new MenuScreen(16, 16, "fontBig", "fontMenu",
            FOCUS_COLORS, ITEM_COLORS, true, TextUtil.getString(EXIT_QUESTION), background);
          play(ask);
          // Only the first item counts as yes; any other answer goes back to the main menu.
          boolean yes = ask.getSelected() == 0;
          ask.release();

          if (yes)
          {

            // notifyDestroyed does not call destroyApp, so the MIDlet calls it itself first.
            destroyApp(true);
            notifyDestroyed();
            return;

          }

        }

      }

    } catch (Exception e) {e.printStackTrace();}

  }

//-----------------------------------------------------------------------------
  private static void play(Screen screen) throws Exception
  {

    MainCanvas.push(screen);

    // The finally pops the screen even when its loop throws, so the canvas stack stays matched to
    // the screens that are running.
    try {screen.run();} finally {MainCanvas.pop();}

  }

//-----------------------------------------------------------------------------

}
