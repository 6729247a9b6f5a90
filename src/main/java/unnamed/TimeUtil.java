/*
 * Static wrappers over System: console logging, a garbage collection that reset also runs,
 * wall-clock milliseconds and a sleep.
 */
package unnamed;

public final class TimeUtil {
   public static void log(String msg) {
      System.out.println(msg);
   }

   public static void collectGarbage() {
      System.gc();
   }

   /**
    * Called once a scene has dropped its resources: reclaims them.
    */
   public static void reset() {
      collectGarbage();
   }

   public static long currentTime() {
      return System.currentTimeMillis();
   }

   public static void sleep(long ms) {
      try {
         // An interruption ends the sleep early and is printed, not passed on.
         Thread.sleep(ms);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }
   }
}
