/*
 * Callbacks for a sequence ending or a frame event, each naming a unit.
 */
package unnamed;

public interface SequenceListener {

    public abstract void onSequenceEnd(int sequence, byte unit);

    public abstract void onFrameEvent(int sequence, int frame, byte unit);
}
