/*
 * Replaces java.util.Random's generator with a 64-bit xorshift using shifts of 21, 35 and 4.
 * nextLong advances the state, and next, nextInt, nextDouble and nextFloat all build on it.
 */
package unnamed;

import java.util.Random;

public class XorShiftRandom extends Random
{
	private long seed; // explicit seed

	public XorShiftRandom()
	{
		setSeed(System.currentTimeMillis());
	}

	public XorShiftRandom(long seed)
	{
		setSeed(seed);
	}

	/**
	 * Keeps the low numberOfBits bits of the next value, e.g. 24 bits give 0 to 16777215.
	 */
	protected int next(int numberOfBits)
	{
		if (numberOfBits <= 0)
		{
			throw new IllegalArgumentException("FastRandom.nextInt() numberOfBits must be positive");
		}
		long value = nextLong() & ((1L << numberOfBits) - 1);
		return (int) value;
	}

	public int nextInt()
	{
		return (int) nextLong();
	}

	public long nextLong()
	{
		long xorShifted = seed;
		xorShifted ^= (xorShifted << 21);
		xorShifted ^= (xorShifted >>> 35);
		xorShifted ^= (xorShifted << 4);
		seed = xorShifted;
		return seed;
	}

	public void setSeed(long seed)
	{
		this.seed = seed != 0 ? seed : 1; // a zero state would stay zero
	}

	/**
	 * The remainder is made positive, giving 0 to upperLimit - 1; an upperLimit of 0 throws
	 * ArithmeticException.
	 */
	public int nextInt(int upperLimit)
	{
		return Math.abs(nextInt() % upperLimit);
	}

	/**
	 * Joins 26 and 27 random bits into a 53-bit integer and divides it by 2^53, giving a double in
	 * [0, 1).
	 */
	public double nextDouble()
	{
		long high27 = next(26);
		int low27 = next(27);
		return ((high27 << 27) + low27) / (double) (1L << 53);
	}

	public float nextFloat()
	{
		int value = next(24);
		return value / ((float) (1 << 24));
	}

}
