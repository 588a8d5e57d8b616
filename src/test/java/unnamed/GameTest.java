/*
 * Every test drives the same running game through the static screen. JUnit runs the tests in name
 * order, t01 to t11, and each one depends on the state the one before left. Rather than fixed
 * pauses, the helpers wait for static game fields such as sub-state, menu screen and scene index.
 * Scene 1 is the menu and scene 2 the battle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game's jobs as a user plays them, in one run of the MIDlet: each test goes on from where
 * the one before left the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Set by t01; every later test uses it.
     */
    static GameScreen screen;

    static MenuScene menu() {
        return (MenuScene) screen.sceneManager.scenes[1];
    }

    static GameScene game() {
        return (GameScene) screen.sceneManager.scenes[2];
    }

    static void until(String what, Game.Condition condition) {
        // Each wait may take up to 20 seconds.
        Game.waitFor(what, 20000, condition);
    }

    static void untilSubState(final int state) {
        until("sub-state " + state, new Game.Condition() {
            public boolean holds() {
                return GameCanvas.subState == state;
            }
        });
    }

    static void untilScreen(final int menuScreen) {
        until("menu screen " + menuScreen, new Game.Condition() {
            public boolean holds() {
                // Also waits for the menu's list to exist, since the screen number can change
                // before stateManager is built.
                return screen.sceneManager.getSceneIndex() == 1 && MenuScene.currentScreen == menuScreen
                    && menu().stateManager != null;
            }
        });
    }

    /** Rolls the main menu (or the difficulty list) with the down key to the item showing the text, and chooses it with 5. */
    static void choose(int textId) {
        rollTo(textId);
        Game.press('5');
    }

    /** Rolls the main menu (or the difficulty list) with the down key until the item showing the text is highlighted. */
    static void rollTo(int textId) {
        final ScrollMenu list = menu().stateManager;
        // At most 8 presses. After each one it waits for the roll to finish, so the next press and
        // the check see a settled list; the assertion below fails if the text never comes up.
        for (int i = 0; i < 8 && list.entries[list.rows[MenuScene.currentScreen].kind].anchorA != textId; i++) {
            Game.press(Game.action(Game.DOWN));
            until("the menu stops rolling", new Game.Condition() {
                public boolean holds() {
                    return list.animDone;
                }
            });
        }
        assertEquals(textId, list.entries[list.rows[MenuScene.currentScreen].kind].anchorA);
    }

    static void untilPlayerCanFire() {
        until("the player's turn", new Game.Condition() {
            public boolean holds() {
                GameScene scene = game();
                // The player can fire only in sub-state 4, with loading done, a ball present and
                // at rest, no field view, no collision, side 0, and the player's current sequence
                // at 0.
                return GameCanvas.subState == 4 && !GameCanvas.battleLoading && scene.ball != null && !scene.viewingField
                    && scene.side == 0 && !scene.ball.flying && !scene.colliding && scene.player.sequences[scene.player.cursor].sequence == 0;
            }
        });
    }

    @Test
    public void t01_startGoesThroughSplashSoundQuestionAndTitleToTheMenu() {
        // The first test boots the game.
        screen = Game.start();
        until("the sound question", new Game.Condition() {
            public boolean holds() {
                return SplashScene.splashMode == 4;
            }
        });
        // Answering the sound question with the left soft key sets splash mode 3 and the sound
        // item's text to 10.
        Game.press(Game.LEFT_SOFT);
        assertEquals(3, SplashScene.splashMode);
        assertEquals("the menu's sound item reads 'on'", 10, GameCanvas.soundItemTextId);
        Game.press('5');
        untilScreen(0);
        assertEquals(1, GameCanvas.screenState);
    }

    @Test
    public void t02_menuItemsOpenTheirScreensAndBackOut() {
        choose(15);
        untilScreen(2);
        Game.press(Game.action(Game.DOWN));
        // A down press moves the help text up, making its offset negative.
        assertTrue("the help text scrolls", screen.controller.scrollOffset < 0);
        Game.press(Game.RIGHT_SOFT);
        untilScreen(0);

        choose(16);
        untilScreen(3);
        Game.press(Game.RIGHT_SOFT);
        untilScreen(0);

        choose(17);
        untilScreen(6);
        Game.press(Game.action(Game.RIGHT));
        assertEquals("right switches the table's difficulty", 1, GameCanvas.difficulty);
        Game.press(Game.RIGHT_SOFT);
        untilScreen(0);
        // Puts difficulty back to 0 so later battles and scores use it.
        GameCanvas.difficulty = 0;

        rollTo(12);
        // Taps 4 pixels inside the cell at cellRects[2] while PLAY is highlighted.
        Game.tap(320, GameScreen.cellRects[2] + 4);
        until("sound off, tapped below the highlighted PLAY", new Game.Condition() {
            public boolean holds() {
                return GameCanvas.soundItemTextId == 11;
            }
        });
        assertFalse(GameScreen.soundOn);
        Game.press('5');
        until("sound on: after a tap, 5 chooses the highlighted item", new Game.Condition() {
            public boolean holds() {
                return GameCanvas.soundItemTextId == 10;
            }
        });
        assertTrue(GameScreen.soundOn);

        // The right soft key on the main menu leads to screen 4, and again back to screen 0.
        Game.press(Game.RIGHT_SOFT);
        untilScreen(4);
        Game.press(Game.RIGHT_SOFT);
        untilScreen(0);
    }

    @Test
    public void t03_newGameRunsTutorialAndStoryIntoTheBattle() {
        choose(12);
        untilScreen(5);
        // Text 62 is chosen on the difficulty screen (screen 5) to start the game, which opens
        // sub-state 25 in the battle scene.
        choose(62);
        untilSubState(25);
        assertEquals(2, screen.sceneManager.getSceneIndex());
        Game.press(Game.LEFT_SOFT);
        assertEquals("the second tutorial page", 1, GameScene.introStep);
        Game.press(Game.LEFT_SOFT);
        untilSubState(24);
        Game.press(Game.LEFT_SOFT);
        untilPlayerCanFire();
        assertEquals(1, game().player.count);
        assertEquals(1, game().enemy.count);
    }

    @Test
    public void t04_aShotFliesAndTheEnemyShootsBack() {
        final GameScene scene = game();
        // More presses than needed, so the power must reach its cap.
        for (int i = 0; i < 24; i++) {
            Game.press(Game.action(Game.UP));
        }
        assertEquals("up sets the power, at most 160", 160, scene.power);
        // Only pressed, not released, so fire stays held across frames. The cannon's angle is 15 +
        // 10 × frame: frame 7 gives 85 and frame 6 gives 75.
        GameScreen.instance.keyPressed('5');
        until("holding fire swings the cannon up to its last frame", new Game.Condition() {
            public boolean holds() {
                return scene.angle == 85 && scene.track.frameIndices[0] == 7;
            }
        });
        until("and back down", new Game.Condition() {
            public boolean holds() {
                return scene.angle == 75 && scene.track.frameIndices[0] == 6;
            }
        });
        // Releasing at 75 degrees fires the shot.
        GameScreen.instance.keyReleased('5');
        until("the shot flies", new Game.Condition() {
            public boolean holds() {
                return scene.ball.flying;
            }
        });
        until("the enemy's turn", new Game.Condition() {
            public boolean holds() {
                return scene.side == 1;
            }
        });
        until("the enemy's shot", new Game.Condition() {
            public boolean holds() {
                // The enemy's ball carries counter -1, the side value shootThrough also uses.
                return scene.ball.flying && scene.ball.counter == -1;
            }
        });
        untilPlayerCanFire();
    }

    @Test
    public void t05_inGameMenuPausesAndResumesTheBattle() {
        // The left soft key opens the in-game menu (sub-state 2), and 5 returns to the battle
        // (sub-state 4).
        Game.press(Game.LEFT_SOFT);
        untilSubState(2);
        assertEquals(0, GameScene.menuState);
        Game.press('5');
        untilSubState(4);

        // After pauseApp and startApp the game comes back in the in-game menu, not straight into
        // the battle.
        Game.midlet().pauseApp();
        Game.midlet().startApp();
        untilSubState(2);
        Game.press('5');
        untilPlayerCanFire();
    }

    @Test
    public void t06_wonBattleScoresSavesAndGoesToTheNextLevel() {
        final GameScene scene = game();
        long coins = GameCanvas.coins;
        // Leaves the first enemy unit one hit from falling and scrolls the camera to the world's
        // right edge before a player ball is sent through it.
        scene.enemy.remaining[0] = 1;
        scene.camera.scrollX = GameCanvas.screenWidth - scene.worldWidth;
        shootThrough(scene.enemy.boxes[0], 1);
        untilSubState(18);
        assertTrue(scene.won);
        assertTrue("the win brings coins", GameCanvas.coins > coins);
        until("the progress is saved", new Game.Condition() {
            public boolean holds() {
                return GameCanvas.hasProgress;
            }
        });
        // The win moves the level from 0 to 1.
        assertEquals(1, GameCanvas.currentLevel);
        Game.press(Game.LEFT_SOFT);
        untilSubState(24);
    }

    @Test
    public void t07_armyShopBuysAndLeadsABiggerArmy() {
        Game.press(Game.LEFT_SOFT);
        // Two left soft presses go through sub-state 21 to the army shop, sub-state 22.
        untilSubState(21);
        Game.press(Game.LEFT_SOFT);
        untilSubState(22);
        final GameScene scene = game();
        assertEquals("the shop opens on the first locked army", 1, scene.selectedLevel);
        Game.press(Game.action(Game.RIGHT));
        // Right then left must return to the same army.
        Game.press(Game.action(Game.LEFT));
        assertEquals(1, scene.selectedLevel);
        // Tops up coins to at least the price, so the purchase does not depend on what the battles
        // paid.
        GameCanvas.coins = Math.max(GameCanvas.coins, GameTables.armyPrices[1]);
        long coins = GameCanvas.coins;
        Game.press('5');
        assertTrue("the army is bought", screen.gameData.flags[1]);
        assertEquals(coins - GameTables.armyPrices[1], GameCanvas.coins);
        Game.press(Game.LEFT_SOFT);
        untilPlayerCanFire();
        assertEquals(2, scene.player.count);
    }

    @Test
    public void t08_lostBattleLeadsToTheNameEntryAndTheTable() {
        final GameScene scene = game();
        scene.player.remaining[1] = 0; // the second unit is already down
        scene.player.active[1] = false;
        // The battle is left to one unit that falls on the next hit, and an enemy ball is sent
        // through it.
        scene.player.remaining[0] = 1;
        shootThrough(scene.player.boxes[0], -1);
        untilSubState(19);
        assertFalse(scene.won);
        Game.press(Game.RIGHT_SOFT);
        untilSubState(7);

        type("ROOT");
        // The first name leads to sub-state 16, and 5 returns to name entry; the second name, ACE,
        // leads on to the table in sub-state 8.
        Game.press(Game.LEFT_SOFT);
        untilSubState(16);
        Game.press('5');
        untilSubState(7);
        type("ACE");
        Game.press(Game.LEFT_SOFT);
        untilSubState(8);
        long score = GameCanvas.highScores.getTopScore();
        assertTrue(score > 0);
        // A fresh screen loading from storage must see the same top score as the one in memory.
        HighScoreScreen readBack = new HighScoreScreen(screen, screen.gameData);
        readBack.loadScores();
        assertEquals("the table is saved and read back", score, readBack.getTopScore());
        HighScoreScreen table = GameCanvas.highScores;
        for (int i = 1; i <= HighScoreScreen.maxEntries; i++) {
            // Each of the maxEntries new entries beats score, so after the reload the best is
            // score + maxEntries.
            table.insertEntry("BOB" + i, score + i, GameCanvas.difficulty);
        }
        readBack = new HighScoreScreen(screen, screen.gameData);
        readBack.loadScores();
        assertEquals("a full table keeps the best and is saved whole", score + HighScoreScreen.maxEntries, readBack.getTopScore());
        Game.press(Game.RIGHT_SOFT);
        untilScreen(0);
    }

    @Test
    public void t09_soundPlaysOnlyWhenChosenOn() {
        final SoundManager sound = screen.soundManager;
        until("the menu theme plays", new Game.Condition() {
            public boolean holds() {
                return sound.isPlaying(0);
            }
        });
        choose(10);
        until("sound off", new Game.Condition() {
            public boolean holds() {
                return GameCanvas.soundItemTextId == 11;
            }
        });
        // Asks for sound 3 with sound off; after three frames the -1 query must still report
        // false.
        screen.playSound((byte) 3);
        Game.frames(3);
        assertFalse("no player runs with sound off", sound.isPlaying(-1));
        choose(11);
        until("sound plays again", new Game.Condition() {
            public boolean holds() {
                return sound.isPlaying(-1);
            }
        });
    }

    @Test
    public void t10_tapsAloneReachAFiredShot() {
        // Drags from y 40 to 340 to roll the menu, repeating up to 8 times until row 0 shows text
        // 12.
        swipe(40, 340);
        until("the menu stops rolling", new Game.Condition() {
            public boolean holds() {
                return menu().stateManager.animDone;
            }
        });
        for (int i = 0; i < 8 && menu().stateManager.entries[menu().stateManager.rows[0].kind].anchorA != 12; i++) {
            swipe(40, 340);
            until("the menu stops rolling", new Game.Condition() {
                public boolean holds() {
                    return menu().stateManager.animDone;
                }
            });
        }
        // A tap in the cell at cellRects[1] opens menu screen 11.
        Game.tap(320, GameScreen.cellRects[1] + 4);
        untilScreen(11);
        // Taps near the bottom corners of the 640 × 360 screen set in Game.start move through
        // sub-states 24 and 21 and into the battle.
        Game.tap(10, 345);
        untilSubState(24);
        Game.tap(10, 345);
        untilSubState(21);
        Game.tap(630, 345);
        untilPlayerCanFire();
        final GameScene scene = game();
        Rect cannon = scene.rightRect;
        // Taps the centre of the scene's rightRect.
        Game.tap(cannon.x + cannon.width / 2, cannon.y + cannon.height / 2);
        until("the tapped shot flies", new Game.Condition() {
            public boolean holds() {
                return scene.ball.flying;
            }
        });
    }

    @Test
    public void t11_quitThenExitEndsTheMidlet() {
        untilPlayerCanFire();
        Game.press(Game.LEFT_SOFT);
        untilSubState(2);
        // Four down presses reach the quit item; 5 asks the quit question and the left soft key
        // confirms, leaving for the main menu.
        for (int i = 0; i < 4; i++) {
            Game.press(Game.action(Game.DOWN));
        }
        Game.press('5');
        assertEquals("the quit question", 3, GameScene.menuState);
        Game.press(Game.LEFT_SOFT);
        untilScreen(0);
        Game.press(Game.RIGHT_SOFT);
        untilScreen(4);
        // The left soft key on screen 4 ends the MIDlet, after which MicroEmulator holds no
        // context for it.
        Game.press(Game.LEFT_SOFT);
        until("the MIDlet is destroyed", new Game.Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getMIDletContext(Game.midlet()) == null;
            }
        });
    }

    /**
     * A press, a drag and a release at x 320, each followed by two frames.
     */
    static void swipe(int fromY, int toY) {
        GameScreen.instance.pointerPressed(320, fromY);
        Game.frames(2);
        GameScreen.instance.pointerDragged(320, toY);
        Game.frames(2);
        GameScreen.instance.pointerReleased(320, toY);
        Game.frames(2);
    }

    /** Puts a ball of the given side on its way through the box, as a shot that reaches it. */
    static void shootThrough(Rect box, int side) {
        Ball ball = game().ball;
        // counter = side marks whose ball it is. The ball starts 4 pixels outside the box on the
        // side the shot comes from and ends at its centre: with x 100, width 20 and side 1 it
        // starts at 96 and ends at 110.
        ball.counter = side;
        ball.position2.set(side > 0 ? box.x - 4 : box.x + box.width + 4, box.y + box.height / 2);
        ball.end.set(box.x + box.width / 2, box.y + box.height / 2);
        ball.flying = true;
    }

    /** Types upper-case letters by multi-tap, waiting for each letter to be taken. */
    static void type(String name) {
        for (int i = 0; i < name.length(); i++) {
            // Finds the digit key for the letter and how many taps it needs: 'C' is index 2, so
            // key '2' with base 'A', giving 'C' - 'A' + 1 = 3 taps; 'S' is index 18, so key '7'
            // with base 'P', giving 4 taps.
            int key = "22233344455566677778889999".charAt(name.charAt(i) - 'A');
            int taps = name.charAt(i) - "ADGJMPTW".charAt(key - '2') + 1;
            for (int t = 0; t < taps; t++) {
                Game.press(key);
            }
            // 14 frames is 1120 ms, so the next tap starts a new letter instead of cycling this
            // one.
            Game.frames(14);
        }
        assertEquals(name, GameCanvas.highScores.getText());
    }
}
