/*
 * Holds a grid of tile indices read from a level stream and draws the part seen through a camera,
 * either straight onto the target or through an off-screen cache image that is rebuilt only when
 * the camera moves. The constructor reads the grid and layer flags, loads the tileset and an
 * optional overlay strip, and reads per-tile flags that decide where overlay frames go beneath
 * tiles. follow moves the camera and sets dirty, drawView redraws the cache and clears dirty, and
 * paint blits the cache. dispose drops the images, flags and grid.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {

   
   

    public int tileWidth,   tileHeight; // ширина тайла;

    private int layerCount;

    /**
     * Reads from dis, in order: column and row counts as bytes, one short per cell row by row, one
     * skipped byte, then layerCount - 1 visibility bytes; layerCount must be at least 2.
     */
    public TileMap(Game game, DataInputStream dis, String foldername, String type, int viewColumns, int viewRows, int originX, int originY, int layerCount) throws Exception {

        dragging = false;

        columns = dis.readByte();
        rows = dis.readByte();

        this.layerCount = layerCount;

        // инициализируем сетку

        grid = new int[columns][rows];

        for (int y = 0; y < rows; ++y) {
            for (int x = 0; x < columns; ++x) {
                // Values are shifted down by one, so a 0 in the stream becomes -1, the empty-cell
                // marker that getTile and drawTiles test for.
                grid[x][y] = dis.readShort() - 1;
            }
        }

        boolean[] visibility = new boolean[this.layerCount - 1];
        dis.readByte();
        for (int i = 0; i < this.layerCount - 1; ++i) {
            visibility[i] = dis.readByte() == 1;
        }

        // The last visibility entry is forced on, since its frames give the tile size read below.
        visibility[this.layerCount - 2] = true;

        tileset = new ImageStrip(foldername, visibility);
        tileWidth = tileset.getFrameWidth(this.layerCount - 2);
        tileHeight = tileset.getFrameHeight(this.layerCount - 2);
        // Any type other than ".lmb" names an overlay strip, which is loaded at once.
        if (!type.equals(".lmb")) {
            overlaySet = new ImageStrip(type);
            overlaySet.load();
        }

        cameraX = 0;
        cameraY = 0;
        viewWidth = viewColumns * tileWidth;
        viewHeight = viewRows * tileHeight;

        // The cache is sized to the initial view, viewColumns by viewRows tiles.
        cacheImage = Image.createImage(viewWidth, viewHeight);
        filledFlags = new byte[364];
        // filledFlags is indexed by tile value in drawTiles; a 1 means the overlay frame is drawn
        // under that tile.
        DataInputStream dis1 = ResourceLoader.open("filledTiles.dat");
        for (int i = 0; i < 364; ++i) {
            filledFlags[i] = dis1.readByte();
        }

        dis1.close();
    }
    private byte[] filledFlags;
    private Image cacheImage;
    public int columns,  rows;    // кол-во столбцов и строк в сетке
    public boolean cacheEnabled = true; // включить / выключить кэширование
    private int[][] grid;        // данные о тайлах
    private ImageStrip tileset;        // графика тайлсета    
    private int cameraX,  cameraY, // координаты вида карты (отн. проекции)
    lastCameraX,
            lastCameraY;
    private int viewWidth,  viewHeight;
    /**
     * Starts true so the first drawView fills the cache.
     */
    public boolean dirty = true;
    public boolean dragging = false;

    // освобождение ресурсов
    public final void dispose() {
        filledFlags = null;
        grid = null;

        cacheImage = null;

        if (tileset != null) {
            tileset.release();
            tileset = null;
        }

        if (overlaySet != null) {
            overlaySet.release();
            overlaySet = null;
        }

    }

    // переместить камеру к заданной точке
    public final boolean follow(int x, int y) {
        if (!dragging) {
            // Without dragging, the camera jumps in whole view-sized pages: x = 350 with viewWidth
            // 240 gives 240. While dragging it moves halfway toward x: from 0 toward x = 100 gives
            // 50.
            cameraX = x / viewWidth * viewWidth;
            cameraY = y / viewHeight * viewHeight;
        } else {
            cameraX = (cameraX + x) / 2;
            cameraY = (cameraY + y) / 2;
        }

        // The comparison uses the position before clampCamera, so lastCameraX and lastCameraY hold
        // unclamped values; dirty stays true until drawView clears it.
        if (cameraX != lastCameraX || cameraY != lastCameraY) {
            dirty = true;
            lastCameraX = cameraX;
            lastCameraY = cameraY;
        }
        clampCamera();

        return dirty;
    }

    public final void setViewport(int viewportX, int viewportY, int viewportWidth, int viewportHeight) {
        viewWidth = viewportWidth;
        viewHeight = viewportHeight;
    }

    // получить координаты камеры
    public final int getCameraX() {
        return cameraX;
    }

    public final int getCameraY() {
        return cameraY;
    }

    private void clampCamera() {
        if (cameraX < 0) {
            cameraX = 0;

        } else {
            // Caps the camera at map width minus view width; if the map is narrower than the view,
            // r is negative and the camera ends at r.
            int r = columns * tileWidth - viewWidth;
            if (cameraX > r) {
                cameraX = r;
            }
        }

        if (cameraY < 0) {
            cameraY = 0;

        } else {
            int b = rows * tileHeight - viewHeight;
            if (cameraY > b) {
                cameraY = b;
            }
        }
    }
    private ImageStrip overlaySet;

    public final int toColumn(int x) {
        // Negative input returns -1 because integer division truncates toward zero: -5 / 16 would
        // otherwise give column 0.
        if (x >= 0) {
            return x / tileWidth;
        }
        return -1;
    }

    public final int toRow(int y) {
        if (y >= 0) {
            return y / tileHeight;
        }
        return -1;
    }
    // получить тайл по экранным координатам

    public final int tileAt(int screenX, int screenY) {
        return getTile(screenX / tileWidth, screenY / tileHeight);
    }
    // получить тайл если позиция в сетке i и j

    public final int getTile(int i, int j) {
        // Out-of-range indices return -1, the same value as an empty cell.
        if (i < 0 || j < 0 || i >= grid.length || j >= grid[0].length) {
            return -1;
        }

        return grid[i][j];
    }

    // установить тайл в позицию сетки i и j
    public final void setTile(int i, int j, short value) throws Exception {
        // Unlike getTile, indices outside grid throw ArrayIndexOutOfBoundsException.
        grid[i][j] = value;
    }
    // выровнять координаты на позицию по сетке
   
    public final int snapX(int x) {
        // The absolute value makes a negative x snap to a positive cell: -20 with 16-pixel tiles
        // gives 16.
        return Math.abs(x / tileWidth) * tileWidth;
    }

 
    /**
     * x = 37 with 16-pixel tiles gives 32 + 8 = 40.
     */
    public final int centerX(int x) {
        // выравниваем координату на центр тайла
        return (x / tileWidth) * tileWidth + tileWidth / 2;
    }

    // отрисовка тайлов на сетке, отн. переданных координат viewX и viewY
    public final void drawTiles(Graphics g, int viewX, int viewY, int width, int height) throws Exception {
        int scrX = cameraX;
        int scrY = cameraY;

        // With cameraX 40, width 240 and 16-pixel tiles: firstCol is 2, maxCol is (40 + 240 + 15)
        // / 16 = 18 (exclusive) and offsetX is -8, so the first column starts 8 pixels left of
        // viewX.
        int firstCol = scrX / tileWidth;
        int firstRow = scrY / tileHeight;

        int maxCol = (scrX + width + tileWidth - 1) / tileWidth;
        int maxRow = (scrY + height + tileHeight - 1) / tileHeight;

        int offsetX = -scrX % tileWidth;
        int offsetY = -scrY % tileHeight;

        // Clears a whole-screen area on the target, including cacheImage when drawing into it.
        g.setColor(0);
        g.fillRect(0, 0, MainCanvas.width, MainCanvas.height);

        for (int row = firstRow, y = offsetY; row < maxRow; ++row, y += tileHeight) {
            for (int col = firstCol, x = offsetX; col < maxCol; ++col, x += tileWidth) {

                    try {
                        // Overlay frames are numbered by cell position within the view, ten per
                        // row, and are drawn before the tile for empty cells or tiles flagged 1 in
                        // filledFlags; cells beyond the grid throw and are skipped by the empty
                        // catch.
                        if (overlaySet != null && ((grid[col][row] >= 0 && filledFlags[grid[col][row]] == 1) || grid[col][row] == -1)) {
                            overlaySet.drawFrame(g, (col - firstCol) + (row - firstRow) * 10, x + viewX, y + viewY, Graphics.TOP | Graphics.LEFT, 0);
                        }

                    } catch (Exception ex2) {
                    }

                    try {

                        if (grid[col][row] >= 0) {
                            try {
                                tileset.drawFrame(g, grid[col][row], x + viewX, y + viewY, Graphics.TOP | Graphics.LEFT, 0);

                            } catch (Exception ex3) {
                            }
                        }

                    } catch (Exception ex1) {
                    }
            }

        }

    }

    // отрисовка на холсте
    public final void paint(Graphics g, int x, int y) {
        if (cacheEnabled) {
            // Anchor 0 places cacheImage with its top-left corner at x, y.
            g.drawImage(cacheImage, x, y, 0);
        } else {
            try {
                drawTiles(g, x, y, viewWidth, viewHeight);
            } catch (Exception ex) {
            }
        }
    }

    public final void drawView(Graphics g, int x, int y, int width, int height) throws Exception {
        if (cacheEnabled) {
            // Only when dirty does this rebuild the cache and also draw straight to g; when clean
            // it draws nothing.
            if (dirty) {
                dirty = false;
                try {
                    drawTiles(cacheImage.getGraphics(), 0, 0, width, height);
                } catch (Exception ex) {
                }
                drawTiles(g, x, y, width, height);
            }
        } else {
            drawTiles(g, x, y, width, height);
        }
    }
}
