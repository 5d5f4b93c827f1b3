package COM.ralvarex.rpc;

import java.io.IOException;

/**
 *
 * The <code>lg_time64_t</code> class holds a 64-bit time value
 * for XDR encoding and decoding to/from XDR streams.
 */
public class lg_time64_t extends Number implements XDRCodable {
	
    /**
     * Size of encoded data
     */
    public static final int SIZE = 8;
	
    /**
     * Package-private; decode copies it from the object the stream returns.
     */
    long value;
	
    /**
     * Create a <code>lg_time64_t</code> with a zero value.
     */
    public lg_time64_t() {
	this.value = 0;
    }
	
    /**
     * Construct an <code>lg_time64_t</code> from a byte array containing
     * big-endian stored integer.
     *
     * @param val
     */
    public lg_time64_t(byte[] val) {
	this.value = XDR.copyBufToLong(val);
    }

    /**
     * Constructs from an <code>long</code> value.
     *
     * @param val
     */
    public lg_time64_t(long val) {
	this.value = val;
    }
	
    /**
     * Converts this <code>lg_time64_t</code> to a <code>byte</code>.
     * 
     * @return <code>byte</code> value
     */
    public byte byteValue() {
	// Keeps only the low 8 bits: 0x1234 gives 0x34.
	return (byte) value;
    }
	
    /**
     * Converts this <code>lg_time64_t</code> to a <code>double</code>.
     * 
     * @return <code>double</code> value
     */
    public double doubleValue() {
	return (double) value;
    }
	
    /**
     * Converts this <code>lg_time64_t</code> to a <code>float</code>.
     * 
     * @return <code>float</code> value
     */
    public float floatValue() {
	// A float keeps 24 significant bits, so values above 2^24 may round.
	return (float) value;
    }
	
    /**
     * Converts this <code>lg_time64_t</code> to an <code>int</code>.
     * 
     * @return <code>int</code> value
     */
    public int intValue() {
	// Keeps only the low 32 bits.
	return (int) value;
    }
	
    /**
     * Converts this <code>lg_time64_t</code> to a <code>long</code>.
     * 
     * @return <code>long</code> value
     */
    public long longValue() {
	return (long) value;
    }
	
	
    /**
     * Converts this <code>lg_time64_t</code> to a <code>short</code>.
     * 
     * @return <code>short</code> value
     */
    public short shortValue() {
	return (short) value;
    }
	
    /**
     * Return the <code>byte[]</code> representation of this
     * <code>lg_time64_t</code>.
     *
     * @return <code>byte[]</code> value
     */
    public byte[] toByteArray () {
	byte[] bytes = new byte[SIZE];
	// The array is always SIZE bytes, whatever the value.
	XDR.copyLongToBuf(value,bytes);
	return bytes;
    }

	
    /**
     * Encode to an XDR stream.
     *
     * @param xdrs the XDR stream.
     * @return <code>true</code> if the encoding is successful.
     *<code>false</code> if it is not successful.
     * @see COM.ralvarex.rpc.XDR
     * @see COM.ralvarex.rpc.XDRCodable
     */
    public boolean encode(XDR xdrs)  throws IOException {
	return xdrs.xdr_lg_time64_t(this);
    }
	
    /**
     * Decode from an XDR stream.
     *
     * @param xdrs the XDR stream.
     * @return <code>true</code> if the decoding is successful.
     *<code>false</code> if it is not successful.
     * @see COM.ralvarex.rpc.XDR
     * @see COM.ralvarex.rpc.XDRCodable
     */
    public boolean decode(XDR xdrs)  throws IOException
    {
	// The stream returns a new object. This value is replaced only when getSuccess() reports
	// success, so a failed decode leaves it unchanged.
	lg_time64_t res = xdrs.xdr_lg_time64_t();
		
	if ( xdrs.getSuccess() == false )
	    return false;
	
	this.value = res.value;

	return true;
    }
}
