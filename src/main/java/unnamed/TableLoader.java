/*
 * Reads one bundled resource of big-endian values into static tables: a scale kept as its
 * reciprocal, four counts for each of two levels, four bounds and an index for each of three
 * entries in frames 1 to 8, and then several single counts. For each of the four columns, maxSizes
 * sums the largest level value and every frame's largest bound. Any read error is printed and
 * swallowed, and the tables keep whatever was read before it.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class TableLoader
{
  public static int[] levelSizes = new int[2];
  public static int[][] levelCounts = new int[2][4];
  /**
   * Only added to, so calling load a second time adds on top of the first result.
   */
  public static int[] maxSizes = new int[4];
  public static int[][] frameIndices = new int[9][3];
  public static int[][][] frameBounds = new int[9][3][4];

  public static float scale = 0.0F;
  public static int count1;
  public static int count2;
  public static int count3;
  public static int count4;
  public static int[] counts = new int[6];

  public static void load()
  {
    DataInputStream stream = null;
    try
    {
      String path = "/res/sx.lang";
      DebugLog.log(path);
      stream = new DataInputStream(System.class.getResourceAsStream(path));

      // the leading short is not used
      stream.readShort();
      // Stored as an int and then inverted, e.g. 256 becomes 0.00390625; a stored 0 gives float
      // infinity.
      scale = stream.readInt();
      scale = (1.0F / scale);

      for (int i = 0; i < levelCounts.length; i++)
      {
        for (int j = 0; j < 4; j++)
        {
          levelCounts[i][j] = stream.readInt();

          if (maxSizes[j] < levelCounts[i][j]) {
            maxSizes[j] = levelCounts[i][j];
          }
        }
      }

      // Frame 0 is never read and stays zeroed.
      for (int i = 1; i < 9; i++)
      {
        int[] frameMax = new int[4];

        for (int k = 0; k < 3; k++)
        {
          for (int m = 0; m < 4; m++)
          {
            frameBounds[i][k][m] = stream.readInt();

            if (frameMax[m] < frameBounds[i][k][m]) {
              frameMax[m] = frameBounds[i][k][m];
            }
          }
          frameIndices[i][k] = stream.readInt();
        }

        // e.g. level maxima of 5 plus frame maxima of 3 and 4 give 12 for that column.
        for (int k = 0; k < 4; k++) {
          maxSizes[k] += frameMax[k];
        }
      }

      count1 = stream.readInt();
      count2 = stream.readInt();

      for (int i = 0; i < counts.length; i++) {
        counts[i] = stream.readInt();
      }
      count3 = stream.readInt();
      count4 = stream.readInt();

      // Only levelSizes[1] comes from the stream; levelSizes[0] stays 0.
      for (int i = 1; i < 2; i++) {
        levelSizes[i] = stream.readInt();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if (stream != null)
        try {
          // An error while closing is ignored, since the data has already been read.
          stream.close();
        }
        catch (IOException e)
        {
        }
    }
  }
}
