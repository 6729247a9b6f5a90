/*
 * Draws a loading bar from three images: a header, then eleven empty slots 16 pixels apart
 * starting at x 39, with filled slots drawn over the first of them.
 */
package unnamed;

public final class LoadingBar {
   private int progress;
   private Image[] barImages;

   public LoadingBar(GameCanvas gc) {
      this.progress = 0;
      this.barImages = null;
      this.progress = 0;
      this.barImages = new Image[3];

      for(int i = 0; i < 3; ++i) {
         this.barImages[i] = new Image("/load" + i + ".png");
      }

   }

   public final void render(Graphics2 g, int percent) {
      try {
         g.drawImage(this.barImages[0], 120, 157, 33);

         int i;
         for(i = 0; i < 11; ++i) {
            g.drawImage(this.barImages[1], 39 + 16 * i, 178, 3);
         }

         // Each slot stands for 6 counts: a value of 40 fills 6 slots, and anything from 66 up
         // fills all 11.
         this.progress = percent / 6;
         if(this.progress > 11) {
            this.progress = 11;
         }

         for(i = 0; i < this.progress; ++i) {
            g.drawImage(this.barImages[2], 39 + 16 * i, 178, 3);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void reset() {
      this.progress = 0;
   }
}
