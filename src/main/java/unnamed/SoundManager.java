package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Manages a fixed number of sound slots, each holding a Player, a loop count and a priority. load
 * fills a slot. play only queues a slot index in pendingIndex after a priority check. run, called
 * as a Runnable, starts the queued player and stops the active one first. Enabled state is read
 * from and written to the owner canvas's flags. Every method that changes shared state is
 * synchronized on the instance.
 */
public class SoundManager implements SoundPlayer, Runnable {

    /**
     * SOUND_COUNT sets the slot count, and -1 in pendingIndex or activeIndex means no slot. If the
     * tone player fails, the error is swallowed and tonePlayer stays null.
     */
    public SoundManager(BaseCanvas x, int SOUND_COUNT) {
        owner = x;
        pendingIndex = -1;
        activeIndex = -1;

        channelCount = SOUND_COUNT;
        loopCounts = new int[SOUND_COUNT];
        priorities = new int[SOUND_COUNT];

        players = new Player[SOUND_COUNT];

        try {
            byte[] toneData = getDefaultTone();
            tonePlayer = createPlayer(toneData, 0, toneData.length, mimeType(defaultToneType()));
            tonePlayer.realize();
            tonePlayer.prefetch();
        } catch (Throwable _) {
        }
        x.soundManager = this;
    }

    /**
     * The closed flag makes later calls do nothing. release(-1) stops and closes every slot.
     */
    public synchronized void shutdown() {
        if (closed) {
            return;
        }
        closed = true;
        release(-1);
        if (tonePlayer != null) {
            tonePlayer.close();
        }
    }

    /**
     * syncSettings(false) runs before the flags are read. hasOverride then decides whether
     * overrideOn or defaultOn applies.
     */
    public boolean isEnabled() {
        owner.syncSettings(false);
        if (closed || (owner.hasOverride ? owner.overrideOn : owner.defaultOn) != true) {
            return false;
        }
        return true;
    }

    /**
     * While an override is active, only overrideOn changes and playback is left running. Otherwise
     * playback stops, defaultOn is set, and syncSettings(true) is called.
     */
    public void setEnabled(boolean enabled) {

        if (isEnabled() == enabled) {
            return;
        }
        if (owner.hasOverride == true) {
            owner.overrideOn = enabled;
            return;
        }
        stop(-1);
        if (owner.hasOverride == true) {
            owner.overrideOn = enabled;
        } else {
            owner.defaultOn = enabled;
        }
        owner.syncSettings(true);
    }

    // Minimal single-note MIDI file.
    private static byte[] buildDefaultTone() {
        if (defaultToneData == null) {
            byte[] data = new byte[37];
            data[0] = (byte) 'M';
            data[1] = (byte) 'T';
            data[2] = (byte) 'h';
            data[3] = (byte) 'd';
            data[7] = 6;
            data[11] = 1;
            data[12] = 1;
            data[13] = 40;
            data[14] = (byte) 'M';
            data[15] = (byte) 'T';
            data[16] = (byte) 'r';
            data[17] = (byte) 'k';
            data[21] = 15;
            data[23] = (byte) 192;
            data[26] = (byte) 144;
            data[27] = 20;
            data[28] = 1;
            data[29] = (byte) 143;
            data[30] = 80;
            data[31] = 20;
            data[34] = (byte) 255;
            data[35] = 47;
            defaultToneData = data;
        }
        return defaultToneData;
    }

    private static byte[] getDefaultTone() {
        return buildDefaultTone();
    }

    private static byte defaultToneType() {
        return 0;
    }

    /**
     * Any code not listed, including the default tone's 0, falls back to audio/midi.
     */
    String mimeType(byte type) {
        return type == 1 ? "audio/x-wav" : type == 2 ? "audio/mpeg"
                : type == 3 ? "audio/amr" : type == 4 ? "audio/aac" : type == 5 ? "audio/basic"
                : type == 8 ? "audio/x-tone-seq" : type == 27 ? "audio/x-ms-wma" : "audio/midi";
    }

    private static void sleep(long ms) {
        BaseCanvas.delay((int)ms);
    }

    private static Player createPlayer(byte[] data, int offset, int length, String mime) throws IOException, MediaException {
        InputStream is = new ByteArrayInputStream(data);
        return javax.microedition.media.Manager.createPlayer(is, mime);
    }

    /**
     * Returns unchanged when sound is disabled or nothing is queued. pendingIndex is cleared
     * before starting, so play can queue another sound while this one runs. A failed prefetch or
     * start leaves no slot recorded as active.
     */
    public synchronized void run() {
        if (!isEnabled()) {
            return;
        }
        int next = pendingIndex;
        if (next < 0) {
            return;
        }
        if (activeIndex >= 0) {
            stop(0);
        }
        pendingIndex = -1;
        Player player = players[next];
        try {
            player.prefetch();
        } catch (Throwable e) {
            return;
        }
        try {
            // Rewinds so a replayed sound starts from the beginning; a failure here does not
            // prevent playback.
            player.setMediaTime(0L);
        } catch (Throwable _) {
        }
        try {
            player.setLoopCount(loopCounts[next]);
        } catch (Throwable _) {
        }
        VolumeControl vol = (VolumeControl) ((javax.microedition.media.Controllable) player).getControl("VolumeControl");
        if (vol != null) {
            // volume is 100, the top of the VolumeControl range of 0 to 100.
            vol.setLevel(volume);
        }
        try {
            player.start();
        } catch (Throwable e) {
            return;
        }
        activeIndex = next;
        activePlayer = player;
    }

    /**
     * Replaces any player already in the slot. Loop count and priority are stored even if creating
     * the player fails; that failure leaves the slot null, so play ignores it.
     */
    public synchronized void load(int index, int resId, int loopCount, int priority) {
        if (closed) {
            return;
        }
        if (players[index] != null) {
            release(index);
        }
        loopCounts[index] = loopCount;
        priorities[index] = priority;
        try {
            byte[] data = ResourceLoader.getBytes(resId);
            int offset = 0;
            int length = data.length;
            byte type = ResourceLoader.getFlag(resId);
            String mime = mimeType(type);
            players[index] = createPlayer(data, offset, length, mime);
            players[index].realize();
            players[index].prefetch();
        } catch (Throwable _) {
        }
    }

    /**
     * An index of -1 releases every slot. A slot that is active or queued is stopped before its
     * player is closed.
     */
    public synchronized void release(int index) {
        if (index == -1) {
            for (int i = 0; i < channelCount; i++) {
                release(i);
            }
        } else {
            if (activeIndex == index || pendingIndex == index) {
                stop(0);
            }
            if (players[index] != null) {
                players[index].close();
                players[index] = null;
            }
        }
    }

    /**
     * A request is dropped if the queued sound, or a started active sound, has a higher priority;
     * equal priority replaces it. With a queued priority of 3, a request of priority 2 is dropped
     * and one of priority 3 takes its place.
     */
    public synchronized void play(int x, int index) {
        if (!isEnabled()) {
            return;
        }
        if (players[index] == null) {
            return;
        }
        if (pendingIndex >= 0 && priorities[pendingIndex] > priorities[index]) {
            return;
        }
        int current = activeIndex;
        Player player = activePlayer;
        if (player != null && player.getState() == Player.STARTED
                && priorities[current] > priorities[index]) {
            return;
        }
        pendingIndex = index;
    }

    /**
     * Waits 25 ms after stopping a started player, then clears both the queued and the active
     * index.
     */
    public synchronized void stop(int x) {
        if (activePlayer != null) {
            try {
                if (activePlayer.getState() == Player.STARTED) {
                    activePlayer.stop();
                    sleep(25L);
                }
            } catch (Throwable _) {
            }
            activePlayer = null;
        }
        pendingIndex = -1;
        activeIndex = -1;
    }

    public boolean isLoaded(int index) {
        return players[index] != null;
    }

    /**
     * An index of -1 asks whether any slot is playing.
     */
    public synchronized boolean isPlaying(int index) {
        if (index == -1) {
            for (int i = 0; i < channelCount; i++) {
                if (isPlaying(i)) {
                    return true;
                }
            }
            return false;
        }
        if (closed) {
            return false;
        }
        Player player = players[index];
        return player != null && player.getState() == Player.STARTED;
    }

    /**
     * Returns true when no tone player exists.
     */
    synchronized boolean startTone() {
        if (tonePlayer == null) {
            return true;
        }
        boolean started = false;
        try {
            tonePlayer.start();
            started = tonePlayer.getState() == Player.STARTED;
        } catch (Throwable _) {
        }
        return started;
    }

    private static byte[] defaultToneData;

    private BaseCanvas owner;
    private volatile boolean closed;
    private int channelCount;
    private Player[] players;
    private int pendingIndex;
    private int activeIndex;
    private int[] loopCounts;
    private int[] priorities;
    private int volume = 100;
    private Player tonePlayer;
    private int emptyIndex = -1;
    private int idleIndex = -1;
    private Player activePlayer;
}
