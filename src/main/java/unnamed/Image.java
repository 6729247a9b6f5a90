package unnamed;

/**
 * A game image: the lcdui image that Graphics2 draws, with its size.
 */
public final class Image {
   public javax.microedition.lcdui.Image image = null;
   public int width = 0;
   public int height = 0;

   /**
    * Loads the PNG resource at path. A resource that can't be read is logged and leaves image null.
    */
   public Image(String path) {
      try {
         this.setImage(javax.microedition.lcdui.Image.createImage(path));
      } catch (Exception ex) {
         TimeUtil.log(new StringBuffer().append("read image error ").append(path).toString());
      }
   }

   /**
    * Decodes PNG bytes, as FrameAnimation stores them inline.
    */
   public Image(byte[] data) {
      try {
         this.setImage(javax.microedition.lcdui.Image.createImage(data, 0, data.length));
      } catch (Exception ex) {
         TimeUtil.log("decode image error");
      }
   }

   private void setImage(javax.microedition.lcdui.Image img) {
      this.image = img;
      this.width = img.getWidth();
      this.height = img.getHeight();
   }
}
