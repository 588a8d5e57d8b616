package unnamed;

public class GameTables
{
  public static final int[] colorCodes = { 9756919, 9756919, 16763197 };
  public static byte startValue = 12;
  public static final byte[] stepSizes = { 3, 6, 9 };
  public static final int[] scoreThresholds = { 0, 2000, 4000, 6000 };
  public static final short[] healthCaps = { 100, 100, 100, 100 };
  public static final short[] manaCaps = { 100, 100, 100, 100 };
  public static byte maxLevel = 10;
  public static final byte[] damageMin = { 25, 30, 35, 40 };
  public static final byte[] damageMax = { 15, 20, 25, 30 };
  public static final byte[] bonusBase = { 0, 2, 6, 9 };
  public static final byte[] offsets = { -1, 6, 5, 4 };
  public static final byte[][] shapeTableA = { new byte[4], new byte[4], new byte[4], { 0, 0, 0, 1 }, { 0, 0, 1, 2 }, { 0, 1, 2, 3 }, { 1, 2, 3, 3 }, { 2, 2, 3, 3 }, { 2, 3, 3, 3 }, { 2, 3, 3, 3 }, { 2, 3, 3, 4 }, { 3, 3, 4, 4 } };
  public static final byte[][] shapeTableB = { { 0, 0, 0, 1 }, { 0, 0, 1, 1 }, { 1, 1, 1, 1 }, { 1, 1, 1, 2 }, { 2, 2, 1, 1 }, { 2, 2, 2, 1 }, { 2, 2, 2, 2 }, { 2, 3, 3, 4 }, { 2, 3, 3, 4 }, { 2, 3, 4, 4 }, { 2, 4, 4, 3 }, { 4, 4, 4, 4 } };
  public static final byte[][] shapeTableC = { { 0, 0, 1, 2 }, { 0, 1, 1, 2 }, { 1, 1, 2, 1 }, { 1, 1, 2, 2 }, { 2, 2, 2, 1 }, { 2, 2, 3, 1 }, { 2, 2, 3, 2 }, { 2, 3, 4, 4 }, { 3, 3, 4, 4 }, { 3, 3, 4, 4 }, { 3, 4, 4, 3 }, { 4, 4, 4, 5 } };
}
