/*
 * Drives a vertical text menu whose entries are grouped into rows, with one ItemState per row
 * holding its selection (kind), first visible index (counter) and item count (phase). allocate
 * must run first to create the entry, row and slot arrays. setRowData then fills the entries for a
 * row, layoutSlots (through prepareRow) picks the entry index and position for each visible slot,
 * scrollUp and scrollDown move the selection and window, and paintRows draws the result. When
 * GameCanvas.screenState is 1 the window is circular, with the selection kept in slot 1; otherwise
 * it is a linear window starting at counter. Layout results are also written into shared
 * GameScreen fields.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class ScrollMenu
{
	/**
	 * Number of slots that allocate creates; prepareRow also uses it as the threshold for the
	 * scroll flags and to place the window.
	 */
	public static int defaultVisible = 4;
	public static byte defaultSpan = (byte) 4;
	public static int maxVisible;
	public static int titleX;
	public static int titleY;
	public static Rect drawBox;
	/**
	 * Screen position of each visible slot, written by layoutSlots and read when painting the
	 * list.
	 */
	public Gunner[] slotPositions;
	public Image backImage;
	private Image cursorImage;
	Image stripImage;
	public Image overlayImage;
	/**
	 * Entry index shown in each visible slot, or -1 when the slot is empty.
	 */
	public int slotIndices[];
	public int visibleCount;
	public int mode;
	GameCanvas owner;
	public TextBuffer[] entries;
	public int entryCount;
	public ItemState[] rows;
	public Sprite2 animator;
	public int rowCount;
	public boolean wrapAround;
	public byte lastSelected;
	public byte animFrame;
	public byte animState;
	public boolean animDone;
	/**
	 * Top of the animator clip area, set by paintAnimFrame and reused by paintItems, so
	 * paintAnimFrame must run first in a frame.
	 */
	private short clipY;
	private int hiliteColor;
	public int activeCount;
	public short slotX;
	boolean hasScrollUp;
	boolean hasScrollDown;
	/**
	 * Created by allocate; computeLayout and paintRow dereference it, so they must not run before
	 * allocate.
	 */
	public Rect renderCursor;
	public int shiftLevel;
	GameScreen host = GameScreen.instance;
	/**
	 * Blink counter for the entry named by GameMIDlet.moreGamesName; it cycles 1..6 across
	 * paintItems calls.
	 */
	public byte tickCounter;

	public ScrollMenu(GameCanvas owner)
	{
		this.owner = owner;
		entries = (TextBuffer[]) null;
		rows = (ItemState[]) null;
		slotIndices = null;
		slotPositions = null;
		mode = 0;
		visibleCount = defaultVisible;
		wrapAround = true;
		// A taller screen gets shiftLevel 1, so gaps are half the base size; a screen 220 or
		// shorter gets 2, so gaps are a quarter.
		if (GameCanvas.screenHeight > 220)
		{
			shiftLevel = 1;
		}
		else
		{
			shiftLevel = 2;
		}
		// At construction every array is still null, so this call only zeroes activeCount.
		reset();
		maxVisible = 4;
		drawBox = new Rect();
		GameScreen.spriteSheet
				.setGlyphs(GameScreen.spriteBanksA);
	}

	/**
	 * Drops every element reference and then the arrays themselves; allocate calls this before
	 * reallocating.
	 */
	public void destroy()
	{
		if (slotIndices != null)
		{
			slotIndices = null;
		}
		if (slotPositions != null)
		{
			for (int i = visibleCount - 1; i >= 0; i--)
			{
				slotPositions[i] = null;
			}
			slotPositions = null;
		}
		if (entries != null)
		{
			for (int i = entryCount - 1; i >= 0; i--)
			{
				if (entries[i] != null)
				{
					entries[i] = null;
				}
			}
			entries = (TextBuffer[]) null;
		}
		if (rows != null)
		{
			for (int i = rowCount - 1; i >= 0; i--)
			{
				if (rows[i] != null)
				{
					rows[i] = null;
				}
			}
			rows = (ItemState[]) null;
		}
	}

	/**
	 * Every element of entries and rows must be non-null here, which allocate guarantees.
	 */
	public void reset()
	{
		if (slotIndices != null)
		{
			clearSlots();
		}
		activeCount = 0;
		if (entries != null)
		{
			for (int i = entryCount - 1; i >= 0; i--)
			{
				entries[i].reset();
			}
		}
		if (rows != null)
		{
			for (int i = rowCount - 1; i >= 0; i--)
			{
				rows[i].reset();
			}
		}
	}

	/**
	 * Marks each slot empty with index -1 and position (-1,-1).
	 */
	void clearSlots()
	{
		for (int i = visibleCount - 1; i >= 0; i--)
		{
			slotIndices[i] = -1;
			slotPositions[i].set(-1, -1);
		}
		activeCount = 0;
	}

	/**
	 * Sets up the slot window for a row before layout. In linear mode a zero counter becomes
	 * kind-3, so the selection lands in the bottom slot: kind 5 gives counter 2 and slots 2..5,
	 * while kind 1 gives -2, which is clamped to 0.
	 */
	void prepareRow(int rowId)
	{
		hasScrollUp = false;
		hasScrollDown = false;
		if (rows[rowId].counter == 0)
		{
			rows[rowId].counter = rows[rowId].kind - (defaultVisible - 1);
		}
		if (rows[rowId].counter < 0)
		{
			rows[rowId].counter = 0;
		}
		if (rows[rowId].phase > defaultVisible)
		{
			hasScrollUp = true;
			hasScrollDown = true;
		}
		if (GameCanvas.screenState == 1)
		{
			// circular list: slot 1 holds the selection, slot 0 the entry before it
			if (rows[rowId].flag > 0)
			{
				// Pulls the selection back by flag-1, for example flag 3 with kind 5 gives 3; the
				// result is then clamped at 0.
				rows[rowId].kind -= (byte) (rows[rowId].flag - 1);
			}
			if (rows[rowId].kind < 0)
			{
				rows[rowId].kind =  (byte) 0;
			}
			slotIndices[1] = rows[rowId].kind;
			// Fills slots from 2 onward with consecutive indices and wraps to 0 on reaching phase.
			// With phase 5 and kind 3, the slots become 2,3,4,0.
			for (int i = 2; i < visibleCount && i < entryCount; i++)
			{
				slotIndices[i] = slotIndices[i - 1] + 1;
				if (slotIndices[i] == rows[rowId].phase)
				{
					slotIndices[i] = 0;
				}
			}
			// Slot 0 shows the entry before the selection, which wraps to the last entry when the
			// selection is 0.
			if (rows[rowId].kind == 0)
			{
				slotIndices[0] = rows[rowId].phase - 1;
			}
			else
			{
				slotIndices[0] = slotIndices[1] - 1;
			}
			if (rows[rowId].phase < defaultVisible)
			{
				slotIndices[activeCount] = slotIndices[0];
			}
			lastSelected = (byte) slotIndices[0];
		}
		else
		{
			// Linear window: slot i shows entry counter+i.
			int i = 0;
			while (i < visibleCount && i < entryCount)
			{
				slotIndices[i] = i + rows[rowId].counter;
				i++;
			}
		}
	}

	/**
	 * Builds a full-width rectangle centred vertically: height = baseSize*(visible+1) +
	 * (visible-1)*spacing, capped at screenHeight-marginB and made even. With titleFontHeight 15,
	 * shiftLevel 1 and 4 visible, baseSize is 16 and spacing 8, giving height 104; on a 320-high
	 * screen y = 108.
	 */
	public void computeLayout(int visible)
	{
		renderCursor.reset();
		if (visible > visibleCount)
		{
			visible = visibleCount;
		}
		int baseSize = GameCanvas.titleFontHeight;
		if (baseSize % 2 != 0)
		{
			baseSize++;
		}
		int spacing = baseSize >> shiftLevel;
		int marginA = GameCanvas.titleFontHeight;
		if (marginA % 2 != 0)
		{
			marginA--;
		}
		int marginB = marginA * 2;
		if (marginB % 2 != 0)
		{
			marginB--;
		}
		renderCursor.x = 0;
		renderCursor.width = GameCanvas.screenWidth;
		renderCursor.height = baseSize
				+ visible * baseSize
				+ (visible - 1) * spacing;
		if (renderCursor.height > GameCanvas.screenHeight
				- marginB)
		{
			renderCursor.height = GameCanvas.screenHeight
					- marginB;
		}
		if (renderCursor.height % 2 != 0)
		{
			renderCursor.height--;
		}
		renderCursor.y = (GameCanvas.screenHeight
				- renderCursor.height) >> 1;
	}

	/**
	 * prepareRow runs before the argument checks. Only mode 0 places slots; any other mode returns
	 * with positions unchanged.
	 */
	public void layoutSlots(int rowId, int ids[], int count)
	{
		prepareRow(rowId);
		if (rowId < 0 || rowId >= rowCount || count <= 0 || count > entryCount)
		{
			return;
		}
		byte adv = GameCanvas.textFontHeight;
		int itemH = GameCanvas.titleFontHeight
				+ (GameCanvas.textFontHeight >> 1);
		if (itemH % 2 != 0)
		{
			itemH++;
		}
		int gap = itemH >> shiftLevel;
		int baseX = -1;
		int baseY = -1;
		// Entries given as -1 are not shown, so they are subtracted from the visible count.
		int skip = 0;
		if (ids != null)
		{
			for (int j = 0; j < count; j++)
			{
				if (ids[j] == -1)
				{
					skip++;
				}
			}
		}
		int visible = count - skip;
		if (visible > visibleCount)
		{
			visible = visibleCount;
		}
		switch (mode)
		{
		case 0:
			activeCount = visible;
			short screenW = GameCanvas.screenWidth;
			baseX = GameCanvas.screenWidth >> 1;
			int accX = (itemH >> 1);
			// Total block height used to centre the list. With titleFontHeight 16 and
			// textFontHeight 12, itemH is 22 and four items give 48+16*4 = 112, so on a 320-high
			// screen baseY = 104. A non-positive result falls back to textFontHeight.
			int totalH = visible
					* GameCanvas.textFontHeight
					+ ((itemH >> 1) + (itemH >> 2)) * visible;
			baseY = (GameCanvas.screenHeight - totalH) >> 1;
			if (baseY <= 0)
			{
				if (baseY < GameCanvas.textFontHeight)
				{
					;
				}
				baseY = GameCanvas.textFontHeight;
			}
			short screenH = GameCanvas.screenHeight;
			byte alpha = GameCanvas.textFontHeight;
			byte beta = GameCanvas.textFontHeight;
			for (int k = 0; k < visible; k++)
			{
				entries[k].flagsA = baseX;
				entries[k].flagsB = baseY;
				int extra = (itemH >> 2) + (itemH >> 2);
				// Circular mode uses the fixed column at slotX. Otherwise the 102-wide cell is
				// centred, and each slot's cell top is recorded: with the numbers above,
				// 104-((32-12)>>1) = 94, and each cell is 32 high.
				if (GameCanvas.screenState == 1)
				{
					GameScreen.cellOffset = slotX;
					GameScreen.layoutWidth = 102;
				}
				else
				{
					GameScreen.cellOffset = (GameCanvas.screenWidth - 102) >> 1;
					GameScreen.cellRects[k] = entries[k].flagsB
							- ((itemH + extra - beta) >> 1);
					GameScreen.layoutHeight = itemH + extra;
				}
				slotPositions[k].x = entries[k].flagsA;
				slotPositions[k].y = entries[k].flagsB;
				// Each following slot sits itemH+extra lower (32 in the example).
				baseY += itemH + extra;
			}
			break;
		default:
			return;
		}
	}

	/**
	 * Clears the slots and all entries, then stores the row's text ids. Ids of -1 are skipped and
	 * the rest are packed to the front: ids {7,-1,9} give entries 7 and 9 and phase 2. linkIds is
	 * indexed by the original position, so it must line up with ids. Null ids mark every entry -2
	 * and set phase 0.
	 */
	public void setRowData(int rowId, int ids[], int linkIds[],
			int backReturn, int forwardReturn, int count,
			int defaultIndex, int returnId, int leftAnim,
			int rightAnim)
	{
		if (rowId < 0 || rowId >= rowCount)
		{
			return;
		}
		clearSlots();
		for (int i = 0; i < entryCount; i++)
		{
			entries[i].reset();
		}
		byte[] rowFlags = (byte[]) null;
		rows[rowId].firstSlot = backReturn;
		rows[rowId].secondSlot = forwardReturn;
		rows[rowId].fourthSlot = leftAnim;
		rows[rowId].thirdSlot = rightAnim;
		// The selection is checked against count, which includes any -1 ids.
		if (rows[rowId].kind < 0
				|| rows[rowId].kind >= count)
		{
			rows[rowId].kind =  (byte) 0;
		}
		if (rowFlags != null)
		{
			rowFlags = (byte[]) null;
		}
		int skip = 0;
		if (ids != null)
		{
			int j = 0;
			for (int k = 0; k < count; k++)
			{
				if (ids[k] != -1)
				{
					entries[j].anchorA = ids[k];
					if (linkIds != null && k < linkIds.length)
					{
						entries[j].anchorB = linkIds[k];
					}
					rowFlags = (byte[]) null;
					// The write index stops at the last entry, so surplus ids overwrite that
					// entry.
					if (++j >= entries.length)
					{
						j = entries.length - 1;
					}
				}
				else
				{
					skip++;
				}
			}
		}
		else
		{
			int i = entryCount - 1;
			while (i >= 0)
			{
				entries[i].anchorA = -2;
				i--;
			}
		}
		if (ids != null)
		{
			rows[rowId].phase =  (byte) (count - skip);
		}
		else
		{
			rows[rowId].phase =  (byte) 0;
		}
		rows[rowId].selected =  (byte) defaultIndex;
		rows[rowId].pending = returnId;
	}

	/**
	 * Circular mode shifts the window left one slot and appends the next index, wrapping at phase:
	 * with phase 5, window 2,3,4,0 becomes 3,4,0,1 and kind becomes 4. Linear mode increments kind
	 * and moves the window when the selection passes the last active slot.
	 */
	public void scrollDown(int rowId)
	{
		if (GameCanvas.screenState == 1)
		{
			int skip = 0;
			int i = 0;
			while (i < visibleCount - 1)
			{
				slotIndices[i] = slotIndices[i + 1];
				i++;
			}
			slotIndices[i] = slotIndices[i - 1] + 1;
			if (slotIndices[visibleCount - 1] >= rows[rowId].phase)
			{
				slotIndices[visibleCount - 1] = 0;
			}
			rows[rowId].kind =  (byte) slotIndices[1];
			return;
		}
		if (mode == 0)
		{
			if (rows[rowId].kind < rows[rowId].phase - 1)
			{
				rows[rowId].kind++;
				if (rows[rowId].kind > slotIndices[activeCount - 1])
				{
					// Moves the window so the selection is its last active slot: activeCount 4 and
					// kind 4 give slots 1..4, and indices past phase become -1.
					int first = rows[rowId].kind
							- (activeCount - 1);
					rows[rowId].counter = first;
					for (int i = 0; i < visibleCount; i++)
					{
						if (first + i < rows[rowId].phase)
						{
							slotIndices[i] = first + i;
						}
						else
						{
							slotIndices[i] = -1;
						}
					}
				}
			}
			else if (wrapAround)
			{
				// Past the last entry with wrapAround set, the selection and window return to the
				// top.
				rows[rowId].kind = (byte) 0;
				rows[rowId].counter =  (byte) 0;
				int i = 0;
				while (i < visibleCount && i < entryCount)
				{
					slotIndices[i] = i;
					i++;
				}
			}
		}
	}

	/**
	 * Circular mode shifts the window right and puts the predecessor of slot 1 into slot 0,
	 * wrapping to phase-1. Linear mode decrements kind, and the window starts at the selection
	 * once it rises above slot 0.
	 */
	public void scrollUp(int rowId)
	{
		if (GameCanvas.screenState == 1)
		{
			for (int i = visibleCount - 1; i > 0; i--)
			{
				slotIndices[i] = slotIndices[i - 1];
			}
			if (slotIndices[1] == 0)
			{
				slotIndices[0] = rows[rowId].phase - 1;
			}
			else
			{
				slotIndices[0] = slotIndices[1] - 1;
			}
			rows[rowId].kind =  (byte) slotIndices[1];
			return;
		}
		else if (mode == 0)
		{
			if (rows[rowId].kind > 0)
			{
				rows[rowId].kind--;
				if (rows[rowId].kind < slotIndices[0])
				{
					byte first = rows[rowId].kind;
					rows[rowId].counter = first;
					for (int i = 0; i < visibleCount; i++)
					{
						if (first + i < rows[rowId].phase)
						{
							slotIndices[i] = first + i;
						}
						else
						{
							slotIndices[i] = -1;
						}
					}
				}
			}
			else if (rows[rowId].phase > 1 && wrapAround)
			{
				// Wrapping from the top jumps to the last entry. If that entry lies beyond the
				// active slots, the slots are filled backwards to end on it: phase 7 gives slots
				// 3,4,5,6 and counter 3.
				rows[rowId].kind = (byte) (rows[rowId].phase - 1);
				if (rows[rowId].kind > activeCount - 1)
				{
					int last = rows[rowId].kind;
					rows[rowId].counter = rows[rowId].kind
							- (defaultVisible - 1);
					if (rows[rowId].counter < 0)
					{
						rows[rowId].counter =  (byte) 0;
					}
					for (int i = visibleCount - 1; i >= 0; i--)
					{
						slotIndices[i] = last--;
					}
					return;
				}
			}
		}
	}

	/**
	 * True when the selected entry has a link id or the row has a default index.
	 */
	public boolean hasDisplayValue(int rowId)
	{
		if (entries[rows[rowId].kind].anchorB == -1
				&& rows[rowId].selected == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public boolean hasAction(int rowId)
	{
		if (rows[rowId].pending == -1)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	/**
	 * The selected entry's link id takes precedence over the row's default index; -1 is returned
	 * when neither is set.
	 */
	public int getDisplayValue(int rowId)
	{
		if (entries[rows[rowId].kind].anchorB != -1)
		{
			return entries[rows[rowId].kind].anchorB;
		}
		else if (rows[rowId].selected != -1)
		{
			return rows[rowId].selected;
		}
		return -1;
	}

	public int getActionId(int rowId)
	{
		if (rows[rowId].pending != -1)
		{
			return rows[rowId].pending;
		}
		return -1;
	}

	public void loadCursorImage()
	{
		overlayImage = ResourceLoader
				.getImage(29696);
	}

	public void releaseCursorImage()
	{
		if (overlayImage != null)
		{
			overlayImage = null;
		}
	}

	/**
	 * cursorImage is reloaded on every call, while the other images and the shared sprite bank
	 * load only when still null.
	 */
	public void loadImages()
	{
		cursorImage = ResourceLoader
				.getImage(8197);
		if (GameScreen.spriteBanksA == null)
		{
			GameScreen.spriteBanksA = ResourceLoader
					.loadSprites(2048);
		}
		if (stripImage == null)
		{
			stripImage = ResourceLoader
					.getImage(8194);
		}
		if (backImage == null)
		{
			backImage = ResourceLoader
					.getImage(29696);
		}
		GameScreen.buttonX[GameScreen.slotEighteen] = 0;
		GameScreen.spriteSheet
				.setGlyphs(GameScreen.spriteBanksA);
		GameScreen.buttonY[GameScreen.slotEighteen] = 0;
		GameScreen.buttonX[GameScreen.slotNineteen] = 0;
		GameScreen.buttonY[GameScreen.slotNineteen] = GameCanvas.screenHeight >> 1;
	}

	/**
	 * The animator is built only once, but every call resets it to state 0 on the last part of
	 * group 0. With screenWidth 240, (640-240)>>1 = 200, so slotX = 30 and offsetX = -40.
	 */
	public void initAnimator()
	{
		if (animator == null)
		{
			animator = new AnimatedSprite();
			int[] animIds = { 8196, 8195 };
			int animId = 0;
			animator.loadFrames(animIds);
			animator.readData(8192);
			hiliteColor = animator.frames[animId].height;
		}
		animState = 0;
		animFrame =  (byte) (animator.groups[animState].partCount - 1);
		slotX = (short) (LayoutTables.offsetBase - ((640 - GameCanvas.screenWidth) >> 1));
		LayoutTables.offsetX = (short) (160 - ((640 - GameCanvas.screenWidth) >> 1));
	}

	/**
	 * Row 2 draws a title and the controller, row 3 draws the hud text, and any other row draws
	 * the slot list with arrows beside the selected entry.
	 */
	public void paintRow(Graphics g, int rowId, int arrowState,
			CachedImage arrowFrame)
	{
		renderCursor.y = GameCanvas.margin;
		if (rowId == -1)
		{
			return;
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		if (rowId == 2)
		{
			if (rows[rowId].firstSlot != -1)
			{
				GameScreen.spriteSheet
						.setGlyphs(GameScreen.spriteBanksB);
				GameScreen.spriteSheet
						.drawString(
								g,
								GameScreen.textTable
										.getText(rows[rowId].firstSlot).toUpperCase(),
								GameCanvas.screenWidth >> 1, GameCanvas.margin,
								Graphics.TOP | Graphics.HCENTER);
				renderCursor.y = GameCanvas.titleFontHeight
						+ ((GameCanvas.screenHeight - 240) >> 1);
			}
			host.controller
					.paint(g,
							GameCanvas.titleFontHeight
									+ ((GameCanvas.screenHeight - 240) >> 1),
							true);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		}
		else if (rowId == 3)
		{
			GameScreen.spriteSheet
					.setGlyphs(GameScreen.spriteBanksB);
			GameScreen.hud
					.draw(
							g,
							GameCanvas.screenWidth
									- GameScreen.hud.getMaxWidth() >> 1,
							titleX
									+ ((titleY - GameScreen.spriteSheet
											.stringHeight("A") * GameScreen.hud.getLineCount()) >> 2),
							Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			GameScreen.spriteSheet
					.setGlyphs(GameScreen.spriteBanksB);
			GameScene.pendingMenuState = rows[rowId].kind;
			int visible = activeCount;
			// An empty row (set with null ids) draws no entries.
			if (entries[0].anchorA == -2 && entries[0].text == null)
			{
				visible = 0;
			}
			int skip = 0;
			// Drawing stops at the first empty slot or the first entry whose text id is -1.
			for (int i = 0; i < visible && slotIndices[i] != -1
					&& entries[slotIndices[i]].anchorA != -1; i++)
			{
				int item = slotIndices[i];
				int anchor = Graphics.TOP | Graphics.HCENTER;
				boolean isSelected = false;
				GameScreen.spriteSheet
						.setGlyphs(GameScreen.spriteBanksB);
				if (!isSelected
						&& ((entries[item].anchorA != -2 || entries[item].text == null)
								&& entries[item].anchorA != -1 && entries[item].anchorA != -2))
				{
					String text = GameScreen.textTable
							.getText(entries[item].anchorA).toUpperCase();
					// Each arrow sits one arrow width from the text: with a 240-wide screen,
					// 60-wide text and an 8-wide arrow, the left arrow starts at 74, the text
					// spans 90..150 and the right arrow starts at 158.
					if (rows[rowId].kind == item)
					{
						// arrows on both sides of the selected entry
						GameCanvas.viewport
								.drawSprite(
										g,
										arrowFrame,
										(GameCanvas.screenWidth >> 1)
												- ((GameScreen.spriteSheet
														.stringWidth(text) >> 1) + (arrowFrame
														.getWidth() << 1)),
										slotPositions[i].y
												- (GameScreen.spriteSheet
														.stringHeight("R") >> 2),
										0,
										0,
										arrowFrame.getWidth(),
										arrowFrame.getHeight(),
										0,
										1);
						GameCanvas.viewport
								.drawSprite(
										g,
										arrowFrame,
										(GameCanvas.screenWidth >> 1)
												+ ((GameScreen.spriteSheet
														.stringWidth(text) >> 1) + arrowFrame
														.getWidth()),
										slotPositions[i].y
												- (GameScreen.spriteSheet
														.stringHeight("R") >> 2),
										0,
										0,
										arrowFrame.getWidth(),
										arrowFrame.getHeight(),
										2, 1);
					}
					GameScreen.spriteSheet
							.drawString(g, text, GameCanvas.screenWidth >> 1,
									slotPositions[i].y, anchor);
				}
			}
		}
		if (rowId == 2)
		{
			owner.drawSoftKeys(
					rows[rowId].fourthSlot,
					rows[rowId].thirdSlot, g,
					true);
		}
		else
		{
			owner.drawSoftKeys(
					rows[rowId].fourthSlot,
					rows[rowId].thirdSlot, g,
					true);
		}
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Centres the animator vertically and clips to its height. It draws the animator raised by its
	 * bottom offset, then records drawBox from findLocation, moved up 75, for paintItems to use.
	 */
	public void paintAnimFrame(Graphics g)
	{
		int animVertPad = animator.getBottomOffset(false, 0, 0);
		int animHeight = animator.getHeight(0);
		clipY = (short) (GameCanvas.screenHeight - animHeight >> 1);
		g.setClip(0, clipY, GameCanvas.screenWidth, animHeight);
		clipY -= animVertPad;
		animator
				.paint(g, GameCanvas.viewport, false, animState, animFrame,
						GameCanvas.screenWidth - animator
								.getWidth(animState) >> 1, clipY, 0);
		drawBox = animator
				.findLocation(false, animState, animFrame, 10,
						GameCanvas.screenWidth
								- animator.getWidth(animState) >> 1,
						clipY);
		drawBox.y -= 75;
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
	}

	/**
	 * Advances one frame; on reaching group 0's part count it holds the last frame, records the
	 * selection and sets animDone. Both states measure against group 0.
	 */
	public void advanceAnim(int rowId)
	{
		switch (animState)
		{
		case 0:
			animFrame++;
			if (animFrame == animator.groups[0].partCount)
			{
				animFrame =  (byte) (animator.groups[0].partCount - 1);
				animState = 0;
				lastSelected = rows[rowId].kind;
				animDone = true;
			}
			break;
		case 1:
			animFrame++;
			if (animFrame == animator.groups[0].partCount)
			{
				animFrame = (byte) (animator.groups[0].partCount - 1);
				animState = 1;
				lastSelected = rows[rowId].kind;
				animDone = true;
			}
			break;
		}
	}

	/**
	 * Draws up to four slots stacked 75 pixels apart inside the animator clip, starting from the
	 * drawBox left by paintAnimFrame. While state 1 is mid-animation, the start is raised 150
	 * instead of 75.
	 */
	public void paintItems(Graphics g, int rowId)
	{
		int savedX = drawBox.x;
		drawBox.x = slotX;
		drawBox.width = 102;
		if (animState == 0)
		{
			drawBox.y -= 75;
		}
		else if (animFrame < animator.groups[0].partCount - 1)
		{
			drawBox.y -= 150;
		}
		else
		{
			drawBox.y -= 75;
		}
		GameCanvas.savedMenuRow = rows[rowId].kind;
		if (entries[0].anchorA == -2 && entries[0].text == null)
		{
		}
		g.setClip(0, clipY, GameCanvas.screenWidth, animator.getHeight(0));
		// Reads four slot indices, which matches the defaultVisible slots that allocate creates.
		for (int i = 0; i < 4; i++)
		{
			if (slotIndices[i] == -1)
			{
				break;
			}
			else if (entries[slotIndices[i]].anchorA == -1)
			{
				break;
			}
			int item = slotIndices[i];
			int anchor = Graphics.TOP | Graphics.LEFT;
			GameScreen.spriteSheet
					.setGlyphs(GameScreen.spriteBanksA);
			if (entries[item].anchorA == -1
					|| entries[item].anchorA == -2)
			{
				continue;
			}
			String text = GameScreen.textTable
					.getText(entries[item].anchorA).toUpperCase();
			int itemW = GameScreen.spriteSheet.stringWidth(text);
			int itemH = GameScreen.spriteSheet.stringHeight(text);
			int offX = drawBox.x + ((drawBox.width - itemW) >> 1);
			int offY = drawBox.y + ((drawBox.height - itemH) >> 1);
			GameScreen.cellRects[i] = drawBox.y;
			GameScreen.layoutHeight = drawBox.height;

			boolean showSlider = true;
			int prev = drawBox.x;
			// Ticks 1..5 advance by one and any other value restarts at 1, so the counter runs
			// 1,2,3,4,5,6.
			if (i == 1)
			{
				// blink counter, advanced once per frame
				if (tickCounter % 10 <= 5 && tickCounter % 10 != 0)
				{
					tickCounter++;
				}
				else
				{
					tickCounter = 0;
					tickCounter++;
				}
			}
			if (StringUtil.equalsIgnoreCase(text,
					GameMIDlet.moreGamesName))
			{
				GameScreen.hud
						.layout(GameScreen.spriteSheet, text, drawBox.width);
				// The matching entry shows its text for ticks 1..5 and the cursor image on tick 6.
				if (tickCounter % 10 <= 5 && tickCounter % 10 != 0)
				{
					GameScreen.hud.draw(g, prev, offY,
							Graphics.TOP | Graphics.HCENTER);
				}
				else
				{
					g.setClip(0, clipY, GameCanvas.screenWidth, animator.getHeight(0));
					if (drawBox.y > clipY && drawBox.y < clipY + animator.getHeight(0))
						g.drawImage(cursorImage, savedX, drawBox.y - 1, Graphics.TOP | Graphics.LEFT);
				}
			}
			else
			{
				GameScreen.hud
						.layout(GameScreen.spriteSheet, text, drawBox.width);
				GameScreen.hud.draw(g, prev, offY,
						Graphics.TOP | Graphics.HCENTER);
				// In row 5, the entry matching text 64 gets stripImage drawn left of its text
				// while owner.hardUnlocked is false, and the left soft key is then hidden.
				if (rowId == 5 && StringUtil.equalsIgnoreCase(text,
								GameScreen.textTable
										.getText(64)))
				{
					if (!owner.hardUnlocked)
					{
						g.setClip(0, clipY, GameCanvas.screenWidth, animator.getHeight(0));
						g.drawImage(stripImage,
								slotX + ((drawBox.width - itemW) >> 1) - (stripImage.getWidth() + 5),
								drawBox.y, anchor);
						showSlider = false;
					}
				}
			}
			if (showSlider)
			{
				owner.drawSoftKeys(
						rows[rowId].fourthSlot,
						rows[rowId].thirdSlot,
						g, true);
			}

			else
			{
				owner.drawSoftKeys(-1, rows[rowId].thirdSlot, g, true);
			}
			drawBox.y += 75;
		}
	}

	/**
	 * The empty-row branch below draws nothing, so the row's firstSlot title, if set, is drawn
	 * over the background before that branch. Rows 2 and 3 show the controller, rows 4, 9 and 11
	 * show the background and hud text, and all other rows show the animated list.
	 */
	public void paintRows(Graphics g, int rowId)
	{
		renderCursor.y = GameCanvas.margin << 2;
		if (rowId != -1 && rows[rowId].firstSlot != -1)
		{
			g.drawImage(backImage, (GameCanvas.screenWidth
					- backImage.getWidth()) >> 1,
					(GameCanvas.screenHeight - backImage.getHeight()) >> 1,
					Graphics.TOP | Graphics.LEFT);
			g.setClip(0, 0, GameCanvas.screenWidth,
					GameCanvas.screenHeight);
			GameScreen.spriteSheet
					.setGlyphs(GameScreen.spriteBanksA);
			GameScreen.spriteSheet
					.drawString(
							g,
							GameScreen.textTable
									.getText(rows[rowId].firstSlot).toUpperCase(),
							GameCanvas.screenWidth >> 1, GameCanvas.margin,
							Graphics.TOP | Graphics.HCENTER);
		}
		if (rowId == -1)
			return;
		if (rowId == 2
				|| rowId == 3)
		{
			host.controller
					.paint(g,
							GameCanvas.titleFontHeight
									+ ((GameCanvas.screenHeight - 240) >> 1),
							true);
			g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
			owner.drawSoftKeys(
					rows[rowId].fourthSlot,
					rows[rowId].thirdSlot, g, true);
			return;
		}
		else if (rowId == 4
				|| rowId == 9
				|| rowId == 11)
		{
			GameScreen.spriteSheet
					.setGlyphs(GameScreen.spriteBanksB);
			g.drawImage(backImage, (GameCanvas.screenWidth
					- backImage.getWidth()) >> 1,
					(GameCanvas.screenHeight - backImage.getHeight()) >> 1,
					Graphics.TOP | Graphics.LEFT);
			GameScreen.hud
					.draw(
							g,
							GameCanvas.screenWidth
									- GameScreen.hud.getMaxWidth() >> 1,
							titleX
									+ ((titleY - GameScreen.spriteSheet
											.stringHeight("A") * GameScreen.hud.getLineCount()) >> 2),
							Graphics.TOP | Graphics.HCENTER);
			owner.drawSoftKeys(
					rows[rowId].fourthSlot,
					rows[rowId].thirdSlot, g, true);
			return;
		}
		// paintAnimFrame must precede paintItems because it sets clipY and drawBox.
		paintAnimFrame(g);
		g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		paintItems(g, rowId);
	}

	/**
	 * Values above 7 are ignored; the slot arrays keep their size, and allocate resets this to
	 * defaultVisible.
	 */
	public void setVisibleCount(int visibleCount)
	{
		if (visibleCount <= 7)
		{
			this.visibleCount = visibleCount;
		}
	}

	/**
	 * Only 0 and 1 are accepted, and only mode 0 has layout or scrolling behaviour.
	 */
	public void setMode(int mode)
	{
		if (mode >= 2 || mode < 0)
		{
			return;
		}
		this.mode = mode;
	}

	/**
	 * A zero size or state count leaves the current arrays in place. Otherwise everything is
	 * rebuilt, including replacing the shared GameScreen.cellRects, and finishes with reset.
	 */
	public void allocate(int size, int states)
	{
		if (size == 0 || states == 0)
		{
			return;
		}
		destroy();
		renderCursor = new Rect();
		visibleCount = defaultVisible;
		slotIndices = new int[visibleCount];
		slotPositions = new Gunner[visibleCount];
		GameScreen.cellRects = new int[visibleCount];
		for (int i = visibleCount - 1; i >= 0; i--)
		{
			slotPositions[i] = new Gunner();
		}
		entryCount = size;
		entries = new TextBuffer[entryCount];
		for (int i = entryCount - 1; i >= 0; i--)
		{
			entries[i] = new TextBuffer(this);
		}
		rowCount = states;
		rows = new ItemState[rowCount];
		for (int i = rowCount - 1; i >= 0; i--)
		{
			rows[i] = new ItemState(this);
		}
		reset();
	}
}
