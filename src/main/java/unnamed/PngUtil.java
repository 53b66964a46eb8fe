/*
 * Rewrites colours inside an in-memory PNG. patchPalette finds the PLTE chunk, overwrites selected
 * palette entries and recomputes that chunk's CRC-32 with crc32, so the chunk checksum matches its
 * new contents. patchPaletteColors unpacks ints into the entry format that patchPalette takes.
 */
package unnamed;

public final class PngUtil
{
	private static int[] sineTable;

	/**
	 * Standard CRC-32 as PNG requires (reflected polynomial 0xEDB88320, start -1, final
	 * inversion). The byte lookup table is built into sineTable on the first call and reused, and
	 * the result is returned as an unsigned 32-bit long.
	 */
	public static final long crc32(byte[] data, int startOffset, int length)
	{
		int byteIndex;
		int bitIndex;
		if (sineTable == null)
		{
			sineTable = new int[256];

			for (byteIndex = 0; byteIndex < 256; ++byteIndex)
			{
				int crc = byteIndex;

				for (bitIndex = 8; --bitIndex >= 0;)
				{
					if ((crc & 1) != 0)
						crc = 0xedb88320 ^ (crc >>> 1);
					else
						crc >>>= 1;
				}

				sineTable[byteIndex] = crc;
			}
		}

		int crc = -1;

		for (; --length >= 0;)
		{
			crc = sineTable[
				(crc ^ data[startOffset++]) & (0xff)] ^
				(crc >>> 8);
		}
		crc = ~crc;
		return (long) crc & 0xffffffffL;
	}

	static
	{
		int[] sinTable = new int[] {
			0,175,349,523,698,872,1045,1219,1392,1564,1736,1908,2079,2250,2419,2588,2756,2924,3090,3256,3420,
			3584,3746,3907,4067,4226,4384,4540,4695,4848,5000,5150,5299,5446,5592,5736,5878,6018,6157,6293,
			6428,6561,6691,6820,6947,7071,7193,7314,7431,7547,7660,7771,7880,7986,8090,8192,8290,8387,8480,
			8572,8660,8746,8829,8910,8988,9063,9135,9205,9272,9336,9397,9455,9511,9563,9613,9659,9703,9744,
			9781,9816,9848,9877,9903,9925,9945,9962,9976,9986,9994,9998,10000
		};
	}

	/**
	 * data must hold well-formed chunks after the 8-byte signature, and each rgbTriples row is
	 * palette index, red, green, blue. Returns false with data unchanged when no PLTE chunk is
	 * found.
	 */
	public static final boolean patchPalette(byte[] data, short[][] rgbTriples)
	{
		// PNG data starts with an 8-byte header (PNG magic number)
		for (int i = 8; i < data.length; )
		{
			// Chunk length (big-endian).
			int length = ((data[i] & 0xff) << 24) + ((data[i + 1] & 0xff) << 16) + ((data[i + 2] & 0xff) << 8) + (data[i + 3] & 0xff);
			if (data[i + 4] == 'P' && data[i + 5] == 'L' && data[i + 6] == 'T' && data[i + 7] == 'E')
			{
				// Overwrite matching entries of the palette.
				int offset = i + 8;
				for (int idx = 0; idx < rgbTriples.length; idx++)
				{
					int pos = offset + rgbTriples[idx][0] * 3;
					data[pos] = (byte)(rgbTriples[idx][1] & 0xff);
					data[pos + 1] = (byte)(rgbTriples[idx][2] & 0xff);
					data[pos + 2] = (byte)(rgbTriples[idx][3] & 0xff);
				}
				// Update CRC to match the new palette contents.
				long crc = crc32(data,i + 4,(int)length + 4);
				// The CRC covers chunk type plus data and is stored big-endian right after the
				// chunk data.
				data[i + 8 + length] = (byte)((crc & 0xFF000000L) >> 24);
				data[i + 8 + length + 1] = (byte)((crc & 0xFF0000L) >> 16);
				data[i + 8 + length + 2] = (byte)((crc & 0xFFF00L) >> 8);
				data[i + 8 + length + 3] = (byte)(crc & 0xFFL);
				return true;
			}
			// Move to next chunk: 8-byte header + length + 4-byte CRC.
			i += 8 + length + 4;
		}
		return false;
	}

	/**
	 * Each int packs the palette index in its top byte, then red, green and blue: 0x02FF0000 sets
	 * entry 2 to (255, 0, 0).
	 */
	public static final boolean patchPaletteColors(byte[] data, int[] colors)
	{
		short[][] palette = new short[colors.length][ 4];
		for (int color = 0; color < colors.length; color++) {
			int colorolor = colors[color];
			palette[color][0] = (short)((colorolor >> 24) & 0xFF);
			palette[color][1] = (short)((colorolor >> 16) & 0xFF);
			palette[color][2] = (short)((colorolor >> 8) & 0xFF);
			palette[color][3] = (short)(colorolor & 0xFF);
		}
		return patchPalette(data, palette);
	}
}
