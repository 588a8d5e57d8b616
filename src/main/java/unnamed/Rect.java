/*
 * Mutable integer rectangle with a position and a size. The copy constructor copies the four
 * fields, and reset returns all of them to zero.
 */
package unnamed;

public class Rect
{
	public int x;

	public int y;

	public int width;

	public int height;

	public Rect()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}

	public Rect(Rect other)
	{
		x = other.x;
		y = other.y;
		width = other.width;
		height = other.height;
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void reset()
	{
		x = 0;
		y = 0;
		width = 0;
		height = 0;
	}
}
