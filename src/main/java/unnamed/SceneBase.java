/*
 * Base for scenes. Every hook is an empty default, pickItem returns 0, and each scene gets its own
 * FrameSettings. switchScene goes through the shared static manager when one is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneBase {

    protected FrameSettings frameSettings;
    static SceneManager manager;
    public static Object sharedData;
    int scrollOffset = 0;
    int selectedIndex = -1;
    boolean active = true;
    int frameTick = 0;

    public SceneBase(){
        frameSettings = new FrameSettings();
    }

    public void destroy() {}

    protected void onKey(int key) {}

    protected void onKeyRelease(int key) {}

    protected void onEnter() {}

    protected void onDeactivate(boolean pausing) {}

    protected void onActivate(boolean resuming) {}

    protected void drawScene(Graphics g) {}

    protected void drawOverlay(Graphics G) {}

    protected int pickItem(int x, int y) {return 0;}

    protected void onKeyHeld(int id) {}

    public void switchScene(int sceneId, boolean resetState) {
        if (manager != null) {
            manager.switchScene(sceneId, resetState);
        }
        // The scene id is recorded as screenState even without a manager, cast to byte.
        GameCanvas.screenState = (byte) sceneId;
    }

    protected Object getSharedData() {
        return sharedData;
    }
}
