/*
 * Boots the real MIDlet once inside a headless MicroEmulator and blocks until GameScreen.instance
 * is running; later start calls return the same screen. The input helpers call the screen's key
 * and pointer handlers directly, then sleep so the game thread can take each event. waitFor polls
 * its condition every 20 ms and fails with an AssertionError when time runs out.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

import main.GameMIDlet;

/** Starts the real MIDlet once in MicroEmulator without a window, and drives it as a user does. */
final class Game {

    interface Condition {
        boolean holds();
    }

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    private Game() {
    }

    static synchronized GameScreen start() {
        // Synchronized with a null check, so only the first caller boots the emulator.
        if (GameScreen.instance == null) {
            System.setProperty("java.awt.headless", "true");
            org.microemu.app.Headless.main(new String[] {"--resizableDevice", "640", "360",
                "--usesystemclassloader", "--rms", "memory", "--propertiesjad", "artillery.jad", "main.GameMIDlet"});
            // Loading may take up to 30 seconds.
            waitFor("the game has loaded", 30000, new Condition() {
                public boolean holds() {
                    return GameScreen.instance != null && GameScreen.instance.running;
                }
            });
        }
        return GameScreen.instance;
    }

    static void waitFor(String what, long millis, Condition condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            BaseCanvas.delay(20);
        }
    }

    static void frames(int count) {
        // A frame is taken as 80 ms, so frames(2) sleeps 160 ms.
        BaseCanvas.delay(count * 80);
    }

    static int action(int gameAction) {
        // Gives this device's key code for a game action, which mapKey's getGameAction turns back
        // into the action.
        return GameScreen.instance.getKeyCode(gameAction);
    }

    /** Presses and releases a device key (a key code: '5', LEFT_SOFT, action(Canvas.UP), ...). */
    static void press(int keyCode) {
        GameScreen.instance.keyPressed(keyCode);
        // Gives the game thread time to take the press before the release is queued.
        frames(2);
        GameScreen.instance.keyReleased(keyCode);
        frames(2);
    }

    static void tap(int x, int y) {
        GameScreen.instance.pointerPressed(x, y);
        frames(2);
        GameScreen.instance.pointerReleased(x, y);
        frames(2);
    }

    static GameMIDlet midlet() {
        return GameMIDlet.getInstance();
    }

    static final int UP = Canvas.UP;
    static final int DOWN = Canvas.DOWN;
    static final int LEFT = Canvas.LEFT;
    static final int RIGHT = Canvas.RIGHT;
}
