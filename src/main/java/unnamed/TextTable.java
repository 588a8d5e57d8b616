package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/** The text table: an unsigned short count, then that many strings in DataInputStream.readUTF form. */
public class TextTable
{
    private String[] texts;

    public TextTable(DataInputStream stream, int length)
    {
        try
        {
            texts = new String[stream.readUnsignedShort()];
            for (int i = 0; i < texts.length; i++)
            {
                texts[i] = stream.readUTF();
            }
        }
        catch (IOException e)
        {
            // Read errors come out unchecked and carry only the message text, so the constructor
            // declares no IOException.
            throw new RuntimeException(e.toString());
        }
    }

    public String getText(int id)
    {
        // An id out of range gives null rather than an exception.
        return id >= 0 && id < texts.length ? texts[id] : null;
    }
}
