/*
 * Shows a block of wrapped text in a fixed number of visible lines and scrolls it one line at a
 * time. setText lays out the text and decides whether it can scroll. scroll moves scrollOffset and
 * updates canScrollUp and canScrollDown, and paint draws the text shifted by that offset inside a
 * clip, with optional arrows. setText must run before paint because it creates textLayout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ScrollPanel
{
	private int textSize = 8;

	public Rect bounds;

	public Rect scrollBounds;

	private TextLayout textLayout;

	int lineHeight = 0;

	int scrollOffset = 0;

	private GameScreen owner;

	public boolean canScrollUp;

	public boolean canScrollDown;

	private boolean scrollable = false;

	public boolean useFullLineHeight;

	public ScrollPanel(GameScreen panel)
	{
		owner = panel;
		bounds = new Rect();
		scrollBounds = new Rect();
		bounds.width = GameCanvas.screenWidth - 2 * LayoutTables.offsetX;
		reset();
		useFullLineHeight = false;
	}

	public void reset()
	{
		scrollOffset = 0;
		scrollable = false;
		useFullLineHeight = false;
	}

	public void paint(Graphics g, int y, boolean dummyZero)
	{
		int visibleH = lineHeight * textSize;
		int clipH = GameCanvas.textFontHeight * textSize;

		int startX = (GameCanvas.screenWidth - bounds.width) >> 1;

		int startY = y;

		GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

		// The clip shows exactly textSize lines, so text moved up by a negative scrollOffset is
		// cut off at the top.
		g.setClip(startX, startY, bounds.width, GameScreen.spriteSheet.getHeight() * textSize);

		textLayout.draw(
			g,
			(GameCanvas.screenWidth >> 1) - (bounds.width >> 1),
			startY + scrollOffset,
			4);

		if (dummyZero)
		{
			if (canScrollUp)
			{
				drawArrow(
					g,
					GameCanvas.screenWidth - (GameCanvas.arrowImage.getWidth() >> 1) >> 1,
					startY - (GameCanvas.arrowImage.getHeight() << 1),
					true);
			}

			if (canScrollDown)
			{
				drawArrow(
					g,
					GameCanvas.screenWidth - (GameCanvas.arrowImage.getWidth() >> 1) >> 1,
					startY + clipH + GameCanvas.arrowImage.getHeight(),
					false);
			}	
		}
		// Records tap areas for the two arrows in GameScreen's button arrays, placed around the
		// arrow positions.
		GameScreen.buttonX[GameScreen.slotUpperLeft] = (GameCanvas.screenWidth
				- (GameCanvas.arrowImage.getWidth() >> 2) >> 1) - (GameScreen.buttonWidth >> 1);
		GameScreen.buttonY[GameScreen.slotUpperLeft] = startY
				- (GameCanvas.arrowImage.getHeight() << 1) - (GameScreen.buttonHeight >> 1);

		GameScreen.buttonX[GameScreen.slotUpperRight] = (GameCanvas.screenWidth
				- (GameCanvas.arrowImage.getWidth() >> 2) >> 1) - (GameScreen.buttonWidth >> 1);
		GameScreen.buttonY[GameScreen.slotUpperRight] = startY + visibleH
				- (GameCanvas.arrowImage.getHeight() >> 1) - (GameScreen.buttonHeight >> 1);

	}

	/**
	 * Replaces <br> with newlines and wraps the text to the panel width. If layout throws, the
	 * exception is dropped and the scroll state still comes from the line count. Scrolling is
	 * enabled only when there are more lines than fit; it starts at the top with only downward
	 * scrolling open.
	 */
	public void setText(String text, int lines, boolean keepExistingText)
	{
		bounds.width = GameCanvas.screenWidth - 2 * LayoutTables.offsetX;

		textSize = lines;
		if (textLayout == null)
		{
			textLayout = new TextLayout(owner);
		}
		else
		{
			reset();
			textLayout.reset();
		}
		GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);
		lineHeight = GameScreen.spriteSheet.getHeight();
		StringBuffer sb = new StringBuffer(text);
		StringUtil.replace(sb, "<br>", "\n");

		textLayout.reset();
		try
		{
			textLayout.layout(GameScreen.spriteSheet, sb.toString(), bounds.width);
		}
		catch (Exception e)
		{

		}
		if (GameScreen.spriteSheet.getHeight() * textLayout.getLineCount() > GameScreen.spriteSheet.getHeight()
				* textSize)
		{
			scrollable = true;
			canScrollUp = false;
			canScrollDown = true;
		}
		else
		{
			scrollable = false;
			canScrollUp = false;
			canScrollDown = false;
		}
	}

	/**
	 * scrollOffset is 0 at the top and goes negative as the text moves up. With lineHeight 10,
	 * textSize 8 and 12 lines, downward scrolling stops at -40 after four steps, and scrolling up
	 * clamps back to 0.
	 */
	public void scroll(boolean scrollUp)
	{
		if (!scrollable)
			return;
		if (scrollUp)
		{
			if (canScrollUp)
			{
				scrollOffset += lineHeight;
				if (scrollOffset >= 0)
				{
					scrollOffset = 0;
					canScrollDown = true;
					canScrollUp = false;
				}
				else
				{
					canScrollUp = true;
					canScrollDown = true;
				}
			}
		}
		else
		{
			int unit = 0;

			unit = useFullLineHeight ? GameScreen.spriteSheet.getHeight() : lineHeight;

			if (canScrollDown)
			{
				scrollOffset -= lineHeight;
				if (scrollOffset <= -(unit * (textLayout.getLineCount() - textSize)))
				{
					canScrollDown = false;
					canScrollUp = true;
				}
				else
				{
					canScrollUp = true;
					canScrollDown = true;
				}
			}
		}
	}

	/**
	 * arrowImage holds two arrows side by side. The clip is half the image width, so up shows the
	 * left half, and down shifts the image left by half to show the right half.
	 */
	public void drawArrow(Graphics g, int x, int y, boolean up)
	{
		g.setClip(x, y, GameCanvas.arrowImage.getWidth() >> 1,
			GameCanvas.arrowImage.getHeight());
		if (up)
		{
			g.drawImage(GameCanvas.arrowImage, x, y, 20);
		}
		else
		{
			g.drawImage(GameCanvas.arrowImage, x - (GameCanvas.arrowImage.getWidth() >> 1), y, 20);
		}
	}
}
