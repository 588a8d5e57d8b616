/*
 * Holds a group of animated sprites, each with a bounding box, along with counters for hits,
 * bonuses, misses and turns and a stock table indexed by frame. allocate must run before init, and
 * the count field must be set before init, because init sizes remaining and active from that field
 * and sets each box from frame 0 of its sequence. paint draws only entries flagged active.
 * advanceCursor and pickFrame share the cursor. release drops all of the arrays.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class SpriteGroup implements SequenceListener {

    /**
     * pauseCounter starts at 5, so the first held sequence in updateStates resumes on its second
     * held update; after that it takes seven.
     */
    void init() {
        remaining = new short[count];
        active = new boolean[count];

        if (baseSequence != null) {
            baseBox = new Rect();
            baseBox.setBounds(0, 0, baseSequence.getWidth(0), baseSequence.getHeight(0));
        }
        if (sequences != null) {
            for (int i = 0; i < sequences.length; i++) {
                boxes[i].setBounds(0, 0, sequences[i].getWidth(0), sequences[i].getHeight(0));
            }
        }
        hitStreak = 0;
        hitBonuses = 0;
        misses = 0;
        pauseCounter = 5;
    }

    public void setListener(UnitListener l) {
        listener = l;
    }

    /**
     * When sequence 0 is before its third-to-last part, it is paused and advanced only when
     * pauseCounter passes 6. A sequence matching type advances with 2, and all others advance with
     * 0.
     */
    void updateStates(int x, int type) {
        for (int i = 0; i < sequences.length; i++) {
            if (sequences[i].sequence == 0) {
                if (sequences[i].frame >= sequences[i].groups[0].partCount - 2) {
                    sequences[i].advance(0);
                } else {
                    sequences[i].pause();
                    pauseCounter++;
                    if (pauseCounter > 6) {
                        pauseCounter = 0;
                        sequences[i].resume();
                        sequences[i].advance(0);
                    }
                }
            } else if (sequences[i].sequence == type) {
                sequences[i].advance(2);
            } else {
                sequences[i].advance(0);
            }
        }
    }

    /**
     * The group listens to every sequence it sets, and the slot index is passed as the direction.
     */
    void setSequence(int index, int sequence, int[] frames, int flags) {
        sequences[index].initFromArray(sequence, frames, flags);
        sequences[index].setListener(this);
        sequences[index].setDirection(index);
    }

    /**
     * The count parameter sizes only these arrays; the count field is separate.
     */
    void allocate(int count) {
        sequences = new AnimatedSprite[count];
        boxes = new Rect[count];
        for (int i = 0; i < count; i++) {
            sequences[i] = new AnimatedSprite();
            boxes[i] = new Rect();
        }
    }

    void paint(Graphics g, int x, int y) {
        for (int i = 0; i < sequences.length; i++) {
            if (active[i]) {
                sequences[i].paint(g, boxes[i].x + x, boxes[i].y + y);
            }
        }
    }

    /**
     * Counts the leading entries of shotUnlockLevels that do not exceed currentLevel, stopping at
     * the first higher one. Levels {0,0,2,5} at level 2 give 3 entries copied from shotStock.
     */
    public void loadFrameTable() {
        int count;
        for (count = 0; count < GameTables.shotUnlockLevels.length; count++) {
            if (GameTables.shotUnlockLevels[count] > GameCanvas.currentLevel) {
                break;
            }
        }
        frameTable = new byte[count];
        for (int i = 0; i < frameTable.length; i++) {
            frameTable[i] = GameTables.shotStock[i];
        }
    }

    /**
     * Searches from the highest index down to 1 and takes one from the first stock above zero;
     * index 0 is never decremented and is the fallback. With {9,0,2,1}, flag 0 and cursor 3, index
     * 3 is skipped and 2 is taken.
     */
    public byte pickFrame(byte flag) {
        frameIndex = -1;
        for (int i = frameTable.length - 1; i > 0; i--) {
            if (flag == 0 && i == 3 && cursor == 3) {
                continue;
            }
            if (frameTable[i] > 0) {
                frameTable[i]--;
                frameIndex = (byte) i;
                break;
            }
        }
        if (frameIndex == -1) {
            frameIndex = 0;
        }
        return frameIndex;
    }

    /**
     * With a count of 0 this returns true.
     */
    public boolean isDefeated() {
        for (int i = 0; i < count; i++) {
            if (remaining[i] > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Moves to the next active entry, wrapping around. If none is active it stops after one loop
     * at the position it started from. With count 4, cursor 1 and only entry 0 active, it checks 2
     * and 3 and stops at 0.
     */
    public void advanceCursor() {
        cursor++;
        if (cursor == count) {
            cursor = 0;
        }
        byte orig = cursor;
        while (true) {
            if (active[cursor] == true) {
                break;
            }
            cursor++;
            cursor %= count;
            if (orig == cursor) {
                break;
            }
        }
    }

    public void countTurn() {
        turns++;
    }

    /**
     * Every third consecutive hit adds one bonus and restarts the streak.
     */
    public void countHit() {
        hitStreak++;
        if (hitStreak == 3) {
            hitBonuses++;
            hitStreak = 0;
        }
    }

    public void countMiss() {
        misses++;
    }

    public void resetHitStreak() {
        hitStreak = 0;
    }

    void release() {
        if (baseSequence != null) {
            baseSequence.clear();
            baseSequence = null;
        }
        if (baseBox != null) {
            baseBox = null;
        }
        if (sequences != null) {
            for (int i = 0; i < sequences.length; i++) {
                sequences[i].clear();
                sequences[i] = null;
            }
            sequences = null;
        }
        if (boxes != null) {
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = null;
            }
            boxes = null;
        }
        remaining = null;
        active = null;
    }

    public Rect baseBox;
    public Rect[] boxes;
    public byte frameIndex;
    public boolean[] active;
    public byte[] frameTable;

    AnimatedSprite baseSequence;
    AnimatedSprite[] sequences;

    boolean finished;

    UnitListener listener;
    short[] remaining;

    byte cursor;
    byte pauseCounter;
    byte count;
    byte misses;
    byte spare;
    byte turns;
    byte hitStreak;
    byte hitBonuses;

}
