package unnamed;

/**
 * A scene that GameCanvas runs: it calls init after building it, update and paint every frame,
 * pause and resume when the phone hides and shows the game, and destroy when the scene ends.
 */
public abstract class GameScene {
   public GameCanvas canvas = null;
   public int state = 0;
   public int targetState = 0;
   public int loadCounter = 0;

   public GameScene(GameCanvas gc, int target) {
      this.canvas = gc;
      this.targetState = target;
   }

   public final void init() {
      this.onStart();
   }

   public final void paint(Graphics2 g) {
      this.render(g);
   }

   public final void pause() {
      this.stopAudio();
   }

   public final void resume() {
      this.playAudio();
   }

   public final void destroy() {
      this.releaseResources();
   }

   public abstract void update(int delta);

   public abstract void render(Graphics2 g);

   public abstract void onStart();

   public abstract void stopAudio();

   public abstract void playAudio();

   public abstract void releaseResources();
}
