package COM.ralvarex.rpc;

import COM.ralvarex.util.Debug;
import COM.ralvarex.util.MBT;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
    Low level XDR encoding and decoding. Subclasses supply the
    stream specific primitives (XDR_GETLONG, XDR_PUTLONG,
    XDR_GETBYTES, XDR_PUTBYTES and xdr_flush); the data type
    routines here are built on top of them.

    @see XDRBufferedStream
    @see XDRRecord
*/
public abstract class XDR {

    // External error codes.
    public static final int E_XX_NONE        =0; // xdr: no error
    public static final int E_EN_PUTBYTES   =1; // xdr: encoding xdr putbytes error
    public static final int E_DE_GETBYTES   =2; // xdr: decoding xdr getbytes error
    public static final int E_EN_PUTLONG    =3; // xdr: unable to encode int as long
    public static final int E_DE_BOOL       =4; // xdr: data value is not valid boolean value
    public static final int E_DE_GETLONG    =5; // xdr: unable to read long from stream
    public static final int E_DE_FLOAT      =6; // xdr: unable to read float from stream
    public static final int E_DE_DOUBLE     =7; // xdr: unable to read double from stream
    public static final int E_DE_STRING     =8; // xdr: unable to read string from stream
    public static final int E_EN_MODE       =9; // xdr: attempt to operate on non-encoding XDR stream
    public static final int E_DE_MODE      =10; // xdr: attempt to operate on non-decoding XDR stream
    public static final int E_EN_POINTER   =11; // xdr: error in pointer encoding
    public static final int E_DE_POINTER   =12; // xdr: error in pointer decoding
    public static final int E_EN_LG_UINT64_T =13; // xdr: argument to xdr_lg_uint64_t call was null
    public static final int E_EN_NULONG_T  =14; // xdr: argument to xdr_nulong_t call was null
    public static final int E_EN_LG_TIME64_T =15; // xdr: argument to xdr_lg_time64_t call was null

    /**
     * Every encoded item takes a multiple of this many bytes, with zero bytes as padding.
     */
    protected static final int BYTES_PER_XDR_UNIT=4;
    /**
     * Lengths on the wire count bytes in this encoding, not chars.
     */
    public static final String STRING_ENCODING = "UTF8";

    public static final int XDR_LONG_SIZE   =4;
    public static final int XDR_DOUBLE_SIZE =8;

    protected static final int XDR_ENCODE = 1;// stream operating in encoding mode
    protected static final int XDR_DECODE = 2;// stream operating in decoding mode

    /**
     * Set by the subclass constructor to XDR_ENCODE or XDR_DECODE. The mode checks compare against
     * it.
     */
    int op;
    /**
     * success and errno describe the last call that set them. Many decoders return values that are
     * also valid data, so callers must check getSuccess().
     */
    private boolean success = true;
    private int errno=0;

// XDR PRIMITIVE DECODING CALLS


    /**
        Xdr a boolean.

        @return true or false   
        @exception IOException I/O error occurred
    */
    public boolean xdr_bool() throws IOException {
        boolean b = false;
        // Only 0 and 1 are valid. Any other value fails with E_DE_BOOL and returns false, which
        // callers tell apart from a real false through getSuccess().
        int n = XDR_GETLONG();
        if ( !getSuccess() ) {  // catches exception
            return setErrorInfo(false,E_DE_BOOL);
        } else if ( n == 1 ) {
            b = true;
        } else if ( n != 0 ) {
            return setErrorInfo(false,E_DE_BOOL);
        } else {
            b = false;
        }
        setErrorInfo(true,E_XX_NONE);
        return b;
    }

    /**
        Xdr a char.

        @return char 
        @exception IOException I/O error occurred
    */
    public char xdr_char() throws IOException {
        // The whole 32-bit value is narrowed to a char, while xdr_char(char) sends only the low 8
        // bits.
        return (char) XDR_GETLONG();
    }

    /**
        Obtain an 8 byte double precision floating point number.

        @return double precision floating point number
        @exception IOException I/O error occurred
    */

    public double xdr_double() throws IOException {
        byte buf[] = new byte[8];

        // Eight raw bytes, most significant first. On failure this returns NaN with E_DE_DOUBLE.
        if ( !XDR_GETBYTES(buf,buf.length) ) {
            setErrorInfo(false,E_DE_DOUBLE);
            return Double.NaN;
        }
        return Double.longBitsToDouble(copyBufToLong(buf));
    }

     
    /**
        Xdr an enum.

        @return int value for the enumeration
        @exception IOException I/O error occurred
    */
    public int xdr_enum() throws IOException {
        return XDR_GETLONG();
    }


    /**
        Obtain a four byte floating point number.

        @return single precision floating point number
        @exception IOException I/O error occurred
    */
    public float xdr_float() throws IOException {
        int n = XDR_GETLONG();
        if ( !getSuccess() ) {
            setErrorInfo(false,E_DE_FLOAT);
            return Float.NaN;
        }
        setErrorInfo(true,E_XX_NONE);
        return Float.intBitsToFloat(n);
    }

    /**
        Xdr an int.

        @return int off I/O stream
        @exception IOException I/O error occurred
    */

    public int xdr_int() throws IOException {
        return XDR_GETLONG();
    }
 
    /**
        Decodes a length-prefixed byte array.

        @return byte array, or null if empty or on error
        @exception IOException I/O error occurred
    */
    
    public byte[] xdr_bytes() throws IOException {
        int len = XDR_GETLONG();
        if ( !getSuccess() )
            return null;
        // A length of zero or less yields null rather than an empty array.
        return len > 0 ? xdr_opaque(len) : null;
    }

    /**
        XDR opaque bytes.

        @param len number of raw bytes
        @return raw bytes off the stream
        @exception IOException I/O error occurred
    */
    public byte[] xdr_opaque(int len) throws IOException {
        byte[] buf;
        if ( len < 0 ) {
            setErrorInfo(false,E_DE_GETBYTES);
            return null;
        }
        // Reads the padded length and keeps only len bytes. Example: len 5 reads 8 bytes and
        // returns 5.
        byte[] xbuf = getPaddedBytes(len);

        if ( xbuf == null )
            return null;
        buf = new byte[len];
        System.arraycopy(xbuf,0,buf,0,len);
        return buf;
    }

    /**
        XDR pointer decode call

        @param classname String name of class to xdr
        @exception IOException I/O error occurred
        @return XDRCodable object decoded off the wire
    */
    public XDRCodable xdr_pointer(String classname) throws IOException {
        // Are we operating in decode mode ? 
        if ( op != XDR_DECODE ) {
            setErrorInfo(false,E_DE_MODE);
            return null;
        }

        // Is the class name provided, valid ? 
        if ( classname == null ) {
            setErrorInfo(false,E_DE_POINTER);
            return null;
        }

        // Create the class.
        XDRCodable object = null;
        try {
            // The class must implement XDRCodable and have a public no-argument constructor. It is
            // built before the presence flag is read.
            object = (XDRCodable)Class.forName(classname).newInstance();
        } catch ( Exception ex ) {
            System.err.println("xdr_pointer exception: "+ex.getMessage());
            setErrorInfo(false,E_DE_POINTER);
            return null;
        }

        // Flag telling whether an object follows on the stream.
        boolean opted = xdr_bool();
        if ( !getSuccess() ) {
            setErrorInfo(false,E_DE_POINTER);
            return null;
        }
        if ( opted ) {
            if ( !object.decode(this) ) {
                setErrorInfo(false,E_DE_POINTER);
                return null;
            }
        } else {
            // An absent object decodes as null with success set, unlike the error paths.
            object = null;
        }
        setErrorInfo(true,E_XX_NONE);
        return object;
    }

    /**
        Decodes a length-prefixed string.

        @return char string off of I/O stream
        @exception IOException I/O error occurred
    */
    public String xdr_string() throws IOException {
        String str = null;
        int len = XDR_GETLONG();
        if ( !getSuccess() || len < 0 ) {
            setErrorInfo(false, E_DE_STRING);
            return null;
        }
        // The string takes len bytes rounded up to 4. Example: "abc" reads 4 bytes, and the String
        // is built from the first 3.
        byte[] buf = getPaddedBytes(len);
        if ( buf == null )
            return null;
        setErrorInfo(true, E_XX_NONE);

        // Create the String. 
        if ( MBT.containsMBT(buf) )       // check for MBT string.
            str = MBT.mbtstombs(buf);
        else 
            str = new String(buf,0,len,STRING_ENCODING);
        return str;
    }

    /**
        Encodes a string as its length followed by its padded bytes.

        @param string string to xdr
        @return true if successful; false otherwise
        @exception IOException I/O error occurred
    */
    public boolean xdr_string(String string) throws IOException {
        // A null string writes nothing and returns false without touching the error state.
        if ( string == null ) 
            return false;

        // Write out the length of the byte encoded string.
        byte[] strbuf = string.getBytes(STRING_ENCODING);
        // len counts encoded bytes, not chars. Example: "héllo" is 6 bytes in UTF-8, written as
        // length 6 followed by 8 bytes.
        int len = strbuf.length;
        if ( !XDR_PUTLONG(len) ) 
            return false;

        // Write out the xdr'd string bytes.
        int xlen = xdrEvenUnit(len);
        // A new array is zero-filled, so the padding goes out as zeros.
        byte buf[] = new byte[xlen];
        System.arraycopy(strbuf,0,buf,0,len);
        return XDR_PUTBYTES(buf,buf.length);
    }

    /**
        Xdr raw bytes.

        @param b byte array to xdr
        @return boolean representing success or failure
        @exception IOException I/O error occurred
    */
    public boolean xdr_opaque(byte[] b) throws IOException {
        if ( b == null )
            return false;
        // No length prefix is written here. The reader must already know the length, as
        // xdr_opaque(int) does.
        int len = xdrEvenUnit(b.length);
        byte buf[] = new byte[len];
        System.arraycopy(b,0,buf,0,b.length);
        return XDR_PUTBYTES(buf,buf.length);
    }

    /**
        Xdr byte array.

        @param b byte array to xdr
        @return boolean representing success or failure
        @exception IOException I/O error occurred
    */
    public boolean xdr_bytes(byte[] b) throws IOException {
        // Null is sent as length 0 with no data, which xdr_bytes() decodes back as null.
        if ( !XDR_PUTLONG( b != null ? b.length : 0) )
            return false;
        return b != null ? xdr_opaque(b) : true;
    }

    /**
        Xdr this XDRCodable object.

        @param object XDRCodable object to xdr
        @return boolean representing success or failure
        @exception IOException I/O error occurred
    */
    public boolean xdr_pointer(XDRCodable object) throws IOException {
        if ( op != XDR_ENCODE ) {
            return setErrorInfo(false,E_EN_MODE);
        }
        if ( object != null ) {
            // Writes presence flag 1 followed by the object, or flag 0 alone for null. This
            // matches what xdr_pointer(String) reads.
            if ( !xdr_bool(true) )
                    return setErrorInfo(false,E_EN_POINTER);
            if ( !object.encode(this) ) 
                return setErrorInfo(false,E_EN_POINTER);
        } else {
            if ( !xdr_bool(false) ) {
                return setErrorInfo(false,E_EN_POINTER);
            }
        }
        return setErrorInfo(true,E_XX_NONE);
    }

    // ENUMERATIONS
    public boolean xdr_enum(int x) throws IOException {
        return XDR_PUTLONG(x);
    }

    // CHARACTERS
    public boolean xdr_char(char c) throws IOException {
        return XDR_PUTLONG((int)c & 0xff);
    }

    // INTEGERS
    public boolean xdr_int(int v) throws IOException {
        return XDR_PUTLONG(v);
    }

    // FLOATING POINT
    public boolean xdr_float(float f) throws IOException {
        return XDR_PUTLONG(Float.floatToIntBits(f));
    }

    // FLOATING POINT
    public boolean xdr_double(double d) throws IOException {
        byte[] buf = new byte[8];
        copyLongToBuf(Double.doubleToLongBits(d),buf);
        return XDR_PUTBYTES(buf,buf.length);
    }

    // BOOLEAN VALUES
    public boolean xdr_bool(boolean b) throws IOException {
        return XDR_PUTLONG(b ? 1 : 0);
    }

    // VOID 
    public boolean xdr_void() {
        setErrorInfo(true,E_XX_NONE);
        return true;
    }

    public boolean xdr_lg_uint64_t(lg_uint64_t value) throws IOException {
        if ( value == null )
            return setErrorInfo(false,E_EN_LG_UINT64_T);
        // Fixed 8-byte field with no length prefix.
        return XDR_PUTBYTES(value.toByteArray(),8);
    }

    public lg_uint64_t xdr_lg_uint64_t() throws IOException {
        byte[] bytes = new byte[8];
        if ( !XDR_GETBYTES(bytes,8) )
            return null;
        return new lg_uint64_t(lg_uint64_t.unsignedByteArray(bytes));
    }

    public boolean xdr_lg_time64_t(lg_time64_t value) throws IOException {
        if ( value == null )
            return setErrorInfo(false,E_EN_LG_TIME64_T);
        return XDR_PUTBYTES(value.toByteArray(),8);
    }

    public lg_time64_t xdr_lg_time64_t() throws IOException {
        byte[] bytes = new byte[8];
        if ( !XDR_GETBYTES(bytes,8) )
            return null;
        return new lg_time64_t(bytes);
    }

    public boolean xdr_nulong_t(nulong_t value) throws IOException {
        if ( value == null )
            return setErrorInfo(false,E_EN_NULONG_T);
        // Fixed 4-byte field with no length prefix.
        return XDR_PUTBYTES(value.toByteArray(),4);
    }

    public nulong_t xdr_nulong_t() throws IOException {
        byte[] bytes = new byte[4];
        if ( !XDR_GETBYTES(bytes,4) )
            return null;
        return new nulong_t(nulong_t.unsignedByteArray(bytes));
    }

    public static byte[] copyIntToBuf(int n, byte[] buf) {
        // Big-endian. Example: 0x01020304 becomes {1, 2, 3, 4}.
        buf[0] = (byte)((n >> 24) & (int)0xff);   // MSB
        buf[1] = (byte)((n >> 16) & (int)0xff);
        buf[2] = (byte)((n >>  8) & (int)0xff);
        buf[3] = (byte)(n & (int)0xff);           // LSB
        return buf;
    }

    public static int copyBufToInt(byte[] buf) {
        int n;
        // Masking with 0xff stops sign extension, so byte 0xFF adds 255, not -1.
        n =   ((int)buf[0] & (int)0xff) << 24;      // MSB
        n |=  ((int)buf[1] & (int)0xff) << 16;
        n |=  ((int)buf[2] & (int)0xff) << 8;
        n |=  ((int)buf[3] & (int)0xff);            // LSB
        return n;
    }

    public static void copyLongToBuf(long n, byte[] buf) {
        buf[0] = (byte)((n >> 56) & (long)0xff);   // MSB
        buf[1] = (byte)((n >> 48) & (long)0xff);
        buf[2] = (byte)((n >> 40) & (long)0xff);
        buf[3] = (byte)((n >> 32) & (long)0xff);
        buf[4] = (byte)((n >> 24) & (long)0xff);
        buf[5] = (byte)((n >> 16) & (long)0xff);
        buf[6] = (byte)((n >>  8) & (long)0xff);
        buf[7] = (byte)(n & (long)0xff);           // LSB
    }

    public static long copyBufToLong(byte[] buf) {
        long n;
        n =   ((long)buf[0] & (long)0xff) << 56;      // MSB
        n |=  ((long)buf[1] & (long)0xff) << 48;
        n |=  ((long)buf[2] & (long)0xff) << 40;
        n |=  ((long)buf[3] & (long)0xff) << 32;
        n |=  ((long)buf[4] & (long)0xff) << 24;
        n |=  ((long)buf[5] & (long)0xff) << 16;
        n |=  ((long)buf[6] & (long)0xff) << 8;
        n |=  ((long)buf[7] & (long)0xff);            // LSB
        return n;
    }

    /**
     * Returns bytes only when all of them were read. It returns -1 on end of stream or
     * IOException, even if part of buf was filled.
     */
    public static int read(InputStream in, byte buf[], int bytes) {
        int numread=0;
        try {
            do {
                // InputStream.read may return fewer bytes than asked, so this loops until the
                // count is met. A request of 0 or fewer bytes returns 0 without reading.
                if ( bytes - numread > 0 ) {
                    int res = in.read(buf,numread,bytes-numread);
                    if ( res == -1 ) { // EOF or error.
                        numread = -1;
                        break;
                    }
                    numread += res;
                } else {
                    break;
                }
            } while ( numread != bytes );
        }
        catch ( IOException ex ) {
            // An error occurred. Not much we can do except mark the
            // read was a failure and move on.
            System.err.println("XDR.read() IOException: "+ex.getMessage());
            numread = -1;
        }
        Debug.println(5,"XDR.read(): requested "+bytes+"; read "+numread);
        return numread;
    }

    public boolean getSuccess() {
        return success;
    }

    public int getErrorNumber() {
        return errno;
    }

    private byte[] getPaddedBytes(int len) throws IOException {
        // Rounded up to a multiple of 4 in long arithmetic, so a length near Integer.MAX_VALUE
        // cannot overflow. Example: 5 becomes 8 and 8 stays 8.
        long xdrlen = (long)len
            + (BYTES_PER_XDR_UNIT - len % BYTES_PER_XDR_UNIT) % BYTES_PER_XDR_UNIT;
        // Reads in chunks of at most 8192 bytes, so memory grows with data actually received, not
        // with the declared length. A length of 0 yields an empty array.
        byte[] chunk = new byte[(int)Math.min(xdrlen, 8192L)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunk.length);
        long remaining = xdrlen;
        while ( remaining > 0 ) {
            int n = (int)Math.min(remaining, (long)chunk.length);
            if ( !XDR_GETBYTES(chunk,n) )
                return null;
            out.write(chunk,0,n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    /**
     * Same rounding as getPaddedBytes: 0 gives 0, 1 to 4 give 4, 5 gives 8, 8 gives 8.
     */
    protected static int xdrEvenUnit(int raw_len) {
        if ( raw_len == 0 )
            return 0;
        else if ( raw_len <= 4 )
            return 4;
        else {
            int rem;
            if ( (rem = raw_len % 4) > 0 ) {
                return XDR.BYTES_PER_XDR_UNIT - rem + raw_len;
            }
            return raw_len;
        }
    }

    /**
     * Returns status so callers can return this call directly.
     */
    protected boolean setErrorInfo(boolean status, int errno) {
        success = status;
        this.errno = errno;
        return success;
    }

    /**
        Gets a long of XDR stream. 

        @return int from the XDR byte stream
        @exception IOException I/O error occurred
    */
    public abstract int XDR_GETLONG() throws IOException;

    /**
        XDR a 32bit int out onto XDR stream.

        @param v value to put onto the stream
        @return true if successful; false otherwise
        @exception IOException I/O error occurred
    */
    public abstract boolean XDR_PUTLONG(int v) throws IOException;

    /**
        XDR a buffer of bytes. Specified by <b>buf</b> and <b>len</b>.

        We read the bytes into the buffer that we've been 
        given. 

        @param buffer to load bytes into
        @param len number of bytes to read off the wire
        @return true if successful; false otherwise
        @exception IOException I/O error occurred
    */
    public abstract boolean XDR_GETBYTES(byte[] buffer, int len) throws IOException;
    public abstract boolean XDR_PUTBYTES(byte[] buffer, int len) throws IOException;

    /**
        Flushes any buffered output of an encoding stream to the wire.

        @exception IOException I/O error occurred
    */
    public abstract void xdr_flush() throws IOException;
}
