// Stand-in for the remote GUI launcher service on a managed host (the peer of COM.ralvarex.retrospect.Retrospect), which is not served.
package launcherpeer;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Listens where the console's launcher expects the launcher service (port 3000 by default) and does
 * its side of the exchange: reads the 64-byte handshake (two signature words, two version words and
 * the connect command 1, big-endian), answers with a 64-byte handshake carrying command 101
 * (accepted), then reads the 8-byte request and records a launch command 205. Every connection is
 * recorded as one line on standard output and, with -o, appended to a file.
 *
 * In refusing mode (-refuse) the handshake is answered with command 0 instead of 101, so the
 * console reports a failed handshake; a peer that is not running gives the connection error.
 *
 * Usage: java launcherpeer.LauncherPeer [-p port] [-b address] [-o file] [-refuse]
 * (defaults 3000 and 127.0.0.2: a loopback address whose name is not this machine's, so the
 * console treats the host as remote).
 */
public final class LauncherPeer {
    /** Handshake and request layout, as the console's launcher sends them. */
    static final int HANDSHAKE_SIZE = 64;
    static final int REQUEST_SIZE = 8;
    static final int SIG_EMC = 0x456D6344;
    static final int SIG_PROTOCOL = 0x4E4D4321;
    static final int VERSION = 0x00010000;
    static final int CMD_CONNECT = 1;
    static final int CMD_ACCEPTED = 101;
    static final int CMD_NOT_ACCEPTED = 0;
    static final int CMD_LAUNCH = 205;

    private final ServerSocket socket;
    private final boolean refuse;
    private final String recordFile;
    private volatile int launches;

    /** Binds the listener; serve() or start() then answers connections. */
    public LauncherPeer(String address, int port, boolean refuse, String recordFile) throws IOException {
        this.refuse = refuse;
        this.recordFile = recordFile;
        socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getByName(address), port));
    }

    public static void main(String[] args) throws IOException {
        int port = 3000;
        String address = "127.0.0.2";
        String out = null;
        boolean refuse = false;
        for (int i = 0; i < args.length; i++) {
            String a = args[i];
            if (a.equals("-refuse"))
                refuse = true;
            else if (a.equals("-p") && i + 1 < args.length)
                port = Integer.parseInt(args[++i]);
            else if (a.equals("-b") && i + 1 < args.length)
                address = args[++i];
            else if (a.equals("-o") && i + 1 < args.length)
                out = args[++i];
            else {
                System.err.println("usage: LauncherPeer [-p port] [-b address] [-o file] [-refuse]");
                System.exit(2);
            }
        }
        LauncherPeer peer = new LauncherPeer(address, port, refuse, out);
        peer.record("listening on " + address + ":" + peer.getPort() + (refuse ? " (refusing)" : ""));
        peer.serve();
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    /** Number of launch commands received so far. */
    public int getLaunches() {
        return launches;
    }

    /** Answers connections on a daemon thread. */
    public LauncherPeer start() {
        Thread t = new Thread(this::serve, "launcher peer " + getPort());
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void close() throws IOException {
        socket.close();
    }

    void serve() {
        while (!socket.isClosed()) {
            try (Socket s = socket.accept()) {
                answer(s);
            } catch (IOException e) {
                if (!socket.isClosed())
                    record("connection failed: " + e);
            }
        }
    }

    private void answer(Socket s) throws IOException {
        String from = s.getInetAddress().getHostAddress();
        s.setSoTimeout(10000);
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        byte[] hello = new byte[HANDSHAKE_SIZE];
        try {
            in.readFully(hello);
        } catch (EOFException e) {
            record("from " + from + ": closed before the handshake");
            return;
        }
        if (readInt(hello, 0) != SIG_EMC || readInt(hello, 4) != SIG_PROTOCOL || readInt(hello, 16) != CMD_CONNECT) {
            record("from " + from + ": not a launcher handshake, closed");
            return;
        }
        byte[] reply = new byte[HANDSHAKE_SIZE];
        writeInt(reply, 0, SIG_EMC);
        writeInt(reply, 4, SIG_PROTOCOL);
        writeInt(reply, 8, VERSION);
        writeInt(reply, 12, VERSION);
        writeInt(reply, 16, refuse ? CMD_NOT_ACCEPTED : CMD_ACCEPTED);
        out.write(reply);
        out.flush();
        if (refuse) {
            record("from " + from + ": handshake refused");
            return;
        }
        byte[] request = new byte[REQUEST_SIZE];
        try {
            in.readFully(request);
        } catch (EOFException e) {
            record("from " + from + ": handshake accepted, no command");
            return;
        }
        int command = readInt(request, 0);
        if (command == CMD_LAUNCH) {
            launches++;
            record("from " + from + ": launch GUI (command " + command + ")");
        } else
            record("from " + from + ": unknown command " + command);
    }

    synchronized void record(String line) {
        String text = new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " launcher peer: " + line;
        System.out.println(text);
        if (recordFile != null) {
            try (PrintWriter w = new PrintWriter(new FileWriter(recordFile, true))) {
                w.println(text);
            } catch (IOException e) {
                System.err.println("launcher peer: cannot write " + recordFile + ": " + e);
            }
        }
    }

    static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    static void writeInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >> 24);
        b[off + 1] = (byte) (v >> 16);
        b[off + 2] = (byte) (v >> 8);
        b[off + 3] = (byte) v;
    }
}
