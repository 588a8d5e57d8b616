/*
 * Holds a text and cursor state for a ScrollMenu. reset clears the text to null, sets the position
 * and both flag fields to 0, and sets the three anchors to -1.
 */
package unnamed;

public class TextBuffer
{
	public String text;

	public int position;

	public int anchorA;

	public int anchorB;

	public int anchorC;

	public int flagsA;

	public int flagsB;

	final ScrollMenu owner;

	public TextBuffer(ScrollMenu owner)
	{
		this.owner = owner;
		text = null;
		reset();
	}

	public void reset()
	{
		if (text != null)
		{
			text = null;
		}
		position = 0;
		anchorA = -1;
		anchorB = -1;
		anchorC = -1;
		flagsA = 0;
		flagsB = 0;
	}
}
