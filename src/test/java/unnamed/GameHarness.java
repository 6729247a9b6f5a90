package unnamed;

import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import main.TYApp;

/**
 * Starts the real MIDlet in headless MicroEmulator on a 240x320 screen, once per test class (each
 * class runs in its own JVM), and drives it through GameCanvas' key handlers.
 */
public abstract class GameHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    protected static TYApp app;
    protected static GameCanvas canvas;

    @BeforeClass
    public static void startGame() {
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320", "main.TYApp"});
        until("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() instanceof TYApp
                && ((TYApp) MIDletBridge.getCurrentMIDlet()).getCanvas() != null);
        app = (TYApp) MIDletBridge.getCurrentMIDlet();
        canvas = app.getCanvas();
    }

    /** Waits until the condition holds, then until the game thread has ended the update that made it hold. */
    public static void waitFor(String what, BooleanSupplier condition) {
        until(what, condition);
        afterFrame(what);
    }

    private static void until(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Holds the key down until the game shows the expected result, then lets it go and waits for
     * the frame after, so that the rest of that update (a slow track start, a resetKeys) can't eat
     * the next press.
     */
    public static void press(int key, String what, BooleanSupplier result) {
        canvas.keyPressed(key);
        until(what, result);
        canvas.keyReleased(key);
        afterFrame(what);
    }

    /** Waits until the game loop has set lastFrameTime anew (once per loop, after the update), or the game thread has ended. */
    private static void afterFrame(String what) {
        Thread game = canvas.gameThread;
        long frame = canvas.lastFrameTime;
        until("the frame after " + what, () -> canvas.lastFrameTime != frame || game == null || !game.isAlive());
    }

    /** Answers the sound prompt with a soft key and waits through loading and the key prompt. */
    public static void toCarousel(int softKey) {
        waitFor("the sound prompt", () -> at(GameMenu.class, 0));
        press(softKey, "loading", () -> at(GameMenu.class, 1));
        waitFor("the key prompt", () -> at(GameMenu.class, 3));
        press(FIRE, "the carousel", () -> num("phase") == 2);
    }

    /** Turns the menu carousel right to the item and opens it with fire. */
    public static void openItem(int item, String what, BooleanSupplier result) {
        while (num("cursor") != item) {
            int next = (num("cursor") + 1) % 7;
            press(RIGHT, "carousel item " + next, () -> num("cursor") == next);
        }
        press(FIRE, what, result);
    }

    /** Turns the pages of canvas.textPager's text with fire while it shows. */
    public static void pageWhile(BooleanSupplier showing) {
        while (showing.getAsBoolean()) {
            press(FIRE, "the next page", () -> !canvas.keyFire);
        }
    }

    /** The id of the music track whose player is started, or -1 when none plays. */
    public static int playing() {
        Player[] players = field(GameCanvas.soundPlayer, "players");
        for (int i = 0; i < players.length; i++) {
            if (players[i] != null && players[i].getState() == Player.STARTED) {
                return i;
            }
        }
        return -1;
    }

    /** The i-th int of the saved "kitchen" record: 4 * k + 3 is table entry k's score, 32 the level, 33 the score. */
    public static int saved(int i) {
        try {
            RecordStore store = RecordStore.openRecordStore("kitchen", false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            return ByteUtil.readInt(data, i * 4);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static GameScene scene() {
        return canvas.currentScene;
    }

    public static int state() {
        GameScene s = scene();
        return s == null ? -99 : s.state;
    }

    public static boolean at(Class<?> sceneClass, int state) {
        GameScene s = scene();
        return sceneClass.isInstance(s) && s.state == state;
    }

    /** Private int and boolean fields of the current scene. */
    public static int num(String name) {
        return (Integer) field(scene(), name);
    }

    public static boolean flag(String name) {
        return (Boolean) field(scene(), name);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void setField(Object owner, String name, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
