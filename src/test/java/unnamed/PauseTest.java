package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** One game run that starts with sound off and pauses level 1, by its menu and by the phone. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest extends GameHarness {
    @Test
    public void a_soundOffAtThePromptKeepsMenuAndLevelSilent() {
        toCarousel(SOFT_RIGHT);
        assertFalse(GameCanvas.soundOn);
        assertEquals("no menu music", -1, playing());
        GameCanvas.level = 1;
        openLevel();
        assertEquals("no level music", -1, playing());
    }

    @Test
    public void b_pauseMenuTurnsSoundOnShowsHelpContinuesRestartsAndGoesBack() {
        press(SOFT_RIGHT, "the pause menu", () -> state() == 3);
        assertTrue(timerPaused());
        open(2, "the sound row", 2);
        press(RIGHT, "sound on", () -> GameCanvas.soundOn);
        press(SOFT_RIGHT, "the pause menu", () -> num("submenuState") == 0);
        open(3, "help", 3);
        press(DOWN, "help scrolled", () -> canvas.helpScroll > 0);
        press(SOFT_RIGHT, "the pause menu", () -> num("submenuState") == 0);
        item(0);
        press(FIRE, "play", () -> state() == 2);
        assertFalse(timerPaused());
        assertEquals("the level track, sound being on now", 1, playing());
        press(SOFT_RIGHT, "the pause menu", () -> state() == 3);
        open(1, "the restart question", 1);
        GameScene paused = scene();
        press(SOFT_LEFT, "the level restarted", () -> scene() != paused && scene() instanceof LevelScreen);
        waitFor("play", () -> state() == 2);
        press(SOFT_RIGHT, "the pause menu", () -> state() == 3);
        open(4, "the back question", 4);
        press(SOFT_LEFT, "the main menu", () -> at(GameMenu.class, 3));
    }

    @Test
    public void c_phoneHidingStopsMenuMusicAndPausesTheLevel() {
        assertEquals("the menu track", 0, playing());
        canvas.hideNotify();
        assertEquals(-1, playing());
        canvas.showNotify();
        assertEquals("the menu track again", 0, playing());
        openLevel();
        assertEquals(1, playing());
        canvas.hideNotify();
        assertEquals("the pause menu", 3, state());
        assertTrue(timerPaused());
        assertEquals(-1, playing());
        canvas.showNotify();
        assertEquals("still the pause menu", 3, state());
    }

    private static void openLevel() {
        openItem(0, "the map", () -> at(GameMenu.class, 2));
        press(FIRE, "the level", () -> scene() instanceof LevelScreen);
        waitFor("play", () -> state() == 2);
    }

    /** Moves down the pause menu (wrapping) to the entry and opens its sub-screen. */
    private static void open(int entry, String what, int submenu) {
        item(entry);
        press(FIRE, what, () -> num("submenuState") == submenu);
    }

    private static void item(int entry) {
        while (num("menuIndex") != entry) {
            int next = (num("menuIndex") + 1) % 5;
            press(DOWN, "pause menu entry " + next, () -> num("menuIndex") == next);
        }
    }

    private static boolean timerPaused() {
        return field(field(scene(), "progressBar"), "paused");
    }
}
