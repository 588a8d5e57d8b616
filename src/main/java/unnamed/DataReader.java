/*
 * Reads bytes, booleans and little-endian shorts from the byte stream that BaseCanvas advances.
 */
package unnamed;

public class DataReader
{
	public byte readByte()
	{
		return BaseCanvas.readNextByte();
	}

	public boolean readBoolean()
	{
		return BaseCanvas.readNextBoolean();
	}

	public short readShort()
	{
		// low byte comes first
		byte ls = BaseCanvas.readNextByte();
		byte ms = BaseCanvas.readNextByte();
		return combineShort(ms, ls);
	}

	/**
	 * a is the high byte and b the low one: 0x12 and 0x34 give 0x1234.
	 */
	public static final short combineShort(byte a, byte b)
	{
		short res = 0;
		res |= a & 255;
		res = (short) (res << 8);
		res |= b & 255;
		return res;
	}
}
