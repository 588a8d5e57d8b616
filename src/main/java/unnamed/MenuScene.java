/*
 * Runs the menu scene. It builds each numbered menu screen on a shared ScrollMenu, draws it every
 * frame, and turns key codes into scrolling, option cycling or screen changes. onActivate loads
 * sprites and images, creates the ScrollMenu if needed and calls changeState for the static
 * currentScreen, so the open screen outlasts a swap of scene instances. Key codes 21 and 27 reach
 * finishTransition, which runs executeAction once the row animation is done. executeAction applies
 * the chosen entry, may start the game scene, and then moves on through changeState. Code 29 goes
 * through confirmSelection instead, which takes the next screen from the row's action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMIDlet;

public class MenuScene
extends SceneBase {
    /**
     * Field initializers run before the constructor body, so this is filled in first. The shared
     * data is cast to GameCanvas, which holds the soft-key images and the hardUnlocked flag read
     * below.
     */
    GameCanvas settings = (GameCanvas)this.getSharedData();
    /**
     * Static so the open screen outlives this scene instance; onActivate rebuilds whichever screen
     * it names.
     */
    public static int currentScreen;
    int previousScreen;
    GameScreen display;
    /**
     * Created in onActivate and dropped in onDeactivate unless pausing, so every method that
     * touches it relies on onActivate having run first.
     */
    ScrollMenu stateManager;
    /**
     * Set when keys 2/20 or 5/22 cycle the difficulty on screen 6; nothing in this class clears
     * them.
     */
    public static boolean leftHeld;
    public static boolean rightHeld;

    public MenuScene() {
        frameSettings.frameInterval = 70L;
        frameSettings.flagA = true;
        this.display = GameScreen.instance;
        // Starts the saved selection at the first row; onActivate copies this into the current row
        // after building it.
        GameCanvas.savedMenuRow = 0;
    }
    /**
     * Switches to targetScreen and rebuilds its rows, titles and soft keys; -1 means screen 0 with
     * the selection reset. Each case either fills the menu with text ids and icon indices or loads
     * a text page or a wrapped title. The soft-key images are always refreshed from the new row at
     * the end.
     */
    void changeState(int targetScreen, boolean resetSelection) {
        if (targetScreen == -1) {
            this.previousScreen = 0;
            currentScreen = 0;
            resetSelection = true;
            targetScreen = 0;
        }
        this.previousScreen = currentScreen;
        currentScreen = targetScreen;
        // Visible count and mode go back to defaults for every screen before the screen-specific
        // setup.
        this.stateManager.setVisibleCount(ScrollMenu.defaultVisible);
        this.stateManager.setMode(0);
        if (resetSelection) {
            // Only on request; otherwise the row keeps its entry, so onActivate and executeAction
            // can return to a screen without losing the cursor.
            this.stateManager.rows[targetScreen].reset();
        }
        switch (targetScreen) {
            case 0: {
                int[] screenItems;
                int[] iconIndices;
                // With saved progress the main menu gains text 67 in third place, so the icon
                // override for text 17 moves from index 2 to index 3. The first icon becomes 5
                // when currentLevel is 0, matching the no-progress menu.
                if (GameCanvas.hasProgress) {
                    // The second entry's text id is soundItemTextId, which executeAction flips
                    // between 10 and 11 when sound is toggled.
                    screenItems = new int[]{12, GameCanvas.soundItemTextId, 67, 17, 15, 16};
                    iconIndices = new int[]{11, 0, 9, 8, 2, 3};
                    if (GameCanvas.currentLevel == 0) {
                        iconIndices[0] = 5;
                    }
                    iconIndices[3] = 6;
                } else {
                    screenItems = new int[]{12, GameCanvas.soundItemTextId, 17, 15, 16};
                    iconIndices = new int[]{5, 0, 8, 2, 3};
                    iconIndices[2] = 6;
                }
                // computeLayout, setRowData and layoutSlots all take the item count, so it is read
                // once from the array.
                int stateStatus = screenItems.length;
                this.stateManager.computeLayout(stateStatus);
                this.stateManager.setRowData(targetScreen, screenItems, iconIndices, -1, -1, stateStatus, -1, -1, -1, 19);
                this.stateManager.layoutSlots(targetScreen, screenItems, stateStatus);
                this.display.playSound((byte)0);
                break;
            }
            case 2: {
                this.display.stopSounds();
                String string = GameScreen.textTable.getText(24);
                String string2 = new StringBuffer(String.valueOf(string)).append(GameScreen.textTable.getText(26)).toString();
                // Counts the lines that fit a 240-pixel page after two title heights, with each
                // line taking the text height plus a sixteenth of it. For a title height of 20 and
                // a text height of 16, that is (240 - 40) / (16 + 1) = 11 lines.
                int visibleLines = (240 - (GameCanvas.titleFontHeight << 1)) / (GameCanvas.textFontHeight + (GameCanvas.textFontHeight >> 4));
                this.display.controller.setText(string2, visibleLines, true);
                this.stateManager.setRowData(targetScreen, null, null, 15, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 3: {
                // The about page joins three text-table strings and the MIDlet's appVersion, with
                // newlines between them.
                String string = new StringBuffer(String.valueOf(GameScreen.textTable.getText(29))).append("\n").append(GameScreen.textTable.getText(30)).append(GameMIDlet.appVersion).append("\n").append(GameScreen.textTable.getText(31)).toString();
                int visibleLines = (240 - (GameCanvas.titleFontHeight << 1)) / (GameCanvas.textFontHeight + (GameCanvas.textFontHeight >> 4));
                this.display.controller.setText(string, visibleLines, true);
                this.display.stopSounds();
                this.stateManager.setRowData(targetScreen, null, null, 16, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 4: {
                GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                // The prompt is wrapped to the screen width less offsetX on each side.
                GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(23), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                this.display.stopSounds();
                // titleY is twice the wrapped text height plus twice maxVisible. titleX is half of
                // what remains of screenHeight, because subtraction binds tighter than the shift.
                // With an 'A' height of 10, 3 lines and maxVisible 4, titleY is 60 + 8 = 68, and a
                // 320-pixel height gives titleX 126.
                ScrollMenu.titleY = (GameScreen.spriteSheet.stringHeight("A") * GameScreen.hud.getLineCount() << 1) + (ScrollMenu.maxVisible << 1);
                ScrollMenu.titleX = GameCanvas.screenHeight - ScrollMenu.titleY >> 1;
                this.stateManager.setRowData(targetScreen, null, null, -1, -1, 0, -1, 0, 2, 3);
                break;
            }
            case 5: {
                this.display.stopSounds();
                int[] screenItems = new int[]{62, 63, 64};
                int[] iconIndices = new int[]{-1, -1};
                int stateStatus = screenItems.length;
                this.stateManager.computeLayout(stateStatus);
                this.stateManager.setRowData(targetScreen, screenItems, iconIndices, -1, -1, stateStatus, -1, 0, -1, 1);
                this.stateManager.layoutSlots(targetScreen, screenItems, stateStatus);
                break;
            }
            case 6: {
                this.display.stopSounds();
                this.stateManager.setRowData(targetScreen, null, null, 17, -1, 0, -1, 0, -1, 1);
                break;
            }
            case 8: {
                this.display.stopSounds();
                // Entering screen 8 resets difficulty to 0 and clears the score-changed flag
                // before its two entries are built.
                GameCanvas.difficulty = 0;
                HighScoreScreen.scoreChanged = false;
                int[] screenItems = new int[]{45, 48};
                int[] iconIndices = new int[]{6, 7};
                int stateStatus = screenItems.length;
                this.stateManager.computeLayout(stateStatus);
                this.stateManager.setRowData(targetScreen, screenItems, iconIndices, -1, -1, stateStatus, -1, 0, -1, 1);
                this.stateManager.layoutSlots(targetScreen, screenItems, stateStatus);
                break;
            }
            case 9: {
                GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(66), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                this.display.stopSounds();
                GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                ScrollMenu.titleY = (GameScreen.spriteSheet.stringHeight("A") * GameScreen.hud.getLineCount() << 1) + (ScrollMenu.maxVisible << 1);
                ScrollMenu.titleX = GameCanvas.screenHeight - ScrollMenu.titleY >> 1;
                this.stateManager.setRowData(targetScreen, null, null, -1, -1, 0, 0, 0, 2, 3);
                break;
            }
            case 11: {
                GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(84), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                this.display.stopSounds();
                GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                ScrollMenu.titleY = (GameScreen.spriteSheet.stringHeight("A") * GameScreen.hud.getLineCount() << 1) + (ScrollMenu.maxVisible << 1);
                ScrollMenu.titleX = GameCanvas.screenHeight - ScrollMenu.titleY >> 1;
                this.stateManager.setRowData(targetScreen, null, null, -1, -1, 0, -1, 5, 2, 3);
                break;
            }
        }
        // The left soft key shows the image for the fourth slot and the right soft key the image
        // for the third, both read from the row just set up.
        this.settings.softKeyLeftImage = this.settings.softKeyImage(this.stateManager.rows[currentScreen].fourthSlot);
        this.settings.softKeyRightImage = this.settings.softKeyImage(this.stateManager.rows[currentScreen].thirdSlot);
    }

    /**
     * Only a non-pausing deactivation drops the ScrollMenu, so the next full onActivate builds a
     * fresh one.
     */
    public void onDeactivate(boolean pausing) {
        System.out.println("In suspend");
        if (!pausing) {
            this.stateManager = null;
        }
    }

    /**
     * A resume does nothing. A fresh activation reloads the sprite banks and arrow image, takes
     * the font height from the sprite sheet, releases the display's menu object and builds the
     * ScrollMenu before opening currentScreen.
     */
    public void onActivate(boolean resuming) {
        if (!resuming) {
            GameScreen.cellIndex = 1;
            GameCanvas.screenState = 1;
            GameScreen.spriteBanksB = ResourceLoader.loadSprites(3072);
            GameCanvas.arrowImage = ResourceLoader.getImage(8193);
            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
            GameCanvas.textFontHeight = (byte)GameScreen.spriteSheet.getHeight();
            if (this.display.menu != null) {
                this.display.menu = null;
                System.out.println("Logo null");
            }
            ScrollMenu.defaultVisible = ScrollMenu.defaultSpan;
            if (this.stateManager == null) {
                this.stateManager = new ScrollMenu(this.settings);
            }
            this.stateManager.loadImages();
            this.stateManager.initAnimator();
            GameScreen.spriteBanksB = ResourceLoader.loadSprites(3072);
            // Row storage must exist before changeState indexes rows[targetScreen].
            this.stateManager.allocate(7, 12);
            this.changeState(currentScreen, false);
            // changeState ran without a reset, so this puts savedMenuRow back as the row's
            // selected entry.
            this.stateManager.rows[currentScreen].kind = GameCanvas.savedMenuRow;
        }
    }

    public void drawScene(Graphics canvas) {
        // Clears to black each frame before the screen paints over it.
        canvas.setColor(0);
        canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        switch (currentScreen) {
            case 0: 
            case 5: {
                this.stateManager.advanceAnim(currentScreen);
                this.stateManager.paintRows(canvas, currentScreen);
                break;
            }
            case 6: 
            case 7: {
                // Centres backImage; anchor 20 is Graphics.TOP | Graphics.LEFT, so the offsets
                // give the top-left corner. Screens 6 and 7 then let the high-score object draw
                // its own menu.
                canvas.drawImage(this.stateManager.backImage, GameCanvas.screenWidth - this.stateManager.backImage.getWidth() >> 1, GameCanvas.screenHeight - this.stateManager.backImage.getHeight() >> 1, 20);
                GameCanvas.highScores.drawMenu(canvas, currentScreen);
                break;
            }
            default: {
                this.stateManager.advanceAnim(currentScreen);
                this.stateManager.paintRows(canvas, currentScreen);
            }
        }
        // Copied every frame, so GameCanvas.menuScreen follows changeState on the next draw.
        GameCanvas.menuScreen = currentScreen;
    }

    /**
     * Adds the step to the shared difficulty and wraps the result into 0 to 2. From 0 a step of -1
     * gives 2, and from 2 a step of +1 gives 0. A larger step lands on an end rather than wrapping
     * by its size: +4 from 0 gives 4, which becomes 0.
     */
    public int cycleOption(int optionCount) {
        GameCanvas.difficulty += optionCount;
        int maxIndex = 2;
        if (GameCanvas.difficulty < 0) {
            GameCanvas.difficulty = (byte)maxIndex;
        } else if (GameCanvas.difficulty > maxIndex) {
            GameCanvas.difficulty = 0;
        }
        int wrapped = GameCanvas.difficulty % 3;
        return wrapped;
    }

    /**
     * Maps key codes to actions. Codes 2/20 and 5/22 act only on screen 6. Codes 6/24 and 1/18
     * scroll the text page on screens 2 and 3, or start a row animation on screens 0, 5 and 8.
     * Codes 21 and 27 run finishTransition, and 29 confirms.
     */
    protected void onKey(int mapped) {
        switch (mapped) {
            case 2: 
            case 20: {
                switch (currentScreen) {
                    case 6: {
                        GameCanvas.difficulty = (byte)this.cycleOption(-1);
                        leftHeld = true;
                    }
                }
                break;
            }
            case 5: 
            case 22: {
                switch (currentScreen) {
                    case 6: {
                        GameCanvas.difficulty = (byte)this.cycleOption(1);
                        rightHeld = true;
                    }
                }
                break;
            }
            case 6: 
            case 24: {
                if (currentScreen != 2 && currentScreen != 3) {
                    // Menu screens move only once the previous animation is done, so presses
                    // during an animation are ignored.
                    if (currentScreen != 0 && currentScreen != 5 && currentScreen != 8 || !this.stateManager.animDone) break;
                    // The entry before the move is kept in lastSelected, and animState 1 marks
                    // this direction. Clearing animDone and the frame makes further moves wait for
                    // the new animation.
                    this.stateManager.lastSelected = this.stateManager.rows[currentScreen].kind;
                    this.stateManager.scrollUp(currentScreen);
                    this.stateManager.animDone = false;
                    this.stateManager.animFrame = 0;
                    this.stateManager.animState = 1;
                    break;
                }
                this.display.controller.scroll(false);
                break;
            }
            case 1: 
            case 18: {
                if (currentScreen != 2 && currentScreen != 3) {
                    if (currentScreen != 0 && currentScreen != 5 && currentScreen != 8 || !this.stateManager.animDone) break;
                    this.stateManager.lastSelected = this.stateManager.rows[currentScreen].kind;
                    this.stateManager.animFrame = 0;
                    // Same as the other direction, but with animState 0 and scrollDown called
                    // after the animation fields are reset.
                    this.stateManager.animState = 0;
                    this.stateManager.animDone = false;
                    this.stateManager.scrollDown(currentScreen);
                    break;
                }
                this.display.controller.scroll(true);
                break;
            }
            case 21: {
                // Code 21 is ignored on screens 4, 9 and 11; there only code 27 runs
                // finishTransition.
                if (currentScreen == 9 || currentScreen == 4 || currentScreen == 11) break;
                this.finishTransition();
                break;
            }
            case 27: {
                this.finishTransition();
                break;
            }
            case 29: {
                this.confirmSelection();
            }
        }
    }

    /**
     * Chooses the next screen from the current row. A pending score change first sends the menu to
     * screen 0, and confirming on screen 11 wipes saved progress. On screen 0, a row whose third
     * slot is set leads to screen 4; otherwise the row's action id, if any, is the target. The
     * text controller is emptied afterwards so no page text carries over.
     */
    void confirmSelection() {
        if (HighScoreScreen.scoreChanged) {
            this.changeState(0, false);
            HighScoreScreen.scoreChanged = false;
        }
        if (currentScreen == 11) {
            GameCanvas.highScores.resetProgress();
            GameCanvas.hasProgress = false;
        }
        if (this.stateManager.rows[currentScreen].thirdSlot != -1 && currentScreen == 0) {
            this.changeState(4, false);
        } else if (this.stateManager.hasAction(currentScreen)) {
            this.changeState(this.stateManager.getActionId(currentScreen), false);
        }
        this.display.controller.setText("", 0, true);
    }

    /**
     * Applies the selected entry of the current screen. Then, if the row has a display value, it
     * changes to that screen.
     */
    void executeAction() {
        boolean iconsChanged = false;
        if (this.stateManager.slotIndices[0] >= 0) {
            // The chosen entry is cellIndex plus the first slot index, wrapped once by the row's
            // phase. For example, cellIndex 1, slot 4 and phase 5 give 5, which becomes 0.
            this.stateManager.rows[currentScreen].kind = (byte)(GameScreen.cellIndex + this.stateManager.slotIndices[0]);
            if (this.stateManager.rows[currentScreen].kind >= this.stateManager.rows[currentScreen].phase) {
                this.stateManager.rows[currentScreen].kind = (byte)(this.stateManager.rows[currentScreen].kind - this.stateManager.rows[currentScreen].phase);
            }
        }
        // The row keeps the cell offset it used, then cellIndex goes back to 1 for the next
        // choice.
        this.stateManager.rows[currentScreen].counter = (byte)GameScreen.cellIndex;
        GameScreen.cellIndex = 1;
        switch (currentScreen) {
            case 0: {
                // Entries with anchor -1 or -2 carry no action here.
                if (this.stateManager.entries[this.stateManager.rows[currentScreen].kind].anchorA == -1 || this.stateManager.entries[this.stateManager.rows[currentScreen].kind].anchorA == -2) break;
                switch (this.stateManager.entries[this.stateManager.rows[currentScreen].kind].anchorA) {
                    // Entry 10 turns sound off and switches the label to text 11. Entry 11 does
                    // the reverse and plays sound 2.
                    case 10: {
                        GameCanvas.soundItemTextId = 11;
                        GameScreen.soundOn = false;
                        this.display.stopSounds();
                        break;
                    }
                    case 17: {
                        HighScoreScreen.scoreChanged = false;
                        break;
                    }
                    case 11: {
                        GameCanvas.soundItemTextId = 10;
                        GameScreen.soundOn = true;
                        this.display.stopSounds();
                        this.display.playSound((byte)2);
                    }
                }
                break;
            }
            case 5: {
                if (this.stateManager.entries[this.stateManager.rows[currentScreen].kind].anchorA == -1 || this.stateManager.entries[this.stateManager.rows[currentScreen].kind].anchorA == -2) break;
                switch (this.stateManager.entries[this.stateManager.rows[currentScreen].kind].anchorA) {
                    // Entries 62, 63 and 64 start the game scene at difficulty 0, 1 and 2. Each
                    // sets subState 25, restarts the intro and wraps text 89 into the HUD.
                    case 62: {
                        GameCanvas.difficulty = 0;
                        GameCanvas.screenState = 2;
                        this.switchScene(2, true);
                        this.display.stopSounds();
                        GameCanvas.subState = 25;
                        GameScene.introStep = 0;
                        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                        GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(89), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                        break;
                    }
                    case 63: {
                        GameCanvas.difficulty = 1;
                        GameCanvas.screenState = 2;
                        this.switchScene(2, true);
                        this.display.stopSounds();
                        GameCanvas.subState = 25;
                        GameScene.introStep = 0;
                        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                        GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(89), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                        break;
                    }
                    case 64: {
                        // Difficulty 2 switches scene only when hardUnlocked is set; the
                        // sub-state, intro step and HUD text are set either way.
                        if (this.settings.hardUnlocked) {
                            GameCanvas.difficulty = 2;
                            GameCanvas.screenState = 2;
                            this.switchScene(2, true);
                            this.display.stopSounds();
                        }
                        GameCanvas.subState = 25;
                        GameScene.introStep = 0;
                        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                        GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(89), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                    }
                }
                break;
            }
            case 4: {
                GameScreen.destroy();
                break;
            }
            case 11: {
                GameCanvas.screenState = 2;
                this.switchScene(2, true);
                this.display.stopSounds();
                break;
            }
            case 9: {
                // Scores are cleared and saved, and the progress flag drops, so the next main menu
                // is built with five entries.
                GameCanvas.highScores.resetScores();
                GameCanvas.highScores.saveScores();
                GameCanvas.hasProgress = false;
            }
        }
        if (!iconsChanged && this.stateManager.hasDisplayValue(currentScreen)) {
            int valid = this.stateManager.getDisplayValue(currentScreen);
            // A target that is the same screen keeps its cursor; a different screen starts from a
            // reset row.
            changeState(valid, valid != currentScreen);
        }
    }

    public void onKeyRelease(int mapped) {
    }

    /**
     * Does nothing while the ScrollMenu animation is running; once animDone is set, it runs
     * executeAction on every screen.
     */
    public void finishTransition() {
        if (this.stateManager.animDone) {
            boolean resetIt = false;
            if (currentScreen != 5) {
                this.executeAction();
            } else {
                this.executeAction();
            }
            if (resetIt) {
                this.stateManager.animFrame = 0;
                this.stateManager.animState = 0;
            }
        }
    }
}
