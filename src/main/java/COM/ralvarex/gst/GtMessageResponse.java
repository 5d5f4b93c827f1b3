/*
 * The server's reply to a GtMessage, read from XDR and delivered to the session by the callback
 * service. It is decode-only: encode always returns false.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;

import java.io.IOException;

public
class GtMessageResponse
    implements XDRCodable
{
    public int messageID;
    public int priority;
    public int resultCode;
    public GtObjectList responseData;
    public GtObject errorObject;

    public boolean
    encode(XDR xdrs)
	throws IOException
    {
	return false;
    }

    public boolean
    decode(XDR xdrs)
	throws IOException
    {
	// The wire order is ID, priority, result code, error object, then response data; this differs
	// from the order the fields are declared in.
	messageID = xdrs.xdr_int();
	if (!xdrs.getSuccess())
	    return false;
	priority = xdrs.xdr_int();
	if (!xdrs.getSuccess())
	    return false;
	resultCode = xdrs.xdr_int();
	if (!xdrs.getSuccess())
	    return false;
        // Either pointer may decode to null, so readers of errorObject and responseData must
        // check.
        errorObject = (GtObject)xdrs.xdr_pointer("COM.ralvarex.gst.GtObject");
	if (!xdrs.getSuccess())
	    return false;
        responseData = (GtObjectList)xdrs.xdr_pointer("COM.ralvarex.gst.GtObjectList");
	return xdrs.getSuccess();
    }
}
