/*
 * Recolors palette entries inside PNG bytes in place and recomputes that chunk's CRC-32 so the
 * file stays consistent. patchPalette unpacks packed ints into index, red, green and blue rows for
 * patchPaletteChunk, which walks the chunks and patches the first palette chunk it finds. crc32
 * builds its lookup table lazily on the first call.
 */
package unnamed;

public final class ImageUtils {

    private static int[] crcTable;

    static {
	// 0 到 90 度的正弦值表（放大 10000 倍），未被使用
	int[] sineTable = {0, 175, 349, 523, 698, 872, 1045,
	    1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588,
	    2756, 2924, 3090, 3256, 3420, 3584, 3746, 3907,
	    4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150,
	    5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293,
	    6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431,
	    7547, 7660, 7771, 7880, 7986, 8090, 8192, 8290, 8387,
	    8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205,
	    9272, 9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744,
	    9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962, 9976, 9986,
	    9994, 9998, 10000};
    }

    public static final long crc32(byte[] data, int offset, int length) {
	// The 256-entry table is built once, on the first call, with eight shift-and-xor rounds per
	// byte value.
	if (crcTable == null) {
	    crcTable = new int[256];

	    for (int n = 0; n < 256; ++n) {
		int value = n;
		int bit = 8;

		while (true) {
		    --bit;
		    if (bit < 0) {
			crcTable[n] = value;
			break;
		    }

		    if ((value & 1) != 0) {
			value = -306674912 ^ value >>> 1;
		    } else {
			value >>>= 1;
		    }
		}
	    }
	}

	// Starts from all ones and returns the complement masked to 32 unsigned bits; a length of 0
	// returns 0.
	int crc = -1;

	do {
	    --length;
	    if (length < 0) {
		return ~crc & 0xFFFFFFFFL;
	    }

	    crc = crcTable[(crc ^ data[offset++]) & 255] ^ crc >>> 8;
	} while (true);
    }

    // 在 PNG 数据中查找 PLTE 块，替换调色板颜色并重算 CRC
    public static final boolean patchPaletteChunk(byte[] png, short[][] colors) {
	// Skips the 8-byte PNG signature. Each chunk is a 4-byte length, 4 type bytes, the data and a
	// 4-byte CRC, hence the step of length + 12.
	int pos = 8;

	while (pos < png.length) {
	    int chunkLength = ((png[pos] & 255) << 24) + ((png[pos + 1] & 255) << 16) + ((png[pos
		    + 2] & 255) << 8) + (png[pos + 3] & 255);
	    if (png[pos + 4] == 80 && png[pos + 5] == 76 && png[pos + 6] == 84
		    && png[pos + 7] == 69) {
		pos += 8;

		for (int i = 0; i < colors.length; ++i) {
		    // Each row is index, red, green, blue, and entry n starts 3n bytes into the data; the
		    // index must fall inside the chunk.
		    int index = pos + colors[i][0] * 3;
		    png[index] = (byte) (colors[i][1] & 255);
		    png[index + 1] = (byte) (colors[i][2] & 255);
		    png[index + 2] = (byte) (colors[i][3] & 255);
		}

		// The CRC covers the type bytes and the data but not the length, and it is stored
		// big-endian right after the data.
		long crc = crc32(png, pos - 4, chunkLength + 4);
		pos += chunkLength;
		png[pos] = (byte) ((int) ((crc & ~0xFFFFFFL) >> 24));
		png[pos + 1] = (byte) ((int) ((crc & 0xFF0000L) >> 16));
		png[pos + 2] = (byte) ((int) ((crc & 0xFFF00L) >> 8));
		png[pos + 3] = (byte) ((int) (crc & 255L));
		return true;
	    }

	    pos += chunkLength + 12;
	}

	// Returns false, changing nothing, when no palette chunk is found.
	return false;
    }

    public static final boolean patchPalette(byte[] png, int[] colors) {
	short[][] entries = new short[colors.length][4];

	for (int i = 0; i < colors.length; ++i) {
	    // The top byte is the index, followed by red, green and blue: 0x02FF0000 turns entry 2
	    // pure red.
	    entries[i][0] = (short) (colors[i] >> 24 & 255);
	    entries[i][1] = (short) (colors[i] >> 16 & 255);
	    entries[i][2] = (short) (colors[i] >> 8 & 255);
	    entries[i][3] = (short) (colors[i] & 255);
	}

	return patchPaletteChunk(png, entries);
    }

}
