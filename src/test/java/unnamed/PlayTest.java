/*
 * Drives one game session through ordered tests, played with sound on, in which each test starts
 * on the screen the previous one left. The first two tests reach level 0 and play it by hand
 * through the tutorial, and the third checks that the revealed score is committed and saved. Two
 * later tests set `GameCanvas.level` directly to jump to levels 2 and 15, and `winOneRow` rigs
 * their grids so that a few takes win. The last test asks to open the portal, confirms, and waits
 * for the game thread to end and a message naming the app's link. `take`, `free` and `cards` read
 * the level's fields so that each press waits for the board to settle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;

/** One game run with sound on: level 0 won by play, then levels 2 and 15, ending through the portal link. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest extends GameHarness {
    @Test
    public void a_startGameShowsTheStoryThenTheMapThenLevelZero() {
        toCarousel(SOFT_LEFT);
        openItem(0, "the opening story", () -> at(GameMenu.class, 4));
        pageWhile(() -> at(GameMenu.class, 4));
        // After the opening story is paged through, menu state 2 is the map.
        assertEquals("the map", 2, state());
        press(FIRE, "level 0", () -> scene() instanceof LevelScreen);
        waitFor("ready-go", () -> state() == 1);
        assertEquals("the first level track", 1, playing());
    }

    @Test
    public void b_playTakesClearsAndWinsLevelZero() {
        // Tutorial pages show as level state 9 and are paged away before each scripted take.
        waitFor("the tutorial", () -> state() == 9);
        pageWhile(() -> state() == 9);
        // Moving up and then back down shows the pan on row 1 and then on row 0, so the next take
        // works on the bottom row.
        press(UP, "the pan one row up", () -> num("cursorRow") == 1);
        press(DOWN, "the pan on the bottom row", () -> num("cursorRow") == 0);
        take();
        assertEquals("the tutorial goes on after the first take", 9, state());
        // A value of -1 marks an empty cell, so after the first take the bottom row holds cards 0,
        // 0, 1, 1, 1 and the last column is empty.
        assertEquals("[0, 0, 1, 1, 1, -1]", row0());
        assertEquals("the card in slot 0", 0, ((int[][]) field(scene(), "fallingCards"))[0][0]);
        pageWhile(() -> state() == 9);
        take();
        take();
        // Waiting for the pan to be free also waits out the clear of the three matched cards,
        // which leaves the three 1s shifted left.
        waitFor("the set of three to clear", PlayTest::free);
        assertEquals("[1, 1, 1, -1, -1, -1]", row0());
        take();
        take();
        take();
        waitFor("the win banner", () -> state() == 4);
    }

    @Test
    public void c_winCommitsTheRevealedScoreAndSavesTheNextLevel() {
        reveal();
        // The bonus and points are read after the reveal finishes and before SOFT_LEFT, because
        // the press is what commits them.
        int total = num("bonus") + num("points");
        assertTrue(total > 0);
        assertEquals("nothing committed during the reveal", 0, GameCanvas.score);
        press(SOFT_LEFT, "the menu", () -> scene() instanceof GameMenu);
        assertEquals("level and score", 1 + " " + total, GameCanvas.level + " " + GameCanvas.score);
        // Slots 32 and 33 of the save hold the level and the score.
        assertEquals("saved", 1 + " " + total, saved(32) + " " + saved(33));
        waitFor("the map", () -> at(GameMenu.class, 2));
    }

    @Test
    public void d_winningLevelTwoTellsTheStoryThenSavesLevelThree() {
        press(SOFT_RIGHT, "back to the main menu", () -> at(GameMenu.class, 3));
        // Setting the level directly skips levels 1 and 2; since a level has been won, opening
        // item 0 leads straight to the map.
        GameCanvas.level = 2;
        openItem(0, "the map, with no story once a level is won", () -> at(GameMenu.class, 2));
        press(SOFT_LEFT, "level 2", () -> scene() instanceof LevelScreen);
        winOneRow(3);
        // Level state 10 is the story shown after level 2, and the level has already moved on to 3
        // when it appears.
        press(SOFT_LEFT, "the story", () -> state() == 10);
        assertEquals(3, GameCanvas.level);
        pageWhile(() -> state() == 10);
        assertEquals(3, saved(32));
        waitFor("the map", () -> at(GameMenu.class, 2));
    }

    @Test
    public void e_winningLevelFifteenShowsTheFinaleWhichStartsOver() {
        GameCanvas.level = 15;
        press(FIRE, "level 15", () -> scene() instanceof LevelScreen);
        winOneRow(5);
        press(SOFT_LEFT, "the menu", () -> scene() instanceof GameMenu);
        waitFor("the fireworks", () -> at(GameMenu.class, 5));
        // Winning level 15 saves level 0 and score 0, so the map can show the saved level on the
        // next start.
        assertEquals("saved as started over, a level the map can show", "0 0", saved(32) + " " + saved(33));
        press(SOFT_LEFT, "the main menu", () -> at(GameMenu.class, 3));
        assertEquals("level and score", "0 0", GameCanvas.level + " " + GameCanvas.score);
        assertEquals("saved", "0 0", saved(32) + " " + saved(33));
    }

    @Test
    public void f_moreGamesAsksThenOpensThePortalAndEndsTheGame() {
        openItem(1, "the portal question", () -> flag("confirmExit"));
        press(SOFT_RIGHT, "the question dismissed", () -> !flag("confirmExit"));
        press(FIRE, "the portal question", () -> flag("confirmExit"));
        // A copy-on-write list lets the listener add messages while the waiting check streams over
        // them.
        List<String> messages = new CopyOnWriteArrayList<>();
        Message.addListener((level, title, text, error) -> messages.add(text));
        // The thread is captured before the press so that the wait checks the thread that was
        // running, not whatever the field holds afterwards.
        Thread game = canvas.gameThread;
        press(SOFT_LEFT, "the game thread to end", () -> !game.isAlive());
        assertFalse(GameCanvas.running);
        waitFor("the link request", () -> messages.stream().anyMatch(m -> m.contains(app.url)));
    }

    /** Leaves one bottom row of n equal cards on the playing level, takes them, and waits out the score reveal. */
    private static void winOneRow(int n) {
        waitFor("play", () -> state() == 2);
        // The grid is 6 columns by 7 rows by 4 values, and every value starts at -1, so every cell
        // starts empty.
        int[][][] grid = new int[6][7][4];
        for (int[][] column : grid) {
            for (int[] cell : column) {
                Arrays.fill(cell, -1);
            }
        }
        for (int x = 0; x < n; x++) {
            // Each card is card 7 in row 0, and its third value grows by 30 per column: 58, 88,
            // 118 and so on.
            grid[x][0] = new int[] {7, 0, 58 + 30 * x, 276};
        }
        ((LevelScreen) scene()).grid = grid;
        // Columns 0 to n-1 are filled, so n is the first empty column.
        setField(scene(), "firstEmptyX", n);
        for (int i = 0; i < n; i++) {
            take();
        }
        waitFor("the win banner", () -> state() == 4);
        reveal();
    }

    private static void reveal() {
        press(SOFT_LEFT, "the score reveal", () -> state() == 6);
        // Result state 2 is the finished reveal, after which the bonus and points can be read.
        waitFor("the revealed total", () -> num("resultState") == 2);
    }

    /** Fires once the pan is free, until the row's first card has left the board. */
    private static void take() {
        waitFor("the pan to be free", PlayTest::free);
        // The card count is taken before the press; the press counts as done once the grid holds
        // fewer cards.
        int cards = cards();
        press(FIRE, "a take", () -> cards() < cards);
    }

    private static boolean free() {
        LevelScreen level = (LevelScreen) scene();
        // The pan is free only while the level is in play state 2, with no drop, row shift, column
        // settle, clear or daru overlay under way, and while spawning is allowed.
        return level.state == 2 && !level.dropping && !level.rowShifting && !level.columnSettling
                && flag("canSpawn") && !flag("clearing") && !flag("daruShowing");
    }

    private static int cards() {
        int n = 0;
        for (int[][] column : ((LevelScreen) scene()).grid) {
            for (int[] cell : column) {
                n += cell[0] == -1 ? 0 : 1;
            }
        }
        return n;
    }

    private static String row0() {
        int[] row = new int[6];
        for (int x = 0; x < 6; x++) {
            // Only the first value of each bottom-row cell is read, for the six columns the grid
            // has.
            row[x] = ((LevelScreen) scene()).grid[x][0][0];
        }
        return Arrays.toString(row);
    }
}
