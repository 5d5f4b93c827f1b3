/*
 * Encodes and decodes the accepted arm of an RPC reply: a verifier, a status enum, then either the
 * result body on success or the supported program range on a version mismatch. Decoding also
 * checks the verifier through the Auth given at construction. It records a numeric reply status,
 * which ReplyBody copies upward through getStatus.
 */
package COM.ralvarex.rpc;

final class AcceptedReply implements XDRCodable, RPCStatus
{
    /**
     * Wire values of the status enum written after the verifier; stat holds one of them.
     */
    public static final int
        SUCCESS		= 0,
	PROG_UNAVAIL	= 1,
	PROG_MISMATCH	= 2,
	PROC_UNAVAIL	= 3,
	GARBAGE_ARGS	= 4,
	SYSTEM_ERROR	= 5;

    OpaqueAuth		verf;
    Auth		resAuth;
    int			stat;
    XDRCodable		resProc;
    int			replyStatus	= 0,
			authStat	= 0;
    int			low, high;

    /**
     * Used for decoding: resProc receives the results and resAuth checks the incoming verifier,
     * while decode creates verf itself.
     */
    public AcceptedReply(XDRCodable resProc, Auth resAuth) {
	this.resProc = resProc;
	this.resAuth = resAuth;
    }

    /**
     * Used for encoding; verf must be non-null because encode writes it first.
     */
    public AcceptedReply(int stat, XDRCodable resProc, OpaqueAuth verf) {
	this.stat    = stat;
	this.resProc = resProc;
	this.verf    = verf;
    }

    /**
     * The range is written only when stat is PROG_MISMATCH, and decode overwrites both values from
     * the wire.
     */
    public void setProgramRange(int low, int high) {
	this.low = low;
	this.high = high;
    }

    public int getStatus() {
        return replyStatus;
    }

    public boolean encode(XDR xdrs) throws java.io.IOException {
        replyStatus = 16;

        // encode verf
	if (verf.encode(xdrs) == false)
	    return false;

        // encode statement
        if( xdrs.xdr_enum(stat) == false )
            return false;

        // encode result proc
	switch (stat) {
	// Only SUCCESS and PROG_MISMATCH carry data after the enum; for any other stat the message
	// ends with the enum.
	case SUCCESS:
	    if( resProc.encode(xdrs) == false )
		return false;
            break;
	case PROG_MISMATCH:
	    if( xdrs.xdr_int(low) == false || xdrs.xdr_int(high) == false )
		return false;
	    break;
	}

        return true;
    }

    public boolean decode(XDR xdrs) throws java.io.IOException {
        // authStat is reset so that a value from an earlier decode of this object is not left
        // behind.
        this.replyStatus = 4;
	this.authStat = 0;

        // decode verf
        verf = new OpaqueAuth();
        if( verf.decode(xdrs) == false )
            return false;

        // decode statement
	stat = xdrs.xdr_enum();
	if (xdrs.getSuccess() == false)
	    return false;

        // decode result proc
        boolean ret = true;
	switch (stat) {
	case SUCCESS:	// success
	    replyStatus = 2;
	    // The verifier is checked before the result body is read. On failure the results stay
	    // unread and status 7 is set, the same value that makes Client.call try auth.refresh and
	    // send again.
	    if (resAuth.validate(verf) == false) {
                replyStatus = 7;
		authStat = 6;
		return false;
	    }
	    if (resProc.decode(xdrs) == false)
		return false;
	    break;
	case PROG_UNAVAIL:
            replyStatus = 8;
	    ret = false;
	    break;
	case PROG_MISMATCH:
	    // The low and high program versions follow the enum and are kept in the fields for the
	    // caller.
	    low = xdrs.xdr_int();
	    if (xdrs.getSuccess() == false)
		return false;
	    high = xdrs.xdr_int();
	    if (xdrs.getSuccess() == false)
		return false;
            replyStatus = 9;
	    ret = false;
	    break;
	case PROC_UNAVAIL:
            replyStatus = 10;
	    ret = false;
	    break;
	case GARBAGE_ARGS:
            replyStatus = 11;
	    ret = false;
	    break;
	default:
            replyStatus = 16;
System.err.println("AcceptedReply.decode: error stat = " + stat);
	    ret = false;
            break;
        }

        // ret is true only for SUCCESS with a valid verifier and a fully decoded result.
        return ret;
    }
}
