package COM.ralvarex.rpc;

/**
    An RPC request received by a Service and handed to the registered program.
*/
public class ServiceRequest {
    public int rq_prog;
    public int rq_vers;
    public int rq_proc;
    public OpaqueAuth rq_cred;
    public OpaqueAuth rq_verf;
    public ServiceTransport rq_xprt;

    public ServiceRequest(int prog, int vers, int proc, OpaqueAuth cred,
                          OpaqueAuth verf, ServiceTransport xprt) {
        rq_prog = prog;
        rq_vers = vers;
        rq_proc = proc;
        rq_cred = cred;
        rq_verf = verf;
        rq_xprt = xprt;
    }
}
