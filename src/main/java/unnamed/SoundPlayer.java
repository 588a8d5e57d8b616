/*
 * Sound slots addressed by index: load a resource, ask whether it is loaded or playing, play,
 * stop, and switch output on or off.
 */
package unnamed;

public interface SoundPlayer {

    public boolean isLoaded(int index);

    public void load(int index, int resId, int loopCount, int priority);

    public boolean isPlaying(int index);

    public void play(int x, int index);

    public void stop(int x);

    public void setEnabled(boolean enabled);
}
