/*
 * Static helpers for the game's ints: big-endian packing to and from four bytes, in-place
 * insertion sorts for an int array and for rows keyed by one column, and a random int drawn from
 * one shared Random.
 */
package unnamed;

import java.util.Random;

public final class ByteUtil {
   private static Random random = new Random();

   /**
    * Big-endian, the inverse of intToBytes.
    */
   public static int readInt(byte[] data, int offset) {
      // Each & 255 drops the byte's sign extension, so a stored byte -1 adds 255 to the result and
      // not -1.
      return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 | (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
   }

   public static byte[] intToBytes(int value) {
      // Each cast keeps only the low 8 bits of its shift; e.g. 0x01020304 gives {1, 2, 3, 4}.
      return new byte[] {(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value};
   }

   /**
    * Ascending, in place.
    */
   public static void sort(int[] values) {
      for(int i = 1; i < values.length; ++i) {
         int v = values[i];
         int j = i - 1;
         // Shifts larger values one place right until the gap reaches v's place; the strict >
         // stops at an equal value.
         for(; j >= 0 && values[j] > v; --j) {
            values[j + 1] = values[j];
         }
         values[j + 1] = v;
      }
   }

   /**
    * Ascending by rows[i][col], moving whole rows; equal rows keep their order.
    */
   public static void sortByColumn(int[][] rows, int col) {
      for(int i = 1; i < rows.length; ++i) {
         int[] row = rows[i];
         int j = i - 1;
         for(; j >= 0 && rows[j][col] > row[col]; --j) {
            rows[j + 1] = rows[j];
         }
         rows[j + 1] = row;
      }
   }

   /**
    * Inclusive of both ends.
    */
   public static int randomInt(int min, int max) {
      // max - min + 1 counts the values; e.g. min 2, max 4 gives nextInt(3), so 2, 3 or 4.
      return min + random.nextInt(max - min + 1);
   }
}
