/*
 * Mutable integer point; set replaces both coordinates in one call.
 */
package unnamed;

public class Gunner
{
    public int x;
    public int y;

    public void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
