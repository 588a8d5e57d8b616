package unnamed;

import javax.microedition.lcdui.Graphics;

public class SceneBase {

    protected FrameSettings frameSettings;
    static SceneManager cfgTarget;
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

    protected void onShow(boolean show) {}

    protected void onHide(boolean hide) {}

    protected void drawScene(Graphics g) {}

    protected void drawOverlay(Graphics G) {}

    protected int pickItem(int x, int y) {return 0;}

    protected void onSelect(int id) {}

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
