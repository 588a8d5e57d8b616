/*
 * Plain data holder for a scroll offset and a margin, each as integer x and y.
 */
package unnamed;

public class CameraView
{
    public int scrollX;
    public int scrollY;
    public int marginX;
    public int marginY;
}
