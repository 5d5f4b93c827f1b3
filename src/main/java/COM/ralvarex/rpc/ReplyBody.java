/*
 * Reply part of an RPC message: an accepted or denied enum followed by an AcceptedReply or
 * RejectedReply. encode picks the enum from the class of replyArm, and decode picks the arm from
 * the enum and copies that arm's status into replyStatus when it fails.
 */
package COM.ralvarex.rpc;

final class ReplyBody implements XDRCodable
{
    static public final int
	MSG_ACCEPTED	= 0,
	MSG_DENIED	= 1;

    int			replyStatus = 0,
			stat;
    XDRCodable		resProc;
    Auth		resAuth;
    OpaqueAuth		verf;
    XDRCodable		replyArm;

    public ReplyBody(XDRCodable resProc, Auth resAuth)
    {
	this.resProc = resProc;
	this.resAuth = resAuth;
    }

    public ReplyBody(XDRCodable replyArm)
    {
	this.replyArm = replyArm;
    }

    public int getStatus()
    {
        return replyStatus;
    }

    public boolean encode(XDR xdrs)
        throws java.io.IOException
    {
        replyStatus = 16;

	boolean res = false;

	// For a replyArm of any other class res stays false and the && below skips replyArm.encode.
	if (replyArm instanceof AcceptedReply)
	    res = xdrs.xdr_enum(MSG_ACCEPTED);
	else if (replyArm instanceof RejectedReply)
	    res = xdrs.xdr_enum(MSG_DENIED);

        res = res && replyArm.encode(xdrs);
        return res;
    }

    public boolean decode(XDR xdrs)
        throws java.io.IOException
    {
        replyStatus = 4;
	stat = xdrs.xdr_enum();
	if (xdrs.getSuccess() == false)
	    return false;

	XDRCodable codable;
	switch (stat) {
	case MSG_ACCEPTED:
	    // resProc and resAuth are passed on so the accepted arm can fill the results and check the
	    // verifier.
	    codable = new AcceptedReply(resProc, resAuth);
	    break;
	case MSG_DENIED:
	    codable = new RejectedReply();
	    break;
	default:
            replyStatus = 16;
System.err.println("ReplyBody.decode: error stat = " + stat);
	    return false;
	}

        // The cast holds because both arms implement RPCStatus.
        if (codable.decode(xdrs) == false) {
            replyStatus = ((RPCStatus)codable).getStatus();
	    return false;
	}

        replyStatus = 0;
        return true;
    }
}
