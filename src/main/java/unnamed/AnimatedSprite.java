/*
 * Plays frame animations over data loaded by readData: init or initFromArray loads the groups of
 * frames, advance steps the current frame on each tick, and the paint methods draw that frame and
 * record its screen rectangle in bounds. Bits in flags steer playback: 1 queues a switch to
 * nextSequence/nextFrame at the end of a sequence, 2 makes setTransition switch at once, 4 loops,
 * 8 pauses, and 0x10 makes painting count frames from the end. A SequenceListener, if set, is told
 * about frame events and sequence ends.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite extends Sprite2
{
	public int frame;

	public int sequence;

	public int nextSequence;

	public int nextFrame;

	public int flags = 0;

	public SequenceListener listener;

	public Rect bounds;

	public int frameCounter;

	public int alignMode;

	public int offsetX;

	public int offsetY;

	public byte direction;

	public AnimatedSprite()
	{

	}

	/**
	 * Loads the data, selects a starting sequence, then clears every frame's event and skip
	 * markers. bounds is allocated only here or in initFromArray, so updateBounds and the paint
	 * methods need one of them to run first.
	 */
	public void init(int regionId, int defaultSequence)
	{
		readData(regionId);
		setSingleFrame(defaultSequence);
		for (int i = 0; i < groupCount; i++)
		{
			clearFrameHits(i);
			clearFrameFlags(i);
		}
		bounds = new Rect();
	}

	public void initFromArray(int sequence, int[] data, int index)
	{
		readData(sequence);
		loadFramesExcept(data, index);
		for (int i = 0; i < groupCount; i++)
		{
			clearFrameHits(i);
			clearFrameFlags(i);
		}
		bounds = new Rect();
	}

	public void resetSprite()
	{
		clear();
	}

	public void setListener(SequenceListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Out-of-range indices fall back to 0 instead of failing, e.g. sequence 9 with 4 groups
	 * becomes sequence 0, and the frame is then checked against that corrected sequence.
	 */
	public void setFrame(int sequence, int frame, int flags)
	{
		if ((sequence >= groupCount) || (sequence < 0))
		{
			sequence = 0;
		}
		if ((frame >= groups[sequence].partCount) || (frame < 0))
		{
			frame = 0;
		}
		this.sequence = sequence;
		this.frame = frame;
		this.flags = flags;
	}

	/**
	 * With throttle above 1, frameCounter wraps to 0 after 100 and the frame moves only when
	 * counter % throttle == 1, e.g. throttle 3 steps on counts 1, 4 and 7. On the last frame a
	 * queued transition (bit 1) wins over looping (bit 4); otherwise the listener gets
	 * onSequenceEnd on each advancing tick spent there. While paused, a shaking sprite still adds
	 * scale to shakeStep.
	 */
	public void advance(int throttle)
	{
		if ((flags & 8) != 8)
		{
			if (throttle > 1)
			{
				frameCounter += 1;
				if (frameCounter > 100)
				{
					frameCounter = 0;
				}
				if (frameCounter % throttle != 1)
				{
					return;
				}
			}
			if (frame < (groups[sequence].partCount - 1))
			{
				frame += 1;
				if (groups[sequence].parts[frame].skip)
				{
					frame += 1;
				}
			}
			else if (frame >= groups[sequence].partCount - 1)
			{
				if ((flags & 1) == 1)
				{
					flags &= ~1;
					setFrame(nextSequence, nextFrame, flags);
				}
				else if ((flags & 4) == 4)
				{
					frame = 0;
				}
				else if (listener != null)
				{
					listener.onSequenceEnd(sequence, direction);
				}
			}
			// Checked after the step or transition, so the event reports whichever frame is now
			// current.
			if (groups[sequence].parts[frame].hasEvent)
			{
				if (listener != null)
				{
					listener.onFrameEvent(sequence, frame, direction);
				}
			}
		}
		else if (shaking)
		{
			shakeStep += scale;
		}
	}

	public void pause()
	{
		flags |= 8;
	}

	public void resume()
	{
		flags &= ~8;
	}

	public void paint(Graphics g, int x, int y)
	{
		paintAt(g, x, y, 0);
	}

	public void paintAt(Graphics g, int x, int y, int flags)
	{
		// Reverse mode mirrors the index: with 5 frames, frame 1 paints frame 3.
		int frameIdx = (this.flags & 0x10) == 16 ? groups[sequence].partCount - frame - 1 : frame;
		paintParts(g, GameCanvas.viewport, flags, sequence, frameIdx, x + offsetX, y + offsetY, 0);
		updateBounds(x + groups[sequence].parts[frameIdx].offsetX + offsetX, y + groups[sequence].parts[frameIdx].offsetY + offsetY);
	}

	public void paintWith(Graphics g, int frameIdx, int x, int y, int flags)
	{
		paintParts(g, GameCanvas.viewport, flags, sequence, frameIdx, x + offsetX, y + offsetY, 0);
		updateBounds(x + groups[sequence].parts[frameIdx].offsetX + offsetX, y + groups[sequence].parts[frameIdx].offsetY + offsetY);
	}

	public void paintCentered(Graphics g, int x, int y)
	{
		int frameIdx = (flags & 0x10) == 16 ? groups[sequence].partCount - frame - 1 : frame;
		paint(
			g,
			GameCanvas.viewport,
			false,
			sequence,
			frameIdx,
			x - groups[sequence].parts[frameIdx].offsetX,
			y - groups[sequence].parts[frameIdx].offsetY,
			0);
		updateBounds(x, y);
	}

	public void setMode(int sequence, int frame, int flags)
	{
		setTransition(sequence, frame, flags, 0);
	}

	/**
	 * Alignment runs before setFrame, so sequence still names the outgoing animation when
	 * applyAlignment compares its sizes with nextSequence.
	 */
	public void setTransition(int sequence, int frame, int flags, int alignMode)
	{
		this.flags = flags;
		nextSequence = sequence;
		nextFrame = frame;
		this.alignMode = alignMode;
		applyAlignment();
		if ((this.flags & 2) == 2)
		{
			this.flags &= ~2;
			setFrame(sequence, frame, this.flags);
		}
	}

	/**
	 * Shifts offsetX and offsetY by the size difference between the first frames of the current
	 * and next sequence, and the shifts add up across transitions until alignMode 0 zeroes them.
	 * For bit 2, a 40-pixel-tall current frame and a 30-pixel next frame add 10 to offsetY. Bit 1
	 * cancels that vertical shift.
	 */
	private void applyAlignment()
	{
		if (((alignMode & 0x1) != 1) && ((alignMode & 0x2) == 2))
		{
			offsetY += getFrameHeight(sequence, 0) - getFrameHeight(nextSequence, 0);
		}
		if ((alignMode & 0x4) == 4)
		{
			offsetX += getFrameWidth(nextSequence, 0) - getFrameWidth(sequence, 0);
		}
		else if ((alignMode & 0x8) == 8)
		{
			offsetX += getFrameWidth(sequence, 0) - getFrameWidth(nextSequence, 0);
		}
		if ((alignMode & 0x10) == 16)
		{
			offsetX += (getFrameWidth(sequence, 0) - getFrameWidth(nextSequence, 0)) / 2;
		}
		if (alignMode == 0)
		{
			offsetY = 0;
			offsetX = 0;
		}
	}

	public void setDirection(int direction)
	{
		this.direction = ((byte) direction);
	}

	public void clearFrameHits(int sequence)
	{
		for (int i = 0; i < groups[sequence].partCount; i++)
		{
			groups[sequence].parts[i].hasEvent = false;
		}
	}

	public void clearFrameFlags(int sequence)
	{
		for (int i = 0; i < groups[sequence].partCount; i++)
		{
			groups[sequence].parts[i].skip = false;
		}
	}

	public void updateBounds(int x, int y)
	{
		bounds.x = x;
		bounds.y = y;
		bounds.width = groups[sequence].parts[frame].width;
		bounds.height = groups[sequence].parts[frame].height;
	}

	public Rect getBounds()
	{
		return bounds;
	}

	/**
	 * Returns 0 for any invalid sequence or frame, so alignment against a missing sequence uses a
	 * width of 0.
	 */
	public int getFrameWidth(int seq, int frame)
	{
		int res = 0;
		if ((seq < groupCount) && (seq >= 0) && (frame < groups[seq].partCount) && (frame >= 0))
		{
			res = groups[seq].parts[frame].width;
		}
		return res;
	}

	public int getFrameHeight(int seq, int frame)
	{
		int res = 0;
		if ((seq < groupCount) && (seq >= 0) && (frame < groups[seq].partCount) && (frame >= 0))
		{
			res = groups[seq].parts[frame].height;
		}
		return res;
	}
}
