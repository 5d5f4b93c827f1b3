/*
 * Client side of an RPC exchange over a pair of streams. call wraps the arguments and the current
 * Auth credentials in an RPCMessage, writes it as one record, and then reads records until a reply
 * with the same xid decodes. It returns 0 or the status of the step that failed; status 7 with a
 * refreshable Auth sends the call again with the new credentials. The last status stays in stat
 * for getError.
 */
package COM.ralvarex.rpc;

import COM.ralvarex.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class Client
{
    private InputStream		in;
    private OutputStream	out;
    private int			prog, vers;
    private Auth		auth;
    /**
     * Last status of call, returned again by getError.
     */
    private int			stat;

    public Client(Socket socket, int prog, int vers)
    throws IOException {
	in   = socket.getInputStream();
	out  = socket.getOutputStream();
	this.prog = prog;
	this.vers = vers;
	// A plain Auth is used until setAuth replaces it.
	auth = new Auth();
    }

    public Client(InputStream in, OutputStream out, int prog, int vers)
    {
	this.in   = in;
	this.out  = out;
	this.prog = prog;
	this.vers = vers;
	auth = new Auth();
    }

    public void setAuth(Auth auth)
    {
	this.auth = auth;
    }

    public Auth getAuth()
    {
	return auth;
    }

    public int call(int proc, XDRCodable args, XDRCodable res)
    {
	return call(proc, args, res, true);
    }

    public int call(int proc, XDRCodable args, XDRCodable res, boolean waitForReply) {
	stat = 0;
	try {
	    // New record wrappers are made on each call over the same streams.
	    XDRRecord	callrec	 = new XDRRecord(out);
	    XDRRecord	replyrec = new XDRRecord(in);

	    // Credentials are read from auth on each call, so a retry after refresh sends the
	    // refreshed ones.
	    RPCMessage call = new RPCMessage(prog, vers, proc,
		auth.getCred(), auth.getVerf(), args);
	    RPCMessage reply = new RPCMessage(res, auth);

	    // Replies are matched to this call by xid.
	    int xid = call.xid;

	    if (call.encode(callrec) == false) {
		stat = call.getStatus();
		// Status 1 comes from RPCMessage.encode failing in the call body, so only then is the XDR
		// error number logged.
		if (stat == 1)
		    Debug.println(1, "XDR.getErrorNumber() of "
					+ callrec.getErrorNumber()
					+ " while encoding arguments");
		return stat;
	    }
	    // The record must be closed before the call counts as sent; failure gives status 3.
	    if (callrec.endofrecord() == false) {
		stat = 3;
		return stat;
	    }

            if( waitForReply ) {
                while (true) {
                    // read records until the reply to this call arrives
                    if (replyrec.skiprecord() == false) {
                        return stat = 4;
                    }

                    if (reply.decode(replyrec) == false) {
                        // A decode failure other than 7 ends the call. A 7 for another xid is
                        // skipped, while a 7 for this xid leaves the loop so refresh can be tried.
                        if ((stat = reply.getStatus()) != 7)
                            return stat;
                        if (xid != reply.xid)
                            continue;
                        break;
                    }

                    // A reply that decodes but carries another xid is skipped and reading goes on.
                    if (xid == reply.xid) {
                        stat = 0;
                        break;
                    }
                }

                // Calls itself again each time refresh returns true; AuthLgto returns true only
                // once per switch to a short credential, so a second 7 on full credentials is
                // returned.
                if (stat == 7 && auth.refresh()) {
                    return call(proc, args, res, waitForReply);
                }
            } else {
                // Without waiting, 5 is returned once the call is sent and res is left untouched.
                stat = 5;
            }
	} catch (java.io.IOException e) {
	    System.err.println("Client.call() IOException: " + e.getMessage());
	    // Any I/O error while sending or reading gives status 16.
	    stat = 16;
	    return stat;
	}
	return stat;
    }

    public int getError()
    {
	return stat;
    }
}
