/*
 * Shows the game's name and version over the background, then after two seconds of wall-clock time
 * moves to scene 2. onStart stamps the start time that update measures from, so init must run
 * before the first update; the scene plays no sound and holds nothing to free.
 */
package unnamed;

import main.TYApp;

/**
 * The start screen: the game's name for two seconds, then the menu at its sound prompt.
 */
public final class SplashScene extends GameScene {
   private long startTime = 0L;

   public SplashScene(GameCanvas gc, int target) {
      super(gc, target);
   }

   public final void onStart() {
      this.canvas.app.getAppInfo();
      this.startTime = TimeUtil.currentTime();
   }

   public final void update(int delta) {
      // Uses the clock rather than summed delta, so time spent in slow frames still counts toward
      // the two seconds.
      if(TimeUtil.currentTime() - this.startTime >= 2000L) {
         this.canvas.changeScene(2, 0);
      }
   }

   public final void render(Graphics2 g) {
      GameCanvas.drawBackground(g);
      // With no name set, only the background shows.
      if(TYApp.GameName != null) {
         // Anchor 33 is HCENTER|BOTTOM and 17 is HCENTER|TOP, so the name sits just above y 160
         // and the version just below it, both centred on x 120.
         this.canvas.fontRenderer.drawString(g, TYApp.GameName, 120, 160, 33, 16776960, 0);
         this.canvas.fontRenderer.drawString(g, TYApp.Version, 120, 160, 17, 16776960, 0);
      }
   }

   public final void stopAudio() {
   }

   public final void playAudio() {
   }

   public final void releaseResources() {
   }
}
