/*
 * Runs one level as a scene, with update and render both switching on the inherited state field.
 * The states are loading (0), the ready-go intro (1), play (2), the pause menu (3), the win and
 * lose banners (4, 5), the score tally (6), story text (7), high scores (8), the tutorial (9) and
 * an interlude (10). During play a 6x7 grid holds cards. Firing takes the leftmost card of the
 * cursor row; the row then slides left, the vacated column drops down, and the card travels into
 * one of columnCount slots. When every slot is filled, matching cards are cleared, otherwise they
 * are pushed into the bottom of the leftmost columns. Running out of time or overflowing a column
 * loses, an empty board wins, and the tally updates GameCanvas.score and level before saving.
 */
package unnamed;

import java.io.DataInputStream;

public final class LevelScreen extends GameScene {
  private Image pauseImage = null;
  /**
   * Bonus and points for the tally screen, recomputed from the level and the board in state 6 and
   * added to GameCanvas.score only on the final confirm.
   */
  private int bonus = 0;
  private int points = 0;
  /**
   * Level countdown created at load step 55 with 150 seconds. It drives the bar length and the
   * character's mood, and when it finishes with cards still on the board the level is lost.
   */
  private CountdownTimer progressBar = null;
  private FrameAnimation readyGoAd = null;
  private AnimationPlayer readyGoPlayer = null;
  private Image ftImage = null;
  private Image backgroundImage = null;
  /**
   * Pickup animation drawn at the cursor cell; its end, not the key press itself, triggers
   * pickCard.
   */
  private FrameAnimation pingdiguoAd = null;
  private AnimationPlayer pingdiguoPlayer = null;
  /**
   * True from an accepted fire press until the pickup animation stops, which blocks further fire
   * presses.
   */
  public boolean dropping = false;
  /**
   * First empty x in the cursor row, as found by findFirstEmptyX.
   */
  private int firstEmptyX = 0;
  /**
   * Row 0 is the bottom and 6 the top; the cursor's screen Y is 276 - cursorRow * 30.
   */
  private int cursorRow = 0;
  // [x][y][card, state, screenX, screenY]
  public int[][][] grid = new int[6][7][4];
  /**
   * Highlighted pause menu entry, 0 to 4, wrapping at both ends.
   */
  private int menuIndex = 0;
  /**
   * 0 means no submenu. 1 and 4 show confirm prompts that change scene, 2 toggles sound with
   * left/right, and 3 shows scrolling help.
   */
  private int submenuState = 0;
  /**
   * Set only on level 0. It stays true through tutorial steps 0 to 3 so that the first card taken
   * reopens the tutorial, and is cleared after step 4.
   */
  private boolean tutorialPending = false;
  private int tutorialStep = 0;
  /**
   * One entry per slot, [card, phase, x, y], sized columnCount by resetFallingCards, with card -1
   * for an unused slot. Phase 0 moves left to x 15, phase 4 moves down to y 290, phase 1 moves
   * right to the slot's landing x, and phase 2 has landed.
   */
  private int[][] fallingCards = null;
  /**
   * Number of landed slot cards. Since only one card is in flight at a time, it is also the index
   * pickCard fills next.
   */
  private int fallenCount = 0;
  /**
   * False while a card is being taken or is in flight; it must be true for a fire press to be
   * accepted.
   */
  private boolean canSpawn = true;
  /**
   * Slot count per level: 3 below level 3, 4 for levels 3 to 10, 5 from level 11.
   */
  private int columnCount = 3;
  /**
   * Pixels a slot card moves per update call; the value is not scaled by delta.
   */
  public int fallSpeed = 30;
  /**
   * Pixels per update call for the row and column slide animations.
   */
  public int shiftSpeed = 10;
  /**
   * True while the clear effect plays after a full set of matching slot cards.
   */
  private boolean clearing = false;
  private FrameAnimation xiaochuAd = null;
  private AnimationPlayer xiaochuPlayer = null;
  /**
   * True while the effect that follows a clear plays; when it ends, an empty board wins the level.
   */
  private boolean daruShowing = false;
  private FrameAnimation daruAd = null;
  private AnimationPlayer daruPlayer = null;
  private FrameAnimation donghuaAd = null;
  private AnimationPlayer donghuaPlayer = null;
  private Image[] tbImages = null;
  /**
   * Origin of the timer bar images; the character is drawn relative to it.
   */
  private int boardX = 80;
  private int boardY = 43;
  private FrameAnimation renAd = null;
  private AnimationPlayer renPlayer = null;
  /**
   * Horizontal position of the win/lose banner. It grows by 40 per update up to 240, so the slide
   * takes 6 calls.
   */
  private int slideOffset = 0;
  private Image winImage = null;
  private Image loseImage = null;
  /**
   * Tally sub-state: 0 shows only the board, 1 while the number reveal runs, 2 when the reveal is
   * done and waiting for confirmation.
   */
  private int resultState = 0;
  private Image scoreboardImage = null;
  private Image caiImage = null;
  private Image caimingImage = null;
  private Image showtitleImage = null;
  private Image db2Image = null;
  private Image dbc1Image = null;
  private Image db0Image = null;
  private Image dbc2Image = null;
  /**
   * High-score rank passed to drawHighScores; it stays -1 unless a losing score qualified.
   */
  private int scoreRank = -1;
  /**
   * In state 7, true once the story text has finished, which switches to the prompt and its
   * soft-key choices.
   */
  private boolean levelReady = false;
  /**
   * True while the row cards slide left after a take; fire is refused until both this and
   * columnSettling clear.
   */
  public boolean rowShifting = false;
  public boolean columnSettling = false;

  public final void onStart() {
  }

  /**
   * Pauses only from play (state 2), with the same steps as the soft-right press in update: stop
   * music, pause the countdown and open the menu at its first entry.
   */
  public final void stopAudio() {
    if (this.state == 2) {
      GameCanvas.soundPlayer.stop();
      this.state = 3;
      this.progressBar.pause();
      this.menuIndex = 0;
      this.submenuState = 0;
      this.canvas.resetKeys();
    }
  }

  public final void playAudio() {
  }

  /**
   * Drops references to the level's images, animations, grid and timer, and resets the menu index
   * and TimeUtil.
   */
  public final void releaseResources() {
    this.ftImage = null;
    this.backgroundImage = null;
    this.pingdiguoAd = null;
    this.pingdiguoPlayer = null;
    this.grid = null;
    this.tbImages = null;
    this.progressBar = null;
    this.readyGoAd = null;
    this.readyGoPlayer = null;
    this.xiaochuAd = null;
    this.xiaochuPlayer = null;
    this.daruAd = null;
    this.daruPlayer = null;
    this.donghuaAd = null;
    this.donghuaPlayer = null;
    this.renAd = null;
    this.renPlayer = null;
    this.winImage = null;
    this.loseImage = null;
    this.scoreboardImage = null;
    this.caiImage = null;
    this.caimingImage = null;
    this.showtitleImage = null;
    this.db2Image = null;
    this.dbc1Image = null;
    this.db0Image = null;
    this.dbc2Image = null;
    this.menuIndex = 0;
    TimeUtil.reset();
  }

  /**
   * Each state draws its own layers. Most start with the level background and board so overlays
   * appear on top of the paused game.
   */
  public final void render(Graphics2 g) {
    switch (this.state) {
    case 0:
      GameCanvas.drawBackground(g);
      this.canvas.loadingBar.render(g, this.loadCounter);
      break;
    case 1:
      this.drawBackground(g);
      this.drawBoard(g);
      this.readyGoPlayer.draw(g, 120, 160, false, false);
      break;
    case 2:
      this.drawBackground(g);
      this.drawBoard(g);
      break;
    // drawMenu first repaints the shared background, so the board drawn just before it is covered
    // by the menu.
    case 3:
      this.drawBackground(g);
      this.drawBoard(g);
      this.drawMenu(g);
      break;
    case 4:
    case 5:
      this.drawBackground(g);
      this.drawBoard(g);
      g.fillTranslucentRect(0, 0, 240, 320, -1627389952);

      // The banner is drawn at slideOffset, which update raises from 0 to 240, so it slides in
      // across the screen.
      try {
        if (this.state == 4) {
          g.drawImage(this.winImage, this.slideOffset, 160, 10);
        }

        if (this.state == 5) {
          g.drawImage(this.loseImage, this.slideOffset, 160, 10);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.canvas.drawSoftKeys(g, 2, -1, 0);
      break;
    case 6:
      this.drawBackground(g);
      this.drawBoard(g);
      // Before the tally starts, only the board is shown.
      if (this.resultState == 0) {
        return;
      }

      int total;
      // While the reveal runs, points and bonus are recomputed from the board and level each
      // frame, so the shown figures match what update adds later. At level 4 the bonus is 1000 + 4
      // * 200 = 1800.
      if (this.resultState == 1) {
        try {
          GameCanvas.drawBackground(g);
          g.drawImage(this.showtitleImage, 120, 20, 17);
          g.drawImage(this.scoreboardImage, 120, 48, 17);
          g.drawImage(this.caiImage, 120, 100, 3);
          g.drawImage(this.caimingImage, 120, 150, 17);
          this.points = this.countPlacedCards() * 10;
          this.bonus = 1000 + GameCanvas.level * 200;
          // The reveal clip is applied before each number, and the full 240x320 clip is restored
          // after the block.
          g.applyRevealClip();
          GameCanvas.drawNumber(g, "" + this.points, 147, 186, 17, this.canvas.greenDigits);
          g.applyRevealClip();
          GameCanvas.drawNumber(g, "" + this.bonus, 147, 214, 17, this.canvas.greenDigits);
          g.applyRevealClip();
          total = GameCanvas.score + this.bonus + this.points;
          GameCanvas.drawNumber(g, "" + total, 147, 240, 17, this.canvas.greenDigits);
        } catch (Exception e) {
          e.printStackTrace();
        }

        g.setClip(0, 0, 240, 320);
      } else {
        try {
          GameCanvas.drawBackground(g);
          g.drawImage(this.showtitleImage, 120, 20, 17);
          g.drawImage(this.scoreboardImage, 120, 48, 17);
          g.drawImage(this.caiImage, 120, 100, 3);
          g.drawImage(this.caimingImage, 120, 150, 17);
          g.applyRevealClip();
          GameCanvas.drawNumber(g, "" + this.points, 147, 186, 17, this.canvas.greenDigits);
          g.applyRevealClip();
          GameCanvas.drawNumber(g, "" + this.bonus, 147, 214, 17, this.canvas.greenDigits);
          g.applyRevealClip();
          total = GameCanvas.score + this.bonus + this.points;
          GameCanvas.drawNumber(g, "" + total, 147, 240, 17, this.canvas.greenDigits);
        } catch (Exception e) {
          e.printStackTrace();
        }

        this.canvas.drawSoftKeys(g, 2, -1, 0);
      }
      break;
    // Story text after a loss. When levelReady is set, the pager is replaced by prompts[4], whose
    // soft keys update handles.
    case 7:
      this.drawBackground(g);
      this.drawBoard(g);

      try {
        g.drawImage(this.db2Image, 0, 0, 20);
        g.drawImage(this.dbc1Image, 120, 0, 17);
        this.canvas.drawFrame(g);
        if (this.levelReady) {
          this.canvas.drawMessageAlt(g, Strings.prompts[4]);
        } else {
          this.canvas.textPager.draw(g);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
      break;
    // scoreRank is set in state 5 when the score qualified.
    case 8:
      GameCanvas.drawBackground(g);
      this.canvas.drawHighScores(g, this.scoreRank);
      this.canvas.drawSoftKeys(g, 2, -1, 0);
      break;
    // Tutorial overlay, reached on level 0, which is one of the levels that loads dbc2Image.
    case 9:
      this.drawBackground(g);
      this.drawBoard(g);

      try {
        g.drawImage(this.dbc2Image, 120, 0, 17);
        this.canvas.drawFrame(g);
      } catch (Exception e) {
        e.printStackTrace();
      }

      this.canvas.textPager.draw(g);
      break;
    // Interlude shown after finishing level 2 or 10; load steps 59 and 60 load db0Image and
    // dbc2Image for exactly those levels.
    case 10:
      this.drawBackground(g);
      this.drawBoard(g);

      try {
        g.drawImage(this.db0Image, 0, 0, 20);
        g.drawImage(this.dbc2Image, 120, 0, 17);
        this.canvas.drawFrame(g);
        this.canvas.textPager.draw(g);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  /**
   * Called only in state 2, so the countdown is ticked only during normal play. Running out with
   * an empty board does not lose here.
   */
  private void updateTimer(int delta) {
    this.progressBar.tick(delta);
    if (this.progressBar.finished && this.countPlacedCards() > 0) {
      this.progressBar.pause();
      this.slideOffset = 0;
      this.state = 5;
    }
  }

  /**
   * Per-frame game animation shared by every state that shows a live board. It keeps the
   * character, the pickup, the slides and the slot cards moving even while overlays are up.
   */
  private void updateGame(int delta) {
    this.renPlayer.update(delta);
    // the character's mood follows the remaining time
    if (this.renPlayer.action == 0) {
      // With the 150-second timer, 75 seconds left gives 75 * 100 / 150 = 50, which switches to
      // action 1; 45 seconds left gives 30, which switches to action 2.
      if (this.progressBar.getRemainingSeconds() * 100 / this.progressBar.durationSec <= 50) {
        this.renPlayer.setAction(1, true, true, false);
      }
    } else if (this.renPlayer.action == 1 && this.progressBar.getRemainingSeconds() * 100 / this.progressBar.durationSec <= 30) {
      this.renPlayer.setAction(2, true, true, false);
    }

    this.donghuaPlayer.update(delta);
    if (this.dropping) {
      this.pingdiguoPlayer.update(delta);
      if (!this.pingdiguoPlayer.playing) {
        this.dropping = false;
        this.pingdiguoPlayer.setAction(0, true, false, false);
        // The card is taken only when the pickup animation has finished playing.
        this.pickCard();
      }
    }

    // Row and column slides are advanced before slot cards. A card landing can therefore re-enable
    // spawning in the same frame the board finishes settling.
    this.updateShifting();
    this.updateFallingCards(delta);
  }

  /**
   * Cases that break fall through to the resetKeys call after the switch; cases that return leave
   * key handling to their own code.
   */
  public final void update(int delta) {
    switch (this.state) {
    case 0:
      this.loadLevelAssets();
      break;
    case 1:
      this.updateGame(delta);
      this.readyGoPlayer.update(delta);
      // When ready-go ends, play starts and the countdown resumes. On level 0 the tutorial takes
      // over before any input is read.
      if (!this.readyGoPlayer.playing) {
        this.state = 2;
        this.progressBar.resume();
        if (this.tutorialPending) {
          this.state = 9;
          this.canvas.textPager.setText(Strings.tutorialTexts[0], true);
          return;
        }
      }
      return;
    case 2:
      this.updateGame(delta);
      this.updateTimer(delta);
      // Soft right pauses: music stops, the countdown freezes and the menu opens at its first
      // entry.
      if (this.canvas.softRight) {
        GameCanvas.soundPlayer.stop();
        this.state = 3;
        this.progressBar.pause();
        this.menuIndex = 0;
        this.submenuState = 0;
        this.canvas.resetKeys();
        return;
      }

      // Down lowers the row index (row 0 is the bottom) and moves the cursor to that row's first
      // empty cell.
      if (this.canvas.keyDown) {
        // Cursor moves are ignored while canSpawn is false, since the take in progress works on
        // cursorRow and firstEmptyX.
        if (this.canSpawn) {
          if (this.cursorRow > 0) {
            --this.cursorRow;
          }

          this.firstEmptyX = this.findFirstEmptyX(this.cursorRow);
        }

        this.canvas.resetKeys();
        return;
      }

      if (this.canvas.keyUp) {
        if (this.canSpawn) {
          if (this.cursorRow < 6) {
            ++this.cursorRow;
          }

          this.firstEmptyX = this.findFirstEmptyX(this.cursorRow);
        }

        this.canvas.resetKeys();
        return;
      }

      // A take starts only when no pickup or slide is running, no card is in flight and a slot is
      // still free.
      if (this.canvas.keyFire) {
        if (!this.dropping && !this.columnSettling && !this.rowShifting && this.canSpawn && this.fallenCount < this.columnCount) {
          this.dropping = true;
          this.canSpawn = false;
        }

        this.canvas.resetKeys();
        return;
      }

      if (this.canvas.keyHash) {
        return;
      }

      if (this.canvas.keyStar) {
        return;
      }

      if (this.canvas.key0) {
        return;
      }
      return;
    case 3:
      // Soft right always closes the submenu. Soft left or fire acts only for the confirm prompts
      // 1 and 4, and in the sound submenu left/right flip the sound flag.
      if (this.submenuState > 0) {
        if (this.submenuState == 3) {
          this.canvas.arrowUp.update(delta);
          this.canvas.arrowDown.update(delta);
        }

        if (this.submenuState == 2) {
          this.canvas.arrowLeft.update(delta);
          this.canvas.arrowRight.update(delta);
        }

        if (this.canvas.softRight) {
          this.submenuState = 0;
        } else {
          if (this.canvas.softLeft || this.canvas.keyFire) {
            if (this.submenuState == 1) {
              this.canvas.changeScene(3, 0);
            } else if (this.submenuState == 4) {
              this.canvas.changeScene(2, 3);
            }

            this.canvas.resetKeys();
            return;
          }

          if (!this.canvas.keyLeft && !this.canvas.keyRight) {
            return;
          }

          if (this.submenuState == 2) {
            GameCanvas.soundOn = !GameCanvas.soundOn;
          }
        }

        this.canvas.resetKeys();
        return;
      }

      // Up and down wrap over the five entries: 0 minus 1 becomes 4, and 4 plus 1 becomes 0.
      if (this.canvas.keyUp) {
        --this.menuIndex;
        if (this.menuIndex < 0) {
          this.menuIndex = 4;
        }

        this.canvas.resetKeys();
        return;
      }

      if (this.canvas.keyDown) {
        ++this.menuIndex;
        if (this.menuIndex >= 5) {
          this.menuIndex = 0;
        }

        this.canvas.resetKeys();
        return;
      }

      if (!this.canvas.softLeft && !this.canvas.keyFire) {
        return;
      }

      // Entry 0 resumes play; the others open the submenu with the same number.
      switch (this.menuIndex) {
      case 0:
        if (GameCanvas.soundOn) {
          // With no track loaded, the level's track is started using the same level bands as
          // loading, 1 to 5. Otherwise the paused track resumes.
          if (GameCanvas.soundPlayer.currentTrack == -1) {
            if (GameCanvas.level < 3) {
              GameCanvas.soundPlayer.play(1, -1);
            } else if (GameCanvas.level < 7) {
              GameCanvas.soundPlayer.play(2, -1);
            } else if (GameCanvas.level < 11) {
              GameCanvas.soundPlayer.play(3, -1);
            } else if (GameCanvas.level < 15) {
              GameCanvas.soundPlayer.play(4, -1);
            } else {
              GameCanvas.soundPlayer.play(5, -1);
            }
          } else {
            GameCanvas.soundPlayer.resume();
          }
        }

        this.state = 2;
        this.progressBar.resume();
        break;
      case 1:
        this.submenuState = 1;
        break;
      case 2:
        this.submenuState = 2;
        break;
      case 3:
        this.submenuState = 3;
        this.canvas.helpScroll = 0;
        break;
      case 4:
        this.submenuState = 4;
        break;
      default:
        break;
      }

      this.canvas.resetKeys();
      return;
    // Win banner: the board keeps animating while the banner slides in, and soft left is accepted
    // only once it is fully in at 240.
    case 4:
      this.updateGame(delta);
      this.slideOffset += 40;
      if (this.slideOffset >= 240) {
        this.slideOffset = 240;
      }

      // Confirming starts the tally: the reveal is configured and started, and the figures are
      // zeroed until the render pass recomputes them.
      if (this.slideOffset == 240 && this.canvas.softLeft) {
        this.state = 6;
        this.resultState = 1;
        Graphics2.setRevealBackColor(2105376);
        Graphics2.setRevealForeColor(16777215);
        Graphics2.startReveal();
        this.bonus = 0;
        this.points = 0;
        break;
      }
      return;
    case 5:
      this.updateGame(delta);
      this.slideOffset += 40;
      if (this.slideOffset >= 240) {
        this.slideOffset = 240;
      }

      if (this.slideOffset == 240 && this.canvas.softLeft) {
        // A qualifying score is stored with three zero fields and saved. Its rank is passed to
        // drawHighScores through scoreRank before the story text.
        if (this.canvas.isHighScore(GameCanvas.score)) {
          int[] record = new int[4];
          record[0] = 0;
          record[1] = 0;
          record[2] = 0;
          record[3] = GameCanvas.score;
          this.canvas.addScore(record);
          this.scoreRank = this.canvas.findScoreSlot(GameCanvas.score);
          GameCanvas.writeRecord("kitchen", this.canvas.serializeScores());
          this.state = 8;
          break;
        }

        // A score that does not qualify skips the high-score table and goes straight to the story
        // text.
        this.canvas.textPager.setText(Strings.storyTexts[1], true);
        this.state = 7;
        this.levelReady = false;
        break;
      }
      return;
    case 6:
      this.updateGame(delta);
      if (this.resultState == 0) {
        return;
      }

      // Reveal progress is advanced by delta; on completion the tally waits for confirmation in
      // resultState 2.
      if (this.resultState == 1) {
        Graphics2.updateReveal(delta);
        if (Graphics2.isRevealDone()) {
          this.resultState = 2;
          return;
        }
        return;
      }

      // Confirming applies the same formulas shown on screen, so the added amount matches the
      // displayed total. For example, level 2 with no cards left adds 0 + 1400.
      if (this.resultState == 2 && this.canvas.softLeft) {
        this.points = this.countPlacedCards() * 10;
        this.bonus = 1000 + GameCanvas.level * 200;
        GameCanvas.score += this.points + this.bonus;
        ++GameCanvas.level;
        if (GameCanvas.level == 16) {
          // The finale's only way on is starting over, so that is what is saved; the map has no
          // point for level 16.
          GameCanvas.score = 0;
          GameCanvas.level = 0;
          GameCanvas.writeRecord("kitchen", this.canvas.serializeScores());
          this.canvas.changeScene(2, 5);
          return;
        }

        // Finishing level 2 or 10 shows an interlude; state 10 saves and changes scene after its
        // text.
        if (GameCanvas.level == 3) {
          this.state = 10;
          this.canvas.textPager.setText(Strings.storyTexts[2], true);
          return;
        }

        if (GameCanvas.level == 11) {
          this.state = 10;
          this.canvas.textPager.setText(Strings.storyTexts[3], true);
          return;
        }

        // Other levels save the updated score and level right away and move on.
        GameCanvas.writeRecord("kitchen", this.canvas.serializeScores());
        this.canvas.changeScene(2, 2);
        return;
      }
      return;
    case 7:
      // While the story text runs, only the pager updates; afterwards, soft left and soft right
      // lead to the same two scenes as menu choices 1 and 4.
      if (this.levelReady) {
        if (this.canvas.softLeft) {
          this.canvas.changeScene(3, 0);
          return;
        }

        if (this.canvas.softRight) {
          this.canvas.changeScene(2, 3);
          return;
        }
        return;
      }

      this.canvas.textPager.update(delta);
      if (this.canvas.textPager.done) {
        this.levelReady = true;
        return;
      }
      return;
    case 8:
      // Leaving the high-score table goes to the same story text as a non-qualifying loss.
      if (this.canvas.softLeft) {
        this.state = 7;
        this.levelReady = false;
        this.canvas.textPager.setText(Strings.storyTexts[1], true);
        break;
      }
      return;
    case 9:
      // Steps 0 and 1 run back to back from the intro. Finishing step 1 returns to play with
      // tutorialPending still set, and the first card taken resumes at step 2, then steps 3 and 4
      // chain.
      this.updateGame(delta);
      this.canvas.textPager.update(delta);
      if (this.canvas.textPager.done) {
        if (this.tutorialStep == 0) {
          this.tutorialStep = 1;
          this.canvas.textPager.setText(Strings.tutorialTexts[1], false);
          return;
        }

        if (this.tutorialStep == 2) {
          this.tutorialStep = 3;
          this.canvas.textPager.setText(Strings.tutorialTexts[3], false);
          return;
        }

        if (this.tutorialStep == 3) {
          this.tutorialStep = 4;
          this.canvas.textPager.setText(Strings.tutorialTexts[4], false);
          return;
        }

        // Reached when step 1 or step 4 finishes; only step 4 ends the tutorial.
        this.state = 2;
        if (this.tutorialStep == 4) {
          this.tutorialPending = false;
          return;
        }
      }
      return;
    case 10:
      // The board is not animated here; only the interlude text advances.
      this.canvas.textPager.update(delta);
      if (this.canvas.textPager.done) {
        GameCanvas.writeRecord("kitchen", this.canvas.serializeScores());
        this.canvas.changeScene(2, 2);
        return;
      }
      return;
    default:
      return;
    }

    this.canvas.resetKeys();
  }

  /**
   * Counts non-empty cells over all 42 cells. A result of 0 means the board is cleared.
   */
  private int countPlacedCards() {
    int count = 0;

    for (int x = 0; x < 6; ++x) {
      for (int y = 0; y < 7; ++y) {
        if (this.grid[x][y][0] != -1) {
          ++count;
        }
      }
    }

    return count;
  }

  private void drawBackground(Graphics2 g) {
    try {
      g.drawImage(this.backgroundImage, 0, 0, 20);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Draws the timer bar, the character and the animated card layers. The result must be drawn
   * after drawBackground.
   */
  private void drawBoard(Graphics2 g) {
    try {
      g.drawImage(this.tbImages[0], this.boardX, this.boardY, 20);
      int barLength = 0;
      if (!this.progressBar.finished) {
        // The bar is up to 48 segments. With 75 of 150 seconds left it is 75 * 48 / 150 = 24, so
        // segments 1 to 23 are drawn and the end piece sits at segment 24.
        barLength = this.progressBar.getRemainingSeconds() * 48 / this.progressBar.durationSec;
        g.drawImage(this.tbImages[3], this.boardX, this.boardY, 20);

        for(int i = 1; i < barLength; ++i) {
          g.drawImage(this.tbImages[2], this.boardX + i * this.tbImages[2].width, this.boardY, 20);
        }

        g.drawImage(this.tbImages[1], this.boardX + barLength * this.tbImages[2].width, this.boardY, 20);
      }

      this.donghuaPlayer.draw(g, 0, 56, false, false);
      // barLength stays 0 once the countdown finishes, so the character then sits at the bar's
      // start.
      this.renPlayer.draw(g, this.boardX + barLength * this.tbImages[2].width, this.boardY + 10, false, false);

      int x;
      int y;
      int i;
      // Card ids index a sheet 13 cells wide of 30x30 tiles: id 27 is column 1, row 2, taken from
      // (30, 60). Each card is drawn at its animated screen position, not its cell's rest
      // position.
      for(i = 0; i < 42; ++i) {
        x = i % 6;
        y = i / 6;
        if (this.grid[x][y][0] != -1) {
          int frameX = this.grid[x][y][0] % 13;
          int frameY = this.grid[x][y][0] / 13;
          g.drawRegion(this.ftImage, frameX * 30, frameY * 30, 30, 30, this.grid[x][y][2], this.grid[x][y][3], 36);
        }
      }

      // The pickup marker sits on the row's first empty cell: row 1 with firstEmptyX 4 gives (178,
      // 246).
      int cursorX = 58 + this.firstEmptyX * 30;
      int cursorY = 276 - this.cursorRow * 30;
      this.pingdiguoPlayer.draw(g, cursorX, cursorY, false, false);
      // During a clear, an effect replaces the slot cards, one centred on each slot at 65 + i *
      // 32.
      if (this.clearing) {
        for(i = 0; i < this.columnCount; ++i) {
          this.xiaochuPlayer.draw(g, 50 + i * 32 + 15, 300, false, false);
        }
      } else {
        for(i = 0; i < this.columnCount; ++i) {
          int card = this.fallingCards[i][0];
          if (card != -1) {
            int frameX = card % 13;
            int frameY = card / 13;
            g.drawRegion(this.ftImage, frameX * 30, frameY * 30, 30, 30, this.fallingCards[i][2], this.fallingCards[i][3], 20);
          }
        }
      }

      if (this.daruShowing) {
        this.daruPlayer.draw(g, 120, 160, false, false);
      }

      g.drawImage(this.pauseImage, 240, 320, 40);
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  // takes the first card of the cursor's row into the next free falling slot
  private void pickCard() {
    // If the row's leftmost cell is empty, nothing is taken and a new fire press is allowed.
    if (this.grid[0][this.cursorRow][0] == -1) {
      this.canSpawn = true;
      return;
    }

    // On level 0 the first card actually taken reopens the tutorial at step 2. The take still
    // proceeds, since updateGame runs in state 9.
    if (this.tutorialPending) {
      this.state = 9;
      this.tutorialStep = 2;
      this.canvas.textPager.setText(Strings.tutorialTexts[2], false);
    }

    // The card starts its flight from the cell's screen X. canSpawn stays false until it lands.
    this.fallingCards[this.fallenCount][0] = this.grid[0][this.cursorRow][0];
    this.fallingCards[this.fallenCount][1] = 0;
    this.fallingCards[this.fallenCount][2] = this.grid[0][this.cursorRow][2];
    // The card starts one row above the cursor row: with cursorRow 2, its screen Y is 276 - 3 *
    // 30 = 186.
    this.fallingCards[this.fallenCount][3] = 276 - (this.cursorRow + 1) * 30;
    this.canSpawn = false;
    this.shiftRowLeft();
  }

  private void shiftRowLeft() {
    // Cards to the right of the taken one move one cell left. Each keeps its old screen X (58 + (x
    // + 1) * 30) and gets state 1, so updateShifting slides it into place instead of jumping.
    // pickCard calls this only when cell 0 holds a card, so firstEmptyX is at least 1 and the
    // index firstEmptyX - 1 is not negative.
    for (int x = 0; x < this.firstEmptyX - 1; ++x) {
      this.grid[x][this.cursorRow][0] = this.grid[x + 1][this.cursorRow][0];
      this.grid[x][this.cursorRow][1] = 1;
      this.grid[x][this.cursorRow][2] = 58 + (x + 1) * 30;
      this.grid[x][this.cursorRow][3] = this.grid[x][this.cursorRow][3];
    }

    this.grid[this.firstEmptyX - 1][this.cursorRow][0] = -1;
    this.grid[this.firstEmptyX - 1][this.cursorRow][1] = -1;
    this.grid[this.firstEmptyX - 1][this.cursorRow][2] = -1;
    this.grid[this.firstEmptyX - 1][this.cursorRow][3] = -1;
    this.rowShifting = true;
  }

  /**
   * True once no cell in the cursor row, left of firstEmptyX, is still sliding left.
   */
  private boolean isRowSettled() {
    for (int x = 0; x < this.firstEmptyX; ++x) {
      if (this.grid[x][this.cursorRow][1] == 1) {
        return false;
      }
    }

    return true;
  }

  /**
   * True once no cell in the vacated column, from the cursor row up to y = 5, is still sliding
   * down.
   */
  private boolean isColumnSettled() {
    for (int y = this.cursorRow; y < 6; ++y) {
      if (this.grid[this.firstEmptyX - 1][y][1] == 2) {
        return false;
      }
    }

    return true;
  }

  /**
   * Each sliding cell moves shiftSpeed pixels toward its rest position and snaps there. With speed
   * 10, cell 1 goes 118, 108, 98 to its target 88 in three calls.
   */
  private void updateShifting() {
    if (this.rowShifting) {
      for (int x = 0; x < this.firstEmptyX - 1; ++x) {
        if (this.grid[x][this.cursorRow][1] == 1) {
          int targetX = 58 + x * 30;
          if (this.grid[x][this.cursorRow][2] > targetX) {
            this.grid[x][this.cursorRow][2] -= this.shiftSpeed;
            if (this.grid[x][this.cursorRow][2] <= targetX) {
              this.grid[x][this.cursorRow][2] = targetX;
              this.grid[x][this.cursorRow][1] = 0;
            }
          }
        }
      }

      // The column drop starts only after the whole row has settled. It begins moving in this same
      // call, because the column block below runs next.
      if (this.isRowSettled()) {
        this.rowShifting = false;
        this.shiftColumnDown();
      }
    }

    if (this.columnSettling) {
      for (int y = this.cursorRow; y < 6; ++y) {
        if (this.grid[this.firstEmptyX - 1][y][1] == 2) {
          int targetY = 276 - y * 30;
          if (this.grid[this.firstEmptyX - 1][y][3] < targetY) {
            this.grid[this.firstEmptyX - 1][y][3] += this.shiftSpeed;
            if (this.grid[this.firstEmptyX - 1][y][3] >= targetY) {
              this.grid[this.firstEmptyX - 1][y][3] = targetY;
              this.grid[this.firstEmptyX - 1][y][1] = 0;
            }
          }
        }
      }

      // firstEmptyX stays fixed throughout both slides, since both use it to find the vacated
      // column. It is recomputed only after everything has settled.
      if (this.isColumnSettled()) {
        this.columnSettling = false;
        this.firstEmptyX = this.findFirstEmptyX(this.cursorRow);
      }
    }
  }

  /**
   * Refills the cell the row vacated (x = firstEmptyX - 1) from above. Every cell from the
   * cursor's y up to y = 5 takes the card of y + 1, gets state 2 and that cell's screen Y, so
   * updateShifting animates it down. The top cell (y = 6) is emptied. Reading y + 1 = 6 stays
   * inside the 7-high grid.
   */
  private void shiftColumnDown() {
    for (int y = this.cursorRow; y < 6; ++y) {
      this.grid[this.firstEmptyX - 1][y][0] = this.grid[this.firstEmptyX - 1][y + 1][0];
      this.grid[this.firstEmptyX - 1][y][1] = 2;
      this.grid[this.firstEmptyX - 1][y][2] = this.grid[this.firstEmptyX - 1][y + 1][2];
      this.grid[this.firstEmptyX - 1][y][3] = 276 - (y + 1) * 30;
    }

    this.grid[this.firstEmptyX - 1][6][0] = -1;
    this.grid[this.firstEmptyX - 1][6][1] = -1;
    this.grid[this.firstEmptyX - 1][6][2] = -1;
    this.grid[this.firstEmptyX - 1][6][3] = -1;
    this.columnSettling = true;
  }

  /**
   * Handles the post-clear effect, the clear effect, the resolution of a full slot set, or else
   * the movement of each slot card, in that priority.
   */
  private void updateFallingCards(int delta) {
    int index;
    if (this.daruShowing) {
      this.daruPlayer.update(delta);
      if (!this.daruPlayer.playing) {
        this.daruShowing = false;
        // A cleared board after the effect wins: the countdown stops and the win banner starts
        // sliding in.
        if (this.countPlacedCards() == 0) {
          this.progressBar.pause();
          this.state = 4;
          this.slideOffset = 0;
        }
      }
    }

    if (this.clearing) {
      this.xiaochuPlayer.update(delta);
      // When the clear effect ends, the slots are emptied and the post-clear effect starts.
      if (!this.xiaochuPlayer.playing) {
        this.resetFallingCards();
        this.canSpawn = true;
        this.clearing = false;
        this.xiaochuPlayer.setAction(0, true, false, false);
        this.daruShowing = true;
        this.daruPlayer.setAction(0, true, false, false);
      }

    } else if (this.fallenCount >= this.columnCount) {
      if (this.isAllSameColumn()) {
        this.clearing = true;
      } else {
        this.advanceColumns();
        this.resetFallingCards();
        this.firstEmptyX = this.findFirstEmptyX(this.cursorRow);
      }

      this.canSpawn = true;
    } else {
      // Example with columnCount 3, a card taken from row 2 at x 58 into slot 0. Phase 0 goes to x
      // 28, then 15; phase 4 goes to y 216, 246, 276, then 290; phase 1 goes to x 45, 75, 105,
      // then snaps to its landing x 114.
      for(index = 0; index < this.columnCount; ++index) {
        if (this.fallingCards[index][0] != -1) {
          switch(this.fallingCards[index][1]) {
          case 0:
            this.fallingCards[index][2] -= this.fallSpeed;
            if (this.fallingCards[index][2] <= 15) {
              this.fallingCards[index][2] = 15;
              this.fallingCards[index][1] = 4;
            }
            break;
          case 1:
            this.fallingCards[index][2] += this.fallSpeed;
            // Slots land right to left: slot 0 at 50 + (columnCount - 1) * 32 and the last slot at
            // 50.
            if (this.fallingCards[index][2] >= 50 + (this.columnCount - 1 - index) * 32) {
              this.fallingCards[index][2] = 50 + (this.columnCount - 1 - index) * 32;
              this.fallingCards[index][1] = 2;
              ++this.fallenCount;
              if (this.fallenCount < this.columnCount) {
                this.canSpawn = true;
              }
            }
            break;
          case 2:
          default:
            break;
          case 3:
            this.fallingCards[index][1] = 4;
            break;
          case 4:
            this.fallingCards[index][3] += this.fallSpeed;
            if (this.fallingCards[index][3] >= 290) {
              this.fallingCards[index][3] = 290;
              this.fallingCards[index][1] = 1;
            }
          }
        }
      }

    }
  }

  /**
   * Compares every slot's card id with slot 0's; ids 5, 5, 5 give true and 5, 5, 7 give false.
   */
  private boolean isAllSameColumn() {
    int first = this.fallingCards[0][0];

    for(int i = 0; i < this.columnCount; ++i) {
      if (first != this.fallingCards[i][0]) {
        return false;
      }
    }

    return true;
  }

  /**
   * For each of the first columnCount columns, every card moves up one cell and the column's slot
   * card enters at the bottom.
   */
  private void advanceColumns() {
    boolean overflow = false;

    for(int i = 0; i < this.columnCount; ++i) {
      for(int j = 6; j > 0; --j) {
        // The top cell is checked before it is overwritten. A card already there would be pushed
        // off, so that column overflows.
        if (j == 6 && this.grid[i][j][0] != -1) {
          overflow = true;
        }

        this.grid[i][j][0] = this.grid[i][j - 1][0];
        this.grid[i][j][1] = 0;
        this.grid[i][j][2] = this.grid[i][j - 1][2];
        this.grid[i][j][3] = 276 - j * 30;
      }

      // Column i takes slot columnCount - 1 - i, the slot that landed at 50 + i * 32. The
      // left-to-right order on screen is kept: with 3 slots, slot 2 goes to column 0.
      this.grid[i][0][0] = this.fallingCards[this.columnCount - 1 - i][0];
      this.grid[i][0][1] = 0;
      this.grid[i][0][2] = 58 + i * 30;
      this.grid[i][0][3] = 276;
    }

    // An overflow loses the level after the whole push has been applied.
    if (overflow) {
      this.progressBar.pause();
      this.state = 5;
      this.slideOffset = 0;
    }

  }

  /**
   * Builds a fresh slot array sized by the current columnCount, with every field -1, so it must
   * run after columnCount is set.
   */
  private void resetFallingCards() {
    this.fallenCount = 0;
    this.fallingCards = new int[this.columnCount][4];

    for(int i = 0; i < this.columnCount; ++i) {
      this.fallingCards[i][0] = -1;
      this.fallingCards[i][1] = -1;
      this.fallingCards[i][2] = -1;
      this.fallingCards[i][3] = -1;
    }

  }

  // loads one asset per frame; the level starts once the counter passes 78
  private void loadLevelAssets() {
    // Counter values without a case load nothing and only advance the loading bar. Load steps that
    // depend on each other come in order: the level file at 33 before findFirstEmptyX at 34, and
    // columnCount at 42 before resetFallingCards.
    ++this.loadCounter;
    switch(this.loadCounter) {
    case 2:
      if (GameCanvas.level < 3) {
        this.backgroundImage = new Image("/gameback0.png");
      } else if (GameCanvas.level < 7) {
        this.backgroundImage = new Image("/gameback1.png");
      } else if (GameCanvas.level < 11) {
        this.backgroundImage = new Image("/gameback2.png");
      } else if (GameCanvas.level < 15) {
        this.backgroundImage = new Image("/gameback3.png");
      } else {
        this.backgroundImage = new Image("/gameback4.png");
      }
      break;
    case 3:
      this.ftImage = new Image("/ft.png");
      break;
    case 29:
      this.readyGoAd = new FrameAnimation();
      this.readyGoAd.load("/readygo.ad", (Image[])null);
      break;
    case 30:
      this.readyGoPlayer = new AnimationPlayer(this.readyGoAd);
      this.readyGoPlayer.setAction(0, true, false, false);
      break;
    case 31:
      this.pingdiguoAd = new FrameAnimation();
      this.pingdiguoAd.load("/pingdiguo.ad", (Image[])null);
      break;
    case 32:
      this.pingdiguoPlayer = new AnimationPlayer(this.pingdiguoAd);
      this.pingdiguoPlayer.setAction(0, true, false, false);
      this.dropping = false;
      break;
    case 33:
      // The level file is chosen by level number, for example lev5.mdb for level 5.
      this.loadLevel(new DataInputStream(this.getClass().getResourceAsStream("/lev" + GameCanvas.level + ".mdb")));
      break;
    case 34:
      this.cursorRow = 0;
      this.firstEmptyX = this.findFirstEmptyX(this.cursorRow);
      this.pauseImage = new Image("/pause.png");
      break;
    case 35:
      this.xiaochuAd = new FrameAnimation();
      this.xiaochuAd.load("/xiaochu.ad", (Image[])null);
      this.xiaochuPlayer = new AnimationPlayer(this.xiaochuAd);
      this.xiaochuPlayer.setAction(0, true, false, false);
      break;
    case 36:
      this.daruShowing = false;
      this.daruAd = new FrameAnimation();
      this.daruAd.load("/daru.ad", (Image[])null);
      this.daruPlayer = new AnimationPlayer(this.daruAd);
      break;
    case 37:
      this.donghuaAd = new FrameAnimation();
      this.donghuaAd.load("/donghuaguo.ad", (Image[])null);
      break;
    case 38:
      this.donghuaPlayer = new AnimationPlayer(this.donghuaAd);
      this.donghuaPlayer.setAction(0, true, true, false);
      break;
    case 39:
      this.renAd = new FrameAnimation();
      this.renAd.load("/ren.ad", (Image[])null);
      this.renPlayer = new AnimationPlayer(this.renAd);
      this.renPlayer.setAction(0, true, true, false);
      break;
    case 40:
      this.loseImage = new Image("/lose.png");
      break;
    case 41:
      this.winImage = new Image("/win.png");
      break;
    case 42:
      // Levels 0 to 2 use 3 slots, 3 to 10 use 4, and 11 upward use 5. This stays within the
      // grid's 6 columns.
      if (GameCanvas.level < 3) {
        this.columnCount = 3;
      } else if (GameCanvas.level < 7) {
        this.columnCount = 4;
      } else if (GameCanvas.level < 11) {
        this.columnCount = 4;
      } else {
        this.columnCount = 5;
      }

      this.resetFallingCards();
      this.canSpawn = true;
      this.clearing = false;
      break;
    case 43:
      // Levels are grouped in bands, each with four bar images: level 8 is band 2 and loads tb8 to
      // tb11.
      int sheet;
      if (GameCanvas.level < 3) {
        sheet = 0;
      } else if (GameCanvas.level < 7) {
        sheet = 1;
      } else if (GameCanvas.level < 11) {
        sheet = 2;
      } else if (GameCanvas.level < 15) {
        sheet = 3;
      } else {
        sheet = 4;
      }

      this.tbImages = new Image[4];

      for (int i = 0; i < 4; ++i) {
        this.tbImages[i] = new Image("/tb" + (sheet * 4 + i) + ".png");
      }
      break;
    case 48:
      this.scoreboardImage = new Image("/scoreboard.png");
      break;
    case 49:
      this.caiImage = new Image("/cai" + GameCanvas.level + ".png");
      break;
    case 54:
      this.caimingImage = new Image("/caiming" + GameCanvas.level + ".png");
      break;
    case 55:
      this.showtitleImage = new Image("/showtitle.png");
      // The countdown must exist before state 1, which draws the bar.
      this.progressBar = new CountdownTimer(150, false, false, false);
      break;
    case 56:
      this.db2Image = new Image("/db2.png");
      break;
    case 58:
      this.dbc1Image = new Image("/dbc1.png");
      break;
    case 59:
      // Only levels 2 and 10 need these images, because they lead to the interlude in state 10.
      if (GameCanvas.level == 2) {
        this.db0Image = new Image("/db0.png");
      } else if (GameCanvas.level == 10) {
        this.db0Image = new Image("/db1.png");
      }
      break;
    case 60:
      if (GameCanvas.level == 0) {
        this.dbc2Image = new Image("/dbc2.png");
      } else if (GameCanvas.level == 2) {
        this.dbc2Image = new Image("/dbc2.png");
      } else if (GameCanvas.level == 10) {
        this.dbc2Image = new Image("/dbc0.png");
      }
      break;
    case 62:
      // Only level 0 runs the tutorial.
      this.tutorialPending = GameCanvas.level == 0;
      this.tutorialStep = 0;
      break;
    default:
      break;
    }

    // The 79th call ends loading: the counter is reset for the next use, the intro starts, and the
    // level band's track plays if sound is on.
    if (this.loadCounter > 78) {
      this.loadCounter = 0;
      this.state = 1;
      if (GameCanvas.soundOn) {
        if (GameCanvas.level < 3) {
          GameCanvas.soundPlayer.play(1, -1);
        } else if (GameCanvas.level < 7) {
          GameCanvas.soundPlayer.play(2, -1);
        } else if (GameCanvas.level < 11) {
          GameCanvas.soundPlayer.play(3, -1);
        } else if (GameCanvas.level < 15) {
          GameCanvas.soundPlayer.play(4, -1);
        } else {
          GameCanvas.soundPlayer.play(5, -1);
        }
      }

    }
  }

  /**
   * Format: two skipped header bytes, then 42 card bytes row by row from the top row (y = 6) down
   * to y = 0, each row from x = 0 to 5.
   */
  private void loadLevel(DataInputStream stream) {
    try {
      this.grid = new int[6][7][4];
      stream.readByte();
      stream.readByte();

      for(int i = 0; i < 42; ++i) {
        int x = i % 6;
        int y = 6 - i / 6;
        // readByte is signed, so an empty cell is stored as -1. Empty cells keep zeros in their
        // other fields.
        this.grid[x][y][0] = stream.readByte();
        if (this.grid[x][y][0] != -1) {
          this.grid[x][y][1] = 0;
          this.grid[x][y][2] = 58 + x * 30;
          this.grid[x][y][3] = 276 - y * 30;
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Closing is in its own try, so the stream is still closed after a read failure.
    try {
      stream.close();
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

  /**
   * Returns the first x whose card is -1 in that row, or 6 when the row is full.
   */
  private int findFirstEmptyX(int row) {
    for(int x = 0; x < 6; ++x) {
      if (this.grid[x][row][0] == -1) {
        return x;
      }
    }

    return 6;
  }

  /**
   * Entries are drawn 42 pixels apart, with the selected one in a different colour. Help and sound
   * submenus repaint the background over the list, while confirm prompts are drawn on top of it.
   */
  private void drawMenu(Graphics2 g) {
    try {
      int i;
      GameCanvas.drawBackground(g);

      for(i = 0; i < 5; ++i) {
        if (this.menuIndex == i) {
          this.canvas.fontRenderer.drawString(g, Strings.menuItems[i], 120, 55 + 42 * i, 17, 7544932, 0);
        } else {
          this.canvas.fontRenderer.drawString(g, Strings.menuItems[i], 120, 55 + 42 * i, 17, 16777215, 0);
        }
      }

      if (this.submenuState <= 0) {
        return;
      }

      if (this.submenuState == 1) {
        this.canvas.drawMessageAlt(g, Strings.prompts[4]);
      } else if (this.submenuState == 4) {
        this.canvas.drawMessageAlt(g, Strings.prompts[3]);
      } else if (this.submenuState == 3) {
        GameCanvas.drawBackground(g);
        this.canvas.drawHelp(g);
        this.canvas.drawSoftKeys(g, -1, 3, 0);
      } else if (this.submenuState == 2) {
        GameCanvas.drawBackground(g);
        this.canvas.drawRowButton(g, 0, true);
        this.canvas.drawSoftKeys(g, -1, 3, 0);
      }
    } catch (Exception e) {
    }

  }

  public LevelScreen(GameCanvas canvas, int id) {
    super(canvas, id);
  }
}
