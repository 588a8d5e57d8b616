/*
 * Static coordinate tables for four player and four enemy unit and cannon positions, plus shared
 * offsets. ScrollMenu.initAnimator reads offsetBase to place its menu column and writes offsetX
 * from the screen width.
 */
package unnamed;

public class LayoutTables
{
	public static int forbiddenNameCount = 458;
	public static final short[] playerUnitX = {143,  83, 10, 5};
	public static short[] playerUnitY = {213, 192, 130, 46};
	public static final short[] playerCannonX = {168, 115, 52, 20};
	public static final short[] playerCannonY = {254, 228, 185, 78};
	public static short[][] enemyToPlayerDx;
	public final static short[] enemyUnitX = {(short) 42, (short) 115, (short)
			184, (short) 209};
	public final static short[] enemyUnitY = {(short) 204, (short) 168, (short)
			130, (short) 38};
	public final static short[] enemyCannonX = {(short) 0, (short) 82, (short) 149,
			(short) 200};
	public final static short[] enemyCannonY = {(short) 252, (short) 228, (short)
			185, (short) 75};
	public static short offsetX;
	public static int offsetBase = 230;
}
