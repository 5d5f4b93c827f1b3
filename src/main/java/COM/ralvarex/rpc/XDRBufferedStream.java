package COM.ralvarex.rpc;

import COM.ralvarex.util.I18N;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
    XDRBufferedStream - Implements a direct buffered reads/writes from a
    raw I/O stream.

    @see XDR
    @see XDRRecord
*/
public final class XDRBufferedStream extends XDR {

    /**
     * Only one of input and output is ever set, matching op. The other stays null.
     */
    protected BufferedInputStream input;
    protected BufferedOutputStream output;

    /**
        XDRBufferedStream created as an input stream (decoding mode).
        XDRBufferedStream owns <b>in</b> and will use it until it sees
        it is at EOF.

        @param in raw stream to be xdr'd
        @exception IllegalArgumentException in is null
    */
    public XDRBufferedStream(InputStream in) throws IllegalArgumentException {
        if ( in == null )
            throw new IllegalArgumentException(I18N.JI18N("\"in\" parameter is null"));
        input = new BufferedInputStream(in);
        // Decoding only. Put calls on this stream fail with E_EN_MODE.
        op = XDR_DECODE;
    }

    /**
        XDRBufferedStream created as an output stream (encoding mode).
        XDRBufferedStream owns <b>out</b> and writes to it through
        a buffer.

        @see #xdr_flush
        @param out raw output stream to be encoded
        @exception IllegalArgumentException out is null
    */
    public XDRBufferedStream(OutputStream out) throws IllegalArgumentException {
        if ( out == null )
            throw new IllegalArgumentException(I18N.JI18N("\"out\" parameter is null"));
        // Writes reach out only when the buffer fills or xdr_flush() is called.
        output = new BufferedOutputStream(out);
        // Encoding only. Get calls on this stream fail with E_DE_MODE.
        op = XDR_ENCODE;
    }

    /**
        Gets a long off of the XDR stream.

        @return 4 byte xdr'd long, or 0 on error
        @exception IOException error occurred
    */
    public int XDR_GETLONG() throws IOException {
        byte buf[] = new byte[XDR.XDR_LONG_SIZE];
        // On failure this returns 0 with E_DE_GETLONG. Since 0 is also valid data, callers check
        // getSuccess().
        if ( !XDR_GETBYTES(buf,buf.length) ) {
            setErrorInfo(false,E_DE_GETLONG);
            return 0;
        }
        setErrorInfo(true,E_XX_NONE);
        return XDR.copyBufToInt(buf);
    }

    /**
        XDR a 32bit int out onto XDR stream.

        @param v integer to be XDR'd
        @return true if successful; false otherwise
        @exception IOException error occurred
    */
    public boolean XDR_PUTLONG(int v) throws IOException {
        byte buf[] = new byte[XDR.XDR_LONG_SIZE];
        XDR.copyIntToBuf(v,buf);
        return XDR_PUTBYTES(buf,buf.length);
    }

    /**
        XDR a buffer of bytes. Specified by <b>buf</b> and <b>len</b>.

        We read the bytes into the buffer that we've been 
        given. 
   
        @param buffer to load bytes into
        @param len number of bytes to read off the wire
        @exception IOException error occurred
        @return true if successful; false otherwise
    */
    public boolean XDR_GETBYTES(byte[] buffer, int len) throws IOException {
        if ( op != XDR_DECODE ) {
            setErrorInfo(false,E_DE_MODE);
            return false;
        }
        // read() either fills all len bytes or reports -1, so a short stream counts as a failure,
        // not as partial data.
        if ( read(input,buffer,len) == -1 ) {
           setErrorInfo(false,E_DE_GETBYTES);
           return false;
        }
        setErrorInfo(true,E_XX_NONE);
        return true;
    }

    /**
        XDR a buffer of bytes. Specified by <b>buf</b> and <b>len</b>.

        @param buf to be put onto the wire
        @param len number of bytes to be written to the buffer
        @exception IOException error  occurred
        @return true if successful; false otherwise
    */
    public boolean XDR_PUTBYTES(byte[] buf, int len) throws IOException {
        if ( op != XDR_ENCODE ) {
            return setErrorInfo(false,E_EN_MODE);
        }
        if ( buf == null && len > 0 )
            return setErrorInfo(false,E_EN_PUTBYTES);
        // The error is preset so that, if write() throws, the stream state still shows the put as
        // failed.
        setErrorInfo(false,E_EN_PUTBYTES);
        if ( len != 0 )
            output.write(buf,0,len);
        return setErrorInfo(true,E_XX_NONE);
    }

    /**
        Flushes an output stream. Not doing this could cause 
        your data to never make it out onto the wire. On an
        input stream this only records a mode error.

        @see XDR#xdr_flush
        @exception IOException error occurred
    */
    public void xdr_flush() throws IOException {
        if ( op != XDR_ENCODE ) {
            setErrorInfo(false,E_EN_MODE);
            return;
        }
        if ( output != null )
            output.flush();
        setErrorInfo(true,E_XX_NONE);
    }
}
