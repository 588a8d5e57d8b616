/*
 * Turns phone digit keys into text by multi-tap. process maps a key press to a character and holds
 * it in pendingChar. tick, run once per frame, publishes that character as committedChar, clears
 * the pending one and counts timeoutTicks down. Pressing the same digit again before the timeout
 * runs out cycles through that key's string in keyTable.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class MultiTapInput
{
	private static final String[] keyTable = {
			"0",
			"111",
			"abc" + (char) 50,
			"def" + (char) 51,
			"ghi" + (char) 52,
			"jkl" + (char) 53,
			"mno" + (char) 54,
			"pqrs" + (char) 55,
			"tuv" + (char) 56,
			"wxyz" + (char) 57 };
	private volatile boolean active = false;
	private boolean pending;
	private int lastKey;
	private int letterIndex;
	private int previousKey;
	public int timeoutTicks;
	private int caseState;
	private char pendingChar;
	private boolean repeatFlag;

	private int committedCaseState;
	private char committedChar;
	private boolean committedRepeat;

	public boolean newCharFlag = false;

	public void setActive(boolean v)
	{
		active = v;
		reset();
	}

	public void reset()
	{
		pending = false;
		newCharFlag = false;
		lastKey = 0;
		letterIndex = 0;
		previousKey = 0;
		caseState = 1;
		pendingChar = 0;
		repeatFlag = false;
		committedCaseState = 1;
		committedChar = 0;
		committedRepeat = false;
	}

	public char getCommittedChar()
	{
		return committedChar;
	}

	public boolean isCommittedRepeat()
	{
		return committedRepeat;
	}

	public void tick(int timeMod)
	{
		if (!active)
			return;
		if (timeoutTicks > 0)
			timeoutTicks -= timeMod;
		if (pending && timeoutTicks <= 0)
			pending = false;
		committedCaseState = caseState;
		committedChar = pendingChar;
		pendingChar = 0;
		committedRepeat = repeatFlag;
		repeatFlag = false;
		newCharFlag = false;
		previousKey = lastKey;
	}

	/**
	 * Codes from 32 to 127, backspace (8) and newline (10) are kept and swallowed by returning 0;
	 * other codes pass through unchanged. Letters become uppercase while caseState is 1.
	 */
	public int process(int rawKey)
	{
		if (rawKey == 0 || !active)
			return rawKey;
		rawKey = mapKey(rawKey);
		if ((rawKey >= 32 && rawKey <= 127) || rawKey == 8 || rawKey == 10)
		{
			pendingChar = (char) rawKey;
			if (pendingChar >= 'a' && pendingChar <= 'z' && caseState == 1)
				pendingChar -= ' ';
			if (timeoutTicks <= 0)
				pending = false;
			rawKey = 0;
		}
		return rawKey;
	}

	/**
	 * For example, '2' pressed twice within the timeout raises letterIndex to 1 and yields the
	 * second character of that key's string, and pressing past the end wraps back to index 0. Star
	 * changes case and yields 0, pound yields a space, and any other key ends the current cycle.
	 */
	private int mapKey(int rawKey)
	{
		String chars;
		if (rawKey == Canvas.KEY_STAR)
		{
			advanceCase();
			rawKey = 0;
			letterIndex = 0;
			timeoutTicks = 0;
		}
		else if (rawKey == Canvas.KEY_POUND)
		{
			rawKey = 32;
			letterIndex = 0;
			timeoutTicks = 0;
		}
		else if (rawKey >= '0' && rawKey <= '9')
		{
			chars = keyTable[rawKey - '0'];
			if (rawKey == lastKey && timeoutTicks > 0)
			{
				letterIndex++;
				if (letterIndex >= chars.length())
					letterIndex = 0;
				if (previousKey == rawKey)
					repeatFlag = true;
			}
			else
			{
				lastKey = rawKey;
				letterIndex = 0;
				newCharFlag = true;
			}
			rawKey = chars.charAt(letterIndex);
			timeoutTicks = 750;
		}
		else
		{
			letterIndex = 0;
			timeoutTicks = 0;
		}
		return rawKey;
	}

	private void advanceCase()
	{
		caseState++;
		if (caseState >= 1)
			caseState = 1;
		pending = false;
	}
}
