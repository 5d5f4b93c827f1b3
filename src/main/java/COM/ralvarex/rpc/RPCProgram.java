package COM.ralvarex.rpc;

/**
    An RPC program registered with a Service: handles one request
    arriving on a service transport.
*/
public interface RPCProgram {
    void dispatch(ServiceRequest rq, ServiceTransport xprt);
}
