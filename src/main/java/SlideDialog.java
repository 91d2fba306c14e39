/*
 * A Screen that shows a text box. It slides in from the right as a one-pixel line, opens to full
 * height, and shows wrapped, scrollable text under an optional title. On a dismiss key it closes
 * toward its centre line and slides off to the left. run loops step then refresh until step
 * reaches state 6. Entering states 5 and 4 also has the dialog painted into MainCanvas's
 * off-screen image through renderTo.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Dialog that slides in from the right, shows scrollable text and
 * slides out again when dismissed.
 */
public final class SlideDialog extends Screen
{

//=============================================================================
// MEMBERS

  private ImageStrip background;

  private int[] palette;

  private int x;
  private int y;

  private int width;
  private int height;

  private int curX;
  private int curY;

  private int curWidth;
  private int curHeight;

  private int textAnchor;

  private int textHeight;
  private int textY;

  private String fontKey;
  private String text;
  private String subtitle;

  /**
   * 1 slide in, 2 open, 5 show text, 3 close, 4 slide out, 6 finished.
   */
  private int state;

  private boolean scrollUp;
  private boolean scrollDown;

  private int titleHeight;

  private FrameTimer timer;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  public SlideDialog(
    int x,
    int y,
    int width,
    int height,
    String fontKey,
    String text,
    int[] palette,
    int unused,
    int textAnchor,
    String subtitle,
    ImageStrip background)
  {

    this.background = background;

    this.x = x;
    this.y = y;
    // The width leaves a margin of x on each side; a 240-pixel screen with x 10 gives 220.
    this.width = MainCanvas.width - this.x*2;
    this.height = height;

    this.fontKey = fontKey; TextUtil.setFont(this.fontKey);
    this.text = text; this.textAnchor = textAnchor;
    // The text is wrapped 4 pixels narrower to match the 2-pixel inset that render draws it with.
    this.text = TextUtil.wrapText(this.text, this.width - 4);
    this.textHeight = TextUtil.getTextHeight(this.text);

    this.subtitle = subtitle;
    this.palette  = palette;

    if (this.subtitle != null)
    {

      TextUtil.setFont("fontBig");

      this.subtitle = TextUtil.wrapText(this.subtitle, this.width);

      // The two extra pixels make room for the separator lines; without a subtitle titleHeight
      // stays 0.
      this.titleHeight = TextUtil.getTextHeight(this.subtitle) + 2;
    }

  }

//-----------------------------------------------------------------------------
  public final void clearTimer() {timer = null;}

//-----------------------------------------------------------------------------
  public final void layout() throws Exception
  {

    int fieldHeight;

    TextUtil.setFont(this.fontKey); TextUtil.setColors(palette); TextUtil.applyColors();

    fieldHeight =
      TextUtil.getTextHeight(TextUtil.wrapText(this.text,
        this.width));

    // The box is title plus text tall, but stops 5 pixels above the screen bottom. Example: screen
    // 320, y 20 and text 400 tall give a height of 295, and scrolling reaches the rest.
    if (MainCanvas.height - y - 5 > fieldHeight + this.titleHeight)
      this.height = fieldHeight + this.titleHeight;
    else
      this.height = MainCanvas.height - y - 5;

    this.textY = y + this.titleHeight;

    this.curX = MainCanvas.width;

    // The box starts as a one-pixel line at its vertical centre, rounded down to an even row.
    this.curY = y + this.height/2 & ~1;
    this.curWidth = this.width;
    this.curHeight = 1;

    this.state = 1;
  }

//-----------------------------------------------------------------------------
  public final void run() throws Exception
  {

    this.running = false;

    timer = new FrameTimer();

    this.layout();

    try
    {

      this.state = 1;

      running = true; do
      {

        this.timer.mark();

        this.step();

        this.refresh();

        this.timer.sync(70L);

      }

      while (this.state != 6);

    } catch (Exception e) {throw e;}

    TextUtil.unloadFont(fontKey);

    running = false;

  }

//-----------------------------------------------------------------------------
  public final void step()
  {

    switch (this.state)
    {

      case 1:

        if (this.curX > this.x)
        {

          // Each frame halves the gap. With a 240 screen and x 10, curX goes 125, 67, 38, 24, 17,
          // 13, 11, 10, then the state becomes 2.
          this.curX = (this.curX + this.x)/2;
        }

        else this.state = 2; break;

      case 2:

        if (this.curY > this.y)
        {

          // The height grows by twice the move, so the box opens evenly around its centre.
          int delta = (this.curY - (this.curY + this.y)/2);
          this.curY = (this.curY + this.y)/2;
          this.curY &= ~1;

          this.curHeight += delta*2;

        }

        else

        {

          this.state = 5;

          // State 5 is set before the call, so the painting done through renderTo sees the open
          // dialog.
          MainCanvas.renderTo(this);

        } break;

      case 3:

        {

        int centerLine = y + this.height/2;

        if (this.curY < centerLine - 3)
        {

          int step = (centerLine - this.curY)/2 & ~1;

          this.curY += step;

          this.curHeight /= 2;

        }

        else
        {

          this.state = 4;

          this.curY = y + this.height/2 & ~1;
          this.curHeight = 1;

          MainCanvas.renderTo(this);

        } break;

        }

        case 4:

        if (this.curX > -this.curWidth - this.x)
        {

          // Each frame halves the gap to -curWidth - x. With width 220 and x 10, curX goes -115,
          // -178, -209, -225, -232, then the state becomes 6.
          this.curX = -this.curWidth - this.x + (this.curX + this.curWidth)/2;

        }

        else

        {

          this.state = 6;

        } break;

      case 5:

        // Text moves 5 pixels per frame while a key is held. It scrolls down only while its bottom
        // is below y + height - titleHeight, and up only while its top is above the text area.
        if (this.scrollDown && this.textY + this.textHeight > this.y + this.height - titleHeight) this.textY -= 5;
        if (this.scrollUp && this.textY < this.y + this.titleHeight) this.textY += 5; break;

    }

  }

//-----------------------------------------------------------------------------
  protected final void render(Graphics g, boolean forced)
  {

    switch (this.state)
    {

      // During the animation only the background and the moving frame are drawn; state 6 draws
      // nothing.
      case 1: case 2: case 3: case 4:

        this.drawBackground(g);
        this.drawFrame(g, this.curX, this.curY, this.curWidth, this.curHeight);

      break;

      case 5:

        this.drawBackground(g);

        this.drawFrame(g, this.x, this.y, this.width, this.height);

        if (this.subtitle != null)
        {

          TextUtil.setFont("fontBig");
          TextUtil.setColors(this.palette);

          TextUtil.setArea(this.x, this.y, this.width, this.titleHeight);

          TextUtil.drawString(g, this.x + this.width/2, this.y, Graphics.TOP | Graphics.HCENTER, this.subtitle);

          g.setColor(0x0095FD8A);
          g.drawLine(this.x - 1, this.y + this.titleHeight - 3, this.x + this.width, this.y + this.titleHeight - 3);
          g.setColor(0x0013C600);
          g.drawLine(this.x - 2, this.y + this.titleHeight - 2, this.x + this.width + 2, this.y + this.titleHeight - 2);

        }

        TextUtil.setFont(this.fontKey);

        TextUtil.setArea(this.x + 2, this.y + this.titleHeight, this.width - 4, this.height - this.titleHeight);
        TextUtil.drawString(g, this.x + 2, this.textY, this.textAnchor, this.text);

      break;

    }

  }

//-----------------------------------------------------------------------------
  protected final void drawBackground(Graphics g)
  {

    if (background == null) return;

    g.setColor(0);
    g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);

    for (int n = background.getFrameCount(); --n >= 0;)
    {

      // Frames are stacked from the top, each centred horizontally at n times the height of frame
      // 0.
      background.drawFrame(g, n, MainCanvas.centerX, n*background.getFrameHeight(0), Graphics.TOP | Graphics.HCENTER, 0);

    }

  }

//-----------------------------------------------------------------------------

  private void drawFrame(
    Graphics g, int x, int y,
    int width, int height)
  {

    // Starting at x - height lets the first 45-degree line end at the box's left edge. Lines
    // repeat every 2 pixels, and the clip trims them to the box.
    int l = x - height;

    // Diagonal hatching inside the frame
    g.setColor(0x0012601D);
    g.setClip(x, y, width + 1, height + 1);

    while (l < x + width)
    {

      g.drawLine(l, y + height, l + height, y);

      l += 2;

    }

    // The clip is reset to the whole screen, not to the caller's clip, before the outlines are
    // drawn 1 and 2 pixels outside the box.
    g.setClip(0, 0, MainCanvas.width, MainCanvas.height);

    g.setColor(0x0095FD8A);
    g.drawRect(x - 1, y - 1, width + 2, height + 2);
    g.setColor(0x0013C600);
    g.drawRect(x - 2, y - 2, width + 4, height + 4);

  }

//-----------------------------------------------------------------------------
  protected final void onKeyDown(int act, int key)
  {

    if (key == 2) this.scrollDown = true;
    if (key == 1) this.scrollUp = true;
    // Any state jumps to state 3 here, even mid slide-in. Keys 1 and 2 are the up and down indexes
    // from MainCanvas.toKeyIndex.
    if ((act == Canvas.KEY_NUM5) || (key == 9) || (act == -5)) this.state = 3;

  }
  protected final void onKeyUp(int act, int key)
  {

    if (key == 2) this.scrollDown = false;
    if (key == 1) this.scrollUp = false;

  }

//-----------------------------------------------------------------------------

}
