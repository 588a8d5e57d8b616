/*
 * Drives the game canvas. While loading, each paint draws one frame of a progress animation and
 * runs one startup step, advancing GameCanvas.loadStep. After loading, paint hands drawing to the
 * scene manager and sleeps to pace frames. updateInput polls pointer events and passes them to
 * handleTap, handleDrag and handleRelease. These hit-test virtual buttons, grid cells and scene
 * items and turn them into key codes for the scene manager. State changes pause and resume scenes
 * and sound. Much of the state is static and shared with the scenes, such as button geometry,
 * touch coordinates and the chosen cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import main.GameMIDlet;

public class GameScreen extends BaseCanvas {

    /** Plays the game's 8 sounds. */
    private SoundPlayer soundPlayer;

    /**
     * One font object whose glyph set is swapped between the two sprite banks, so callers set the
     * glyphs before drawing.
     */
    public static BitmapFont spriteSheet;
    public SceneManager sceneManager;
    public GameCanvas gameData;
    /**
     * Set only at load step 10. Until then, updateInput and paintFrame skip all scene work.
     */
    public boolean running;
    private boolean paused, pendingExit;
    /**
     * While transitioning is set, paintFrame draws a white screen with text 51 instead of the
     * scene, and the next tap clears it and resumes. introDone is set when state 1 arrives during
     * loading.
     */
    public static boolean transitioning, introDone;
    public static Sprite[] spriteBanksA;
    public static Sprite[] spriteBanksB;
    public static TextTable textTable;
    public static TextLayout hud;
    /**
     * True from construction until initialize sees the load step past 10 and past the animation's
     * part count.
     */
    boolean loading;
    public static GameScreen instance;
    public static boolean soundOn;
    public ScrollPanel controller;
    /**
     * When set, updateInput switches to mode 2 and clears keys, then clears the flag. It also
     * stops state 5 from starting the menu theme.
     */
    public static boolean levelPending;
    public static boolean overlayOpen;
    public SplashScene menu;
    Sprite2 timeline;
    FrameSettings frameSettings;
    public static byte screenMode;
    public static Image logo;
    /**
     * Holds the length of the last sleep computed in paintFrame.
     */
    public static int INTERVAL = 0;
    int fps;
    int stepCounter = 0;
    long lastTickA = 0, lastTickB = 0;
    int sleepMargin = 5;
    int lastSound;
    /**
     * cellOffset and layoutWidth, layoutHeight together with each cellRects entry form the box
     * hitTestCell tests.
     */
    public static int layoutCellW = 70, buttonInset = 50, buttonMargin = 32, cellOffset = 0;
    /**
     * Must be non-null before any grid or cell hit-test runs.
     */
    public static int[] cellRects;
    /**
     * These start from the values at class load time. computeButtonPositions refreshes them once
     * the font heights are measured.
     */
    public static int layoutWidth = GameCanvas.screenWidth, layoutHeight = GameCanvas.titleFontHeight;
    // ---- Virtual button geometry: per-button position and size ----
    public static int buttonX[];
    /**
     * Indexed by the slot constants below, and reallocated by computeButtonPositions.
     */
    public static int buttonY[];
    public static boolean exitQueued;
    /** Total number of button slots available (supports up to 21 virtual buttons). */
    public static byte buttonSlotCount = 21;
    
	/**
	 * Slot indices into buttonX and buttonY. Each must stay below buttonSlotCount.
	 */
	public static byte slotLeft = 0;
	public static byte slotRight = 1;
	public static byte slotUpperLeft = 2;
	public static byte slotUpperRight = 3;
	public static byte slotLowerLeft = 4;
	public static byte slotLowerRight = 5;
	public static byte slotSix = 6;
	public static byte slotSeven = 7;
	public static byte slotEight = 8;
	public static byte slotNine = 9;
	public static byte slotTen = 10;
	public static byte slotEleven = 11;
	public static byte slotTwelve = 12;
	public static byte slotThirteen = 13;
	public static byte slotFourteen = 14;
	public static byte slotFifteen = 15;
	public static byte slotSixteen = 16;
	public static byte slotSeventeen = 17;
	public static byte slotEighteen = 18;
	public static byte slotNineteen = 19;
	public static byte slotTwenty = 20;

    // ---- Touch input state ----

    /** Button hit-test width and height (in pixels). */
	public static int buttonWidth = 50;
	/**
	 * Every slot shares this size, and hitTestButton grows it by the padding on each side.
	 */
	public static int buttonHeight = 50;
	public static byte fontSize = 12;
	/**
	 * Record the last slot tapped in subState 7. Every release clears the flag.
	 */
	public static byte pendingSlot;
	public static boolean pendingFlag;
	/**
	 * touchX and touchY hold the latest pointer position. downX and downY keep the press position
	 * so a release can be compared against it to detect a swipe.
	 */
	public static int touchX;
	public static int touchY;
	public static int downX;
	public static int downY;
	byte lastAction;
	/**
	 * Index of the last cell hit, left for the scenes to read.
	 */
	public static int cellIndex;
	/**
	 * Set when a tap already hit a grid cell or top button, so the following release is not also
	 * read as a swipe.
	 */
	boolean tapHandled;
	

    // =========================================================================
    // Constructor
    // =========================================================================

    public GameScreen(MIDlet midlet) {
        super(midlet);

        instance = this;
        // While loading is true, paintFrame runs startup steps instead of scenes.
        loading = true;
        introDone = false;
        GameCanvas.loadStep=0;//touch offset is our initialization counter
        screenMode = 1;
    }


    public void onStateChange(int newState) {
        switch (newState) {
            case 0:
                break;

            // State 1 disables sound. It pauses scenes only after startup and when no battle is
            // loading.
            case 1:
                if (soundPlayer != null) {
                    soundPlayer.stop(-1);
                    soundPlayer.setEnabled(false);
                }
                if (!loading && !GameCanvas.battleLoading) {
                    sceneManager.pause();
                }
                // With an exit pending during battle loading, this turns on the white transition
                // screen, except when scene 2 is current.
                if (pendingExit && !loading && GameCanvas.battleLoading) {
                    transitioning = true;
                    if (sceneManager.getSceneIndex() == 2)
                        transitioning = false;
                }
                if (loading) {
                    introDone = true;
                }
                break;

            // State 2 resumes scenes unless the transition screen shows, startup is still running,
            // or subState is 10.
            case 2:
                resetState();
                if (!transitioning && !loading && GameCanvas.subState != 10) {
                    sceneManager.resume();
                }
                break;
            // State 5 re-enables sound and restarts the menu theme unless a level is pending.
            case 5:
                // Enable sound again
                if (soundPlayer != null) {
                    soundPlayer.setEnabled(true);
                }
                if (!levelPending) {
                    playMenuTheme();
                }
                break;
        }
        // The base handling runs after the local reactions for every state, including ones not
        // listed.
        super.onStateChange(newState);
    }


    public void updateInput() {
        int i = getWidth();
        if (levelPending){
            setMode(2);
            clearKeys();
        }
        // Both flags are cleared on every call, even when input is skipped just below.
        levelPending = false;
        overlayOpen = false;
        // Input is ignored until startup has finished, and whenever the canvas width differs from
        // GameCanvas.screenWidth (set to 640 at step 0).
        if (!running || GameCanvas.screenWidth != i) {
            return;
        }

        // In subState 10, keys are discarded and pointer events are not polled.
        if (GameCanvas.subState != 10){    
            processKeys();

            // Takes at most one pointer event per call. Type 1 goes to handleTap, 2 to handleDrag
            // and 3 to handleRelease.
            if (EventQueue.poll()) {
                this.lastAction = EventQueue.getLastKey();
                switch (EventQueue.getLastType()) {
                    case 1:
                        touchX = EventQueue.getLastX();  
                        touchY = EventQueue.getLastY();
                        // The press point is kept so handleRelease can measure the swipe.
                        downX = touchX; 
                        downY = touchY;             
                        handleTap(touchX, touchY);
                        break;
                    case 2: 
                        touchX = EventQueue.getLastX();  
                        touchY = EventQueue.getLastY();          
                        handleDrag(touchX, touchY);
                        break;
                    case 3:
                        touchX = EventQueue.getLastX();  
                        touchY = EventQueue.getLastY();              
                        handleRelease(touchX, touchY);
                        break;
                    default:
                        break;
                }
            }
        } else{
            clearKeys();
        }

    }

    /**
     * Runs only the block matching the current loadStep, one step per painted frame, and
     * paintFrame increments the step afterwards. Step 0 runs on the first two paints because the
     * first paint only creates the animation and leaves the step at 0. Steps 1 to 3 do nothing.
     * The order matters: fonts need the sprite banks from step 5, layout needs the font heights
     * from step 6, and scenes need frameSettings from step 8.
     */
    public void initialize() {
        /* Per-frame counter driven by loadStep; runs callback per case. */
        if (GameCanvas.loadStep == 0) {
            /* Apply fallback screen dimensions used for later layout math. */
            GameCanvas.screenWidth = 640;
            GameCanvas.screenHeight = 360;
        }
        if (GameCanvas.loadStep == 4) {
            /* Bootstrap interactive engine and base scene. */
            pendingExit = false;
            transitioning = false;
            gameData = new GameCanvas();
            sceneManager = new SceneManager();
            sceneManager.attachCanvas(5, gameData);
        }
        if (GameCanvas.loadStep == 5) {
            /* Load glyph arrays. */
            spriteBanksB = ResourceLoader.loadSprites(3072);
            spriteBanksA = ResourceLoader.loadSprites(2048);
        }
        if (GameCanvas.loadStep == 6) {
            /* Initialize font renderer instance and cache glyph-derived metrics. */
            spriteSheet = new BitmapFont();
            spriteSheet.setGlyphs(spriteBanksB);
            // The one font measures both banks and is left set to bank A. Text height comes from
            // bank B and title height from bank A.
            GameCanvas.textFontHeight = (byte) spriteSheet.getHeight();
            spriteSheet.setGlyphs(spriteBanksA);
            GameCanvas.titleFontHeight = (byte) spriteSheet.getHeight();

            EventQueue.setEnabled(true);
            EventQueue.negate(false);

            /* Precompute button hit-box positions */
            computeButtonPositions();

        }
        if (GameCanvas.loadStep == 7) {
            /* Construct HUD renderer and action controller after text resources are ready. */
            hud = new TextLayout(this);
            gameData.init();
            controller = new ScrollPanel(this);

            GameCanvas.highScores.loadScores();
        }
        if (GameCanvas.loadStep == 8) {
            /* Load the sounds and the scene timing configuration. */
            loadSounds();

            frameSettings = new FrameSettings();
            // Only scene 0 gets these settings, with a 70 ms interval and flags A and D set.
            // Scenes 1 and 2 get null.
            frameSettings.flagA = true;
            frameSettings.flagD = true;
            frameSettings.frameInterval = 70L;
        }
        if (GameCanvas.loadStep == 9) {
            /* Register playable scenes into runtime state machine. */
            menu = new SplashScene();
            sceneManager.addScene(0, menu, frameSettings);
            sceneManager.addScene(1, new MenuScene(), null);

            sceneManager.addScene(2, new GameScene(), null);


        }
        if (GameCanvas.loadStep == 10) {
            /* Finalize startup by selecting the initial screen mode. */
            sceneManager.enterScene(0, true);
            // Startup ends on the splash scene with screenState 0, and running now lets input and
            // drawing through.
            GameCanvas.screenState = 0;
            paused = false;
            running = true;
        }
        // Loading ends only after step 10 has run and the step has passed the last part of the
        // animation's first group, so the animation plays to its end. The animation exists here
        // because paintFrame creates it on the first paint.
        if (GameCanvas.loadStep > 10 && GameCanvas.loadStep >= timeline.groups[0].partCount) {
            this.loading = false;
        }
    }

    /**
     * Frees the loading animation. The null check makes repeated calls do nothing.
     */
    public void releaseTimeline() {
        if (timeline != null) {
            timeline.clear();
            timeline = null;
        }
    }

    public void paintFrame(Graphics graphics) {
        if (!loading) {
            // Anchor 17 is HCENTER|TOP. The text is centred at x 320 on a 640-wide screen, with
            // its top at half of the height minus the title font height.
            if (transitioning) {
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                spriteSheet.setGlyphs(spriteBanksB);
                spriteSheet.drawString(graphics, textTable.getText(51),
                        GameCanvas.screenWidth >> 1,
                        (GameCanvas.screenHeight - GameCanvas.titleFontHeight) >> 1, 17);
            } else if (running && !paused) {
                sceneManager.draw(graphics);

                // getFps gives the ms between the last two timer ticks. A gap from 1 to 79 sleeps
                // for the rest of 80 ms, so a 30 ms gap sleeps 50 ms.
                fps = GameCanvas.timer.getFps();
            
                if (fps > 0 && fps < 80) {
                    INTERVAL = 80 - fps;

                    try {
                        Thread.sleep(INTERVAL);
                    } catch (Exception e) {
                    }

                }

            }
        } else {
            graphics.setColor(0);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            // initialize runs before the counter moves, so each paint runs the step reached on the
            // previous paint.
            initialize();
            // The first paint only builds the animation and keeps the step at 0.
            if (timeline == null) {
                timeline = new Sprite2();
                timeline.setSingleFrame(15361);
                timeline.readData(15360);
                GameCanvas.loadStep = 0;
            } else {
                GameCanvas.loadStep++;
            }
            if (GameCanvas.viewport == null) {
                GameCanvas.viewport = new SpriteRenderer(getWidth(), getHeight());
            }
            // The frame shown follows the step and is held at the last part once the step passes
            // the part count. It is centred: a 200-px frame on a 640-px screen sits at x 220.
            if (GameCanvas.loadStep < timeline.groups[0].partCount) {
                timeline.paint(graphics, GameCanvas.viewport, false, 0, GameCanvas.loadStep, (GameCanvas.screenWidth - timeline.getWidth(0)) >> 1, (GameCanvas.screenHeight - timeline.getHeight(0)) >> 1, 1);
            } else {
                timeline.paint(graphics, GameCanvas.viewport, false, 0, timeline.groups[0].partCount - 1, (GameCanvas.screenWidth - timeline.getWidth(0)) >> 1, (GameCanvas.screenHeight - timeline.getHeight(0)) >> 1, 1);
            }
            // When this paint's initialize ended loading, the counter resets and the animation is
            // freed, so the next paint draws scenes.
            if (!this.loading) {
                GameCanvas.loadStep = 0;
                releaseTimeline();
            }
        }
    }

    // =========================================================================
    // Sounds
    // =========================================================================

    public static void destroy() {
        // Asks the MIDlet to destroy itself with the unconditional flag false.
        GameMIDlet.getInstance().destroyApp(false);
    }
    /**
     * Creates the sound player and loads each sound that is not loaded yet.
     */
    public void loadSounds() {
        // Each isLoaded check skips filled slots, so repeated calls load only what is absent.
        // Slots 0 and 5 pass -1 as the third argument, where the others pass 1.
        if (soundPlayer == null) {
            soundPlayer = new SoundManager(this, 8);
        }
        if (!soundPlayer.isLoaded(0)) {
            soundPlayer.load(0, 7173, -1, 1);
        }
        if (!soundPlayer.isLoaded(2)) {
            soundPlayer.load(2, 7175, 1, 1);
        }
        if (!soundPlayer.isLoaded(1)) {
            soundPlayer.load(1, 7168, 1, 1);
        }
        if (!soundPlayer.isLoaded(3)) {
            soundPlayer.load(3, 7171, 1, 1);
        }
        // With ingameThemeSound set, slot 5 is loaded and slots 4, 6 and 7 are not. Otherwise the
        // reverse holds, and the loader cache is reset afterwards.
        if(GameMIDlet.ingameThemeSound){
            if (!soundPlayer.isLoaded(5)) {
                soundPlayer.load(5, 7172, -1, 1);
            }
        } else {
            if (!soundPlayer.isLoaded(6)) {
                soundPlayer.load(6, 7170, 1, 1);
            }
            if (!soundPlayer.isLoaded(7)) {
                soundPlayer.load(7, 7174, 1, 1);
            }
            if (!soundPlayer.isLoaded(4)) {
                soundPlayer.load(4, 7169, 1, 1);
            }
            ResourceLoader.resetCache();
        }
    }

    /**
     * Plays the given sound, if sound is on and the menu theme (sound 0) is not playing.
     */
    public void playSound(byte buttonType) {
        if (!soundOn) return;
        if (soundPlayer == null) {
            // Sounds load lazily on first use when startup has not yet reached step 8.
            loadSounds();
        }
        if (!soundPlayer.isPlaying(0)) {
            // The player is re-enabled first because state 1 and stopSounds leave it disabled.
            // lastSound records the value passed.
            soundPlayer.setEnabled(true);
            soundPlayer.play(0, buttonType);
            lastSound = buttonType;
        }
    }

    /**
     * Stops the sounds.
     */
    public void stopSounds() {
        if (soundPlayer != null) {
            soundPlayer.stop(-1);
            soundPlayer.setEnabled(false);
        }
    }

    /** Plays the menu theme on the title and on the main menu. */
    private void playMenuTheme() {
        // Plays sound 0 only on splash mode 3 of scene 0 or on screen 0 of scene 1, and never
        // while the transition screen shows.
        if (!soundOn) return;
        if (transitioning) return;

        if(sceneManager.getSceneIndex() == 0 && (SplashScene.splashMode == 3)){
            playSound((byte) 0);
        }
        if(sceneManager.getSceneIndex() == 1 && MenuScene.currentScreen == 0){
            playSound((byte) 0);
        }
    }

    // =========================================================================
    // Button position computation
    // =========================================================================

    /**
     * Computes hit-box top-left positions for the virtual buttons.
     */
    public static void computeButtonPositions() {
    	// Both arrays are recreated on every call, so any slot not assigned below stays at (0,0).
    	buttonX = new int[buttonSlotCount];
    	buttonY = new int[buttonSlotCount];
    	
    	buttonX[slotUpperLeft] = 0;
    	buttonY[slotUpperLeft] = 0;
    	
    	buttonX[slotUpperRight] = 0;
    	buttonY[slotUpperRight] = 0;
    	
    	// Slot 20 is placed only when cheatEnabled is set, 40 px in from the bottom-right. On a
    	// 640x360 screen that is (600,320).
    	if(GameMIDlet.cheatEnabled){
    		buttonX[slotTwenty] = GameCanvas.screenWidth - 40;
    		buttonY[slotTwenty] = GameCanvas.screenHeight - 40;
    	}
    	
    	buttonX[slotLeft] = 0;
    	// On a 640x360 screen, the left button sits at (0,328) and the right at (590,328).
    	buttonY[slotLeft] = GameCanvas.screenHeight - buttonMargin;
    	
    	buttonX[slotRight] = GameCanvas.screenWidth - buttonInset;
    	buttonY[slotRight] = GameCanvas.screenHeight - buttonMargin;
    	
    	buttonX[slotLowerLeft] = 0;
    	buttonY[slotLowerLeft] =  0;
    	
    	buttonX[slotLowerRight] =  0;
    	buttonY[slotLowerRight] =  0;
    	
    	// Refreshed here because titleFontHeight is measured at step 6.
    	layoutWidth = GameCanvas.screenWidth;
    	layoutHeight = GameCanvas.titleFontHeight;

    }

    // =========================================================================
    // Hit-testing helpers
    // =========================================================================

    private boolean hitTestCell(int x, int y, int cell) {
        // Passes cellOffset and cellRects[cell] as the position and layoutWidth, layoutHeight as
        // the size, in the same order hitTestButton uses.
        if(gameData.containsPoint(x, y, cellOffset, cellRects[cell], layoutWidth, layoutHeight)) return true;
            return false;
    }
    private boolean hitTestButton(int x, int y, int buttonIndex, int extraHitPadding) {

    	// Padding grows the box on every side. With pad 20, a 50x50 button at (0,0) is tested from
    	// (-20,-20) at 90x90.
    	if(gameData.containsPoint(x, y, buttonX[buttonIndex] - extraHitPadding, buttonY[buttonIndex] - extraHitPadding, buttonWidth + (extraHitPadding*2), buttonHeight + (extraHitPadding*2))
    		) {
    		return true;
        }
        return false;
    }

    // =========================================================================
    // Tap handling — hit-test buttons/tiles and map to key codes
    // =========================================================================

    /** Tests a tap against the inner grid cells. */
    public int hitTestGrid(int x, int y) {
        int cell = -1;
        // Skips the first and last entries. Any inner hit yields key 27, records cellIndex and
        // tapHandled, and -1 means no hit.
        for (int i = 1; i < cellRects.length-1; i++) {
            if (hitTestCell(x, y, i)) {
                cellIndex = i;
                tapHandled = true;
                return 27;
            }
        }
        return cell;
    }

    /** Tests the upper buttons. */
    public int hitTestTop(int x, int y) {
    	int eventId = -1;
        int pad = 20;

        // Pad 20. The first match wins, so upper-left (key 1) is checked before upper-right (key
        // 6).
        if (hitTestButton(x, y, slotUpperLeft, pad)) return 1;
        if (hitTestButton(x, y, slotUpperRight, pad)) return 6;
        return eventId;
    }

    /** Tests the lower buttons. */
    public int hitTestBottom(int x, int y) {
    	int eventId = -1;
        int pad = 10;

        // Pad 10. Lower-left gives key 2, checked before lower-right with key 5.
        if (hitTestButton(x, y, slotLowerLeft, pad)) return 2;
        if (hitTestButton(x, y, slotLowerRight, pad)) return 5;
        return eventId;
    }

    /**
     * Dispatches a tap based on the current scene state. Hit-tests the virtual
     * buttons first, then scene-specific elements (grid cells, scene items).
     */
    public void handleTap(int x, int y) {
    	// Checks run in priority order: blocked states, splash, soft keys, menu screens, cheat
    	// button, game screen, then subState 7 buttons. Most hits send one key and return.
    	int eventId = 0;;
        tapHandled = false;
        // Taps are consumed while loading, on the transition screen, or with an overlay open. A
        // tap on the transition screen ends it and resumes the scene.
        if (loading || transitioning || overlayOpen) {
            if (transitioning) {
                transitioning = false;
                sceneManager.resume();
                playMenuTheme();
            }
            return;
        }
        
        // On splash mode 3, any tap sends key 21 and moves to mode 10.
        if(SplashScene.splashMode == 3){
			sceneManager.onKeyPress(21);
			SplashScene.splashMode = 10;
			return;
        }

        // A soft-key slot counts only when its soft key value is not -1. Left sends 27 and right
        // sends 29.
        if(GameCanvas.softKeyLeft != -1 && hitTestButton(x, y, slotLeft, 0)){
			sceneManager.onKeyPress(27);
			return;
        }

        if(GameCanvas.softKeyRight != -1 && hitTestButton(x, y, slotRight, 0)){
			sceneManager.onKeyPress(29);
			return;
        }

        // --- Scene-specific taps ---
        if(GameCanvas.screenState == 1) {
            // Menu screens 0, 5 and 8 use the grid, 2 and 3 the top buttons, and 6 the bottom
            // buttons.
            if (GameCanvas.menuScreen == 0 || GameCanvas.menuScreen == 5 || GameCanvas.menuScreen == 8) {
                eventId = hitTestGrid(x, y);
                if (eventId != -1) {
                    sceneManager.onKeyPress(eventId);
                    return;
                }
            }
            if (GameCanvas.menuScreen == 2 || GameCanvas.menuScreen == 3) {
                eventId = hitTestTop(x, y);
                if (eventId != -1) {
                	tapHandled = true;
                    sceneManager.onKeyPress(eventId);
                    return;
                }
            }
        	if (GameCanvas.menuScreen == 6) {
                eventId = hitTestBottom(x, y);
                if (eventId != -1) {
                    sceneManager.onKeyPress(eventId);
                    return;
                }
            }
        }
        // The cheat slot sends 29 only in subState 24.
        if((GameMIDlet.cheatEnabled) && (GameCanvas.subState == 24)){
            if (hitTestButton(x, y, slotTwenty, 0)) {
                sceneManager.onKeyPress(29);
                return;
            }
        }
		if (GameCanvas.screenState == 2) {
			// In subStates 4 and 22, a picked item is sent as a key unless pickItem returns -1.
			if (GameCanvas.subState == 4
					|| GameCanvas.subState == 22) {
				eventId = sceneManager.pickItem(x, y);
				if (eventId != -1) {
					sceneManager.onKeyPress(eventId);
					return;
				}
			}
			if (GameCanvas.subState == 2) {
				if (GameScene.menuState == 0) {
					// All cells are tested here, including the first and last, unlike hitTestGrid.
					for (int i = 0; i < cellRects.length; i++) {
						if (hitTestCell(x, y, i)) {
							cellIndex = i;
							sceneManager.onKeyPress(27);
							return;
						}
					}

				}
				// menuState 4 sends the picked item without returning, so the checks after it
				// still run.
				if (GameScene.menuState == 4) {
					eventId = sceneManager.pickItem(x, y);
					if (eventId != -1) {
						sceneManager.onKeyPress(eventId);
					}
				}
				if (GameScene.menuState == 2) {
					eventId = hitTestTop(x, y);
					if (eventId != -1) {
						tapHandled = true;
						sceneManager.onKeyPress(eventId);
						return;
					}
				}
			}
		}

        // In subState 7, every matching slot sends its key and none return. pendingSlot keeps the
        // last match.
        if (GameCanvas.subState == 7) {
	        if (hitTestButton(x, y, slotFifteen, 0)) {
	            sceneManager.onKeyPress(16);
				pendingSlot = slotFifteen;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotSix, 0)) {
	            sceneManager.onKeyPress(17);
				pendingSlot = slotSix;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotSeven, 0)) {
	            sceneManager.onKeyPress(18);
				pendingSlot = slotSeven;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotEight, 0)) {
	            sceneManager.onKeyPress(19);
				pendingSlot = slotEight;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotNine, 0)) {
	            sceneManager.onKeyPress(20);
				pendingSlot = slotNine;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotTen, 0)) {
	            sceneManager.onKeyPress(21);
				pendingSlot = slotTen;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotEleven, 0)) {
	            sceneManager.onKeyPress(22);
				pendingSlot = slotEleven;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotTwelve, 0)) {
	            sceneManager.onKeyPress(23);
				pendingSlot = slotTwelve;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotThirteen, 0)) {
	            sceneManager.onKeyPress(24);
				pendingSlot = slotThirteen;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotFourteen, 0)) {
	            sceneManager.onKeyPress(25);
				pendingSlot = slotFourteen;
				pendingFlag = true;
	        }
	        if (hitTestButton(x, y, slotSixteen, 0)) {
	            sceneManager.onKeyPress(3);
				pendingSlot = slotSixteen;
				pendingFlag = true;
	        }
        }
        // Clears the transition screen if it became set during this tap, then resumes the scene.
        if (transitioning) {
            transitioning = false;
            sceneManager.resume();
            playMenuTheme();
        }
    }


    /**
     * Handles the soft buttons, swipes on grids and forwards the rest to the scene.
     */
    public void handleRelease(int x, int y) {
        int eventId = 0;;
        // Every release clears both flags.
        exitQueued = false;
        pendingFlag = false;
        
        // Soft-key releases send 27 and 29, swapped when swapSoftKeys is set. These ignore
        // softKeyLeft and softKeyRight.
        if (hitTestButton(x, y, slotLeft,0)) {
        	int action = 27;
            if (GameMIDlet.swapSoftKeys) {
            	action = 29;
            }
	        sceneManager.handleKeyRelease(action);
	        return;
        }
        if (hitTestButton(x, y, slotRight, 0)) {
            int action = 29;
            if (GameMIDlet.swapSoftKeys) {
                action = 27;
            }
	        sceneManager.handleKeyRelease(action);
	        return;
       }
     
        	
		if (GameCanvas.screenState == 1) {
			if ((GameCanvas.menuScreen == 0 || GameCanvas.menuScreen == 5 || GameCanvas.menuScreen == 8
					|| GameCanvas.menuScreen == 2 || GameCanvas.menuScreen == 3) && !tapHandled) {

				// This is a vertical swipe check using drift under 40 px. Press (100,200) and
				// release (110,120) drift 10 with downY above touchY, giving 1. A downward swipe
				// gives 6, and anything else gives 0.
				eventId = (Math.abs(touchX - downX) < 40) && (downY > touchY) ? 1
						: (Math.abs(touchX - downX) < 40) && (downY < touchY) ? 6 : 0;

				if (eventId != 0) {
					sceneManager.onKeyPress(eventId);
					return;
				}
			}
			// Screen 6 sends the lower button as a release, not a press.
			if (GameCanvas.menuScreen == 6) {
				eventId = hitTestBottom(x, y);
				if (eventId != -1) {
					sceneManager.handleKeyRelease(eventId);
					return;
				}
			}
			

		}
		if (GameCanvas.screenState == 2) {
			if (GameCanvas.subState == 2) {
				if (GameScene.menuState == 0) {
					for (int i = 0; i < cellRects.length; i++) {
						if (hitTestCell(x, y, i)) {
							cellIndex = i;
							sceneManager.handleKeyRelease(27);
							return;
						}
					}
				}

				if (GameScene.menuState == 4) {
					eventId = sceneManager.pickItem(x, y);
					if (eventId != -1) {
						sceneManager.handleKeyRelease(eventId);
					}
				}

				// Here the swipe is sent as a press, not a release.
				if (GameScene.menuState == 2
						&& !tapHandled
				) {
					eventId = (Math.abs(touchX - downX) < 40) && (downY > touchY) ? 1
							: (Math.abs(touchX - downX) < 40) && (downY < touchY) ? 6 : 0;

					if (eventId != 0) {
						sceneManager.onKeyPress(eventId);
						return;
					}
				}
			} else {
				// Other subStates of screen 2 send the picked item as a release, even when it is
				// -1.
				eventId = sceneManager.pickItem(x, y);
				sceneManager.handleKeyRelease(eventId);
			}
		}
		
    }


    /**
     * Forwards the item under the pointer to the current scene.
     */
    public void handleDrag(int x, int y) {
        // Only on screen 2. The picked item, possibly -1, is reported as held.
        if (GameCanvas.screenState == 2) {
			int eventId = sceneManager.pickItem(x, y);
	        sceneManager.onKeyHeld(eventId);
        }
    }

}
