package unnamed;

/** What the armies tell the battle: a unit fired, was hit, or fell (side 0 the player, 1 the enemy). */
public interface UnitListener {
    public void onUnitFired(byte unit, byte side);

    public boolean onUnitHit(byte unit, byte side, boolean finished);

    /**
     * Only the side is named, not which unit fell.
     */
    public void onUnitDown(byte side, boolean finished);
}
