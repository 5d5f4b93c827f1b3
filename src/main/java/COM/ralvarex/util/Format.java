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
	 * Formats the first len bytes of b as hex; with prefixed true, with a
	 * leading "0x", as a binary literal of SQL (ReportQuery sends string
	 * values so).
	 */
	public static String toHexString(byte[] b, int len, boolean prefixed)
	{
		StringBuffer sb = new StringBuffer();
		if (prefixed)
			sb.append("0x");
		for (int i = 0; i < len && i < b.length; i++) {
			sb.append(HEX[(b[i] >> 4) & 0xf]).append(HEX[b[i] & 0xf]);
		}
		return sb.toString();
	}
}
