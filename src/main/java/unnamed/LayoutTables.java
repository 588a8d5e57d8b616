package unnamed;

public class LayoutTables
{
	public static int designWidth = 458;
	public static final short[] sideOffsets = {143,  83, 10, 5};
	public static short[] bannerOffsets = {213, 192, 130, 46};
	public static final short[] trailOffsets = {168, 115, 52, 20};
	public static final short[] ringColors = {254, 228, 185, 78};
	public static short[][] tableData;
	public final static short[] spanWeights = {(short) 42, (short) 115, (short)
			184, (short) 209};
	public final static short[] edgeWeights = {(short) 204, (short) 168, (short)
			130, (short) 38};
	public final static short[] steps = {(short) 0, (short) 82, (short) 149,
			(short) 200};
	public final static short[] stepsAlt = {(short) 252, (short) 228, (short)
			185, (short) 75};
	public static short offsetX;
	public static int offsetBase = 230;
}
