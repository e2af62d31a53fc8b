class UrlBase64Codec {
	/**
	 * This shared instance is stateful, so md5Shared must not run on two threads at once.
	 */
	protected final static Md5Digest digest = new Md5Digest();
	
	/**
	 * Base64 with '.' and '_' in place of '+' and '/', padded with '-'.
	 */
	static String base64Encode(byte[] buf) {
		final String base64abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789._";
		// size is the length of the whole 3-byte groups; for 5 bytes, size is 3 and two bytes
		// remain.
		int size = buf.length - buf.length % 3;
		String result = "";
		int[] bi = new int[buf.length];
		for (int i = 0; i < buf.length; i++) {
			bi[i] = buf[i] & 0xff;
		}
		int i = 0;
		while (i < size) {
			result += base64abc.charAt(bi[i] >> 2);
			result += base64abc.charAt(((bi[i] << 4) & 48) | (bi[i + 1] >> 4));
			result += base64abc.charAt(((bi[i + 1] << 2) & 60) | (bi[i + 2] >> 6));
			result += base64abc.charAt(bi[i + 2] & 63);
			i += 3;
		}
		// A leftover of 1 byte gives 2 characters plus "--", and a leftover of 2 bytes gives 3
		// characters plus "-".
		switch (bi.length - i) {
			case 1:
				result += base64abc.charAt(bi[i] >> 2);
				result += base64abc.charAt((bi[i] << 4) & 48);
				result += "--";
				break;
			case 2:
				result += base64abc.charAt(bi[i] >> 2);
				result += base64abc.charAt(((bi[i] << 4) & 48) | (bi[i + 1] >> 4));
				result += base64abc.charAt((bi[i + 1] << 2) & 60);
				result += "-";
				break;
		}
		return result;
	}

	/**
	 * Calculate MD5 of a string's bytes in the platform's default encoding.
	 * @param value string to generate MD5.
	 * @return result of MD5
	 */
	static byte[] md5Of(String value) {
		// The result depends on the platform's default encoding for any character that is not
		// ASCII.
		return md5Digest(value.getBytes());
	}

	/**
	 * Digest md5 for byte array.
	 * @param input buffer
	 * @return digest result
	 */
	static byte[] md5Digest(byte[] input) {
		// A fresh digest per call, so this method keeps no state between calls.
		Md5Digest md5 = new Md5Digest();
		md5.update(input, 0, input.length);
		byte[] result = new byte[16];
		md5.finishDigest(result, 0);
		return result;
	}

	static byte[] md5Shared(byte[] input) {
		digest.reset();
		digest.update(input, 0, input.length);
		byte[] result = new byte[16];
		digest.finishDigest(result, 0);
		return result;
	}

	/**
	 * Returns the bytes of the MD5-crypt of the password with the given salt.
	 *
	 * @param password       Plain password
	 * @param salt salt for the crypt
	 * @return bytes of the crypt result
	 */
	static byte[] transformToBytes(String password, String salt) {
		return Md5Crypt.crypt(password, salt).getBytes();
	}
}
