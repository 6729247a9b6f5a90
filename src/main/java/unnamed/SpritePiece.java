package unnamed;

import java.io.DataInputStream;

/**
 * A rectangle cut from one of a FrameAnimation's images.
 */
public final class SpritePiece {
   public short imageIndex = 0;
   public short srcX = 0;
   public short srcY = 0;
   public short width = 0;
   public short height = 0;

   /**
    * Record layout: imageIndex, srcX, srcY, width, height as shorts; 10 bytes in all. Returns null
    * on any read error.
    */
   public static SpritePiece read(DataInputStream in) {
      try {
         SpritePiece sp = new SpritePiece();
         sp.imageIndex = in.readShort();
         sp.srcX = in.readShort();
         sp.srcY = in.readShort();
         sp.width = in.readShort();
         sp.height = in.readShort();
         return sp;
      } catch (Exception ex) {
         TimeUtil.log("read piece data error");
         return null;
      }
   }
}
