/*
 * Static helpers for MIDP code. They compute CRC-32, recolour the PLTE chunk of a PNG byte array
 * and fix its CRC, and load resources as bytes or streams. They also give degree-based integer
 * sine and cosine from a table, split language files into lines, keep one record in a RecordStore,
 * format milliseconds as mm:ss, and replace substrings.
 */
package com.raldania.text;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class LQFunctions {
	/**
	 * Built on first use by the three-argument getCRC32; the one-argument overload builds its own
	 * table on every call.
	 */
	private static int crcTable[];


	public static long getCRC32(byte bytes[], int offset, int len) {
		if (crcTable == null) {
			crcTable = new int[256];
			for (int n = 0; n < 256; n++) {
				int crc = n;
				// Eight shift-right steps, each XORing in 0xEDB88320 when the low bit is set, give
				// the reflected CRC-32 table that PNG chunks use.
				for (int k = 8; --k >= 0;) {
					if ((crc & 1) != 0)
						crc = 0xedb88320 ^ (crc >>> 1);
					else
						crc = crc >>> 1;
				}
				crcTable[n] = crc;
			}
		}
		// The register starts at all ones, and the result is inverted and masked to an unsigned
		// 32-bit value in a long; empty input returns 0.
		int c = -1;
		while (--len >= 0)
			c = crcTable[(c ^ bytes[offset++]) & 0x000ff] ^ (c >>> 8);
		return 0xffffffffL & (c ^ -1);
	}

	public static long getCRC32(byte bytes[]) {
		int offset = 0;
		int len = bytes.length;
		int[] crcTable = new int[256];

		for (int k = 0; k < 256; k++) {
			int crc = k;
			for (int n = 8; --n >= 0;) {
				if ((crc & 1) != 0)
					crc = 0xedb88320 ^ (crc >>> 1);
				else
					crc = crc >>> 1;
			}
			crcTable[k] = crc;
		}

		int c = (int) 0xffffffff;
		while (--len >= 0)
			c = crcTable[(c ^ bytes[offset++]) & 0x000ff] ^ (c >>> 8);
		long b = 0xffffffffL & (c ^ -1);
		return b;
	}

	public static long getCRC32(String str) {
		return getCRC32(str.getBytes());
	}

	public static boolean changePNGPalette(byte[] png_bytes, short[][] palette) {
		// Starts after the 8-byte PNG signature. Each chunk is a 4-byte length, a 4-byte type, the
		// data, and a 4-byte CRC.
		int index = 8;
		while (index < png_bytes.length) {
			// 取得长度:
			int pngbuf_temp = ((png_bytes[index] << 24)
					+ ((png_bytes[index + 1] & 0xFF) << 16)
					+ ((png_bytes[index + 2] & 0xFF) << 8) + (png_bytes[index + 3] & 0xFF));
			// 只找PLTE
			if (!((png_bytes[index + 4] == 80) && (png_bytes[index + 5] == 76)
					&& (png_bytes[index + 6] == 84) && (png_bytes[index + 7] == 69))) {
				// Skips to the next chunk; for example, a 13-byte chunk at index 8 puts the next
				// one at 8 + 13 + 12 = 33.
				index += pngbuf_temp + 12;// 名称的长度 4 + 数据的长度 + crc长度 4
				continue;
			}

			// Palette data starts after the length and type fields, with 3 bytes (R, G, B) per
			// entry.
			int paletteIndex = index + 8;

			for (int i = 0; i < palette.length; ++i) {
				// palette[i][0] is the entry number, so entry 2 starts 6 bytes into the data.
				int palette_temp = paletteIndex + (palette[i][0] * 3);
				png_bytes[palette_temp] = (byte) (palette[i][1] & 0x000000ff);
				png_bytes[palette_temp + 1] = (byte) (palette[i][2] & 0x000000ff);
				png_bytes[palette_temp + 2] = (byte) (palette[i][3] & 0x000000ff);
			}
			// CRC校验的数据为 名称 + 数据
			long crc = getCRC32(png_bytes, index + 4, pngbuf_temp + 4);

			// 写入CRC
			int png_temp2 = index + 8 + pngbuf_temp;
			png_bytes[png_temp2] = (byte) ((crc & 0xff000000L) >> 24);
			png_bytes[png_temp2 + 1] = (byte) ((crc & 0x00ff0000L) >> 16);
			png_bytes[png_temp2 + 2] = (byte) ((crc & 0x0000fff0L) >> 8);
			png_bytes[png_temp2 + 3] = (byte) ((crc & 0x000000ffL) >> 0);
			// Only the first PLTE chunk is changed; the method returns false if the scan runs off
			// the end without finding one.
			return true;
		}
		return false;
	}
	/**
	 * 修改调色板文件PNG的颜色值
	 * 
	 * @param png_bytes
	 *            文件字节流
	 * @param colors
	 *            颜色表
	 * @return 操作成功与否
	 */
	public static boolean changePNGPalette(byte[] png_bytes, int[] colors) {
		// Each int packs the entry number in its top byte and then R, G and B; for example,
		// 0x02FF8000 sets entry 2 to R 255, G 128, B 0.
		short[][] palette = new short[colors.length][4];

		for (int i = 0; i < colors.length; ++i) {
			int color = colors[i];
			palette[i][0] = (short) ((color >> 24) & 0x000000ff); // 索引
			palette[i][1] = (short) ((color >> 16) & 0x000000ff); // 颜色R
			palette[i][2] = (short) ((color >> 8) & 0x000000ff); // 颜色G
			palette[i][3] = (short) ((color >> 0) & 0x000000ff); // 颜色B
		}

		return changePNGPalette(png_bytes, palette);
	}

	public static byte[] getResourceAsByteArray(String filename) {
		DataInputStream dis = null;
		ByteArrayOutputStream baos = null;
		byte[] data = null, buffer = new byte[64];
		try {
			baos = new ByteArrayOutputStream();
			// The resource is resolved through ByteArrayOutputStream's class and copied in 64-byte
			// blocks; any exception while opening or reading it returns null.
			dis = new DataInputStream(baos.getClass().getResourceAsStream(
					filename));
			int i;
			while ((i = dis.read(buffer)) != -1) {
				baos.write(buffer, 0, i);
			}
			data = baos.toByteArray();
			dis.close();
			baos.close();
		} catch (Exception e) {
			return null;
		}
		return data;
	}

	public static DataInputStream getResourceAsStream(String filename) {
		DataInputStream dis = null;
		try {
			// The resource is resolved through the class of String, and the stream is returned
			// unread for the caller to consume and close.
			dis = new DataInputStream(
					filename.getClass().getResourceAsStream(filename));
		} catch (Exception e) {
			return null;
		}
		return dis;
	}

	/**
	 * 91 entries for whole degrees 0 to 90, scaled so that entry 90 is 10000.
	 */
	public static final int seno[] = { 0, 175, 349, 523, 698, 872, 1045, 1219,
			1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924, 3090,
			3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848,
			5000, 5150, 5299, 5446, 5592, 5736, 5878, 6018, 6157, 6293, 6428,
			6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
			7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829,
			8910, 8988, 9063, 9135, 9205, 9272, 9336, 9397, 9455, 9511, 9563,
			9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945,
			9962, 9976, 9986, 9994, 9998, 10000 };

	public static int seno(int arg) {
		// Folds the angle into 0..359 and maps each quadrant onto the table. For example,
		// seno(150) returns seno[30] = 5000, seno(200) returns -seno[20] = -3420, and seno(300)
		// returns -seno[60] = -8660.
		if (Math.abs(arg) >= 360) {
			arg = Math.abs(arg) % 360;
		} else {
			arg = Math.abs(arg);
		}
		if (arg <= 90) {
			return seno[arg];
		} else if (arg > 90 && arg <= 180) {
			return seno[90 - (arg - 90)];
		} else if (arg > 180 && arg <= 270) {
			return (-seno[arg - 180]);
		} else {
			return (-seno[360 - arg]);
		}
	}

	public static int coseno(int arg) {
		if (Math.abs(arg) >= 360) {
			arg = Math.abs(arg) % 360;
		} else {
			arg = Math.abs(arg);
		}
		// Shifts the angle into seno by quadrant; for example, coseno(0) is seno(90) = 10000, and
		// coseno(120) is -seno(30) = -5000.
		if (arg <= 90) {
			return seno(90 - arg);
		} else if (arg > 90 && arg <= 180) {
			return (-seno(arg - 90));
		} else if (arg > 180 && arg <= 270) {
			return (seno(270 - (arg - 180)));
		} else {
			return (-seno(360 - (arg - 270)));
		}
	}

	public static int tangente(int arg) {
		// Integer division of the two scaled values: tangente(45) gives 7071 / 7071 = 1 and
		// tangente(30) gives 5000 / 8660 = 0. At 90 and 270 the cosine is 0, so an
		// ArithmeticException is thrown.
		return (seno(arg) / coseno(arg));
	}

	/**
	 * 载入语言档(不支原[UNICODE])
	 */
	public static final String[] loadLang(String filePath) {
		byte fileData[] = LQFunctions.getResourceAsByteArray(filePath);
		// One line per LF plus one; the bytes are turned into strings with the platform default
		// encoding.
		int size = 1;
		for (int i = 0; i < fileData.length; ++i) {
			if (fileData[i] == 0x0A)
				++size;
		}
		String loadData[] = new String[size];
		int lineStartPos = 0, lineEndPos = 0;
		for (int i = 0; i < size; ++i) {
			lineEndPos = lineStartPos;
			while ((lineEndPos < fileData.length)
					&& (fileData[lineEndPos] != 0x0A)
					&& (fileData[lineEndPos] != 0x0D)) {
				if ((fileData[lineEndPos] & 255) == 65533)
					fileData[lineEndPos] = 0x0A;
				++lineEndPos;
			}
			loadData[i] = new String(fileData, lineStartPos, lineEndPos
					- lineStartPos);
			lineStartPos += lineEndPos - lineStartPos + 1;
			if ((lineEndPos < fileData.length) && (fileData[lineEndPos] == 0x0D)) {
				++lineStartPos;
			}
		}
		return loadData;
	}

	public static final String[] loadLangUnicode(DataInputStream dis, int lineNum) {
		String loadData[] = new String[lineNum];
		try {
			for (int i = 0; i < lineNum; ++i) {
				// Each line is read as a length-prefixed modified UTF-8 string, with U+FFFD turned
				// into a newline. If an IOException occurs, the remaining entries stay null and
				// the stream is left open.
				loadData[i] = replace(dis.readUTF(), "\uFFFD", "\n");
			}
			dis.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return loadData;
	}

	public static final String[] loadLang(DataInputStream dis, int lineNum) {
		String loadData[] = new String[lineNum];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = 0; i < lineNum; ++i) {
			baos.reset();
			try {
				// The first byte is always added to the line before any check for a terminator;
				// after a CR, one more byte is consumed as its partner.
				byte ch = dis.readByte();
				do {
					if ((ch & 255) == 65533)
						ch = 0x0A;
					baos.write(ch);
				} while (((ch = (byte) dis.readUnsignedByte()) != 0x0A)
						&& (ch != 0x0D));
				loadData[i] = new String(baos.toByteArray(), 0, baos.size());
				if (ch == 0x0D)
					ch = dis.readByte();
			} catch (EOFException e) {
				// At end of stream the partial line is kept; any other IOException leaves that
				// entry null.
				loadData[i] = new String(baos.toByteArray(), 0, baos.size());
			} catch (IOException err) {
			}
		}
		baos = null;
		return loadData;
	}

	public static void deleteRecordStore(String recordStoreName) {
		try {
			// Opens the store, creating it if needed, and deletes every record, so the store is
			// left existing but empty; all failures are ignored.
			RecordStore rms = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration re = rms.enumerateRecords(null, null, false);
			while (re.hasNextElement()) {
				rms.deleteRecord(re.nextRecordId());
			}
			rms.closeRecordStore();
		} catch (Exception ex) {
		}
	}

	public static void store(String recordStoreName,
			ByteArrayOutputStream data) {
		RecordStore rms = null;
		try {
			// Replaces the store's contents with a single record holding data's bytes and closes
			// data; the store itself is closed in finally, even after a failure.
			rms = RecordStore.openRecordStore(recordStoreName, true);
			RecordEnumeration renum = rms.enumerateRecords(null, null, false);
			while (renum.hasNextElement()) {
				rms.deleteRecord(renum.nextRecordId());
			}
			byte b[];
			b = data.toByteArray();
			rms.addRecord(b, 0, b.length);
			data.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (rms != null) {
				try {
					rms.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static DataInputStream load(String recordStoreName) {
		RecordStore rms = null;
		try {
			// Opened without create, so a missing store throws and null is returned; an empty
			// store fails on nextRecord, which also returns null. Only the first record that the
			// enumeration returns is read.
			rms = RecordStore.openRecordStore(recordStoreName,
					false);
			RecordEnumeration renum = rms.enumerateRecords(null, null, false);
			ByteArrayInputStream input = new ByteArrayInputStream(
					renum.nextRecord());
			DataInputStream input2 = new DataInputStream(input);
			return input2;
		} catch (Exception ex) {
			return null;
		} finally {
			if (rms != null) {
				try {
					rms.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

	public static String getTimeText(long milliSencond) {
		StringBuffer text = new StringBuffer();

		// 秒
		long lsTime = milliSencond / 1000L;
		// 分
		int fTime = (int) lsTime / 60;
		if (fTime < 10) {
			text.append("" + '0');
		}
		text.append("" + fTime);
		lsTime = lsTime - (long) (fTime * 60);
		text.append(':');
		if (((int) lsTime) < 10) { // 秒要滿 2 位數
			text.append("" + '0');
		}
		text.append("" + (int) lsTime);

		return text.toString();
	}

	/**
	 * 取代字串
	 */
	public static String replace(String text, String searchString,
			String replacementString) {
		StringBuffer sb = new StringBuffer();
		// Empty text or an empty search string returns the text unchanged.
		if (text.length() == 0)
			return text;

		int searchStringPos = text.indexOf(searchString);
		int startPos = 0;
		int searchStringLength = searchString.length();

		if (searchStringLength == 0)
			return text;

		// Each pass appends the text before the match plus the replacement, then continues on the
		// text after the match; for example, replace("a-b-c", "-", "+") gives "a+b+c".
		while (searchStringPos != -1) {
			if (searchStringPos != 0)
				sb.append(new StringBuffer()
						.append(text.substring(0, searchStringPos
								- searchStringLength + searchString.length()))
						.append(replacementString).toString());
			else
				sb.append(replacementString);
			startPos = searchStringPos + searchStringLength;

			text = text.substring(startPos);

			searchStringPos = text.indexOf(searchString);
		}
		sb.append(text);
		return sb.toString();
	}
}
