package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

/**
 * The main game scene. Handles menu navigation, level selection,
 * the shooter battle gameplay, cutscenes and result screens.
 */
public class GameScene extends SceneBase implements UnitListener {
    /**
     * GameScreen singleton taken in the constructor, used for sounds, localized strings and the
     * scrolling text controller.
     */
    GameScreen host;
    /**
     * Static menu built in onActivate on a fresh start and set to null in onDeactivate when not
     * just pausing; every menu method assumes it exists.
     */
    public static ScrollMenu menu;
    /**
     * menuState as it was before the latest switchMenu call.
     */
    int previousChoice;
    GameCanvas ui;
    /**
     * Which menu page is shown while subState is 2: 0 is the main list, 2 the paged text, 3 a page
     * whose confirm leaves for scene 1, 4 the level picker.
     */
    public static int menuState;
    public static int pendingMenuState;
    /**
     * Last result of ball.collide in checkBallHits; 1 counts as a hit on that unit.
     */
    public int hitResult;
    /**
     * won and finished are set together in onUnitDown when one army is defeated; updateTrack reads
     * them to pick the result state.
     */
    public boolean won;
    public boolean finished;
    /**
     * Set once the level counter reaches GameTables.levelCount, so paintResults shows the final
     * heading.
     */
    public boolean allLevelsCleared;
    /**
     * Guards the once-per-win progress save in updateTrack state 18; onUnitDown clears it on a
     * win, and drawScene sets it when it saves during loading step 6.
     */
    public boolean endingPlayed;
    /**
     * Cleared on a win and set after the first updateTrack frame in state 18, so the progress save
     * runs on the second results frame.
     */
    public boolean introReady;
    /**
     * While set, paintFrame draws bannerImage with text bannerTextId and counts bannerTimer up to
     * 20 before clearing it; the enemy does not aim while it shows.
     */
    public boolean showingBanner;
    public int bannerTextId;
    PlayerArmy player;
    EnemyArmy enemy;
    /**
     * Output holder passed to ball.computePosition for the aim line and for the player's launch
     * vector.
     */
    Gunner aimPoint;
    Ball ball;
    byte phase;
    Sprite2 introAnim;
    CutsceneActor cutscene;
    CameraView camera;
    /**
     * Bits chosen by trackBall each frame: 1, 2 and 4 mean hold, follow or stop horizontally, 8
     * and 0x40 hold vertically, 0x10 and 0x20 follow vertically; applyScroll acts only on 2, 0x10
     * and 0x20.
     */
    int scrollFlags;
    /**
     * World y of the ground line, one and a half screen heights, so a 320-pixel screen gives 480;
     * the camera's lowest scroll is screenHeight - baseY.
     */
    public static int baseY;
    /**
     * World width, taken from the first group of the backdrop tile map; horizontal scroll runs
     * from 0 down to screenWidth - worldWidth.
     */
    public int worldWidth;
    /**
     * Barrel angle in degrees, reset to 45 each turn and stepped by GameTables.degreesPerFrame
     * while the player holds a tap.
     */
    int angle;
    /**
     * Shot power, kept between 40 and 160 in steps of 5 by onKeyHeld; also cycled by the title
     * demo.
     */
    int power;
    /**
     * Level bonus from awardScore, 200 times the level number plus one.
     */
    int bonus;
    AnimatedSprite tileMap;
    Sprite2 backSprite;
    Gunner backPos;
    Sprite2 frontSprite;
    Gunner frontPos;
    /**
     * Cannon display shared by both armies; its frameIndices hold each slot's barrel frame.
     */
    TrackView track;
    /**
     * World positions of each player cannon, one per player unit, built in startLevel.
     */
    Gunner[] playerPos;
    /**
     * World positions of each enemy cannon, mirrored against the right edge of the world.
     */
    Gunner[] enemyPos;
    /**
     * True while the camera sweeps across the field; play input and gauges are off until both
     * turn-back flags are set.
     */
    boolean viewingField;
    boolean playerTurnedBack;
    boolean enemyTurnedBack;
    boolean needsRepaint;
    boolean skipNextUpdate;
    public CachedImage arrowImage;
    /**
     * Level index the player army is built with in enterState step 3; set by level select, buying,
     * or the first-locked search.
     */
    byte savedLevel;
    /**
     * Level shown in the picker, 0 to 3, used to index ui.flags and GameTables.armyPrices.
     */
    byte selectedLevel;
    CachedImage panelImage;
    Image levelFrame;
    Image starImage;
    Image buttonImage;
    Image lockedOverlay;
    /**
     * Whose turn it is: 0 for the player, 1 for the enemy; set by nextTurn together with
     * ball.counter.
     */
    byte side;
    /**
     * Backdrop theme 0 to 2, picked at random by setTheme(-1) and used to pick the fill colour in
     * paintFrame.
     */
    byte theme;
    /**
     * Frames the current miss banner has shown; the banner hides at 20.
     */
    byte bannerTimer;
    Image hudIcon;
    Image hudBar;
    Image leftGauge;
    Image rightGauge;
    Image gaugeFill;
    Image gaugeFrame;
    Image bannerImage;
    Image screenBackground;
    CachedImage tileImage;
    /**
     * Set when the ball has struck the left or the right goal; a struck goal is no longer drawn or
     * tested.
     */
    boolean leftHit;
    boolean rightHit;
    boolean motionLocked;
    /**
     * World positions of the two goals, chosen at random in startLevel.
     */
    short leftOriginX;
    short leftOriginY;
    short rightOriginX;
    short rightOriginY;
    /**
     * True from a goal strike until tickCollision has counted three hit cycles; blocks input,
     * turns and the enemy AI meanwhile.
     */
    boolean colliding;
    /**
     * Number of 10-frame half cycles counted by tickCollision during a goal collision.
     */
    byte hitCounter;
    /**
     * Frame count within a 20-frame collision cycle; values 10 to 19 make paintFrame flash the
     * screen.
     */
    byte hitTimer;
    /**
     * True while the goal strike effect animates; updateBall does not run until its last frame is
     * reached.
     */
    boolean effectShowing;
    AnimatedSprite effect;
    boolean flip;
    /**
     * Page of the title demo: 0 shows the power meter, 1 the sweeping cannon; a third confirm
     * leaves for the story screen.
     */
    public static byte introStep;
    AnimatedSprite titleSprite;
    /**
     * Touch area of the power meter, refreshed by paintPowerMeter each frame it draws.
     */
    public Rect leftRect;
    /**
     * Touch area of the active player cannon, refreshed by updateTrack while the player end is on
     * screen.
     */
    public Rect rightRect;
    /**
     * Set by a confirm press during the player's turn; while it stays set the barrel turns one
     * step every 4 frames.
     */
    public boolean tapped;
    public byte tapCounter;
    /**
     * Touch areas of the picker arrows and action button, recorded by paintLevelSelect for
     * pickItem to test.
     */
    short leftButtonX;
    short buttonY;
    short rightButtonX;
    /**
     * Extra margin added around the picker touch areas.
     */
    short buttonGap = 20;
    short continueButtonY;
    short continueButtonX;

    /**
     * Caches the shared canvas and the GameScreen singleton used by later methods for sounds,
     * strings and text layout.
     */
    public GameScene() {
        ui = (GameCanvas) getSharedData();
        frameSettings.flagD = true;
        host = GameScreen.instance;
    }

    /**
     * Places both armies, cannons, goals and the camera for a new battle; the loading steps must
     * already have created the armies, ball, tile map, camera, sprites, track and touch rects,
     * since all are read here.
     */
    public void startLevel() {
        // Extra pixels over a 240 by 320 layout; the cannon tables are laid out for that size, so
        // a 240 by 400 screen gives extraH of 80 and pushes the player cannons 80 pixels lower.
        int extraH = GameCanvas.screenHeight - 320;
        int extraW = GameCanvas.screenWidth - 240;

        GameCanvas.battleScore = 0L;
        side = 0;

        worldWidth = tileMap.groups[0].width;
        // With a 320-pixel screen this is 480, so the ground sits half a screen below the first
        // view.
        baseY = GameCanvas.screenHeight + (GameCanvas.screenHeight >> 1);

        // Provisional camera used while the units are placed; it is replaced further down.
        camera.scrollX = -GameCanvas.screenWidth >> 2;
        camera.scrollY = GameCanvas.screenHeight - baseY;
        viewingField = false;
        enemyTurnedBack = false;
        playerTurnedBack = false;

        phase = 0;

        enemy.placeAll(worldWidth, baseY, extraH, extraW);
        player.resetUnits(baseY, extraH);
        track.setup(player.count, enemy.count);
        playerPos = new Gunner[player.count];

        // Player cannon y works out on screen, with the camera at its lowest, to
        // LayoutTables.playerCannonY minus track.baseOffset plus extraH.
        for (int trackIdx = 0; trackIdx < player.count; trackIdx++) {
            playerPos[trackIdx] = new Gunner();
            playerPos[trackIdx].x = LayoutTables.playerCannonX[trackIdx];
            playerPos[trackIdx].y = baseY - (GameCanvas.screenHeight - LayoutTables.playerCannonY[trackIdx] + (track.baseOffset - extraH));
        }
        track.place(0, playerPos, true);
        // Initial cannon touch area; updateTrack recomputes it with the camera scroll once the
        // player end is in view.
        rightRect.setBounds(playerPos[0].x, camera.scrollY + playerPos[0].y - (track.cannon.getHeight(0) >> 1), track.cannon.getWidth(0), track.cannon.getHeight(0));

        // Table of horizontal distances from each enemy cannon to each player unit, indexed enemy
        // row then player column.
        LayoutTables.enemyToPlayerDx = new short[enemy.count][player.count];

        enemyPos = new Gunner[enemy.count];

        for (int rowIdx = 0; rowIdx < enemy.count; rowIdx++) {
            enemyPos[rowIdx] = new Gunner();
            // With the camera at the right end (scrollX = screenWidth - worldWidth) this puts
            // enemy cannon i at LayoutTables.enemyCannonX[i] + extraW on screen.
            enemyPos[rowIdx].x = worldWidth - (GameCanvas.screenWidth - LayoutTables.enemyCannonX[rowIdx] - extraW);
            enemyPos[rowIdx].y = baseY - (GameCanvas.screenHeight - LayoutTables.enemyCannonY[rowIdx] + track.baseOffset - extraH);

            for (int colIdx = 0; colIdx < player.count; colIdx++) {
                LayoutTables.enemyToPlayerDx[rowIdx][colIdx] = (short) (enemyPos[rowIdx].x - LayoutTables.playerUnitX[colIdx]);
            }
        }
        frontPos = new Gunner();
        // Enemy fort sprite is flush with the right edge of the world and stands on the ground
        // line.
        frontPos.x = worldWidth - frontSprite.getWidth(enemy.spare);
        frontPos.y = baseY - frontSprite.groups[enemy.spare].height;

        backPos = new Gunner();
        backPos.x = 0;
        backPos.y = baseY - backSprite.groups[player.spare].height;
        player.loadFrameTable();
        enemy.loadFrameTable();
        ball.setFacing(player.pickFrame((byte) 0));
        ball.setSpeed(10);
        // Flags 18 are 0x12: bit 2 sets marginX to half the screen width, bit 0x10 sets marginY to
        // half the screen height.
        setScrollBounds(18);
        // Counter ends at -1 with the camera at the right end and playerTurnedBack already set, so
        // patrolPlayer pans left to the player end once, flips the counter to 1 and ends the field
        // view on the player's turn.
        ball.counter = 1;
        camera.scrollX = -(worldWidth - GameCanvas.screenWidth);
        camera.scrollY = GameCanvas.screenHeight - baseY;
        ball.counter = -1;
        viewingField = true;
        playerTurnedBack = true;
        enemyTurnedBack = false;
        resetShot();
        finished = false;
        won = false;
        needsRepaint = false;

        // Goals keep at least span from either end of the world; with a back sprite 80 wide span
        // is 80 + 20 + 120 = 220, so a 720-wide world gives x between 220 and 500.
        int span = backSprite.getWidth(0) + (backSprite.getWidth(0) >> 2) + 120;
        leftOriginX = (short) GameCanvas.randomInRange(span, worldWidth - span);
        // Goal heights fall within the 100 pixels just above one screen height, inside the sky
        // above the ground.
        int mid = GameCanvas.screenHeight - 100;
        leftOriginY = (short) GameCanvas.randomInRange(mid, mid + 100);
        rightOriginX = (short) GameCanvas.randomInRange(span, worldWidth - span);
        rightOriginY = (short) GameCanvas.randomInRange(mid, mid + 100);
        colliding = false;
        rightHit = false;
        leftHit = false;
        motionLocked = false;
        effectShowing = false;
        // Registers this scene so unit hits, defeats and shots call onUnitHit, onUnitDown and
        // onUnitFired.
        player.setListener(this);
        enemy.setListener(this);
    }

    /**
     * Loads what state needs on entry; for state 4 sub picks one build step, and drawScene calls
     * each step in turn, one per frame, so step 10 (startLevel) runs after steps 0 to 9 have built
     * its inputs.
     */
    public void enterState(int sub, int state) {
        switch (state) {
        case 2:
            menu.loadCursorImage();
            // Images are loaded only when null, so entering the menu again reuses those still
            // held.
            if (arrowImage == null) {
                arrowImage = new CachedImage();
                arrowImage.load(40962, null);
            }
            if (panelImage == null) {
                panelImage = new CachedImage();
                panelImage.load(40960, null);
            }
            if (buttonImage == null) {
                buttonImage = ResourceLoader.getImage(40961);
            }
            if (starImage == null) {
                starImage = ResourceLoader.getImage(40964);
            }
            if (levelFrame == null) {
                levelFrame = ResourceLoader.getImage(40963);
            }
            if (tileImage == null) {
                tileImage = new CachedImage();
                tileImage.load(43009, null);
            }
            if (lockedOverlay == null) {
                lockedOverlay = ResourceLoader.getImage(8194);
            }

            // Picker always opens on the first level when entered from the pause menu.
            selectedLevel = 0;
            break;

        case 4:
            switch (sub) {
            case 0:
                if (leftRect == null) {
                    leftRect = new Rect();
                }
                if (rightRect == null) {
                    rightRect = new Rect();
                }
                break;

            case 1:
                ball = new Ball((byte) 0);
                ball.loadImages();
                break;

            case 3:
                // Armies are built only when absent; exitState(4) sets them to null so the next
                // battle builds fresh ones.
                if (player == null) {
                    player = new PlayerArmy();
                    player.setStage(savedLevel);
                    player.setupUnits();
                }
                break;

            case 4:
                if (enemy == null) {
                    enemy = new EnemyArmy();
                    // Enemy strength follows GameCanvas.currentLevel, while the player army
                    // follows savedLevel from level select.
                    enemy.setLevel(GameCanvas.currentLevel);
                    enemy.setupUnits();
                }
                break;

            case 6:
                tileMap = new AnimatedSprite();
                // Passing -1 picks a new random backdrop theme for each battle.
                setTheme(-1);
                break;

            case 7:
                aimPoint = new Gunner();
                break;

            case 8:
                camera = new CameraView();
                backSprite = new Sprite2();
                backSprite.setSingleFrame(14337);
                backSprite.readData(14336);

                frontSprite = new Sprite2();
                frontSprite.setSingleFrame(23553);
                frontSprite.readData(23552);
                break;

            case 9:
                track = new TrackView();
                track.load();
                hudIcon = ResourceLoader.getImage(13312);
                hudBar = ResourceLoader.getImage(13313);
                leftGauge = ResourceLoader.getImage(16384);
                rightGauge = ResourceLoader.getImage(16386);
                gaugeFill = ResourceLoader.getImage(16385);
                gaugeFrame = ResourceLoader.getImage(16387);
                bannerImage = ResourceLoader.getImage(44032);
                break;

            case 10:
                if (tileImage == null) {
                    tileImage = new CachedImage();
                    tileImage.load(43009, null);
                }
                if (effect == null) {
                    effect = new AnimatedSprite();
                    effect.init(43008, 43010);
                }
                // Requires every earlier step, since startLevel reads the armies, ball, tile map,
                // camera, sprites, track and rects.
                startLevel();
                break;

            default:
                break;
            }
            break;

        case 13:
            cutscene = new CutsceneActor();
            cutscene.load();
            break;

        case 17:
        case 18:
        case 19:
        case 24:
            // Result, message and story screens share one background image, loaded once.
            if (screenBackground == null) {
                screenBackground = ResourceLoader.getImage(29696);
            }
            break;

        case 22: {
            int unused = 0;
            int level;

            // First level that is not yet unlocked
            for (level = 0; level < ui.flags.length - 1 && ui.flags[level]; level++) {
            }
            // Picks the first level whose flag is false, capped at the last index; flags {true,
            // true, false, false} give selectedLevel 2 and savedLevel 1, and a false first flag
            // gives savedLevel -1.
            selectedLevel = (byte) level;
            savedLevel = (byte) (selectedLevel - 1);
            if (panelImage == null) {
                panelImage = new CachedImage();
                panelImage.load(40960, null);
            }
            if (starImage == null) {
                starImage = ResourceLoader.getImage(40964);
            }
            if (arrowImage == null) {
                arrowImage = new CachedImage();
                arrowImage.load(40962, null);
            }
            if (levelFrame == null) {
                levelFrame = ResourceLoader.getImage(40963);
            }
            if (tileImage == null) {
                tileImage = new CachedImage();
                tileImage.load(43009, null);
            }
            if (buttonImage == null) {
                buttonImage = ResourceLoader.getImage(40961);
            }
            if (lockedOverlay == null) {
                lockedOverlay = ResourceLoader.getImage(8194);
            }
            break;
        }

        case 25: {
            // Title demo sets up its own animated sprite and a one-cannon track, so paintEnding
            // and updateTrack can sweep the barrel at slot 0.
            titleSprite = new AnimatedSprite();

            int[] frames = { 9218, 11265 };

            titleSprite.initFromArray(11264, frames, -1);
            titleSprite.setTransition(0, 0, 6, 5);
            track = new TrackView();
            track.load();
            track.setup(1, 1);
            track.place(0, null, true);
            // Starting direction for the demo barrel sweep, which updateTrack reverses at each
            // end.
            flip = true;
            hudIcon = ResourceLoader.getImage(13312);
            hudBar = ResourceLoader.getImage(13313);

            if (screenBackground == null) {
                screenBackground = ResourceLoader.getImage(29696);
            }

            if (leftRect == null) {
                leftRect = new Rect();
            }

            if (rightRect == null) {
                rightRect = new Rect();
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Rebuilds the backdrop animation; -1 first picks a random theme from 0 to 2, while any other
     * argument leaves this.theme as it is and rebuilds from the stored value.
     */
    public void setTheme(int theme) {
        // Only -1 changes the theme, so handleMenuAction can pass theme back in to rebuild the
        // same backdrop on resume.
        if (theme == -1) {
            this.theme = (byte) GameCanvas.randomInRange(0, 2);
        }

        switch (this.theme) {
        case 0: {
            int[] frames = { 27648, 24577 };

            tileMap.initFromArray(24576, frames, -1);
            break;
        }

        case 1: {
            int[] framesB = { 27648, 25601 };

            tileMap.initFromArray(25600, framesB, -1);
            break;
        }

        case 2: {
            int[] framesC = { 27648, 26625 };

            tileMap.initFromArray(26624, framesC, -1);
            break;
        }

        default:
            break;
        }

        // Each theme shares its first frame id and differs in the base and second id; the
        // transition is set the same for all.
        tileMap.setTransition(0, 0, 6, 5);
    }

    /**
     * Drops the battle's images and sprites while keeping the armies, track and ball objects; used
     * when the battle ends and again from exitState(4).
     */
    public void releaseLevel() {
        if (tileMap != null) {
            tileMap.clear();
            tileMap = null;
        }
        hudIcon = null;
        hudBar = null;
        gaugeFrame = null;
        bannerImage = null;
        rightGauge = null;
        gaugeFill = null;
        leftGauge = null;

        // The ball object stays alive; only its two image strips are released.
        if (ball != null) {
            ball.normalImage = null;
            ball.alternateImage = null;
        }

        if (frontSprite != null) {
            frontSprite.clear();
            frontSprite = null;
        }

        if (backSprite != null) {
            backSprite.clear();
            backSprite = null;
        }

        if (effect != null) {
            effect.clear();
            effect = null;
        }
    }

    /**
     * Releases the resources of the state being left; several result states also call exitState(4)
     * so the battle data goes with them.
     */
    public void exitState(int state) {
        switch (state) {
        case 2:
            menu.releaseCursorImage();
            arrowImage = null;
            panelImage = null;
            starImage = null;
            levelFrame = null;
            screenBackground = null;
            buttonImage = null;
            lockedOverlay = null;
            break;

        case 4:
            if (player != null) {
                // Army release runs only when its sequences exist, which covers armies created but
                // not fully built.
                if (player.sequences != null) {
                    player.release();
                }
                player = null;
            }

            if (enemy != null) {
                if (enemy.sequences != null) {
                    enemy.release();
                }
                enemy = null;
            }
            releaseLevel();

            if (track != null) {
                track.release();
                track = null;
            }
            leftRect = null;
            rightRect = null;
            break;

        case 7:
        case 17:
        case 18:
        case 19:
        case 24:
            screenBackground = null;
            // These screens follow a battle, so leaving them also tears down the battle state.
            exitState(4);
            break;

        case 13:
            cutscene.release();
            break;

        case 21:
            screenBackground = null;
            break;

        case 22:
            if (panelImage != null) {
                panelImage = null;
            }

            screenBackground = null;
            starImage = null;
            arrowImage = null;
            buttonImage = null;
            levelFrame = null;
            tileImage = null;
            lockedOverlay = null;
            break;

        // Title demo owns its own track, so it is released here and not by exitState(4).
        case 25:
            titleSprite.clear();
            titleSprite = null;
            track.release();
            track = null;
            hudIcon = null;
            hudBar = null;
            break;

        default:
            break;
        }
    }

    /**
     * Either plays one battle-loading frame or paints then advances the current state; painting
     * runs before the update within a frame.
     */
    public void drawScene(Graphics graphics) {
        if (!GameCanvas.battleLoading) {
            // Ticks the frame timer before any painting or updating.
            GameCanvas.timer.tick();
            drawFrame(graphics);
            updateTrack();
        } else {
            // Each loading frame paints the intro animation and then runs the build step for the
            // current loadStep, so steps 0 to 20 each run once.
            paintIntro(graphics);

            // Load the gameplay resources one step per frame while the intro plays
            enterState(GameCanvas.loadStep, 4);

            // Progress is saved during loading step 6 when endingPlayed is clear, which also stops
            // a second save for the same battle.
            if (GameCanvas.loadStep == 6 && !endingPlayed) {
                GameCanvas.highScores.saveScores();
                endingPlayed = true;
            }
        }
    }

    /**
     * Paints the loading animation and owns the loadStep counter: each call bumps it, the first
     * call builds the animation and resets it to 0, and past 20 loading ends.
     */
    public void paintIntro(Graphics graphics) {

        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Counter advances before use, so on later frames the build step in drawScene gets 1, 2, 3
        // and so on.
        GameCanvas.loadStep++;

        // First loading frame: building the animation here restarts the counter at 0.
        if (introAnim == null) {
            introAnim = new Sprite2();
            introAnim.setSingleFrame(15361);
            introAnim.readData(15360);
            GameCanvas.loadStep = 0;
        }

        // Shows animation frame loadStep while frames remain; with 8 parts, frames 0 to 7 play and
        // the last frame holds until loadStep passes 20.
        if (GameCanvas.loadStep < introAnim.groups[0].partCount) {
            introAnim.paint(graphics, GameCanvas.viewport, false, 0, GameCanvas.loadStep, GameCanvas.screenWidth - introAnim.getWidth(0) >> 1, GameCanvas.screenHeight - introAnim.getHeight(0) >> 1, 1);
        } else {

            // Loading ends after 21 frames whatever the animation length, long enough for the 11
            // build steps in enterState.
            if (GameCanvas.loadStep > 20) {
                GameCanvas.battleLoading = false;
                GameCanvas.loadStep = 0;
            }
            introAnim.paint(graphics, GameCanvas.viewport, false, 0, introAnim.groups[0].partCount - 1, GameCanvas.screenWidth - introAnim.getWidth(0) >> 1, GameCanvas.screenHeight - introAnim.getHeight(0) >> 1, 1);
        }

        // On the frame loading ends, the animation is freed and the in-game theme starts if that
        // option is on.
        if (!GameCanvas.battleLoading) {
            if (introAnim != null) {
                introAnim.clear();
                introAnim = null;
            }
            if (GameMIDlet.ingameThemeSound) {
                host.playSound((byte) 5);
            }
        }
    }

    /**
     * Fresh start resets the glyph banks, menu and first state; resuming only moves a running
     * battle into the pause menu.
     */
    public void onActivate(boolean resuming) {
        if (!resuming) {
            GameScreen.cellIndex = 0;
            host.stopSounds();

            GameScreen.spriteBanksB = ResourceLoader.loadSprites(3072);
            GameCanvas.arrowImage = ResourceLoader.getImage(8193);
            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

            GameCanvas.textFontHeight = (byte) GameScreen.spriteSheet.getHeight();
            ScrollMenu.defaultVisible = 5;
            menu = new ScrollMenu(ui);
            menu.allocate(7, 5);
            switchMenu(0, true);

            pendingMenuState = 0;

            // A first level opens the title demo; later levels open the story screen for the
            // current level.
            if (GameCanvas.currentLevel == 0) {
                GameCanvas.subState = 25;
                savedLevel = 0;
                enterState(0, GameCanvas.subState);
            } else {
                GameCanvas.subState = 24;
                enterState(0, GameCanvas.subState);
            }

            ui.updateSoftKeys();
        } else {
            // A resume mid-battle lands in the pause menu, but not while the battle is still
            // loading.
            if (GameCanvas.subState == 4 && !GameCanvas.battleLoading) {
                GameCanvas.subState = 2;
                enterState(0, GameCanvas.subState);
                ui.updateSoftKeys();
            }
        }
    }

    /**
     * Sounds always stop; the menu is dropped only on a full exit, so a pause keeps its cursor.
     */
    public void onDeactivate(boolean pausing) {
        host.stopSounds();

        if (!pausing) {
            if (menu != null) {
                menu = null;
            }
        }
    }

    /**
     * Shows menu page state; restore resets that page's cursor, and -1 returns to the main page
     * with the cursor reset and previousChoice cleared.
     */
    public void switchMenu(int state, boolean restore) {
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

        if (state == -1) {
            previousChoice = 0;
            state = 0;
            menuState = 0;
            restore = true;
        }
        // Records the page being left before switching, so previousChoice holds the prior
        // menuState.
        previousChoice = menuState;
        menuState = state;
        menu.setVisibleCount(ScrollMenu.defaultVisible);
        menu.setMode(0);

        // restore resets the cursor of the page being opened.
        if (restore) {
            menu.rows[state].reset();
        }

        menu.computeLayout(5);

        switch (state) {
        case 0: {
            // Main page entries; the third entry uses the current sound label id, which
            // handleMenuAction swaps between 10 and 11.
            int[] frames = { 20, 83, GameCanvas.soundItemTextId, 15, 21 };
            int[] alt = new int[5];

            alt[0] = -1;
            alt[1] = 4;
            alt[3] = 2;
            alt[4] = 3;

            int[] altRef = alt;
            int length = frames.length;

            menu.setRowData(state, frames, altRef, -1, -1, length, -1, -1, -1, -1);
            menu.layoutSlots(state, frames, length);

            break;
        }

        case 2: {
            // Lines per text page: with titleFontHeight 20 and textFontHeight 16 this gives (240 -
            // 40) / (16 + 1) = 11 lines.
            int lineCount = (240 - (GameCanvas.titleFontHeight << 1)) / (GameCanvas.textFontHeight + (GameCanvas.textFontHeight >> 4));
            String first = GameScreen.textTable.getText(24);
            String second = new StringBuffer(String.valueOf(first)).append(GameScreen.textTable.getText(26)).toString();

            host.controller.setText(second, lineCount, true);
            menu.setRowData(state, null, null, 15, -1, 0, -1, 0, -1, 1);
            break;
        }

        case 3:
            GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(44), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
            // titleY is the text block height doubled plus twice maxVisible, and titleX centres
            // that block vertically in the screen height.
            ScrollMenu.titleY = (GameScreen.spriteSheet.stringHeight("A") * GameScreen.hud.getLineCount() << 1) + (ScrollMenu.maxVisible << 1);
            ScrollMenu.titleX = GameCanvas.screenHeight - ScrollMenu.titleY >> 1;
            menu.setRowData(state, null, null, -1, -1, 0, -1, 0, 2, 3);
            break;

        case 4:
            menu.setRowData(state, null, null, 83, -1, 0, -1, 0, -1, 1);
            break;

        default:
            break;
        }
        // Soft key images follow the page's slot data, so they change with every page switch.
        ui.softKeyLeftImage = ui.softKeyImage(menu.rows[menuState].fourthSlot);
        ui.softKeyRightImage = ui.softKeyImage(menu.rows[menuState].thirdSlot);
    }

    /**
     * Ignores keys while the battle loads; the pause menu has its own handler and every other
     * state shares handleGameKey.
     */
    public void onKey(int key) {
        if (GameCanvas.battleLoading) {
            return;
        }

        switch (GameCanvas.subState) {
        case 2:
            handleMenuKey(key);
            break;

        default:
            handleGameKey(key);
            break;
        }
    }

    /**
     * Handles keys outside the pause menu: high-score entry, battle aim and field view, the
     * picker, and the confirm and back keys of each screen.
     */
    public void handleGameKey(int key) {
        // High-score entry: the back key leaves for scene 1, other codes become characters for the
        // score entry.
        if (GameCanvas.subState == 7) {
            switch (key) {
            case 29:
                MenuScene.currentScreen = 0;
                GameCanvas.savedMenuRow = 0;
                exitState(GameCanvas.subState);
                switchScene(1, true);
                break;

            default:
                // Map keypad codes to the characters '0'..'9' and '#'
                if (key == 16) {
                    key = Canvas.KEY_NUM0;
                }

                if (key == 17) {
                    key = Canvas.KEY_NUM1;
                }

                if (key == 18) {
                    key = Canvas.KEY_NUM2;
                }

                if (key == 19) {
                    key = Canvas.KEY_NUM3;
                }

                if (key == 20) {
                    key = Canvas.KEY_NUM4;
                }

                if (key == 21) {
                    key = Canvas.KEY_NUM5;
                }

                if (key == 22) {
                    key = Canvas.KEY_NUM6;
                }

                if (key == 23) {
                    key = Canvas.KEY_NUM7;
                }

                if (key == 24) {
                    key = Canvas.KEY_NUM8;
                }

                if (key == 25) {
                    key = Canvas.KEY_NUM9;
                }

                // Code 3 is sent as the pound key and also locks the score entry.
                if (key == 3) {
                    key = Canvas.KEY_POUND;
                    GameCanvas.highScores.locked = true;
                }
                GameCanvas.highScores.handleKey(key);
                break;
            }
        } else {
            switch (GameCanvas.subState) {
            case 4:

                // Battle input counts only on the player's idle turn: no collision, no result, no
                // ball in flight and no field view.
                if (!colliding && !finished && side == 0 && !ball.flying && !viewingField) {
                    switch (key) {
                    case 8:
                    case 21:
                        tapped = true;
                        tapCounter = 0;
                        break;

                    case 29:
                        // Back key starts the round-trip field view, unless the enemy has fired;
                        // clearing both flags makes patrolPlayer pan to the far end and back.
                        if (!enemy.fired) {
                            viewingField = true;
                            playerTurnedBack = false;
                            enemyTurnedBack = false;
                        }
                        break;

                    default:
                        break;
                    }
                }
                break;

            default:
                break;
            }

            // Left and right move the picker by one, clamped to levels 0 to 3.
            switch (key) {
            case 2:
            case 20:

                switch (GameCanvas.subState) {
                case 22:
                    if (selectedLevel > 0) {
                        selectedLevel--;
                    }
                    break;

                default:
                    break;
                }
                break;

            case 5:
            case 22:
                switch (GameCanvas.subState) {
                case 22:
                    if (selectedLevel + 1 < 4) {
                        selectedLevel++;
                    }
                    break;

                default:
                    break;
                }
                break;

            // Confirm keys (8, 21, 27) act per state; in several states only 27 counts and 8 or 21
            // return with no change.
            case 8:
            case 21:
            case 27:

                switch (GameCanvas.subState) {
                case 4:
                    // Only key 27 opens the pause menu from the battle; 8 and 21 are the tap
                    // handled above.
                    if (key == 27) {
                        host.stopSounds();
                        switchMenu(0, true);
                        GameCanvas.subState = 2;
                        enterState(0, GameCanvas.subState);
                    }
                    break;

                // Confirming the cutscene opens the title demo at page 0 with text 89.
                case 13:
                    exitState(GameCanvas.subState);
                    GameCanvas.subState = 25;
                    enterState(0, GameCanvas.subState);
                    introStep = 0;

                    GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                    GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(89), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                    break;

                case 16:
                    GameCanvas.nameForbidden = false;
                    GameCanvas.subState = 7;
                    break;

                case 17:
                    // Key 27 clears the lost-battle message and both battle states, then opens the
                    // story screen.
                    if (key != 21 && key != 8) {
                        exitState(GameCanvas.subState);
                        exitState(4);
                        GameCanvas.subState = 24;
                        enterState(0, GameCanvas.subState);
                        break;
                    }
                    return;

                // Won results: after the last level go to the congratulation screen, otherwise on
                // to the story of the next level.
                case 18:
                    if (GameCanvas.currentLevel == GameTables.levelCount) {
                        GameCanvas.subState = 20;
                        exitState(4);
                        enterState(0, GameCanvas.subState);
                        break;
                    }
                    GameCanvas.subState = 24;
                    exitState(4);
                    exitState(18);
                    enterState(0, GameCanvas.subState);
                    break;

                case 19:
                    if (key != 21 && key != 8) {
                        exitState(4);
                        GameCanvas.subState = 24;
                        ui.updateSoftKeys();
                        break;
                    }
                    return;

                // Congratulation screen starts score entry with the current coins and resets
                // progress for a new run.
                case 20: {
                    long savedGold = GameCanvas.coins;
                    GameCanvas.highScores.startEntry(savedGold);
                    GameCanvas.subState = 7;
                    GameCanvas.highScores.resetProgress();
                    exitState(20);
                    break;
                }

                // Message screen before a level: key 27 opens the picker.
                case 21:
                    if (key != 21 && key != 8) {
                        GameCanvas.subState = 22;
                        enterState(0, GameCanvas.subState);
                        break;
                    }
                    return;

                case 22:
                    // Key 27 starts the battle; savedLevel changes only if the picked level is
                    // unlocked, otherwise the army keeps the last level set.
                    if (key != 21 && key != 8) {
                        if (ui.flags[selectedLevel]) {
                            savedLevel = selectedLevel;
                        }
                        exitState(GameCanvas.subState);
                        GameCanvas.subState = 4;
                        GameCanvas.battleLoading = true;
                        GameCanvas.loadStep = 0;
                        ui.updateSoftKeys();
                        break;
                    }
                    // Keys 8 and 21 try to buy the picked level instead of starting.
                    buyLevel();
                    return;

                // Story screen: later levels go through the message and picker, while the first
                // level loads the battle straight away.
                case 24:
                    if (GameCanvas.currentLevel != 0) {
                        GameCanvas.subState = 21;
                    } else {
                        GameCanvas.battleLoading = true;
                        GameCanvas.loadStep = 0;
                        exitState(GameCanvas.subState);
                        GameCanvas.subState = 4;
                    }
                    ui.updateSoftKeys();
                    break;

                // First confirm moves the title demo to page 1 with text 88; the second leaves for
                // the story screen.
                case 25:
                    introStep++;

                    if (introStep > 1) {
                        exitState(GameCanvas.subState);
                        GameCanvas.subState = 24;
                        enterState(0, GameCanvas.subState);
                        break;
                    }
                    GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                    GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(88), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                    break;

                default:
                    break;
                }

                // In battle the soft keys are drawn by drawFrame, so no refresh is needed here.
                if (GameCanvas.subState != 4) {
                    ui.updateSoftKeys();
                }
                break;

            // Back key (29) per state: leave to scene 1, skip the cutscene, offer score entry, or
            // skip the picker.
            case 29:
                switch (GameCanvas.subState) {
                case 8:
                    MenuScene.currentScreen = 0;
                    GameCanvas.savedMenuRow = 0;
                    switchScene(1, true);
                    break;

                case 13:
                    exitState(GameCanvas.subState);
                    GameCanvas.subState = 25;
                    enterState(0, GameCanvas.subState);
                    introStep = 0;

                    GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
                    GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(89), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
                    break;

                case 17:
                    MenuScene.currentScreen = 0;
                    GameCanvas.savedMenuRow = 0;
                    exitState(4);
                    exitState(GameCanvas.subState);
                    switchScene(1, true);
                    break;

                case 19: {
                    exitState(4);
                    long total = GameCanvas.coins + GameCanvas.battleScore;

                    // Score entry opens only when coins plus this battle's score is above zero and
                    // above the top score; otherwise the game returns to scene 1.
                    if (total > 0L && total > GameCanvas.highScores.getTopScore()) {
                        GameCanvas.highScores.startEntry(total);
                        GameCanvas.subState = 7;
                        break;
                    }
                    exitState(19);
                    MenuScene.currentScreen = 0;
                    GameCanvas.savedMenuRow = 0;
                    switchScene(1, true);
                    break;
                }

                // Skips the picker and loads the first locked level's battle, with savedLevel one
                // below it.
                case 21: {
                    exitState(GameCanvas.subState);
                    GameCanvas.battleLoading = true;
                    GameCanvas.loadStep = 0;

                    int idx;
                    // Stops at the first false flag, or at flags.length when every flag is set.
                    for (idx = 0; idx < ui.flags.length && ui.flags[idx]; idx++) {
                    }

                    selectedLevel = (byte) idx;
                    savedLevel = (byte) (selectedLevel - 1);
                    GameCanvas.subState = 4;
                    ui.updateSoftKeys();
                    break;
                }

                case 24:
                    // Debug: cycle through the levels
                    if (GameMIDlet.cheatEnabled) {
                        // With four levels, level 1 becomes 2 and coins become 4000; the last
                        // level wraps to 0 with 0 coins.
                        GameCanvas.currentLevel = (byte) ((GameCanvas.currentLevel + 1) % GameTables.levelCount);
                        GameCanvas.coins = GameCanvas.currentLevel * 2000;
                    }
                    break;

                default:
                    break;
                }
                // Back presses refresh the soft keys in every state.
                ui.updateSoftKeys();
                break;

            default:
                break;
            }
        }
    }

    /**
     * Pause menu keys: up and down scroll the page or the text, left and right move the picker on
     * page 4, confirm acts and back goes to the page's parent.
     */
    public void handleMenuKey(int key) {
        switch (key) {
        case 1:
        case 18:
            // On the text page, up and down scroll the text controller rather than the list.
            if (menuState == 2) {
                host.controller.scroll(true);
                break;
            }
            menu.scrollUp(menuState);
            // cellIndex is the cursor position within the visible window: the row's selected index
            // minus the first visible slot index.
            GameScreen.cellIndex = menu.rows[menuState].kind - menu.slotIndices[0];
            break;

        case 2:
        case 20:
            // Left and right change the picked level only on page 4, within 0 to 3.
            if (menuState == 4 && selectedLevel > 0) {
                selectedLevel--;
            }
            break;

        case 5:
        case 22:
            if (menuState == 4 && selectedLevel + 1 < 4) {
                selectedLevel++;
            }
            break;

        case 6:
        case 24:
            if (menuState == 2) {
                host.controller.scroll(false);
                break;
            }
            menu.scrollDown(menuState);
            GameScreen.cellIndex = menu.rows[menuState].kind - menu.slotIndices[0];
            break;

        case 21:
        case 27:
            handleMenuAction(key);
            break;

        case 29:
            // Back goes to the page given by the menu's action id, if the page has one.
            applyMenuSelection();
            break;

        default:
            break;
        }
    }

    /**
     * Opens the page the menu names as the current page's action target, keeping that page's
     * cursor.
     */
    void applyMenuSelection() {
        if (menu.hasAction(menuState)) {
            switchMenu(menu.getActionId(menuState), false);
        }
    }

    /**
     * Carries out the selected entry; entries that change subState skip the follow-on page switch.
     */
    public void handleMenuAction(int key) {
        boolean stateChanged = false;
        // Turns the window-relative cellIndex back into an absolute row index, the reverse of
        // handleMenuKey.
        menu.rows[menuState].kind = (byte) (GameScreen.cellIndex + menu.slotIndices[0]);

        switch (menuState) {
        case 0:

            // Entries whose anchorA is -1 or -2 carry no action of their own.
            if (menu.entries[menu.rows[menuState].kind].anchorA != -1 && menu.entries[menu.rows[menuState].kind].anchorA != -2) {

                switch (menu.entries[menu.rows[menuState].kind].anchorA) {
                // Sound toggle: 10 turns sound off and relabels the entry to 11, 11 turns it on,
                // relabels to 10 and plays a test sound.
                case 10:
                    GameCanvas.soundItemTextId = 11;
                    GameScreen.soundOn = false;
                    host.stopSounds();
                    break;

                case 11:
                    GameCanvas.soundItemTextId = 10;
                    GameScreen.soundOn = true;
                    host.stopSounds();
                    host.playSound((byte) 2);
                    break;

                // Resume: resets the timer so no time passes for the paused span, leaves the menu
                // and rebuilds the backdrop with the same theme.
                case 20:
                    stateChanged = true;
                    GameCanvas.timer.reset();
                    exitState(GameCanvas.subState);
                    GameCanvas.subState = 4;
                    setTheme(theme);

                    if (GameMIDlet.ingameThemeSound) {
                        host.playSound((byte) 5);
                    }
                    break;

                default:
                    break;
                }
            }
            break;

        // Keys other than 8 and 21 leave for scene 1 and release both battle and menu resources.
        case 3:
            if (key != 8 && key != 21) {
                MenuScene.currentScreen = 0;
                GameCanvas.savedMenuRow = 0;

                switchScene(1, true);
                exitState(4);
                exitState(2);
                break;
            }
            return;

        default:
            break;
        }

        // Otherwise follow the entry's target page; the cursor resets only when the target is a
        // different page.
        if (!stateChanged && menu.hasDisplayValue(menuState)) {
            int nextState = menu.getDisplayValue(menuState);
            int unusedIndex = 0;
            boolean restore;

            if (nextState != menuState) {
                restore = true;
            } else {
                restore = false;
            }
            switchMenu(nextState, restore);
        }

        // Leaving the menu refreshes the soft keys for the new state.
        if (GameCanvas.subState != 2) {
            ui.updateSoftKeys();
        }
    }

    /**
     * Ends a tap: if the player's idle turn still holds, the cursor unit gets stage 3 when
     * frameIndex is 3 and stage 1 otherwise; tapped is cleared either way.
     */
    public void onKeyRelease(int key) {
        if (GameCanvas.battleLoading) {
            return;
        }

        if (tapped && !colliding && !finished && side == 0 && !ball.flying && !viewingField) {
            if (player.frameIndex == 3) {
                player.applyUnitStage((byte) 3, player.cursor);
            } else {
                player.applyUnitStage((byte) 1, player.cursor);
            }
        }
        tapped = false;
    }

    /**
     * Held up or down keys change battle power by 5 per repeat; 40 steps to 45 and so on up to
     * exactly 160, and 160 steps down to 155.
     */
    public void onKeyHeld(int key) {
        switch (GameCanvas.subState) {
        case 4:

            switch (key) {
            case 1:
            case 18:
                if (power < 160) {
                    power += 5;
                }
                return;

            case 6:
            case 24:
                if (power > 40) {
                    power -= 5;
                }
                return;

            default:
                return;
            }

        default:
            break;
        }
    }

    /**
     * Clears to black and paints the current state's screen; battle soft keys show their right
     * label only on the player's idle turn.
     */
    void drawFrame(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        switch (GameCanvas.subState) {
        case 2:
            graphics.drawImage(menu.overlayImage, GameCanvas.screenWidth >> 1, GameCanvas.screenHeight >> 1, 3);
            switch (menuState) {
            case 4:
                paintLevelSelect(graphics);
                return;

            default:
                menu.paintRow(graphics, menuState, GameCanvas.screenHeight, arrowImage);
                return;
            }

        case 4:
            paintFrame(graphics);

            // Right soft key appears only when the player may act, matching the guards used for
            // battle input.
            if (!colliding && !finished && side == 0 && !ball.flying && !enemy.fired && !viewingField) {
                ui.drawSoftKeys(68, 105, graphics, false);
                break;
            }
            ui.drawSoftKeys(68, -1, graphics, false);
            break;

        case 7:
            ui.drawFrame(graphics);
            GameCanvas.highScores.updateInput();
            GameCanvas.highScores.paintContent(graphics);
            break;

        case 8:
            graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);
            GameCanvas.highScores.drawMenu(graphics, GameCanvas.subState);
            break;

        case 13:
            paintCutscene(graphics);
            break;

        case 16: {
            graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);
            GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
            GameScreen.hud.layout(GameScreen.spriteSheet, GameScreen.textTable.getText(57), GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
            int textHeight = GameScreen.spriteSheet.stringHeight("A") << 1;
            int textTop = (GameCanvas.screenHeight >> 1) - (textHeight >> 1);
            GameScreen.hud.draw(graphics, GameCanvas.screenWidth - GameScreen.hud.getMaxWidth() >> 1, textTop + (GameScreen.spriteSheet.charWidth('R') >> 1), 17);
            ui.drawSoftKeys(59, -1, graphics, false);
            break;
        }

        case 17:
            paintMessage(graphics, GameScreen.textTable.getText(54));
            break;

        case 18:
            paintResults(graphics);
            ui.drawSoftKeys(38, -1, graphics, false);
            break;

        case 19:
            paintResults(graphics);
            ui.drawSoftKeys(2, 3, graphics, false);
            break;

        case 20:
            paintCongrats(graphics);
            break;

        case 21:
            paintMessage(graphics, host.getString(78));
            break;

        case 22:
            paintOverlay(graphics);
            paintLevelSelect(graphics);
            break;

        case 24:
            paintStory(graphics);
            break;

        case 25:
            paintEnding(graphics);
            break;

        default:
            break;
        }
    }

    /**
     * Draws a background and a wrapped message centred vertically, using titleX and titleY as
     * scratch layout values.
     */
    public void paintMessage(Graphics graphics, String message) {
        graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);
        GameScreen.hud.layout(GameScreen.spriteSheet, message, GameCanvas.screenWidth - (ScrollMenu.maxVisible << 1));
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        // Block height is twice the text height plus twice maxVisible; titleX then centres it in
        // the screen height.
        ScrollMenu.titleY = (GameScreen.spriteSheet.stringHeight("A") * GameScreen.hud.getLineCount() << 1) + (ScrollMenu.maxVisible << 1);
        ScrollMenu.titleX = GameCanvas.screenHeight - ScrollMenu.titleY >> 1;

        GameScreen.hud.draw(graphics, ScrollMenu.maxVisible, ScrollMenu.titleX + (ScrollMenu.titleY - GameScreen.spriteSheet.stringHeight("A") * GameScreen.hud.getLineCount() >> 2), 17);

        ui.drawSoftKeys(2, 3, graphics, false);
    }

    /**
     * Shows the battle breakdown: turns, hits, level bonus and accuracy, then the battle score and
     * the new total.
     */
    public void paintResults(Graphics graphics) {
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);

        int sizeA = 5;
        int sizeB = 35;

        // Box height is ten text heights plus one, and boxTop centres it vertically.
        int rowSpan = (GameScreen.spriteSheet.stringHeight("A") * sizeA << 1) + GameScreen.spriteSheet.stringHeight("A");

        int boxTop = GameCanvas.screenHeight - rowSpan >> 1;
        int rowH = GameScreen.spriteSheet.stringHeight("A") + (GameScreen.spriteSheet.stringHeight("A") >> 2);

        int pad = 10;
        int panelRight = GameCanvas.screenWidth - sizeB;

        // Rows are laid out from the panel width, with labels left-aligned at labelX and values
        // right-aligned at labelX + valueW.
        int labelX = (GameCanvas.screenWidth - panelRight >> 1) + LayoutTables.offsetX;
        int valueW = panelRight - (LayoutTables.offsetX << 1);
        int rowY = boxTop + pad;

        // Heading: all levels done, a win, or a loss; only a loss also shows text 47 at the
        // bottom.
        if (allLevelsCleared && GameCanvas.currentLevel == GameTables.levelCount) {
            GameScreen.spriteSheet.drawString(graphics, host.getString(92), GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(host.getString(92)) >> 1, GameCanvas.margin, 20);
        } else if (won) {
            GameScreen.spriteSheet.drawString(graphics, host.getString(90), GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(host.getString(90)) >> 1, GameCanvas.margin, 20);
        } else {
            GameScreen.spriteSheet.drawString(graphics, host.getString(91), GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(host.getString(91)) >> 1, GameCanvas.margin, 20);

            GameScreen.spriteSheet.drawString(graphics, host.getString(47), GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(host.getString(47)) >> 1, GameCanvas.screenHeight - (GameCanvas.margin + GameCanvas.textFontHeight), 20);
        }

        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(49), GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(GameScreen.textTable.getText(49)) >> 1, rowY - rowH, 20);
        int row2 = rowY + rowH;
        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(71), labelX, row2, 20);
        // Each turn is worth 100 and each hit bonus 200, matching awardScore.
        String text1 = Integer.toString(player.turns * 100);
        GameScreen.spriteSheet.drawString(graphics, text1, labelX + valueW, row2, 24);
        int row3 = row2 + rowH;
        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(73), labelX, row3, 20);
        String text2 = Integer.toString(player.hitBonuses * 200);
        GameScreen.spriteSheet.drawString(graphics, text2, labelX + valueW, row3, 24);
        int row4 = row3 + rowH;
        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(72), labelX, row4, 20);
        String text3;
        if (won) {
            text3 = Integer.toString(bonus);
        } else {
            text3 = Integer.toString(0);
        }

        GameScreen.spriteSheet.drawString(graphics, text3, labelX + valueW, row4, 24);

        int row5 = row4 + rowH;
        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(42), labelX, row5, 20);
        String text4;
        if (won) {
            // Accuracy bonus 4000 / (misses + 1): no misses gives 4000, three misses give 1000; a
            // loss shows 0.
            text4 = Integer.toString(4000 / (player.misses + 1));
        } else {
            text4 = Integer.toString(0);
        }
        GameScreen.spriteSheet.drawString(graphics, text4, labelX + valueW, row5, 24);
        // A double line gap before the separator and battle total.
        int row6 = row5 + (GameScreen.spriteSheet.stringHeight("A") + GameScreen.spriteSheet.stringHeight("A"));

        graphics.setColor(7817493);
        graphics.drawLine(LayoutTables.offsetX, row6 - (GameScreen.spriteSheet.stringHeight("A") >> 1), GameCanvas.screenWidth - LayoutTables.offsetX, row6 - (GameScreen.spriteSheet.stringHeight("A") >> 1));

        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(56), labelX, row6, 20);

        String text5 = Long.toString(GameCanvas.battleScore);

        GameScreen.spriteSheet.drawString(graphics, text5, labelX + valueW, row6, 24);

        int row7 = row6 + (GameScreen.spriteSheet.stringHeight("A") + GameScreen.spriteSheet.stringHeight("A"));
        graphics.setColor(7817493);

        graphics.drawLine(LayoutTables.offsetX, row7 - (GameScreen.spriteSheet.stringHeight("A") >> 1), GameCanvas.screenWidth - LayoutTables.offsetX, row7 - (GameScreen.spriteSheet.stringHeight("A") >> 1));

        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(58), labelX, row7, 20);

        String text6;
        // After a win awardScore has already added the battle score into coins, so coins alone is
        // the total; otherwise both are added for display.
        if (finished && won) {
            text6 = Long.toString(GameCanvas.coins);
        } else {
            text6 = Long.toString(GameCanvas.battleScore + GameCanvas.coins);
        }
        GameScreen.spriteSheet.drawString(graphics, text6, labelX + valueW, row7, 24);
    }

    /**
     * Centres text 108 with "!" on the background.
     */
    private void paintCongrats(Graphics graphics) {
        graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        GameScreen.spriteSheet.drawString(graphics, new StringBuffer(String.valueOf(GameScreen.textTable.getText(108))).append("!").toString(), GameCanvas.screenWidth >> 1, GameCanvas.screenHeight - GameCanvas.titleFontHeight
                >> 1, 17);
        ui.drawSoftKeys(38, -1, graphics, false);
    }

    public void paintOverlay(Graphics graphics) {
    }

    /**
     * Paints the level picker, used both by the pause menu's page 4 and by state 22, and records
     * the arrow and button touch areas for pickItem.
     */
    public void paintLevelSelect(Graphics graphics) {
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

        // In the pause menu the picker uses the menu overlay as its background.
        if (GameCanvas.subState == 2) {
            screenBackground = menu.overlayImage;
        }
        graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);

        // Vertical Layout
        short headerH = (short) GameScreen.spriteSheet.getHeight();
        short line1Y = (short) (GameCanvas.margin);
        short line2Y = (short) (line1Y + (headerH << 1));
        short line3Y = (short) (line2Y + headerH);
        // Frame sits 42 pixels plus a title font height below the third text line.
        short frameY = (short) (line3Y + GameCanvas.titleFontHeight + 42);
        short bottomY = (short) (frameY + levelFrame.getHeight()
                                    + starImage.getHeight()
                                    + (headerH >> 2));
        // Panel image is a strip of three icons of equal width.
        short panelW = (short) (panelImage.getWidth() / 3);

        // Pre-calculated X Positions
        short frameX = (short) (GameCanvas.screenWidth - levelFrame.getWidth() >> 1);
        short arrowLeftX = (short) (frameX - (arrowImage.getWidth() << 1));
        short arrowY = (short) (frameY + (levelFrame.getHeight() - arrowImage.getHeight() >> 1));
        short arrowRightX = (short) (frameX + levelFrame.getWidth() + arrowImage.getWidth());
        short bottomYCopy = bottomY;

        String coinsLine = new StringBuffer(String.valueOf(host.getString(80))).append(" - ").append(GameCanvas.coins).toString();

        String costLine = new StringBuffer(String.valueOf(host.getString(81))).append(" - ").append(GameTables.armyPrices[selectedLevel]).toString();

        String titleLine = host.getString(82);

        // --- PAINTING SEQUENCE ---

        // Main Frame
        graphics.drawImage(levelFrame, frameX, frameY, 20);

        // Text Lines
        GameScreen.spriteSheet.drawString(graphics, titleLine, GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(titleLine) >> 1, line1Y, 20);

        GameScreen.spriteSheet.drawString(graphics, costLine, GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(costLine) >> 1, line2Y, 20);

        GameScreen.spriteSheet.drawString(graphics, coinsLine, GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(coinsLine) >> 1, line3Y, 20);

        // Level Icon
        int level = selectedLevel;
        // Levels 2 and 3 share the third icon, since the strip holds only three.
        if (selectedLevel == 3) {
            level = selectedLevel - 1;
        }

        GameCanvas.viewport.drawSprite(graphics, panelImage, GameCanvas.screenWidth - panelW >> 1, frameY + (levelFrame.getHeight() - panelImage.getHeight() >> 1), panelW * level, 0, panelW, panelImage.getHeight(), 0, 0);

        // Lock Overlay
        if (!ui.flags[selectedLevel] && GameTables.armyPrices[selectedLevel] > GameCanvas.coins) {
            // A level that is neither unlocked nor affordable is covered with tile rows and a lock
            // image.
            for (int y = 0; y < levelFrame.getHeight() / tileImage.getHeight(); y++) {
                GameCanvas.viewport.drawSprite(graphics, tileImage, frameX, frameY + y * tileImage.getHeight(), 0, 0, levelFrame.getWidth(), tileImage.getHeight(), 0, 0);
            }

            graphics.drawImage(lockedOverlay, GameCanvas.screenWidth >> 1, frameY + (levelFrame.getHeight() - lockedOverlay.getHeight() >> 1), 17);
        }

        // Stars
        int starX = frameX + (levelFrame.getWidth() - starImage.getWidth() * (selectedLevel + 1) >> 1);
        int starOffset = 0;

        for (int s = 0; s <= selectedLevel; s++) {
            graphics.drawImage(starImage, starX + starImage.getWidth() * s, frameY + levelFrame.getHeight() + starImage.getHeight() + starOffset, 36);
        }

        // Arrows
        if (selectedLevel > 0) {
            // Left arrow only above level 0, right arrow only below level 3, matching the 0 to 3
            // limits in the key handlers.
            GameCanvas.viewport.drawSprite(graphics, arrowImage, arrowLeftX, arrowY, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 2, 1);
        }

        if (selectedLevel < 3) {
            GameCanvas.viewport.drawSprite(graphics, arrowImage, arrowRightX, arrowY, 0, 0, arrowImage.getWidth(), arrowImage.getHeight(), 0, 1);
        }

        // Action button
        int zeroOffset = 0;

        // Action button appears in state 22 only; the pause menu version shows only a back soft
        // key.
        if (GameCanvas.subState != 2) {
            graphics.drawImage(buttonImage, GameCanvas.screenWidth >> 1, bottomY + zeroOffset, 17);
            String actionLabel;
            // Button label: unlocked plays (77), affordable buys (76), otherwise 79.
            if (ui.flags[selectedLevel]) {
                actionLabel = GameScreen.textTable.getText(77);
            } else if (GameTables.armyPrices[selectedLevel] <= GameCanvas.coins) {
                actionLabel = GameScreen.textTable.getText(76);
            } else {
                actionLabel = GameScreen.textTable.getText(79);
            }

            GameScreen.spriteSheet.drawString(graphics, actionLabel, GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(actionLabel) >> 1, bottomY + (buttonImage.getHeight() - GameScreen.spriteSheet.stringHeight(actionLabel) >> 1) + zeroOffset, 20);

            ui.drawSoftKeys(38, -1, graphics, false);
        } else {
            ui.drawSoftKeys(-1, 1, graphics, false);
        }

        // Remember the touch areas for pickItem
        leftButtonX = arrowLeftX;
        // pickItem tests against these values, so a touch before the first picker paint uses their
        // defaults of 0.
        rightButtonX = arrowRightX;
        buttonY = arrowY;
        continueButtonY = (short) (bottomYCopy - (buttonGap >> 1));
        continueButtonX = (short) (GameCanvas.screenWidth - (buttonImage.getWidth() + buttonGap) >> 1);
    }

    /**
     * Per-frame update of the current state; in battle it sweeps the camera, runs the enemy, turns
     * the barrel, tests hits and moves the ball, and once finished it moves to a result state.
     */
    void updateTrack() {
        switch (GameCanvas.subState) {
        case 4:
            tileMap.advance(5);

            if (!finished) {
                if (!viewingField) {
                    // Enemy end is on screen when the screen's right edge reaches within one fort
                    // width of the world's end; its units and AI update only then.
                    if (-camera.scrollX + GameCanvas.screenWidth >= worldWidth - frontSprite.getWidth(0)) {
                        enemy.updateStates(2, 3);

                        // Enemy aims only on its turn with no ball in flight, no banner, no
                        // collision and no shot already fired.
                        if (side == 1 && !ball.flying && !showingBanner && !colliding && !enemy.fired) {
                            stepEnemyShot();
                        }
                    }

                    // Player end is on screen while scrolled no further than one fort width from
                    // the left.
                    if (-camera.scrollX <= frontSprite.getWidth(0)) {
                        player.updateStates(2, 4);
                        // Cannon touch area follows the active cursor cannon in screen
                        // coordinates.
                        rightRect.setBounds(camera.scrollX + playerPos[player.cursor].x, camera.scrollY + playerPos[player.cursor].y - track.muzzle.y, track.cannon.getWidth(0), track.cannon.getHeight(0));

                        if (tapped) {
                            tapCounter++;

                            // Held tap turns the barrel one step every 4 frames in the track's
                            // current direction, keeping angle and the cannon frame in step.
                            if (tapCounter == 4) {
                                if (track.direction > 0) {
                                    angle += GameTables.degreesPerFrame;
                                } else {
                                    angle -= GameTables.degreesPerFrame;
                                }
                                track.step(player.cursor, 1, playerPos);
                                tapCounter = 0;
                            }
                        }
                    }
                    // Facing 4 marks a ball that has struck a goal, which stops unit hit tests.
                    if (ball.flying && ball.facing != 4) {
                        checkBallHits();

                        // Goal test is skipped only once both goals are struck.
                        if (!leftHit || !rightHit) {
                            checkGoalHit();
                        }
                    }

                    // Collision cycle counts only after the ball has stopped.
                    if (colliding && !ball.flying) {
                        tickCollision();
                    }

                    // While the goal effect plays, ball motion waits; on its last frame the effect
                    // is hidden.
                    if (effectShowing) {
                        if (effect.frame == effect.groups[0].partCount - 1) {
                            effectShowing = false;
                            break;
                        }
                        effect.advance(2);
                        break;
                    }
                    updateBall();
                    break;
                }

                // Field view ends when both ends have been reached, handing control back to play.
                if (playerTurnedBack && enemyTurnedBack) {
                    viewingField = false;
                    needsRepaint = true;
                    break;
                }
                patrolPlayer();
                break;
            }

            // Battle over: free the level images and show won results (18), scored loss (19) or
            // the plain loss message (17).
            if (won) {
                releaseLevel();
                GameCanvas.subState = 18;
                enterState(0, GameCanvas.subState);
                ui.updateSoftKeys();
                break;
            }
            releaseLevel();

            // Loss with coins or score above zero offers score entry; with nothing earned only the
            // message shows.
            if (GameCanvas.coins + GameCanvas.battleScore > 0L) {
                GameCanvas.subState = 19;
            } else {
                GameCanvas.subState = 17;
            }
            enterState(0, GameCanvas.subState);
            ui.updateSoftKeys();
            break;

        case 13:
            cutscene.actor.advance(10);
            break;

        case 18:
            // Runs once per win, on the second results frame, because onUnitDown clears both flags
            // and this case sets introReady afterwards.
            if (!endingPlayed && introReady) {
                byte savedMenu = GameCanvas.currentLevel;
                long savedGold = GameCanvas.coins;

                if (GameCanvas.subState == 18) {
                    // Moves to the next level; reaching levelCount marks the game done, resets
                    // progress and, on difficulty 1, unlocks hard mode.
                    GameCanvas.currentLevel++;
                    savedMenu = GameCanvas.currentLevel;

                    if (GameCanvas.currentLevel == GameTables.levelCount) {
                        allLevelsCleared = true;
                        GameCanvas.highScores.resetProgress();

                        if (GameCanvas.difficulty == 1) {
                            ui.hardUnlocked = true;
                        }
                    }
                }
                GameCanvas.hasProgress = true;
                GameCanvas.highScores.saveScores();

                // currentLevel keeps the advanced value, and coins is written back to the value
                // read before saving.
                GameCanvas.currentLevel = savedMenu;
                GameCanvas.coins = savedGold;
                endingPlayed = true;
            }
            introReady = true;
            break;

        case 24:
            updateStory();
            break;

        case 25:
            titleSprite.advance(8);
            switch (introStep) {
            case 0:
                // Demo power runs 45, 50 up to 155 and then 160 wraps at once to 40, so the meter
                // keeps cycling.
                power += 5;
                if (power % 160 == 0) {
                    power = 40;
                }
                return;

            case 1:
                // Demo barrel steps one frame per update and reverses on reaching frame 0 or the
                // last frame.
                if (flip) {
                    track.step(0, 1, null);
                } else {
                    track.step(0, -1, null);
                }

                if (track.frameIndices[0] > 0 && track.frameIndices[0] != track.cannon.groups[0].partCount - 1) {
                    return;
                }
                flip = !flip;
                return;

            default:
                return;
            }

        default:
            break;
        }
    }

    public void updateStory() {
    }

    /**
     * Centres the cutscene actor's current sequence; the soft keys change once it has finished.
     */
    void paintCutscene(Graphics graphics) {
        cutscene.actor.paint(graphics, GameCanvas.screenWidth - cutscene.actor.getWidth(cutscene.actor.sequence) >> 1, GameCanvas.screenHeight - cutscene.actor.getHeight(cutscene.actor.sequence) >> 1);

        if (cutscene.finished) {
            ui.drawSoftKeys(38, -1, graphics, false);
        } else {
            ui.drawSoftKeys(-1, 4, graphics, false);
        }
    }

    /**
     * Title demo: uppercase header in the first glyph bank, wrapped text in the second, the title
     * sprite, then the page's demo.
     */
    void paintEnding(Graphics graphics) {
        graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksA);

        GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(85).toUpperCase(), GameCanvas.screenWidth >> 1, GameCanvas.margin, 17);
        int lineSpacing = 10;
        short headerPad = LayoutTables.offsetX;

        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
        GameScreen.hud.draw(graphics, GameCanvas.screenWidth - GameScreen.hud.getMaxWidth() >> 1, GameCanvas.screenHeight - GameScreen.spriteSheet.getHeight() * (GameScreen.hud.getLineCount() + 2) >> 1, 17);

        int titleY = GameCanvas.screenHeight - titleSprite.getHeight(0) - GameCanvas.titleFontHeight;

        titleSprite.paint(graphics, LayoutTables.offsetX - 55, titleY + 13);

        // Page 1 shows the sweeping cannon beside the title sprite; page 0 shows the cycling power
        // meter.
        if (introStep == 1) {
            track.cannon.paintWith(graphics, track.frameIndices[0], headerPad + titleSprite.getWidth(0) + (track.anchor.x - track.muzzle.x), titleY - (track.cannon.getHeight(0) >> 2), 2);
        } else {
            paintPowerMeter(graphics);
        }
        ui.drawSoftKeys(38, -1, graphics, false);
    }

    /**
     * Story screen: a level number header plus the level's text, centred vertically.
     */
    void paintStory(Graphics graphics) {
        graphics.drawImage(screenBackground, GameCanvas.screenWidth - screenBackground.getWidth() >> 1, GameCanvas.screenHeight - screenBackground.getHeight() >> 1, 20);
        GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

        String part1 = new StringBuffer(String.valueOf(host.getString(65))).append(" ").append(GameCanvas.currentLevel + 1).append("\n\n")
                .toString();

        // Story texts start at id 93, so level 0 uses 93 under the header number 1.
        int stringId = 93 + GameCanvas.currentLevel;
        String fullText = new StringBuffer(String.valueOf(part1)).append(host.getString(stringId)).toString();

        GameScreen.hud.layout(GameScreen.spriteSheet, fullText, GameCanvas.screenWidth - (LayoutTables.offsetX << 1));
        GameScreen.hud.draw(graphics, GameCanvas.screenWidth - GameScreen.hud.getMaxWidth() >> 1, GameCanvas.screenHeight - GameScreen.spriteSheet.getHeight() * GameScreen.hud.getLineCount() >> 1, 17);
        ui.drawSoftKeys(38, -1, graphics, false);
        // Clears any banner left over from the previous battle.
        showingBanner = false;
    }

    /**
     * Sets the battle score from the army counters and, on a win, adds accuracy and level bonuses
     * and banks the score into coins.
     */
    public void awardScore() {
        bonus = 200 * (GameCanvas.currentLevel + 1);

        GameCanvas.battleScore = 0L;
        GameCanvas.battleScore = player.turns * 100 + player.hitBonuses * 200;

        // Example: level 0, 5 turns, 2 hit bonuses, 1 miss gives 500 + 400 + 2000 + 200 = 3100
        // added to coins; a loss keeps 900 as the score but adds nothing.
        if (won) {
            GameCanvas.battleScore += (long) (4000 / (player.misses + 1));
            GameCanvas.battleScore += (long) bonus;

            GameCanvas.coins += GameCanvas.battleScore;
        }
    }

    /**
     * Shows the loaded shot followed by up to four queued shots from player.frameTable, each
     * clipped out of the ball image strip by frame width.
     */
    void paintBallMeter(Graphics graphics) {
        int meterX = camera.scrollX + ui.softKeyLeftImage.getWidth() + 85;

        int meterY = camera.scrollY + (baseY - (gaugeFrame.getHeight() + 4));
        int pad = 5;
        graphics.drawImage(gaugeFrame, meterX, meterY, 20);
        graphics.setClip(meterX + pad, meterY + pad, ball.frameWidth, ball.normalImage.getHeight());
        // Clipping and shifting the strip left by frameIndex frames leaves only the current shot's
        // frame inside the clip.
        graphics.drawImage(ball.normalImage, meterX - ball.frameWidth * player.frameIndex + pad, meterY + pad, 20);

        int segX = meterX + ((ball.frameWidth << 1) - 3);
        int drawn = 0;

        // Walks frameTable from its last entry down, drawing frameTable[seg] icons of type seg,
        // with entry 0 filling any space left, and stops at four; {x, 2, 1} draws one of type 2,
        // two of type 1 and one of type 0.
        for (int seg = player.frameTable.length - 1; seg >= 0 && drawn < 4; seg--) {
            for (int k = 0; (player.frameTable[seg] - k > 0 || seg == 0) && drawn < 4; k++, drawn++) {
                graphics.setClip(segX, meterY + pad, ball.frameWidth, ball.normalImage.getHeight());
                graphics.drawImage(ball.normalImage, segX - ball.frameWidth * seg, meterY + pad, 20);
                segX += ball.frameWidth;
            }
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Draws a health cell per unit for each army, filling each cell by the gap between its table
     * health and its remaining value.
     */
    void paintGauges(Graphics graphics) {
        int cellW = leftGauge.getWidth() / 4;
        // Scale maps health to pixels: a 20-pixel cell with health 100 gives 100 / 20 + 1 = 6, so
        // a gap of 30 fills 5 pixels.
        int scaleL = GameTables.playerHealth[0] / cellW + 1;
        // Gauge image holds four cells; shifting it left shows only as many cells as the player
        // has units.
        int leftShift = leftGauge.getWidth() - cellW * player.count - 2;

        graphics.setClip(1, 1, cellW * player.count + 1, leftGauge.getHeight());
        graphics.drawImage(leftGauge, -leftShift, 1, 20);

        for (int slot = 0; slot < player.count; slot++) {
            // Player slots read remaining in reverse order, so slot 0 shows the last unit.
            int fillW = (GameTables.playerHealth[slot] - player.remaining[player.count - (slot + 1)]) / scaleL;

            // Fill is clipped from the right edge of each cell, so it grows leftward.
            graphics.setClip(1 + slot * cellW + (cellW - fillW), 1, fillW, leftGauge.getHeight());
            graphics.drawImage(gaugeFill, slot * cellW + 2, 2, 20);
        }

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        int cellR = rightGauge.getWidth() / 4;
        // Enemy gauge is right-aligned to the screen and reads remaining in slot order.
        int scaleR = GameTables.enemyHealth[0] / cellR + 1;
        int rightW = cellR * enemy.count + 1;
        int rightX = GameCanvas.screenWidth - rightW - 1;

        graphics.setClip(rightX, 1, rightW, rightGauge.getHeight());
        graphics.drawImage(rightGauge, rightX, 1, 20);

        for (int slot = 0; slot < enemy.count; slot++) {
            int fillR = (GameTables.enemyHealth[slot] - enemy.remaining[slot]) / scaleR;

            graphics.setClip(rightX + slot * cellR + (cellR - fillR), 1, fillR, rightGauge.getHeight());
            graphics.drawImage(gaugeFill, rightX + slot * cellR + 1, 2, 20);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Paints each army's end of the field only when that end is on screen, using the same tests as
     * updateTrack; the player end also shows the shot meter.
     */
    public void paintWorld(Graphics graphics) {
        if (-camera.scrollX + GameCanvas.screenWidth >= worldWidth - frontSprite.getWidth(0)) {
            frontSprite.paint(graphics, GameCanvas.viewport, false, enemy.spare, 0, camera.scrollX + frontPos.x, camera.scrollY + frontPos.y, 0);
            paintEnemy(graphics);
        }

        if (-camera.scrollX <= frontSprite.getWidth(0)) {
            backSprite.paint(graphics, GameCanvas.viewport, false, player.spare, 0, camera.scrollX + backPos.x - 2, camera.scrollY + backPos.y, 0);
            paintPlayer(graphics);
            paintBallMeter(graphics);
        }
    }

    /**
     * Paints a battle frame in layers: theme colour, backdrop, ball, forts and units, goals,
     * gauges, collision flash and effect, then the miss banner.
     */
    void paintFrame(Graphics graphics) {
        short screenW = GameCanvas.screenWidth;

        graphics.setColor(GameTables.colorCodes[theme]);
        graphics.fillRect(0, 0, screenW, GameCanvas.screenHeight);
        paintBackdrop(graphics);

        // Ball is drawn before the armies so units cover it, and is hidden while the goal effect
        // plays.
        if (ball.flying && !effectShowing) {
            ball.draw(camera.scrollX, camera.scrollY, side, graphics);
        }
        paintWorld(graphics);
        paintGoals(graphics);

        if (!viewingField) {
            paintGauges(graphics);
        }
        boolean cheat = GameMIDlet.cheatEnabled;

        if (colliding) {
            // Flash the screen during the second half of each hit cycle
            if (hitTimer / 10 > 0) {
                // Tiles cover the whole screen height plus one extra row for partial heights.
                for (int row = 0; row < GameCanvas.screenHeight / tileImage.getHeight() + 1; row++) {
                    GameCanvas.viewport.drawSprite(graphics, tileImage, 0, row * tileImage.getHeight(), 0, 0, tileImage.getWidth(), tileImage.getHeight(), 0, 0);
                }
            }

            if (effectShowing) {
                // Effect plays at the goal of whoever fired: ball.counter 1 is the player's shot
                // at the left goal.
                if (ball.counter == 1) {
                    effect.paint(graphics, leftOriginX + camera.scrollX, leftOriginY + camera.scrollY);
                } else {
                    effect.paint(graphics, rightOriginX + camera.scrollX, rightOriginY + camera.scrollY);
                }
            }
        }

        if (showingBanner) {
            int bannerY = rightGauge.getHeight();
            int bannerH = bannerImage.getHeight();

            graphics.drawImage(bannerImage, GameCanvas.screenWidth >> 1, bannerY, 17);
            bannerTimer++;

            GameScreen.spriteSheet.drawString(graphics, GameScreen.textTable.getText(bannerTextId), GameCanvas.screenWidth >> 1, bannerY + (bannerH - GameScreen.spriteSheet.getHeight() >> 1), 17);

            // Banner stays for 20 painted frames.
            if (bannerTimer == 20) {
                showingBanner = false;
            }
        }
    }

    /**
     * Draws the active player cannon, or, when frameIndex or cursor is 3, an aim line instead;
     * then the units and, on the idle turn, the power meter.
     */
    public void paintPlayer(Graphics graphics) {
        if (player.frameIndex != 3 && player.cursor != 3) {
            track.cannon.paintWith(graphics, track.frameIndices[player.cursor], camera.scrollX + playerPos[player.cursor].x + (track.anchor.x - track.muzzle.x), camera.scrollY + playerPos[player.cursor].y, 2);
        } else if (player.sequences[player.cursor].sequence != 1 && !ball.flying && side == 0) {
            paintAimLine(graphics);
        }

        player.paint(graphics, camera.scrollX, camera.scrollY);

        if (side == 0 && !viewingField && !ball.flying) {
            paintPowerMeter(graphics);
        }
    }

    /**
     * Draws enemy units, then the active enemy cannon unless the cursor is 3.
     */
    public void paintEnemy(Graphics graphics) {

        enemy.paint(graphics, camera.scrollX, camera.scrollY);

        if (enemy.cursor != 3) {
            track.cannon.paintWith(graphics, track.frameIndices[enemy.cursor], camera.scrollX + enemyPos[enemy.cursor].x, camera.scrollY + enemyPos[enemy.cursor].y, 0);
        }
    }

    /**
     * Moves a flying ball by one fixed step of 700 and then updates the camera and bounds through
     * trackBall.
     */
    public void updateBall() {
        if (skipNextUpdate) {
            skipNextUpdate = false;
            GameCanvas.timer.reset();
            return;
        }
        int stepTime = 700;
        if (ball.flying) {
            ball.move(stepTime);
        }
        // trackBall runs only if the ball is still flying after the move.
        if (ball.flying) {
            trackBall();
        }
    }

    /**
     * Only mode 0 is returned, so trackBall always uses its first branch.
     */
    public byte shotMode() {
        return 0;
    }

    /**
     * Unlocks the picked level if it is locked and affordable, paying its price and saving; coins
     * 5000 and price 3000 leave 2000. An unlocked level is simply chosen.
     */
    public void buyLevel() {
        if (!ui.flags[selectedLevel]) {
            if (GameTables.armyPrices[selectedLevel] <= GameCanvas.coins) {
                GameCanvas.coins -= (long) GameTables.armyPrices[selectedLevel];
                ui.flags[selectedLevel] = true;
                savedLevel = selectedLevel;
                GameCanvas.highScores.saveScores();
            }
        } else {
            savedLevel = selectedLevel;
        }
    }

    /**
     * Decides how the camera follows the ball this frame, then ends the shot if the ball leaves
     * the field by more than 100 pixels, showing a miss banner for the player's shots.
     */
    public void trackBall() {
        int margin = 100;
        scrollFlags = 0;
        int ballX = 0;
        int ballY = 0;
        Gunner delta = new Gunner();

        switch (shotMode()) {
        case 0:
            // Horizontal delta is signed by ball.counter so it is positive in the direction of
            // travel for either side; vertical delta is position2.y minus end.y.
            delta.x = ball.counter * (ball.end.x - ball.position2.x);
            delta.y = ball.position2.y - ball.end.y;
            ballX = ball.end.x;
            ballY = ball.end.y;
            break;

        default:
            break;
        }

        // Horizontal scroll flags: 1 = hold, 2 = follow, 4 = stop
        if (ball.counter == 1) {
            // Player's shot: hold while the ball is left of marginX, stop once past the shot
            // length, follow while the right limit is not passed, else clamp to the right end.
            if (ballX <= camera.marginX) {
                scrollFlags = 1;
            } else if (ballX >= ball.getLength() + ball.start.x - camera.scrollX) {
                scrollFlags = 4;
            } else if (-camera.scrollX + delta.x <= worldWidth - GameCanvas.screenWidth) {
                scrollFlags = 2;
            } else {
                // Clamps to the enemy end, screenWidth - worldWidth, when following would scroll
                // past it.
                camera.scrollX = -(worldWidth - GameCanvas.screenWidth);
                scrollFlags = 4;
            }
        } else if (ballX >= -camera.scrollX + camera.marginX) {
            scrollFlags = 1;
        } else if (-camera.scrollX <= ballX - camera.marginX) {
            scrollFlags = 4;
        } else if (-camera.scrollX + delta.x * ball.counter >= 0) {
            scrollFlags = 2;
        } else {
            camera.scrollX = 0;
            scrollFlags = 4;
        }

        // Vertical scroll flags: 0x10 and 0x20 follow the ball
        if (delta.y >= 0) {
            // Camera y stays between screenHeight - baseY and 0; with a 320 screen that is -160 to
            // 0. Upward follow (0x10) runs only while the ball is above marginY on screen and the
            // camera stays within 0.
            if (ballY + camera.scrollY >= camera.marginY) {
                scrollFlags |= 8;
            } else if (camera.scrollY + delta.y <= 0) {
                scrollFlags |= 0x10;
            } else {
                scrollFlags |= 8;
            }
        } else if (camera.scrollY + delta.y >= GameCanvas.screenHeight - baseY && ballY >= GameCanvas.screenHeight - camera.marginY) {
            scrollFlags |= 0x20;
        } else {
            scrollFlags |= 0x40;
        }

        // Shot ends when the ball is 100 pixels below the ground, above the top, or past either
        // end of the world.
        if (ballY >= baseY + margin || ballY <= -margin || ballX >= worldWidth + margin || ballX <= -margin) {
            if (side == 0 && !colliding) {
                if (ballY >= baseY + margin) {
                    showingBanner = true;
                    bannerTextId = 74;
                }
                // Above or past the right end overrides the below-ground banner when both apply;
                // past the left end ends the shot without a banner.
                if (ballY <= -margin || ballX >= worldWidth + margin) {
                    showingBanner = true;
                    bannerTextId = 75;
                }
                bannerTimer = 0;
                player.countMiss();
            }
            // Without a goal collision the turn passes; during one the camera snaps to the far
            // end's view and the collision cycle finishes the turn.
            if (!colliding) {
                nextTurn();
            } else if (side == 0) {
                camera.scrollX = -(worldWidth - GameCanvas.screenWidth);
                camera.scrollY = -(baseY - GameCanvas.screenHeight);
            } else {
                camera.scrollX = 0;
                camera.scrollY = -(baseY - GameCanvas.screenHeight);
            }
            if (!colliding) {
                needsRepaint = true;
            }
            ball.flying = false;
        }
        // Scroll is applied only while the ball is still in the air.
        if (ball.flying && scrollFlags != 0) {
            applyScroll(delta);
        }
    }

    /**
     * Fires the player's ball from the active cannon or unit box using angle and power, then marks
     * it flying.
     */
    public void launchBall() {
        new Rect();
        track.cannon.getBounds();
        int startY;
        int startX;

        if (player.frameIndex != 3 && player.cursor != 3) {
            startY = playerPos[player.cursor].y;
            // Muzzle x moves out by the muzzle width times the cosine of angle; angle is in
            // degrees.
            startX = playerPos[player.cursor].x + (int) (track.muzzle.width * Math.cos(Math.toRadians(angle)));
        } else {
            startY = player.boxes[player.cursor].y + (player.boxes[player.cursor].height >> 1) + (int) Math.sin(Math.toRadians(angle));
            startX = player.boxes[player.cursor].x + player.boxes[player.cursor].width + (int) Math.cos(Math.toRadians(angle));
        }
        ball.start.set(startX, startY);
        ball.setPosition(ball.start, camera.scrollX, camera.scrollY, side);
        // computePosition gives the launch vector for this power and angle in aimPoint.
        aimPoint = ball.computePosition(aimPoint, power, angle, 1, (byte) 0);
        // Velocity is three times the aim vector in fixed point, signed by ball.counter
        // horizontally and negated vertically for screen y growing downward.
        Vector2 velocity = new Vector2(MathUtil.toFixed(ball.counter * aimPoint.x * 3), MathUtil.toFixed(-aimPoint.y * 3));
        ball.resetOffset();
        ball.setScale(20);
        ball.setTarget(velocity);
        ball.setAngle(angle);
        ball.flying = true;
        player.finished = false;
    }

    /**
     * Backdrop is drawn with the camera scroll and lowered by half a screen plus the screen's
     * excess over the map height.
     */
    public void paintBackdrop(Graphics graphics) {
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        tileMap.paint(graphics, camera.scrollX, camera.scrollY + (GameCanvas.screenHeight >> 1) + (GameCanvas.screenHeight - tileMap.getHeight(0)));
    }

    /**
     * Draws the vertical power bar inside its frame icon and stores the icon's bounds as the
     * meter's touch area.
     */
    void paintPowerMeter(Graphics graphics) {
        int meterTop;

        // In the battle the meter sits two icon heights down; on the title demo four.
        if (GameCanvas.subState == 4) {
            meterTop = hudIcon.getHeight() << 1;
        } else {
            meterTop = (hudIcon.getHeight() << 1) + 2 * hudIcon.getHeight();
        }

        int iconX = GameCanvas.screenWidth - ((hudIcon.getWidth() << 1) + LayoutTables.offsetX) - 100;
        int padY = 6;
        int padX = 4;
        // Bar with 80 rows gives stepH 2, so power 100 fills 50 rows, revealed from the bottom up
        // by the clip.
        int stepH = 160 / hudBar.getHeight();
        int fillH = power / stepH;

        graphics.setClip(iconX + padX, meterTop + padY + (hudBar.getHeight() - fillH), hudBar.getWidth(), fillH);
        graphics.drawImage(hudBar, iconX + padX, meterTop + padY, 20);

        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        graphics.drawImage(hudIcon, iconX, meterTop, 20);
        // pickItem needs this rect, so it reflects the last frame the meter was drawn.
        leftRect.setBounds(iconX, meterTop, hudIcon.getWidth(), hudIcon.getHeight());
    }

    /**
     * Draws a short aim guide from the active unit along angle, using a fixed power of 30 so the
     * line's length stays the same.
     */
    void paintAimLine(Graphics graphics) {
        int[] segment = new int[4];
        int dotA = 1;
        int dotB = 1;
        new Rect();
        Rect muzzleRect = track.cannon.getBounds();

        int startY = player.boxes[player.cursor].y + (player.boxes[player.cursor].height >> 1) + (int) Math.sin(Math.toRadians(angle)) * muzzleRect.height;
        int startX = player.boxes[player.cursor].x + player.boxes[player.cursor].width + (int) Math.cos(Math.toRadians(angle)) * muzzleRect.width;

        ball.start.set(startX, startY);
        ball.setPosition(ball.start, camera.scrollX, camera.scrollY, side);
        aimPoint = ball.computePosition(aimPoint, 30, angle, 1, (byte) 0);

        // Two lines offset by one pixel in both axes give a two-pixel stroke.
        for (int i4 = 0; i4 < 2; i4++) {
            segment[0] = startX + camera.scrollX + dotA * i4;
            segment[1] = startY + camera.scrollY + dotB * i4;
            segment[2] = segment[0] + aimPoint.x * ball.counter;
            segment[3] = segment[1] - aimPoint.y;
            graphics.setColor(16711680);
            graphics.drawLine(segment[0], segment[1], segment[2], segment[3]);
        }
    }

    /**
     * Pans the camera 10 pixels per frame during the field view, flipping ball.counter and setting
     * a turn-back flag at each end.
     */
    void patrolPlayer() {
        int step = 10 * ball.counter;

        switch (ball.counter) {
        case -1:
            // Heading left: on reaching scroll 0 the camera is clamped there and the counter flips
            // to 1.
            if (camera.scrollX - step >= 0) {
                ball.counter = -ball.counter;
                enemyTurnedBack = true;
                camera.scrollX = 0;
            }
            break;

        case 1:
            // Heading right: on reaching the enemy end the counter flips to -1; a 720 world on a
            // 240 screen takes 48 frames to cross.
            if (camera.scrollX - step <= GameCanvas.screenWidth - worldWidth) {
                ball.counter = -ball.counter;
                playerTurnedBack = true;
            }
            break;

        default:
            break;
        }

        // Camera stops moving once both ends have been reached; updateTrack then ends the view.
        if (!playerTurnedBack || !enemyTurnedBack) {
            camera.scrollX -= step;
        }
    }

    /**
     * Moves the camera by the ball delta for the axes trackBall marked to follow.
     */
    void applyScroll(Gunner delta) {
        if ((scrollFlags & 2) == 2) {
            camera.scrollX -= delta.x * ball.counter;
        }

        if ((scrollFlags & 0x10) == 16 || (scrollFlags & 0x20) == 32) {
            camera.scrollY += delta.y;
        }
    }

    /**
     * Hands the turn to the other side: resets the shot, flips ball.counter, moves the cursor and
     * camera, and sets side to match.
     */
    void nextTurn() {
        resetShot();
        // Counter 1 after the flip means the player's turn, with the camera at the left end and
        // the lowest scroll.
        ball.counter = -ball.counter;

        if (ball.counter == 1) {
            player.countTurn();
            player.advanceCursor();
            ball.setFacing(player.pickFrame((byte) 0));
            track.place(player.cursor, playerPos, true);
            camera.scrollX = 0;
            camera.scrollY = GameCanvas.screenHeight - baseY;
            side = 0;
        } else {
            ball.setFacing(enemy.pickFrame((byte) 1));
            enemy.countTurn();
            enemy.aiStep = 0;

            // Enemy cursor stays on the same unit when enemy.misses is 1.
            if (enemy.misses != 1) {
                enemy.advanceCursor();
            }
            track.place(enemy.cursor, playerPos, false);
            camera.scrollX = GameCanvas.screenWidth - worldWidth;
            camera.scrollY = GameCanvas.screenHeight - baseY;
            side = 1;
        }

        if (!colliding) {
            needsRepaint = true;
        }
    }

    /**
     * Restores the starting aim of 45 degrees at power 40 and grounds the ball.
     */
    void resetShot() {
        angle = 45;
        power = 40;

        ball.computePosition(aimPoint, 20, angle, 1, (byte) 0);
        ball.flying = false;
        ball.resetOffset();
    }

    /**
     * Sets camera follow margins from flag bits; horizontal checks 2, then 1, then 4, vertical
     * checks 0x10, then 8, then 0x20, and -1 changes nothing.
     */
    void setScrollBounds(int flags) {
        if (flags != -1) {
            if ((flags & 2) == 2) {
                camera.marginX = GameCanvas.screenWidth / 2;
            } else if ((flags & 1) == 1) {
                camera.marginX = GameCanvas.screenWidth / 3;
            } else if ((flags & 4) == 4) {
                camera.marginX = 2 * GameCanvas.screenWidth / 3;
            }

            if ((flags & 0x10) == 16) {
                camera.marginY = GameCanvas.screenHeight / 2;
            } else if ((flags & 8) == 8) {
                camera.marginY = 2 * GameCanvas.screenHeight / 3;
            } else if ((flags & 0x20) == 32) {
                camera.marginY = GameCanvas.screenHeight / 3;
            }
        }
    }

    /**
     * Draws each goal not yet struck on its own side's turn, or both during the field view, as
     * frame 4 of the ball strips.
     */
    public void paintGoals(Graphics graphics) {
        if (!leftHit && (side == 0 || viewingField)) {
            graphics.setClip(leftOriginX + camera.scrollX, leftOriginY + camera.scrollY, ball.frameWidth, ball.normalImage.getHeight());
            // Shifting the strip left by four frame widths puts frame 4 inside the clip.
            graphics.drawImage(ball.normalImage, leftOriginX + camera.scrollX - ball.frameWidth * 4, leftOriginY + camera.scrollY, 20);
        }

        if (!rightHit && (side == 1 || viewingField)) {
            graphics.setClip(rightOriginX + camera.scrollX, rightOriginY + camera.scrollY, ball.frameWidth, ball.alternateImage.getHeight());
            graphics.drawImage(ball.alternateImage, rightOriginX + camera.scrollX - ball.frameWidth * 4, rightOriginY + camera.scrollY, 20);
        }
        graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    /**
     * Tests the ball against the goal of the side that fired, padding both boxes by 5 pixels; a
     * strike starts the collision cycle and effect.
     */
    void checkGoalHit() {
        Rect rect1 = new Rect();
        Rect rect2 = new Rect();
        int pad = 5;

        if (ball.counter == 1 && !leftHit) {
            rect1.setBounds(leftOriginX - pad, leftOriginY - pad, ball.frameWidth + (pad << 1), ball.normalImage.getHeight());
            // Ball box is one fifth of the strip width, one frame, plus padding.
            rect2.setBounds(ball.position2.x - pad, ball.position2.y - pad, ball.normalImage.getWidth() / 5 + (pad << 1), ball.normalImage.getHeight() + (pad << 1));

            if (ui.intersects(rect1, rect2)) {
                // Facing 4 stops further unit hit tests for this ball.
                ball.setFacing((byte) 4);
                leftHit = true;
                colliding = true;
                hitCounter = 0;
                hitTimer = 0;
                player.resetHitStreak();
                effectShowing = true;

                effect.setMode(0, 0, 2);
            }
        } else if (ball.counter == -1 && !rightHit) {
            rect1.setBounds(rightOriginX - pad, rightOriginY - pad, ball.frameWidth + (pad << 1), ball.alternateImage.getHeight() + (pad << 1));
            rect2.setBounds(ball.position2.x - pad, ball.position2.y - pad, ball.alternateImage.getWidth() / 5 + (pad << 1), ball.alternateImage.getHeight() + (pad << 1));

            if (ui.intersects(rect1, rect2)) {
                ball.setFacing((byte) 4);
                colliding = true;
                rightHit = true;
                hitCounter = 0;
                hitTimer = 0;
                enemy.resetHitStreak();
                effectShowing = true;

                effect.setMode(0, 0, 2);
            }
        }
        Object unusedRef = null;
        Object unusedRef2 = null;
    }

    /**
     * Counts collision frames: each 20-frame cycle bumps hitCounter at frame 10, and at the third
     * bump (frame 50) the collision ends.
     */
    void tickCollision() {
        hitTimer++;

        if (hitTimer % 20 == 0) {
            hitTimer = 0;
        } else if (hitTimer % 10 == 0) {
            hitCounter++;

            if (hitCounter == 3) {
                colliding = false;

                // After the enemy's goal strike the player's units are reset to stage 2, after the
                // player's the enemy's units.
                if (side == 1) {
                    resetPlayerMotion();
                } else {
                    resetEnemyMotion();
                }
            }
        }
    }

    /**
     * Marks the enemy side finished and puts each enemy unit in state 2.
     */
    void resetEnemyMotion() {
        enemy.finished = true;
        for (int i = 0; i < enemy.count; i++) {
            enemy.setState((byte) 2, i);
        }
    }

    /**
     * Marks the player side finished and gives each player unit stage 2.
     */
    void resetPlayerMotion() {
        player.finished = true;

        for (int i = 0; i < player.count; i++) {
            player.applyUnitStage((byte) 2, i);
        }
    }

    /**
     * Tests the flying ball against each active unit of the side being fired at; a hit puts that
     * unit in state or stage 2, grounds the ball and counts the hit.
     */
    void checkBallHits() {
        hitResult = 0;
        int unusedIdx = 0;

        if (ball.counter == 1) {
            for (int idx = 0; idx < enemy.count; idx++) {
                if (enemy.active[idx] && ball.flying) {
                    Rect hitRect = new Rect(enemy.boxes[idx]);

                    // Unit 3 gets a larger box: 10 pixels higher, 20 taller and 10 wider.
                    if (idx == 3) {
                        int pad = 10;

                        hitRect.y -= pad;
                        hitRect.height += pad << 1;
                        hitRect.width += pad;
                    }
                    hitResult = ball.collide(hitRect);
                    Object unusedRef = null;
                    // Hit sound plays only when the in-game theme is off.
                    if (hitResult == 1) {

                        enemy.setState((byte) 2, idx);
                        ball.flying = false;
                        player.countHit();

                        if (!GameMIDlet.ingameThemeSound) {
                            host.playSound((byte) 3);
                        }
                    }
                }
            }
            return;
        }

        for (int idx = 0; idx < player.count; idx++) {
            if (player.active[idx] && ball.flying) {
                Rect hitRect = new Rect(player.boxes[idx]);

                if (idx == 3) {
                    int pad = 10;

                    hitRect.y -= pad;
                    hitRect.height += pad << 1;
                    hitRect.width += pad;
                }
                hitResult = ball.collide(hitRect);
                Object unusedRef = null;

                if (hitResult == 1 && player.active[idx]) {
                    player.applyUnitStage((byte) 2, idx);
                    ball.flying = false;
                    enemy.countHit();

                    if (!GameMIDlet.ingameThemeSound) {
                        host.playSound((byte) 6);
                    }
                }
            }
        }
    }

    /**
     * Runs one enemy aiming step per frame by enemy.aiStep: 0 aims at the player units, 1 turns
     * the barrel, 2 sets power, 4 fires; this method itself moves aiStep only from 0 to 1 and from
     * 4 onward.
     */
    public void stepEnemyShot() {
        switch (enemy.aiStep) {
        case 0:
            enemy.finished = false;
            enemy.aim(player.remaining, player.boxes, enemyPos);
            enemy.aiStep = 1;
            break;

        // Barrel frame follows the stepped angle so the cannon is drawn turning.
        case 1:
            track.cannon.advance(0);
            angle = enemy.stepAngle(angle);
            track.frameIndices[enemy.cursor] = (byte) enemy.adjustAngle(angle);
            break;

        case 2:
            power = enemy.stepPower(power);
            break;

        // Ball starts at the enemy muzzle, shifted by the gap between the cannon width and the
        // current frame width.
        case 4: {
            int frameWidth = track.cannon.getFrameWidth(0, track.frameIndices[enemy.cursor]);
            int muzzleY = enemyPos[enemy.cursor].y;
            int muzzleX = enemyPos[enemy.cursor].x + (track.cannon.getWidth(0) - frameWidth);

            ball.start.set(muzzleX, muzzleY);
            ball.setPosition(ball.start, camera.scrollX, camera.scrollY, side);
            // Fixed-point cosine and sine of the enemy angle times its velocity give the launch
            // vector.
            int offX = MathUtil.multiply(
                    MathUtil.cos(enemy.angle),
                    enemy.velocity
            );
            int offY = MathUtil.multiply(
                    MathUtil.sin(enemy.angle),
                    enemy.velocity
            );
            // Both parts are negated so the enemy's ball travels left and upward.
            Vector2 offset = new Vector2(-offX, -offY);
            ball.setTarget(offset);
            ball.resetOffset();
            ball.flying = true;
            enemy.aiStep++;

            if (!GameMIDlet.ingameThemeSound) {
                host.playSound((byte) 4);
            }
            break;
        }

        default:
            break;
        }
    }

    /**
     * Called by an army when unit is hit; who 1 means an enemy unit. flag applies a fixed 30
     * damage and passes the turn only when no unit is left active; otherwise the shooter's shot
     * damage applies and the turn passes if the unit survives.
     */
    public boolean onUnitHit(byte unit, byte who, boolean flag) {
        boolean hit;

        if (who == 1) {
            enemy.fired = false;

            if (flag) {
                hit = enemy.damage(unit, 30);

                if (!enemy.hasActive()) {
                    nextTurn();
                    needsRepaint = true;
                }
            } else {
                // Damage comes from the player's current shot type in GameTables.playerShotDamage.
                hit = enemy.damage(unit, GameTables.playerShotDamage[player.frameIndex]);

                if (!flag && enemy.remaining[unit] > 0) {
                    nextTurn();
                }
            }
        } else if (flag) {
            hit = player.takeDamage(unit, 30);

            if (!player.hasActiveUnit()) {
                nextTurn();
                needsRepaint = true;
            }
        } else {
            hit = player.takeDamage(unit, GameTables.enemyShotDamage[enemy.frameIndex]);

            if (!flag && player.remaining[unit] > 0) {
                nextTurn();
            }
        }
        return hit;
    }

    /**
     * Called when a unit falls: a defeated enemy wins the battle, a defeated player loses it, and
     * otherwise the turn passes.
     */
    public void onUnitDown(byte who, boolean flag) {
        if (who == 1) {

            if (enemy.isDefeated()) {
                won = true;
                finished = true;
                awardScore();
                // Clearing both flags arms the once-per-win progress save in updateTrack state 18.
                endingPlayed = false;
                introReady = false;
                host.playSound((byte) 3);
            } else {
                nextTurn();
            }
        } else if (player.isDefeated()) {
            won = false;
            finished = true;
            awardScore();
            host.playSound((byte) 1);
        } else {
            ball.setFacing(player.frameIndex);
            nextTurn();
        }
    }

    /**
     * Player's units launch a ball when they fire; enemy shots are launched by stepEnemyShot.
     */
    public void onUnitFired(byte unit, byte side) {
        if (side == 0) {
            if (!GameMIDlet.ingameThemeSound) {
                host.playSound((byte) 4);
            }
            launchBall();
        }
    }

    /**
     * Maps a touch to a key code for the key handlers, or -1 when nothing was hit; touch areas
     * come from the last paint.
     */
    public int pickItem(int x, int y) {
        int picked = -1;

        switch (GameCanvas.subState) {
        case 2:
            if (menuState == 4) {

                // Arrow areas are widened by buttonGap and four arrow sizes; left gives 2, right
                // gives 5, the same codes as the left and right keys.
                if (ui.containsPoint(x, y, leftButtonX - buttonGap, buttonY - 2 * buttonGap, 4 * arrowImage.getWidth() + buttonGap, 4 * arrowImage.getHeight() + buttonGap)) {
                    picked = 2;
                } else if (ui.containsPoint(x, y, rightButtonX - buttonGap, buttonY - 2 * buttonGap, 4 * arrowImage.getWidth() + buttonGap, 4 * arrowImage.getHeight() + buttonGap)) {
                    picked = 5;
                }
            }
            break;

        case 4: {
            int pad = 30;

            if (ui.containsPoint(x, y, leftRect.x - pad, leftRect.y - pad, leftRect.width + (pad << 1), leftRect.height + (pad << 1))) {

                // Touching the power meter sends 1 (up) when touchY is above downY and 6 (down)
                // otherwise, the codes onKeyHeld uses for power.
                if (GameScreen.touchY < GameScreen.downY) {
                    picked = 1;
                } else {
                    picked = 6;
                }
            } else if (ui.containsPoint(x, y, rightRect.x - (pad >> 1), rightRect.y - (pad >> 1), rightRect.width + pad, rightRect.height + pad)) {
                // Touching the cannon sends 21, which starts a tap.
                picked = 21;
            }
            break;
        }

        case 22:
            // In state 22 the arrows move the picker and the action button sends 21, which buys
            // the level.
            if (ui.containsPoint(x, y, leftButtonX - buttonGap, buttonY - 2 * buttonGap, 4 * arrowImage.getWidth() + buttonGap, 4 * arrowImage.getHeight() + buttonGap)) {
                picked = 2;
            } else if (ui.containsPoint(x, y, rightButtonX - buttonGap, buttonY - 2 * buttonGap, 4 * arrowImage.getWidth() + buttonGap, 4 * arrowImage.getHeight() + buttonGap)) {
                picked = 5;
            } else if (ui.containsPoint(x, y, continueButtonX, continueButtonY, buttonImage.getWidth() + buttonGap, buttonImage.getHeight() + buttonGap)) {
                picked = 21;
            }
            break;

        default:
            break;
        }
        return picked;
    }
}
