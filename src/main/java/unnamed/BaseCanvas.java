/*
 * Runs the game on its own thread, which showNotify starts once. Each frame calls updateInput,
 * repaints and waits for the paint, runs the sound manager, then sleeps whatever is left of the
 * current scene's frame interval. Key events arrive on the UI thread; they are mapped to small
 * game codes and queued under the canvas lock, and processKeys drains the queue on the game thread
 * into SceneBase.manager. Pointer events go straight to EventQueue. Static cursors walk a resource
 * buffer and the saved-data buffers; loadData and saveData keep each save as the first record of
 * the record store "save" plus its id.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The full-screen canvas the game runs on: the game loop, key and pointer input,
 * the saved data and the read cursor over the loaded resource pack.
 */
public abstract class BaseCanvas extends Canvas implements Runnable
{
    /**
     * Set by the constructor to the last canvas built, so that static code can reach it.
     */
    public static BaseCanvas canvas;

    /** Resource read cursor (DataReader). */
    public static byte[] currentData;
    /**
     * Index of the byte readNextByte returns next; callers set currentData and this offset before
     * reading.
     */
    public static int currentOffset;

    /** Saved data: the loaded record and its read cursor, the buffer being written and its cursor. */
    public static byte[] savedData;
    /**
     * Advances through savedData as the read methods decode it.
     */
    public static int readOffset;
    /**
     * Must have room for everything written to it, or a write past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static byte[] saveBuffer;
    /**
     * Index of the next byte the write methods fill in saveBuffer.
     */
    public static int writeOffset;

    public SoundManager soundManager;
    public boolean hasOverride;
    public boolean overrideOn;
    public boolean defaultOn = true;

    private MIDlet midlet;
    private Thread loop;
    /**
     * Volatile because exit may run on another thread than the loop; the loop sees the change at
     * its next check.
     */
    private volatile boolean exited;
    private int elapsed;
    private TextTable texts;

    /** Key presses (code) and releases (-code) waiting for the game thread. */
    private final int[] keyQueue = new int[32];
    /**
     * Count of valid entries at the front of keyQueue, guarded by this canvas's monitor.
     */
    private int keyCount;
    /**
     * Indexed by mapped code (at most 29), true from a press until its release has been processed.
     */
    private final boolean[] keyHeld = new boolean[32];

    public BaseCanvas(MIDlet midlet)
    {
        this.midlet = midlet;
        canvas = this;
        setFullScreenMode(true);
        // Resets EventQueue before any input can reach it.
        EventQueue.initState();
        EventQueue.setViewport(0, 0, -1, -1);
    }

    public abstract void updateInput();

    public abstract void paintFrame(Graphics g);

    public void run()
    {
        // exited is only tested here, so a frame that has started always finishes before the loop
        // ends.
        while (!exited)
        {
            long start = System.currentTimeMillis();
            updateInput();
            repaint();
            // serviceRepaints blocks until paint has run, so paintFrame shows this frame's input
            // before sound runs and the wait is measured.
            serviceRepaints();
            if (soundManager != null)
            {
                soundManager.run();
            }
            // getScene also applies any pending scene switch, so the new scene's interval governs
            // this wait.
            SceneBase scene = SceneBase.manager == null ? null : SceneBase.manager.getScene();
            // With an interval of 80 and 30 ms spent, the wait is 50; with 95 ms spent it is -15
            // and becomes 1. Without a scene the budget is 10 ms.
            long wait = (scene == null ? 10 : scene.frameSettings.frameInterval) - (System.currentTimeMillis() - start);
            delay((int) (wait > 0 ? wait : 1));
            // Measured after the sleep, so it is the whole frame period, not only the work.
            elapsed = (int) (System.currentTimeMillis() - start);
        }
    }

    protected void paint(Graphics g)
    {
        paintFrame(g);
    }

    /** Milliseconds the last frame took. */
    public int getElapsed()
    {
        return elapsed;
    }

    /** Keeps the sound setting, which lives in hasOverride, overrideOn and defaultOn; nothing else is to be kept. */
    public void syncSettings(boolean store)
    {
    }

    public void onStateChange(int newState)
    {
        // Only state 1 pauses; any other state unpauses, which is why showNotify's 2 and 5 both
        // resume.
        EventQueue.setPaused(newState == 1);
    }

    public void showNotify()
    {
        // The thread is made once; later showNotify calls leave the running loop in place.
        if (loop == null)
        {
            loop = new Thread(this);
            loop.start();
        }
        onStateChange(2);
        onStateChange(5);
    }

    public void hideNotify()
    {
        onStateChange(1);
    }

    public void exit(int reason)
    {
        // Set before the MIDlet is destroyed so the loop stops after its current frame; sound is
        // shut down first.
        exited = true;
        if (soundManager != null)
        {
            soundManager.shutdown();
        }
        midlet.notifyDestroyed();
    }

    public void setMode(int mode)
    {
        onStateChange(mode);
    }

    public void resetState()
    {
        // Drops queued and held keys so a press from before the reset never reaches a scene
        // afterwards.
        clearKeys();
        EventQueue.clearQueue();
    }

    // ---- Keys ----

    int mapKey(int keyCode)
    {
        // Digits are tested before game actions, so 2, 4, 6 and 8 arrive as digit codes even where
        // the device maps them to directions. For example KEY_NUM5 (53) gives 16 + 53 - 48 = 21.
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9)
        {
            return 16 + keyCode - KEY_NUM0;
        }
        if (keyCode == KEY_POUND)
        {
            return 3;
        }
        // The raw codes the tests send as LEFT_SOFT (-6) and RIGHT_SOFT (-7).
        if (keyCode == -6)
        {
            return 27;
        }
        if (keyCode == -7)
        {
            return 29;
        }
        switch (getGameAction(keyCode))
        {
            case UP:
                return 1;
            case LEFT:
                return 2;
            case RIGHT:
                return 5;
            case DOWN:
                return 6;
            case FIRE:
                return 8;
        }
        // 0 means unmapped; keyPressed and keyReleased drop it.
        return 0;
    }

    private synchronized void queueKey(int code)
    {
        // Once 32 events wait, further ones are dropped until processKeys empties the queue.
        if (keyCount < keyQueue.length)
        {
            keyQueue[keyCount++] = code;
        }
    }

    protected void keyPressed(int keyCode)
    {
        int code = mapKey(keyCode);
        if (code != 0)
        {
            queueKey(code);
        }
    }

    protected void keyReleased(int keyCode)
    {
        int code = mapKey(keyCode);
        if (code != 0)
        {
            // Mapped codes are at least 1, so the sign alone tells a release from a press.
            queueKey(-code);
        }
    }

    /** Hands the queued presses and releases to the current scene, then the held keys. */
    public void processKeys()
    {
        int[] keys;
        // Copies the queue and empties it under the lock, then calls scenes without holding the
        // lock, so the UI thread can keep queuing meanwhile.
        synchronized (this)
        {
            keys = new int[keyCount];
            System.arraycopy(keyQueue, 0, keys, 0, keyCount);
            keyCount = 0;
        }
        // Must already be set by SceneManager.attachCanvas, or the first queued key throws
        // NullPointerException.
        SceneManager scenes = SceneBase.manager;
        boolean[] pressed = new boolean[keyHeld.length];
        for (int i = 0; i < keys.length; i++)
        {
            int code = keys[i] > 0 ? keys[i] : -keys[i];
            // For the queue [21, -21], the press sets keyHeld[21], calls onKeyPress and marks
            // pressed[21]; the release clears keyHeld[21] and calls handleKeyRelease. The loop
            // below still reports 21 as held through pressed.
            keyHeld[code] = keys[i] > 0;
            if (keys[i] > 0)
            {
                pressed[code] = true;
                scenes.onKeyPress(code);
            }
            else
            {
                scenes.handleKeyRelease(code);
            }
        }
        // a key held, or pressed and let go within this frame, counts as held for the frame
        for (int code = 0; code < keyHeld.length; code++)
        {
            if (keyHeld[code] || pressed[code])
            {
                scenes.onKeyHeld(code);
            }
        }
    }

    public synchronized void clearKeys()
    {
        keyCount = 0;
        for (int i = 0; i < keyHeld.length; i++)
        {
            keyHeld[i] = false;
        }
    }

    public boolean isKeyPressed(byte code)
    {
        // code indexes keyHeld directly, so it must be a mapped code below 32.
        return keyHeld[code];
    }

    // ---- Pointer ----

    protected void pointerPressed(int x, int y)
    {
        // The fourth argument is 1 for a press, 2 for a drag and 3 for a release, stamped with the
        // current time.
        EventQueue.postPointer((byte) 0, x, y, (byte) 1, System.currentTimeMillis());
    }

    protected void pointerDragged(int x, int y)
    {
        EventQueue.postPointer((byte) 0, x, y, (byte) 2, System.currentTimeMillis());
    }

    protected void pointerReleased(int x, int y)
    {
        EventQueue.postPointer((byte) 0, x, y, (byte) 3, System.currentTimeMillis());
    }

    public int getOffsetX()
    {
        return 0;
    }

    public int getOffsetY()
    {
        return 0;
    }

    public int getScreenWidth()
    {
        return getWidth();
    }

    public int getScreenHeight()
    {
        return getHeight();
    }

    // ---- Texts ----

    public void loadTextTable(int id)
    {
        // Replaces any earlier table; getString before the first load throws NullPointerException.
        texts = ResourceLoader.openTextTable(id);
    }

    public String getString(int id)
    {
        // TextTable.getText answers null for an id outside the table.
        return texts.getText(id);
    }

    // ---- Resource read cursor ----

    public static byte readNextByte()
    {
        // Each call advances the cursor by one byte, with no check beyond the array's own bounds.
        return currentData[currentOffset++];
    }

    public static boolean readNextBoolean()
    {
        // Any nonzero byte reads as true.
        return readNextByte() != 0;
    }

    /** Hook on an image's palette before the image is made from it; it leaves the palette as it is. */
    public static void prepareData(byte[] palette)
    {
    }

    // ---- Saved data ----

    public byte[] loadData(int id)
    {
        RecordStore store = null;
        try
        {
            // Opening with true creates the store when it is absent, so a first load finds no
            // records and returns null.
            store = RecordStore.openRecordStore("save" + id, true);
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        }
        catch (Exception e)
        {
            // Any failure also yields null, after the store is closed.
            closeStore(store);
            return null;
        }
    }

    public void saveData(int id, byte[] data)
    {
        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("save" + id, true);
            // The first save adds the store's first record and later saves overwrite record 1, so
            // each id holds a single record.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, data, 0, data.length);
            }
            else
            {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        }
        catch (Exception e)
        {
            closeStore(store);
            // A failed save is only printed; the caller is not told.
            System.out.println("save failed: " + e);
        }
    }

    /** Closes a store that an error left open. */
    private static void closeStore(RecordStore store)
    {
        try
        {
            if (store != null)
            {
                // Errors on close are swallowed, because the caller is already handling a failure.
                store.closeRecordStore();
            }
        }
        catch (Exception e)
        {
        }
    }

    public static void writeBoolean(boolean value)
    {
        // One byte, 1 or 0, which readBoolean reads back.
        saveBuffer[writeOffset++] = (byte) (value ? 1 : 0);
    }

    public static void writeInt(int value)
    {
        write(value, 4);
    }

    public static void writeLong(long value)
    {
        write(value, 8);
    }

    public static void writeString(String value)
    {
        // Only the low 16 bits of the length are written. "Hi" becomes 00 02 00 48 00 69, six
        // bytes in all.
        write(value.length(), 2);
        for (int i = 0; i < value.length(); i++)
        {
            write(value.charAt(i), 2);
        }
    }

    private static void write(long value, int bytes)
    {
        // Writes the low bytes of value, most significant first: write(0x1234, 4) gives 00 00 12
        // 34.
        for (int shift = (bytes - 1) * 8; shift >= 0; shift -= 8)
        {
            saveBuffer[writeOffset++] = (byte) (value >> shift);
        }
    }

    public static boolean readBoolean()
    {
        return savedData[readOffset++] != 0;
    }

    /** Saved ints are small counters kept in byte fields. */
    public static byte readInt()
    {
        return (byte) read(4);
    }

    public static long readLong()
    {
        return read(8);
    }

    public static String readString()
    {
        StringBuffer text = new StringBuffer();
        // Mirrors writeString: a 2-byte count, then that many 2-byte chars.
        for (int n = (int) read(2); n > 0; n--)
        {
            text.append((char) read(2));
        }
        return text.toString();
    }

    private static long read(int bytes)
    {
        long value = 0;
        for (int i = 0; i < bytes; i++)
        {
            // The & 0xFF stops sign extension. The bytes 00 00 01 FF give 511; without the mask,
            // FF would become -1 and the OR would set every bit.
            value = (value << 8) | (savedData[readOffset++] & 0xFF);
        }
        return value;
    }

    // ---- Helpers ----

    public static void appendInt(StringBuffer buffer, int value)
    {
        buffer.append(value);
    }

    public static void delay(int millis)
    {
        try
        {
            // An interrupt only ends the sleep early.
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    public static void drawCaret(Graphics g, int x, int y, int width, int height)
    {
        g.fillRect(x, y, width, height);
    }

    public static void copyRegion(Image image, int[] pixels, int offset, int scanLength, int x, int y, int width, int height)
    {
        image.getRGB(pixels, offset, scanLength, x, y, width, height);
    }

    public static void drawPixels(Graphics g, int[] pixels, int offset, int scanLength, int x, int y, int width, int height, boolean alpha)
    {
        g.drawRGB(pixels, offset, scanLength, x, y, width, height, alpha);
    }
}
