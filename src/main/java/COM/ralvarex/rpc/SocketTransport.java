package COM.ralvarex.rpc;

import COM.ralvarex.util.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
    RPC transport over a socket.

    @see XDRRecord
*/
public class SocketTransport extends ServiceTransport {

    private XDRRecord recin;
    private XDRRecord recout;
    private int stat;
    private InputStream in;
    /**
     * True once a message has been received since the last peek. status() peeks only then;
     * otherwise it returns the cached stat.
     */
    private boolean peek_drained = true;

    /**
        Constructs a new socket transport.
        @param socket socket to use for RPC communication
        @exception IOException I/O problem when creating I/O streams
    */
    public SocketTransport(Socket socket) throws IOException {
        // Disables Nagle's algorithm so small reply records go out without waiting for more data.
        socket.setTcpNoDelay(true);
        recin = new XDRRecord(in = socket.getInputStream());
        recout = new XDRRecord(socket.getOutputStream());
        // Status codes used in this class: 0 died, 1 active, 2 idle.
        stat = 2; // idle
    }

    /**
        Receives an RPC message across this transport.

        @param msg RPC message to receive
        @return true if successful; false otherwise
    */
    boolean receive(RPCMessage msg) {
        try {
            if ( !recin.skiprecord() )
                return false;
            if ( !msg.decode(recin) )
                return false; 
            // Re-arms the peek so the next status() call examines the stream after this message.
            peek_drained = true;
            this.xid = msg.xid;
            this.verf = msg.verf;
        }
        catch ( IOException ex ) {
                return false;
        }
        return true;
    }

    /**
        Gets the status of this socket service transport. 

        @return status of this socket service tranport
    */
    int status() {

        // Peeks ahead one byte to check for stream errors. If the peeked
        // byte is real, it is pushed back and the stream is left undisturbed.
        int r = 0;
        byte b[] = new byte[1];
        // read() on a socket stream blocks until a byte arrives or the peer closes. This call
        // therefore waits for the start of the next request.
        if ( peek_drained ) {
            try {                            // peek ahead one byte   
                r = in.read(b);
            }
            catch ( IOException ex ) {
                System.err.println(
                    "peek read IOException: "+ex.getMessage());
                r = -1;     // mark stream as dead
            }
            switch ( r ) {
            case -1 :
                stat = 0; // died
                break;
            case  0 :
                stat = 2; // idle
                break;
            default : // push peeked byte back
                Debug.println(4,"SocketTransport.status: push peeked byte");
                // The byte goes back into recin so the next record read sees it as its first byte.
                recin.ungetc((char)b[0]);     // push peeked byte back
                stat = 1; // active
            }
            peek_drained = false;
        }
        return stat;
    }

    /**
        Decodes arguments off the input stream.

        @param args XDRCodable to be decoded
        @return true if successful; false otherwise
    */
    public boolean getargs(XDRCodable args) {
        // Null means the procedure takes no arguments, and nothing is read.
        if ( args == null )
            return true;
        try {
            return args.decode(recin);
        }
        catch ( IOException ex ) {
            return false;
        }
    }

    /**
        Writes a reply onto the output queue. Must be issued in
        the appropriate dispatch callback for a request.

        @param msg RPCMessage to be written     
        @return true if successful; false otherwise    
    */
    boolean reply(RPCMessage msg) {
        try {
            if ( !msg.encode(recout) )
                return false;
            // The record is ended only after the whole message encoded.
            return recout.endofrecord();
        }
        catch ( IOException ex ) {
            return false;
        }
    }

    /**
        Destroys this service transport. Invoked by service when 
        transport is no longer alive. Generally do not invoke this
        unless you're sure a service is no longer using this
        transport.

        @param service service that was using this transport
    */
    void destroy(Service service) {
        // This only removes the transport from the service. The socket and its streams are not
        // closed here.
        service.unregisterServiceTransport(this);
    }

    /**
        Retrieves the InputStream object associated with this
        service transport.

        @see Service Implementing your own service code may
        require you look at the InputStream associated with
        a particular service transport.

        @return InputStream for this service transport
    */
    InputStream getInputStream() {
        return in;
    }

    /**
        Get the XDR encoder for this socket transport.

        @return XDR output for this socket transport.
    */
    public XDR getXDREncoder() {
        return recout;
    }

    /**
        Get the XDR decoder for this socket transport.

        @return XDR decoder for this socket transport.
    */
    public XDR getXDRDecoder() {
        return recin;
    }
}
