package COM.ralvarex.rpc;

import java.io.IOException;

/**
    XDR a Java byte array of raw bytes.
*/
public class XDRNonce implements XDRCodable {

    byte value[];

    /**
        Creates a new holder with no byte array.
    */
    public XDRNonce() {
        value = null;
    }

    /**
        Creates a new holder for <code>bytes</code>.

        @param bytes raw bytes to xdr
    */
    public XDRNonce(byte[] bytes) {
        value = bytes;
    }

    /**
        Gets value of this byte array.
        @return this byte array
    */
    public byte[] getValue() {
        return value;
    }

    /**
        Encodes this raw byte array.

        @param xdrs stream to encode this to.
        @return true if successful; false otherwise
        @exception IOException I/O error occurred.
    */
    public boolean encode(XDR xdrs) throws IOException {
        // A null value is sent as length 0 with no data.
        return xdrs.xdr_bytes(value);
    }

    /**
        Decodes this Java byte array from a
        stream object.

        @param xdrs stream to decode from.
        @exception IOException I/O error occurred.
        @see XDR#getSuccess
        @return true if successful; false otherwise
    */
    public boolean decode(XDR xdrs) throws IOException {
        // Zero length decodes to null, so an empty array comes back as null. getSuccess() tells
        // that apart from a failed read.
        value = xdrs.xdr_bytes();
        return xdrs.getSuccess();
    }
}
