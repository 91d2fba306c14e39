/*
 * Runs one full-screen GameCanvas that holds a stack of Screen objects. paint draws them in push
 * order over an optional screen-sized off-screen image, and key events go to the topmost one. show
 * creates the canvas once, records its size and makes it current; push and pop then manage the
 * stack. Any thread can draw into the off-screen image through renderTo while paint copies it to
 * the display, and the bufferBusy flag, taken through tryAcquire and release, keeps the two apart.
 * Every key press and release is also folded into a bit mask of held keys.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class MainCanvas extends GameCanvas
{

//=============================================================================
// MEMBERS

  public static int width;

  /**
   * Set in show and sizeChanged; centerX and centerY are the halves rounded down, so a width of
   * 241 gives 120.
   */
  public static int height;

  public static int centerX;

  public static int centerY;

  /**
   * Room for ten entries; index 0 is the bottom, and screenCount - 1 is the top screen, the only
   * one that receives keys.
   */
  private static Screen[] screens;

  private static int screenCount;

  private static Image buffer;

  /**
   * Read and written only inside the class-synchronized tryAcquire and release.
   */
  private static boolean bufferBusy;

  /**
   * Passed to Screen.render as its forced flag; true only for the first paint after show creates
   * the canvas or after hideNotify.
   */
  private static boolean firstPaint;

  private static int modifiers;

//=============================================================================
// STATIC METHODS
//=============================================================================
// Screen Control
//=============================================================================
  private static MainCanvas instance = null;

//-----------------------------------------------------------------------------
  public static final void show()
  {

    // The canvas and all static state are created only once; later calls just make it current
    // again, so the stacked screens and the buffer are kept.
    if (MainCanvas.instance == null)
    {

      instance = new MainCanvas();

      instance.setFullScreenMode(true);

      width = instance.getWidth();
      MainCanvas.centerX = MainCanvas.width/2;
      height = instance.getHeight();
      MainCanvas.centerY = MainCanvas.height/2;

      screens = new Screen[10];
      screenCount = 0;

      buffer = null;
      bufferBusy = false;

      firstPaint = true;
      modifiers = 0;

    }

    Display.getDisplay(AppLink.midlet).setCurrent(instance);

  }

//-----------------------------------------------------------------------------
  public static final void push(Screen screen)
  {

    // At most ten screens fit; pushing an eleventh throws ArrayIndexOutOfBoundsException.
    screens[screenCount++] = screen;

  }

//-----------------------------------------------------------------------------
  public static final void pop()
  {

    // Call only while at least one screen is on the stack; the freed slot is nulled so the stack
    // drops its reference to the popped screen.
    screens[--screenCount] = null;

  }

//-----------------------------------------------------------------------------
  public static final void repaintNow()
  {

    // Paints synchronously into the GameCanvas off-screen graphics and flushes them, instead of
    // waiting for the system to schedule a repaint.
    instance.paint(instance.getGraphics());
    instance.flushGraphics();

  }

//=============================================================================
// Buffer Accessors
//=============================================================================
  public static final void createBuffer()
  {

    try
    {

      // The image is created once, at the size known at that moment. If creation throws an
      // Exception it is printed and buffer stays null, so paint and renderTo skip it.
      if (buffer == null) buffer =
        Image.createImage(MainCanvas.width, MainCanvas.height);

    } catch (Exception e){e.printStackTrace();}

  }

//-----------------------------------------------------------------------------
  public static final void releaseBuffer()
  {

    buffer = null;

  }

//-----------------------------------------------------------------------------
  public static final boolean hasBuffer()
  {

    return buffer != null;

  }

//-----------------------------------------------------------------------------
  public static final Graphics getBufferGraphics()
  {

    return
      buffer == null ? null :
      buffer.getGraphics();

  }

//-----------------------------------------------------------------------------
  public static final void renderTo(Screen screen)
  {

    if (buffer == null) return;

    // Spin until the off-screen buffer is free
    while (!tryAcquire());

    try
    {

      // Exceptions from the screen are caught so that release on the next line always runs;
      // otherwise bufferBusy would stay true and every later renderTo would spin forever.
      screen.paintTo(buffer.getGraphics());

    } catch (Exception e) {e.printStackTrace();}

    release();

  }

//-----------------------------------------------------------------------------
  public static final synchronized boolean tryAcquire()
  {

    // The test and the set happen under the class monitor, so when two threads race here only one
    // of them sees the flag false.
    if (!bufferBusy) {bufferBusy = true; return true;}

    return false;

  }

//-----------------------------------------------------------------------------
  public static final synchronized void release()
  {

    bufferBusy = false;

  }

//=============================================================================
// Methods
//=============================================================================

  public MainCanvas() {super(false);}

//-----------------------------------------------------------------------------
  public final void sizeChanged(int w, int h)
  {

    MainCanvas.width = w;
    MainCanvas.centerX = w/2;

    MainCanvas.height = h;
    MainCanvas.centerY = h/2;

  }

//-----------------------------------------------------------------------------
  protected final void hideNotify()
  {

    // Every stacked screen is paused, not only the top one. The mask is cleared so that keys held
    // while the canvas is hidden are not left marked as down.
    for (int n = 0; n < screenCount; ++n) screens[n].pause();

    firstPaint = true;
    modifiers = 0;

  }

//-----------------------------------------------------------------------------
  protected final void showNotify()
  {

    for (int n = 0; n < screenCount; ++n) screens[n].resume();

  }

//-----------------------------------------------------------------------------
  public final void paint(Graphics g)
  {
    try{
    // paint tries the flag once. If renderTo holds it, the image is not copied for this frame, so
    // the paint callback never waits on a render in progress.
    if ((buffer != null) && (tryAcquire()))
    {

      g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

      release();

    }

    // Screens are drawn bottom to top, so later pushes overlay earlier ones; invisible screens are
    // skipped but stay on the stack.
    for (int n = 0; n < screenCount; ++n)
    if (screens[n].isVisible())
    screens[n].render(g, firstPaint);

    firstPaint = false;
    }catch(Exception e){e.printStackTrace();}
  }

//-----------------------------------------------------------------------------
  public final void keyPressed(int code)
  {

    // Example: the 5 key gives act KEY_NUM5 and key 9, and the UP arrow gives act Canvas.UP and
    // key 1.
    int act = toGameAction(code);
    int key = toKeyIndex(code);
    updateModifiers(act, key, true);

    // The mask is updated even when no screen receives the event.
    if (screenCount > 0)
    if (screens[screenCount - 1].isVisible())
    screens[screenCount - 1].onKeyDown(act, key);

  }

//-----------------------------------------------------------------------------
  public final void keyReleased(int code)
  {

    int act = toGameAction(code);
    int key = toKeyIndex(code);
    updateModifiers(act, key, false);

    if (screenCount > 0)
    if (screens[screenCount - 1].isVisible())
    screens[screenCount - 1].onKeyUp(act, key);

  }

//=============================================================================
// Key mapping
//=============================================================================
//-----------------------------------------------------------------------------
  private int toGameAction(int code)
  {

    // Soft keys, star, pound and the digit keys pass through unchanged.
    switch (code)
    {

      case -7:
      case -6:
      case -5:
      case Canvas.KEY_POUND:
      case Canvas.KEY_STAR:
      case Canvas.KEY_NUM0:
      case Canvas.KEY_NUM1:
      case Canvas.KEY_NUM2:
      case Canvas.KEY_NUM3:
      case Canvas.KEY_NUM4:
      case Canvas.KEY_NUM5:
      case Canvas.KEY_NUM6:
      case Canvas.KEY_NUM7:
      case Canvas.KEY_NUM8:
      case Canvas.KEY_NUM9: return code;

    }

    // Directions come back as the Canvas constants, and these never equal the pass-through codes
    // above. FIRE, the GAME keys and unmapped codes give 0, although toKeyIndex reports 9 for FIRE
    // and the GAME keys.
    switch (super.getGameAction(code))
    {

      case (Canvas.UP):    return Canvas.UP;
      case (Canvas.LEFT):  return Canvas.LEFT;
      case (Canvas.RIGHT): return Canvas.RIGHT;
      case (Canvas.DOWN):  return Canvas.DOWN;

    }

    return 0;

  }

//-----------------------------------------------------------------------------
  // Maps a key to a direction index: 1 up, 2 down, 3 left, 4 right,
  // 5 to 8 the diagonals on keys 1, 3, 7 and 9, and 9 for fire.
  private int toKeyIndex(int code)
  {

    switch (code)
    {

      case -7:
      case -6:
      case -5:
      case Canvas.KEY_POUND:
      case Canvas.KEY_STAR: return 0;
      case Canvas.KEY_NUM0: return 0;
      case Canvas.KEY_NUM1: return 5;
      case Canvas.KEY_NUM2: return 1;
      case Canvas.KEY_NUM3: return 6;
      case Canvas.KEY_NUM4: return 3;
      case Canvas.KEY_NUM5: return 9;
      case Canvas.KEY_NUM6: return 4;
      case Canvas.KEY_NUM7: return 7;
      case Canvas.KEY_NUM8: return 2;
      case Canvas.KEY_NUM9: return 8;

    }

    switch (super.getGameAction(code))
    {

      case (Canvas.UP)   : return 1;
      case (Canvas.LEFT) : return 3;
      case (Canvas.RIGHT): return 4;
      case (Canvas.DOWN) : return 2;
      case (Canvas.FIRE) :
      case (Canvas.GAME_A):
      case (Canvas.GAME_B):
      case (Canvas.GAME_C):
      case (Canvas.GAME_D): return 9;

    }

    return 0;

  }

//-----------------------------------------------------------------------------
  // Keeps a bit mask of the keys currently held down.
  private void updateModifiers(int act, int key, boolean press)
  {

    int shift = 0;

    // Only the pass-through codes from toGameAction set a low bit; arrow keys add a direction bit
    // only. Example: for the 5 key, shift is 0x00000020 | 0x08000000 = 0x08000020, which is set on
    // press and cleared on release.
    switch (act)
    {

      case -7: shift = 0x00020000; break;
      case -6: shift = 0x00010000; break;
      case -5: shift = 0x00040000; break;
      case Canvas.KEY_POUND: shift = 0x00000400; break;
      case Canvas.KEY_STAR: shift = 0x00000800; break;
      case Canvas.KEY_NUM0: shift = 0x00000001; break;
      case Canvas.KEY_NUM1: shift = 0x00000002; break;
      case Canvas.KEY_NUM2: shift = 0x00000004; break;
      case Canvas.KEY_NUM3: shift = 0x00000008; break;
      case Canvas.KEY_NUM4: shift = 0x00000010; break;
      case Canvas.KEY_NUM5: shift = 0x00000020; break;
      case Canvas.KEY_NUM6: shift = 0x00000040; break;
      case Canvas.KEY_NUM7: shift = 0x00000080; break;
      case Canvas.KEY_NUM8: shift = 0x00000100; break;
      case Canvas.KEY_NUM9: shift = 0x00000200; break;

    }

    switch (key)
    {

      case 1: shift |= 0x00080000; break;
      case 2: shift |= 0x00100000; break;
      case 3: shift |= 0x00200000; break;
      case 4: shift |= 0x00400000; break;
      case 5: shift |= 0x00800000; break;
      case 6: shift |= 0x01000000; break;
      case 7: shift |= 0x02000000; break;
      case 8: shift |= 0x04000000; break;
      case 9: shift |= 0x08000000; break;

    }

    if (press) modifiers |=  shift;
    else       modifiers &= ~shift;

  }

//-----------------------------------------------------------------------------

}
