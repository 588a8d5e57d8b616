package unnamed;

/** The answer and recent entries that the high score screen shows for menus 7 and 9. */
public class MenuHandler
{
    public static String answer = "";
    public int recentCount;
    public TextState[] recentEntries = new TextState[0];

    public MenuHandler(GameCanvas gameState, GameScreen canvas)
    {
    }
}
