package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One MIDI player per sound. Nothing plays while GameCanvas.soundOn is false. A player that can't
 * be made or started is logged and skipped.
 */
public final class SoundPlayer {
   private Player[] players = null;
   public int currentTrack = -1;

   /**
    * files are in sound id order; states hold each sound's id in their first column; a sound whose
    * enabled flag is false gets no player. The last argument changes nothing.
    */
   public SoundPlayer(String[] files, int[][] states, boolean[] enabled, boolean flag) {
      this.players = new Player[files.length];
      for(int i = 0; i < files.length; ++i) {
         if(enabled[i]) {
            try {
               Player p = Manager.createPlayer(this.getClass().getResourceAsStream(files[i]), "audio/midi");
               p.realize();
               this.players[states[i][0]] = p;
            } catch (Exception e) {
               TimeUtil.log(new StringBuffer().append("sound error ").append(files[i]).toString());
            }
         }
      }
   }

   /**
    * Stops what plays and starts track id from its beginning; a loopCount of -1 loops forever.
    */
   public final void play(int id, int loopCount) {
      if(!GameCanvas.soundOn) {
         return;
      }

      this.stop();
      this.currentTrack = id;
      try {
         this.players[id].setLoopCount(loopCount);
         this.players[id].setMediaTime(0L);
         this.players[id].start();
      } catch (Exception e) {
         TimeUtil.log(new StringBuffer().append("sound play error ").append(id).toString());
      }
   }

   /**
    * Pauses the current track; currentTrack is kept for resume.
    */
   public final void stop() {
      if(this.currentTrack != -1) {
         this.stopPlayer(this.currentTrack);
      }
   }

   public final void resume() {
      try {
         this.players[this.currentTrack].start();
      } catch (Exception e) {
         TimeUtil.log("sound resume error");
      }
   }

   public final void stopAll() {
      for(int i = 0; i < this.players.length; ++i) {
         this.stopPlayer(i);
      }
      this.currentTrack = -1;
   }

   public final void close() {
      this.stopAll();
      for(int i = 0; i < this.players.length; ++i) {
         if(this.players[i] != null) {
            this.players[i].close();
         }
      }
   }

   private void stopPlayer(int id) {
      try {
         if(this.players[id] != null) {
            this.players[id].stop();
         }
      } catch (Exception e) {
         TimeUtil.log("sound stop error");
      }
   }
}
