package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The painter every render and draw method receives. GameCanvas wraps each frame's lcdui Graphics
 * with begin and end. The screen is 240x320.
 */
public final class Graphics2 {
   /**
    * The score reveal uncovers the screen from the left over this many milliseconds.
    */
   private static final int REVEAL_MS = 1500;
   private static int revealBackColor = 0;
   private static int revealForeColor = 16777215;
   private static int revealElapsed = REVEAL_MS;
   private Graphics g = null;
   private boolean revealClip = false;
   private javax.microedition.lcdui.Image shade = null;
   private int shadeArgb = 0;

   public final void begin(Graphics graphics) {
      this.g = graphics;
      this.resetClip();
   }

   public final void end() {
      this.g = null;
   }

   public final void fillRect(int color, int x, int y, int w, int h) {
      this.g.setColor(color);
      this.g.fillRect(x, y, w, h);
   }

   /**
    * A borderColor of -1 draws no border.
    */
   public final void fillBorderedRect(int color, int borderColor, int x, int y, int w, int h) {
      this.fillRect(color, x, y, w, h);
      if(borderColor != -1) {
         this.g.setColor(borderColor);
         this.g.drawRect(x, y, w - 1, h - 1);
      }
   }

   /**
    * Blends the ARGB colour over the area. The shade image is built once and kept while the same
    * size and colour are asked for, since the banners ask for it every frame.
    */
   public final void fillTranslucentRect(int x, int y, int w, int h, int argb) {
      if(this.shade == null || this.shade.getWidth() != w || this.shade.getHeight() != h || this.shadeArgb != argb) {
         int[] rgb = new int[w * h];
         for(int i = 0; i < rgb.length; ++i) {
            rgb[i] = argb;
         }
         this.shade = javax.microedition.lcdui.Image.createRGBImage(rgb, w, h, true);
         this.shadeArgb = argb;
      }
      this.g.drawImage(this.shade, x, y, Graphics.TOP | Graphics.LEFT);
   }

   public final void drawRoundRect(int color, int strokeStyle, int x, int y, int w, int h, int arcW, int arcH) {
      this.g.setColor(color);
      this.g.setStrokeStyle(strokeStyle);
      this.g.drawRoundRect(x, y, w, h, arcW, arcH);
      this.g.setStrokeStyle(Graphics.SOLID);
   }

   public final void drawImage(Image img, int x, int y, int anchor) {
      this.g.drawImage(img.image, x, y, anchor);
   }

   public final void drawRegion(Image img, int srcX, int srcY, int w, int h, int x, int y, int transform, int anchor) {
      this.g.drawRegion(img.image, srcX, srcY, w, h, transform, x, y, anchor);
   }

   public final void drawRegion(Image img, int srcX, int srcY, int w, int h, int x, int y, int anchor) {
      this.drawRegion(img, srcX, srcY, w, h, x, y, 0, anchor);
   }

   /**
    * After applyRevealClip, the area is first filled with the reveal's back colour, the reveal's
    * edge is drawn in its fore colour, and the clip keeps only the part already uncovered.
    */
   public final void setClip(int x, int y, int w, int h) {
      this.g.setClip(x, y, w, h);
      if(this.revealClip) {
         int edge = revealEdge();
         this.fillRect(revealBackColor, x, y, w, h);
         this.g.setColor(revealForeColor);
         this.g.drawLine(edge, y, edge, y + h - 1);
         this.g.setClip(x, y, Math.max(0, Math.min(w, edge - x)), h);
      }
   }

   /**
    * The whole screen; this also ends the confinement of applyRevealClip.
    */
   public final void resetClip() {
      this.revealClip = false;
      this.g.setClip(0, 0, 240, 320);
   }

   public final int getClipX() {
      return this.g.getClipX();
   }

   public final int getClipY() {
      return this.g.getClipY();
   }

   public final int getClipWidth() {
      return this.g.getClipWidth();
   }

   public final int getClipHeight() {
      return this.g.getClipHeight();
   }

   public final void setColor(int color) {
      this.g.setColor(color);
   }

   public final void setFont(Font font) {
      this.g.setFont(font);
   }

   public final void drawString(String text, int x, int y, int anchor) {
      this.g.drawString(text, x, y, anchor);
   }

   /**
    * Transform codes as SpriteInfo.getTransform gives them: 2 horizontal, 1 vertical, 3 both. The
    * caller's flips toggle the sprite's own.
    */
   public static int combineTransform(int transform, boolean flipH, boolean flipV) {
      return transform ^ (flipH ? 2 : 0) ^ (flipV ? 1 : 0);
   }

   public static void setRevealBackColor(int color) {
      revealBackColor = color;
   }

   public static void setRevealForeColor(int color) {
      revealForeColor = color;
   }

   public static void startReveal() {
      revealElapsed = 0;
   }

   public static void updateReveal(int delta) {
      revealElapsed = Math.min(REVEAL_MS, revealElapsed + delta);
   }

   public static boolean isRevealDone() {
      return revealElapsed >= REVEAL_MS;
   }

   /**
    * Confines the drawing that follows, up to the next resetClip, to what the reveal has uncovered.
    */
   public final void applyRevealClip() {
      this.revealClip = true;
      this.g.setClip(0, 0, revealEdge(), 320);
   }

   private static int revealEdge() {
      return 240 * revealElapsed / REVEAL_MS;
   }
}
