/*
 * Loads a sprite layout from a binary stream and draws it through a SpriteRenderer. readData
 * builds a table of source rectangles per layer and a tree of groups, parts and cells. Each cell
 * names a layer, a rectangle in that layer and a position, and the same layer number picks the
 * image in frames. Images must be loaded with one of the load methods and readData must run before
 * paintParts, findLocation or getBottomOffset, because those index frames, rects and groups
 * directly. releaseData and releaseFrames drop this state, and the public shaking and shakeStep
 * fields turn painting into a falling animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Sprite2 implements Drawable
{

    /**
     * When true, paintParts moves each cell downward from its layout position, and resets itself
     * once the first cell reaches the floor line.
     */
    public boolean shaking = false;
    /**
     * Indexed by a cell's frameIndex, the same number that selects the layer in rects, so frame n
     * must be the image that layer n's rectangles are cut from.
     */
    public CachedImage[] frames;
    byte layerCount;
    int groupCount;
    /**
     * Source rectangles by layer, then by a cell's rectIndex.
     */
    Rect2[][] rects;
    public Group[] groups;
    /**
     * Created once per sprite; readData takes values from it one after another, so the order of
     * reads must match the data layout exactly.
     */
    DataReader reader;
    public int scale = 1;
    /**
     * Set from outside this class; each cell falls by this amount times 1, 2 or 3 per paint.
     */
    public int shakeStep=0;

    public Sprite2()
    {
        reader = new DataReader();
    }

    public void setSingleFrame(int imageId)
    {
        frames = new CachedImage[1];

        for (int i = 0; i < frames.length; i++)
        {
            frames[i] = new CachedImage();
        }

        frames[0].load(imageId, null);
    }

    public void loadFrames(int[] imageIds)
    {
        frames = new CachedImage[imageIds.length];

        for (int i = 0; i < imageIds.length; i++)
        {
            frames[i] = new CachedImage();
            frames[i].load(imageIds[i], null);
        }

    }

    /**
     * withoutId is compared with the array position i, not with the ids in imageIds; that slot
     * gets a CachedImage whose image is null, and nothing is loaded for it.
     */
    public void loadFramesExcept(int[] imageIds, int withoutId)
    {
        frames = new CachedImage[imageIds.length];

        for (int i = 0; i < imageIds.length; i++)
        {
            frames[i] = new CachedImage();
            
            if (i != withoutId)
            {
                frames[i].load(imageIds[i], null);
            }
            else
            {
                frames[i].image = null;
            }
        }
    }

    public void releaseFrames()
    {
        for (byte i = 0; frames != null && i < frames.length; i++)
        {
            if (frames[i] != null)
            {
                // Each image is destroyed before its reference is dropped.
                frames[i].destroy();
                frames[i] = null;
            }
        }

        if (frames != null)
        {
            frames = null;
        }
    }

    /**
     * After this both readData and a load method must run again before painting.
     */
    public void clear()
    {
        releaseData();
        releaseFrames();
    }

    public void releaseData()
    {
        int i = 0;
        int j = groupCount;

        if (groups != null)
        {
            for (i = 0; i < j; i++)
            {
                int k = groups[i].partCount;

                for (int l = 0; l < k; l++)
                {
                    if (groups[i].parts[l].cells != null)
                    {
                        groups[i].parts[l].cells = null;
                    }
                }

                groups[i].partCount = 0;

                if (groups[i].parts != null)
                {
                    groups[i].parts = null;
                }
            }

            groups = null;
        }

        if (rects != null)
        {
            for (i = 0; i < rects.length; i++)
            {
                if (rects[i] != null)
                {
                    rects[i] = null;
                }
            }

            rects = null;
        }

        // With groupCount at 0, getWidth and getHeight return 0 until readData runs again.
        groupCount = 0;
    }

    /**
     * Gives the height of group i, or 0 when i is outside 0..groupCount-1.
     */
    public int getHeight(int i)
    {
        int pivot = 0;

        if (i < groupCount && i >= 0)
        {
            pivot = groups[i].height;
        }

        return pivot;
    }

    public int getWidth(int i)
    {
        int pivot = 0;
        int index = i;

        if (index < groupCount && index >= 0)
        {
            pivot = groups[index].width;
        }

        return pivot;
    }

    /**
     * Reads in this order: a layer count byte; per layer a short and then 4-short rectangle
     * records; a group count; per group partCount, width, height; per part cellCount, width,
     * height, offsetX, offsetY; per cell x, y, rectIndex, a flip boolean and a layer byte.
     */
    public void readData(int sfpDataId)
    {
        ResourceLoader.getLength(sfpDataId);
        layerCount = reader.readByte();

        rects = new Rect2[layerCount][];

        for (int j = 0; j < layerCount; j++)
        {
            short cntr = reader.readShort();

            rects[j] = new Rect2[cntr];

            short readBuff[] = new short[4];

            // The array is sized by cntr, but only cntr >> 3 rectangles of 4 shorts (8 bytes) each
            // are read; for example, cntr 40 gives 5 rectangles, and the other 35 slots stay null.
            for (int i = 0; i < (cntr >> 3); i++)
            {

                for (int k = 0; k < 4; k++)
                {
                    short readBuffVal = reader.readShort();
                    readBuff[k] = readBuffVal;
                }

                rects[j][i] = new Rect2(readBuff[0], readBuff[1], readBuff[2], readBuff[3]);
            }

        }

        short groupCount1 = reader.readShort();
        groupCount = groupCount1;

        groups = new Group[groupCount1];

        for (int i = 0; i < groupCount1; i++)
        {
            short count2 = reader.readShort();
            short groupWidth = reader.readShort();
            short groupHeight = reader.readShort();
            groups[i] = new Group();
            groups[i].partCount = count2;
            groups[i].width = groupWidth;
            groups[i].height = groupHeight;

            Part[] parts = new Part[count2];
            groups[i].parts = parts;

            for (int j = 0; j < count2; j++)
            {
                short cellCount = reader.readShort();
                short width = reader.readShort();
                short height = reader.readShort();
                short offsetX = reader.readShort();
                short offsetY = reader.readShort();

                groups[i].parts[j] = new Part();

                groups[i].parts[j].cellCount = cellCount;
                groups[i].parts[j].width = width;
                groups[i].parts[j].height = height;
                groups[i].parts[j].offsetX = offsetX;
                groups[i].parts[j].offsetY = offsetY;

                Cell[] cells = new Cell[cellCount];
                groups[i].parts[j].cells = cells;
                Part part;
                Cell cell;

                for (int k = 0; k < cellCount; k++)
                {
                    part = groups[i].parts[j];
                    cell = new Cell();
                    cell.x = reader.readShort();
                    cell.y = reader.readShort();
                    cell.rectIndex = reader.readShort();
                    cell.flipped = reader.readBoolean();
                    cell.frameIndex = reader.readByte();
                    part.cells[k] = cell;

                }

            }

        }

    }

    public void paint(Graphics g, SpriteRenderer renderer, boolean setMirrorX, int groupNo, int partNo, int x, int y, int opacity)
    {
        int mirrorMode = 0;
        if (setMirrorX)
        {
            // Mode 2 is the horizontal mirror in paintParts; false gives mode 0.
            mirrorMode = 2;
        }
        paintParts(g, renderer, mirrorMode, groupNo, partNo, x, y, opacity);
    }

    /**
     * For each cell of the chosen part, looks up its rectangle in layer frameIndex, places it for
     * the mirror mode, then hands frame and rectangle to drawFrame.
     */
    public void paintParts(Graphics g, SpriteRenderer renderer, int mirrorMode, int groupNo, int partNo, int offsetX, int offsetY, int opacity)
    {
        int cellCount = 0;
        byte frameNo = 0;
        int centerOffsetX = 0;
        int centerOffsetY = 0;
        int absPosX = 0;
        int absPosY = 0;
        int posX = 0;
        int posY = 0;
        int overrideMirror = 0;

        int rmode = mirrorMode;
        int groupIndex = groupNo;
        int partIndex = partNo;

        // Returns without drawing when no data is loaded, groupIndex is negative or partIndex is
        // above the group's partCount.
        if (groups == null)
        {
            return;
        }
        if (groupIndex < 0 || partIndex > groups[groupIndex].partCount)
        {
            return;
        }

        Part prt = null;
        int rectIndex = 0;
        int rectBottom = 0;
        int rectTop = 0;
        int rectLeft = 0;
        int rectRight = 0;

        cellCount = groups[groupIndex].parts[partIndex].cellCount;

        for (int cellNo = 0; cellNo < cellCount; cellNo++)
        {
            prt = groups[groupIndex].parts[partIndex];

            posX = prt.cells[cellNo].x;
            posY = prt.cells[cellNo].y;

            rectIndex = prt.cells[cellNo].rectIndex;

            frameNo = prt.cells[cellNo].frameIndex;
            int partWidth = prt.width;

            // The rectangle's width and height are passed to the renderer as the right and bottom
            // bounds.
            rectRight = rects[frameNo][rectIndex].width;

            rectBottom = rects[frameNo][rectIndex].height;

            rectTop = rects[frameNo][rectIndex].top;

            absPosX = 0;
            absPosY = 0;
            // Mode 0 is unmirrored, 1 mirrors vertically inside the part height, 2 horizontally
            // inside the part width, 3 both; any other value leaves the position at 0,0.
            switch (rmode)
            {
                default:
                    break;

                case 0:
                    absPosX = posX + offsetX + groups[groupIndex].parts[partIndex].offsetX;
                    absPosY = posY + offsetY + groups[groupIndex].parts[partIndex].offsetY;
                    break;

                case 1:
                    absPosX = posX + offsetX + groups[groupIndex].parts[partIndex].offsetX;
                    // Example: part height 40, rect height 10, cell y 5, part offsetY 3, offsetY
                    // 200 gives 40 - 10 - 8 + 200 = 222.
                    absPosY = prt.height - rectBottom - (posY + groups[groupIndex].parts[partIndex].offsetY) + offsetY;
                    break;

                case 2:
                    // Example: offsetX 100, partWidth 50, cell x 10, rect width 15 gives 100 + (50
                    // - 25) = 125; in this mode the part's offsetX is not added.
                    absPosX = offsetX + (partWidth - (posX + rectRight));
                    absPosY = posY + offsetY + groups[groupIndex].parts[partIndex].offsetY;
                    break;

                case 3:
                    absPosX = offsetX + (partWidth - posX - rectRight) + groups[groupIndex].parts[partIndex].offsetX;
                    absPosY = prt.height - rectBottom - (posY + groups[groupIndex].parts[partIndex].offsetY) + offsetY;
                    break;
            }
            
            rectLeft = rects[frameNo][rectIndex].left;

            overrideMirror = rmode;

            // A flipped cell is drawn with mode 2 whatever mode was asked for, so vertical
            // mirroring is dropped for that cell.
            if (prt.cells[cellNo].flipped)
            {
                overrideMirror = 2;
            }

            frameNo += 0;


            if (!shaking)
            {
                drawFrame(g, renderer, frames[frameNo], overrideMirror, absPosX, absPosY, rectLeft, rectTop, rectRight, rectBottom, opacity);
            }
            else
            {
                // cells fall down at staggered speeds until they reach the floor line
                if ((absPosY + (shakeStep*(1 + cellNo%3))) < (GameCanvas.screenHeight-30))
                {
                    // Example: shakeStep 4 moves cells 0, 1 and 2 down by 4, 8 and 12, and cell 3
                    // by 4 again.
                    absPosY = absPosY + (shakeStep*(1 + (cellNo%3)));
                }
                else
                {
                    // The cell is clamped to the floor line, 30 pixels above the bottom of the
                    // screen.
                    absPosY = GameCanvas.screenHeight - 30;
                    // Only the first cell ends the animation; since shaking is checked again for
                    // each cell, the remaining cells in this same call are drawn at their unshaken
                    // positions.
                    if (cellNo == 0){
                    shaking = false;
                    shakeStep = 0;
                    }
                   
                }
                drawFrame(g, renderer, frames[frameNo], overrideMirror, absPosX, absPosY, rectLeft, rectTop, rectRight, rectBottom, opacity);
            }
        }

    }

    /**
     * Forwards to renderer.drawSprite, with the mirror mode moved after the rectangle bounds.
     */
    public void drawFrame(Graphics g, SpriteRenderer renderer, CachedImage frame, int mirrorMode, int absPosX, int absPosY, int left, int top, int right, int bottom, int opacity)
    {
        renderer.drawSprite(g, frame, absPosX, absPosY, left, top, right, bottom, mirrorMode, opacity);
    }

    /**
     * Scans the part's cells from last to first and uses the first whose rectIndex matches, so the
     * highest-indexed match wins. Width and height come from that cell's layer rectangle; x is
     * mirrored inside the part width when moveToRight is set, and the part's offsetX is not added.
     * When no cell matches, the new Rect is returned without any field set here.
     */
    public Rect findLocation(boolean moveToRight, int groupNo, int partNo, int rectIndex, int offsetX, int offsetY)
    {
        int groupIndex = groupNo;
        int partIndex = partNo;

        Rect location = new Rect();
        int rectNo = rectIndex;
        int partHeight = 0;
        int partWidth = 0;
        int i = groups[groupIndex].parts[partIndex].cellCount - 1;
        
        while (i >= 0)
        {
            if (groups[groupIndex].parts[partIndex].cells[i].rectIndex == rectNo)
            {
                byte frameNum = groups[groupIndex].parts[partIndex].cells[i].frameIndex;

                partWidth = groups[groupIndex].parts[partIndex].width;

                partHeight = groups[groupIndex].parts[partIndex].height;

                location.width = rects[frameNum][rectNo].width;

                location.height = rects[frameNum][rectNo].height;

                if (moveToRight)
                {
                    // Example: offsetX 100, partWidth 50, cell x 10, width 15 gives 125.
                    location.x = offsetX + (partWidth - groups[groupIndex].parts[partIndex].cells[i].x - location.width);
                }
                else
                {
                    location.x = offsetX + groups[groupIndex].parts[partIndex].cells[i].x;
                }
                location.y = groups[groupIndex].parts[partIndex].offsetY + groups[groupIndex].parts[partIndex].cells[i].y + offsetY;
                return location;
            }
            i--;
        }
        return location;
    }

    /**
     * Gives the part's offsetY plus the y of the highest-indexed cell that uses layer 0, or 0 when
     * no cell uses layer 0.
     */
    public int getBottomOffset(boolean moveToRight, int groupNo, int partNo)
    {
        int pixelDifference = 0;
        int groupIndex = groupNo;
        int partIndex = partNo;

        for (int cellNo = groups[groupIndex].parts[partIndex].cellCount - 1; cellNo >= 0; cellNo--)
        {
            if (groups[groupIndex].parts[partIndex].cells[cellNo].frameIndex == 0)
            {
                int partWidth = groups[groupIndex].parts[partIndex].width;

                int partHeight = groups[groupIndex].parts[partIndex].height;

                return groups[groupIndex].parts[partIndex].offsetY + groups[groupIndex].parts[partIndex].cells[cellNo].y;
            }
        }

        return 0;
    }
}
