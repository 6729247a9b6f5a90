/*
 * Runs one game session from the splash screen to quit, as name-ordered tests that each start
 * where the previous one stopped. The tests answer the sound prompt with sound on, then walk the
 * seven-item carousel and open the score table, settings, help, credits and the quit question in
 * turn. Settings are checked against a save written just before, so the reset can be seen to clear
 * the high-score table, the level and the score. `rowPixels` counts the score table's row colour
 * on the emulator's display image, so the rows can be checked as drawn on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.EmulatorContext;
import org.microemu.device.DeviceFactory;

/** One game run through the main menu with sound on, ending with quit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {
    @Test
    public void a_splashThenSoundPrompt() {
        assertTrue(scene() instanceof SplashScene);
        // Menu state 0 is the sound prompt shown once the splash screen ends.
        waitFor("the sound prompt", () -> at(GameMenu.class, 0));
    }

    @Test
    public void b_soundOnLoadsTheMenuWithItsMusic() {
        // SOFT_LEFT chooses sound on, which leads to loading (state 1) and then the key prompt
        // (state 3, phase 1) with track 0 playing.
        press(SOFT_LEFT, "loading", () -> at(GameMenu.class, 1));
        assertTrue(GameCanvas.soundOn);
        waitFor("the key prompt", () -> at(GameMenu.class, 3) && num("phase") == 1);
        assertEquals("the menu track", 0, playing());
        press(FIRE, "the carousel", () -> num("phase") == 2);
    }

    @Test
    public void c_carouselWrapsOverSevenItems() {
        // LEFT from item 0 wraps to item 6 and RIGHT wraps back, so the carousel has seven items,
        // 0 to 6.
        press(LEFT, "the last item", () -> num("cursor") == 6);
        press(RIGHT, "the first item", () -> num("cursor") == 0);
    }

    @Test
    public void d_scoreTableShowsItsRows() {
        openItem(2, "the score table", () -> num("choice") == 1);
        // Seven rows of 24 pixels each make 168 pixels of the row colour in the column sampled.
        waitFor("the seven lower rows on screen", () -> rowPixels() == 7 * 24);
        press(SOFT_RIGHT, "the carousel", () -> num("choice") == -1);
    }

    @Test
    public void e_settingsToggleSoundAndResetTheSave() {
        // A high score, a level and a score are written to the "kitchen" record first, so the
        // reset has saved data to clear and the cancel can be checked against 500.
        canvas.highScores[3] = 500;
        GameCanvas.level = 4;
        GameCanvas.score = 900;
        GameCanvas.writeRecord("kitchen", canvas.serializeScores());
        openItem(3, "settings", () -> num("choice") == 0);
        press(LEFT, "sound off", () -> !GameCanvas.soundOn);
        assertEquals("no music", -1, playing());
        press(RIGHT, "sound on", () -> GameCanvas.soundOn);
        assertEquals("the menu track", 0, playing());
        press(DOWN, "the reset row", () -> num("option") == 1);
        press(FIRE, "the reset question", () -> flag("confirmingReset"));
        press(SOFT_RIGHT, "the question cancelled", () -> !flag("confirmingReset"));
        assertEquals(500, saved(3));
        press(FIRE, "the reset question", () -> flag("confirmingReset"));
        press(SOFT_LEFT, "the reset", () -> flag("resetDone"));
        assertEquals(0, canvas.highScores[3]);
        assertEquals("level and score", "0 0", GameCanvas.level + " " + GameCanvas.score);
        // The reset zeroes slot 3 of the table as well as slots 32 and 33, which hold the level
        // and the score.
        assertEquals("saved: table, level, score", "0 0 0", saved(3) + " " + saved(32) + " " + saved(33));
        press(SOFT_LEFT, "the message dismissed", () -> !flag("resetDone"));
        press(SOFT_RIGHT, "the carousel", () -> num("choice") == -1);
    }

    @Test
    public void f_helpAndCreditsScroll() {
        String[] scrolls = {"helpScroll", "creditsScroll"};
        for (int i = 0; i < 2; i++) {
            String scroll = scrolls[i];
            // Help is item 4 and opens as choice 2; credits is item 5 and opens as choice 3.
            int choice = 2 + i;
            openItem(4 + i, scroll, () -> num("choice") == choice);
            press(DOWN, scroll + " down", () -> (Integer) field(canvas, scroll) > 0);
            press(UP, scroll + " back up", () -> (Integer) field(canvas, scroll) == 0);
            press(SOFT_RIGHT, "the carousel", () -> num("choice") == -1);
        }
    }

    @Test
    public void g_quitAsksThenItsClosingPageEndsTheGame() {
        openItem(6, "the quit question", () -> num("choice") == 4);
        press(SOFT_RIGHT, "the question dismissed", () -> num("choice") == -1);
        press(FIRE, "the quit question", () -> num("choice") == 4);
        // Confirming quit shows the closing page (menu state 6), and SOFT_RIGHT on that page stops
        // the game thread.
        press(FIRE, "the closing page", () -> at(GameMenu.class, 6));
        Thread game = canvas.gameThread;
        press(SOFT_RIGHT, "the game thread to end", () -> !game.isAlive());
        assertFalse(GameCanvas.running);
    }

    /** Pixels of the score table's row colour down the screen at x = 20. */
    private static int rowPixels() {
        // The display's private context field holds the component whose image is sampled.
        EmulatorContext context = field(DeviceFactory.getDevice().getDeviceDisplay(), "context");
        int[] rgb = new int[320];
        // The call reads a single column one pixel wide, at x = 20 from y = 0 down 320 pixels,
        // with a scan length of 1.
        context.getDisplayComponent().getDisplayImage().getRGB(rgb, 0, 1, 20, 0, 1, 320);
        int n = 0;
        for (int c : rgb) {
            // The mask drops the alpha byte, so only the RGB value is compared with the row
            // colour.
            n += (c & 0xFFFFFF) == 0xED95E3 ? 1 : 0;
        }
        return n;
    }
}
