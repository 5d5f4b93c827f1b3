// Part of the stand-in GST server for development and tests: the GT_CC channel, server as caller.
package gststub;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.rpc.XDRBoolean;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.XDRInteger;
import COM.ralvarex.rpc.XDRRecord;
import COM.ralvarex.rpc.XDRWrapper;

import java.io.IOException;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * After switch_roles the second socket carries GT_CC calls from the server to the client
 * (gst-protocol 1.8, 1.9). SEND_RESCHUNK, FINISHED and IREQ are one-way; STATUS and IDONE wait
 * for the client's reply, which a reader thread matches by xid. Replies nobody waits for (the
 * client answers undecodable one-way calls with GARBAGE_ARGS) are logged and dropped.
 */
final class Callback {
    static final int NULL = 0, SEND_RESCHUNK = 1, STATUS = 2, FINISHED = 3, IREQ = 4, IDONE = 5;
    private static final long REPLY_TIMEOUT_MS = 30000;

    private final Socket sock;
    private final XDRRecord in, out;
    private final String name;
    /** Small xids: a client reply cut short then reads as a short string, never a huge one. */
    private final AtomicInteger xids = new AtomicInteger(1);
    private final Map<Integer, Pending> pending = new ConcurrentHashMap<>();
    private volatile boolean closed;

    private static final class Pending {
        final XDRCodable result;
        final CompletableFuture<Boolean> done = new CompletableFuture<>();

        Pending(XDRCodable result) {
            this.result = result;
        }
    }

    Callback(Socket sock, XDRRecord in, XDRRecord out, String name) {
        this.sock = sock;
        this.in = in;
        this.out = out;
        this.name = name;
        Thread t = new Thread(this::readReplies, "gst callback reader " + name);
        t.setDaemon(true);
        t.start();
    }

    boolean isClosed() {
        return closed;
    }

    void resChunk(int msgid, int priority, Result r) {
        send(SEND_RESCHUNK, new Wire.Ptr(new Wire.Response(msgid, priority, r)), null);
    }

    void finished(int msgid) {
        send(FINISHED, new XDRInteger(msgid), null);
    }

    /** Progress report; true when the user asked to cancel. */
    boolean status(int msgid, String text, int percent) {
        XDRBoolean cancel = new XDRBoolean();
        return call(STATUS, Wire.status(msgid, text, percent), cancel) && cancel.booleanValue();
    }

    void ireq(int msgid, GtObject meta, GtObject params, GtObject initial) {
        send(IREQ, new Wire.Ireq(msgid, meta, params, initial), null);
    }

    /** The client's interaction state, or null when the reply was missing or undecodable. */
    Wire.IRes idone() {
        Wire.IRes r = new Wire.IRes();
        return call(IDONE, XDRWrapper.getXDRVoidInstance(), r) ? r : null;
    }

    boolean ping() {
        return call(NULL, XDRWrapper.getXDRVoidInstance(), XDRWrapper.getXDRVoidInstance());
    }

    private boolean call(int proc, XDRCodable args, XDRCodable result) {
        Pending p = new Pending(result);
        Integer xid = send(proc, args, p);
        if (xid == null)
            return false;
        try {
            return p.done.get(REPLY_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            GstStubServer.log(name + ": no reply to GT_CC proc " + proc + " (" + e + ")");
            return false;
        } finally {
            pending.remove(xid);
        }
    }

    /** Writes one call record; returns its xid, or null if it could not be sent. */
    private Integer send(int proc, XDRCodable args, Pending p) {
        byte[] body = Wire.encode(args);
        if (closed || body == null)
            return null;
        int xid = xids.getAndIncrement();
        if (p != null)
            pending.put(xid, p);
        try {
            synchronized (out) {
                Wire.writeCall(out, xid, GtProtocol.GT_CC_PROG, GtProtocol.GT_CC_VERS1, proc, body);
            }
            GstStubServer.vlog(name + ": GT_CC proc " + proc + " xid " + xid);
            return xid;
        } catch (IOException e) {
            GstStubServer.log(name + ": callback send failed: " + e);
            pending.remove(xid);
            close();
            return null;
        }
    }

    private void readReplies() {
        try {
            for (;;) {
                if (!in.skiprecord())
                    break;
                int xid = in.xdr_int();
                if (!in.getSuccess())
                    break;
                int type = in.xdr_enum();
                Pending p = pending.get(xid);
                if (type != Wire.REPLY) {
                    GstStubServer.log(name + ": ignoring a call from the client on the callback socket");
                    continue;
                }
                int replyStat = in.xdr_enum();
                int acceptStat = -1;
                if (replyStat == 0) {
                    in.xdr_enum();
                    int len = in.xdr_int();
                    if (len > 0)
                        in.xdr_opaque(len);
                    acceptStat = in.xdr_enum();
                }
                boolean ok = in.getSuccess() && acceptStat == Wire.SUCCESS && p != null
                    && p.result.decode(in) && !Wire.trailing(in);
                if (p != null)
                    p.done.complete(ok);
                if (p == null || !ok)
                    GstStubServer.log(name + ": " + (p == null ? "unexpected" : "unusable")
                        + " reply xid " + xid + " (reply_stat " + replyStat + ", accept_stat " + acceptStat + ")");
            }
        } catch (IOException e) {
            GstStubServer.vlog(name + ": callback read ended: " + e);
        }
        close();
        try {
            sock.close();
        } catch (IOException e) {
            // already closed
        }
    }

    void close() {
        if (closed)
            return;
        closed = true;
        for (Pending p : pending.values())
            p.done.complete(false);
        try {
            sock.shutdownInput();            // the reader sees end of stream and closes the socket
            sock.shutdownOutput();
        } catch (IOException e) {
            // already gone
        }
        GstStubServer.log(name + ": callback channel closed");
    }
}
