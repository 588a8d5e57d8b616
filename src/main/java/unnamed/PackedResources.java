/*
 * Serves entries of packed resource files. An id carries a part number above its low 10 bits and
 * an entry index in those bits. Each accessor first calls ensurePart, which loads that part's
 * entry sizes and flags and, in the memory mode set by openPart, the whole data blob. Entries are
 * then sliced out of the blob by summed sizes; without memory mode, readEntry opens a separate
 * file per entry. loadedPart and the path builder are static, so all instances share them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class PackedResources
{
  protected static int loadedPart = -1;
  protected boolean hasStreamData;
  protected boolean useMemory;
  protected int[] sizes;
  protected byte[] data;
  protected byte[] flags;
  private static StringBuffer pathBuilder = new StringBuffer(8);

  /**
   * The work buffer is swapped into the image bytes before decoding and swapped out again, which
   * restores both arrays; a null buffer decodes the bytes as stored.
   */
  public Image getImage(int id, byte[] buffer)
  {
    ensurePart(id);
    id &= 1023;
    byte[] src = getBuffer(id);
    int off = getOffset(id);
    ResourceLoader.swapData(src, off, buffer);
    Image img = ResourceLoader.createImage(src, off, sizes[id]);
    ResourceLoader.swapData(src, off, buffer);
    return img;
  }

  public byte[] readData(int id)
  {
    ensurePart(id);
    id &= 1023;
    ResourceLoader.checkpoint();
    byte[] result = new byte[sizes[id]];
    if (useMemory)
      System.arraycopy(data, getOffset(id), result, 0, result.length);
    else
      readEntry(id, result);
    return result;
  }

  protected void readEntry(int index, byte[] target)
  {
    DataInputStream stream = openResource(buildPath(loadedPart, index));
    try
    {
      stream.readFully(target, 0, target.length);
    }
    catch (Exception ex)
    {
      throw new RuntimeException(ex.toString());
    }
    finally
    {
      try
      {
        stream.close();
      }
      catch (Exception closeIgnore)
      {
      }
    }
  }

  public int getLength(int id)
  {
    ensurePart(id);
    id &= 1023;
    // Publishes the entry's backing array and start offset through BaseCanvas fields as a side
    // result.
    BaseCanvas.currentData = getBuffer(id);
    BaseCanvas.currentOffset = getOffset(id);
    return sizes[id];
  }

  public DataInputStream openStream(int id)
  {
    ensurePart(id);
    id &= 1023;
    return ResourceLoader.streamOf(getBuffer(id), getOffset(id), sizes[id]);
  }

  /**
   * In memory mode the offset is the sum of all earlier sizes: sizes {10, 20, 30} give entry 2 an
   * offset of 30. Otherwise getBuffer returns an array holding only this entry, so 0 is correct.
   */
  public int getOffset(int id)
  {
    ensurePart(id);
    id &= 1023;
    int offset = 0;
    if (useMemory)
    {
      while (--id >= 0)
        offset += sizes[id];
    }
    return offset;
  }

  public byte getFlag(int id)
  {
    ensurePart(id);
    return flags[(id & 1023)];
  }

  public int getEntrySize(int id)
  {
    ensurePart(id);
    return sizes[(id & 1023)];
  }

  public byte[] getBuffer(int id)
  {
    ensurePart(id);
    return useMemory ? data : readData(id);
  }

  // The part number is stored above the low 10 bits of an id.
  public void ensurePart(int id)
  {
    int part = id >> 10;
    // Part 0 never triggers a load and uses whatever is already loaded. loadedPart is recorded
    // even when opening or parsing failed, so the same part is not retried.
    if ((part == 0) || (part == loadedPart))
      return;
    clear();
    if (part > 0)
    {
      try
      {
        ResourceLoader.checkpoint();
        DataInputStream stream = openPart(part);
        if (stream != null)
        {
          readHeader(stream);
          stream.close();
        }
        stream = null;
        ResourceLoader.checkpoint();
        ResourceLoader.checkpoint();
      }
      catch (Exception unused)
      {
      }
      loadedPart = part;
    }
  }

  void onReset()
  {
  }

  public boolean readHeader(DataInputStream stream)
  {
    boolean success = false;
    clear();
    loadedPart = 0;
    try
    {
      // Entry sizes are stored with 2 or 4 bytes each, depending on the low bit of the first byte.
      int fix = 1 + (stream.read() & 0x1) << 1;
      char count = stream.readChar();
      int length = count * fix;
      byte[] buffer = new byte[length];
      stream.readFully(buffer);
      sizes = new int[count];
      int total = 0;
      int bufPos = 0;
      int j = 0;
      while (j < count)
      {
        int i = fix - 1;
        while (i >= 0)
        {
          // Bytes are combined most significant first: with two-byte sizes, 0x01 then 0x2C gives
          // 300.
          sizes[j] |= (0xFF & buffer[(bufPos++)]) << (i << 3);
          --i;
        }
        total += sizes[j];
        ++j;
      }
      flags = new byte[count];
      stream.readFully(flags);
      // Only when hasStreamData is set do a four-byte length and the concatenated entry data
      // follow the flag bytes.
      if (hasStreamData)
      {
        data = new byte[stream.readInt()];
        stream.readFully(data);
      }
      success = true;
    }
    catch (Exception unused)
    {
      // On any read failure the partial tables are dropped and loadedPart returns to -1.
      clear();
    }
    return success;
  }

  public void clear()
  {
    sizes = null;
    flags = null;
    data = null;
    loadedPart = -1;
    onReset();
    ResourceLoader.checkpoint();
  }

  public DataInputStream openResource(String path)
  {
    InputStream stream = getClass().getResourceAsStream(path);
    return stream != null ? new DataInputStream(stream) : null;
  }

  public DataInputStream openPart(int id)
  {
    hasStreamData = (useMemory = true);
    return openResource(buildPath(id, -1));
  }

  protected String buildPath(int base, int entry)
  {
    return buildPathWithExt(base, entry, null);
  }

  protected String buildPathWithExt(int base, int entry, String ext)
  {
    // The path is "/RP" plus base, then "part" plus entry unless entry is -1, then "." plus ext,
    // or "rp" when ext is null.
    pathBuilder.setLength(0);
    pathBuilder.append('/');
    pathBuilder.append("RP");
    BaseCanvas.appendInt(pathBuilder, base);
    if (entry != -1)
    {
      pathBuilder.append("part");
      BaseCanvas.appendInt(pathBuilder, entry);
    }
    pathBuilder.append('.');
    pathBuilder.append(ext == null ? "rp" : ext);
    return pathBuilder.toString();
  }
}
