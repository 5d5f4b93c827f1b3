/*
 * Handles incoming client-side RPC callbacks by passing each one to the GtSession given at
 * construction. Responses, status updates, completion notices and interaction requests are routed
 * by message ID to the session's handler methods. Most procedures reply with null or with the
 * shared void response. The status and interaction-done procedures return a value computed by the
 * session.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.ServiceRequest;
import COM.ralvarex.rpc.XDRBoolean;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.XDRInteger;
import COM.ralvarex.rpc.XDRWrapper;
import COM.ralvarex.util.Debug;

// the client-side callback service
public
class GtClientCallbackService extends gt_cc_svc
{
    /**
     * Every callback is dispatched through this session; it is set once in the constructor.
     */
    GtSession session;
    /**
     * A single void instance reused for every ping reply, rather than one created per call.
     */
    XDRCodable nullResponse;

    public
    GtClientCallbackService(GtSession session)
    {
	super();
        this.session = session;

        // Create and save a null response
        nullResponse = XDRWrapper.getXDRVoidInstance();
    }
    
    // Ping function
    public
    XDRCodable svcgt_cc_null_1(ServiceRequest rq, XDRCodable arg)
    {
        Debug.println(1, "GtClientCallbackService.svcgt_cc_null_1 called");
        return nullResponse;
    }

    // Deliver the response from a message sent earlier
    // by invoking the handler for this message.
    public
    XDRCodable svcgt_cc_send_reschunk_1(ServiceRequest rq, XDRCodable arg)
    {
        Debug.println(1, "GtClientCallbackService.svcgt_cc_send_reschunk_1 called");
        // The argument is cast without a check, so the RPC layer must have decoded this
        // procedure's input as a GtMessageResponse.
        GtMessageResponse res = (GtMessageResponse)arg;

        // Look up the message response handler here
        session.invokeHandlerForResponse(res.messageID, res);

        return null;
    }

    // Invoke the correct status handler
    public
    XDRCodable svcgt_cc_status_1(ServiceRequest rq, XDRCodable arg)
    {
        Debug.println(1, "GtClientCallbackService.svcgt_cc_status_1 called");
        GtMessageStatus s = (GtMessageStatus)arg;
        XDRBoolean res = null;

        // Any Throwable from the handler becomes a false reply, so a failing handler does not
        // raise an error in the RPC dispatch.
        try {
            res = new XDRBoolean(session.invokeHandlerForStatus(s.messageID, s));
        }
        catch (Throwable th) {
            res = new XDRBoolean(false);
        }
        return res;
    }

    public
    XDRCodable svcgt_cc_finished_1(ServiceRequest rq, XDRCodable arg)
    {
        Debug.println(1, "GtClientCallbackService.svcgt_cc_finished_1 called");
        // The argument must arrive as an XDRInteger; its int value is passed on to the session
        // unchanged.
        session.invokeHandlerForFinished(((XDRInteger)arg).intValue());
        return null;
    }

    public
    XDRCodable svcgt_cc_ireq_1(ServiceRequest rq,
			       int msgid,
			       GtObject meta,
			       GtObject params,
			       GtObject initial)
    {
        Debug.println(1, "GtClientCallbackService.svcgt_cc_ireq_1 called");
        session.invokeHandlerForInteraction(msgid, meta, params, initial);
        return null;
    }
    
    public
    XDRCodable svcgt_cc_idone_1(ServiceRequest rq, XDRCodable arg)
    {
        Debug.println(1, "GtClientCallbackService.svcgt_cc_idone_1 called");
        // The session's checkInteraction result is sent back as the reply to this callback.
        return session.checkInteraction();
    }
    
}
