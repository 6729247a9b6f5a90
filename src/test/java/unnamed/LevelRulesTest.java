/*
 * Each test builds level 1 afresh, steps it into play, replaces the board with its own cards, then
 * checks the rows and the slot array after each take.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

/**
 * The board's rules on level 1 (three slots, no tutorial): taking, the row's shift, the column's
 * settle, push-back, clearing and overflow. The game thread is frozen (ignoreNextKey) and the test
 * steps the real LevelScreen.update as the game thread does, on a board it lays out.
 */
public class LevelRulesTest extends GameHarness {
    private LevelScreen level;

    @Before
    public void openLevelOne() {
        GameCanvas.ignoreNextKey = true;
        GameCanvas.level = 1;
        canvas.changeScene(3, 0);
        level = (LevelScreen) scene();
        stepUntil("play", () -> level.state == 2);
    }

    private void stepUntil(String what, BooleanSupplier condition) {
        // Capped at 2000 steps of 16 ms, about 32 s of game time, so a state that never comes
        // fails the assertion rather than hanging.
        for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
            level.update(16);
        }
        assertTrue("never reached " + what, condition.getAsBoolean());
    }

    /** rows[0] is the bottom row; every other cell is emptied. */
    private void layOut(int[]... rows) {
        for (int x = 0; x < 6; x++) {
            for (int y = 0; y < 7; y++) {
                // Cells beyond a given row's length, and rows above those given, are left empty as
                // -1.
                int card = y < rows.length && x < rows[y].length ? rows[y][x] : -1;
                // A card cell is {card, 0, x, y} at rest: x is 58 plus 30 per column, y is 276
                // minus 30 per row; e.g. column 2, row 1 rests at 118, 246.
                level.grid[x][y] = card == -1 ? new int[] {-1, 0, 0, 0} : new int[] {card, 0, 58 + x * 30, 276 - y * 30};
            }
        }
        canvas.keyDown = true; // moving the pan measures the row again
        level.update(16);
    }

    private int[][] slots() {
        return field(level, "fallingCards");
    }

    private boolean idle() {
        // A new take may start only when no drop, shift, settle or clear runs, canSpawn is set and
        // daruShowing is off.
        return !level.dropping && !level.rowShifting && !level.columnSettling && (boolean) field(level, "canSpawn")
                && !(boolean) field(level, "clearing") && !(boolean) field(level, "daruShowing");
    }

    private void take() {
        // Fire held for one update starts the take; stepping then runs its animations to the end.
        canvas.keyFire = true;
        level.update(16);
        assertTrue("a take starts", level.dropping);
        stepUntil("the take to end", this::idle);
    }

    private String row(int y) {
        StringBuilder s = new StringBuilder();
        for (int x = 0; x < 6; x++) {
            s.append(level.grid[x][y][0]).append(' ');
            if (level.grid[x][y][0] != -1) {
                // A card still sliding or falling fails here, so row also proves the board has
                // settled.
                assertEquals(58 + x * 30, level.grid[x][y][2]);
                assertEquals(276 - y * 30, level.grid[x][y][3]);
            }
        }
        return s.toString().trim();
    }

    @Test
    public void takeShiftsTheRowAndSettlesTheColumnThenPushesBack() {
        layOut(new int[] {0, 1, 2}, new int[] {3, 4, 5}, new int[] {6});
        canvas.keyFire = true;
        level.update(16);
        stepUntil("the row to slide", () -> level.rowShifting);
        assertTrue("the cards slide from their old place", level.grid[0][0][2] > 58);
        stepUntil("the take to end", this::idle);
        // Taking 0 slides 1 and 2 left; the 5 above the gap in column 2 falls into it, leaving 3 4
        // in row 1.
        assertEquals("1 2 5 -1 -1 -1", row(0));
        assertEquals("3 4 -1 -1 -1 -1", row(1));
        assertEquals(0, slots()[0][0]);
        assertEquals("the first card rests rightmost", 114, slots()[0][2]);

        take();
        take();
        // Column 0 held 5, 3, 6 from the bottom; each rises one row above the pushed-in 2.
        assertEquals("three unequal cards go back, the last taken leftmost", "2 1 0 -1 -1 -1", row(0));
        assertEquals("5 4 -1 -1 -1 -1", row(1));
        assertEquals("3 -1 -1 -1 -1 -1", row(2));
        assertEquals("6 -1 -1 -1 -1 -1", row(3));
        assertEquals(-1, slots()[0][0]);
        // State 2 is play, so a push that stays inside the board does not end the level.
        assertEquals(2, level.state);

        // An empty row gives nothing.
        for (int i = 0; i < 4; i++) {
            // Four up presses, one per update, move the pan to a row with no cards.
            canvas.keyUp = true;
            level.update(16);
        }
        take();
        assertEquals(-1, slots()[0][0]);
    }

    @Test
    public void equalCardsClearAndPlayGoesOnWhileCardsRemain() {
        layOut(new int[] {7, 7, 7, 8});
        take();
        take();
        take();
        assertEquals("8 -1 -1 -1 -1 -1", row(0));
        assertEquals(-1, slots()[0][0]);
        // Index 2 is the last of level 1's three slots.
        assertEquals(-1, slots()[2][0]);
        assertEquals(2, level.state);
    }

    @Test
    public void pushingACardOutOfTheTopLoses() {
        // Column 0 is filled with 9s up to the top row, 6, so a push into it leaves no room there.
        layOut(new int[] {1, 2, 3, 4}, new int[] {9}, new int[] {9}, new int[] {9}, new int[] {9}, new int[] {9},
                new int[] {9});
        take();
        take();
        // The third take fills the slots with 1, 2, 3, which are unequal, so they are pushed back.
        canvas.keyFire = true;
        level.update(16);
        stepUntil("the lost banner", () -> level.state == 5);
        // Pushed back last-taken first, 3 lands at the bottom of column 0 and lifts the leftover 4
        // to row 1.
        assertEquals("the push still completes", 3, level.grid[0][0][0]);
        assertEquals(4, level.grid[0][1][0]);
    }
}
