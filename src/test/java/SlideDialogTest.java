import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class SlideDialogTest
{
  // Text just lower than the room under the dialog's top: with its title the
  // dialog would pass the margin, so it stops 5 pixels above the bottom
  @Test
  public void textAndTitleKeepWithinTheScreensMargin() throws Exception
  {
    Host.screen();
    TextUtil.setFont("fontMenu");
    StringBuffer text = new StringBuffer("a");
    // The line count is 198 divided by the font height, just under the room without the title.
    for (int n = 1; n < 198 / TextUtil.getFontHeight(); n++) text.append("\na");
    SlideDialog dialog = new SlideDialog(12, 16, 0, 0, "fontMenu", text.toString(),
      new int[] {0, 0xFFFFFFFF, 0xFF000000, 0}, 0, Graphics.TOP | Graphics.LEFT, "Help", null);
    dialog.layout();
    // Thirty steps let the dialog finish sliding in.
    for (int n = 0; n < 30; n++) dialog.step();
    Image image = Image.createImage(176, 220);
    dialog.render(image.getGraphics(), true);
    // The colour's last row is expected at 220 - 5 + 2 = 217.
    assertEquals(220 - 5 + 2, TextUtilTest.ink(image, 0x13C600)[3]);
  }
}
