package COM.ralvarex.rpc;

import java.io.InputStream;

/**
    A transport a Service receives requests on and sends replies over.

    @see SocketTransport
*/
public abstract class ServiceTransport {

    int xid;
    OpaqueAuth verf;

    abstract boolean receive(RPCMessage msg);

    /** @return 0 died, 1 active, 2 idle */
    abstract int status();

    abstract boolean reply(RPCMessage msg);

    abstract void destroy(Service service);

    abstract InputStream getInputStream();

    public abstract boolean getargs(XDRCodable args);

    public abstract XDR getXDREncoder();

    public abstract XDR getXDRDecoder();

    /**
        Sends a successful reply carrying the result.
        @param res result to encode
        @return true if successful; false otherwise
    */
    public boolean sendreply(XDRCodable res) {
        return reply(new RPCMessage(xid, new AcceptedReply(AcceptedReply.SUCCESS, res, replyVerf())));
    }

    public void systemError() {
        sendError(AcceptedReply.SYSTEM_ERROR);
    }

    public void programNotFoundError() {
        sendError(AcceptedReply.PROG_UNAVAIL);
    }

    public void programVersionError(int low, int high) {
        AcceptedReply ar = new AcceptedReply(AcceptedReply.PROG_MISMATCH, null, replyVerf());
        ar.setProgramRange(low, high);
        reply(new RPCMessage(xid, ar));
    }

    public void procedureNotFoundError() {
        sendError(AcceptedReply.PROC_UNAVAIL);
    }

    public void argumentDecodeError() {
        sendError(AcceptedReply.GARBAGE_ARGS);
    }

    private void sendError(int stat) {
        reply(new RPCMessage(xid, new AcceptedReply(stat, null, replyVerf())));
    }

    private OpaqueAuth replyVerf() {
        return verf != null ? verf : new OpaqueAuth(0);
    }
}
