/*
 * Holds one animation action read from a stream: a byte count, then that many pairs of shorts,
 * kept in parallel ids and values arrays indexed by frame.
 */
package unnamed;

import java.io.DataInputStream;

public final class ActionData {
   public short[] ids = null;
   public short[] values = null;
   public byte count = 0;

   public static ActionData read(DataInputStream in) {
      try {
         ActionData ad = new ActionData();
         // The count is signed, so a byte of 0x80 or more reads as negative, the array allocation
         // throws and read returns null.
         ad.count = in.readByte();
         ad.ids = new short[ad.count];
         ad.values = new short[ad.count];

         for(int i = 0; i < ad.count; ++i) {
            ad.ids[i] = in.readShort();
            ad.values[i] = in.readShort();
         }

         return ad;
      } catch (Exception ex) {
         TimeUtil.log("read Action data error");
         ex.printStackTrace();
         return null;
      }
   }
}
