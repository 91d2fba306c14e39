import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game started as the phone starts it, driven with key codes.
 */
public class AppLinkTest
{
  private static MainCanvas canvas;
  private static Image screen;

  // Colours on the screen: the title background's first two bands, the menu's
  // hatching, and the map's tiles on its border and on its first field
  private static final int BAND_1 = 0x241440;
  private static final int BAND_3 = 0x3C1C60;
  private static final int HATCH = 0x12601D;
  private static final int BORDER_TILE = 0x5A5A64;
  private static final int FIELD_TILE = 0x287828;

  @BeforeClass
  public static void startGame() throws Exception
  {
    Host.start("AppLink");
    for (int n = 0; canvas == null && n < 100; n++)
    {
      Thread.sleep(100);
      if (AppLink.midlet != null) canvas = (MainCanvas)Display.getDisplay(AppLink.midlet).getCurrent();
    }
    java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
    field.setAccessible(true);
    screen = (Image)field.get(canvas);
    waitFor(88, 60, HATCH);
  }

  private static void waitFor(int x, int y, int color) throws Exception
  {
    for (int n = 0; Host.pixel(screen, x, y) != color; n++)
    {
      assertTrue("no " + Integer.toHexString(color) + " at " + x + "," + y, n < 100);
      Thread.sleep(50);
    }
    // a menu takes keys once it has flown in
    Thread.sleep(1200);
  }

  private static void press(int code)
  {
    canvas.keyPressed(code);
    canvas.keyReleased(code);
  }

  private static String column(int x)
  {
    StringBuffer pixels = new StringBuffer();
    for (int y = 0; y < 220; y++) pixels.append(Host.pixel(screen, x, y)).append(' ');
    return pixels.toString();
  }

  // Picks the highlighted item and waits for the menu to fly out
  private static void pick() throws Exception
  {
    press(-5);
    Thread.sleep(1000);
  }

  @Test
  public void menuOpensEachScreenAndExitAsks() throws Exception
  {
    pick();
    waitFor(88, 5, BORDER_TILE);
    press(-4);
    press(-2);
    Thread.sleep(300);
    assertEquals(BORDER_TILE, Host.pixel(screen, 88, 5));
    for (int n = 0; n < 9; n++) press(-2);
    waitFor(88, 5, FIELD_TILE);
    press(53);
    waitFor(88, 60, HATCH);

    press(-1);
    press(-1);
    pick();
    waitFor(88, 200, HATCH);
    String text = column(40);
    canvas.keyPressed(-2);
    Thread.sleep(500);
    canvas.keyReleased(-2);
    assertFalse(text.equals(column(40)));
    pick();
    waitFor(88, 200, BAND_3);

    press(-1);
    pick();
    waitFor(88, 60, BAND_1);
    press(-2);
    pick();
    waitFor(88, 60, HATCH);

    press(-1);
    pick();
    waitFor(88, 60, BAND_1);
    press(-5);
    for (int n = 0; MIDletBridge.getCurrentMIDlet() == AppLink.midlet; n++)
    {
      assertTrue(n < 100);
      Thread.sleep(50);
    }
  }

  @Test
  public void topScreenGetsMappedKeys()
  {
    final Vector keys = new Vector();
    Screen top = new Screen()
    {
      protected void run() {}
      protected void render(Graphics g, boolean forced) {}
      protected void onKeyDown(int act, int key) {keys.addElement(act + "/" + key);}
      protected void onKeyUp(int act, int key) {keys.addElement("up " + act + "/" + key);}
    };
    top.running = true;
    MainCanvas.push(top);
    int[] codes = {-1, -2, -3, -4, -5, 53, 50, 49, 57, 48, -6, -7, 35, 42};
    for (int n = 0; n < codes.length; n++) canvas.keyPressed(codes[n]);
    canvas.keyReleased(-1);
    top.running = false;
    canvas.keyPressed(-1);
    MainCanvas.pop();
    assertEquals("[1/1, 6/2, 2/3, 5/4, -5/0, 53/9, 50/1, 49/5, 57/8, 48/0,"
      + " -6/0, -7/0, 35/0, 42/0, up 1/1]", keys.toString());
  }

  @Test
  public void hiddenCanvasHoldsScreensUntilShown() throws Exception
  {
    final int[] frames = {0};
    final Screen counter = new Screen()
    {
      protected void run()
      {
        while (running)
        {
          refresh();
          frames[0]++;
          ResourceLoader.sleep(10);
        }
      }
      protected void render(Graphics g, boolean forced) {}
    };
    counter.running = true;
    MainCanvas.push(counter);
    Thread loop = new Thread() {public void run() {try {counter.run();} catch (Exception e) {}}};
    loop.start();
    Thread.sleep(200);
    canvas.hideNotify();
    Thread.sleep(100);
    int held = frames[0];
    Thread.sleep(300);
    assertEquals(held, frames[0]);
    canvas.showNotify();
    Thread.sleep(300);
    assertTrue(frames[0] > held);
    counter.running = false;
    loop.join();
    MainCanvas.pop();
  }
}
