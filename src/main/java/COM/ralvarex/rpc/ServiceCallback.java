/*
 * Pairs an RPC program number and version with the RPCProgram that handles them; entries with the
 * same program and version are equal, whatever their handlers.
 */
package COM.ralvarex.rpc;

/**
    A program and version registered with a Service, and its handler.
*/
class ServiceCallback {
    int prog;
    int vers;
    RPCProgram callback;

    ServiceCallback(int prog, int vers, RPCProgram callback) {
        this.prog = prog;
        this.vers = vers;
        this.callback = callback;
    }

    public boolean equals(Object obj) {
        if ( !(obj instanceof ServiceCallback) )
            return false;
        ServiceCallback sc = (ServiceCallback)obj;
        return sc.prog == prog && sc.vers == vers;
    }

    public int hashCode() {
        // Uses the same two fields as equals; for example, prog 2 and vers 1 give 63.
        return prog * 31 + vers;
    }
}
