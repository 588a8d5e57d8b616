/*
 * Plain holder of parts, their count, and a width and height.
 */
package unnamed;

public class Group
{
    public int partCount;
    public Part[] parts;
    public int width;
    public int height;
}
