/*
 * Plain data record of a cell count, size, offset, an array of Cell records and two flags.
 */
package unnamed;

public class Part
{
    public int cellCount;
    public int width;
    public int height;
    public int offsetX;
    public int offsetY;
    public Cell[] cells;
    public boolean skip;
    public boolean hasEvent;
}
