/*
 * Static data tables with no logic: prices, health, damage, unlock levels and stock as four-entry
 * arrays, plus three accuracy grids.
 */
package unnamed;

public class GameTables
{
  public static final int[] colorCodes = { 9756919, 9756919, 16763197 };
  public static byte levelCount = 12;
  public static final byte[] enemyUnitLevels = { 3, 6, 9 };
  public static final int[] armyPrices = { 0, 2000, 4000, 6000 };
  public static final short[] playerHealth = { 100, 100, 100, 100 };
  public static final short[] enemyHealth = { 100, 100, 100, 100 };
  public static byte degreesPerFrame = 10;
  public static final byte[] playerShotDamage = { 25, 30, 35, 40 };
  public static final byte[] enemyShotDamage = { 15, 20, 25, 30 };
  public static final byte[] shotUnlockLevels = { 0, 2, 6, 9 };
  public static final byte[] shotStock = { -1, 6, 5, 4 };
  /**
   * Each accuracy grid has twelve rows, matching levelCount, and four columns. The first three
   * easy rows are new byte[4], so they are all zeros.
   */
  public static final byte[][] accuracyEasy = { new byte[4], new byte[4], new byte[4], { 0, 0, 0, 1 }, { 0, 0, 1, 2 }, { 0, 1, 2, 3 }, { 1, 2, 3, 3 }, { 2, 2, 3, 3 }, { 2, 3, 3, 3 }, { 2, 3, 3, 3 }, { 2, 3, 3, 4 }, { 3, 3, 4, 4 } };
  public static final byte[][] accuracyMedium = { { 0, 0, 0, 1 }, { 0, 0, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 2 }, { 2, 2, 1, 1 }, { 2, 2, 2, 1 }, { 2, 2, 2, 2 }, { 2, 3, 3, 4 }, { 2, 3, 3, 4 }, { 2, 3, 4, 4 }, { 2, 4, 4, 3 }, { 4, 4, 4, 4 } };
  public static final byte[][] accuracyHard = { { 0, 0, 1, 2 }, { 0, 1, 1, 2 }, { 1, 1, 2, 1 }, { 1, 1, 2, 2 }, { 2, 2, 2, 1 }, { 2, 2, 3, 1 }, { 2, 2, 3, 2 }, { 2, 3, 4, 4 }, { 3, 3, 4, 4 }, { 3, 3, 4, 4 }, { 3, 4, 4, 3 }, { 4, 4, 4, 5 } };
}
