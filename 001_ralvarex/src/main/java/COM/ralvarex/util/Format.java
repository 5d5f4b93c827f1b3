package COM.ralvarex.util;

/**
 * Formatting helpers for debug output and opaque values.
 */
public final class Format
{
	public static final String AM = "AM";
	public static final String PM = "PM";
	public static final int SEC_PER_MINUTE = 60;
	public static final int SEC_PER_HOUR = 3600;

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String toHexString(byte[] b)
	{
		return toHexString(b, b.length, false);
	}

	/**
	 * Formats the first len bytes of b as hex; with spaced true, a blank
	 * separates every four bytes.
	 */
	public static String toHexString(byte[] b, int len, boolean spaced)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < len && i < b.length; i++) {
			if (spaced && i > 0 && i % 4 == 0)
				sb.append(' ');
			sb.append(HEX[(b[i] >> 4) & 0xf]).append(HEX[b[i] & 0xf]);
		}
		return sb.toString();
	}
}
