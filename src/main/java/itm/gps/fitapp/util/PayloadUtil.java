package itm.gps.fitapp.util;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Builds the random developer payload sent with a purchase and checked when it returns.
 */
public class PayloadUtil {

	/**
	 * Returns the characters a payload is made of: digits and latin letters.
	 * 
	 * @return char[]
	 */
	public static char[] generateSymbols() {
		// 10 digits + 26 lower case + 26 upper case letters give 62 symbols.
		StringBuilder symbols = new StringBuilder();
		for (char c = '0'; c <= '9'; c++)
			symbols.append(c);
		for (char c = 'a'; c <= 'z'; c++)
			symbols.append(c);
		for (char c = 'A'; c <= 'Z'; c++)
			symbols.append(c);
		return symbols.toString().toCharArray();
	}

	/**
	 * Random strings of a fixed length drawn from the given symbols.
	 */
	public static class RandomString {

		private final Random random = new SecureRandom();
		private final char[] symbols;
		/**
		 * buf is shared by every call, so one RandomString must not be used from several threads
		 * at once. Each call returns its own String.
		 */
		private final char[] buf;

		/**
		 * Length 0 yields "". An empty symbols array makes nextString throw for any length above
		 * 0.
		 */
		public RandomString(int length, char[] symbols) {
			this.symbols = symbols;
			this.buf = new char[length];
		}

		public String nextString() {
			for (int i = 0; i < buf.length; i++)
				buf[i] = symbols[random.nextInt(symbols.length)];
			return new String(buf);
		}
	}
}
