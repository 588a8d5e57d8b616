/*
 * Draws a rectangular region of a cached image at a screen point after clipping the source
 * rectangle to the image's bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteRenderer {
    private int width;
    private int height;

    public SpriteRenderer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void drawSprite(Graphics graphics, CachedImage unit, int x, int y, int spriteColOffset,
            int spriteRowOffset, int cellWidth, int cellHeight, int transform, int anchor) {
        // Negative offsets are raised to 0 and the cell shrunk to fit. An offset of 90 with width
        // 20 on a 100-px image leaves width 10.
        if (spriteColOffset < 0) {
            spriteColOffset = 0;
        }
        if (spriteRowOffset < 0) {
            spriteRowOffset = 0;
        }
        if (spriteColOffset + cellWidth > unit.image.getWidth()) {
            cellWidth = unit.image.getWidth() - spriteColOffset;
        }
        if (spriteRowOffset + cellHeight > unit.image.getHeight()) {
            cellHeight = unit.image.getHeight() - spriteRowOffset;
        }
        try {
            // Anchor 20 is TOP|LEFT, so x and y give the top-left of the drawn region.
            graphics.drawRegion(unit.image, spriteColOffset, spriteRowOffset,
                    cellWidth, cellHeight, transform, x, y, 20);
        } catch (Exception exception) {
            // drawRegion can still throw, for example when the clipped size is zero or negative.
            // The failure is caught and the offsets printed.
            System.out.println(new StringBuffer("imgX : ").append(spriteColOffset).append(" imgY: ").append(spriteRowOffset)
                .append("  screenX  : ").append(x).append("  screenY: ").append(y).toString());
        }
    }
}
