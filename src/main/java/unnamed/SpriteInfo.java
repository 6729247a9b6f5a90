/*
 * Reads one sprite placement from a stream: a piece index, x and y offsets, then one flip byte per
 * axis, where only the value 1 counts as set. getTransform maps the two flips to a transform code.
 */
package unnamed;

import java.io.DataInputStream;

public final class SpriteInfo {
   public short index = -1;
   public short offsetX = 0;
   public short offsetY = 0;
   public boolean flipHorizontal = false;
   public boolean flipVertical = false;

   public static SpriteInfo read(DataInputStream in) {
      try {
         SpriteInfo si = new SpriteInfo();
         si.index = in.readShort();
         si.offsetX = in.readShort();
         si.offsetY = in.readShort();
         si.flipHorizontal = in.readByte() == 1;
         si.flipVertical = in.readByte() == 1;
         return si;
      } catch (Exception ex) {
         TimeUtil.log("read sprite data error");
         return null;
      }
   }

   public final int getTransform() {
      // No flip gives 0, horizontal only 2, vertical only 1, and both 3.
      return !this.flipHorizontal && !this.flipVertical?0:(this.flipHorizontal && !this.flipVertical?2:(!this.flipHorizontal && this.flipVertical?1:3));
   }
}
