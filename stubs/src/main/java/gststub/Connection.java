// Part of the stand-in GST server for development and tests: one client socket serving GT_CS calls.
package gststub;

import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.rpc.XDRBoolean;
import COM.ralvarex.rpc.XDRNonce;
import COM.ralvarex.rpc.XDRRecord;
import COM.ralvarex.rpc.XDRWrapper;
import COM.ralvarex.rpc.lg_time64_t;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

/**
 * Serves program GT_CS on one socket (gst-protocol 1.6, 3.2): proc 0 nonce, 1 sync message,
 * 2 async message (never answered on this socket), 3 switch_roles (the socket then becomes the
 * callback channel of the session whose main connection has that remote port), 4 server time,
 * 5 end session. A reply record holds exactly what the client decodes.
 */
final class Connection implements Runnable {
    private static final SecureRandom RANDOM = new SecureRandom();

    private final GstStubServer server;
    private final Socket sock;
    private final String name;
    private XDRRecord in, out;
    private byte[] nonce;
    private Session session;

    Connection(GstStubServer server, Socket sock) {
        this.server = server;
        this.sock = sock;
        this.name = sock.getInetAddress().getHostAddress() + ":" + sock.getPort();
    }

    public void run() {
        boolean handedOver = false;
        try {
            sock.setTcpNoDelay(true);
            in = new XDRRecord(sock.getInputStream());
            out = new XDRRecord(sock.getOutputStream());
            for (Wire.Call c; (c = Wire.readCall(in)) != null; ) {
                if (!c.isCall) {
                    GstStubServer.log(name + ": ignoring a record that is not an RPC call");
                } else if (c.prog != GtProtocol.GT_CS_PROG) {
                    Wire.replyStat(out, c.xid, Wire.PROG_UNAVAIL);
                } else if (c.vers != GtProtocol.GT_CS_VERS1) {
                    Wire.replyMismatch(out, c.xid, GtProtocol.GT_CS_VERS1, GtProtocol.GT_CS_VERS1);
                } else if (serve(c)) {
                    handedOver = true;
                    return;
                }
            }
        } catch (IOException | RuntimeException e) {
            GstStubServer.log(name + ": connection ended: " + e);
        } finally {
            if (!handedOver) {
                endSession();
                try {
                    sock.close();
                } catch (IOException e) {
                    // already closed
                }
                GstStubServer.vlog(name + ": closed");
            }
        }
    }

    /** Serves one GT_CS call; true when the socket has become a callback channel. */
    private boolean serve(Wire.Call c) throws IOException {
        switch (c.proc) {
        case 0:
            if (c.cred != null && c.cred.subtype == Wire.ANN_LOGIN_NONCE) {
                nonce = new byte[16];
                RANDOM.nextBytes(nonce);
                Wire.replyOk(out, c.xid, new XDRNonce(nonce));
            } else {
                Wire.replyOk(out, c.xid, XDRWrapper.getXDRVoidInstance());
            }
            return false;
        case 1:
            sync(c);
            return false;
        case 2:
            async();
            return false;
        case 3:
            return switchRoles(c);
        case 4:
            Wire.replyOk(out, c.xid, new lg_time64_t(System.currentTimeMillis() / 1000));
            return false;
        case 5:
            GstStubServer.log(name + ": end of session " + session);
            endSession();
            Wire.replyOk(out, c.xid, XDRWrapper.getXDRVoidInstance());
            return false;
        default:
            Wire.replyStat(out, c.xid, Wire.PROC_UNAVAIL);
            return false;
        }
    }

    private void sync(Wire.Call c) throws IOException {
        Wire.Msg m = Wire.Msg.read(in);
        if (m == null) {
            Wire.replyStat(out, c.xid, Wire.GARBAGE_ARGS);
            return;
        }
        Result r;
        if (m.type.equals("acm/login")) {
            if (!login(c.cred)) {
                Wire.replyAuthError(out, c.xid, 1);
                return;
            }
            r = Result.ok(AcmFamily.loginReply(server.store, session.user));
        } else if (session == null) {
            r = Result.error(GtException.ACM_RC_NOTLOGIN, "stub: not logged in");
        } else {
            r = handle(session, m);
        }
        Wire.replyOk(out, c.xid, new Wire.Response(m.msgid, m.priority, r));
    }

    /** Background message: the results go over the callback channel; nothing is sent here. */
    private void async() throws IOException {
        Wire.Msg m = Wire.Msg.read(in);
        Session s = session;
        if (m == null || s == null) {
            GstStubServer.log(name + ": dropping " + (m == null ? "an undecodable" : "a not logged in")
                + " background message");
            return;
        }
        s.background.execute(() -> {
            Result r = handle(s, m);
            if (r.deferred)
                return;
            Callback cb = s.callback();
            if (cb == null) {
                GstStubServer.log(name + ": no callback channel, dropping the results of " + m.type);
                return;
            }
            cb.resChunk(m.msgid, m.priority, r);
            cb.finished(m.msgid);
        });
    }

    private Result handle(Session s, Wire.Msg m) {
        GstStubServer.log(s + " " + m.type + " msgid " + m.msgid + " prio " + m.priority);
        GstStubServer.vlog("payload " + m.payload);
        Result r = server.dispatcher.dispatch(new Request(m, s, server.store));
        GstStubServer.vlog("-> rc " + r.rc + (r.error != null ? " error " + r.error : "")
            + (r.data != null ? " " + r.data.size() + " object(s) " + r.data : ""));
        return r;
    }

    /** Checks the LOGIN credential against the nonce this connection handed out. */
    private boolean login(Wire.Cred cred) {
        byte[] n = nonce;
        nonce = null;
        Store.Node user = cred != null && cred.subtype == Wire.ANN_LOGIN
            ? AcmFamily.user(server.store, cred.user) : null;
        if (n == null || user == null || !AcmFamily.passwordMatches(user, n, cred.password)) {
            GstStubServer.log(name + ": login refused for " + (cred != null ? cred.user : "(no credential)"));
            return false;
        }
        endSession();
        session = new Session(cred.user, sock.getInetAddress(), sock.getPort());
        server.sessions.add(session);
        GstStubServer.log(name + ": " + cred.user + " logged in");
        return true;
    }

    private boolean switchRoles(Wire.Call c) throws IOException {
        int inPort = in.xdr_int();
        if (!in.getSuccess()) {
            Wire.replyStat(out, c.xid, Wire.GARBAGE_ARGS);
            return false;
        }
        Session s = server.findSession(sock.getInetAddress(), inPort);
        boolean ok = s != null && (s.callback() == null || s.callback().isClosed());
        Wire.replyOk(out, c.xid, new XDRBoolean(ok));
        GstStubServer.log(name + ": switch_roles(" + inPort + ") " + (ok ? "bound to " + s : "refused"));
        if (ok)
            s.bind(new Callback(sock, in, out, s.toString()));
        return ok;
    }

    private void endSession() {
        if (session != null) {
            server.sessions.remove(session);
            session.close();
            session = null;
        }
    }
}
