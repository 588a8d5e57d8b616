package unnamed;

/**
 * The cannons: one sprite (pack 17) with a frame per aim angle, 15 degrees and 10 more per frame,
 * and the frame each unit's cannon shows.
 */
public class TrackView
{
    public AnimatedSprite cannon;
    public byte[] frameIndices;
    /** +1 while the cannon turns up, -1 while it turns down. */
    public int direction = 1;
    /** The barrel: where the shot leaves, relative to the cannon's place. */
    public Rect muzzle;
    /** The point the mirrored cannon turns about. */
    public Gunner anchor;
    /** How far the cannon stands above its unit's base line. */
    public int baseOffset;

    public void load()
    {
        cannon = new AnimatedSprite();
        cannon.init(17408, 17409);
        muzzle = new Rect();
        // The muzzle starts half the first frame's height down and is as wide as the frame.
        muzzle.setBounds(0, cannon.getHeight(0) >> 1, cannon.getWidth(0), cannon.getHeight(0));
        anchor = new Gunner();
        baseOffset = cannon.getHeight(0);
    }

    public void setup(int playerCount, int enemyCount)
    {
        // One frame per unit, sized for the larger army so both sides can index it.
        frameIndices = new byte[Math.max(playerCount, enemyCount)];
    }

    /** Turns the given unit's cannon to the start angle, 45 degrees. */
    public void place(int index, Gunner[] positions, boolean player)
    {
        // Frame 3 is 15 + 3 × 10 = 45 degrees. The direction is shared by all units, so placing
        // any unit resets it.
        frameIndices[index] = 3;
        direction = 1;
    }

    /** Moves the cannon one frame; in a battle (with positions) it turns back at the ends of its frames. */
    public void step(int index, int dir, Gunner[] positions)
    {
        frameIndices[index] += dir * direction;
        // The turn takes effect on reaching an end frame, so the next step goes back. With 8
        // frames the cannon reaches frame 7 (85 degrees), then frame 6 (75). Without positions
        // there is no bound check.
        if (positions != null && (frameIndices[index] <= 0 || frameIndices[index] >= cannon.groups[0].partCount - 1))
        {
            direction = -direction;
        }
    }

    public void release()
    {
        cannon.clear();
        cannon = null;
    }
}
