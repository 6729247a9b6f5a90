package unnamed;

import java.io.DataInputStream;

/**
 * One frame of an animation: the sprites drawn together.
 */
public final class FrameSequence {
   public SpriteInfo[] sprites = null;

   /**
    * Layout: a signed count byte, then count SpriteInfo records of 8 bytes. A negative count throws
    * while the array is created and yields null.
    */
   public static FrameSequence read(DataInputStream in) {
      try {
         FrameSequence fs = new FrameSequence();
         fs.sprites = new SpriteInfo[in.readByte()];

         for(int i = 0; i < fs.sprites.length; ++i) {
            fs.sprites[i] = SpriteInfo.read(in);
         }

         return fs;
      } catch (Exception ex) {
         TimeUtil.log("read sequence data error");
         return null;
      }
   }
}
