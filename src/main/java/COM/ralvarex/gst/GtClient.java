/*
 * Static entry points that pass each session operation to a given RPC Client. Most calls go to the
 * gt_cs_clnt stubs. sendmsg_async wraps the message in xdr_GT_CS_SYNC_1_args and issues the call
 * itself.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.Client;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.XDRWrapper;
import COM.ralvarex.rpc.lg_time64_t;

// handles GT/CS RPC interface to the real client
public
final class GtClient
{
    public static GtMessageResponse
    sendmsg_sync(GtMessage message, Client clnt)
    {
        return gt_cs_clnt.clntgt_cs_sendmsg_sync_1(message, clnt);
    }
    
    public static boolean 
    sendmsg_async(GtMessage message, Client clnt)
    {
        // The reply is decoded as void, so the returned call status is the only outcome this
        // method reports.
        XDRCodable args = new xdr_GT_CS_SYNC_1_args(message);

        // procedure 2 is the asynchronous send; 5 is the accepted status
        if (clnt.call(2, args,
                      XDRWrapper.getXDRVoidInstance(), false) != 5)
            return false;
        
        // Any status other than the accepted one, including failures, makes the method return
        // false.
        return true;
    }
    
    public static boolean
    switch_roles(int in_port, Client clnt)
    {
        return gt_cs_clnt.clntgt_cs_switch_roles_1(in_port, clnt);
    }
    
    public static lg_time64_t
    server_time(Client clnt)
    {
        return gt_cs_clnt.clntgt_cs_server_time_1(clnt);
    }
    
    public static boolean
    end_session(Client clnt)
    {
        return gt_cs_clnt.clntgt_cs_end_session_1(clnt);
    }
}
