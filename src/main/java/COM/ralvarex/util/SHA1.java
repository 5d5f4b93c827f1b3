package COM.ralvarex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 message digest. After finish() the 20-byte digest is in digestBits,
 * and toString() gives it as 40 lowercase hex characters.
 */
public class SHA1
{
	public byte[] digestBits;
	private MessageDigest md;

	public SHA1()
	{
		init();
	}

	public void init()
	{
		try {
			md = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.getMessage());
		}
		digestBits = null;
	}

	public void update(byte[] input)
	{
		md.update(input);
	}

	public void updateASCII(String input)
	{
		int len = input.length();
		byte[] b = new byte[len];
		for (int i = 0; i < len; i++)
			b[i] = (byte) input.charAt(i);
		md.update(b);
	}

	public void finish()
	{
		digestBits = md.digest();
	}

	public String toString()
	{
		return digestBits == null ? "" : Format.toHexString(digestBits);
	}
}
