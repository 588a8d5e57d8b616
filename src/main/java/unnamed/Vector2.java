/*
 * Fixed-point 2D vector whose scale and add build new vectors and leave the receiver unchanged.
 */
package unnamed;

/** A fixed-point 2D vector (see FixedMath.fracBits). */
public class Vector2
{
    public int x;
    public int y;

    public Vector2()
    {
    }

    public Vector2(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 other)
    {
        this(other.x, other.y);
    }

    public Vector2 scale(int factor)
    {
        // Each component goes through MathUtil.multiply, so results are clamped to the int range.
        return new Vector2(MathUtil.multiply(x, factor), MathUtil.multiply(y, factor));
    }

    public Vector2 add(Vector2 other)
    {
        return new Vector2(x + other.x, y + other.y);
    }

    public int magnitude()
    {
        // Squares are summed as long, so large components cannot overflow int before the shift.
        return FixedMath.sqrt(((long) x * x + (long) y * y) >> FixedMath.fracBits);
    }
}
