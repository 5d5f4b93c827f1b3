package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.util.Format;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

class GtValueRefUnion
	implements XDRCodable
{

	public byte[] data;
	/**
	 * 1 means the data holds a raw byte id; 2 means the data holds a UTF-8 string followed by a
	 * zero byte.
	 */
	public int type;

	public GtValueRefUnion()
	{
	}

	public GtValueRefUnion(String stringVal)
	{
		try
		{
			// The data holds the UTF-8 bytes plus one zero byte, so "ab" is stored as 3 bytes.
			// Every Java platform supports UTF8, so the catch does not run in practice.
			data = GtValue.appendNull(stringVal.getBytes("UTF8"));
		}
		catch (UnsupportedEncodingException e)
		{
			System.err.println("Impossible exception for UTF8 conversion in GtValueRefUnion");
		}
		type = 2;
	}

	public GtValueRefUnion(byte[] byteVal)
	{
		data = new byte[byteVal.length];
		// Copied so that later changes to the caller's array do not reach this reference.
		System.arraycopy(byteVal, 0, data, 0, byteVal.length);
		type = 1;
	}

	/**
	 * Test for equality of value objects.  Note that the values must
	 * be of the same type for equality (e.g. a string Value is not equal
	 * to an opaque Value).
	 *
	 *	@param ref						the reference union to compare.
	 *	@returns true if this object has the same type and value, false
	 *			otherwise.
	 */
	public boolean equals(GtValueRefUnion ref)
	{
		// This overloads equals rather than overriding equals(Object). It is chosen only when the
		// argument's static type is GtValueRefUnion, as in GtValue.equals.
		if (ref == null)
			return false;

		if (type != ref.type)
			return false;

		return GtValue.bytesEqual(data, ref.data);
	}

	/**
	 * Returns a String representation of this value.  Returns hex value if
	 * the union is a byte array, or a string representation if it is a string.
	 */
	public String toString()
	{
		// Decodes as UTF-8 and keeps the trailing zero byte as a
		// character.
		if (type == 2)
		{
			try
			{
				return new String(data, "UTF8");
			}
			catch (UnsupportedEncodingException e)
			{
				System.err.println("Impossible exception for UTF8 conversion in GtValueRefUnion");
			}
		}

		return Format.toHexString(data, data.length, true);
	}

	public int length()
	{
		return (data != null ? data.length : 0);
	}

	/**
	 * Create a deep copy of this GtValueRefUnion.
	 *
	 *	@returns  a deep copy of this GtValueRefUnion.
	 */
	public GtValueRefUnion makeCopy()
	{
		GtValueRefUnion refUnion = new GtValueRefUnion();

		refUnion.type = type;
		if (data != null)
		{
			refUnion.data = new byte[data.length];
			System.arraycopy(data, 0, refUnion.data, 0, data.length);
		}
		return refUnion;
	}

	/**
	 * encode() method to support XDRCodable interface:
	 */
	public boolean encode(XDR xdrs)
		throws IOException
	{
		// The bytes are written before the kind int; decode reads them in the same order.
		if (!xdrs.xdr_bytes(data))
			return false;

		return xdrs.xdr_int(type);
	}

	/**
	 * decode() method to support XDRCodable interface.  Fill out this
	 * GtValueRefUnion with XDR-encoded data.
	 */
	public boolean decode(XDR xdrs) throws IOException
	{
		data = xdrs.xdr_bytes();
		if (!xdrs.getSuccess())
			return false;

		type = xdrs.xdr_int();
		return xdrs.getSuccess();
	}

	public int hashCode()
	{
		// The kind seeds the sum, so identical bytes with a different kind hash differently.
		long sum = type;

		for (int i = 0; i < data.length; i++)
			sum += data[i];

		return (int)(sum ^ (sum >> 32));
	}
}
