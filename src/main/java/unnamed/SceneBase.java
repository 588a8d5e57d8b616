package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneBase {

    protected FrameSettings settings;
    static SceneManager cfgTarget;
    public static Object sharedData;
    int scrollOffset = 0;
    int selectedIndex = -1;
    boolean active = true;
    int frameTick = 0;

    public SceneBase(){
        settings = new FrameSettings();
    }

    public void destroy() {}

    protected void onKeyPress(int key) {}

    protected void handleKeyRelease(int key) {}

    protected void onEnter() {}

    protected void handleShow(boolean show) {}

    protected void handleHide(boolean hide) {}

    protected void drawScene(Graphics g) {}

    protected void drawOverlay(Graphics G) {}

    protected int pickItem(int x, int y) {return 0;}

    protected void selectItem(int id) {}

    public void switchScene(int sceneId, boolean resetState) {
        if (cfgTarget != null) {
            cfgTarget.switchScene(sceneId, resetState);
        }
        GameCanvas.screenState = (byte) sceneId;
    }

    protected Object getSharedData() {
        return sharedData;
    }
}
