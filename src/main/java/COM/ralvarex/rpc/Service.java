package COM.ralvarex.rpc;

import COM.ralvarex.util.Debug;
import COM.ralvarex.util.I18N;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
    An RPC service module. Accepts input on service transports and
    dispatches requests off to the proper registered callback.

    @see ServiceTransport
    @see ServiceCallback
*/
public final class Service implements Runnable {

    /**
     * Sleep between polling rounds in select(). It sets both the idle CPU use and how long a newly
     * arrived request can wait before it is noticed.
     */
    static final int PAUSE_TIME = 100; // in milliseconds

    /**
     * Keyed by each transport's input stream, so select() results map straight back to their
     * transport.
     */
    private Hashtable transports = new Hashtable();
    private Vector callbacks = new Vector();

    /**
        Registers a transport with this service. Once registered,
        requests on this transport will be handled as they arrive.

        @param xprt service transport to be registered 
    */
    public void registerServiceTransport(ServiceTransport xprt) {
        // A transport already registered is left as it is. Transports are compared by identity,
        // not equals().
        synchronized ( transports ) {
            Enumeration vals = transports.elements();
            while ( vals.hasMoreElements() ) {
                ServiceTransport st = (ServiceTransport)vals.nextElement();
                if ( st == xprt )
                    return;
            }
            // The key is the stream, so a second transport with the same input stream replaces the
            // first.
            transports.put(xprt.getInputStream(), xprt);
        }
    }

    /**
        Unregisters a transport from this service. This method
        will only have the desired effect if an RPC call on
        this transport is no longer in progress (i.e., if
        some callback is not currently using this service
        transport to read arguments or send the reply).

        @param xprt service transport to be unregistered
    */
    public void unregisterServiceTransport(ServiceTransport xprt) {
        synchronized ( transports ) {
            transports.remove(xprt.getInputStream());
        }
    }

    /**
        Registers an RPC callback with this service. Once registered,
        requests for a given program on this transport will be
        handled by the specified callback.

        @param prog program number whose requests should be handled by the callback
        @param vers program version whose requests should be handled by the callback
        @param callback the program specific RPC callback handler
    */
     public void registerProgram(int prog, int vers, RPCProgram callback) {
         // Duplicates are found with ServiceCallback.equals(). A repeat registration is ignored
         // and the first callback stays.
         ServiceCallback sc = new ServiceCallback(prog,vers,callback);
         synchronized ( callbacks ) {
             for ( int i=0; i < callbacks.size(); i++ )
                 if ( callbacks.elementAt(i).equals(sc) )
                     return;
             callbacks.addElement(sc);
         }
    }

    /**
        An RPC service main loop. Watches the service transports for
        arriving requests. When a request arrives, it is dispatched to the
        appropriate callback. The service runs in the calling thread
        until no transports remain registered.
    */
    public void run() {
        int count;

        while ( true ) {
            InputStream in[];
            synchronized ( transports ) {
                // This is the only exit from the loop. The service ends once every transport has
                // been unregistered, including those dropped after an error or end of stream.
                if ( transports == null || transports.size() <= 0 ) {
                    Debug.println(4,"Service.run: return with no transports");
                        // nothing to run
                    return;
                }
                // The keys are copied under the lock and polled without it, so register and
                // unregister calls are not blocked for the whole wait.
                count = transports.size();
                Debug.println(4,"Service.run: "+count+" transports");
                Object obj[] = new Object[count];
                Enumeration keys = transports.keys();
                for ( int i=0; i < obj.length; i++ ) {   // copy keys
                    obj[i] = keys.nextElement();
                }
                in = new InputStream[obj.length];

                // transform array of objects to array of inputstreams.
                for ( int i=0; i < obj.length; i++ ) {
                    in[i] = (InputStream) obj[i];
                }
            }
            // Both arrays are filled from index 0 and stay null past the last hit. They are sized
            // for the case where every stream lands in one of them.
            InputStream ready [] = new InputStream[in.length];
            InputStream except [] = new InputStream[in.length];
            // select() blocks until some stream is ready or failed. Ready streams are served
            // before failed ones are dropped.
            if ( (count = select(in, ready, except)) > 0 ) {
                Debug.println(4,"Service.run: select() returned "+count);
                count = elements(ready);
                Debug.println(4,"Service.run: has "+count+" ready transports");
                if ( count > 0 )
                    getRequestSet(ready);
                count = elements(except);
                Debug.println(4,"Service.run: has "+count+" transports with exceptions");
                if ( count > 0 )
                    unregisterSet(except);
            }
        }
    }

    private void unregisterSet(InputStream[] set) {
        synchronized ( transports ) {
            for ( int i=0; i < set.length; i++ ) {
                // the set is only partly filled
                if ( set[i] == null )
                    continue;
                transports.remove(set[i]);
                try { set[i].close(); } catch ( IOException e ) {}
            }
        }
    }

    /**
     * Each ready stream is dispatched once. Its status is checked after the dispatch, so a stream
     * found dead is torn down here.
     */
    private void getRequestSet(InputStream[] set) {
        for ( int i=0; i < set.length; i++ ) {
            // the set is only partly filled
            if ( set[i] == null )
                continue;
            ServiceTransport xprt;
            synchronized ( transports ) {
                xprt = (ServiceTransport)transports.get(set[i]);
            }
            dispatch(xprt);
            // Status 0 means died. destroy(this) lets the transport remove itself from this
            // service.
            if ( xprt.status() == 0 ) { // transport died
                Debug.println(4,"Service.getRequestSet: transport died");
                xprt.destroy(this);
            }
        }
    }

    /**
     * Reads one message and hands it to the callback registered for its program and version. If
     * none matches, an error reply goes back on the same transport.
     */
    private void dispatch(ServiceTransport xprt) {
        int vers;
        // These start at the extremes so the first registered version of the program sets both
        // bounds. Example: with versions 2 and 4 registered, a request for 3 gives
        // programVersionError(2, 4).
        int lowvers = Integer.MAX_VALUE;
        int highvers = Integer.MIN_VALUE;
        boolean prog_found = false;
        RPCMessage msg = new RPCMessage();

        xprt.receive(msg);
        int prog = msg.prog;
        vers = msg.vers;

        int proc = msg.proc;
        synchronized ( callbacks ) {
            ServiceCallback sc;

            // Check the registered callbacks for a matching program and version.
            for ( int i=0; i < callbacks.size(); i++ ) {
                sc = (ServiceCallback)callbacks.elementAt(i);
                if ( sc.prog == prog ) {
                    prog_found = true;
                    if ( sc.vers == vers ) {
                        // prog/version match. Setup and issue callback.
                        ServiceRequest rq = new ServiceRequest(
                              prog, vers, proc, null, null, xprt);
                        // The callback runs while callbacks is locked, so registerProgram() on
                        // another thread waits until it returns.
                        sc.callback.dispatch(rq,xprt);
                        return;
                    }
                    // prog found but vers doesn't match.
                    if ( sc.vers < lowvers )
                        lowvers = sc.vers;
                    if ( sc.vers > highvers )
                        highvers = sc.vers;
                }
            }
        }
        // At this point, we've failed to find the program or versions.
        if ( prog_found ) {
            xprt.programVersionError(lowvers, highvers);
            Debug.println(4, "Service.dispatch: Bad program version "+vers);
        } else {
            xprt.programNotFoundError();
            Debug.println(4, "Service.dispatch: Program "+prog+" not found");
        } 
    }

    /**
        Waits for input on one of more of the streams specified. If
        some data is available, the ready data set is returned
        immediately. Otherwise, the streams are polled until
        at least one of them is ready. The select then
        returns the ready set of streams.

        @param in an array of inputStreams to watch
        @param ready array for the InputStreams that are ready
        @param except array for the InputStreams that threw an exception
        @return number of elements in ready or except
        @exception IllegalArgumentException some object in the InputStream array is not
        an InputStream
    */
    public static int select(Object[] in, InputStream[] ready, InputStream[] except) {
        // A null array, or one with only null entries, returns 0 at once instead of polling
        // forever.
        if ( in == null || elements(in) == 0 )
            return 0;
        Debug.println(4,"Service.select: called");
        // There is no timeout. This returns only when some stream has data or throws.
        while ( true ) {
            // Loop on all elements of the in[] set.
            int ready_count = 0;
            int except_count = 0;
            for ( int i=0; i < in.length; i++ ) {
                // A null entry also fails this test, so any null slot throws here.
                if ( !(in[i] instanceof InputStream) ) {
                    throw new IllegalArgumentException(I18N.JI18N("invalid object"));
                }
                InputStream is = (InputStream)in[i];
                try {
                    // A positive available() means a read will not block. A stream whose
                    // available() throws is reported in except instead.
                    if ( is.available() > 0 )
                        ready[ready_count++] = is;
                }
                catch ( IOException ioe ) {
                    except[except_count++] = is;
                }
            }
            // Are any inputs ready ? 
            if ( ready_count + except_count > 0 ) {
                Debug.println(4,"Service.select: returning "+(ready_count+except_count));
                return ready_count + except_count;
            }
            // An interrupt is ignored and polling continues.
            try {
                Thread.sleep(PAUSE_TIME);
            } catch (InterruptedException ex) {} 
        }
    }

    /**
        Returns the number of non-null elements in an Object
        array.
        @param obj array of objects to be counted
        @return number of non-null elements in an Object array
    */
    public static int elements(Object[] obj) {
        int count=0;
        // A null array counts as 0.
        for ( int i=0; obj != null && i < obj.length; i++ ) {
            if ( obj[i] != null )
                count++;
        }
        return count;
    }
}
