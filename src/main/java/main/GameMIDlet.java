/*
 * Starts the game as a MIDlet. On the first startApp it creates a GameScreen canvas, copies the
 * application properties into static fields and shows the canvas. Later startApp calls resume the
 * canvas through showNotify instead. pauseApp and destroyApp forward to the canvas's hideNotify
 * and exit.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseCanvas;
import unnamed.GameScreen;

public class GameMIDlet extends MIDlet {

    private BaseCanvas canvas;
    /**
     * Set by the constructor; startApp reads every property through it, so it is non-null once the
     * platform has constructed the MIDlet.
     */
    public static GameMIDlet instance = null;
    public static boolean cheatEnabled = false;
    public static boolean license1 = false;
    public static boolean gGS = false;
    public static boolean cLO = false;
    public static boolean themeSoundOn;
    public static boolean ingameThemeSound;
    /** Swaps the soft keys. */
    public static boolean swapSoftKeys;
    public static String moreGamesName;
    public static String clientLogoEnabled;
    public static String appName;
    public static String appVersion;

    public void startApp() {
        // The canvas is null only on the first start; a start that follows pauseApp resumes the
        // existing canvas instead.
        if (canvas == null) {
            canvas = new GameScreen(this);
            moreGamesName = instance.getAppProperty("More-Games-Name");
            // A missing name, or one of at most one character, is stored as null.
            if (moreGamesName == null) {
                moreGamesName = null;
            } else if (moreGamesName.length() <= 1) {
                moreGamesName = null;
            }
            appVersion = instance.getAppProperty("MIDlet-Version");
            appName = instance.getAppProperty("MIDlet-Name");
            clientLogoEnabled = instance.getAppProperty("Client-Logo-Enabled");
            themeSoundOn = false;
            String str = instance.getAppProperty("Cheat-Enabled");
            // Only the exact value "true" enables cheats; a missing property or any other text
            // leaves them off. IngameThemeSound below follows the same rule.
            if (str != null && str.equals("true")) {
                cheatEnabled = true;
            } else {
                cheatEnabled = false;
            }
            str = instance.getAppProperty("IngameThemeSound");
            if (str != null && str.equals("true")) {
                ingameThemeSound = true;
            } else {
                ingameThemeSound = false;
            }
            license1 = false;
            Display.getDisplay(this).setCurrent(canvas);
        } else {
            canvas.showNotify();
        }
    }

    public void destroyApp(boolean unconditional) {
        canvas.exit(3);
    }

    public void pauseApp() {
        canvas.hideNotify();
    }

    public static GameMIDlet getInstance() {
        return instance;
    }

    public GameMIDlet() {
        instance = this;
    }
}
