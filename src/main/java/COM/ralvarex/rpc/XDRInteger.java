package COM.ralvarex.rpc;

import java.io.IOException;

/**
    XDR an java int.
*/
public class XDRInteger implements XDRCodable {

    int value;

    /** 
        Constructs a new integer with an initial
        value of 0.
    */
    public XDRInteger() {
        value = 0;
    }

    /**
        Constructs a new integer.

        @param value initial value for the integer
    */
    public XDRInteger(int value) {
        this.value = value;
    }

    /**
        Gets value of this integer.

        @return this integer value
    */
    public int intValue() {
        return value;
    }

    /**
        Encodes this java integer.

        @param xdrs stream to encode this to.
        @return true if successful; false otherwise
        @exception IOException I/O error occurred.
    */
    public boolean encode(XDR xdrs) throws IOException {
        // Written as one big-endian 4-byte word.
        return xdrs.xdr_int(value);
    }

    /**
        Decodes this java integer from stream.
        @param xdrs stream to decode from.
        @return true if successful; false otherwise
        @see XDR#getSuccess
        @exception IOException I/O error occurred.
    */
    public boolean decode(XDR xdrs) throws IOException {
        // A failed read can return 0, which is also a valid value, so the result comes from
        // getSuccess().
        this.value = xdrs.xdr_int();
        return xdrs.getSuccess();
    }
}
