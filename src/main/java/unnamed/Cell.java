/*
 * Plain data record with short x and y, a rect index, a flip flag and a byte frame index.
 */
package unnamed;

public class Cell
{
    public short x;
    public short y;
    public short rectIndex;
    public boolean flipped;
    public byte frameIndex;
}
