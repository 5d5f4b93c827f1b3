/*
 * Server-side dispatcher for a six-procedure remote program: dispatch picks an argument container
 * by procedure number, decodes the arguments through the transport, calls the matching service
 * method by reflection and sends its result as the reply. The constructor fills the method table
 * from proc_names, whose order matches the procedure constants. Two procedures go through unpack
 * methods here that read their own arguments and then call typed abstract methods; subclasses
 * implement all six service methods.
 */
package COM.ralvarex.gst;

import COM.ralvarex.rpc.RPCProgram;
import COM.ralvarex.rpc.ServiceRequest;
import COM.ralvarex.rpc.ServiceTransport;
import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.XDRInteger;
import COM.ralvarex.rpc.XDRWrapper;
import COM.ralvarex.util.Debug;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class gt_cc_svc
implements RPCProgram
{
    public static final int GT_CC_NULL = 		0;
    public static final int GT_CC_SEND_RESCHUNK = 	1;
    public static final int GT_CC_STATUS = 		2;
    public static final int GT_CC_FINISHED = 	3;
    public static final int GT_CC_IREQ = 		4;
    public static final int GT_CC_IDONE =		5;

    /**
     * Entry i is the method called for procedure number i; two entries name unpack methods,
     * because those service methods lack the (ServiceRequest, XDRCodable) signature used for the
     * lookup.
     */
    private static final String proc_names[] = {
	"svcgt_cc_null_1",
	"unpack_CC_SEND_RESCHUNK_1_args",
	"svcgt_cc_status_1",
	"svcgt_cc_finished_1",
	"unpack_CC_IREQ_1_args",
	"svcgt_cc_idone_1",
    };

    //
    // reflective methods used for dispatching
    //
    private Method proc_methods[] =
	new Method[proc_names.length];

    public gt_cc_svc()
    {
	//--------------------------------------------------
	// Setup reflection structures
	//--------------------------------------------------
	try {
	    Class params[] = new Class[2];
	    params[0] = Class.forName("COM.ralvarex.rpc.ServiceRequest");
	    params[1] = Class.forName("COM.ralvarex.rpc.XDRCodable");
	    for(int i = 0; i < proc_names.length; i++)
	    {
		// getClass() is the concrete subclass, so getMethod finds its public implementations of
		// the abstract methods.
		Method m = getClass().getMethod(proc_names[i], params);
		proc_methods[i] = m;
	    }
	} catch(ClassNotFoundException e) {
	} catch(NoSuchMethodException e) {
	}
    }

    public void dispatch(ServiceRequest rq, ServiceTransport xprt)
    {
	XDRCodable result = null;
	XDRCodable arg_container;
	XDRCodable xdr_void = XDRWrapper.getXDRVoidInstance();
	XDRCodable xdr_int = new XDRInteger();
	Method meth = (rq.rq_proc >= 0 && rq.rq_proc < proc_methods.length)
	    ? proc_methods[rq.rq_proc] : null;

	switch(rq.rq_proc) {
	case GT_CC_NULL:
	    arg_container = xdr_void;
	    break;
	case GT_CC_SEND_RESCHUNK:
	    // arguments are decoded by the unpack method
	    arg_container = null;
	    break;
	case GT_CC_STATUS:
	    arg_container = new GtMessageStatus();
	    break;
	case GT_CC_FINISHED:
	    arg_container = xdr_int;
	    break;
	case GT_CC_IREQ:
	    // arguments are decoded by the unpack method
	    arg_container = null;
	    break;
	case GT_CC_IDONE:
	    arg_container = xdr_void;
	    break;
	default:
	    xprt.procedureNotFoundError();
	    return;
	}
	//
	// unpack args
	//
	if (xprt.getargs(arg_container) == false) {
	    xprt.argumentDecodeError();   
	    return;
	}

	//
	// call service implementation
	//
	try {
	    Object ps[] = new Object[2];
	    ps[0] = rq;
	    ps[1] = arg_container;
	    // The return value is the reply; the unpack methods return null after reporting their own
	    // decode error, and a null result sends nothing.
	    result = (XDRCodable) meth.invoke(this, ps);
	} catch(InvocationTargetException e) {
	    // The service method's exception is printed only above debug level 3; the client gets a
	    // system error either way.
	    if (Debug.level > 3)
		e.getTargetException().printStackTrace();
	    xprt.systemError();
	    return;
	} catch(IllegalAccessException e) {
	    // should never happen
	}

	//
	// send reply
	//
	if ((result != null) &&
		(xprt.sendreply(result) == false))
	{
	    xprt.systemError();
	}
    }

    public XDRCodable
    unpack_CC_SEND_RESCHUNK_1_args(ServiceRequest rq, XDRCodable arg)
    {
	XDR xdrs = rq.rq_xprt.getXDRDecoder();
	boolean exception = false;
	XDRCodable realarg = null;

	// Reads an optional pointer to a GtMessageResponse; arg is ignored because dispatch passes
	// null for this procedure.
	try { realarg =
	    xdrs.xdr_pointer("COM.ralvarex.gst.GtMessageResponse"); }
	catch(IOException e) {exception = true;}

	// Decoding succeeds only if the decoder's success flag holds and no IOException was caught.
	if (xdrs.getSuccess() && !exception)
	    return svcgt_cc_send_reschunk_1(rq, realarg);
	else
	    rq.rq_xprt.argumentDecodeError();
	return null;
    }


    public XDRCodable
    unpack_CC_IREQ_1_args(ServiceRequest rq, XDRCodable arg)
    {
	XDR xdrs = rq.rq_xprt.getXDRDecoder();
	boolean exception = false;

	int 		msgid = 0;
	GtObject 	meta = null;
	GtObject 	params = null;
	GtObject 	initial = null;

	// Fields are read in wire order: message id, optional meta pointer, inline params, optional
	// initial pointer. Each step runs only after all earlier ones succeed, and the first failure
	// reports one decode error and returns null.
	try { msgid = xdrs.xdr_int(); }
	catch(IOException e) {exception = true;}
	
	if (xdrs.getSuccess() && !exception) {
	    try { meta = (GtObject)
		xdrs.xdr_pointer("COM.ralvarex.gst.GtObject"); }
	    catch(IOException e) {exception = true;}
	    
	    if (xdrs.getSuccess() && !exception) {
		// params is decoded inline, not as a pointer, so on success it is always a new object.
		params = new GtObject();
		try { params.decode(xdrs); }
		catch(IOException e) {exception = true;}

		if (xdrs.getSuccess() && !exception) {
		    try { initial = (GtObject)
			xdrs.xdr_pointer("COM.ralvarex.gst.GtObject"); }
		    catch(IOException e) {exception = true;}
		    
		    if (xdrs.getSuccess() && !exception)
			return svcgt_cc_ireq_1(rq,
			    msgid, meta, params, initial);
		    else
			rq.rq_xprt.argumentDecodeError();
		    return null;
		} else
		    rq.rq_xprt.argumentDecodeError();
		return null;
	    } else
		rq.rq_xprt.argumentDecodeError();
	    return null;
	} else
	    rq.rq_xprt.argumentDecodeError();
	return null;
    }


    //
    // The following methods represent procedures that dispatch will
    // call depending on procedure.
    //

    public abstract XDRCodable svcgt_cc_null_1
	(ServiceRequest rq, XDRCodable arg);

    public abstract XDRCodable svcgt_cc_send_reschunk_1
	(ServiceRequest rq, XDRCodable arg);	

    public abstract XDRCodable svcgt_cc_status_1
	(ServiceRequest rq, XDRCodable arg);	
    
    public abstract XDRCodable svcgt_cc_finished_1
	(ServiceRequest rq, XDRCodable arg);	
    
    /**
     * Receives the fields decoded by unpack_CC_IREQ_1_args rather than being found by reflection.
     */
    public abstract XDRCodable svcgt_cc_ireq_1
	(ServiceRequest rq, int msgid, GtObject meta,
			    GtObject params, GtObject initial);	
    
    public abstract XDRCodable svcgt_cc_idone_1
	(ServiceRequest rq, XDRCodable arg);	
    

}
