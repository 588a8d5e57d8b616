/*
 * Copies a sprite's frame region into an ARGB int array and draws it with an alpha value that
 * onFrame sets. drawLayer reapplies the flip and the alpha only when they differ from what was
 * last applied, then draws the pixels. An alpha of 0 skips drawing entirely. On the first alpha
 * change, splitAlpha picks one of two modes. An image with partial alpha keeps its original alpha
 * in alphaBytes and scales it. Any other image becomes opaque pixels plus a transparent marker
 * colour and is updated by XOR of the top byte.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class TintedLayer extends Sprite {

    private TintedLayer() {
    }

    TintedLayer(Sprite x) {
        x.copyTo(this);
        copyPixels(x);
    }

    /**
     * The buffer is sized from this object's width and height, which is why the constructor calls
     * copyTo first.
     */
    private void copyPixels(Sprite x) {
        ResourceLoader.checkpoint();
        int size = width * height;
        pixels = new int[size];

        Image img = x.image;
        BaseCanvas.copyRegion(img, pixels, 0, width, x.srcX, x.srcY, width, height);
    }

    /**
     * An alpha byte of -1 means 0xFF, full opacity. The first time alpha changes, an opaque alpha
     * needs no work. Any other value triggers splitAlpha, and lastAlpha is then set to -1 because
     * every non-marker pixel now carries alpha 0xFF.
     */
    private void applyAlpha() {
        if (alpha == 0) {
            return;
        }
        if (lastAlpha == 0) {
            if ((alpha & 0xFF) == 0xFF) {
                return;
            }
            splitAlpha();
            lastAlpha = -1;
        }
        if (alphaBytes != null) {
            // Multiplying the stored alpha by (alpha+1)<<16 and masking the top byte gives
            // stored*(alpha+1)/256. A stored 200 with alpha 127 gives 25600<<16 = 0x64000000,
            // which is 100.
            int black = (alpha & 0xFF) + 1 << 16;
            for (int i = pixels.length - 1; i >= 0; i--) {
                pixels[i] = (alphaBytes[i] & 0xFF) * black & 0xFF000000 | pixels[i] & 0xFFFFFF;
            }
        } else {
            // Every non-marker pixel has lastAlpha in its top byte, so XOR with the difference
            // turns it into alpha. Going from 0xFF to 0x80 uses a delta of 0x7F.
            int delta = (alpha ^ lastAlpha) << 24;
            // 0xFF00FF marks fully transparent pixels
            for (int i = pixels.length - 1; i >= 0; i--) {
                if (pixels[i] != 0xFF00FF) {
                    pixels[i] ^= delta;
                }
            }
        }
        lastAlpha = alpha;
    }

    /**
     * Any alpha strictly between 0 and 255 means the original alpha is kept in alphaBytes.
     * Otherwise each pixel becomes fully opaque or the 0xFF00FF marker with zero alpha.
     */
    private void splitAlpha() {
        boolean hasFullAlpha = false;
        for (int i = pixels.length - 1; i >= 0; i--) {
            int a = pixels[i] >>> 24;
            if (a != 0 && a < 0xFF) {
                hasFullAlpha = true;
                break;
            }
        }
        if (hasFullAlpha) {
            alphaBytes = new byte[pixels.length];
            for (int i2 = alphaBytes.length - 1; i2 >= 0; i2--) {
                alphaBytes[i2] = (byte) (pixels[i2] >>> 24);
            }
        } else {
            for (int i2 = pixels.length - 1; i2 >= 0; i2--) {
                int p = pixels[i2];
                if ((p & 0xFF000000) != 0) {
                    pixels[i2] = 0xFF000000 | p & 0xFFFFFF;
                } else {
                    pixels[i2] = 0xFF00FF;
                }
            }
        }
    }

    /**
     * Returning at alpha 0 also skips the flip and alpha updates until the layer is visible again.
     */
    public void draw(Graphics g, int x, int y, int frame) {
        if (alpha == 0) {
            return;
        }
        int dx = getDrawX(frame);
        int dy = getDrawY(frame);
        drawLayer(g, x + dx, y + dy, frame);
    }

    private void drawLayer(Graphics g, int x, int y, int frame) {
        if (flipMask != frame) {
            updateFlip(frame);
        }
        if (alpha != lastAlpha) {
            applyAlpha();
        }
        BaseCanvas.drawPixels(g, pixels, 0, width, x, y, width, height, true);
    }

    /**
     * The value is cut to a byte, so 255 becomes -1, which means full opacity.
     */
    public void onFrame(int v) {
        alpha = (byte) v;
    }

    /**
     * Returns this object rather than a copy, so every caller shares its pixels and alpha.
     */
    public Sprite createState() {
        return this;
    }

    /**
     * The old and new flips are XORed and passed to the transform. alphaBytes receives the same
     * transform so it stays aligned with pixels.
     */
    private void updateFlip(int frame) {
        Sprite.transformInts(pixels, width, height, flipMask ^ frame);
        if (alphaBytes != null) {
            Sprite.transformBytes(alphaBytes, width, height, flipMask ^ frame);
        }
        flipMask = (byte) frame;
    }

    public final boolean isAnimated() {
        return true;
    }

    private int[] pixels;
    private byte[] alphaBytes;
    private byte alpha = -1;
    private byte lastAlpha;
    private byte flipMask;
}
