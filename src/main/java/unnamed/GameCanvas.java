/*
 * Runs the game's single MIDP canvas. A thread calls run, which repeatedly updates the current
 * GameScene with the elapsed milliseconds, then repaints and waits for paint to finish.
 * changeScene tears down the old scene and builds a splash, menu or level scene, while key events
 * set boolean flags that scenes and the scrolling text screens read. A high-score table of eight
 * four-int entries, together with the static level and score, is kept in a record store; the
 * constructor reads it, or writes it through serializeScores and writeRecord when it is missing.
 * Shared helpers draw panels, soft-key icons, digit strips and scrolling credits and help text on
 * a fixed 240 by 320 layout, and initPainter must run before the first paint.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

import main.TYApp;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * level and score are static and saved in the same record as the high-score table, so loading
     * or resetting the table also changes them.
     */
    public static int level = 0, score = 0;

    /**
     * While set, updateScene passes no time to the scene, and the next keyPressed is swallowed and
     * clears the flag.
     */
    public static boolean ignoreNextKey = false;
    /**
     * Key flags are set by keyPressed and cleared by keyReleased and resetKeys. Scenes and the
     * scrolling text screens read them.
     */
    public boolean keyLeft;
    /**
     * Static loop condition for run; stopGame clears it, and run then stops after the current
     * update.
     */
    public static boolean running = true;
    public boolean keyRight;
    public boolean keyUp;
    public boolean keyDown;
    public boolean keyFire;
    public boolean key0;
    public boolean softLeft;
    public boolean softRight;
    public boolean keyStar;
    public boolean keyHash;
    public FontRenderer fontRenderer = null;
    public TextPager textPager = null;
    /**
     * Each sound id indexes both soundFiles and soundEnabled, and is also the first value of its
     * soundStates row.
     */
    public static int soundIdMenu = 0;
    public static int soundIdGame = 1;
    public static int soundIdWin = 2;
    public static int soundIdLose = 3;
    public static int soundIdTick = 4;
    public static int soundIdBonus = 5;
    public String[] soundFiles = {"/sound0.mid", "/sound1.mid", "/sound2.mid", "/sound3.mid",
    "/sound4.mid", "/sound5.mid"};
    /**
     * Each row holds its sound id followed by two zeros; the whole table is handed to SoundPlayer
     * in the constructor.
     */
    public int[][] soundStates = {{soundIdMenu, 0, 0}, {soundIdGame, 0, 0},
     {soundIdWin, 0, 0}, {soundIdLose, 0, 0}, {soundIdTick, 0, 0}, {soundIdBonus, 0, 0}
};
    public boolean[] soundEnabled = {true, true, true, true, true, true};
    public static SoundPlayer soundPlayer = null;
    /**
     * okX and exitX are x positions at the left and right screen edges. okY and exitY hold anchor
     * flags (4 and 8, set in the constructor), not y values, and bit 0x20 is added to them when
     * drawing.
     */
    public int okX = 0;
    public int okY = 0;
    public int exitX = 0;
    public int exitY = 0;
    // 8 entries of 4 ints each; the 4th int of an entry is its score
    public int[] highScores = new int[32];
    public FrameAnimation sprites = null;
    public AnimationPlayer arrowUp = null;
    public AnimationPlayer arrowDown = null;
    public AnimationPlayer arrowLeft = null;
    public AnimationPlayer arrowRight = null;
    public GameScene currentScene = null;
    public LoadingBar loadingBar = null;
    public Image greenDigits = null;
    public Image panelImage = null;
    public Thread gameThread = null;
    public TYApp app = null;
    public Graphics2 painter = null;
    public static boolean soundOn = false;
    private Image[] menuIcons = null;
    private Image[] buttonIcons = null;
    /**
     * Set by run just before each repaint; the next update receives the milliseconds elapsed since
     * then.
     */
    public long lastFrameTime = 0L;
    /**
     * Index of the first credits line or help line shown; the draw methods move it and clamp it.
     */
    public int creditsScroll = 0;
    public int helpScroll = 0;

    public final void startThread() {
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    private void stopGame() {
        // Clearing the static flag lets run's loop end at its next check.
        running = false;
        this.gameThread = null;
        TimeUtil.collectGarbage();
    }

    public final void drawFrame(Graphics2 g) {
        try {
            // Fills the band from y 246 to the screen bottom (74 pixels tall), then draws a
            // slightly inset bordered rectangle over it.
            g.fillRect(14508468, 0, 246, 240, 320 - 246);
            g.fillBorderedRect(14694348, -1, 1, 247, 238, 72);
            // The same panelImage is stamped at each corner of the band: (0,246), (240,246),
            // (0,320) and (240,320). Each corner has its own pair of trailing arguments.
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height,
                    0, 246, 0, 20);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height,
                    240, 246, 2, 24);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height,
                    0, 320, 1, 36);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height,
                    240, 320, 3, 40);
        } catch (Exception e) {
        }
    }

    public final void loadMenuIcons() {
        // Entries 0 and 2 stay null. drawHighScores reads only indices 1 and 3 to 9, so this must
        // run before it.
        menuIcons = new Image[10];
        for (int i = 0; i < menuIcons.length; i++) {
            if (i != 0 && i != 2) {
                menuIcons[i] = new Image("/paihang" + i + ".png");
            }
        }
    }

    private void drawPanel(Graphics2 g, int _top) {
        try {
            // The panel spans x 25 to 215 (190 wide) and is 112 tall from _top, with panelImage at
            // its four corners as in drawFrame.
            int _w = 240;
            g.fillRect(14508468, 25, _top, _w - 25 * 2, 112);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height, 25, _top, 0, 20);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height, 
                 _w - 25, _top, 2, 24);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height, 25, _top + 112, 
                 1, 36);
            g.drawRegion(this.panelImage, 0, 0, this.panelImage.width, this.panelImage.height, 
                 _w - 25, _top + 112, 3, 40);
        } catch (Exception e) {
        }
    }

    public final void drawRowButton(Graphics2 g, int index, boolean highlighted) {
        try {
            // The highlighted layout starts 40 pixels lower. Each index moves the panel down by
            // 122 (a 112 panel plus a 10 gap); for example, index 1 unhighlighted puts it at y
            // 162.
            int _top = highlighted ? 80 : 40;
            drawPanel(g, _top + (index * (112 + 10)));
            // Centres the label, a 6-pixel gap and the icon inside a 112-tall block from _top.
            // Example: font height 16 and icon height 30 give textY = 40 + (112-16-6-30)/2 = 70.
            int textY = _top + (112 - this.fontRenderer.fontHeight - 6 - this.buttonIcons[0].height) / 2;
            this.fontRenderer.drawString(g, Strings.menuItems[7], 120, textY, 17, 7544932, 0);
            // buttonIcons 0 and 1 double as the on and off images for the sound setting, chosen by
            // soundOn.
            g.drawImage(soundOn ? this.buttonIcons[0] : this.buttonIcons[1],
                    120, textY + this.fontRenderer.fontHeight + 6, 17);
            // The arrows sit half an icon width plus 2 pixels either side of centre x 120, level
            // with the middle of the icon.
            int size = this.buttonIcons[0].width / 2;
            this.arrowLeft.draw(g, 120 - size - 2,
                    textY + this.fontRenderer.fontHeight + 6 + this.buttonIcons[0].height / 2,
                    false, false);
            this.arrowRight.draw(g, 120 + size + 2,
                    textY + this.fontRenderer.fontHeight + 6 + this.buttonIcons[0].height / 2,
                    false, false);

            // The second label appears only in the unhighlighted layout, 56 pixels below the panel
            // bottom plus its gap.
            if (!highlighted) {
                this.fontRenderer.drawString(g, Strings.menuItems[8], 120, _top + 112 + 10 + 56, 17, 7544932, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawHighScores(Graphics2 g, int highlightIndex) {
        try {
            int top = 0;

            // If loadMenuIcons has not run, the null icon raises an exception here that is caught
            // and printed.
            drawBackground(g);
            this.fontRenderer.drawString(g, Strings.menuItems[9], 120, 20, 17, 7544932, 0);
            g.drawImage(this.menuIcons[1], 120, 50, 17);
            // Entry 0 is drawn on its own at y 50, with its score (highScores[3]) centred
            // vertically on menuIcons[1].
            drawNumber(g, "" + this.highScores[3], 120,
                    50 + (this.menuIcons[1].height - this.greenDigits.height) / 2,
                    17, this.greenDigits);
            // The highlight outline flashes with isBlinking: 200 ms on, then 200 ms off.
            if (isBlinking() && highlightIndex == 0) {
                g.drawRoundRect(0, 0, 120 - this.menuIcons[1].width / 2, 50,
                        this.menuIcons[1].width, this.menuIcons[1].height, 5, 5);
            }

            // Rows for entries 1 to 7 start 5 pixels below the first icon and repeat every 29
            // pixels (24 tall plus a 5 gap). Row i reads score index (i+1)*4+3; for example, i=0
            // reads index 7.
            int top2 = top + (50 + this.menuIcons[1].height + 5);
            for (int i = 0; i < 7; i++) {
                g.fillRect(15570403, 15, top2 + i * (24 + 5), 210, 24);
                g.drawImage(this.menuIcons[3 + i], 38,
                        top2 + i * (24 + 5) + (24 - this.menuIcons[3 + i].height) / 2,
                        20);
                drawNumber(g, "" + this.highScores[(i + 1) * 4 + 3], 120,
                        top2 + i * (24 + 5) + (24 - this.greenDigits.height) / 2,
                        17, this.greenDigits);
            }

            if (isBlinking() && highlightIndex > 0) {
                // For highlightIndex n of 1 or more, the outline uses icon 2+n and moves down by
                // (5 + icon height) for each row after the first.
                g.drawRoundRect(0, 0, 120 - this.menuIcons[2 + highlightIndex].width / 2, top2 + (5 + this.menuIcons[2 + highlightIndex].height) * (highlightIndex - 1), this.menuIcons[2 + highlightIndex].width, this.menuIcons[2 + highlightIndex].height, 5, 5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Draws the digits of s from a strip of ten glyphs, clipping each digit
    public static void drawNumber(Graphics2 g, String s, int x, int y, int anchor, Image image) {
        if (s == null) return;
        int len = s.length();
        // The image is a strip of ten equal-width glyphs for 0 to 9, so each glyph is a tenth of
        // the strip's width.
        int w = image.width / 10;
        int h = image.height;

        // The anchor bits match the MIDP Graphics values. 0x20 (bottom) and 2 (vertical centre)
        // move y up by all or half of the glyph height, and 1 (horizontal centre) and 8 (right)
        // move x left by half or all of the string width.
        if ((anchor & 0x20) == 32) {
            y -= h;
        } else if ((anchor & 2) == 2) {
            y -= h >> 1;
        }

        if ((anchor & 1) == 1) {
            // Example: a 100-wide strip gives w 10, so "42" centred at x 120 starts at x 110.
            x -= w * len >> 1;
        } else if ((anchor & 8) == 8) { // Right(8)
            x -= w * len;
        }

        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            int frameIndex = -1;
            // Any character other than a digit draws nothing but still takes up a glyph cell.
            if (c >= '0' && c <= '9') {
                frameIndex = c - '0';
            }
            if (frameIndex >= 0) {
                // The clip exposes one cell, and the strip is shifted left by frameIndex cells so
                // only that glyph shows. For '4' in the cell at x 110, the strip is drawn at 110 -
                // 40 = 70.
                g.setClip(x + w * i, y, w, h);
                try {
                    g.drawImage(image, x + w * i - frameIndex * w, y, 20);
                } catch (Exception e) {
                }
            }
        }
        // Clears the clip after all digits so that later drawing is not confined to the last cell.
        g.resetClip();
    }

    public final void drawMessage(Graphics2 g, String msg) {
        try {
            drawFrame(g);
            // The text is centred both ways (anchor 3) in the bottom band drawn by drawFrame, 37
            // pixels above the screen bottom.
            this.fontRenderer.drawString(g, msg, 120, 320 - 37, 3, 16776960, 0);
            // Shows soft-key icon 2 on the left only; drawMessageAlt differs only by also showing
            // icon 3 on the right.
            drawSoftKeys(g, 2, -1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawMessageAlt(Graphics2 g, String msg) {
        try {
            drawFrame(g);
            this.fontRenderer.drawString(g, msg, 120, 320 - 37, 3, 16776960, 0);
            drawSoftKeys(g, 2, 3, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void drawBackground(Graphics2 g) {
        try {
            g.fillRect(16036841, 0, 0, 240, 320);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawSoftKeyLabels(Graphics2 g) {
        try {
            // Both labels are fixed strings drawn one pixel above the bottom edge, at the left and
            // right edges, using the anchor flags in okY and exitY with the bottom bit added.
            this.fontRenderer.drawString(g, "\u786e\u5b9a", this.okX, 319,
                    this.okY | 0x20, 16776960, 0);
            this.fontRenderer.drawString(g, "\u9000\u51fa", this.exitX, 319,
                    this.exitY | 0x20, 16776960, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void drawSoftKeys(Graphics2 g, int leftKey, int rightKey, int type) {
        try {
            // Only type 0 draws anything. A key value of -1 leaves that side empty; any other
            // value indexes buttonIcons (0 to 3).
            if (type == 0) {
                if (leftKey != -1) {
                    g.drawImage(this.buttonIcons[leftKey], this.okX, 320,
                            this.okY | 0x20);
                }
                if (rightKey != -1) {
                    g.drawImage(this.buttonIcons[rightKey], this.exitX, 320,
                            this.exitY | 0x20);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public GameCanvas(TYApp _app) {
        try {
            this.app = _app;
            // 4 and 8 are the MIDP left and right anchor flags, which pin the soft keys to the two
            // screen edges.
            setFullScreenMode(true);
            this.okX = 0;
            this.exitX = 240;
            this.okY = 4;
            this.exitY = 8;
            // Requests the proportional face, plain style and small size (MIDP Font constants 64,
            // 0 and 8).
            this.fontRenderer = new FontRenderer(Font.getFont(64, 0, 8));
            // loadingBar must exist before the changeScene call at the end, which resets it.
            this.loadingBar = new LoadingBar(this);

            this.buttonIcons = new Image[4];
            for (int i = 0; i < this.buttonIcons.length; i++) {
                this.buttonIcons[i] = new Image("/sk" + i + ".png");
            }

            this.greenDigits = new Image("/num_green.png");
        
            this.sprites = new FrameAnimation();
            // The four arrow players share one loaded animation set and play actions 0 to 3. The
            // row button and the scrolling text screens draw them.
            this.sprites.load("/arrow.ad", null);
            this.arrowUp = new AnimationPlayer(this.sprites);
            this.arrowUp.setAction(0, true, true, false);
            this.arrowDown = new AnimationPlayer(this.sprites);
            this.arrowDown.setAction(1, true, true, false);
            this.arrowLeft = new AnimationPlayer(this.sprites);
            this.arrowLeft.setAction(2, true, true, false);
            this.arrowRight = new AnimationPlayer(this.sprites);
            this.arrowRight.setAction(3, true, true, false);

            // A null result means the store had no record 1 or could not be read. A zeroed table
            // (with zero level and score) is then written so that later runs find a record.
            byte[] data = readRecord("kitchen");
            if (data == null) {
                resetScores();
                writeRecord("kitchen", serializeScores());
            } else {
                loadScores(data);
            }

            this.textPager = new TextPager(this);
            // The sound player is created before the first scene, so that scene can already play
            // sounds; changeScene checks it for null anyway.
            soundPlayer = new SoundPlayer(this.soundFiles,
                    this.soundStates,
                    this.soundEnabled, false);

            // The game starts on SplashScene with parameter 0.
            changeScene(1, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before the first paint; otherwise paint's use of painter raises an exception that
     * is caught and printed.
     */
    public final void initPainter() {
        this.painter = new Graphics2();
    }

    public final void paint(Graphics g) {
        try {
            // Each paint wraps the scene's drawing between begin and end on the Graphics2 wrapper;
            // with no scene, only begin and end run.
            this.painter.begin(g);
            if (this.currentScene != null) {
                this.currentScene.paint(this.painter);
            }
            this.painter.end();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        try {
            // Each pass updates with the elapsed time, repaints and waits, then sleeps 15 ms. The
            // elapsed time runs from just before the previous repaint, so it covers painting and
            // the sleep; for example, a 20 ms paint plus the 15 ms sleep gives about 35.
            this.lastFrameTime = TimeUtil.currentTime();
            while (running) {
                updateScene((int) (TimeUtil.currentTime() - this.lastFrameTime));
                // Checked again so that a stop requested during the update ends the loop before
                // another repaint.
                if (!running) break;
                this.lastFrameTime = TimeUtil.currentTime();
                repaint();
                // serviceRepaints blocks until paint has run, so updating and painting never
                // overlap on this loop.
                serviceRepaints();
        
                TimeUtil.sleep(15L);
            }
            // Reached once running turns false; destroy then tears down the scene, the sound
            // player and the MIDlet.
            destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateScene(int deltaTime) {
        try {
            // While ignoreNextKey is set, the scene receives no updates until a key press clears
            // the flag.
            if (ignoreNextKey) return;

            if (this.currentScene != null) {
                this.currentScene.update(deltaTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void changeScene(int action, int param) {
        // Sounds are stopped, and the loading bar and key flags reset, before the old scene is
        // destroyed and garbage collected. This happens before the new scene is allocated, so a
        // key held during the switch does not act in the new scene.
        if (soundPlayer != null) {
            soundPlayer.stopAll();
        }
        this.loadingBar.reset();
        resetKeys();
        if (this.currentScene != null) {
            this.currentScene.destroy();
        }
        this.currentScene = null;
        TimeUtil.collectGarbage();
        // Action 1 builds SplashScene, 2 builds GameMenu and 3 builds LevelScreen; param is passed
        // unchanged to the new scene's constructor.
        switch (action) {
        case 1:
            this.currentScene = new SplashScene(this, param);
            break;
        case 2:
            this.currentScene = new GameMenu(this, param);
            break;
        case 3:
            this.currentScene = new LevelScreen(this, param);
            break;
        default:
            break;
        }
        // init runs before the forced repaint, so the scene is set up by the time paint first
        // reaches it.
        this.currentScene.init();
        repaint();
        serviceRepaints();
    }

    public final void destroy() {
        try {
            // Order: the scene first, then the sound player, then stopGame to end the loop, and
            // finally the MIDlet through app.
            this.currentScene.destroy();
            TimeUtil.collectGarbage();
            if (soundPlayer != null) {
                soundPlayer.close();
                soundPlayer = null;
            }
            stopGame();
            this.app.destroyApp(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void keyPressed(int keyCode) {
        // The swallowed press is not mapped to any flag.
        if (ignoreNextKey) {
            ignoreNextKey = false;
            return;
        }

        switch (keyCode) {
        // Each direction comes from a number key or a negative key code. Pressing one direction
        // clears the other three, so at most one direction is set at a time.
        case Canvas.KEY_NUM2:
        case -1:
            this.keyUp = true;
            this.keyRight = this.keyLeft = this.keyDown = false;
            break;
        case Canvas.KEY_NUM4:
        case -3:
            this.keyLeft = true;
            this.keyRight = this.keyUp = this.keyDown = false;
            break;
        case Canvas.KEY_NUM6:
        case -4:
            this.keyRight = true;
            this.keyUp = this.keyLeft = this.keyDown = false;
            break;
        case Canvas.KEY_NUM8:
        case -2:
            this.keyDown = true;
            this.keyRight = this.keyLeft = this.keyUp = false;
            break;
        case Canvas.KEY_NUM0:
            this.key0 = true;
            break;
        // Keys 1, 3, 7 and 9 are accepted but set nothing.
        case Canvas.KEY_NUM1:
            break;
        case Canvas.KEY_NUM3:
            break;
        case Canvas.KEY_NUM5:
            this.keyFire = true;
            break;
        case Canvas.KEY_NUM7:
            break;
        case Canvas.KEY_NUM9:
            break;
        case Canvas.KEY_POUND:
            this.keyHash = true;
            break;
        case Canvas.KEY_STAR:
            this.keyStar = true;
            break;
        // The two soft keys exclude each other in the same way as the directions.
        case -6:
            this.softLeft = true;
            this.softRight = false;
            break;
        case -7:
            this.softLeft = false;
            this.softRight = true;
            break;
        case -5:
            this.keyFire = true;
            break;
        default:
            break;
        }
    }

    public final void keyReleased(int keyCode) {
        // A release clears only the matching flag, except that releasing either soft key clears
        // both soft flags.
        switch (keyCode) {
        case Canvas.KEY_NUM2:
        case -1:
            this.keyUp = false;
            break;
        case Canvas.KEY_NUM4:
        case -3:
            this.keyLeft = false;
            break;
        case Canvas.KEY_NUM6:
        case -4:
            this.keyRight = false;
            break;
        case Canvas.KEY_NUM8:
        case -2:
            this.keyDown = false;
            break;
        case Canvas.KEY_NUM0:
            this.key0 = false;
            break;
        case Canvas.KEY_NUM1:
            break;
        case Canvas.KEY_NUM3:
            break;
        case Canvas.KEY_NUM5:
            this.keyFire = false;
            break;
        case Canvas.KEY_NUM7:
            break;
        case Canvas.KEY_NUM9:
            break;
        case Canvas.KEY_POUND:
            this.keyHash = false;
            break;
        case Canvas.KEY_STAR:
            this.keyStar = false;
            break;
        case -6:
            this.softLeft = false;
            this.softRight = false;
            break;
        case -7:
            this.softLeft = false;
            this.softRight = false;
            break;
        case -5:
            this.keyFire = false;
            break;
        default:
        }
    }

    public final void resetKeys() {
        this.key0 = false;
        this.keyHash = false;
        this.keyStar = false;
        this.keyLeft = false;
        this.keyRight = false;
        this.keyUp = false;
        this.keyDown = false;
        this.keyFire = false;
        this.softLeft = false;
        this.softRight = false;
    }

    public final void hideNotify() {
        try {
            pauseScene();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void showNotify() {
        try {
            resumeScene();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the pause on to the current scene; a null scene is skipped.
     */
    private void pauseScene() {
        if (this.currentScene != null) {
            this.currentScene.pause();
        }
    }

    private void resumeScene() {
        // Waits one second on the calling thread before the scene resumes, then forces a repaint
        // so the screen is redrawn at once.
        TimeUtil.sleep(1000L);
        if (this.currentScene != null) {
            this.currentScene.resume();
        }
        repaint();
        serviceRepaints();
    }

    public static boolean isBlinking() {
        // Example: at 450 ms the quotient is 2, giving false; at 650 ms it is 3, giving true. The
        // result flips every 200 ms.
        return (TimeUtil.currentTime() / 200L) % 2L != 0L;
    }

    /**
     * This also zeroes level and score, which are saved with the table.
     */
    public final void resetScores() {
        score = 0;
        level = 0;
        this.highScores = new int[32];
        for (int i = 0; i < 8; i++) {
            this.highScores[i * 4 + 0] = 0;
            this.highScores[i * 4 + 1] = 0;
            this.highScores[i * 4 + 2] = 0;
            this.highScores[i * 4 + 3] = 0;
        }
    }

    /**
     * Expects the 136-byte layout written by serializeScores. It replaces the whole table and also
     * overwrites level and score.
     */
    private void loadScores(byte[] data) {
        this.highScores = new int[32];
        for (int i = 0; i < 32; i++) {
            // Int i is read from bytes i*4 to i*4+3. ByteUtil.readInt must use the same byte order
            // as ByteUtil.intToBytes.
            this.highScores[i] = ByteUtil.readInt(data, i * 4);
        }
        level = ByteUtil.readInt(data, 128);
        score = ByteUtil.readInt(data, 132);
    }

    /**
     * 136 bytes: the 32 table ints at 0..127, level at 128..131 and score at 132..135.
     * loadScores reads the same offsets, so both methods must change together.
     */
    public final byte[] serializeScores() {
        byte[] data = new byte[136];
        byte[] temp = null;
        for (int i = 0; i < 32; i++) {
            // Each int becomes four bytes from ByteUtil.intToBytes, copied in the order returned.
            temp = ByteUtil.intToBytes(this.highScores[i]);
            data[i * 4 + 0] = temp[0];
            data[i * 4 + 1] = temp[1];
            data[i * 4 + 2] = temp[2];
            data[i * 4 + 3] = temp[3];
        }
        temp = ByteUtil.intToBytes(level);
        data[128] = temp[0];
        data[129] = temp[1];
        data[130] = temp[2];
        data[131] = temp[3];
        temp = ByteUtil.intToBytes(score);
        data[132] = temp[0];
        data[133] = temp[1];
        data[134] = temp[2];
        data[135] = temp[3];
        return data;
    }

    public final boolean isHighScore(int score) {
        // True as soon as the score strictly exceeds any stored score. Example: with stored scores
        // 10 to 80, 5 gives false and 15 gives true.
        for (int i = 0; i < 8; i++) {
            if (score > this.highScores[i * 4 + 3]) {
                return true;
            }
        }
        return false;
    }

    // Returns the slot holding the lowest of the current scores and the new one
    private int insertScore(int score) {
        // The eight stored scores and the candidate are sorted together; scores[0] is then the
        // value looked up.
        int[] scores = new int[9];

        for (int i = 0; i < 8; i++) {
            scores[i] = this.highScores[i * 4 + 3];
        }
        scores[8] = score;
        ByteUtil.sort(scores);
        // A candidate lower than all eight equals none of them, so the lookup gives -1.
        return 
            findScoreSlot(scores[0]);
    }

    public final int findScoreSlot(int scoreValue) {
        int index = -1;
        // With no break, the last matching slot wins. For example, if slots 5, 6 and 7 all hold 0,
        // findScoreSlot(0) returns 7; it returns -1 when no entry holds the value.
        for (int i = 0; i < 8; i++) {
            if (scoreValue == this.highScores[i * 4 + 3]) {
                index = i;
            }
        }
        return index;
    }

    public final void addScore(int[] record) {
        // record holds the four ints of one entry, score last. A slot of -1 leaves the table
        // unchanged.
        int slot = insertScore(record[3]);
        if (slot == -1) {
            return;
        }

        // The new entry overwrites the chosen slot, and then the table is re-sorted on the score
        // column.
        this.highScores[slot * 4 + 0] = record[0];
        this.highScores[slot * 4 + 1] = record[1];
        this.highScores[slot * 4 + 2] = record[2];
        this.highScores[slot * 4 + 3] = record[3];

        int[][] grid = new int[8][4];

        for (int i = 0; i < 8; i++) {
            grid[i][0] = this.highScores[i * 4 + 0];
            grid[i][1] = this.highScores[i * 4 + 1];
            grid[i][2] = this.highScores[i * 4 + 2];
            grid[i][3] = this.highScores[i * 4 + 3];
        }

        ByteUtil.sortByColumn(grid, 3);

        // stored in reverse order of the sorted rows
        this.highScores = new int[32];
        for (int i = 0; i < 32; i++) {
            // Entry e = i/4 takes field i%4 from sorted row 7-e; for example, i = 5 reads
            // grid[6][1].
            this.highScores[i] = grid[7 - i / 4][i % 4];
        }
    }

    private static byte[] readRecord(String storeName) {
        byte[] record = null;
        RecordStore recordStore = null;
        try {
            // Opening with create set makes an empty store when it is missing. getRecord(1) on an
            // empty store throws, which lands in the catch and returns null.
            recordStore = RecordStore.openRecordStore(storeName, true);
            record = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            return record;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                if (recordStore != null)
                    recordStore.closeRecordStore();
            } catch (Exception closeError) {
            }
        }
        return null;
    }

    public static final void writeRecord(String storeName, byte[] data) {
        try {
            RecordStore recordStore = RecordStore.openRecordStore(storeName, true);
            // In an empty store, addRecord creates record 1; after that, setRecord overwrites
            // record 1, so readRecord always finds the latest data there.
            if (recordStore.getNumRecords() == 0)
                recordStore.addRecord(data, 0, data.length);
            else {
                recordStore.setRecord(1, data, 0, data.length);
            }
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (Exception e) {
            // A failure is only printed, and the data stays unsaved.
            e.printStackTrace();
        }
    }

    public final void drawCredits(Graphics2 g) {
        int visibleLines, startIndex;
        String creditsText = "代理发行商\n示例出版\n\n开发商\n样本工作室(samplestudio)\n\n版本\n1.0.0\n\n客服电话\n0000-00000000\n\n客服邮箱\nsupport@mail.example\n\n样本工作室为功夫妙厨娘的软件著作权人\n\n样本工作室授权示例出版在中国大陆从事本游戏的商业运营。示例出版同时负责处理本游戏运营的相关客户服务和技术支持。";
        int lineHeight = this.fontRenderer.getLineHeight();
        int maxWidth = 220;
        // splitLines gives one pair of character offsets for each wrapped line, at most 220 pixels
        // wide, and substring uses each pair as start and end.
        int[][] lines = this.fontRenderer.splitLines(creditsText, maxWidth);

        // The text area is 280 pixels tall from y 20. Example: a line height of 14 gives 20
        // visible lines, and with 25 lines creditsScroll ranges from 0 to 5.
        if ((visibleLines = 280 / lineHeight) < lines.length) {
            startIndex = this.creditsScroll;
            for (int i = 0; i < visibleLines; i++) {
                this.fontRenderer.drawString(g, creditsText.substring(lines[(startIndex + i)][0], lines[(startIndex + i)][1]), 
                                      120, 20 + i * lineHeight, 17, 16776960, 0);
            }

            if (startIndex > 0) {
                this.arrowUp.draw(g, 120, 20, false, false);
            }
            if (startIndex + visibleLines < lines.length) {
                this.arrowDown.draw(g, 120, 300, false, false);
            }

            // Scrolling happens while drawing: each paint with a key held moves one line, so the
            // scroll speed follows the frame rate. Down is clamped to the last full page, and up
            // stops at 0.
            if (this.keyDown) {
                this.creditsScroll += 1;
                if (this.creditsScroll + visibleLines > lines.length) {
                    this.creditsScroll = (lines.length - visibleLines);
                }
            }

            if (this.keyUp && this.creditsScroll > 0)
                this.creditsScroll -= 1;
        } else {
            // When every line fits, all lines are drawn and creditsScroll is left as it is.
            for (int i = 0; i < lines.length; i++)
                this.fontRenderer.drawString(g, creditsText.substring(lines[i][0], lines[i][1]), 
                                      120, 20 + i * lineHeight, 17, 16776960, 0);
        }
    }

    public final void drawHelp(Graphics2 g) {
        // Same layout, clamping and scrolling as drawCredits, but using helpScroll and the help
        // string in Strings.menuItems[6].
        String helpText = Strings.menuItems[6];
        int lineHeight = this.fontRenderer.getLineHeight();
        int maxWidth = 220;
        int[][] lines = this.fontRenderer.splitLines(helpText, maxWidth);

        int visibleLines;
        int startIndex;

        if ((visibleLines = 280 / lineHeight) < lines.length) {
            startIndex = this.helpScroll;
            for (int i = 0; i < visibleLines; i++) {
                this.fontRenderer.drawString(g, helpText.substring(lines[(startIndex + i)][0], lines[(startIndex + i)][1]), 
                                      120, 20 + i * lineHeight, 17, 16776960, 0);
            }

            if (startIndex > 0) {
                this.arrowUp.draw(g, 120, 20, false, false);
            }
            if (startIndex + visibleLines < lines.length) {
                this.arrowDown.draw(g, 120, 300, false, false);
            }

            if (this.keyDown) {
                this.helpScroll += 1;
                if (this.helpScroll + visibleLines > lines.length) {
                    this.helpScroll = (lines.length - visibleLines);
                }
            }

            if (this.keyUp && this.helpScroll > 0)
                this.helpScroll -= 1;
        } else {
            for (int i = 0; i < lines.length; i++)
                this.fontRenderer.drawString(g, helpText.substring(lines[i][0], lines[i][1]), 
                                      120, 20 + i * lineHeight, 17, 16776960, 0);
        }
    }
}
