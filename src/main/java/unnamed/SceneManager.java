package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the scenes and hands the game's frames, keys and taps to the current one.
 * A scene's onActivate(false) is "entered", onDeactivate(false) "left", onDeactivate(true) "paused", onActivate(true) "resumed".
 */
public class SceneManager
{
    SceneBase[] scenes;
    int current = -1;
    int pending = -1;

    public void attachCanvas(int sceneCount, GameCanvas data)
    {
        // Data and manager are static in SceneBase, so only the last attached manager is reachable
        // from scenes.
        scenes = new SceneBase[sceneCount];
        SceneBase.sharedData = data;
        SceneBase.manager = this;
    }

    public void addScene(int index, SceneBase scene, FrameSettings settings)
    {
        scenes[index] = scene;
        if (settings != null)
        {
            scene.frameSettings.copyFrom(settings);
        }
    }

    public void enterScene(int index, boolean resetState)
    {
        // Calls getScene at once so the switch and its leave and enter calls happen now rather
        // than on the next frame.
        switchScene(index, resetState);
        getScene();
    }

    /** The switch takes place before the next frame, key or tap, once the caller has finished with the scene it leaves. */
    public void switchScene(int index, boolean resetState)
    {
        pending = index;
    }

    public SceneBase getScene()
    {
        // The old scene is left before the new one is entered. The result is null only until the
        // first switch.
        if (pending >= 0)
        {
            if (current >= 0)
            {
                scenes[current].onDeactivate(false);
            }
            current = pending;
            pending = -1;
            scenes[current].onActivate(false);
        }
        return current >= 0 ? scenes[current] : null;
    }

    public int getSceneIndex()
    {
        return current;
    }

    public void pause()
    {
        // Called before any scene was entered, getScene returns null and this throws a
        // NullPointerException, as do the other forwarders.
        getScene().onDeactivate(true);
    }

    public void resume()
    {
        getScene().onActivate(true);
    }

    public void draw(Graphics g)
    {
        getScene().drawScene(g);
    }

    public void onKeyPress(int key)
    {
        getScene().onKey(key);
    }

    public void handleKeyRelease(int key)
    {
        getScene().onKeyRelease(key);
    }

    public int pickItem(int x, int y)
    {
        return getScene().pickItem(x, y);
    }

    public void onKeyHeld(int id)
    {
        getScene().onKeyHeld(id);
    }
}
