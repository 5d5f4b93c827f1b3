package COM.ralvarex.rpc;

import java.math.BigInteger;

/*
 *
 * Objects of this class wrap up Java BigInteger objects.
 * BigInteger is used as the 32bit unsigned Java int data type.
 *
 */
public class nulong_t extends BigInteger {
    /**
     * Size for encoding data
     */
    public static final int SIZE = 4;
	 
    /**
     * Create nulong_t from an array of bytes
     */
    public nulong_t (byte[] val) {
	// A high bit in the first byte makes the value negative unless unsignedByteArray has added a
	// leading zero byte.
	super(val);
    }
	
	
    /* Override method for XDR encoding.
     * This method is to deal with BigInteger implementation details.
     * It guarantees that a nulong_t object always produces a
     * 4-byte array in big-endian order.
     *
     */
    public byte[] toByteArray () {
	byte quasi[], b_values[];
	int count;
		
	b_values = new byte[4];
        quasi = super.toByteArray();
	// Keep the low four bytes and left-pad: BigInteger gives five bytes for 0xFFFFFFFF and one for
	// 0x10.
	count = Math.min(quasi.length, 4);
	System.arraycopy(quasi, quasi.length-count, b_values, 4-count,
			 count);
        return b_values;
    }

	
    /**
     * Create unsigned byte for encoding
     */
    public static byte[] unsignedByteArray (byte[] val) {
	/* Make room for a leading zero byte */
	byte newval[] = new byte [SIZE+1];
	System.arraycopy(val, 0, newval, 1, SIZE);
	return newval;
    }	
}
