/*
 * Tracks frame timing. Each tick records the gap in milliseconds since the previous tick. Once
 * more than the interval has passed since the window began, tick computes an average rate over
 * that window and starts a new window. The constructor sets a one-second interval and resets.
 */
package unnamed;

public class FpsCounter {

  private int interval;

  private int frameCount;

  private long lastCount, beg;

  private long end;

  private int TIME = 1000;

  private int fps;

  private int frameTime = 0;

  private int everagefps = 0;

  public boolean isShow = false;

  public FpsCounter()

  {

    this.setInterval(1);

    this.reset();

  }

  public void reset()

  {

    this.frameCount = 0;

    this.beg = this.lastCount = System.currentTimeMillis();

    end = 0;

    isShow = false;

  }

  public void setInterval(int interval)

  {

    // The interval is given in seconds and stored in milliseconds, so setInterval(1) yields 1000.
    this.interval = TIME * interval;

  }

  /**
   * @return milliseconds between the last two ticks
   */

  public int getFps()

  {

    return fps;

  }

  public void tick()

  {

    final long time = System.currentTimeMillis();

    frameCount++;



    end = time - beg;



    if (end > this.interval)

    {

      end = time - beg;

      if (end > 0) {

        // The rate is frames times 1000 over the elapsed ms. For example, 30 frames over 1500 ms
        // gives 20.
        everagefps = (int) (this.frameCount * TIME / end);

      }

      frameCount = 0;

      this.beg = time;

    }

    fps = (int) (time - this.lastCount);

    frameTime = fps;

    lastCount = time;

  }

}
