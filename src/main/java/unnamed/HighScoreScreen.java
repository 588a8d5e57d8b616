/*
 * Keeps three high-score tables, one per difficulty value 0 to 2, each holding up to maxEntries
 * name and score pairs, and draws both the score lists and the name entry screen. startEntry opens
 * text input for a finished score, updateInput is polled until the input closes, and a non-blank
 * name then goes through insertEntry, which places it, sorts the row from highest to lowest and
 * saves. loadScores and saveScores share BaseCanvas's static offsets and buffer and must read and
 * write fields in the same order, with the game progress values ahead of the tables. maxEntries is
 * static and set by each constructor before the tables are allocated.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class HighScoreScreen extends TextInput
{
    /**
     * Source of the soft key drawing, progress flags, the hard unlock value and the recent-entry
     * list shown by the recent views.
     */
    GameCanvas gameState;
    /**
     * Shared by every instance and overwritten by each constructor, so the table size follows the
     * most recently built screen.
     */
    public static int maxEntries = 5;
    /**
     * Indexed as [difficulty][rank]: label holds the player name and elapsedMillis holds the
     * score, and a null slot is empty.
     */
    private TextState[][] entries;
    public long score = 0;
    private GameScreen canvas;
    public String inputText = "";
    /**
     * Start time of the current caret blink cycle, restarted by startEntry and each full second in
     * updateInput.
     */
    private long blinkTime;
    /**
     * Length recorded when the typed text grew past maxLength; 0 means no such overflow is
     * pending.
     */
    int inputLength = 0;
    int frameCount = 0;
    public Image titleImage;
    public Image cursorImage;
    private Image arrowLeftActive;
    private Image arrowLeft;
    private Image arrowRightActive;
    private Image arrowRight;
    SceneBase inputPanel;
    /**
     * Set by every insertEntry call; drawMenu then uses soft key 7 instead of 1 on the menu 6
     * views.
     */
    public static boolean scoreChanged;
    /**
     * Counts painted frames with an arrow drawn in its active state; past 5 the held flags are
     * cleared.
     */
    int arrowPressCount = 0;

    public HighScoreScreen(GameScreen canvas, GameCanvas gameState)
    {
        super(canvas);

        /* More entries fit on taller screens */
        if(GameCanvas.screenHeight > 250)
        {
            HighScoreScreen.maxEntries = 8;
        }
        else
        {
            HighScoreScreen.maxEntries = 5;
        }

        this.canvas = canvas;
        // Allocated after maxEntries is chosen so each row matches this screen; the three rows
        // match the difficulty values used by getHighlightCode.
        entries = new TextState[3][maxEntries];
        this.gameState = gameState;
    }

    /**
     * Setting dirty with a fresh blinkTime shows the caret at once, and the input opens empty for
     * a new name.
     */
    public void startEntry(long score)
    {
        blinkTime = System.currentTimeMillis();
        dirty = true;
        this.score = score;
        open("");
        inputPanel = new SceneBase();
    }

    /**
     * Called repeatedly; nothing changes unless update() reports true, including the caret blink.
     */
    public void updateInput()
    {
        if(update())
        {
            inputText = getText();

            // Text longer than maxLength only records its length; once it falls back below that
            // length, the input is reopened with the current text. With maxLength 8, a 9-character
            // text sets inputLength to 9, and after deleting one character 9 > 8 reopens input
            // with 8 characters and resets inputLength to 0.
            if(inputText.length() > maxLength)
            {
                inputLength = inputText.length();
            }
            else
            {
                if(inputLength > inputText.length())
                {
                    inputLength = 0;
                    open(inputText);
                }
            }

            // Once input closes, the committed text is stored under the current difficulty,
            // trimmed, unless it is empty or starts with a space, in which case input reopens
            // empty.
            if(!isActive())
            {
                inputText = getCommittedText();

                if(!inputText.equals("") && !" ".equals(inputText.charAt(0) + ""))
                {
                    insertEntry(inputText.trim(), score, GameCanvas.difficulty);
                }
                else
                {
                    open("");
                }
            }

            /* Caret blink */
            if((System.currentTimeMillis() - blinkTime) > 500 && dirty)
            {
                // Gives a caret that is visible for about the first 500 ms of each 1000 ms cycle
                // and hidden for the rest.
                dirty = false;
            }
            else if((System.currentTimeMillis() - blinkTime) > 1000)
            {
                blinkTime = System.currentTimeMillis();
                dirty = true;
            }
        }
    }

    public void paintContent(Graphics g)
    {
        drawEntryScreen(g);
    }

    /**
     * Returns false when any filled slot in row entry has the same name, compared
     * case-sensitively, and the same score, so a repeated submission is not stored twice.
     */
    public boolean isUniqueEntry(String name, long score, int entry)
    {
        /* Index through entries */
        for(int i = 0; i < entries[entry].length; i++)
        {
            /* If the entries match (the name and score is the same) */
            if(entries[entry][i] != null &&
               entries[entry][i].label.equals(name) &&
               entries[entry][i].elapsedMillis == score)
            {
                /* Do not insert another instance of this entry */
                return false;
            }
        }

        return true;
    }

    /**
     * hint is the difficulty row. The first empty slot takes the entry and ends the loop; in a
     * full row only the last slot can be replaced, and only by a unique, higher score. This relies
     * on the row already being sorted from highest to lowest. Example: a full row
     * 900,700,500,300,100 with a new 400 replaces 100, and the sort gives 900,700,500,400,300. A
     * duplicate still sets subState 8 and scoreChanged. Because rows are never empty, sort ends
     * true and saveScores runs on every call.
     */
    public void insertEntry(String name, long score, int hint)
    {
        boolean sort = false;

        boolean unique = isUniqueEntry(name, score, hint);

        for(int i = 0; i < entries[hint].length; i++)
        {
            if(entries[hint][i] != null)
            {
                /* Last entry in the list, replace it if new
                 * score is greater */
                if(i == (entries[hint].length - 1))
                {
                    /* If the score is greater than the last, replace this one */
                    if(unique &&
                       entries[hint][i].elapsedMillis < score)
                    {
                        entries[hint][i].label = name;
                        entries[hint][i].elapsedMillis = score;
                    }

                    GameCanvas.subState = 8;
                    gameState.softKeyImage(GameCanvas.subState);
                    scoreChanged = true;
                    sort = true;
                }
            }
            else
            {
                /* Empty slot, insert immediately into this position */
                if(unique)
                {
                    entries[hint][i] = new TextState();
                    entries[hint][i].label = name;
                    entries[hint][i].elapsedMillis = score;
                }

                GameCanvas.subState = 8;
                gameState.softKeyImage(GameCanvas.subState);
                scoreChanged = true;
                sort = true;
                break;
            }
        }

        /* Sort the entries */
        sortEntries(false,hint);

        /* If the entry was inserted or replaced */
        if(sort)
        {
            saveScores();
        }

        // Loads this sprite bank only when it has not been loaded yet.
        if(GameScreen.spriteBanksA == null)
        {
            GameScreen.spriteBanksA = ResourceLoader.loadSprites(2048);
        }
    }

    /**
     * Maps difficulty 0, 1 and 2 to the text index used for the top-score heading, with 45 for any
     * other value.
     */
    public int getHighlightCode()
    {
        int highlight = 45;

        switch(GameCanvas.difficulty)
        {
            case 0:
            {
                highlight = 62;
                break;
            }

            case 1:
            {
                highlight = 63;
                break;
            }

            case 2:
            {
                highlight = 64;
                break;
            }
        }

        return highlight;
    }

    /**
     * Renders the high scores to the display
     *
     * @param g
     */
    public void drawMenu(Graphics g, int menuID)
    {
        /* Used to center elements */
        int halfScreenW = GameCanvas.screenWidth >> 1;
        // Menus 6 and 8 show the top scores, and menus 7 and 9 show recent entries; each is active
        // only in scene index 1 or 2 respectively.
        int halfScreenH = GameCanvas.screenHeight >> 1;

        int textW = 0;
        int scriptW = 0;
        String title = "";
        String cResult = "";

        // Repeated setGlyphs calls on the same bank are cheap, because BitmapFont decodes the
        // glyph table once and clears its marker in glyph 3's frameDelay.
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

        /* Height of a title line */
        int titleH = GameScreen.spriteSheet.stringHeight("A");

        /* Score entries */
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        // One list row is the full font height, while titleH is only the measured height of a
        // capital letter.
        int entryH = GameScreen.spriteSheet.getHeight();

        /* Rank, handle and score widths */
        int rankW = GameScreen.spriteSheet.stringWidth("           ");
        // Column widths come from sample strings: eleven spaces for the rank gap, a five-letter
        // handle and a five-digit score.
        int handleW = GameScreen.spriteSheet.stringWidth("tomas");
        int scoreW = GameScreen.spriteSheet.stringWidth("99999");

        /* Entire width of score display */
        int entireW = rankW + handleW + scoreW;

        /* Margin from the top */
        int margin = GameCanvas.margin;

        // The first list row sits two entry rows below the heading, leaving the row in between for
        // the column headings.
        int titleY = margin + titleH + (entryH << 1);

        /* Horizontally center score details */
        int scoreLeftX = (GameCanvas.screenWidth - entireW) >> 1;
        int handleTitleX = scoreLeftX;

        int scoreTitleX = scoreLeftX;

        int bufferH = 45;

        // Both branches fetch the same difficulty heading; recent views show a heading only when
        // MenuHandler.answer is "YES".
        if((menuID == 6 &&
           canvas.sceneManager.getSceneIndex() == 1) ||
           (menuID == 8 &&
            canvas.sceneManager.getSceneIndex() == 2))
        {
            int highlight = getHighlightCode();

            if(menuID == 6 &&
               canvas.sceneManager.getSceneIndex() == 1)
            {
                cResult = canvas.getString(highlight);
            }
            else
            {
                cResult = canvas.getString(highlight);
            }
        }
        else if((menuID == 7 &&
                canvas.sceneManager.getSceneIndex() == 1) ||
                (menuID == 9 &&
                 canvas.sceneManager.getSceneIndex() == 2))
        {
            if(MenuHandler.answer.equals("YES"))
            {
                cResult = canvas.getString(48);
            }
            else
            {
                cResult = "";
            }
        }

        /* High score title */
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        // An empty heading string draws nothing, yet the layout below still reserves its space.
        GameScreen.spriteSheet.drawString(g, cResult.toUpperCase(),
                                          GameCanvas.screenWidth >> 1, margin,
                                          Graphics.HCENTER | Graphics.TOP);

        // Arrows appear only beside a non-empty heading that differs from text 48 ignoring case,
        // and never on menu 8, so the recent views are left without them.
        if(!cResult.equals("") &&
           !cResult.toUpperCase().equals(GameScreen.textTable.getText(48).toUpperCase()) &&
           menuID != 8)
        {
            /* If there is a result string, halve its width (used to split the width across both sides) */
            int resultW = GameScreen.spriteSheet.stringWidth(cResult) >> 1;

            /* Get the arrow icons */
            if(arrowLeftActive == null)
            {
                arrowLeftActive = ResourceLoader.getImage(35840);
            }

            if(arrowLeft == null)
            {
                arrowLeft = ResourceLoader.getImage(35841);
            }

            if(arrowRightActive == null)
            {
                arrowRightActive = ResourceLoader.getImage(35842);
            }

            if(arrowRight == null)
            {
                arrowRight = ResourceLoader.getImage(35843);
            }

            // Places each arrow's outer edge beyond the heading. Example: a 100 px heading gives
            // resultW 50, and 12 px arrows give an offset of 74, so the left arrow starts at
            // center minus 74 and the right arrow ends at center plus 74.
            int arrowOffset = resultW + (arrowRight.getWidth() << 1);
            // Centers the arrow vertically within one title-font line below the top margin.
            int arrowY = margin + ((GameCanvas.titleFontHeight - arrowLeft.getHeight()) >> 1);

            // Each painted frame with an arrow held adds to arrowPressCount, so the active image
            // stays for a limited number of frames.
            if(MenuScene.leftHeld)
            {
                g.drawImage(arrowLeftActive, (GameCanvas.screenWidth >> 1) - arrowOffset,
                            arrowY, Graphics.LEFT | Graphics.TOP);
                arrowPressCount++;
            }
            else
            {
                g.drawImage(arrowLeft, (GameCanvas.screenWidth >> 1) - arrowOffset,
                            arrowY, Graphics.LEFT | Graphics.TOP);
            }

            if(MenuScene.rightHeld)
            {
                g.drawImage(arrowRightActive, (GameCanvas.screenWidth >> 1) + arrowOffset,
                            arrowY, Graphics.RIGHT | Graphics.TOP);
                arrowPressCount++;
            }
            else
            {
                g.drawImage(arrowRight, (GameCanvas.screenWidth >> 1) + arrowOffset,
                            arrowY, Graphics.RIGHT | Graphics.TOP);
            }

            // Restores a full-screen clip for everything drawn after the arrows.
            g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

            // Publishes the arrow positions to the shared button position tables under the
            // lower-left and lower-right slots.
            GameScreen.buttonX[GameScreen.slotLowerLeft] = (GameCanvas.screenWidth >> 1) -
                                                        arrowOffset;
            GameScreen.buttonY[GameScreen.slotLowerLeft] = margin + (arrowLeftActive.getHeight() / 2);
            GameScreen.buttonX[GameScreen.slotLowerRight] = (GameCanvas.screenWidth >> 1) + arrowOffset;
            GameScreen.buttonY[GameScreen.slotLowerRight] = margin + (arrowLeftActive.getHeight() / 2);

            // The sixth held frame clears both held flags, so the arrows go back to their idle
            // images.
            if(arrowPressCount > 5)
            {
                MenuScene.leftHeld = false;
                MenuScene.rightHeld = false;
                arrowPressCount = 0;
            }
        }

        /* The handle column title */
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        // Column headings are measured with the same glyph bank that draws them, so their
        // centering matches what is shown.
        title = canvas.getString(35);

        /* Width of the name of the label */
        int titleW = GameScreen.spriteSheet.stringWidth(title);

        /* The score column title */
        String scoreTxt = canvas.getString(42);
        int scoreTxtW = GameScreen.spriteSheet.stringWidth(scoreTxt);

        /* Center the handle and score titles */
        handleTitleX += (handleW - titleW) >> 1;
        // Centers each heading inside its column. Example: handleW 50 and titleW 30 move the
        // handle heading 10 px right, and the score heading skips the handle and rank widths
        // before centering in the score column.
        scoreTitleX += handleW + rankW + ((scoreW - scoreTxtW) >> 1);

        if(!cResult.equals(""))
        {
            // Column headings are drawn only when the view has a heading.
            GameScreen.spriteSheet.drawString(g, title, handleTitleX, margin + titleH + entryH, Graphics.LEFT | Graphics.TOP);
            GameScreen.spriteSheet.drawString(g, scoreTxt, scoreTitleX, margin + titleH + entryH, Graphics.LEFT | Graphics.TOP);
        }

        /* Entries are available to show */
        if(((menuID != 6 &&
            menuID != 8) ||
            entries[GameCanvas.difficulty][0] != null) &&
           ((menuID != 7 &&
            menuID != 9) ||
            gameState.inputHandler.recentCount != 0))
        {
            /* Render score */
            int entryY = titleY;

            // To get here, menus 6 and 8 need the top slot of the current difficulty row filled,
            // menus 7 and 9 need a non-zero recentCount, and any other menu passes. The same menu
            // and scene pairs then pick top scores or recent entries.
            if((menuID == 6 &&
               canvas.sceneManager.getSceneIndex() == 1) ||
               (menuID == 8 &&
                canvas.sceneManager.getSceneIndex() == 2))
            {
                /* Draw the top scores */
                int i;

                // Each slot i draws at row i, so a null slot leaves a blank row instead of moving
                // later entries up.
                for(i = 0; i < entries[GameCanvas.difficulty].length; ++i)
                {
                    if(entries[GameCanvas.difficulty][i] != null)
                    {
                        /* Render the handle of the entry */
                        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                        // Handles are centered under the middle of the handle heading, not at the
                        // left of the column.
                        GameScreen.spriteSheet.drawString(g,entries[GameCanvas.difficulty][i].label,
                                                          handleTitleX + (titleW >> 1), entryY + entryH * i,
                                                          Graphics.HCENTER | Graphics.TOP);

                        /* Score is right aligned */
                        int scoreY = 0;
                        // Right-aligns each score to the block's right edge. Example: scoreLeftX
                        // 60, entireW 120 and a 28 px score start it at 152, so it ends at 180.
                        int scoreX = scoreLeftX + entireW - GameScreen.spriteSheet.stringWidth(entries[GameCanvas.difficulty][i].elapsedMillis + "");

                        /* Render the score of the entry */
                        GameScreen.spriteSheet.drawString(g, entries[GameCanvas.difficulty][i].elapsedMillis + "",
                                                          scoreX, entryY + entryH * i,
                                                          Graphics.LEFT | Graphics.TOP);
                    }
                }

                /* Soft keys */
                if(menuID == 8)
                {
                    // Menu 8 always shows soft key 7, while menu 6 shows it only after insertEntry
                    // has set scoreChanged, and soft key 1 otherwise.
                    gameState.drawSoftKeys(-1,  7,  g, false);
                }
                else if(menuID == 6)
                {
                    if(scoreChanged)
                    {
                        gameState.drawSoftKeys(-1,  7,  g, false);
                    }
                    else
                    {
                        gameState.drawSoftKeys(-1,  1,  g, false);
                    }
                }
            }
            else if((menuID == 7 &&
                    canvas.sceneManager.getSceneIndex() == 1) ||
                    (menuID == 9 &&
                    canvas.sceneManager.getSceneIndex() == 2))
            {
                /* Draw the recent entries */
                int i;

                // Only the first recentCount entries are drawn, and null ones are skipped.
                if(MenuHandler.answer.equals("YES"))
                {
                    for(i = 0; i < gameState.inputHandler.recentEntries.length; ++i)
                    {
                        if(gameState.inputHandler.recentEntries[i] != null && i < gameState.inputHandler.recentCount)
                        {
                            /* Render the handle of the entry */
                            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                            GameScreen.spriteSheet.drawString(g, gameState.inputHandler.recentEntries[i].label,
                                                              scoreLeftX, entryY + entryH * i,
                                                              Graphics.LEFT | Graphics.TOP);

                            /* Score is right aligned */
                            int scoreY = 0;
                            int scoreX = scoreLeftX + entireW - GameScreen.spriteSheet.stringWidth(gameState.inputHandler.recentEntries[i].elapsedMillis + "");

                            /* Render the score of the entry */
                            GameScreen.spriteSheet.drawString(g, gameState.inputHandler.recentEntries[i].elapsedMillis + "",
                                                              scoreX, entryY + entryH * i,
                                                              Graphics.LEFT | Graphics.TOP);
                        }
                    }

                    /* Soft keys */
                    if(menuID == 9)
                    {
                        gameState.drawSoftKeys(-1, 7,  g, false);
                    }
                    else if(menuID == 7)
                    {
                        gameState.drawSoftKeys(-1,  1,  g, false);
                    }
                }
                else
                {
                    // If the answer is not "YES", the screen is cleared to black and the answer
                    // text is shown at the center.
                    g.setColor(0);
                    g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                    GameScreen.spriteSheet.drawString(g, MenuHandler.answer,GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1,
                    		  Graphics.HCENTER | Graphics.TOP);

                    if(menuID == 9)
                    {
                        gameState.drawSoftKeys(-1, 7,  g, false);
                    }
                    else if(menuID == 7)
                    {
                        gameState.drawSoftKeys(-1,  1,  g, false);
                    }
                }
            }
        }
        else if((MenuHandler.answer.equals("YES") &&
                (menuID == 7 ||
                menuID == 9)) || menuID == 6 ||
                menuID == 8)
        {
            /* Nothing to list, show a message instead */
            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
            // Reached when the list is empty on menu 6 or 8, or on menu 7 or 9 with answer "YES";
            // a single message is drawn just above the vertical center.
            int labelH = GameScreen.spriteSheet.getHeight();
            GameScreen.spriteSheet.drawString(g, GameScreen.textTable.getText(40), halfScreenW, halfScreenH - labelH, Graphics.HCENTER | Graphics.TOP);

            // Menus 8 and 9 always get soft key 7, while menus 6 and 7 get it only after
            // scoreChanged is set.
            if(menuID != 6 && menuID != 7)
            {
                gameState.drawSoftKeys(-1,  7,  g, false);
            }
            else if(scoreChanged)
            {
                gameState.drawSoftKeys(-1,  7,  g, false);
            }
            else
            {
                gameState.drawSoftKeys(-1,  1,  g, false);
            }
        }
        else
        {
            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
            // The answer is wrapped to the screen width and the block is centered vertically by
            // line count times line advance. Example: 3 lines of 12 px on a 320 px screen start at
            // y 142.
            GameScreen.hud.layout(GameScreen.spriteSheet, MenuHandler.answer, GameCanvas.screenWidth);

            /* Start rendering the choices centered */
            GameScreen.hud.draw(g, ((GameCanvas.screenWidth - GameScreen.hud.getMaxWidth()) >> 1),
                            ((GameCanvas.screenHeight - (GameScreen.hud.getLineCount() * GameScreen.hud.getLineAdvance())) >> 1),
                            Graphics.HCENTER | Graphics.TOP);

            if(menuID != 6 && menuID != 7)
            {
                gameState.drawSoftKeys(-1,  7,  g, false);
            }
            else
            {
                gameState.drawSoftKeys(-1,  1,  g, false);
            }
        }
    }

    /**
     * Fills twelve consecutive button slots from slotSix, in three rows of four on a 54 px pitch,
     * in left-to-right, top-to-bottom order.
     */
    public void setGridPositions(int startX, int startY)
    {
        /* Positions of the keyboard keys, 3 rows of 4 */
            int buttonX = startX;
            // An odd start y is moved to the even value next to it, then one is added. Example:
            // 101 becomes 102 and then 103, and 100 becomes 101.
            int buttonY = startY + (startY % 2);

            buttonY += 1;

            int buttonID = 0;

            /* Place the keys starting from the top left */
            int i,j;

            for(i = 0; i < 3; ++i)
            {
                for(j = 0; j < 4; ++j)
                {
                    GameScreen.buttonX[GameScreen.slotSix + buttonID] = buttonX;
                    GameScreen.buttonY[GameScreen.slotSix + buttonID] = buttonY;

                    /* Move to next column */
                    buttonX += 54;
                    buttonID += 1;
                }

                /* Move to the next row/reset to left-most column */
                buttonX = startX;
                buttonY += 54;
            }
    }

    /**
     * Draws the name entry screen with the keyboard image and the
     * highlight cursor on the selected key
     *
     * @param g
     */
    public void drawEntryScreen(Graphics g)
    {
        /* Used to center elements */
        int halfScreenW = GameCanvas.screenWidth >> 1;

        /* Height available for the elements */
        int heightAvailable =
                (GameCanvas.titleFontHeight << 1) +
                GameCanvas.textFontHeight +
                GameCanvas.textFontHeight +
                (GameCanvas.textFontHeight << 1) +
                        (ScrollMenu.maxVisible * 6);

        /* Center the elements in the available height */
        int startY = (GameCanvas.screenHeight - heightAvailable) >> 1;
        int margin = GameCanvas.margin;
        // Lines are stacked from the top margin with gaps of maxVisible. Example: margin 4,
        // maxVisible 5 and a 12 px font give title 9, score 21, prompt 43, input 65 and help text
        // 82.
        int currentY = margin;

        /* The title */
        String title = GameScreen.textTable.getText(36);

        /* Score extras */
        String time = score + "";
        String playerEntry = GameScreen.textTable.getText(37);
        String inputTxt = inputText;
        String prompt = GameScreen.textTable.getText(32);

        //GetLineHeights
        currentY += ScrollMenu.maxVisible;
        int title_y = currentY;

        currentY += GameCanvas.textFontHeight;
        int scoreTime_y = currentY;

        //2 bottom bars
        currentY += GameCanvas.textFontHeight + (ScrollMenu.maxVisible << 1);
        int prompt_y = currentY;

        currentY += GameCanvas.textFontHeight + (ScrollMenu.maxVisible << 1);
        int input_y = currentY;

        currentY += GameCanvas.textFontHeight + ScrollMenu.maxVisible;
        int help_text_y = currentY;

        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        // The typed text is centered by its measured width, and the caret is placed at its right
        // end from this same x.
        int inputTxt_x = (GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(inputTxt)) >> 1;

        //[Draw Texts]
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        GameScreen.spriteSheet.drawString(g, title, halfScreenW, title_y,
                                          Graphics.HCENTER | Graphics.TOP);

        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        GameScreen.spriteSheet.drawString(g, time, halfScreenW, scoreTime_y,
                                          Graphics.HCENTER | Graphics.TOP);

        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        GameScreen.spriteSheet.drawString(g, playerEntry, halfScreenW, prompt_y,
                                          Graphics.HCENTER | Graphics.TOP);

        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        GameScreen.spriteSheet.drawString(g, inputTxt, inputTxt_x, input_y,
                                          Graphics.LEFT | Graphics.TOP);

        GameScreen.spriteSheet.drawString(g, prompt, halfScreenW, help_text_y,
                                          Graphics.HCENTER | Graphics.TOP);

        //Draw caret
        if(dirty)
        {
            // The caret is drawn only during the visible half of the blink cycle set in
            // updateInput.
            g.setColor(0x2a1b00);
            int caretX = inputTxt_x + GameScreen.spriteSheet.stringWidth(inputText);
            int caretY = input_y;
            int caretW = 2;
            int caretH = (GameCanvas.textFontHeight);
            BaseCanvas.drawCaret(g, caretX, caretY, caretW, caretH);
        }

        /* Soft keys, the left one only once there is text */
        if(inputText.length() > 0)
        {
            // The left soft key appears only once at least one character has been typed.
            gameState.drawSoftKeys(5,  7,  g, false);
        }
        else
        {
            gameState.drawSoftKeys(-1,  7,  g, false);
        }

        titleImage = ResourceLoader.getImage(39936);
        cursorImage = ResourceLoader.getImage(39937);

        /* Center the image */
        int kbasePositionX = ((GameCanvas.screenWidth - titleImage.getWidth()) >> 1);
        // A positive odd offset is rounded up to even. Example: a 240 px screen and a 217 px image
        // give 11, which becomes 12.
        kbasePositionX += (kbasePositionX % 2);

        // This simplifies to screenHeight minus titleFontHeight minus image height minus 42, so
        // the key grid is anchored to the bottom and the help text position cancels out.
        setGridPositions(kbasePositionX, help_text_y + (((GameCanvas.screenHeight - help_text_y - GameCanvas.titleFontHeight) - ((titleImage.getHeight() + 45 - 3)))));

        /* Center the image */
        int drawTitleX = (GameCanvas.screenWidth - titleImage.getWidth()) >> 1;

        // Centers the keyboard image between the help text and a title-font-high band at the
        // bottom, then raises it by 2 px.
        g.drawImage(titleImage, drawTitleX,
                    help_text_y + ((((GameCanvas.screenHeight - help_text_y - GameCanvas.titleFontHeight) - titleImage.getHeight()) >> 1)) - 2,
                    Graphics.LEFT | Graphics.TOP);

        if(GameScreen.pendingFlag)
        {
            // Centers the cursor image over the pending slot's 45 px key. Example: a 51 px cursor
            // is drawn 3 px left of and above the key.
            g.drawImage(cursorImage, GameScreen.buttonX[GameScreen.pendingSlot] - ((cursorImage.getWidth() - 45) >> 1),
                        GameScreen.buttonY[GameScreen.pendingSlot] - ((cursorImage.getHeight() - 45) >> 1), Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Exchange sort that orders a row highest first unless ascending is set. Swaps happen only
     * between two filled slots, so null slots keep their positions. Example, descending:
     * 300,900,500 becomes 900,300,500 and then 900,500,300.
     */
    public void sortEntries(boolean ascending, int hint)
    {
        TextState prev;
        int i,j;

        if(!ascending)
        {
            for(i = 0; i < entries[hint].length; ++i)
            {
                for(j = (i + 1); j < entries[hint].length; ++j)
                {
                    if(entries[hint][i] != null &&
                    entries[hint][j] != null &&
                    entries[hint][i].elapsedMillis < entries[hint][j].elapsedMillis)
                    {
                        prev = entries[hint][i];
                        entries[hint][i] = entries[hint][j];
                        entries[hint][j] = prev;
                    }
                }
            }
        }
        else
        {
            for(i = 0; i < entries[hint].length; ++i)
            {
                for(j = (i + 1); j < entries[hint].length; ++j)
                {
                    if(entries[hint][i] != null &&
                    entries[hint][j] != null &&
                    entries[hint][i].elapsedMillis > entries[hint][j].elapsedMillis)
                    {
                        prev = entries[hint][i];
                        entries[hint][i] = entries[hint][j];
                        entries[hint][j] = prev;
                    }
                }
            }
        }
    }

    public void loadScores()
    {
        int i, j;
        // Reads advance this shared offset, so it has to start at zero before the record is
        // parsed.
        BaseCanvas.readOffset = 0;

        BaseCanvas.savedData = canvas.loadData(1);

        if(BaseCanvas.savedData != null)
        {
            GameCanvas.hasProgress = BaseCanvas.readBoolean();
            GameCanvas.difficulty = BaseCanvas.readInt();
            GameCanvas.currentLevel = BaseCanvas.readInt();
            gameState.hardUnlocked = BaseCanvas.readBoolean();
            GameCanvas.coins = BaseCanvas.readLong();

            for(i = 0; i < gameState.flags.length; ++i)
            {
                gameState.flags[i] = BaseCanvas.readBoolean();
            }

            // Each row reads as many slots as its current length, so maxEntries must match the
            // value in effect when the record was written. An empty name marks an empty slot, and
            // slots that are already filled are kept.
            for(i = 0; i < 3; ++i)
            {
                for(j = 0; j < entries[i].length; ++j)
                {
                    String name = BaseCanvas.readString();
                    long entryScore = BaseCanvas.readLong();

                    if(!name.equals("") && entries[i][j] == null)
                    {
                        entries[i][j] = new TextState();
                        entries[i][j].label = name;
                        entries[i][j].elapsedMillis = entryScore;
                    }
                }
            }
        }
        else
        {
            // With no saved record, progress returns to defaults and only the first flag stays
            // set; existing entries are reset in place rather than removed.
            GameCanvas.difficulty = 0;
            GameCanvas.currentLevel = 0;
            GameCanvas.coins = 0;
            gameState.hardUnlocked = false;
            gameState.flags[0] = true;

            for(i = 1; i < gameState.flags.length; ++i)
            {
                gameState.flags[i] = false;
            }

            for(i = 0; i < 3; ++i)
            {
                for(j = 0; j < entries[i].length; ++j)
                {
                    if(entries[i][j] != null)
                    {
                        entries[i][j].reset();
                    }
                }
            }

            GameCanvas.hasProgress = false;
        }
    }

    /**
     * Clears progress and nulls every table slot in memory; nothing is written until saveScores is
     * called.
     */
    public void resetScores()
    {
        int i,j;
        GameCanvas.currentLevel = 0;
        GameCanvas.difficulty = 0;
        GameCanvas.currentLevel = 0;
        gameState.hardUnlocked = false;
        GameCanvas.coins = 0;
        GameCanvas.hasProgress = false;
        gameState.flags[0] = true;

        for(i = 1; i < gameState.flags.length; ++i)
        {
            gameState.flags[i] = false;
        }

        for(i = 0; i < 3; ++i)
        {
            for(j = 0; j < entries[i].length; ++j)
            {
                if(entries[i][j] != null)
                {
                    entries[i][j] = null;
                }
            }
        }
    }

    public void saveScores()
    {
        int i,j;
        BaseCanvas.writeOffset = 0;
        // A fresh 512-byte buffer is allocated on every save, and each write advances writeOffset.
        BaseCanvas.saveBuffer = new byte[512];

        BaseCanvas.writeBoolean(GameCanvas.hasProgress);
        BaseCanvas.writeInt(GameCanvas.difficulty);
        BaseCanvas.writeInt(GameCanvas.currentLevel);
        BaseCanvas.writeBoolean(gameState.hardUnlocked);
        BaseCanvas.writeLong(GameCanvas.coins);

        for(i = 0; i < gameState.flags.length; ++i)
        {
            BaseCanvas.writeBoolean(gameState.flags[i]);
        }

        for(i = 0; i < 3; ++i)
        {
            for(j = 0; j < entries[i].length; ++j)
            {
                // Empty slots are written as an empty name and a zero score, so every row keeps
                // its full slot count for loadScores.
                if(entries[i][j] != null)
                {
                    BaseCanvas.writeString(entries[i][j].label);
                    BaseCanvas.writeLong(entries[i][j].elapsedMillis);
                }
                else
                {
                    BaseCanvas.writeString("");
                    BaseCanvas.writeLong(0L);
                }
            }
        }

        canvas.saveData(1, BaseCanvas.saveBuffer);
    }

    /**
     * Clears only the level, coins and progress flags; difficulty, the hard unlock value and the
     * score tables stay as they are, and nothing is saved.
     */
    public void resetProgress()
    {
        int i;
        GameCanvas.currentLevel = 0;
        GameCanvas.coins = 0;
        gameState.flags[0] = true;

        for(i = 1; i < gameState.flags.length; ++i)
        {
            gameState.flags[i] = false;
        }
    }

    /**
     * Returns the current difficulty's slot 0, which insertEntry's sort keeps highest, or 0 when
     * that slot is empty.
     */
    public long getTopScore()
    {
        long highScore = 0;

        if(entries[GameCanvas.difficulty][0] != null)
        {
            highScore = entries[GameCanvas.difficulty][0].elapsedMillis;
        }

        return highScore;
    }
}
