package unnamed;

/**
 * Pages a dialog text through the strip that GameCanvas.drawFrame paints, y 246 to 320. Left soft
 * or fire shows the next page; after the last page, done is set.
 */
public final class TextPager {
   private GameCanvas canvas = null;
   private String text = "";
   private int[][] lines = new int[0][];
   private int page = 0;
   public boolean done = true;

   public TextPager(GameCanvas gc) {
      this.canvas = gc;
   }

   /**
    * clearKeys is true where the text opens while the key that led to it may still be held, so
    * that press does not turn the first page.
    */
   public final void setText(String t, boolean clearKeys) {
      this.text = t;
      this.lines = this.canvas.fontRenderer.splitLines(t, 216);
      this.page = 0;
      this.done = false;
      if(clearKeys) {
         this.canvas.resetKeys();
      }
   }

   public final void update(int delta) {
      if(!this.done && (this.canvas.softLeft || this.canvas.keyFire)) {
         this.canvas.resetKeys();
         ++this.page;
         if(this.page * this.linesPerPage() >= this.lines.length) {
            this.done = true;
         }
      }
   }

   public final void draw(Graphics2 g) {
      int perPage = this.linesPerPage();
      int lineHeight = this.canvas.fontRenderer.getLineHeight();
      for(int i = 0; i < perPage && this.page * perPage + i < this.lines.length; ++i) {
         int[] line = this.lines[this.page * perPage + i];
         this.canvas.fontRenderer.drawString(g, this.text.substring(line[0], line[1]), 12, 252 + i * lineHeight, 20, 16776960, 0);
      }
   }

   private int linesPerPage() {
      return 64 / this.canvas.fontRenderer.getLineHeight();
   }
}
