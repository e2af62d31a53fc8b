/**
 * SHA-1 message digest.
 */
public final class Sha1 {
	/**
	 * Five chaining words, starting from the standard SHA-1 initial values and added to after each
	 * block.
	 */
	private int[] state;
	/**
	 * Message schedule: the first 16 entries are filled from the block, and the rest are expanded
	 * from them.
	 */
	private int[] words;
	/**
	 * Byte position inside the current 64-byte block, from 0 to 63.
	 */
	private int wordIndex;
	// Message length in bits
	private long byteCount;
	/**
	 * Padding bytes: a single byte with its top bit set, then zeros.
	 */
	private static final byte[] PAD_ONE = { -128 };
	private static final byte[] PAD_ZERO = new byte[1];

	public Sha1() {
		this.state = new int[5];
		this.words = new int[80];
		initState();
		clearWords();
	}

	public final void reset() {
		this.byteCount = 0L;
		this.wordIndex = 0;
		initState();
		clearWords();
	}

	public final void update(byte[] data) {
		processBytes(data, 0, data.length);
	}

	// Feeds bytes into the current 64-byte block and compresses each full block
	private void processBytes(byte[] data, int offset, int length) {
		for (int i = 0; i < length; i++) {
			// Shifting in each byte packs four bytes per word in big-endian order and pushes out
			// the previous block's bits, so the words need no clearing between blocks.
			this.words[(this.wordIndex / 4)] <<= 8;
			this.words[(this.wordIndex / 4)] |= data[i] & 0xFF;
			this.wordIndex += 1;
			if (this.wordIndex % 64 == 0) {
				int k = 16;

				for (k = 16; k <= 79; k++) {
					this.words[k] = rotateLeft(
							this.words[(k - 3)] ^ this.words[(k - 8)] ^ this.words[(k - 14)] ^ this.words[(k - 16)], 1);
				}
				int a = this.state[0];
				int b = this.state[1];
				int c = this.state[2];
				int d = this.state[3];
				int e = this.state[4];

				// Four stages of 20 rounds each, each stage using its own logical function and
				// standard constant.
				for (k = 0; k <= 19; k++) {
					int temp = rotateLeft(a, 5) + (b & c | (b ^ 0xFFFFFFFF) & d) + e + this.words[k] + 1518500249;

					e = d;
					d = c;
					c = rotateLeft(b, 30);
					b = a;
					a = temp;
				}

				for (k = 20; k <= 39; k++) {
					int temp = rotateLeft(a, 5) + (b ^ c ^ d) + e + this.words[k] + 1859775393;

					e = d;
					d = c;
					c = rotateLeft(b, 30);
					b = a;
					a = temp;
				}

				for (k = 40; k <= 59; k++) {
					int temp = rotateLeft(a, 5) + (b & c | d & (b | c)) + e + this.words[k] - 1894007588;

					e = d;
					d = c;
					c = rotateLeft(b, 30);
					b = a;
					a = temp;
				}

				for (k = 60; k <= 79; k++) {
					int temp = rotateLeft(a, 5) + (b ^ c ^ d) + e + this.words[k] - 899497514;

					e = d;
					d = c;
					c = rotateLeft(b, 30);
					b = a;
					a = temp;
				}
				this.state[0] += a;
				this.state[1] += b;
				this.state[2] += c;
				this.state[3] += d;
				this.state[4] += e;
				this.wordIndex = 0;
			}
			// Bits are counted for padding bytes too, which is why digest copies the length before
			// padding.
			this.byteCount += 8L;
		}
	}

	public final byte[] digest() {
		byte[] lengthBytes = new byte[8];
		lengthBytes[0] = ((byte) (int) (this.byteCount >> 56 & 0xFF));
		lengthBytes[1] = ((byte) (int) (this.byteCount >> 48 & 0xFF));
		lengthBytes[2] = ((byte) (int) (this.byteCount >> 40 & 0xFF));
		lengthBytes[3] = ((byte) (int) (this.byteCount >> 32 & 0xFF));
		lengthBytes[4] = ((byte) (int) (this.byteCount >> 24 & 0xFF));
		lengthBytes[5] = ((byte) (int) (this.byteCount >> 16 & 0xFF));
		lengthBytes[6] = ((byte) (int) (this.byteCount >> 8 & 0xFF));
		lengthBytes[7] = ((byte) (int) (this.byteCount & 0xFF));

		processBytes(PAD_ONE, 0, 1);
		// Pads until byte 56 so the 8 length bytes finish the block; a 3-byte message gets the
		// top-bit byte at index 3, zeros through 55, and length 24.
		while (this.wordIndex != 56) {
			processBytes(PAD_ZERO, 0, 1);
		}
		processBytes(lengthBytes, 0, 8);

		byte[] result = new byte[20];

		// Writes each state word big-endian by taking its top byte and then shifting left.
		for (int i = 0; i < 20; i++) {
			result[i] = ((byte) (this.state[(i / 4)] >> 24));
			this.state[(i / 4)] <<= 8;
		}

		// The shifts above consume the state, so the object is reset and can hash a new message.
		reset();

		return result;
	}

	public final void setByteCount(long count) {
		this.byteCount = count;
	}

	private void initState() {
		this.state[0] = 1732584193;
		this.state[1] = -271733879;
		this.state[2] = -1732584194;
		this.state[3] = 271733878;
		this.state[4] = -1009589776;
	}

	private void clearWords() {
		for (int i = 0; i < this.words.length; i++) {
			this.words[i] = 0;
		}
	}

	private static int rotateLeft(int value, int bits) {
		return value << bits | value >>> 32 - bits;
	}
}
