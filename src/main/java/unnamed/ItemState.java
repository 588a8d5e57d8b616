/*
 * Holds a menu item's state for a ScrollMenu. reset, which the constructor also runs, zeroes kind,
 * phase and counter and sets selected, pending and all four slots to -1.
 */
package unnamed;

public class ItemState
{
	public byte kind;

	public byte phase;

	public byte selected;

	public int pending;

	public int firstSlot;

	public int secondSlot;

	public int thirdSlot;

	public int fourthSlot;

	public int counter;

	byte flag;

	final ScrollMenu owner;

	public ItemState(ScrollMenu owner)
	{
		this.owner = owner;
		reset();
	}

	public void reset()
	{
		kind = 0;
		phase = 0;
		selected = -1;
		pending = -1;
		firstSlot = -1;
		secondSlot = -1;
		thirdSlot = -1;
		fourthSlot = -1;
		counter = 0;
	}
}
