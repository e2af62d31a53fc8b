/**
 * Incremental MD5 hasher built on BlockDigest. Incoming bytes are packed four at a time into
 * little-endian words in m. Each time 16 words are collected, compressBlock mixes them into the
 * four chaining registers a to d and clears the buffer. processLength stores the 64-bit length in
 * the last two words. finishDigest then writes the registers out as 16 bytes and resets, so the
 * object can be used for a new message.
 */
public final class Md5Digest extends BlockDigest {
	/**
	 * Chaining registers carried from block to block; only compressBlock and reset change them.
	 */
	private int a, b, c, d;
	/**
	 * Sixteen-word message buffer for the block being filled.
	 */
	private int[] m = new int[16];
	/**
	 * Count of words already placed in m, from 0 to 16.
	 */
	private int i;
	
	public Md5Digest() {
		reset();
	}
	
	protected final void processBlock(byte[] buffer, int offset) {
		// Little-endian packing: bytes 1, 2, 3, 4 become the word 0x04030201.
		m[i++] = (buffer[offset] & 255) | ((buffer[offset + 1] & 255) << 8) |
				((buffer[offset + 2] & 255) << 16) | ((buffer[offset + 3] & 255) << 24);
		if (i == 16) {
			compressBlock();
		}
	}
	
	protected final void processLength(long length) {
		// Words 14 and 15 must be free for the length, so if more than 14 are already used the
		// current block is compressed first.
		if (i > 14) {
			compressBlock();
		}
		// The low 32 bits go in word 14 and the high bits in word 15, so a length of 1000 gives
		// m[14] = 1000 and m[15] = 0.
		m[14] = (int) length;
		m[15] = (int) (length >>> 32);
	}
	
	private static void writeWord(int word, byte[] buffer, int offset) {
		// Writes the word lowest byte first; the cast keeps only 8 bits, so >> and >>> give the
		// same byte on the last line.
		buffer[offset] = (byte) word;
		buffer[offset + 1] = (byte) (word >>> 8);
		buffer[offset + 2] = (byte) (word >>> 16);
		buffer[offset + 3] = (byte) (word >> 24);
	}
	
	public final int finishDigest(byte[] buffer, int offset) {
		finish();
		writeWord(a, buffer, 0);
		writeWord(b, buffer, 4);
		writeWord(c, buffer, 8);
		writeWord(d, buffer, 12);
		// Resetting after output leaves the digest ready for the next message without a separate
		// call.
		reset();
		return 16;
	}
	
	public final void reset() {
		super.reset();
		a = 1732584193;
		b = -271733879;
		c = -1732584194;
		d = 271733878;
		i = 0;
		for (int k = 0; k != m.length; k++)m[k] = 0;
	}
	
	private static int rotateLeft(int i, int rotations) {
		// Valid for rotations 1 to 31; for example, rotating 0x80000001 by 1 gives 3.
		return (i << rotations) | (i >>> (32 - rotations));
	}
	
	private static int choose(int x, int y, int z) {
		// Takes bits of y where x is 1 and bits of z elsewhere; x=1100, y=1010, z=0101 gives 1001.
		return (x & y) | (~x & z);
	}
	
	private static int chooseSecond(int x, int y, int z) {
		// Takes bits of x where z is 1 and bits of y elsewhere.
		return (x & z) | (y & ~z);
	}
	
	// MD5 transform of one 16-word block, four rounds of 16 steps
	protected final void compressBlock() {
		// Works on copies, so the registers change only through the final additions.
		int aA = a, bA = b, cA = c, dA = d;
		{
			int t = aA + choose(bA, cA, dA) + m[0] - 680876936;
			aA = rotateLeft(t, 7) + bA;
			t = dA + choose(aA, bA, cA) + m[1] - 389564586;
			dA = rotateLeft(t, 12) + aA;
			t = cA + choose(dA, aA, bA) + m[2] + 606105819;
			cA = rotateLeft(t, 17) + dA;
			t = bA + choose(cA, dA, aA) + m[3] - 1044525330;
			bA = rotateLeft(t, 22) + cA;
			t = aA + choose(bA, cA, dA) + m[4] - 176418897;
			aA = rotateLeft(t, 7) + bA;
			t = dA + choose(aA, bA, cA) + m[5] + 1200080426;
			dA = rotateLeft(t, 12) + aA;
			t = cA + choose(dA, aA, bA) + m[6] - 1473231341;
			cA = rotateLeft(t, 17) + dA;
			t = bA + choose(cA, dA, aA) + m[7] - 45705983;
			bA = rotateLeft(t, 22) + cA;
			t = aA + choose(bA, cA, dA) + m[8] + 1770035416;
			aA = rotateLeft(t, 7) + bA;
			t = dA + choose(aA, bA, cA) + m[9] - 1958414417;
			dA = rotateLeft(t, 12) + aA;
			t = cA + choose(dA, aA, bA) + m[10] - 42063;
			cA = rotateLeft(t, 17) + dA;
			t = bA + choose(cA, dA, aA) + m[11] - 1990404162;
			bA = rotateLeft(t, 22) + cA;
			t = aA + choose(bA, cA, dA) + m[12] + 1804603682;
			aA = rotateLeft(t, 7) + bA;
			t = dA + choose(aA, bA, cA) + m[13] - 40341101;
			dA = rotateLeft(t, 12) + aA;
			t = cA + choose(dA, aA, bA) + m[14] - 1502002290;
			cA = rotateLeft(t, 17) + dA;
			t = bA + choose(cA, dA, aA) + m[15] + 1236535329;
			bA = rotateLeft(t, 22) + cA;
		}
		{
			// This round reads words in the order 1 + 5k mod 16 (1, 6, 11, 0, …).
			int t = aA + chooseSecond(bA, cA, dA) + m[1] - 165796510;
			aA = rotateLeft(t, 5) + bA;
			t = dA + chooseSecond(aA, bA, cA) + m[6] - 1069501632;
			dA = rotateLeft(t, 9) + aA;
			t = cA + chooseSecond(dA, aA, bA) + m[11] + 643717713;
			cA = rotateLeft(t, 14) + dA;
			t = bA + chooseSecond(cA, dA, aA) + m[0] - 373897302;
			bA = rotateLeft(t, 20) + cA;
			t = aA + chooseSecond(bA, cA, dA) + m[5] - 701558691;
			aA = rotateLeft(t, 5) + bA;
			t = dA + chooseSecond(aA, bA, cA) + m[10] + 38016083;
			dA = rotateLeft(t, 9) + aA;
			t = cA + chooseSecond(dA, aA, bA) + m[15] - 660478335;
			cA = rotateLeft(t, 14) + dA;
			t = bA + chooseSecond(cA, dA, aA) + m[4] - 405537848;
			bA = rotateLeft(t, 20) + cA;
			t = aA + chooseSecond(bA, cA, dA) + m[9] + 568446438;
			aA = rotateLeft(t, 5) + bA;
			t = dA + chooseSecond(aA, bA, cA) + m[14] - 1019803690;
			dA = rotateLeft(t, 9) + aA;
			t = cA + chooseSecond(dA, aA, bA) + m[3] - 187363961;
			cA = rotateLeft(t, 14) + dA;
			t = bA + chooseSecond(cA, dA, aA) + m[8] + 1163531501;
			bA = rotateLeft(t, 20) + cA;
			t = aA + chooseSecond(bA, cA, dA) + m[13] - 1444681467;
			aA = rotateLeft(t, 5) + bA;
			t = dA + chooseSecond(aA, bA, cA) + m[2] - 51403784;
			dA = rotateLeft(t, 9) + aA;
			t = cA + chooseSecond(dA, aA, bA) + m[7] + 1735328473;
			cA = rotateLeft(t, 14) + dA;
			t = bA + chooseSecond(cA, dA, aA) + m[12] - 1926607734;
			bA = rotateLeft(t, 20) + cA;
		}
		{
			// This round reads words in the order 5 + 3k mod 16 (5, 8, 11, 14, …).
			int t = aA + (bA ^ cA ^ dA) + m[5] - 378558;
			aA = rotateLeft(t, 4) + bA;
			t = dA + (aA ^ bA ^ cA) + m[8] - 2022574463;
			dA = rotateLeft(t, 11) + aA;
			t = cA + (dA ^ aA ^ bA) + m[11] + 1839030562;
			cA = rotateLeft(t, 16) + dA;
			t = bA + (cA ^ dA ^ aA) + m[14] - 35309556;
			bA = rotateLeft(t, 23) + cA;
			t = aA + (bA ^ cA ^ dA) + m[1] - 1530992060;
			aA = rotateLeft(t, 4) + bA;
			t = dA + (aA ^ bA ^ cA) + m[4] + 1272893353;
			dA = rotateLeft(t, 11) + aA;
			t = cA + (dA ^ aA ^ bA) + m[7] - 155497632;
			cA = rotateLeft(t, 16) + dA;
			t = bA + (cA ^ dA ^ aA) + m[10] - 1094730640;
			bA = rotateLeft(t, 23) + cA;
			t = aA + (bA ^ cA ^ dA) + m[13] + 681279174;
			aA = rotateLeft(t, 4) + bA;
			t = dA + (aA ^ bA ^ cA) + m[0] - 358537222;
			dA = rotateLeft(t, 11) + aA;
			t = cA + (dA ^ aA ^ bA) + m[3] - 722521979;
			cA = rotateLeft(t, 16) + dA;
			t = bA + (cA ^ dA ^ aA) + m[6] + 76029189;
			bA = rotateLeft(t, 23) + cA;
			t = aA + (bA ^ cA ^ dA) + m[9] - 640364487;
			aA = rotateLeft(t, 4) + bA;
			t = dA + (aA ^ bA ^ cA) + m[12] - 421815835;
			dA = rotateLeft(t, 11) + aA;
			t = cA + (dA ^ aA ^ bA) + m[15] + 530742520;
			cA = rotateLeft(t, 16) + dA;
			t = bA + (cA ^ dA ^ aA) + m[2] - 995338651;
			bA = rotateLeft(t, 23) + cA;
		}
		{
			// This round reads words in the order 7k mod 16 (0, 7, 14, 5, …).
			int t = aA + (cA ^ (bA | ~dA)) + m[0] - 198630844;
			aA = rotateLeft(t, 6) + bA;
			t = dA + (bA ^ (aA | ~cA)) + m[7] + 1126891415;
			dA = rotateLeft(t, 10) + aA;
			t = cA + (aA ^ (dA | ~bA)) + m[14] - 1416354905;
			cA = rotateLeft(t, 15) + dA;
			t = bA + (dA ^ (cA | ~aA)) + m[5] - 57434055;
			bA = rotateLeft(t, 21) + cA;
			t = aA + (cA ^ (bA | ~dA)) + m[12] + 1700485571;
			aA = rotateLeft(t, 6) + bA;
			t = dA + (bA ^ (aA | ~cA)) + m[3] - 1894986606;
			dA = rotateLeft(t, 10) + aA;
			t = cA + (aA ^ (dA | ~bA)) + m[10] - 1051523;
			cA = rotateLeft(t, 15) + dA;
			t = bA + (dA ^ (cA | ~aA)) + m[1] - 2054922799;
			bA = rotateLeft(t, 21) + cA;
			t = aA + (cA ^ (bA | ~dA)) + m[8] + 1873313359;
			aA = rotateLeft(t, 6) + bA;
			t = dA + (bA ^ (aA | ~cA)) + m[15] - 30611744;
			dA = rotateLeft(t, 10) + aA;
			t = cA + (aA ^ (dA | ~bA)) + m[6] - 1560198380;
			cA = rotateLeft(t, 15) + dA;
			t = bA + (dA ^ (cA | ~aA)) + m[13] + 1309151649;
			bA = rotateLeft(t, 21) + cA;
			t = aA + (cA ^ (bA | ~dA)) + m[4] - 145523070;
			aA = rotateLeft(t, 6) + bA;
			t = dA + (bA ^ (aA | ~cA)) + m[11] - 1120210379;
			dA = rotateLeft(t, 10) + aA;
			t = cA + (aA ^ (dA | ~bA)) + m[2] + 718787259;
			cA = rotateLeft(t, 15) + dA;
			t = bA + (dA ^ (cA | ~aA)) + m[9] - 343485551;
			bA = rotateLeft(t, 21) + cA;
		}
		// Adds each round result onto its starting register rather than replacing it.
		a += aA;
		b += bA;
		c += cA;
		d += dA;
		// Clearing m makes any word left unwritten before the next compression read as zero,
		// including the gap words when processLength runs at a low count.
		i = 0;
		for (int k = 0; k != m.length; k++)m[k] = 0;
	}
}
