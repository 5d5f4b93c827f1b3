package COM.ralvarex.rpc;

import java.io.IOException;

/**
    XDRCodable - A marshalling support interface. It allows non-primitive
    objects adopting this interface to get marshalled via an XDR stream. 
    All RPC argument and result classes should implement the XDRCodable 
    interface. Two methods are defined for each class that handle the xdr
    process.
*/
public interface XDRCodable {

    /**
        Encodes this class object into an XDR stream for
        shipment via RPC.

        @param xdrs XDR stream to encode object
        @return true if successful; false otherwise
        @exception IOException I/O error occurred
    */
    public boolean encode(XDR xdrs) throws IOException;

    /**
        Decodes this class object off an XDR stream.
    
        @param xdrs XDR stream to decode object
        @return true if successful; false otherwise
        @exception IOException I/O error occurred
    */
    public boolean decode(XDR xdrs) throws IOException;
}
