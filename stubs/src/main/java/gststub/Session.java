// Part of the stand-in GST server for development and tests: the state of one logged-in client.
package gststub;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One login: the user, the peer address and port of its main connection (which switch_roles
 * names), the callback channel once bound, and a worker that runs its background messages in
 * order.
 */
final class Session {
    final String user;
    final InetAddress peer;
    final int peerPort;
    final ExecutorService background;
    /** Held while an IREQ/IDONE interaction runs: one at a time per client. */
    final Object interaction = new Object();
    private volatile Callback callback;

    Session(String user, InetAddress peer, int peerPort) {
        this.user = user;
        this.peer = peer;
        this.peerPort = peerPort;
        this.background = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "gst background " + user + "@" + peerPort);
            t.setDaemon(true);
            return t;
        });
    }

    Callback callback() {
        return callback;
    }

    synchronized boolean bind(Callback cb) {
        if (callback != null && !callback.isClosed())
            return false;
        callback = cb;
        return true;
    }

    void close() {
        background.shutdownNow();
        Callback cb = callback;
        if (cb != null)
            cb.close();
    }

    public String toString() {
        return user + "@" + peer.getHostAddress() + ":" + peerPort;
    }
}
