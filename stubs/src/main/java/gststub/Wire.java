// Part of the stand-in GST server for development and tests: server-side ONC-RPC codecs.
package gststub;

import COM.ralvarex.gst.GtMessageStatus;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.rpc.XDR;
import COM.ralvarex.rpc.XDRBufferedStream;
import COM.ralvarex.rpc.XDRCodable;
import COM.ralvarex.rpc.XDRRecord;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * The server side of the wire protocol (gst-protocol Part 1). The project's RPC message classes
 * are package-private or client-only, so call headers, reply headers, credentials and the
 * GtMessage / GtMessageResponse / gt_ires_t directions the client never codes live here. Payloads
 * themselves are coded with the project's own Gt* classes.
 */
final class Wire {
    static final int CALL = 0, REPLY = 1;
    static final int AUTH_NONE = 0, AUTH_LGTO = 30013;
    static final int ANN_LOGIN = 3, ANN_SLOGIN = 4, ANN_LOGIN_NONCE = 5;
    static final int SUCCESS = 0, PROG_UNAVAIL = 1, PROG_MISMATCH = 2, PROC_UNAVAIL = 3,
                     GARBAGE_ARGS = 4, SYSTEM_ERR = 5;

    /** The AUTH_LGTO credential body: subtype, then user/password/domain for LOGIN. */
    static final class Cred {
        int subtype = -1;
        String user, password, domain;
    }

    /** One call header; the arguments follow on the same record. */
    static final class Call {
        boolean isCall;
        int xid, prog, vers, proc, credFlavor;
        Cred cred;
    }

    /** Reads the next record's call header; null at end of stream. */
    static Call readCall(XDRRecord in) throws IOException {
        if (!in.skiprecord())
            return null;
        Call c = new Call();
        c.xid = in.xdr_int();
        if (!in.getSuccess())
            return null;
        int type = in.xdr_enum();
        int rpcvers = in.xdr_int();
        c.prog = in.xdr_int();
        c.vers = in.xdr_int();
        c.proc = in.xdr_int();
        if (!in.getSuccess())
            return null;
        c.isCall = type == CALL && rpcvers == 2;
        c.credFlavor = in.xdr_enum();
        byte[] credBody = body(in);
        in.xdr_enum();                       // the verifier is read but not checked
        if (credBody == null || body(in) == null)
            return null;
        if (c.credFlavor == AUTH_LGTO)
            c.cred = parseCred(credBody);
        return c;
    }

    /** The body of an opaque_auth: int length, then the padded bytes. Null on a bad record. */
    private static byte[] body(XDR in) throws IOException {
        int len = in.xdr_int();
        if (!in.getSuccess() || len < 0 || len > 400)
            return null;
        return len == 0 ? new byte[0] : in.xdr_opaque(len);
    }

    private static Cred parseCred(byte[] body) throws IOException {
        XDRBufferedStream x = new XDRBufferedStream(new ByteArrayInputStream(body));
        Cred c = new Cred();
        c.subtype = x.xdr_enum();
        if (!x.getSuccess())
            return null;
        if (c.subtype == ANN_LOGIN) {
            c.user = x.xdr_string();
            c.password = x.xdr_string();
            c.domain = x.xdr_string();
        }
        return c;
    }

    /** Encodes into a byte array first, so a failing encoder never leaves half a record. */
    static byte[] encode(XDRCodable c) {
        try {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            XDRBufferedStream x = new XDRBufferedStream(bs);
            if (!c.encode(x))
                return null;
            x.xdr_flush();
            return bs.toByteArray();
        } catch (IOException | RuntimeException e) {
            GstStubServer.log("encode failed: " + e);
            return null;
        }
    }

    static void replyOk(XDRRecord out, int xid, XDRCodable result) throws IOException {
        byte[] body = encode(result);
        if (body == null) {
            replyStat(out, xid, SYSTEM_ERR);
            return;
        }
        accepted(out, xid, SUCCESS);
        out.XDR_PUTBYTES(body, body.length);
        out.endofrecord();
    }

    static void replyStat(XDRRecord out, int xid, int acceptStat) throws IOException {
        accepted(out, xid, acceptStat);
        out.endofrecord();
    }

    static void replyMismatch(XDRRecord out, int xid, int low, int high) throws IOException {
        accepted(out, xid, PROG_MISMATCH);
        out.xdr_int(low);
        out.xdr_int(high);
        out.endofrecord();
    }

    /** MSG_DENIED / AUTH_ERROR with the given auth_stat (1 = bad credential). */
    static void replyAuthError(XDRRecord out, int xid, int authStat) throws IOException {
        out.xdr_int(xid);
        out.xdr_enum(REPLY);
        out.xdr_enum(1);
        out.xdr_enum(1);
        out.xdr_enum(authStat);
        out.endofrecord();
    }

    private static void accepted(XDRRecord out, int xid, int stat) throws IOException {
        out.xdr_int(xid);
        out.xdr_enum(REPLY);
        out.xdr_enum(0);                     // MSG_ACCEPTED
        out.xdr_enum(AUTH_NONE);             // verifier
        out.xdr_int(0);
        out.xdr_enum(stat);
    }

    /** A call with AUTH_NONE credential and verifier, as the server sends on the callback socket. */
    static void writeCall(XDRRecord out, int xid, int prog, int vers, int proc, byte[] args)
        throws IOException {
        out.xdr_int(xid);
        out.xdr_enum(CALL);
        out.xdr_int(2);
        out.xdr_int(prog);
        out.xdr_int(vers);
        out.xdr_int(proc);
        out.xdr_enum(AUTH_NONE);
        out.xdr_int(0);
        out.xdr_enum(AUTH_NONE);
        out.xdr_int(0);
        out.XDR_PUTBYTES(args, args.length);
        out.endofrecord();
    }

    /** True if the current record still holds data after what was decoded. */
    static boolean trailing(XDR in) throws IOException {
        in.XDR_GETLONG();
        return in.getSuccess();
    }

    /** The argument of proc 1 and 2: pointer(GtMessage). Null when undecodable. */
    static final class Msg {
        String type;
        int msgid, priority;
        GtObject payload;

        static Msg read(XDR in) throws IOException {
            boolean present = in.xdr_bool();
            if (!in.getSuccess() || !present)
                return null;
            Msg m = new Msg();
            m.type = in.xdr_string();
            if (!in.getSuccess() || m.type == null)
                return null;
            m.msgid = in.xdr_int();
            m.priority = in.xdr_int();
            if (!in.getSuccess())
                return null;
            m.payload = (GtObject)in.xdr_pointer(GtProtocol.GT_OBJECT);
            if (!in.getSuccess())
                return null;
            if (m.payload == null)
                m.payload = new GtObject();
            return m;
        }
    }

    /** GtMessageResponse in the direction the client never encodes. */
    static final class Response implements XDRCodable {
        final int msgid, priority;
        final Result r;

        Response(int msgid, int priority, Result r) {
            this.msgid = msgid;
            this.priority = priority;
            this.r = r;
        }

        public boolean encode(XDR x) throws IOException {
            return x.xdr_int(msgid) && x.xdr_int(priority) && x.xdr_int(r.rc)
                && x.xdr_pointer(r.error) && x.xdr_pointer(r.data);
        }

        public boolean decode(XDR x) {
            return false;
        }
    }

    /** Encodes an optional pointer to another codable. */
    static final class Ptr implements XDRCodable {
        final XDRCodable obj;

        Ptr(XDRCodable obj) {
            this.obj = obj;
        }

        public boolean encode(XDR x) throws IOException {
            return x.xdr_pointer(obj);
        }

        public boolean decode(XDR x) {
            return false;
        }
    }

    /** GT_CC_IREQ arguments: msgid, pointer(meta), params (not a pointer), pointer(initial). */
    static final class Ireq implements XDRCodable {
        final int msgid;
        final GtObject meta, params, initial;

        Ireq(int msgid, GtObject meta, GtObject params, GtObject initial) {
            this.msgid = msgid;
            this.meta = meta;
            this.params = params != null ? params : new GtObject();
            this.initial = initial;
        }

        public boolean encode(XDR x) throws IOException {
            return x.xdr_int(msgid) && x.xdr_pointer(meta) && params.encode(x)
                && x.xdr_pointer(initial);
        }

        public boolean decode(XDR x) {
            return false;
        }
    }

    /** gt_ires_t as the client encodes it: 0 called, 1 returned (pushed, userdata), 2 no call. */
    static final class IRes implements XDRCodable {
        int status = -1;
        String pushed;
        GtObject userdata;

        public boolean encode(XDR x) {
            return false;
        }

        public boolean decode(XDR x) throws IOException {
            status = x.xdr_enum();
            if (!x.getSuccess())
                return false;
            switch (status) {
            case 0:
            case 2:
                x.xdr_bool();
                return x.getSuccess();
            case 1:
                pushed = x.xdr_string();
                if (!x.getSuccess() || pushed == null)
                    return false;
                userdata = (GtObject)x.xdr_pointer(GtProtocol.GT_OBJECT);
                return x.getSuccess();
            default:
                return false;
            }
        }
    }

    static GtMessageStatus status(int msgid, String text, int percent) {
        GtMessageStatus s = new GtMessageStatus();
        s.messageID = msgid;
        s.text = text != null ? text : "";
        s.complete = percent;
        return s;
    }

    private Wire() {
    }
}
