/*
 * Represents one sprite frame: its placement, its source region in a shared image and its frame
 * metadata. readFrame fills a sprite from a ten-value record, and draw renders that region with
 * flip flags. Static helpers flip row-major pixel arrays of ints or bytes in place. Bit 2 flips
 * horizontally and bit 1 flips vertically. convertAll replaces non-animated sprites with
 * TintedLayer wrappers produced by createState.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite extends Node {

    /**
     * Maps flip type 0 to 3 onto bit 14, bit 13 or both bits of a short.
     */
    static final short[] flipTable = {0, 1 << 14, 1 << 13, 3 << 13};
    public short x;
    public short y;
    public short width;
    public short height;
    public short frameX;
    public short frameY;
    public short frameIndex;
    public short frameDelay;
    public byte flipFlag;
    short srcX;
    short srcY;
    private static int seed = 55524;
    Image image;

    /**
     * Copies placement and frame metadata only; srcX, srcY and image are left unchanged on the
     * target.
     */
    void copyTo(Sprite target) {
        target.x = this.x;
        target.y = this.y;
        target.width = this.width;
        target.height = this.height;
        target.frameX = this.frameX;
        target.frameY = this.frameY;
        target.frameIndex = this.frameIndex;
        target.frameDelay = this.frameDelay;
        target.flipFlag = this.flipFlag;
    }

    /**
     * A horizontal flip mirrors the sprite around the origin. x = 4 and width = 10 span 4..14, and
     * the result -14 spans -14..-4.
     */
    public int getDrawX(int flip) {
        return (flip & 2) == 0 ? (int) x : -(x + width);
    }

    public int getDrawY(int flip) {
        return (flip & 1) == 0 ? (int) y : -(y + height);
    }

    /**
     * Data is row-major, width × height. Flipping both axes equals reversing the whole array, so
     * type 3 takes one reversal pass instead of two.
     */
    static void transformInts(int[] data, int width, int height, int flipType) {
        if (flipType == 3) {
            mirrorInts(data, width, height);
        } else {
            if ((flipType & 2) != 0) {
                flipRowsInts(data, width, height);
            }
            if ((flipType & 1) != 0) {
                flipColumnsInts(data, width, height);
            }
        }
    }

    static void mirrorInts(int[] data, int width, int height) {
        int last = data.length - 1;
        for (int i = 0; i < last; last--) {
            int tempA = data[i];
            data[i] = data[last];
            data[last] = tempA;
            i++;
        }
    }

    /**
     * Reverses each row in place; for odd widths the middle pixel stays. With width 5, j = 2 swaps
     * columns 0↔4 and 1↔3.
     */
    static void flipRowsInts(int[] data, int width, int height) {
        int start = 0;
        for (int y = 0; y < height; y++) {
            int left = start;
            int right = start + width - 1;
            int j = width >>> 1;
            for (int x = 0; x < j; x++) {
                int tempA = data[left];
                data[left] = data[right];
                data[right] = tempA;
                left++;
                right--;
            }

            start += width;
        }
    }

    /**
     * Swaps the top and bottom pixels of each column, stepping by width, until the two pointers
     * meet in the middle row.
     */
    static void flipColumnsInts(int[] data, int width, int height) {
        int col = 0;
        while (col < width) {
            int top = col;
            int bottom = col + width * (height - 1);
            for (int half = height >>> 1, i = 0; i < half; i++) {
                int steel = data[top];
                data[top] = data[bottom];
                data[bottom] = steel;
                top += width;
                bottom -= width;
            }

            col++;
        }
    }

    /**
     * Byte-array counterpart of transformInts, with the same flip bits and the same row-major
     * layout.
     */
    static void transformBytes(byte[] data, int width, int height, int flipType) {
        if (flipType == 3) {
            mirrorBytes(data, width, height);
        } else {
            if ((flipType & 2) != 0) {
                flipRowsBytes(data, width, height);
            }
            if ((flipType & 1) != 0) {
                flipColumnsBytes(data, width, height);
            }
        }
    }

    static void mirrorBytes(byte[] data, int width, int height) {
        int last = data.length - 1;
        for (int i = 0; i < last; last--) {
            byte temp = data[i];
            data[i] = data[last];
            data[last] = temp;
            i++;
        }
    }

    static void flipRowsBytes(byte[] data, int width, int height) {
        int row = 0;
        int start = 0;
        while (row < height) {
            int left = start;
            int right = start + width - 1;
            int col = width >>> 1;
            int i = 0;
            while (i < col) {
                byte temp = data[left];
                data[left] = data[right];
                data[right] = temp;
                left++;
                right--;
                i++;
            }
            start += width;
            row++;
        }
    }

    static void flipColumnsBytes(byte[] data, int width, int height) {
        int col = 0;
        while (col < width) {
            int top = col;
            int bottom = col + width * (height - 1);
            for (int half = height >>> 1, i = 0; i < half; i++) {
                byte steel = data[top];
                data[top] = data[bottom];
                data[bottom] = steel;
                top += width;
                bottom -= width;
            }

            col++;
        }
    }

    public void draw(Graphics g, int px, int py, int flags) {
        // The offsets mirror the frame as getDrawX and getDrawY do. The flags also go to
        // drawRegion as a MIDP transform: 2 is TRANS_MIRROR, 1 is TRANS_MIRROR_ROT180 (a vertical
        // flip) and 3 is TRANS_ROT180. Anchor 20 is TOP | LEFT.
        int x = px + ((flags & 2) == 0 ? (int) this.x : -(this.x + this.width));
        int y = py + ((flags & 1) == 0 ? (int) this.y : -(this.y + this.height));
        int width = this.width;
        int height = this.height;
        int srcX = this.srcX;
        int srcY = this.srcY;
        // Frames with zero or negative size are skipped, because drawRegion rejects them.
        if (width > 0 && height > 0) {
            g.drawRegion(image, srcX, srcY, width, height, flags, x, y, 20);
        }
    }

    /**
     * One image is loaded and shared by every sprite in the array.
     */
    static void loadImages(Sprite[] sprites, int param, byte[] pack, DataInputStream in) {
        Image loaded = ResourceLoader.loadImage(param, pack);
        for (int i = 0; i < sprites.length; i++) {
            sprites[i].image = loaded;
        }
    }

    /**
     * The record holds x, y, srcX, srcY, width, height, frameX, frameY, a packed field and
     * frameDelay. The packed element 8 keeps the frame index in its low 15 bits and a flip flag in
     * the top bit, so 0x8005 gives index 5 with flipFlag 1.
     */
    void readFrame(short[] data) {
        this.x = data[0];
        this.y = data[1];
        this.srcX = data[2];
        this.srcY = data[3];
        this.width = data[4];
        this.height = data[5];
        this.frameX = data[6];
        this.frameY = data[7];
        this.frameIndex = (short) (data[8] & 32767);
        this.frameDelay = data[9];
        this.flipFlag = (byte) ((data[8] & 0xFFFF) >>> 15);
    }

    /**
     * Calls the loader's checkpoint, then wraps this sprite in a TintedLayer.
     */
    public Sprite createState() {
        ResourceLoader.checkpoint();
        return new TintedLayer(this);
    }

    public boolean isAnimated() {
        return false;
    }

    public void onFrame(int counter) {
    }

    /**
     * Only the first element is tested. If it reports not animated, every sprite is replaced by
     * its createState result. An empty array is left as is.
     */
    public static void convertAll(Sprite[] sprites) {
        if (!(sprites.length <= 0 || sprites[0].isAnimated())) {
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = sprites[i].createState();
            }
        }
    }

    Sprite() {}
}
