package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;

import java.io.IOException;

/**
 * Helper class. Used to describe the arguments passed to the
 * gt_cs_clnt.GT_CS_SENDMSG_SYNC and 
 * gt_cs_clnt.GT_CS_SENDMSG_ASYNC calls.
 */
public class xdr_GT_CS_SYNC_1_args implements XDRCodable
{
    XDRCodable objref;

    public xdr_GT_CS_SYNC_1_args(XDRCodable xc)
    {
	objref = xc;
    }

    /**
     * The message is written through xdr_pointer, so it is sent as optional data.
     */
    public boolean encode(XDR xdrs) throws IOException
    {
	return xdrs.xdr_pointer(objref);
    }

    public boolean decode(XDR xdrs) throws IOException
    {
	// Only used for sending arguments; decoding always reports failure.
	return false;
    }
}
