/*
 * Holds a label and elapsed milliseconds; reset restores both defaults.
 */
package unnamed;

public class TextState
{
  public String label = "";
  public long elapsedMillis = 0L;

  public void reset()
  {
    elapsedMillis = 0L;
    label = "";
  }
}
