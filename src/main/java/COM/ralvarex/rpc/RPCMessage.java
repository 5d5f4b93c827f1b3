/*
 * Top-level RPC message: an xid and a message type, followed by a CallBody for calls or a
 * ReplyBody for replies. Client builds a call with the six-argument constructor and a reply holder
 * with the (resProc, resAuth) one; the (xid, replyArm) form is for encoding a reply. status is set
 * before each stage and reset to 0 at the end. decode copies the nested body's status so codes
 * such as 7 reach Client.call.
 */
package COM.ralvarex.rpc;

import java.util.Calendar;

class RPCMessage implements XDRCodable, RPCStatus
{
    static public final int
	CALL	= 0,
	REPLY	= 1;

    /**
     * xid ties a reply to its call; msgType is CALL or REPLY.
     */
    int xid, msgType;

    /* Call fields */
    int prog, vers, proc;
    OpaqueAuth	cred, verf;
    XDRCodable	argProc;

    /* Reply fields */
    XDRCodable	resProc;
    Auth	resAuth;

    int		status	= 0;
    XDRCodable	replyArm;

    RPCMessage()
    {
    }

    RPCMessage(int prog, int vers, int proc,
	OpaqueAuth cred, OpaqueAuth verf, XDRCodable argProc)
    {
	this.xid	= xid();
	this.msgType	= CALL;
	this.prog	= prog;
	this.vers	= vers;
	this.proc	= proc;
	this.cred	= cred;
	this.verf	= verf;
	this.argProc	= argProc;
    }

    RPCMessage(XDRCodable resProc, Auth resAuth)
    {
	this.msgType	= REPLY;
	this.resProc	= resProc;
	this.resAuth	= resAuth;
    }

    RPCMessage(int xid, XDRCodable replyArm)
    {
	this.msgType	= REPLY;
	this.xid	= xid;
	this.replyArm	= replyArm;
    }

    public int getStatus()
    {
	return status;
    }

    /**
     * XORs the current thread's identity hash with the low 32 bits of the time in milliseconds, so
     * two calls from one thread in the same millisecond get the same xid.
     */
    public static int xid()
    {
	Calendar c = Calendar.getInstance();
	int id = System.identityHashCode(Thread.currentThread());
	return id ^ ((int)c.getTime().getTime());
    }

    public boolean encode(XDR xdrs)
		     throws java.io.IOException
    {
	// A header write failure leaves 3 and a call-body failure 1; Client.call logs the XDR error
	// number for 1.
	status = 3;
	if (xdrs.xdr_int(xid) == false)
	    return false;
	if (xdrs.xdr_enum(msgType) == false)
	    return false;
	switch (msgType) {
	case CALL:
	    status = 1;
	    XDRCodable body = new CallBody(prog, vers, proc,
                                           cred, verf, argProc);
	    if (body.encode(xdrs) == false)
		return false;
	    break;
	case REPLY:
	    status = 16;
	    body = new ReplyBody(replyArm);
	    if (body.encode(xdrs) == false)
		return false;
	    break;
	default:
	    status = 16;
	    System.err.println("RPCMessage.encode: default arm reached");
	    return false;
	}
	status = 0;
	return true;
    }

    public boolean decode(XDR xdrs)
	     throws java.io.IOException
    {
	// A failure reading the xid leaves 4.
	status = 4;
	xid = xdrs.xdr_int();
	if (xdrs.getSuccess() == false)
	    return false;
	msgType = xdrs.xdr_enum();
	switch (msgType) {
	case CALL:
	    status = 16;
	    cred = new OpaqueAuth();
	    verf = new OpaqueAuth();
	    // argProc is passed but CallBody.decode does not read arguments, so only the header and
	    // auths are filled.
	    XDRCodable body = new CallBody(argProc, cred, verf);
	    if (body.decode(xdrs) == false) {
                status = ((CallBody)body).getStatus();
		return false;
            }
	    prog = ((CallBody)body).prog;
	    vers = ((CallBody)body).vers;
	    proc = ((CallBody)body).proc;
	    break;
	case REPLY:
	    // resProc and resAuth go down to AcceptedReply, which fills the results and checks the
	    // verifier.
	    body = new ReplyBody(resProc, resAuth);
	    if (body.decode(xdrs) == false) {
		// The nested status, such as 7 after a failed verifier check or an auth error, replaces 4
		// here.
		status = ((ReplyBody)body).getStatus();
		return false;
            }
	    break;
	default:
	    status = 16;
	    System.err.println("RPCMessage.decode: default arm reached");
	    return false;
	}
	status = 0;
	return true;
    }
}
