/*
 * Holds one image and its size as shorts. load first clears the fields, reads the resource bytes,
 * passes them through BaseCanvas.prepareData and then builds the image. On failure it returns
 * false and leaves the fields as destroy set them.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class CachedImage {
    public Image image;
    public short width;
    public short height;

    public CachedImage() {
        destroy();
    }

    public void destroy() {
        image = null;
        width = 0;
        height = 0;
    }

	public boolean load(int resourceId, Object resourceRename) {
		destroy();

		byte[] data = ResourceLoader.readBytes(resourceId);
		BaseCanvas.prepareData(data);

		image = ResourceLoader.loadImage(resourceId, data);

        if (image != null) {
            width = (short)image.getWidth();
            height = (short)image.getHeight();
            return true;
        }
        return false;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
