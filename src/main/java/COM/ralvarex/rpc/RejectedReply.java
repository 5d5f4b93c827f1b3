/*
 * Denied arm of an RPC reply: a reject status enum followed by either the supported protocol
 * version range or an auth error code. decode returns false in every case and stores the reason in
 * replyStatus, which ReplyBody copies.
 */
package COM.ralvarex.rpc;

final class RejectedReply implements XDRCodable, RPCStatus
{
    static public final int
	RPC_MISMATCH	= 0,
        AUTH_ERROR	= 1;

    int	replyStatus	= 0,
	stat,
	low, high,
	authStat	= 0;

    public RejectedReply()
    {
    }

    /**
     * Used for encoding; the range or authStat must be set to match stat before encode.
     */
    public RejectedReply(int stat)
    {
	this.stat = stat;
    }

    public void setProtocolRange(int low, int high)
    {
	this.low = low;
	this.high = high;
    }

    public void setAuthStat(int authStat)
    {
	this.authStat = authStat;
    }

    public int getStatus()
    {
	return replyStatus;
    }

    public boolean encode(XDR xdrs)
	     throws java.io.IOException
    {
	replyStatus = 16;

	if (xdrs.xdr_enum(stat) == false)
	    return false;

	switch (stat) {
	case RPC_MISMATCH:
	    if (xdrs.xdr_int(low) == false || xdrs.xdr_int(high) == false)
		return false;
	    break;
	case AUTH_ERROR:
	    if (xdrs.xdr_enum(authStat) == false)
		return false;
	    break;
	default:
	    System.err.println("RejectedReply.encode: default arm reached");
	    return false;
	}
	return true;
    }

    public boolean decode(XDR xdrs)
	     throws java.io.IOException
    {
	// 4 stays if a field cannot be read.
	this.replyStatus = 4;
	boolean res = true;
	stat = xdrs.xdr_enum();
	if (xdrs.getSuccess() == false)
	    return false;
	switch (stat) {
	case RPC_MISMATCH:
	    low = xdrs.xdr_int();
	    if (xdrs.getSuccess() == false)
		return false;
	    high = xdrs.xdr_int();
	    if (xdrs.getSuccess() == false)
		return false;
	    // 6 marks a protocol mismatch, and low and high keep the peer's range.
	    replyStatus = 6;
	    res = false;
	    break;
	case AUTH_ERROR:
	    authStat = xdrs.xdr_int();
	    if (xdrs.getSuccess() == false)
		return false;
            // 7 here is the same value that makes Client.call try auth.refresh and resend.
            replyStatus = 7;
	    res = false;
            break;
	default:
            replyStatus = 16;
System.err.println("RejectedReply.decode: error stat = " + stat);
	    res = false;
            break;
        }

        return res;
    }
}
