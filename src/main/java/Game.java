/*
 * Game loads a tile map from the level resource, then its run loop asks the map to follow a point
 * each frame, repaints through refresh and holds every frame to 70 ms with a FrameTimer until a
 * key sets finished. onKeyDown moves the point a tile at a time, clamped to the map's pixel size,
 * and render draws the map's view with a small white square at the point, offset by the map's
 * camera. The map is disposed once the loop ends.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Plays the level map: the arrow keys move a point and the map's camera
 * follows it; fire, 5 or the centre key goes back to the menu.
 */
public final class Game extends Screen
{

//=============================================================================
// MEMBERS

  // Frames of the tileset, plus one
  private static final int LAYER_COUNT = 5;

  // The view in tiles: a 176x220 screen of 22-pixel tiles
  private static final int VIEW_COLUMNS = 8;
  private static final int VIEW_ROWS = 10;

  private TileMap map;

  private int pointX, pointY;

  private boolean finished;

//=============================================================================
// METHODS

//-----------------------------------------------------------------------------
  public Game() throws Exception
  {

    map = new TileMap(this, ResourceLoader.open("level.lmb"), "tiles", ".lmb",
      VIEW_COLUMNS, VIEW_ROWS, 0, 0, LAYER_COUNT);

    // The point starts at the centre of the first tile: with 22-pixel tiles that is 11,11.
    pointX = map.tileWidth / 2;
    pointY = map.tileHeight / 2;

  }

//-----------------------------------------------------------------------------
  public final void run() throws Exception
  {

    FrameTimer timer = new FrameTimer();

    // Set before the first refresh so that isVisible holds while the loop draws.
    running = true;

    do
    {

      timer.mark();

      map.follow(pointX, pointY);

      refresh();

      // This sleeps only what is left of 70 ms since mark: a 30 ms frame waits 40 ms, and a frame
      // longer than 70 ms does not wait, since sleep ignores non-positive times.
      timer.sync(70L);

    }

    while (!finished);

    running = false;

    map.dispose();

  }

//-----------------------------------------------------------------------------
  protected final void render(Graphics g, boolean forced)
  {

    try
    {

      map.drawView(g, 0, 0, MainCanvas.width, MainCanvas.height);
      map.paint(g, 0, 0);

    } catch (Exception e) {e.printStackTrace();}

    g.setColor(0xFFFFFF);
    // The point is in map pixels, so the camera is subtracted to place it on screen; the square
    // spans 2 pixels either side, so a point at 11 with the camera at 0 gives a rect at 9.
    g.drawRect(pointX - map.getCameraX() - 2, pointY - map.getCameraY() - 2, 4, 4);

  }

//-----------------------------------------------------------------------------
  protected final void onKeyDown(int act, int key)
  {

    // These are the last pixels of the map, so a step never leaves it: with 8 columns of 22
    // pixels, right is 175, and a point at 165 moving right stops at 175, not 187.
    int right = map.columns * map.tileWidth - 1;
    int bottom = map.rows * map.tileHeight - 1;

    if (key == 1) pointY = Math.max(pointY - map.tileHeight, 0);
    if (key == 2) pointY = Math.min(pointY + map.tileHeight, bottom);
    if (key == 3) pointX = Math.max(pointX - map.tileWidth, 0);
    if (key == 4) pointX = Math.min(pointX + map.tileWidth, right);
    if ((act == Canvas.KEY_NUM5) || (key == 9) || (act == -5)) finished = true;

  }

//-----------------------------------------------------------------------------

}
