/*
 * Tracks time in milliseconds against a duration given in seconds, either counting up from zero or
 * down from the full duration, and derives whole hours and minutes from it. The timer starts
 * paused, so tick has no effect until resume is called. Once finished is set, tick stops changing
 * anything.
 */
package unnamed;

public final class CountdownTimer {
   private int elapsedMs = 0;
   public int hours = 0;
   public int minutes = 0;
   private boolean countUp = true;
   private boolean paused = false;
   public boolean finished = false;
   public int durationSec = 0;

   public CountdownTimer(int seconds, boolean isCountUp, boolean center, boolean showHours) {
      this.countUp = isCountUp;
      this.durationSec = seconds;
      int totalSec;
      if(this.countUp) {
         this.elapsedMs = 0;
      } else {
         this.elapsedMs = this.durationSec * 1000;
         totalSec = this.elapsedMs / 1000;
         this.hours = totalSec / 3600;
         this.minutes = totalSec % 3600 / 60;
      }

      this.paused = true;
      this.finished = false;
   }

   public final void resume() {
      this.paused = false;
   }

   public final void pause() {
      this.paused = true;
   }

   public final void tick(int deltaMs) {
      if(!this.paused && !this.finished) {
         if(this.countUp) {
            this.elapsedMs += deltaMs;
         } else {
            this.elapsedMs -= deltaMs;
         }

         // Integer division truncates: with 90500 ms on the clock, totalSec is 90, so hours is 0
         // and minutes is 1.
         int totalSec = this.elapsedMs / 1000;
         this.hours = totalSec / 3600;
         this.minutes = totalSec % 3600 / 60;
         if(this.countUp) {
            if(totalSec >= this.durationSec) {
               this.finished = true;
               // Clamps to the exact duration so getRemainingSeconds then returns 0 rather than a
               // negative value.
               this.elapsedMs = this.durationSec * 1000;
            }
         } else if(totalSec <= 0) {
            this.finished = true;
            this.elapsedMs = 0;
         }

      }
   }

   public final int getRemainingSeconds() {
      return this.countUp?this.durationSec - this.elapsedMs / 1000:this.elapsedMs / 1000;
   }
}
