/*
 * Loads a binary animation resource and draws its frames. load reads a mode byte and an image
 * count, then the images: length-prefixed byte blocks in mode 0, otherwise copied from the
 * caller's array. After the images come counted tables of sprite pieces, frame sequences and
 * actions, in that order. draw uses an action's frame entry to pick a sequence, then blits each
 * sprite in it from its piece's source rectangle, mirroring offsets for flips. getActionValue and
 * getActionLength return -1 for indices out of range.
 */
package unnamed;

import java.io.DataInputStream;

public final class FrameAnimation {
   public int mode = -1;
   private int imageCount = 0;
   private Image[] images = null;
   private SpritePiece[] pieces = null;
   private FrameSequence[] sequences = null;
   private ActionData[] actionFrames = null;

   public final void load(String resPath, Image[] externalImages) {
      DataInputStream in = null;
      try {
         in = new DataInputStream(this.getClass().getResourceAsStream(resPath));
         this.mode = in.readByte();
         this.imageCount = in.readByte();
         // Mode 1 takes its images from the caller instead of the resource file
         if(this.mode == 1) {
            // If the caller's array is missing or shorter than the image count, load returns early
            // and leaves every table null.
            if(externalImages == null || externalImages.length < this.imageCount) {
               in.close();
               return;
            }
         }

         this.images = new Image[this.imageCount];
         int length;
         byte[] tmp;
         int i;
         if(this.mode == 0) {
            for(i = 0; i < this.imageCount; ++i) {
               length = in.readInt();
               tmp = new byte[length];
               in.readFully(tmp, 0, length);
               this.images[i] = new Image(tmp);
            }
         } else {
            for(i = 0; i < this.imageCount; ++i) {
               this.images[i] = externalImages[i];
            }
         }

         // Each table starts with a signed short count read straight after the previous table, so
         // this order must match the resource layout exactly.
         length = in.readShort();
         this.pieces = new SpritePiece[length];

         for(i = 0; i < length; ++i) {
            this.pieces[i] = SpritePiece.read(in);
         }

         length = in.readShort();
         this.sequences = new FrameSequence[length];

         for(i = 0; i < length; ++i) {
            this.sequences[i] = FrameSequence.read(in);
         }

         length = in.readShort();
         this.actionFrames = new ActionData[length];

         for(i = 0; i < length; ++i) {
            this.actionFrames[i] = ActionData.read(in);
         }

         in.close();
         TimeUtil.collectGarbage();
      } catch (Exception e) {
         e.printStackTrace();
         try {
            if(in != null) {
               in.close();
            }
         } catch (Exception closeError) {
         }
      }
   }

   public final void draw(Graphics2 g, int actionIndex, int frameIndex, int x, int y, boolean flipH, boolean flipV) {
      try {
         if(actionIndex >= 0 && actionIndex < this.actionFrames.length) {
            // frameIndex must be below the action's count; ids holds, for each frame, an index
            // into sequences.
            if(frameIndex < 0 || frameIndex >= this.actionFrames[actionIndex].count) {
               return;
            }

            short seqIndex = this.actionFrames[actionIndex].ids[frameIndex];
            int xOffs = 0;
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipW = g.getClipWidth();
            int oldClipH = g.getClipHeight();
            int l = 0;
            int piecesLen = this.sequences[seqIndex].sprites.length;

            for(int j = 0; j < piecesLen; ++j) {
               SpriteInfo spriteInfo = this.sequences[seqIndex].sprites[j];
               SpritePiece piece = this.pieces[spriteInfo.index];
               int xformed = spriteInfo.getTransform();
               xformed = Graphics2.combineTransform(xformed, flipH, flipV);
               int cx = x;
               int cy = y;
               // Under a horizontal flip the offset is mirrored around x and the piece width is
               // then subtracted, so a piece with offsetX 10 and width 8 starts at x-18 instead of
               // x+10.
               if(flipH) {
                  cx = x - (int)spriteInfo.offsetX;
               } else {
                  cx = x + (int)spriteInfo.offsetX;
               }

               if(flipV) {
                  cy = y - (int)spriteInfo.offsetY;
               } else {
                  cy = y + (int)spriteInfo.offsetY;
               }

               cx -= flipH?piece.width:0;
               cy -= flipV?piece.height:0;
               // The transform combines the sprite's own stored flip with the flips requested by
               // the caller.
               g.drawRegion(this.images[piece.imageIndex], piece.srcX, piece.srcY, (int)piece.width, (int)piece.height, cx, cy, xformed, 20);
            }

            g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final int getActionValue(int actionIndex, int frameIndex) {
      // Returns the stored value for that frame of the action, or -1 when either index is out of
      // range.
      return actionIndex >= 0 && actionIndex < this.actionFrames.length?(frameIndex >= 0 && frameIndex < this.actionFrames[actionIndex].count?this.actionFrames[actionIndex].values[frameIndex]:-1):-1;
   }

   public final int getActionLength(int actionIndex) {
      return actionIndex >= 0 && actionIndex < this.actionFrames.length?(int)this.actionFrames[actionIndex].count:-1;
   }
}
