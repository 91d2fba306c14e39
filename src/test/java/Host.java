import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator without a window, the phone that the tests run on.
 */
final class Host implements EmulatorContext
{

  /**
   * These serve the EmulatorContext getters at the end of the class.
   */
  private final DisplayComponent displayComponent = new NoUiDisplayComponent();
  private final InputMethod inputMethod = new J2SEInputMethod();
  private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
  private final FontManager fontManager = new J2SEFontManager();

  private static Common common;

  // The game's canvas and what it shows, once startGame has run
  static MainCanvas canvas;
  static Image screen;

  // Starts the phone once; with a MIDlet class, the host starts it as a phone does
  static synchronized Common start(String midlet)
  {
    // Only the first call builds the emulator. If that call came with null, a later call with a
    // MIDlet name starts no MIDlet.
    if (common == null)
    {
      List params = new ArrayList();
      // The MIDlet's classes come from the system class loader, so the tests see the same statics,
      // such as AppLink.midlet.
      params.add("--usesystemclassloader");
      if (midlet != null) params.add(midlet);
      common = new Common(new Host());
      common.initParams(params, new DeviceEntry("Default device", null,
        "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
      if (midlet != null) common.initMIDlet(false);
    }
    return common;
  }

  // Starts the game as the phone does and waits for its canvas
  static void startGame() throws Exception
  {
    start("AppLink");
    // This waits at most 100 x 100 ms, and canvas may still be null afterwards.
    for (int n = 0; canvas == null && n < 100; n++)
    {
      Thread.sleep(100);
      if (AppLink.midlet != null) canvas = (MainCanvas)Display.getDisplay(AppLink.midlet).getCurrent();
    }
    // The canvas draws into GameCanvas's private buffer; reading it by reflection lets pixel see
    // each frame live.
    java.lang.reflect.Field field = GameCanvas.class.getDeclaredField("offscreenBuffer");
    field.setAccessible(true);
    screen = (Image)field.get(canvas);
  }

  // Waits for a colour at x, y of the screen, then for a menu to fly in
  static void waitFor(int x, int y, int color, int seconds) throws Exception
  {
    for (int n = 0; pixel(screen, x, y) != color; n++)
    {
      // The colour is polled every 50 ms, 20 polls to a second.
      if (n > seconds * 20) throw new AssertionError("no " + Integer.toHexString(color) + " at " + x + "," + y);
      Thread.sleep(50);
    }
    // The pause is fixed, whether or not anything is flying in.
    Thread.sleep(1200);
  }

  static void press(int code)
  {
    canvas.keyPressed(code);
    canvas.keyReleased(code);
  }

  // The phone's screen size on MainCanvas, as MainCanvas.show sets it
  static void screen()
  {
    start(null);
    // The centre is half of the 176x220 screen.
    MainCanvas.width = 176;
    MainCanvas.height = 220;
    MainCanvas.centerX = 88;
    MainCanvas.centerY = 110;
  }

  static int pixel(Image image, int x, int y)
  {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // The alpha is dropped, so colours compare as 0xRRGGBB.
    return rgb[0] & 0xFFFFFF;
  }

  public DisplayComponent getDisplayComponent() {return displayComponent;}
  public InputMethod getDeviceInputMethod() {return inputMethod;}
  public DeviceDisplay getDeviceDisplay() {return deviceDisplay;}
  public FontManager getDeviceFontManager() {return fontManager;}
  public InputStream getResourceAsStream(String name) {return getClass().getResourceAsStream(name);}
  public boolean platformRequest(String url) {return false;}
}
