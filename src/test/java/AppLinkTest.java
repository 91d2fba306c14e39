/*
 * The game is started once through Host and the tests wait until the menu's hatching shows at
 * 88,60. They then drive it with raw key codes sent to the canvas and read pixels of its
 * off-screen buffer. One test walks the menu through the map, a screen whose text moves while the
 * down key is held, two other screens and the exit dialog. The other two push a stub Screen onto
 * MainCanvas: one records the act and key pairs that reach it, the other checks that hiding the
 * canvas stops its refresh loop until it is shown again.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * The game started as the phone starts it, driven with key codes.
 */
public class AppLinkTest
{
  // Colours on the screen: bands of the title background, the menu's
  // hatching, and the map's tiles on its border and on its first field
  private static final int BAND_1 = 0x241440;
  private static final int BAND_3 = 0x3C1C60;
  static final int HATCH = 0x12601D;
  private static final int BORDER_TILE = 0x5A5A64;
  private static final int FIELD_TILE = 0x287828;

  @BeforeClass
  public static void startGame() throws Exception
  {
    Host.startGame();
    // Host.waitFor also sleeps 1200 ms after the colour appears, which lets the menu fly in before
    // any key is sent.
    waitFor(88, 60, HATCH);
  }

  private static void waitFor(int x, int y, int color) throws Exception
  {
    Host.waitFor(x, y, color, 5);
  }

  private static String column(int x)
  {
    StringBuffer pixels = new StringBuffer();
    // The whole 220-pixel column becomes one string, so two snapshots of the screen can be
    // compared in a single equals.
    for (int y = 0; y < 220; y++) pixels.append(Host.pixel(Host.screen, x, y)).append(' ');
    return pixels.toString();
  }

  // Picks the highlighted item and waits for the menu to fly out
  private static void pick() throws Exception
  {
    Host.press(-5);
    Thread.sleep(1000);
  }

  @Test
  public void menuOpensEachScreenAndExitAsks() throws Exception
  {
    pick();
    // One step down still leaves the border tile at 88,5. Ten steps in all bring field tiles under
    // that pixel. Code 53 then leaves the map, since it maps to key 9, which ends Game's loop.
    waitFor(88, 5, BORDER_TILE);
    Host.press(-4);
    Host.press(-2);
    Thread.sleep(300);
    assertEquals(BORDER_TILE, Host.pixel(Host.screen, 88, 5));
    for (int n = 0; n < 9; n++) Host.press(-2);
    waitFor(88, 5, FIELD_TILE);
    Host.press(53);
    waitFor(88, 60, HATCH);

    Host.press(-1);
    Host.press(-1);
    pick();
    waitFor(88, 200, HATCH);
    String text = column(40);
    // Here the key is held for 500 ms with separate press and release calls, not a single press,
    // so the text has time to move.
    Host.canvas.keyPressed(-2);
    Thread.sleep(500);
    Host.canvas.keyReleased(-2);
    assertFalse(text.equals(column(40)));
    pick();
    waitFor(88, 200, BAND_3);

    Host.press(-1);
    pick();
    waitFor(88, 60, BAND_1);
    Host.press(-2);
    pick();
    waitFor(88, 60, HATCH);

    Host.press(-1);
    pick();
    waitFor(88, 60, BAND_1);
    Host.press(-5);
    // With the exit dialog up, -5 confirms, and the test then allows 100 polls of 50 ms for the
    // MIDlet to stop being current.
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
    for (int n = 0; n < codes.length; n++) Host.canvas.keyPressed(codes[n]);
    Host.canvas.keyReleased(-1);
    top.running = false;
    Host.canvas.keyPressed(-1);
    MainCanvas.pop();
    // Each entry reads act/key; for example -1 becomes 1/1 and 53 becomes 53/9. Nothing follows
    // the key-up entry, so the press sent after running was cleared never reached the screen.
    assertEquals("[1/1, 6/2, 2/3, 5/4, -5/0, 53/9, 50/1, 49/5, 57/8, 48/0,"
      + " -6/0, -7/0, 35/0, 42/0, up 1/1]", keys.toString());
  }

  @Test
  public void hiddenCanvasHoldsScreensUntilShown() throws Exception
  {
    // The count sits in an array so the anonymous screen can increment it.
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
    Host.canvas.hideNotify();
    Thread.sleep(100);
    // The 100 ms wait lets a frame that was already in progress finish, so the count taken here
    // must stay the same while the canvas is hidden.
    int held = frames[0];
    Thread.sleep(300);
    assertEquals(held, frames[0]);
    Host.canvas.showNotify();
    Thread.sleep(300);
    assertTrue(frames[0] > held);
    // Clearing running ends the loop, and the join makes sure the thread has stopped before the
    // screen is popped.
    counter.running = false;
    loop.join();
    MainCanvas.pop();
  }
}
