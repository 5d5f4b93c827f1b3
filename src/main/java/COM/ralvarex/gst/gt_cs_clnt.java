/*
 * Client stubs for a remote procedure program: each static method calls the given Client with a
 * procedure number, an argument encoder and a result holder, and treats any nonzero return from
 * call as failure. Failures show as false for the boolean stubs and null for the stubs that return
 * objects.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.Client;
import COM.ralvarex.rpc.XDRBoolean;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.XDRInteger;
import COM.ralvarex.rpc.XDRWrapper;
import COM.ralvarex.rpc.lg_time64_t;

public final class gt_cs_clnt
//-----------------------------------------------------
{
    //
    // Public procedure constants.
    //
    public static final int GT_CS_NULL = 0;
    public static final int GT_CS_SENDMSG_SYNC = 1;
    public static final int GT_CS_SENDMSG_ASYNC = 2;
    public static final int GT_CS_SWITCH_ROLES = 3;
    public static final int GT_CS_SERVER_TIME = 4;
    public static final int GT_CS_END_SESSION = 5;

    public static boolean clntgt_cs_null_1(Client clnt)
    //----------------------------------------
    {
	if (clnt.call(
		GT_CS_NULL,
		XDRWrapper.getXDRVoidInstance(),
		XDRWrapper.getXDRVoidInstance()) != 0)
	    return false;
	else
	    return true;
    }


    public static GtMessageResponse clntgt_cs_sendmsg_sync_1(
	GtMessage message, Client clnt)
    //----------------------------------------
    {
	GtMessageResponse res = new GtMessageResponse();
	// The message is wrapped so it is encoded as an optional pointer; the async stub below uses
	// the same wrapper but expects a void reply.
	XDRCodable args = new xdr_GT_CS_SYNC_1_args(message);
	int code;
	if ((code = clnt.call(
		    GT_CS_SENDMSG_SYNC, args, res)) != 0)
	    return null;
	else
	    return res;
    }

    public static boolean clntgt_cs_sendmsg_async_1(
	GtMessage message, Client clnt)
    //----------------------------------------
    {
	XDRCodable args = new xdr_GT_CS_SYNC_1_args(message);
	if (clnt.call(
		GT_CS_SENDMSG_ASYNC, args,
		XDRWrapper.getXDRVoidInstance()) != 0)
	    return false;
	else
	    return true;
    }

    public static boolean clntgt_cs_switch_roles_1(
	int in_port, Client clnt)
    //----------------------------------------
    {
	// The result is false both when the call fails and when the server replies false, so callers
	// cannot tell these apart.
	XDRBoolean res = new XDRBoolean();
	if (clnt.call(
	    GT_CS_SWITCH_ROLES,
	    new XDRInteger(in_port),
	    res) != 0)
	    return false;
	else
	    return res.booleanValue();
    }

    public static lg_time64_t clntgt_cs_server_time_1(Client clnt)
    //----------------------------------------
    {
	// Filled in by call from the reply and returned only when call returns zero.
	lg_time64_t res = new lg_time64_t();    
	if (clnt.call(
	    GT_CS_SERVER_TIME,
	    XDRWrapper.getXDRVoidInstance(),
	    res) != 0)
	    return null;
	else
	    return res;
    }

    public static boolean clntgt_cs_end_session_1(Client clnt)
    //----------------------------------------
    {
	if (clnt.call(
	    GT_CS_END_SESSION,
	    XDRWrapper.getXDRVoidInstance(),
	    XDRWrapper.getXDRVoidInstance()) != 0)
	    return false;
	else
	    return true;
    }
}
