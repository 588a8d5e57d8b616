/*
 * Plain data record of a short position, a byte type and key, and an int time.
 */
package unnamed;

public class QueuedEvent
{
    public short x;
    public short y;
    public byte type;
    public byte key;
    public int time;

    public QueuedEvent(QueuedEvent next)
    {
    }
}
