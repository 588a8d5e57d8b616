package unnamed;

/** Fixed-point arithmetic on FixedMath.fracBits. */
public class MathUtil
{
    public static final int unitScale = FixedMath.one;

    public static int toFixed(int value)
    {
        return value << FixedMath.fracBits;
    }

    public static int multiply(int a, int b)
    {
        return clampToInt(((long) a * b) >> FixedMath.fracBits);
    }

    public static int divide(int a, int b)
    {
        return clampToInt(((long) a << FixedMath.fracBits) / b);
    }

    public static int clampToInt(long value)
    {
        return value > Integer.MAX_VALUE ? Integer.MAX_VALUE : value < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) value;
    }

    public static int sin(int degrees)
    {
        return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * FixedMath.one + 0.5);
    }

    public static int cos(int degrees)
    {
        return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * FixedMath.one + 0.5);
    }

    /** The speed of a shot of the given power, as the player's shot gives it (3 x power). */
    public static int toVelocity(int power)
    {
        return toFixed(3 * power);
    }
}
