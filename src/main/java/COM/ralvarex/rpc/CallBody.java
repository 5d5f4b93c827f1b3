/*
 * Encodes the call part of an RPC message: protocol version, program, version, procedure,
 * credential and verifier, then the argument body. decode reads the same header fields and the two
 * auths but not the arguments. status is 16 while a step is pending and 0 once all steps succeed,
 * so any failure leaves 16.
 */
package COM.ralvarex.rpc;

final class CallBody implements XDRCodable
{
    /**
     * rpcVers starts at 2, the value encode writes unless decode has overwritten it with what the
     * peer sent.
     */
    int rpcVers = 2,
	prog, vers, proc;

    OpaqueAuth	cred, verf;
    XDRCodable	argProc;
    int		status;

    /**
     * Used for decoding: cred and verf must be objects that decode fills in place, as
     * RPCMessage.decode passes fresh ones.
     */
    public CallBody(XDRCodable argProc, OpaqueAuth cred, OpaqueAuth verf)
    {
	this.argProc = argProc;
	this.cred = cred;
	this.verf = verf;
	status = 0;
    }

    public CallBody(int prog, int vers, int proc,
	OpaqueAuth cred, OpaqueAuth verf, XDRCodable argProc)
    {
	this.prog	= prog;
	this.vers	= vers;
	this.proc	= proc;
	this.cred	= cred;
	this.verf	= verf;
	this.argProc	= argProc;
	status		= 0;
    }

    public int getStatus()
    {
	return status;
    }

    public boolean encode(XDR xdrs)
		     throws java.io.IOException
    {
	status = 16;
	if (xdrs.xdr_int(rpcVers) == false)
	    return false;
	if (xdrs.xdr_int(prog) == false)
	    return false;
	if (xdrs.xdr_int(vers) == false)
	    return false;
	if (xdrs.xdr_int(proc) == false)
	    return false;
	if (cred.encode(xdrs) == false)
	    return false;
	if (verf.encode(xdrs) == false)
	    return false;
	// A null argProc means nothing follows the verifier.
	if (argProc != null && argProc.encode(xdrs) == false)
	    return false;
	status = 0;
	return true;
    }

    public boolean decode(XDR xdrs)
	     throws java.io.IOException
    {
	status = 16;
	rpcVers = xdrs.xdr_int();
	if (xdrs.getSuccess() == false)
	    return false;
	prog = xdrs.xdr_int();
	if (xdrs.getSuccess() == false)
	    return false;
	vers = xdrs.xdr_int();
	if (xdrs.getSuccess() == false)
	    return false;
	proc = xdrs.xdr_int();
	if (xdrs.getSuccess() == false)
	    return false;
	if (cred.decode(xdrs) == false)
	    return false;
	if (verf.decode(xdrs) == false)
	    return false;
	status = 0;
	return true;
    }
}
