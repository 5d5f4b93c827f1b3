/*
 * An outgoing request made of a message type string, an ID, a priority and a GtObject payload,
 * sent through GtClient. It is only ever encoded: decode always reports failure, so this class
 * cannot be read back from the wire.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.util.I18N;

import java.io.IOException;

public
class GtMessage
    implements XDRCodable
{
    String type;
    int msgid;
    int priority;
    GtObject payload;

    public
    GtMessage(String type, int msgid,
	      int priority, GtObject payload)
	throws IllegalArgumentException
    {
	// Rejects a null type or payload at construction, so encode always has both.
	if (type == null || payload == null)
	    throw new IllegalArgumentException(I18N.
					       JI18N("null parameter"));
	this.type = type;
	this.msgid = msgid;
	this.priority = priority;
	this.payload = payload;
    }

    public boolean
    encode(XDR xdrs)
	throws IOException
    {
	if (!xdrs.xdr_string(type))
	    return false;
	if (!xdrs.xdr_int(msgid))
	    return false;
	if (!xdrs.xdr_int(priority))
	    return false;
	// The payload goes last as an XDR pointer after the three fixed fields.
	return xdrs.xdr_pointer(payload);
    }

    public boolean
    decode(XDR xdrs)
	throws IOException
    {
	return false;
    }
}
