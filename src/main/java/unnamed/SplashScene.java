/*
 * Runs the opening screens as a small state machine on splashMode. It starts in mode 2 when the
 * app property clientLogoEnabled is "true", and in mode 1 otherwise. Mode 2 shows a logo and falls
 * to mode 1; mode 1 shows a logo and opens mode 4, which waits for a sound on or off choice before
 * mode 3, which waits for a key to switch to scene 1. Each mode change calls onDeactivate(false)
 * then onActivate(false), dropping the old images and loading the new mode's.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.GameMIDlet;

public class SplashScene extends SceneBase
{
	int frameRate = 30;

	GameCanvas game;

	GameScreen gameState;

	int elapsed;

	int duration = 3600;

	public static byte splashMode;

	Image logoImage;

	Image secondImage;

	public Image thirdImage;

	public static int blinkTimer = 0;

	public static int blinkPeriod = 20;

	public SplashScene()
	{
		gameState = GameScreen.instance;
		frameSettings.flagA = true;
		frameSettings.frameInterval = 70L;
		elapsed = 0;
		game = (GameCanvas) getSharedData();
		frameSettings.flagD = true;
		if (GameMIDlet.clientLogoEnabled != null)
		{
			if (GameMIDlet.clientLogoEnabled.equals("true"))
			{
				splashMode = 2;
			}
			else
			{
				splashMode = 1;
			}
		}
		else
		{
			splashMode = 1;
		}
	}

	/**
	 * Keys are handled only in modes 4 and 3. In mode 4, 29 turns sound off and 27 turns it on and
	 * plays a sound, and both move to mode 3. In mode 3, 21 leaves for scene 1, sets screenState
	 * to 1 and stops sounds.
	 */
	protected void onKey(int key)
	{
		switch (splashMode)
		{
			case 4:
				switch (key)
				{
					case 29:
						GameScreen.soundOn = false;
						GameCanvas.soundItemTextId = 11;
						elapsed = 0;
						splashMode = 3;
						onDeactivate(false);
						onActivate(false);
					break;
					case 27:
						GameCanvas.soundItemTextId = 10;
						GameScreen.soundOn = true;
						elapsed = 0;
						splashMode = 3;

						onDeactivate(false);
						onActivate(false);

						gameState.playSound((byte) 0);
					break;
				}
			break;
			case 3:
				switch (key)
				{
					case 21:

						logoImage = null;
						splashMode = 10;

						switchScene(1, true);
						GameCanvas.screenState = 1;
						gameState.stopSounds();
					break;
				}
			break;
		}
	}

	public void onDeactivate(boolean pausing)
	{
		if (!pausing)
		{
			if (logoImage != null)
			{
				logoImage = null;
			}
			if (secondImage != null)
			{
				secondImage = null;
			}
			if (GameScreen.logo != null)
			{
				GameScreen.logo = null;
			}
		}
	}

	/**
	 * Resets the timer on every call but loads images only when not resuming. Modes 1 and 3 keep a
	 * logo that is already loaded, so the preceding onDeactivate call is what forces a fresh load.
	 */
	public void onActivate(boolean resuming)
	{
		GameCanvas.timer.reset();
		if (!resuming)
		{
			if (splashMode == 1)
			{
				if (logoImage == null)
				{
					logoImage = ResourceLoader.getImage(5120);
				}

				ResourceLoader.resetCache();
			}
			else if (splashMode == 2)
			{
				if (logoImage == null)
				{
					logoImage = ResourceLoader.getImage(5120);
				}
				else
				{
					logoImage = ResourceLoader.getImage(5120);
				}

				ResourceLoader.resetCache();
			}
			else if (splashMode == 4)
			{
				ResourceLoader.resetCache();
			}
			else if (splashMode == 3)
			{
				thirdImage = null;

				if (logoImage == null)
				{
					logoImage = ResourceLoader.getImage(6146);
				}

				ResourceLoader.resetCache();
			}
		}
	}

	public void destroy()
	{
	}

	public void drawScene(Graphics canvas)
	{
		if (GameScreen.introDone)
		{
			GameScreen.introDone = false;
			GameScreen.transitioning = true;
		}

		switch (splashMode)
		{
			case 1:

				// elapsed adds the timer's getFps value each frame, skipping values above 1000,
				// and the logo stays until elapsed reaches duration.
				GameCanvas.timer.tick();

				if (GameCanvas.timer.getFps() > 1000)
				{
					elapsed += 0;
				}
				else
				{
					elapsed += GameCanvas.timer.getFps();
				}

				if (elapsed >= duration)
				{
					elapsed = 0;

					splashMode = 4;

					// drawSoftKeys draws these cached images, so mode 4 needs them set here before
					// it shows soft keys.
					game.softKeyLeftImage = game.softKeyImage(2);
					game.softKeyRightImage = game.softKeyImage(3);

					onDeactivate(false);
					onActivate(false);
				}
				else
				{
					canvas.setColor(255, 255, 255);
					canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

					canvas.drawImage(
						logoImage,
						GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1,
						3);
				}
			break;
			case 2:

				GameCanvas.timer.tick();

				if (GameCanvas.timer.getFps() > 1000)
				{
					elapsed += 0;
				}
				else
				{
					elapsed += GameCanvas.timer.getFps();
				}

				if (elapsed >= duration)
				{
					elapsed = 0;
					splashMode = 1;
					onDeactivate(false);
					onActivate(false);
				}
				else
				{
					canvas.setColor(255, 255, 255);
					canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

					canvas.drawImage(
						logoImage,
						GameCanvas.screenWidth >> 1,
						GameCanvas.screenHeight >> 1,
						3);
				}
			break;
			case 3:

				canvas.setColor(0x000000);
				canvas.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

				canvas.drawImage(logoImage, 0, 0, 20);

				// blinkTimer counts up to blinkPeriod and wraps to 0. The prompt shows while the
				// timer is at least half the period, so it is on for about half of each cycle.
				if (blinkTimer < blinkPeriod)
				{
					blinkTimer += 1;
				}
				else
				{
					blinkTimer = 0;
				}

				if (blinkTimer >= (blinkPeriod >> 1))
				{
					GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

					GameScreen.spriteSheet.drawString(
						canvas,
						GameScreen.textTable.getText(51),
						GameCanvas.screenWidth - GameScreen.spriteSheet.stringWidth(GameScreen.textTable.getText(51)) >> 1,
						GameCanvas.screenHeight - GameScreen.spriteSheet.getHeight(),
						36);
				}

			break;
			case 4:
				if (thirdImage == null)
				{
					thirdImage = ResourceLoader.getImage(29696);
				}

				// Anchor 20 is TOP|LEFT, so subtracting the image size and halving centres the
				// image; the prompt text uses 17, TOP|HCENTER.
				canvas.drawImage(
					thirdImage,
					GameCanvas.screenWidth - thirdImage.getWidth() >> 1,
					GameCanvas.screenHeight - thirdImage.getHeight() >> 1,
					20);

				GameScreen.spriteSheet.setGlyphs(GameScreen.spriteBanksB);

				GameScreen.spriteSheet.drawString(
					canvas,
					GameScreen.textTable.getText(9),
					GameCanvas.screenWidth >> 1,
					GameCanvas.screenHeight - GameCanvas.textFontHeight >> 1,
					17);

				game.drawSoftKeys(
					2,
					3,
					canvas,
					false);
			break;
		}
	}
}
