/*
 * Buffers pointer input in a fixed ring of 20 reusable event slots held in static state.
 * postPointer removes the canvas offset, filters and clamps coordinates against the viewport, and
 * normalizes each key's press, drag and release sequence before calling enqueue. enqueue also
 * records each key's last position, time and down state. poll copies the oldest event into the
 * last* fields for the getters. Queue fields are guarded by stateLock and viewport fields by
 * configLock, and initState must run before postPointer because it allocates the per-key arrays.
 */
package unnamed;

public final class EventQueue
{
  private static final Object stateLock = new Object();
  private static final Object configLock = new Object();
  private static boolean enabled;
  private static int viewX;
  private static int viewY;
  private static int viewWidth;
  private static int viewHeight;
  private static int requestedWidth;
  private static int requestedHeight;
  private static final long startTime = System.currentTimeMillis();
  private static int readIndex;
  private static int writeIndex;
  private static QueuedEvent[] events;
  private static boolean[] keyDown;
  private static long[] downTimes;
  private static int[] keyX;
  private static int[] keyY;
  private static long[] keyTimes;
  private static boolean[] keyHeld;
  private static boolean pointerEnabled;
  private static boolean paused;
  private static boolean suspended;
  private static int offsetX;
  private static int offsetY;
  private static int queueSize;
  private static int lastX;
  private static int lastY;
  private static byte lastType;
  private static long lastTime;
  private static byte lastKey;

  private EventQueue()
  {
  }

  /**
   * Enabling allocates the 20 slot objects once and resets the indices; disabling drops the array,
   * so enqueue and poll do nothing until it is enabled again. The result is true in every case.
   */
  public static boolean setEnabled(boolean enabledValue)
  {
    synchronized (stateLock)
    {
      if (enabled != enabledValue)
      {
        enabled = enabledValue;
        if (enabledValue)
        {
          events = new QueuedEvent[20];
          for (int i = events.length - 1; i >= 0; --i)
          {
            events[i] = new QueuedEvent(null);
          }
          clearQueue();
        }
        else
        {
          events = null;
          queueSize = 0;
        }
      }
    }
    return true;
  }

  public static boolean isEnabled()
  {
    return enabled;
  }

  /**
   * A negative requested size means the view follows the screen, so the screen size is read again
   * here.
   */
  public static void updateViewport()
  {
    if ((requestedWidth < 0) || (requestedHeight < 0))
      setViewport(viewX, viewY, requestedWidth, requestedHeight);
    setOffset(BaseCanvas.canvas.getOffsetX(), BaseCanvas.canvas.getOffsetY());
  }

  public static void setOffset(int x, int y)
  {
    offsetX = x;
    offsetY = y;
  }

  public static boolean setViewport(int x, int y, int w, int h)
  {
    synchronized (configLock)
    {
      requestedWidth = w;
      requestedHeight = h;
      viewX = x;
      viewY = y;
      if (w < 0)
      {
        viewWidth = BaseCanvas.canvas.getScreenWidth();
      }
      else
      {
        viewWidth = w;
      }
      if (h < 0)
      {
        viewHeight = BaseCanvas.canvas.getScreenHeight();
      }
      else
      {
        viewHeight = h;
      }
    }
    return true;
  }

  /**
   * Returns false without taking the lock when nothing is queued or input is paused. Stored times
   * are int offsets from startTime, so adding startTime back restores the time given to
   * postPointer.
   */
  public static boolean poll()
  {
    if ((queueSize <= 0) || (paused))
      return false;
    boolean result = false;
    synchronized (stateLock)
    {
      if (enabled)
      {
        QueuedEvent event = events[readIndex];
        lastX = event.x;
        lastY = event.y;
        lastType = event.type;
        lastTime = (startTime + event.time);
        lastKey = event.key;
        --queueSize;
        readIndex = ((readIndex + 1) % 20);
        result = true;
      }
    }
    return result;
  }

  public static void clearQueue()
  {
    synchronized (stateLock)
    {
      queueSize = 0;
      // writeIndex starts one slot behind because makeRoom advances it before each write, so the
      // first event lands in slot 0.
      writeIndex = 19;
      readIndex = 0;
      lastX = 0;
      lastY = 0;
      lastType = 0;
      lastTime = -1L;
    }
  }

  public static int getLastX()
  {
    return lastX;
  }

  public static int getLastY()
  {
    return lastY;
  }

  public static byte getLastType()
  {
    return lastType;
  }

  public static byte getLastKey()
  {
    return lastKey;
  }

  public static boolean negate(boolean value)
  {
    return !value;
  }

  /**
   * A requested size of -1 makes the viewport track the screen. The key arrays get one slot each,
   * so only key 0 is in range.
   */
  public static void initState()
  {
    requestedHeight = (requestedWidth = -1);
    viewWidth = BaseCanvas.canvas.getScreenWidth();
    viewHeight = BaseCanvas.canvas.getScreenHeight();
    downTimes = new long[1];
    keyX = new int[1];
    keyY = new int[1];
    keyTimes = new long[1];
    keyHeld = new boolean[1];
    keyDown = new boolean[1];
  }

  public static void postPointer(byte key, int x, int y, byte type, long time)
  {
    // While suspended, all input is ignored; when pointerEnabled is false, only key 0 gets
    // through.
    if ((suspended) || ((!pointerEnabled) && (key != 0)))
      return;
    x -= offsetX;
    y -= offsetY;
    boolean inside;
    synchronized (configLock)
    {
      if ((x < viewX) || (y < viewY) || (x >= viewX + viewWidth) || (y >= viewY + viewHeight))
      {
        inside = false;
        // A held key leaving the view is clamped to its edge and turned into a release.
        if ((!inside) && (keyDown[key]))
        {
          type = 3;
          if (x < viewX)
            x = viewX;
          else if (x >= viewX + viewWidth)
            x = viewX + viewWidth - 1;
          if (y < viewY)
            y = viewY;
          else if (y >= viewY + viewHeight)
            y = viewY + viewHeight - 1;
          inside = true;
        }
      }
      else
      {
        inside = true;
      }
    }
    if (!inside)
      return;
    // Types 1 and 2 leave the key down and type 3 releases it. While the key is up, a stray
    // release is dropped and a drag (2) becomes a press (1).
    if (!keyDown[key])
    {
      if (type == 3)
        return;
      if (type == 2)
        type = 1;
    }
    // A press that arrives while the key is already down first emits a release at the key's last
    // stored position and time.
    if ((type == 1) && (keyDown[key]))
      enqueue(key, keyX[key], keyY[key], (byte)3, keyTimes[key]);
    enqueue(key, x, y, type, time);
  }

  public static void setPaused(boolean value)
  {
    paused = value;
  }

  /**
   * Enqueues a release at the current time and last position for each key still down; enqueue then
   * clears its down flag.
   */
  public static void releaseHeldKeys()
  {
    long now = System.currentTimeMillis();
    for (int i = 0; i < keyDown.length; ++i)
      if (keyDown[i])
        enqueue((byte)i, keyX[i], keyY[i], (byte)3, now);
  }

  public static void setSuspended(boolean value)
  {
    suspended = value;
  }

  /**
   * The per-key state is updated even when the queue is disabled. x and y are narrowed to short.
   */
  private static void enqueue(byte key, int x, int y, byte type, long time)
  {
    synchronized (stateLock)
    {
      if (enabled)
      {
        makeRoom();
        ++queueSize;
        QueuedEvent event = events[writeIndex];
        event.x = ((short)x);
        event.y = ((short)y);
        event.type = type;
        event.key = key;
        event.time = (int)(time - startTime);
      }
    }
    keyDown[key] = ((type == 1) || (type == 2));
    keyX[key] = x;
    keyY[key] = y;
    keyTimes[key] = time;
  }

  // Advances the write slot; when the ring buffer is full, the oldest events are dropped.
  private static void makeRoom()
  {
    writeIndex = ((writeIndex + 1) % 20);
    if ((queueSize <= 0) || (writeIndex != readIndex))
      return;
    // One head event is normally dropped. A press followed directly by a release is dropped as a
    // pair (collapsed = 2). A press followed by anything else is swapped forward, so the event
    // after it is lost instead. A leading release is swapped past the dropped slots, so it is
    // never discarded.
    int collapsed = 1;
    int index = readIndex;
    byte type = events[index].type;
    int offset = 0;
    if (type == 3)
    {
      index = (index + 1) % 20;
      type = events[index].type;
      offset = 1;
    }
    if (type == 1)
    {
      int next = (index + 1) % 20;
      if (events[next].type == 3)
        collapsed = 2;
      else
        swap(index, next);
    }
    if (offset != 0)
    {
      if (collapsed == 2)
        index = (index + 1) % 20;
      swap(readIndex, index);
    }
    readIndex = (readIndex + collapsed) % 20;
    queueSize -= collapsed;
  }

  private static void swap(int a, int b)
  {
    QueuedEvent temp = events[a];
    events[a] = events[b];
    events[b] = temp;
  }
}
