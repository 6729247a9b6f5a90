package unnamed;

/**
 * Plays the actions of one FrameAnimation: each frame lasts its stored value in milliseconds.
 */
public final class AnimationPlayer {
   private FrameAnimation animation = null;
   public int action = 0;
   private int frame = 0;
   private int frameTime = 0;
   private boolean loop = false;
   public boolean playing = false;

   public AnimationPlayer(FrameAnimation fa) {
      this.animation = fa;
   }

   /**
    * Starts the action from its first frame. flag is passed false by every caller and changes
    * nothing.
    */
   public final void setAction(int actionIndex, boolean play, boolean looping, boolean flag) {
      this.action = actionIndex;
      this.frame = 0;
      this.frameTime = 0;
      this.loop = looping;
      this.playing = play;
   }

   /**
    * Moves on at most one frame per call. After the last frame it loops, or stops on that frame.
    */
   public final void update(int delta) {
      if(!this.playing) {
         return;
      }

      this.frameTime += delta;
      int duration = this.animation.getActionValue(this.action, this.frame);
      if(this.frameTime >= duration) {
         this.frameTime -= duration;
         ++this.frame;
         if(this.frame >= this.animation.getActionLength(this.action)) {
            if(this.loop) {
               this.frame = 0;
            } else {
               --this.frame;
               this.playing = false;
            }
         }
      }
   }

   public final void draw(Graphics2 g, int x, int y, boolean flipH, boolean flipV) {
      this.animation.draw(g, this.action, this.frame, x, y, flipH, flipV);
   }
}
