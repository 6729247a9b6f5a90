/*
 * Runs the menu scene as a state machine held in the inherited state field. State 0 asks about
 * sound, 1 loads resources one step per update, 2 shows the level map, 3 is the main menu with a
 * key prompt and an item carousel, 4 pages story text, 5 shows animated players over the map with
 * a win image, and 6 is the closing screen. update reads the canvas key flags, changes state and
 * usually clears the keys; render draws whichever state is current. While confirmExit is set it
 * overrides both, and inside state 3 choice selects a sub-page. releaseResources drops what
 * loadStep loaded.
 */
package unnamed;

public final class GameMenu extends GameScene {
    private Image lastImage = null;
    /**
     * Carousel index into miImages, kept within 0..6 and wrapping in both directions.
     */
    private int cursor = 0;
    /**
     * -1 while the carousel is active. Otherwise it names the open sub-page: 0 options, 1 scores,
     * 2 help, 3 credits, 4 exit question.
     */
    private int choice = -1;
    private boolean confirmExit = false;
    private int frame = 0;
    private Image backImage = null;
    /**
     * Selected row on the options page: 0 toggles sound with left or right, 1 leads to the score
     * reset question.
     */
    private int option = 0;
    /**
     * While set, the reset question is shown. resetDone then shows the success message until the
     * next fire or soft-left.
     */
    private boolean confirmingReset = false;
    private boolean resetDone = false;
    /**
     * 1 is the blinking key prompt and 2 the item carousel; set by enterMainMenu and by the fire
     * key.
     */
    private int phase;
    /**
     * Start of the current 200 ms interval in state 3.
     */
    private long stateStartTime;
    private Image keyImage = null;
    private Image miBackImage = null;
    private Image[] miImages = null;
    private Image db0Image = null;
    private Image dbcImage = null;
    private Image[] lsImages = null;
    private FrameAnimation adTop = null;
    private FrameAnimation adArrow = null;
    private AnimationPlayer adTopPlayer = null;
    private AnimationPlayer adArrowPlayer = null;
    /**
     * One overlay per map area. Render hides them as level reaches 3, 7, 11 and 15 in turn.
     */
    private final int[][] menuPositions = {{163, 179}, {149, 5}, {0, 0}, {85, 106}};
    /**
     * Sixteen map points. One coin is drawn per point already passed, and the markers sit on
     * pathPoints[level], so level must stay within 0..15.
     */
    private final int[][] pathPoints = {{63, 306}, {97, 299}, {131, 306}, {168, 296}, {146, 248},
                                        {155, 205}, {168, 168}, {161, 123}, {134, 89}, {99, 70},
                                        {73, 90}, {51, 120}, {41, 162}, {62, 188}, {73, 222},
                                        {108, 236}};
    private Image winImage = null;
    private FrameAnimation lihuaAd = null;
    private AnimationPlayer[] flowerPlayers = null;
    /**
     * x,y pairs for the five flower players: entry 2i is x and 2i+1 is y.
     */
    private int[] flowerPos = new int[10];
    private boolean[] flowerShown = null;
    /**
     * Time the last player was revealed; another one is shown every 2000 ms until flowerCount
     * reaches 5.
     */
    private long flowerTimer = 0L;
    private int flowerCount = 0;

    public GameMenu(GameCanvas gc, int initialState) {
        super(gc, initialState);
    }

    /**
     * Any nonzero target skips the sound prompt and goes straight to loading.
     */
    public final void onStart() {
        if (targetState != 0) {
            state = 1;
        }
    }

    public final void stopAudio() {
        if (GameCanvas.soundPlayer != null) {
            GameCanvas.soundPlayer.stop();
        }
        canvas.resetKeys();
    }

    public final void playAudio() {
        // Music stays off during the sound prompt, during loading and whenever sound is disabled.
        if (GameCanvas.soundPlayer != null && state != 1 && state != 0 && GameCanvas.soundOn) {
            GameCanvas.soundPlayer.play(GameCanvas.soundIdMenu, -1);
        }
        canvas.resetKeys();
    }

    public final void releaseResources() {
        // Clears every reference loadStep set on this scene before collecting, so a new load must
        // run before render can draw any state past 1.
        keyImage = null;
        miImages = null;
        miBackImage = null;
        db0Image = null;
        dbcImage = null;
        lsImages = null;
        adTop = null;
        adTopPlayer = null;
        adArrow = null;
        adArrowPlayer = null;
        backImage = null;
        flowerPlayers = null;
        lihuaAd = null;
        winImage = null;
        TimeUtil.collectGarbage();
    }

    public final void render(Graphics2 g) {
        try {
            // The exit question covers every state, matching update, which handles it first as
            // well.
            if (confirmExit) {
                g.fillRect(0, 0, 0, 240, 320);
                g.setColor(16777215);
                g.drawString("是否退出游戏", 120, 158, 33);
                g.drawString("并激活联网？", 120, 162, 17);
                canvas.drawSoftKeys(g, 2, 3, 0);
                return;
            }
            switch (this.state) {
                case 0:
                    g.fillRect(0, 0, 0, 240, 320);
                    g.setColor(16777215);
                    g.drawString(Strings.prompts[1], 120, 160, 33);
                    canvas.drawSoftKeys(g, 0, 1, 0);
                    break;
                case 1:
                    GameCanvas.drawBackground(g);
                    canvas.loadingBar.render(g, loadCounter);
                    break;
                case 2:
                    g.drawImage(lsImages[0], 0, 0, 20);
                    if (GameCanvas.level < 3) {
                        g.drawImage(lsImages[1], menuPositions[0][0], menuPositions[0][1], 20);
                    }
                    if (GameCanvas.level < 7) {
                        g.drawImage(lsImages[2], menuPositions[1][0], menuPositions[1][1], 20);
                    }
                    if (GameCanvas.level < 11) {
                        g.drawImage(lsImages[3], menuPositions[2][0], menuPositions[2][1], 20);
                    }
                    if (GameCanvas.level < 15) {
                        g.drawImage(lsImages[4], menuPositions[3][0], menuPositions[3][1], 20);
                    }
                    // At level 3, coins sit 5 pixels below points 0, 1 and 2, and both markers are
                    // drawn at point 3, the arrow 5 pixels above it.
                    for (int i = 0; i < GameCanvas.level; i++) {
                        g.drawImage(lsImages[5], pathPoints[i][0], pathPoints[i][1] + 5, 33);
                    }
                    adTopPlayer.draw(g, pathPoints[GameCanvas.level][0], pathPoints[GameCanvas.level][1], false, false);
                    adArrowPlayer.draw(g, pathPoints[GameCanvas.level][0], pathPoints[GameCanvas.level][1] - 5, false, false);
                    canvas.drawSoftKeys(g, 2, 3, 0);
                    break;
                case 3:
                    g.fillRect(0, 0, 0, 240, 320);
                    drawBackOverlay(g);
                    // Phase 1 draws the key prompt only on blink frames. Phase 2 draws the current
                    // item on its plate, with arrows 2 pixels outside the plate's edges.
                    if (phase == 1) {
                        if (GameCanvas.isBlinking()) {
                            g.drawImage(keyImage, 120, 305, 3);
                        }
                    } else if (phase == 2) {
                        g.drawImage(miBackImage, 120, 305, 3);
                        g.drawImage(miImages[cursor], 120, 305, 3);
                        canvas.arrowLeft.draw(g, 120 - miBackImage.width / 2 - 2, 305, false, false);
                        canvas.arrowRight.draw(g, 120 + miBackImage.width / 2 + 2, 305, false, false);
                    }
                    // Sub-pages draw over the menu. The exit and options pages use soft-key set
                    // 2,3, while scores, help and credits show only the right key.
                    if (choice == 2 || choice == 3 || choice == 1 || choice == 0 || choice == 4) {
                        if (choice == 0 || choice == 4) {
                            if (choice == 4) {
                                g.fillRect(0, 0, 0, 240, 320);
                                g.setColor(16777215);
                                g.drawString("是否退出游戏？", 120, 158, 33);
                                canvas.drawSoftKeys(g, 2, 3, 0);
                            } else {
                                GameCanvas.drawBackground(g);
                                canvas.drawRowButton(g, option, false);
                                canvas.drawSoftKeys(g, 2, 3, 0);
                                if (confirmingReset) {
                                    canvas.drawMessageAlt(g, Strings.prompts[5]);
                                } else if (resetDone) {
                                    canvas.drawMessage(g, "重置成功！");
                                }
                            }
                        } else {
                            if (choice == 1) {
                                canvas.drawHighScores(g, -1);
                            } else if (choice == 2) {
                                GameCanvas.drawBackground(g);
                                canvas.drawHelp(g);
                                g.resetClip();
                            } else if (choice == 3) {
                                GameCanvas.drawBackground(g);
                                canvas.drawCredits(g);
                                g.resetClip();
                            }
                            canvas.drawSoftKeys(g, -1, 3, 0);
                        }
                    }
                    break;
                case 4:
                    g.drawImage(db0Image, 0, 0, 20);
                    g.drawImage(dbcImage, 120, 0, 17);
                    canvas.drawFrame(g);
                    canvas.textPager.draw(g);
                    break;
                case 5:
                    g.drawImage(lsImages[0], 0, 0, 20);
                    // Only players already revealed by update are drawn, each at its own random
                    // position.
                    for (int i = 0; i < 5; i++) {
                        if (flowerShown[i]) {
                            flowerPlayers[i].draw(g, flowerPos[2 * i], flowerPos[2 * i + 1], false, false);
                        }
                    }
                    g.drawImage(winImage, 0, 320, 36);
                    canvas.drawSoftKeys(g, 2, -1, 0);
                    break;
                case 6:
                    g.fillRect(0, 0, 0, 240, 320);
                    g.drawImage(lastImage, 120, 160, 3);
                    canvas.fontRenderer.drawString(g, "更多精彩游戏", 120, 160 - canvas.fontRenderer.getHeight(), 33, 16777215, -1);
                    canvas.fontRenderer.drawString(g, "尽在游戏频道", 120, 160, 33, 16777215, -1);
                    canvas.fontRenderer.drawString(g, "wap.portal.example", 120, 160 + canvas.fontRenderer.getHeight(), 33, 16777215, -1);
                    canvas.drawSoftKeyLabels(g);
            }
        } catch (Exception e) {
            TimeUtil.log(new StringBuffer().append("menu render error at ").append(this.state).toString());
            e.printStackTrace();
        }
    }

    /**
     * Resets the carousel and enters the main menu. atKeyPrompt=true begins at the key prompt, false
     * goes straight to the item choice.
     */
    private void enterMainMenu(boolean atKeyPrompt) {
        cursor = 0;
        frame = 0;
        stateStartTime = System.currentTimeMillis();
        state = 3;
        if (atKeyPrompt) {
            phase = 1;
        } else {
            phase = 2;
        }
        GameCanvas.soundPlayer.play(GameCanvas.soundIdMenu, -1);
    }

    private void drawBackOverlay(Graphics2 g) {
        try {
            g.drawImage(backImage, 0, 0, 20);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void update(int delta) {
        // While the exit question is up, soft-left hands the app's link to the platform and
        // soft-right dismisses it. No other input reaches the states.
        if (confirmExit) {
            if (canvas.softLeft) {
                canvas.app.WebRequest(canvas.app.url);
            } else if (canvas.softRight) {
                confirmExit = false;
            }
            canvas.resetKeys();
            return;
        }
        switch (state) {
            case 0:
                // Soft-left turns sound on and soft-right turns it off; both start loading. If
                // both flags are set, soft-right wins because it is checked last.
                if (canvas.softLeft) {
                    state = 1;
                    GameCanvas.soundOn = true;
                }
                if (canvas.softRight) {
                    state = 1;
                    GameCanvas.soundOn = false;
                }
                canvas.resetKeys();
                return;
            case 1:
                loadStep(delta);
                break;
            case 2:
                adArrowPlayer.update(delta);
                adTopPlayer.update(delta);
                // On the map, right goes back to the menu. Left or fire starts scene 3,
                // returning before the key reset.
                if (canvas.softRight) {
                    enterMainMenu(false);
                    canvas.resetKeys();
                    return;
                }
                if (canvas.softLeft || canvas.keyFire) {
                    canvas.changeScene(3, 0);
                    return;
                }
                return;
            case 3:
                // Every 200 ms, frame flips between 0 and 1 and the interval restarts.
                if (System.currentTimeMillis() - stateStartTime >= 200) {
                    frame ^= 1;
                    stateStartTime = System.currentTimeMillis();
                }
                if (phase == 1) {
                    // At the key prompt only fire advances to the item choice.
                    if (canvas.keyFire) {
                        canvas.resetKeys();
                        phase = 2;
                    }
                } else {
                    // The arrow animations advance only outside the key prompt.
                    canvas.arrowLeft.update(delta);
                    canvas.arrowRight.update(delta);
                    canvas.arrowUp.update(delta);
                    canvas.arrowDown.update(delta);
                }
                if (phase == 2) {
                    // With no sub-page open, left and right wrap the cursor: left from 0 gives 6,
                    // and right from 6 gives 0.
                    if (choice == -1) {
                        if (canvas.keyLeft) {
                            cursor--;
                            if (cursor < 0) {
                                cursor = 6;
                            }
                        } else if (canvas.keyRight) {
                            cursor++;
                            if (cursor >= 7) {
                                cursor = 0;
                            }
                        } else if (canvas.softLeft || canvas.keyFire) {
                            // Item 0 goes to the map once any level is reached, otherwise to the
                            // first story text, which leads to the map when done. Item 1 raises
                            // the exit question. The other items open sub-pages, resetting their
                            // scroll or option first.
                            switch (cursor) {
                                case 0:
                                    if (GameCanvas.level >= 1) {
                                        state = 2;
                                        break;
                                    }
                                    state = 4;
                                    canvas.textPager.setText(Strings.storyTexts[0], false);
                                    break;
                                case 1:
                                    confirmExit = true;
                                    break;
                                case 2:
                                    choice = 1;
                                    break;
                                case 3:
                                    option = 0;
                                    confirmingReset = false;
                                    choice = 0;
                                    break;
                                case 4:
                                    canvas.helpScroll = 0;
                                    choice = 2;
                                    break;
                                case 5:
                                    canvas.creditsScroll = 0;
                                    choice = 3;
                                    break;
                                case 6:
                                    choice = 4;
                                    break;
                                default:
                                    break;
                            }
                        }
                        canvas.resetKeys();
                        return;
                    }
                    // Branches that break fall through to the key reset after the switch; those
                    // that return leave the key flags set for the next update.
                    if (choice == 2 || choice == 3 || choice == 1 || choice == 0 || choice == 4) {
                        if (canvas.softRight) {
                            // Right first cancels a pending reset question, and otherwise closes
                            // the page. While the success message shows, right is ignored.
                            if (choice == 0 && confirmingReset) {
                                confirmingReset = false;
                                break;
                            } else if (!resetDone) {
                                choice = -1;
                                break;
                            } else {
                                return;
                            }
                        } else if (canvas.softLeft || canvas.keyFire) {
                            // Confirming on the exit page moves to the closing screen.
                            if (choice == 4) {
                                state = 6;
                                canvas.resetKeys();
                                return;
                            }
                            if (choice == 0) {
                                // A confirmed reset clears the scores, saves them under the record
                                // name used for scores and shows the success message. The next
                                // fire or soft-left only clears that message.
                                if (confirmingReset) {
                                    canvas.resetScores();
                                    GameCanvas.writeRecord("kitchen", canvas.serializeScores());
                                    canvas.resetKeys();
                                    confirmingReset = false;
                                    resetDone = true;
                                    return;
                                }
                                if (resetDone) {
                                    resetDone = false;
                                    break;
                                } else {
                                    // On the sound row, fire does nothing; on the reset row it
                                    // asks for confirmation.
                                    if (option == 0) {
                                        return;
                                    }
                                    if (option == 1) {
                                        confirmingReset = true;
                                        break;
                                    }
                                }
                            }
                        } else if (canvas.keyUp || canvas.keyDown) {
                            if (choice == 0) {
                                // Up or down swaps between the two rows.
                                option ^= 1;
                                break;
                            }
                        } else if ((canvas.keyLeft || canvas.keyRight) && choice == 0) {
                            // Left or right toggles sound only on row 0, and starts or stops the
                            // menu music to match.
                            if (option == 0) {
                                GameCanvas.soundOn = !GameCanvas.soundOn;
                                if (GameCanvas.soundOn) {
                                    GameCanvas.soundPlayer.play(GameCanvas.soundIdMenu, -1);
                                } else {
                                    GameCanvas.soundPlayer.stop();
                                }
                            }
                            break;
                        }
                    }
                }
                return;
            case 4:
                canvas.textPager.update(delta);
                // When the pager reports done, the map is shown.
                if (canvas.textPager.done) {
                    state = 2;
                    return;
                }
                return;
            case 5:
                // One more player is revealed at most every 2000 ms, so all five show about 10
                // seconds after the timer was set.
                if (flowerCount < 5 && TimeUtil.currentTime() - flowerTimer >= 2000) {
                    flowerTimer = TimeUtil.currentTime();
                    flowerShown[flowerCount] = true;
                    flowerCount++;
                }
                for (int i = 0; i < 5; i++) {
                    if (flowerShown[i]) {
                        flowerPlayers[i].update(delta);
                        // A player whose action has ended restarts with a random action 0 or 1 at
                        // a new random position.
                        if (!flowerPlayers[i].playing) {
                            flowerPlayers[i].setAction(ByteUtil.randomInt(0, 1), true, false, false);
                            flowerPos[2 * i] = ByteUtil.randomInt(20, 220);
                            flowerPos[2 * i + 1] = ByteUtil.randomInt(20, 300);
                        }
                    }
                }
                // Starting over clears score and level, saves them, and returns to the main
                // menu.
                if (canvas.softLeft) {
                    GameCanvas.score = 0;
                    GameCanvas.level = 0;
                    GameCanvas.writeRecord("kitchen", canvas.serializeScores());
                    enterMainMenu(false);
                    canvas.resetKeys();
                    return;
                }
                return;
            case 6:
                // Right ends the game. Left hands the link to the platform, which also destroys
                // the canvas.
                if (canvas.softRight) {
                    canvas.destroy();
                } else if (canvas.softLeft) {
                    canvas.app.WebRequest(canvas.app.url);
                }
                return;
            default:
                return;
        }
        // Reached only by cases that break: loading, and the state 3 sub-page paths that break.
        canvas.resetKeys();
    }

    // Loads the menu resources one step per call; the counter also drives the loading bar.
    private void loadStep(int step) {
        // Counts with no case only advance the counter, so the loads are spread over many calls.
        // The load finishes on the call that takes the counter to 79.
        loadCounter++;
        switch (loadCounter) {
            case 4:
                keyImage = new Image("/key.png");
                break;
            case 5:
                miImages = new Image[7];
                for (int i = 0; i < 7; i++) {
                    miImages[i] = new Image(new StringBuffer().append("/mi").append(i).append(".png").toString());
                }
                break;
            case 11:
                miBackImage = new Image("/miback.png");
                break;
            case 12:
                db0Image = new Image("/db0.png");
                break;
            case 13:
                canvas.panelImage = new Image("/dbf.png");
                break;
            case 14:
                dbcImage = new Image("/dbc2.png");
                break;
            case 15:
                lsImages = new Image[6];
                for (int i = 0; i < 6; i++) {
                    lsImages[i] = new Image(new StringBuffer().append("/ls").append(i).append(".png").toString());
                }
                break;
            case 21:
                adTop = new FrameAnimation();
                adTop.load("/zhishiguang.ad", null);
                break;
            case 22:
                adTopPlayer = new AnimationPlayer(adTop);
                adTopPlayer.setAction(0, true, true, false);
                break;
            case 23:
                adArrow = new FrameAnimation();
                adArrow.load("/zhishijiantou.ad", null);
                break;
            case 24:
                adArrowPlayer = new AnimationPlayer(adArrow);
                adArrowPlayer.setAction(0, true, true, false);
                break;
            case 62:
                backImage = new Image("/be.png");
                break;
            case 64:
                canvas.loadMenuIcons();
                break;
            case 66:
                lihuaAd = new FrameAnimation();
                // If the resource is in the mode that takes caller images, its image count must be
                // at most 12, or load returns early and leaves the animation empty.
                Image[] parts = new Image[12];
                for (int i = 0; i < 12; i++) {
                    parts[i] = new Image(new StringBuffer().append("/p").append(i).append(".png").toString());
                }
                lihuaAd.load("/lihua.ad", parts);
                break;
            case 70:
                // All five players share the single lihuaAd animation and start hidden.
                flowerPlayers = new AnimationPlayer[5];
                flowerShown = new boolean[5];
                for (int i = 0; i < 5; i++) {
                    flowerPlayers[i] = new AnimationPlayer(lihuaAd);
                    flowerPlayers[i].setAction(ByteUtil.randomInt(0, 1), true, false, false);
                    flowerPos[2 * i] = ByteUtil.randomInt(20, 220);
                    flowerPos[2 * i + 1] = ByteUtil.randomInt(20, 300);
                    flowerShown[i] = false;
                }
                flowerTimer = TimeUtil.currentTime();
                break;
            case 71:
                winImage = new Image("/allwin.png");
                lastImage = new Image("/last.png");
                break;
        }
        // A target of 3 or 1 enters the menu, with 1 starting at the key prompt. A target of 5
        // restarts the reveal sequence, 0 enters at the key prompt, and any other target becomes
        // the state directly.
        if (loadCounter > 78) {
            loadCounter = 0;
            if (targetState != 0) {
                state = targetState;
                if (state == 3) {
                    enterMainMenu(false);
                } else if (state == 5) {
                    flowerCount = 0;
                    // A fresh array hides all five players again, so the reveal starts over from
                    // the first.
                    flowerShown = new boolean[5];
                    for (int i = 0; i < 5; i++) {
                        flowerShown[i] = false;
                    }
                    flowerTimer = TimeUtil.currentTime();
                } else if (state == 1) {
                    enterMainMenu(true);
                }
            } else {
                enterMainMenu(true);
            }
            // enterMainMenu already sets state 3, so any finished load that reaches here plays the
            // menu music.
            if (state != 1 && state != 0) {
                GameCanvas.soundPlayer.play(GameCanvas.soundIdMenu, -1);
            }
        }
    }
}
