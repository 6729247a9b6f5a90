package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Level 1 lost on time with a score that enters the table; then the save read by a new canvas. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoseTest extends GameHarness {
    @Test
    public void a_timeOutRanksAndSavesAQualifyingScoreThenOffersARetry() {
        toCarousel(SOFT_RIGHT);
        GameCanvas.level = 1;
        GameCanvas.score = 700;
        openItem(0, "the map", () -> at(GameMenu.class, 2));
        press(FIRE, "level 1", () -> scene() instanceof LevelScreen);
        waitFor("play", () -> state() == 2);
        CountdownTimer timer = field(scene(), "progressBar");
        timer.tick(150000);
        waitFor("the lose banner", () -> state() == 5);
        press(SOFT_LEFT, "the score table", () -> state() == 8);
        assertEquals("the top entry", 700, canvas.highScores[3]);
        assertEquals("the marked row", 0, num("scoreRank"));
        assertEquals("saved", 700, saved(3));
        press(SOFT_LEFT, "the story", () -> state() == 7);
        pageWhile(() -> !flag("levelReady"));
        GameScene lost = scene();
        press(SOFT_LEFT, "a retry", () -> scene() != lost && scene() instanceof LevelScreen);
    }

    @Test
    public void b_aNewCanvasReadsTheSavedTableLevelAndScore() {
        GameCanvas.level = 5;
        GameCanvas.score = 5;
        GameCanvas restarted = new GameCanvas(app);
        assertEquals("level and score", "1 700", GameCanvas.level + " " + GameCanvas.score);
        assertEquals("the top entry", 700, restarted.highScores[3]);
    }
}
