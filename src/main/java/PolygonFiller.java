/*
 * Fills polygons and cubic Bezier paths on a Graphics by scanline conversion into shared static
 * span tables. drawShape finds the bounding box, skips shapes wholly off screen and scans the
 * shorter axis. fillSpans records where each edge crosses each row, and fillSpansVertical does the
 * same for each column; the crossings are then sorted and filled in pairs. drawCurve has
 * flattenCurve write points into the static xs and ys, copies them to exact-size arrays and passes
 * those to drawShape. The first constructor allocates the tables from MainCanvas.width and height,
 * every instance shares them, and releaseBuffers frees them until the next constructor call.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Scanline polygon filling routine.
 * Also renders cubic Bezier curves by flattening them into polygons.
 */
public final class PolygonFiller
{

//=============================================================================
// CONSTANTS

  private static int rowCapacity = 20;
  /**
   * xs and ys hold gridCols*gridRows + 1 = 226 points, and flattenCurve uses at most gridRows
   * segments per cubic. At maxSegments 5 each cubic adds 5 points, so a path of up to 45 cubics
   * fits.
   */
  private static int gridRows = 15;
  private static int gridCols = 15;

//=============================================================================
// INTERNAL MEMBERS

  public static int pixelStep  = 1;

  public static int maxSegments = 5;

  private static boolean initialized = false;

  /**
   * Crossing coordinates for each row, or for each column in the vertical scan, up to rowCapacity
   * per entry.
   */
  private static int spans[][];

  private static int spanCounts[];

  private static int xs[];

  private static int ys[];

  private static int pointCount;

  private Graphics graphics;

//=============================================================================
//=============================================================================
// Methods
//=============================================================================
//=============================================================================
  public PolygonFiller(Graphics g)
  {

    if (!initialized)
    {

      // Sized by the larger screen dimension so the same table serves both row and column scans;
      // MainCanvas must already hold the screen size.
      spans      = new int[Math.max(MainCanvas.width, MainCanvas.height)][rowCapacity];
      spanCounts = new int[Math.max(MainCanvas.width, MainCanvas.height)];

      xs = new int[gridCols*gridRows + 1];
      ys = new int[gridCols*gridRows + 1];

      initialized = true;

    }

    this.graphics = g;
  }

//-----------------------------------------------------------------------------
  public static final void releaseBuffers()
  {

    spans      = null;
    spanCounts = null;
    xs = null;
    ys = null;

    initialized = false;

  }

//-----------------------------------------------------------------------------
  public final void drawShape(
    short xPoints[],
    short yPoints[],
    boolean close,
    int fillColor,
    int lineColor)
  {

    if ((xPoints == null) ||
        (yPoints == null) ||
        (xPoints.length != yPoints.length))
        throw new IllegalArgumentException();

    if (fillColor != -1)
    {

      int xMin, xMax;
      int yMin, yMax;
      int n;

      // A fill needs at least three points, but an outline alone may have two.
      if (xPoints.length < 3) throw new IllegalArgumentException();

      // Find the bounding box
      xMin = xMax = xPoints[0];
      n = xPoints.length;

      while (--n > 0)
      {

        if (xPoints[n] < xMin) xMin = xPoints[n];
        else if (xPoints[n] > xMax) xMax = xPoints[n];

      }

      yMin = yMax = yPoints[0];
      n = xPoints.length;

      while (--n > 0)
      {

        if (yPoints[n] < yMin) yMin = yPoints[n];
        else if (yPoints[n] > yMax) yMax = yPoints[n];

      }

      // Shapes wholly outside the screen are skipped. Only the maxima are clamped here; the fill
      // routines clamp the minima to 0 themselves.
      if ((xMax > 0) &&
          (xMin < MainCanvas.width) &&
          (yMax > 0) &&
          (yMin < MainCanvas.height))
      {

        if (xMax > MainCanvas.width) xMax = MainCanvas.width;
        if (yMax > MainCanvas.height) yMax = MainCanvas.height;

        graphics.setColor(fillColor);

        // The shorter side of the box is the one scanned: a 100 by 20 box fills 20 rows, and a 20
        // by 100 box fills 20 columns.
        if (xMax - xMin > yMax - yMin)
        {

          this.fillSpans(xPoints, yPoints, yMin, yMax);

        }

        else
        {

          this.fillSpansVertical(xPoints, yPoints, xMin, xMax);

        }

      }

    }

    if (lineColor != -1)
    {

      graphics.setColor(lineColor);

      int i = xPoints.length;
      // Each pass draws from point i to its predecessor, with point 0 linking to the last point.
      // With four points and close set, the edges are 3-2, 2-1, 1-0 and 0-3; without close the
      // loop stops before point 0, so the path stays open.
      int j = close ? 0 : 1;

      while (--i >= j)
      {

        int u = (i > 0) ? i - 1 : xPoints.length - 1;

        graphics.drawLine(xPoints[i], yPoints[i], xPoints[u], yPoints[u]);

      }

    }

  }

//-----------------------------------------------------------------------------
  public final void drawCurve(
    short xPoints[],
    short yPoints[],
    boolean close,
    int fillColor,
    int lineColor)
  {

    this.flattenCurve(xPoints, yPoints);

    // drawShape takes the array length as the point count, while xs and ys are larger, hence the
    // exact-size copies.
    short x[] = new short[pointCount];
    short y[] = new short[pointCount];

    int n = pointCount;

    while (--n >= 0)
    {

      x[n] = (short)PolygonFiller.xs[n];
      y[n] = (short)PolygonFiller.ys[n];

    }

    this.drawShape(x, y, close, fillColor, lineColor);

  }

//=============================================================================
// PRIVATE HELPERS
//=============================================================================
  private final void fillSpans(
    short[] xPoints,
    short[] yPoints,
    int yMin,
    int yMax)
  {

    int xA, xB;
    int yA, yB;

    int n;
    int m;

    // Clear the fragment storage
    if (yMin < 0) yMin = 0;

    // Only rows yMin to yMax - 1 are cleared and later read, so crossings written beyond that
    // range are ignored.
    for (n = yMin; n < yMax; ++n) spanCounts[n] = 0;

    n = xPoints.length;

    while (--n >= 0)
    {

      // Walk the array, specifying points to solve for lines
      m = (n > 0) ? n - 1 : xPoints.length - 1;

      // Get both Y values that describe the current edge
      yA = yPoints[n];
      // Edge 0 joins point 0 to the last point, so a fill always treats the shape as closed.
      yB = yPoints[m];

      // Edges with both ends at or above row 0 add nothing. This also means a clipped edge has one
      // end below 0 and one above, so the divisions below never divide by 0.
      if ((yA <= 0) && (yB <= 0)) continue;

      // Get both X values that describe the current edge
      xA = xPoints[n];
      xB = xPoints[m];

      // If either Y coordinate lies above the top, move that end point
      // along the edge to where it crosses y = 0.
      if (yA < 0)
      {

        // Example: A = (10, -10) and B = (30, 10) give xA = 10 + 20*10/20 = 20, so A moves to (20,
        // 0).
        xA = xA +       ((xB - xA)*-yA)/(yB - yA);
        yA = 0;

      }

      // Same thing for the other end point, interpolate.
      else if (yB < 0)
      {

        xB = xB +       ((xA - xB)*-yB)/(yA - yB);
        yB = 0;
      }

      // Ignore horizontal lines.
      if (yA != yB)
      {

        // Grab first and last Y values.
        int xCur = 0;
        int xStep = 0;

        int cur = 0;
        int end = 0;

        // Make sure we don't overstep the array.
        if (yA < yB)
        {

          // Rows run from the upper end up to, but not including, the lower end, so a vertex
          // shared by two edges is counted once and crossing counts stay even. The end is capped
          // at the table length, not at the screen height.
          cur  = yA;
          end  =
            (yB > spans.length) ? spans.length :
            yB;

          // x is kept in 16.16 fixed point and advances by the edge slope on each row. Example:
          // from (0,0) to (10,4), xStep is 655360/4 = 163840, which is 2.5 pixels per row.
          xCur  = xA << 16;
          xStep = ((xB << 16) - xCur) / (yB - yA);

        }
        else
        {

          cur  = yB;
          end  =
            (yA > spans.length) ? spans.length :
            yA;

          xCur  = xB << 16;
          xStep = ((xA << 16) - xCur) / (yA - yB);

        }

        // Lay down the fragments; stop at the first row that is full
        try
        {

          // Each stored x is rounded to nearest: ((xCur >> 15) + 1) >> 1 turns 20.75 into 21 and
          // 20.25 into 20. When a row is full, the post-increment has already raised its count to
          // rowCapacity + 1 before the store throws, so the handler sets it back to rowCapacity
          // and the rest of this edge is dropped.
          while (cur < end)
          {

            spans
            [cur]
            [
              spanCounts
              [cur]
              ++
            ] =
            (xCur>>15) + 1 >> 1;

            ++cur;

            xCur += xStep;

          }

        }

        catch (Exception e) {spanCounts[cur] = rowCapacity;}

      }

    }

    // Fill lines from the fragments
    for (n = yMin; n < yMax; n += pixelStep)
    {

      // Rows are visited every pixelStep rows, and each fill is pixelStep tall, so a step of 2
      // draws two-pixel bands on half the rows. Counts of two and four take fast paths; other
      // counts are sorted and filled in pairs, and a count of 0 draws nothing.
      int count = 0;

      if ((count = spanCounts[n]) == 2)
      {

        xA = spans[n][0];
        xB = spans[n][1];

        if (xA < xB) graphics.fillRect(xA, n, xB - xA, pixelStep);
        else graphics.fillRect(xB, n, xA - xB, pixelStep);

      }

      else
      {

        if (count == 4)
        {

          xA = spans[n][0];
          xB = spans[n][1];
          int xC = spans[n][2];
          int xD = spans[n][3];

          // Sort ascending
          int t;

          // Six compare-and-swap steps sort the four crossings, so the filled intervals are xA to
          // xB and xC to xD.
          if (xB < xA) {t = xA; xA = xB; xB = t;}
          if (xC < xA) {t = xA; xA = xC; xC = t;}
          if (xD < xA) {t = xA; xA = xD; xD = t;}
          if (xC < xB) {t = xB; xB = xC; xC = t;}
          if (xD < xB) {t = xB; xB = xD; xD = t;}
          if (xD < xC) {t = xC; xC = xD; xD = t;}

          graphics.fillRect(xA, n, xB - xA, pixelStep);
          graphics.fillRect(xC, n, xD - xC, pixelStep);

        }

        else
        {

          int[] span = spans[n];

          // Selection sort
          int p;

          for (p = 0; p < count - 1; ++p)
          {

            int min = span[p];
            int minIndex = p;

            for (int q = p + 1; q < count; ++q)
            if (span[q] < min)
            {

              min = span[q];
              minIndex = q;

            }

            if (minIndex > p)
            {

              span[minIndex] = span[p];
              span[p]  = min;

            }

          }

          // Fill line segments
          p = 0;
          int r;

          while (p < count)
          {

            // The sorted crossings are taken two at a time, and each pair gives one filled
            // interval from the left crossing to the right one.
            graphics.fillRect(r = span[p++], n, (span[p++]) - r, pixelStep);

          }

        }

      }

    }

  }

//-----------------------------------------------------------------------------
  private final void fillSpansVertical(
    short[] xPoints,
    short[] yPoints,
    int xMin,
    int xMax)
  {

    int xA, xB;
    int yA, yB;

    int n;
    int m;

    // Clear the fragment storage
    if (xMin < 0) xMin = 0;

    // This mirrors fillSpans with the axes swapped: spans is indexed by column and holds y
    // crossings, and edges are clipped at x = 0.
    for (n = xMin; n < xMax; ++n) spanCounts[n] = 0;

    n = yPoints.length;

    while (--n >= 0)
    {

      // Walk the array, specifying points to solve for lines
      m = (n > 0) ? n - 1 : xPoints.length - 1;

      // Get both X values that describe the current edge
      xA = xPoints[n];
      xB = xPoints[m];

      if ((xA <= 0) && (xB <= 0)) continue;

      // Get both Y values that describe the current edge
      yA = yPoints[n];
      yB = yPoints[m];

      // If either X coordinate lies left of the edge, move that end point
      // along the edge to where it crosses x = 0.
      if (xA < 0)
      {

        yA = yA +       ((yB - yA)*-xA)/(xB - xA);
        xA = 0;

      }

      // Same thing for the other end point, interpolate.
      else if (xB < 0)
      {

        yB = yB +       ((yA - yB)*-xB)/(xA - xB);
        xB = 0;
      }

      // Ignore vertical lines.
      if (xA != xB)
      {

        // Grab first and last X values.
        int yCur = 0;
        int yStep = 0;

        int cur = 0;
        int end = 0;

        // Make sure we don't overstep the array.
        if (xA < xB)
        {

          cur = xA;
          end  =
            (xB > spans.length) ? spans.length :
            xB;

          yCur = yA << 16;
          yStep = ((yB << 16) - yCur) / (xB - xA);

        }
        else
        {

          cur = xB;
          end  =
            (xA > spans.length) ? spans.length :
            xA;

          yCur  = yB << 16;
          yStep = ((yA << 16) - yCur) / (xA - xB);

        }

        // Lay down the fragments; stop at the first column that is full
        try
        {

          while (cur < end)
          {

            spans
            [cur]
            [
              spanCounts
              [cur]
              ++
            ] =
            (yCur>>15) + 1 >> 1;

            ++cur;

            yCur += yStep;

          }

        }

        catch (Exception e) {spanCounts[cur] = rowCapacity;}

      }

    }

    // Fill lines from the fragments
    for (n = xMin; n < xMax; n += pixelStep)
    {

      int count = 0;

      if ((count = spanCounts[n]) == 2)
      {

        yA = spans[n][0];
        yB = spans[n][1];

        if (yA < yB) graphics.fillRect(n, yA, pixelStep, yB - yA);
        else graphics.fillRect(n, yB, pixelStep, yA - yB);

      }

      else
      {

        if (count == 4)
        {

          yA = spans[n][0];
          yB = spans[n][1];
          int yC = spans[n][2];
          int yD = spans[n][3];

          // Sort ascending
          int t;

          if (yB < yA) {t = yA; yA = yB; yB = t;}
          if (yC < yA) {t = yA; yA = yC; yC = t;}
          if (yD < yA) {t = yA; yA = yD; yD = t;}
          if (yC < yB) {t = yB; yB = yC; yC = t;}
          if (yD < yB) {t = yB; yB = yD; yD = t;}
          if (yD < yC) {t = yC; yC = yD; yD = t;}

          graphics.fillRect(n, yA, pixelStep, yB - yA);
          graphics.fillRect(n, yC, pixelStep, yD - yC);

        }

        else
        {

          int[] span = spans[n];

          // Selection sort
          int p;

          for (p = 0; p < count - 1; ++p)
          {

            int min = span[p];
            int minIndex = p;

            for (int q = p + 1; q < count; ++q)
            if (span[q] < min)
            {

              min = span[q];
              minIndex = q;

            }

            if (minIndex > p)
            {

              span[minIndex] = span[p];
              span[p]  = min;

            }

          }

          // Fill line segments
          p = 0;
          int r;

          while (p < count)
          {

            graphics.fillRect(n, r = span[p++], pixelStep, (span[p++]) - r);

          }

        }

      }

    }

  }

//-----------------------------------------------------------------------------
  private final void flattenCurve(
    short xPoints[],
    short yPoints[])
  {

    // A path is a start point plus three points per cubic, so valid lengths are 4, 7, 10 and so
    // on.
    if ((xPoints == null) ||
        (yPoints == null) ||
        (xPoints.length != yPoints.length) ||
        (xPoints.length < 4) ||
        (((xPoints.length - 1)%3) != 0)) throw new IllegalArgumentException();

    pointCount = 0;

    int seg  = maxSegments < gridRows ? maxSegments : gridRows;

    int xa;
    int xb;
    int xc;
    int xd;

    int ya;
    int yb;
    int yc;
    int yd;

    int maxExtent = 65536;

    int tStep;

    int t;
    int u;

    int j;

    int a;
    int b;
    int c;
    int d;

    int n = 0;

    int length = xPoints.length;

    while (n < length - 1)
    {

      // n advances three places per cubic and stops on the fourth point, which starts the next
      // cubic. Example: with 7 points the cubics are 0-3 and 3-6.
      xa = xPoints[n]; ya = yPoints[n++];
      xb = xPoints[n]; yb = yPoints[n++];
      xc = xPoints[n]; yc = yPoints[n++];
      xd = xPoints[n]; yd = yPoints[n];

      tStep = maxExtent/seg;

      t = 0;

      xs[pointCount] = xa;
      ys[pointCount++] = ya;

      // Each cubic emits its start point and seg - 1 interior samples. Its end point comes out as
      // the next cubic's start, or from the append after the loop.
      for (j = 1; j < seg; ++j)
      {

        // Cubic Bernstein weights in 16.16 fixed point
        t = t + tStep;
        u = maxExtent - t;
        // Each product of three 16.16 values carries 48 fraction bits, and shifting by 32 leaves a
        // 16.16 weight. The four weights add up to about 65536; at seg 5, tStep is 13107, and for
        // t near 0.2 they are about 0.512, 0.384, 0.096 and 0.008 of that.
        a = (int)(((long)u*u*u)>>32);
        b = (int)(((long)t*u*u*3)>>32);
        c = (int)(((long)t*t*u*3)>>32);
        d = (int)(((long)t*t*t)>>32);

        // The weighted sum is a 16.16 coordinate; shifting by 15, adding 1 and shifting by 1
        // rounds it to the nearest integer.
        xs[pointCount] =
          (
            1 +
            (a*xa + b*xb + c*xc + d*xd>>15)
          ) >> 1;

        ys[pointCount++] = (
          1 +
          (
            (a*ya + b*yb + c*yc + d*yd>>15)
          ) >> 1);

      }

    }

    // Append the end point unless it is the start point.
    if ((xPoints[0] != xPoints[length - 1]) ||
        (yPoints[0] != yPoints[length - 1]))
    {

      // Leaving out a repeat of the first point is enough for closed paths, because drawShape
      // joins the last point back to the first.
      xs[pointCount] = xPoints[length - 1];
      ys[pointCount] = yPoints[length - 1];
      pointCount++;

    }

  }

//-----------------------------------------------------------------------------

}
