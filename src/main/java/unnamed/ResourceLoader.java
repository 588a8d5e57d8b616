/*
 * Gives static access to one shared PackedResources and parses two formats from its entries.
 * parseSprites decodes a sprite pack header and per-sprite values stored by column, and hands each
 * sprite's row to readFrame. swapData and readBlock walk an image entry's chunk list to reach one
 * chunk's payload. Parsing reuses the static scratch arrays flags, tileTypes and tileValues, which
 * are allocated on first use, so calls must not overlap.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class ResourceLoader
{
  private static final PackedResources cache = new PackedResources();
  static boolean[] flags;
  static byte[] tileTypes;
  static short[] tileValues;
  private static char packId;
  private static int headerSize;

  private ResourceLoader()
  {
  }

  public static Sprite[] loadSprites(int id)
  {
    return loadSpritesFromData(id, null);
  }

  public static Sprite[] loadSpritesFromData(int id, byte[] buffer)
  {
    DataInputStream stream = openStream(id);
    return parseSprites(id, buffer, stream, null);
  }

  private static Sprite[] parseSprites(int id, byte[] buffer, DataInputStream stream, DataInputStream nested)
  {
    Sprite[] result = null;
    try
    {
      packId = stream.readChar();
      // Bits 10 to 15 of the requested id, where the part number sits, are OR-ed into the stored
      // pack id.
      packId = (char)((id & 0xFC00) | packId);
      stream.readByte();
      // The length field also counts the four bytes of mask and count read next, hence the minus
      // 4.
      int skip = stream.readShort() - 4;
      byte[] frameData = new byte[skip];
      char mask = stream.readChar();
      int header = stream.readChar();
      stream.readFully(frameData);
      if (flags == null)
      {
        checkpoint();
        flags = new boolean[20];
        tileTypes = new byte[10];
        tileValues = new short[10];
      }
      // The top four bits of the header word become flags 16 to 19, and its low 12 bits are the
      // sprite count. flags 0 to 15 are true where the mask bit is 0.
      int bit = 32768;
      for (int pass = 0; pass < 4; ++pass)
      {
        flags[(16 + pass)] = ((header & bit) != 0);
        bit >>= 1;
      }
      Object unused = null;
      header &= 4095;
      for (int pass = 0; pass < 16; ++pass)
        flags[pass] = ((mask >> pass & 0x1) == 0);
      int index = 5;
      int slot = 0;
      // There are ten field slots: 2 from group 0 and 4 each from groups 1 and 2. A slot is type 0
      // when its group flag is clear. Otherwise it is 2 or 1, depending on the next flag from
      // index 5, which advances only for present slots.
      for (int pass = 0; pass < 3; ++pass)
      {
        for (int sub = 0; sub < (pass == 0 ? 2 : 4); ++sub)
          tileTypes[(slot++)] = (flags[pass] ? (byte)(flags[(index++)] ? 2 : 1) : 0);
      }
      checkpoint();
      Sprite[] sprites = new Sprite[header];
      for (int pass = 0; pass < header; ++pass)
        sprites[pass] = new Sprite();
      Sprite.loadImages(sprites, packId, buffer, nested);
      for (int pass = 0; pass < header; ++pass)
      {
        int indx = 0;
        for (int p = 0; p < tileValues.length; ++p)
        {
          int codeX = p;
          int c = 0;
          // Each value is stored column-wise as one byte (type 0) or two bytes (type 1).
          int type = tileTypes[codeX] - 1;
          if (type >= 0)
          {
            // Each field is a column of header entries. Sprite pass reads at the column start plus
            // pass times the width, and the next column starts header widths later. Example: with
            // header 3, a one-byte field fills bytes 0 to 2, and a following two-byte field holds
            // sprite 1's value at 3 + 2 = 5.
            int offset = indx + (pass << type);
            if (type == 0)
            {
              c = frameData[offset];
              // One-byte values stay signed for fields 0, 1, 6 and 7 and are read as 0 to 255 for
              // the others. Absent fields store 0 and consume no bytes.
              if ((codeX > 1) && (codeX != 6) && (codeX != 7))
                c &= 255;
            }
            else
            {
              int elseValue = frameData[(offset + 1)] & 0xFF;
              int adjusted = frameData[offset] & 0xFF;
              c = (adjusted << 8) | elseValue;
            }
            offset += ((header - pass) << type);
            indx = offset;
          }
          tileValues[codeX] = (short)c;
        }
        sprites[pass].readFrame(tileValues);
      }
      result = sprites;
    }
    catch (Exception e)
    {
      // Any read or parse error yields null rather than a partial array.
      result = null;
    }
    return result;
  }

  public static Image createImage(byte[] buffer, int offset, int length)
  {
    checkpoint();
    Image img = Image.createImage(buffer, offset, length);
    checkpoint();
    return img;
  }

  public static Image getImage(int id)
  {
    return loadImage(id, null);
  }

  public static Image loadImage(int id, byte[] workBuff)
  {
    Object unused = null;
    return cache.getImage(id, workBuff);
  }

  // Exchanges the bytes following the PLTE chunk header with the given target bytes.
  public static void swapData(byte[] source, int index, byte[] target)
  {
    // headerSize from findChunk is the distance from index to the chunk payload. Exactly
    // target.length bytes are exchanged, so a second call restores both arrays. Nothing changes
    // when no matching chunk is found.
    if (target == null)
      return;
    DataInputStream stream = streamOf(source, index, source.length - index);
    try
    {
      if (findChunk(stream) != -1)
      {
        index += headerSize;
        for (int i = 0; i < target.length; ++i)
        {
          byte tmp = source[index];
          source[(index++)] = target[i];
          target[i] = tmp;
        }
      }
    }
    catch (Exception exception)
    {
    }
  }

  public static byte[] readBytes(int id)
  {
    DataInputStream stream = openStream(id);
    return readBlock(id, stream);
  }

  private static byte[] readBlock(int index, DataInputStream stream)
  {
    byte[] buffer = null;
    try
    {
      int size = findChunk(stream);
      if (size >= 0)
      {
        // The four extra bytes take the chunk's trailing CRC along with the payload.
        buffer = new byte[size + 4];
        stream.readFully(buffer);
      }
    }
    catch (Exception unused)
    {
    }
    return buffer;
  }

  // Walks PNG chunks after the signature; returns the PLTE length, or -1 once IEND is reached.
  private static int findChunk(DataInputStream stream)
    throws IOException
  {
    // headerSize starts at the 8 skipped signature bytes and grows by each chunk's length and tag
    // words, data and CRC, ending at the payload offset of the matched chunk. Reading past the end
    // throws an IOException to the caller.
    stream.skipBytes(8);
    headerSize = 8;
    while (true)
    {
      int length = stream.readInt();
      int tag = stream.readInt();
      headerSize += 4;
      headerSize += 4;
      if (1347179589 == tag)
        return length;
      if (1229278788 == tag)
        return -1;
      stream.skipBytes(length + 4);
      headerSize += length + 4;
    }
  }

  public static byte[] getBytes(int index)
  {
    return cache.readData(index);
  }

  public static int getLength(int id)
  {
    return cache.getLength(id);
  }

  public static DataInputStream openStream(int id)
  {
    DataInputStream stream = cache.openStream(id);
    // Marking here lets a later reset return to the entry's first byte.
    if (stream.markSupported())
      stream.mark(0);
    return stream;
  }

  public static byte getFlag(int id)
  {
    return cache.getFlag(id);
  }

  public static int getSize(int id)
  {
    return cache.getEntrySize(id);
  }

  public static void resetCache()
  {
    cache.clear();
  }

  public static DataInputStream streamOf(byte[] data, int off, int len)
  {
    ByteArrayInputStream input = new ByteArrayInputStream(data, off, len);
    return new DataInputStream(input);
  }

  public static TextTable openTextTable(int id)
  {
    DataInputStream stream = openStream(id);
    int length = getSize(id);
    return new TextTable(stream, length);
  }

  // Empty hook called around allocations.
  public static void checkpoint()
  {
  }
}
