package unnamed;

public class Group
{
    public int partCount;
    public Part[] parts;
    /** The group's width. */
    public int pivotY;
    /** The group's height. */
    public int pivotX;
}
