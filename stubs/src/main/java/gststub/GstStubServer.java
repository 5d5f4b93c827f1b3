// Part of the stand-in GST server for development and tests: entry point, accept loop, session registry.
package gststub;

import COM.ralvarex.gst.GtProtocol;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A stand-in GST server: the program's console and RAPplet log in to it over the GST RPC protocol
 * and send their messages, which are answered from an in-memory store seeded from JSON files.
 *
 * Usage: java gststub.GstStubServer [-p port] [-seed dir] [-v]   (defaults 1970, stubs/seed);
 * a bare number is taken as the port and any other bare word as the seed directory.
 *
 * A message family is a class with static void register(Dispatcher) that maps message types to
 * handlers (Request -> Result); registerFamilies() lists them. Seeds: see Seeds and seed/README.md.
 */
public final class GstStubServer {
    static volatile boolean verbose;

    final Store store = new Store();
    final Dispatcher dispatcher = new Dispatcher();
    final Set<Session> sessions = new CopyOnWriteArraySet<>();

    public static void main(String[] args) throws IOException {
        int port = GtProtocol.GT_CS_PORT;
        File seedDir = new File("stubs/seed");
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-v"))
                verbose = true;
            else if ((a.equals("-p") || a.equals("-port")) && i + 1 < args.length)
                port = Integer.parseInt(args[++i]);
            else if ((a.equals("-seed") || a.equals("-s")) && i + 1 < args.length)
                seedDir = new File(args[++i]);
            else if (a.matches("\\d+"))
                port = Integer.parseInt(a);
            else if (!a.startsWith("-"))
                seedDir = new File(a);
            else {
                System.err.println("usage: GstStubServer [-p port] [-seed dir] [-v]");
                System.exit(2);
            }
        }
        GstStubServer server = new GstStubServer();
        log("loaded " + Seeds.load(seedDir, server.store) + " objects from " + seedDir);
        Resources.assignIdentifiers(server.store);
        server.registerFamilies();
        server.serve(port);
    }

    /** Each family adds its message handlers here. */
    void registerFamilies() {
        GwtFamily.register(dispatcher);
        GenericFamily.register(dispatcher);
        PsmFamily.register(dispatcher);
        RapFamily.register(dispatcher);
        PollingFamily.register(dispatcher);
        NetworkerFamily.register(dispatcher);
        NetworkerMediaFamily.register(dispatcher);
        EnterpriseFamily.register(dispatcher);
        EventsFamily.register(dispatcher);
        SetupFamily.register(dispatcher);
        ReportsFamily.register(dispatcher);
    }

    void serve(int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(port));
        log("listening on port " + port);
        for (;;) {
            Socket s = ss.accept();
            Thread t = new Thread(new Connection(this, s), "gst conn " + s.getPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** The session whose main connection comes from this peer and port (switch_roles). */
    Session findSession(InetAddress peer, int port) {
        Session portOnly = null;
        for (Session s : sessions)
            if (s.peerPort == port) {
                if (s.peer.equals(peer))
                    return s;
                portOnly = s;
            }
        return portOnly;
    }

    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS");

    static void log(String s) {
        synchronized (TIME) {
            System.out.println(TIME.format(new Date()) + " gst: " + s.replace("\0", ""));
        }
    }

    static void vlog(String s) {
        if (verbose)
            log(s);
    }
}
