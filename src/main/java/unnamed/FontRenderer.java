package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Draws and breaks text in one font.
 */
public final class FontRenderer {
   private Font font = null;
   public int fontHeight = 0;

   public FontRenderer(Font f) {
      this.font = f;
      this.fontHeight = f.getHeight();
   }

   public final int getHeight() {
      return this.fontHeight;
   }

   /**
    * The pitch of lines in a block of text: the font's height and a 2 px gap.
    */
   public final int getLineHeight() {
      return this.fontHeight + 2;
   }

   /**
    * Draws text in color with a one-pixel outline in outlineColor, or none for -1.
    */
   public final void drawString(Graphics2 g, String text, int x, int y, int anchor, int color, int outlineColor) {
      g.setFont(this.font);
      if(outlineColor != -1) {
         g.setColor(outlineColor);
         g.drawString(text, x - 1, y, anchor);
         g.drawString(text, x + 1, y, anchor);
         g.drawString(text, x, y - 1, anchor);
         g.drawString(text, x, y + 1, anchor);
      }

      g.setColor(color);
      g.drawString(text, x, y, anchor);
   }

   /**
    * {start, end} of each line, for text.substring(start, end). A line ends at a newline, which it
    * leaves out, or before the character that would pass maxWidth.
    */
   public final int[][] splitLines(String text, int maxWidth) {
      Vector lines = new Vector();
      int start = 0;
      int width = 0;
      for(int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if(c == '\n') {
            lines.addElement(new int[] {start, i});
            start = i + 1;
            width = 0;
         } else {
            int w = this.font.charWidth(c);
            if(width + w > maxWidth && i > start) {
               lines.addElement(new int[] {start, i});
               start = i;
               width = 0;
            }
            width += w;
         }
      }

      lines.addElement(new int[] {start, text.length()});
      int[][] result = new int[lines.size()][];
      lines.copyInto(result);
      return result;
   }
}
