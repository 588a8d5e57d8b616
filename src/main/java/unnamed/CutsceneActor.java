package unnamed;

/** The actor of the cutscene (sub-state 13), which plays the loading animation. */
public class CutsceneActor
{
    public AnimatedSprite actor;
    public boolean finished;

    public void load()
    {
        actor = new AnimatedSprite();
        actor.init(15360, 15361);
    }

    public void release()
    {
        actor.clear();
        actor = null;
    }
}
