/*
 * Holds shared menu and game state in statics and provides helpers for soft keys, a framed
 * background, hit tests and bounded random numbers. init loads the text table before anything
 * reads from it. It creates the static high score screen, arrow image and viewport only while they
 * are still null, then resets the resource cache. updateSoftKeys turns subState into soft key text
 * ids and images, which drawSoftKeys later draws and records in softKeyLeft and softKeyRight.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class GameCanvas
{
	public static byte margin = 10;

	public boolean hardUnlocked;

	public static byte titleFontHeight;

	public static byte textFontHeight;

	public static byte savedMenuRow;

	public static byte screenState;

	public static byte subState;

	public static byte difficulty = 0;

	public static byte currentLevel;

	/** Stores the width of the screen in pixels */
	public static short screenWidth;

	/** Stores the height of the screen in pixels */
	public static short screenHeight;

	public static short loadStep = 0;

	public static int soundItemTextId;

	public static long coins;

	public static long frameTime;

	public static long battleScore;

	public static boolean hasProgress;

	public static boolean battleLoading;

	public static String playerName = "";

	public static Image arrowImage;

	/** The pseudo random number generator used in the game */
	public static XorShiftRandom random = new XorShiftRandom();

	public static FpsCounter timer;

	public GameScreen owner = GameScreen.instance;

	public static HighScoreScreen highScores;

	public MenuHandler inputHandler;

	public static String[] forbiddenNames;

	public static boolean nameForbidden = false;

	public static int softKeyLeft;

	public static int softKeyRight;

	public static int menuScreen;

	public static SpriteRenderer viewport;

	public Image softKeyLeftImage;

	public Image softKeyRightImage;

	public boolean[] flags;

	public DataReader reader;

	public void init()
	{
		hasProgress = false;

		currentLevel = 0;
		timer = new FpsCounter();

		GameScreen.textTable = ResourceLoader.openTextTable(1025);
		if (GameMIDlet.moreGamesName == null)
		{
			GameMIDlet.moreGamesName = GameScreen.textTable.getText(18);
		}

		owner.loadTextTable(1025);

		flags = new boolean[4];

		if (highScores == null)
		{
			highScores = new HighScoreScreen(owner, this);
		}

		inputHandler = new MenuHandler(this, owner);

		if (arrowImage == null)
		{
			arrowImage = ResourceLoader.getImage(8193);
		}

		reader = new DataReader();

		if (viewport == null)
		{
			viewport = new SpriteRenderer(screenWidth, screenHeight);
		}
		ResourceLoader.resetCache();

		// Shifts the margin by half the screen height beyond 320 pixels, e.g. a 400-pixel screen
		// adds 40. The addition repeats on each call to init, and the sum is narrowed to a byte.
		margin += screenHeight - 320 >> 1;

		System.out.println(" " + margin);
	}

	/**
	 * Substates not listed keep both ids at -1, which softKeyImage maps to null, so no soft key
	 * image is shown for them.
	 */
	public void updateSoftKeys()
	{
		softKeyLeftImage = null;

		softKeyRightImage = null;

		int ltext = -1;

		int rtext = -1;

		switch (subState)
		{
			case 7:
				ltext = 0;

				rtext = 7;
			break;
			case 17:
				ltext = 0;

				rtext = 7;
			break;
			case 16:
				ltext = 0;
			break;
			case 13:
				ltext = 38;

				rtext = 4;
			break;
			case 2:
				ltext = 0;
			break;
			case 4:
				ltext = 68;

				rtext = 105;
			break;
			case 21:
				ltext = 2;

				rtext = 3;
			break;
			case 22:
				ltext = 38;
			break;
			case 14:
				ltext = 38;
			break;
			case 19:
				ltext = 2;

				rtext = 3;
			break;
			case 18:
				ltext = 38;
			break;
			case 9:
				rtext = 7;
			break;
			case 20:
				ltext = 38;
			break;
			case 24:
				ltext = 38;
			break;
			case 25:
				ltext = 38;
			break;
			case 8:
				rtext = 7;
			break;
		}

		softKeyLeftImage = softKeyImage(ltext);

		softKeyRightImage = softKeyImage(rtext);
	}

	/**
	 * Maps a soft key text id to its image. Several ids share one image, and any unmapped id,
	 * including -1, gives null.
	 */
	public Image softKeyImage(int id)
	{
		switch (id)
		{
			case 0:
			case 2:
			case 34:
				return ResourceLoader.getImage(37896);
			case 1:
				return ResourceLoader.getImage(37888);
			case 3:
				return ResourceLoader.getImage(37892);
			case 4:
				return ResourceLoader.getImage(37897);
			case 7:
				return ResourceLoader.getImage(37890);
			case 19:
				return ResourceLoader.getImage(37889);
			case 38:
				return ResourceLoader.getImage(37891);
			case 47:
				return ResourceLoader.getImage(37895);
			case 68:
				return ResourceLoader.getImage(37894);
			case 105:
				return ResourceLoader.getImage(37893);
			default:
				return null;
		}
	}

	/**
	 * When swapSoftKeys is set, the ids trade places and each side shows the other side's image. A
	 * side is drawn only if its id is not -1 and the text table has text for it. Anchor 36 is
	 * BOTTOM|LEFT and 40 is BOTTOM|RIGHT. The ids left after any swap are stored in softKeyLeft
	 * and softKeyRight.
	 */
	public void drawSoftKeys(int aOrBOrNoSpecialResolution, int bOrAOrNoSpecialResolution, Graphics g,
			boolean onlyClip)
	{

		g.setClip(0, 0, screenWidth, screenHeight);

		int tmp = 0;

		if (GameMIDlet.swapSoftKeys)
		{

			tmp = aOrBOrNoSpecialResolution;

			aOrBOrNoSpecialResolution = bOrAOrNoSpecialResolution;

			bOrAOrNoSpecialResolution = tmp;
		}

		GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

		if (aOrBOrNoSpecialResolution != -1 && GameScreen.textTable.getText(aOrBOrNoSpecialResolution) != null)
		{
			if (GameMIDlet.swapSoftKeys)
			{
				if (softKeyRightImage != null)
				{
					g.drawImage(softKeyRightImage, 2, screenHeight - 2, 36);
				}
			}
			else
			{
				if (softKeyLeftImage != null)
				{
					g.drawImage(softKeyLeftImage, 2, screenHeight - 2, 36);
				}
			}
		}

		if (bOrAOrNoSpecialResolution != -1 && GameScreen.textTable.getText(bOrAOrNoSpecialResolution) != null)
		{
			int phoneTextWidth = 0;
			if (GameMIDlet.swapSoftKeys)
			{
				if (softKeyLeftImage != null)
				{
					g.drawImage(softKeyLeftImage, screenWidth - 2 - phoneTextWidth, screenHeight
							- 2, 40);
				}
			}
			else
			{
				if (softKeyRightImage != null)
				{
					g.drawImage(softKeyRightImage, screenWidth - 2 - phoneTextWidth, screenHeight
							- 2, 40);
				}
			}
		}
		softKeyLeft = aOrBOrNoSpecialResolution;
		softKeyRight = bOrAOrNoSpecialResolution;
	}

	/**
	 * Overlap is strict, so rectangles that only share an edge do not intersect: r1 at x 0 with
	 * width 10 and r2 at x 10 fail the test 10 > 10.
	 */
	public boolean intersects(Rect r1, Rect r2)
	{
		if ((r1.x + r1.width > r2.x) && (r1.x < r2.x + r2.width)
			&& ((r1.y + r1.height > r2.y) && (r1.y < r2.y + r2.height)))
		{
			return true;
		}

		return false;
	}

	/**
	 * Lower bound is inclusive and high bound is inclusive. higher and lower
	 * are swapped if they are not initially in ascending order.
	 * 
	 * @param lower The lowest possible random value
	 * @param higher The highest possible random value
	 * @return The random value between lower and higher
	 */
	public static int randomInRange(int lower, int higher)
	{

		if (higher == lower)
		{
			return lower;
		}

		if (higher < lower)
		{
			int temp = lower;
			lower = higher;
			higher = temp;
		}

		int result = 0;

		result = random.nextInt();

		// make a negative value positive so the modulo works
		if (result < 0)
		{
			result = -result;
		}

		// The range size is higher - lower + 1 and the remainder is made positive; e.g. 3 to 7
		// with a draw of 12 gives 12 % 5 = 2 and returns 5. Math.abs also covers
		// Integer.MIN_VALUE, which stays negative after negation.
		result = Math.abs(result % ((higher - lower) + 1)) + lower;

		return result;
	}

	/**
	 * Paints a brown border 4 pixels thick around a light panel whose height leaves room for a
	 * line of text at the bottom, then a brown outline 2 pixels further in.
	 */
	public void drawFrame(Graphics g)
	{

		int thickness = 4;

		int havf = thickness >> 1;

		g.setColor(0x774915);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(0xe5d9bc);
		g.fillRect(thickness, thickness, screenWidth - (thickness << 1),
			screenHeight - ((thickness << 1) + textFontHeight) + 5);

		g.setColor(0xe5d9bc);
		g.drawRect(thickness, thickness, screenWidth - (thickness << 1),
			screenHeight - ((thickness << 1) + textFontHeight) + 5);

		g.setColor(0x774915);
		g.drawRect(thickness + havf, thickness + havf, screenWidth
				- ((thickness << 1) + (havf << 1)), screenHeight
				- ((thickness << 1) + (havf << 1) + textFontHeight) + 5);
	}

	/**
	 * Edges are inclusive, so a width of 10 at x 0 accepts clickX from 0 through 10.
	 */
	public boolean containsPoint(int clickX, int clickY, int x, int y, int width, int height)
	{
		if (clickX >= x && clickX <= x + width)
		{
			if (clickY >= y && clickY <= y + height)
			{
				return true;
			}
		}

		return false;
	}

}
