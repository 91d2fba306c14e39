import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class MenuScreenTest
{
  // A title that wraps, over empty items: the line under it runs below its last line
  @Test
  public void wrappedTitleStandsAboveItsSeparator() throws Exception
  {
    Host.screen();
    int[] colors = {0, 0xFFFF0000, 0xFF000000, 0};
    MenuScreen menu = new MenuScreen(16, 16, "fontBig", "fontMenu", colors, colors,
      new String[] {"", ""}, false, "Leave the map and go back to the menu?", null);
    menu.layout();
    // Thirty updates let the menu finish moving in.
    for (int n = 0; n < 30; n++) menu.update();
    Image image = Image.createImage(176, 220);
    menu.paintTo(image.getGraphics());
    // 0x95FD8A at x 14 is the separator. If it is absent, the loop runs off the image and getRGB
    // throws.
    int y = 0;
    while (Host.pixel(image, 14, y) != 0x95FD8A) y++;
    assertTrue(TextUtilTest.ink(image, 0xFF0000)[3] < y);
  }
}
