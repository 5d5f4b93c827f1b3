package testsupport;

import gststub.GstStubServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashSet;
import java.util.Set;

/** Starts stand-in GST servers inside the test JVM; each port gets a fresh store from stubs/seed. */
public final class GstStub {
    private static final Set<Integer> started = new HashSet<>();

    /** A fresh server on a free port. */
    public static int startFresh() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port, which is closed again so the stub can
        // bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        start(port);
        return port;
    }

    public static synchronized void start(int port) throws Exception {
        if (started.contains(port))
            return;
        Thread t = new Thread(() -> {
            try {
                GstStubServer.main(new String[] {"-p", String.valueOf(port), "-seed", "stubs/seed"});
            } catch (IOException e) {
                e.printStackTrace();
            }
        }, "stub gst " + port);
        t.setDaemon(true);
        t.start();
        // Up to 100 tries 100 ms apart, about ten seconds, before giving up.
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("localhost", port)) {
                // Recorded only after a connection succeeds, so a start that timed out can be
                // tried again.
                started.add(port);
                return;
            } catch (IOException e) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("stand-in GST server did not start on " + port);
    }
}
