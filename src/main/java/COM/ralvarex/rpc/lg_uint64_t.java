package COM.ralvarex.rpc;

import COM.ralvarex.util.I18N;

import java.math.BigInteger;

/*
 *
 * Objects of this class wrap up Java BigInteger objects.
 * BigInteger is used as the 64bit unsigned Java int data type.
 *
 */
public class lg_uint64_t extends BigInteger {
	
    /**
     * Size of the encoded data
     */
    public static final int SIZE = 8;
	
    /**
     * Constant for zero value
     */
    public static final lg_uint64_t UINT_ZERO = new lg_uint64_t(new byte[SIZE]);
	 
    /**
     * Create lg_uint64_t from a big-endian array of bytes
     */
    public lg_uint64_t (byte[] val) {
	// BigInteger reads the bytes as two's complement, so a first byte of 0x80 or more gives a
	// negative value unless unsignedByteArray adds a zero byte.
	super(val);
    }

    /**
     * Construct from an unsigned long and create byte[].
     *
     * @param val
     */
    public lg_uint64_t (long val) {
	super(buildByteArrayFromLong (val));
    }
	
	
    private static byte[] buildByteArrayFromLong (long val) {
	// Only 0 to 2^63-1 is accepted, so the top byte's high bit is clear and the BigInteger stays
	// non-negative.
	if (val < 0) {
	    throw new NumberFormatException(I18N.JI18N("Signed value not allowed for unsigned integer"));
	} 
		
	byte[] mag = new byte[SIZE];
		
	// The lowest byte goes last: 0x0102 gives 00 00 00 00 00 00 01 02.
	for (int i=SIZE-1;i>=0;i--) {
	    mag[i] = (byte) val;
	    val >>>= 8;
	}
		
	return mag;
    }

	
    /* Override method for XDR encoding.
     * This method is to deal with BigInteger implementation details.
     * It guarantees that a lg_uint64_t object always produces a
     * SIZE-byte array in big-endian order.
     *
     */
    public byte[] toByteArray () {
	byte quasi[], b_values[];
	int count;
		
	b_values = new byte[SIZE];
        quasi = super.toByteArray();
	// BigInteger drops leading zeros and may add a sign byte, so 5 gives one byte and 2^64-1 gives
	// nine. Keep the low SIZE bytes and left-pad with zeros.
	count = Math.min(quasi.length, SIZE);
	System.arraycopy(quasi, quasi.length-count, b_values, SIZE-count,
			 count);
        return b_values;
    }


        /**
         * unsigned byte array creator
         */
	public static byte[] unsignedByteArray (byte[] val) {
		/* Make room for a leading zero byte */
		byte newval[] = new byte [SIZE+1];
		// val must hold at least SIZE bytes; only the first SIZE are copied.
		System.arraycopy(val, 0, newval, 1, SIZE);
		return newval;
	}
	
}
