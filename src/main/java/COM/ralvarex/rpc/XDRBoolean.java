package COM.ralvarex.rpc;

import java.io.IOException;

/**
    XDR an java boolean.
*/
public class XDRBoolean implements XDRCodable {

    boolean value;

    /** 
        Constructs a new boolean with an initial
        value of <i>false</i>.
    */
    public XDRBoolean() {
        value = false;
    }

    /**
        Constructs a new boolean.

        @param value initial value for the boolean
    */
    public XDRBoolean(boolean value) {
        this.value = value;
    }

    /**
        Gets value of this boolean.

        @return this Boolean value
    */
    public boolean booleanValue() {
        return value;
    }

    /**
        Encodes this java boolean.

        @param xdrs stream to encode this to.
        @return true if successful; false otherwise
        @exception IOException I/O error occurred.
    */
    public boolean encode(XDR xdrs) throws IOException {
        // Written as a 4-byte 1 or 0.
        return xdrs.xdr_bool(value);
    }

    /**
        Decodes this java boolean from stream.
        @param xdrs stream to decode from.
        @return true if successful; false otherwise
        @see XDR#getSuccess
        @exception IOException I/O error occurred.
    */
    public boolean decode(XDR xdrs) throws IOException {
        // xdr_bool() returns false both for a decoded false and on error, so the result comes from
        // the stream's success flag.
        value = xdrs.xdr_bool();
        return xdrs.getSuccess();
    }
}
