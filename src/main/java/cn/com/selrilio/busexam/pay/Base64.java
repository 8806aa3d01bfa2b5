/*
 * Converts between bytes and Base64 text with = padding, using two lookup tables filled in the
 * static initializer. decode first strips spaces, tabs and line breaks in place. It returns null
 * for null input, a length that is not a multiple of four, a non-alphabet character or nonzero
 * padding bits.
 */
package cn.com.selrilio.busexam.pay;

public final class Base64 {
	/**
	 * Maps an ASCII code to its 6-bit value, or to -1 (255 cast to byte) for characters outside
	 * the alphabet.
	 */
	private static final byte[] decodeTable;
	private static final char[] encodeTable;

	static {
		decodeTable = new byte[128];
		encodeTable = new char[64];
		int i = 0;
		for (i = 0; i < 128; ++i)
			decodeTable[i] = (byte) 255;
		// Uppercase letters take 0-25, lowercase 26-51 and digits 52-61, then + is 62 and / is 63;
		// encodeTable holds the reverse.
		for (i = 90; i >= 65; --i)
			decodeTable[i] = (byte) (i - 65);
		for (i = 122; i >= 97; --i)
			decodeTable[i] = (byte) (i - 97 + 26);
		for (i = 57; i >= 48; --i)
			decodeTable[i] = (byte) (i - 48 + 52);
		decodeTable[43] = (byte) 62;
		decodeTable[47] = (byte) 63;

		for (i = 0; i <= 25; ++i)
			encodeTable[i] = (char) (65 + i);
		int j = 26;
		for (i = 0; j <= 51; ++i) {
			encodeTable[j] = (char) (97 + i);
			++j;
		}
		int k = 52;
		for (i = 0; k <= 61; ++i) {
			encodeTable[k] = (char) (48 + i);
			++k;
		}
		encodeTable[62] = (char) 43;
		encodeTable[63] = (char) 47;
	}

	/**
	 * Moves the non-whitespace characters to the front of the array and returns how many there
	 * are; the characters past that count are left unchanged.
	 */
	private static int stripWhitespace(char[] data) {

		if (data == null) {
			return 0;
		}

		int bytesCopied = 0;
		char source[] = data;
		int length = source.length;
		for (int index = 0; index < length; index++) {
			char c = source[index];
			if (!isWhitespace(c))
				data[bytesCopied++] = c;
		}

		return bytesCopied;
	}

	public static String encode(byte raw[]) {
		if (raw == null)
			return null;
		int totalBits = raw.length * 8;
		// Output groups, rounded up: 4 bytes is 32 bits, which gives 2 groups and 8 characters.
		int nrBytes = (totalBits % 24 == 0) ? totalBits / 24 : (totalBits / 24) + 1;
		if (nrBytes == 0)
			return "";
		// Either 0, 8 or 16 bits are left over after the full three-byte groups.
		int bytesLeft = totalBits % 24;

		char base64[] = new char[(4 * nrBytes) * 1];

		int rawIndex = 0;
		int encodedIndex = 0;
		for (int i = 0; i < totalBits / 24; i++) {
			byte b0 = raw[rawIndex++];
			byte b1 = raw[rawIndex++];
			byte b2 = raw[rawIndex++];
			// Splits three bytes into four 6-bit indices; the XOR masks clear the sign bits that
			// the shift copies in for negative bytes.
			byte b[] = {
					(byte) (b1 & 0xf),
					(byte) (b0 & 0x3),
					((b0 & 0xffffff80) != 0 ? (byte) (b0 >> 2 ^ 0xc0)
							: (byte) (b0 >> 2)),
					((b1 & 0xffffff80) != 0 ? (byte) (b1 >> 4 ^ 0xf0)
							: (byte) (b1 >> 4)),
					((b2 & 0xffffff80) != 0 ? (byte) (b2 >> 6 ^ 0xfc)
							: (byte) (b2 >> 6)) };
			base64[encodedIndex++] = encodeTable[b[2]];
			base64[encodedIndex++] = encodeTable[b[3] | (b[1] << 4)];
			base64[encodedIndex++] = encodeTable[(b[4] | (b[0] << 2))];
			base64[encodedIndex++] = encodeTable[b2 & 0x3f];
		}

		// One leftover byte, such as 77: 77>>2 = 19 gives T and (77&3)<<4 = 16 gives Q, so the
		// output ends with TQ==.
		if (bytesLeft == 8) {
			byte b0 = raw[rawIndex++];
			byte b[] = {
					(byte) (b0 & 0x3),
					((b0 & 0xffffff80) != 0 ? (byte) (b0 >> 2 ^ 0xc0)
							: (byte) (b0 >> 2)) };
			base64[encodedIndex++] = encodeTable[b[1]];
			base64[encodedIndex++] = encodeTable[b[0] << 4];
			base64[encodedIndex++] = '=';
			base64[encodedIndex++] = '=';
		} else if (bytesLeft == 16) {
			byte b0 = raw[rawIndex++];
			byte b1 = raw[rawIndex++];
			byte b[] = {
					(byte) (b1 & 0xf),
					(byte) (b0 & 0x3),
					((b0 & 0xffffff80) != 0 ? (byte) (b0 >> 2 ^ 0xc0)
							: (byte) (b0 >> 2)),
					((b1 & 0xffffff80) != 0 ? (byte) (b1 >> 4 ^ 0xf0)
							: (byte) (b1 >> 4)) };
			base64[encodedIndex++] = encodeTable[b[2]];
			base64[encodedIndex++] = encodeTable[b[3] | (b[1] << 4)];
			base64[encodedIndex++] = encodeTable[b[0] << 2];
			base64[encodedIndex++] = '=';
		}
		return new String(base64);
	}

	private static boolean isWhitespace(char c) {
		return c == ' ' || c == '\r' || c == '\n' || c == '\t';
	}

	private static boolean isPadding(char c) {
		return c == '=';
	}

	private static boolean isDataChar(char c) {
		return c < 128 && decodeTable[c] != -1;
	}

	public static byte[] decode(String encoded) {
		if (encoded == null)
			return null;
		char base64[] = encoded.toCharArray();
		int len = stripWhitespace(base64);
		if (len % 4 != 0)
			return null;
		int numberQuadruple = len / 4;
		if (numberQuadruple == 0)
			return new byte[0];
		byte decodedData[] = new byte[numberQuadruple * 3];
		int encodedIndex = 0;
		int dataIndex = 0;
		int i;
		// Every group but the last decodes directly to three bytes; the last group may hold
		// padding, so it is handled below.
		for (i = 0; i < numberQuadruple - 1; i++) {
			char d0 = base64[encodedIndex++];
			char d1 = base64[encodedIndex++];
			char d2 = base64[encodedIndex++];
			char d3 = base64[encodedIndex++];
			if (!isDataChar(d0) || !isDataChar(d1) || !isDataChar(d2)
					|| !isDataChar(d3))
				return null;
			int b0 = decodeTable[d0];
			int b1 = decodeTable[d1];
			int b2 = decodeTable[d2];
			int b3 = decodeTable[d3];
			decodedData[dataIndex++] = (byte) (b0 << 2 | b1 >> 4);
			decodedData[dataIndex++] = (byte) ((b1 & 0xf) << 4 | 0xf & b2 >> 2);
			decodedData[dataIndex++] = (byte) (b2 << 6 | b3);
		}

		char d0 = base64[encodedIndex++];
		char d1 = base64[encodedIndex++];
		if (!isDataChar(d0) || !isDataChar(d1))
			return null;
		int b0 = decodeTable[d0];
		int b1 = decodeTable[d1];
		char d2 = base64[encodedIndex++];
		char d3 = base64[encodedIndex++];
		if (isDataChar(d2) && isDataChar(d3)) {
			int b2 = decodeTable[d2];
			int b3 = decodeTable[d3];
			decodedData[dataIndex++] = (byte) (b0 << 2 | b1 >> 4);
			decodedData[dataIndex++] = (byte) ((b1 & 0xf) << 4 | 0xf & b2 >> 2);
			decodedData[dataIndex++] = (byte) (b2 << 6 | b3);
			return decodedData;
		}
		// A group of the form xx== carries one byte, and the second character's low four bits must
		// be zero; TQ== gives 19<<2 | 16>>4 = 77.
		if (isPadding(d2) && isPadding(d3)) {
			if ((b1 & 0xf) != 0)
				return null;
			byte tmp[] = new byte[i * 3 + 1];
			System.arraycopy(decodedData, 0, tmp, 0, i * 3);
			tmp[dataIndex] = (byte) (b0 << 2 | b1 >> 4);
			return tmp;
		}
		// A group of the form xxx= carries two bytes, and the third character's low two bits must
		// be zero; any other padding pattern returns null.
		if (!isPadding(d2) && isPadding(d3)) {
			int b2 = decodeTable[d2];
			if ((b2 & 3) != 0)
				return null;
			byte tmp[] = new byte[i * 3 + 2];
			System.arraycopy(decodedData, 0, tmp, 0, i * 3);
			tmp[dataIndex++] = (byte) (b0 << 2 | b1 >> 4);
			tmp[dataIndex] = (byte) ((b1 & 0xf) << 4 | 0xf & b2 >> 2);
			return tmp;
		} else {
			return null;
		}
	}

}
