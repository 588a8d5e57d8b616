/*
 * Fixed-point helpers that use fracBits fractional bits, 12 by default, so one is 4096. The static
 * block calls setFracBits once when the class loads, and that call derives one, half, the mask and
 * the constants. roundToInt and sqrt read these fields.
 */
package unnamed;

public abstract class FixedMath {

    public static int fracBits = 12;

    public static int one;
    public static int half;
    private static int invShift;
    private static int fracMask;
    public static int pi;
    private static int degreesFactor;
    private static int digitCount;
    private static int pow10;

    private static void setFracBits(int _fracBits) {
        // A count outside 0..16 is ignored, and the previous settings remain.
        if (_fracBits > 16 || _fracBits < 0) {
            return;
        }
        fracBits = _fracBits;
        one = 1 << _fracBits;
        half = one >> 1;
        invShift = 16 - _fracBits;
        fracMask = one - 1;

        // The constants are stored with 16 fraction bits and shifted down by invShift to match;
        // with 12 bits the shift is 4.
        pi = 205887 >> invShift;  // 3.1415926f
        degreesFactor = 3754936 >> invShift;  // 57.29578f

        // Counts the decimal digits of one: 4096 gives digitCount 4 and pow10 10000.
        int temp = one;
        digitCount = 0;
        pow10 = 1;
        while (temp != 0) {
            temp /= 10;
            digitCount++;
            pow10 *= 10;
        }
    }

    public static int roundToInt(int fixedVal) {
        // Adding half before the shift rounds halves up: 1.5, stored as 6144, becomes
        // (6144+2048)>>12 = 2.
        return (fixedVal + half) >> fracBits;
    }

    public static int sqrt(long fixedVal) {
        if (fixedVal < 0) {
            throw new ArithmeticException("Bad Input");
        }
        if (fixedVal == 0) {
            return 0;
        }

        long a = fixedVal;
        // Newton's iteration runs on a*one, so the root is already in fixed point; 4.0 (16384)
        // gives r of about 67108864, whose root 8192 is 2.0. The loop starts from (a+one)/2 and
        // runs a fixed 16 rounds.
        long r = (a << fracBits) + half;
        long b = (a + one) >> 1;
        for (int i = 0; i < 16; i++) {
            b = (b + (r / b)) >> 1;
        }
        if (b < 0) {
            throw new ArithmeticException("Overflow");
        }
        return (int) b;
    }

    static {
        setFracBits(fracBits);
    }
}
