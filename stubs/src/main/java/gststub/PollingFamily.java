// Part of the stand-in GST server for development and tests: polling subscriptions (gst-protocol 2.8).
package gststub;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * polling/query_reg, signon, start, stop, signoff. A family that serves a poll type registers a
 * Source that computes the current rows for a subscription (each with meta id). signon/start send
 * the rows as one snapshot chunk of "Add" rows; after that, changed() (called by a family after it
 * changes the store, and by a 5 second ticker) sends each subscriber the Add, Modify and Delete rows
 * since its last chunk. stop/signoff end the stream with FINISHED(client_id).
 */
final class PollingFamily {
    /** The current rows of a poll type for one subscription; server and key may be null. */
    interface Source {
        List<GtObject> rows(Store store, String server, String key);
    }

    private static final Map<String, Source> sources = new ConcurrentHashMap<>();
    private static final Map<String, String> serverTypes = new ConcurrentHashMap<>();
    private static final List<Sub> subs = new CopyOnWriteArrayList<>();
    private static final ScheduledExecutorService ticker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "gst poll ticker");
        t.setDaemon(true);
        return t;
    });

    static {
        ticker.scheduleWithFixedDelay(PollingFamily::tick, 5, 5, TimeUnit.SECONDS);
    }

    private static final class Sub {
        final Session session;
        final Store store;
        final int msgid;
        final String pollType, server, key;
        Map<String, String> last = new LinkedHashMap<>();

        Sub(Session session, Store store, int msgid, String pollType, String server, String key) {
            this.session = session;
            this.store = store;
            this.msgid = msgid;
            this.pollType = pollType;
            this.server = server;
            this.key = key;
        }
    }

    static void register(Dispatcher d) {
        d.on("polling/query_reg", PollingFamily::queryReg);
        d.on("polling/signon", PollingFamily::start);
        d.on("polling/start", PollingFamily::start);
        d.on("polling/stop", PollingFamily::stop);
        d.on("polling/signoff", PollingFamily::stop);
    }

    /** Registers the rows of a poll type, served by servers of serverType. */
    static void source(String pollType, String serverType, Source s) {
        sources.put(pollType, s);
        serverTypes.put(pollType, serverType);
    }

    static Result queryReg(Request rq) {
        List<GtObject> out = new ArrayList<>();
        String type = serverTypes.get(String.valueOf(rq.str("poll_type")));
        if (type != null)
            out.add(Gt.obj(null, Gt.attrs(Gt.str("object_type", "poll_query_reg_result"), Gt.str("server_type", type))));
        return Result.ok(out);
    }

    static Result start(Request rq) {
        List<Sub> added = new ArrayList<>();
        for (GtValue v : values(rq.attrs, "poll")) {
            GtAttrList p = v.getAttrListValue();
            String type = Gt.first(p, "poll_type");
            if (type == null || !sources.containsKey(type)) {
                GstStubServer.log("polling: no source for poll type " + type);
                continue;
            }
            added.add(new Sub(rq.session, rq.store, rq.msgid, type, Gt.first(p, "server_name"), Gt.first(p, "poll_type_key")));
        }
        subs.addAll(added);
        for (Sub s : added)
            push(s);
        return Result.deferred();
    }

    static Result stop(Request rq) {
        String id = rq.str("client_id");
        for (Sub s : subs)
            if (s.session == rq.session && String.valueOf(s.msgid).equals(id))
                subs.remove(s);
        Callback cb = rq.session.callback();
        if (cb != null && id != null)
            cb.finished(Integer.parseInt(id));
        return Result.ok();
    }

    /** Sends every subscriber of this store what changed since its last chunk. */
    static void changed(Store store) {
        for (Sub s : subs)
            if (s.store == store)
                push(s);
    }

    private static void tick() {
        for (Sub s : subs)
            push(s);
    }

    private static synchronized void push(Sub s) {
        Callback cb = s.session.callback();
        if (cb == null || cb.isClosed()) {
            subs.remove(s);
            return;
        }
        boolean first = s.last.isEmpty();
        Map<String, String> now = new LinkedHashMap<>();
        List<GtObject> chunk = new ArrayList<>();
        for (GtObject row : sources.get(s.pollType).rows(s.store, s.server, s.key)) {
            String id = Gt.first(row.getMetaAttrList(), "id");
            String text = row.toString();
            now.put(id, text);
            String before = s.last.get(id);
            if (before == null)
                chunk.add(action(row, s.pollType, "Add"));
            else if (!before.equals(text))
                chunk.add(action(row, s.pollType, "Modify"));
        }
        for (Map.Entry<String, String> e : s.last.entrySet())
            if (!now.containsKey(e.getKey()))
                chunk.add(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(e.getKey()))),
                    Gt.attrs(Gt.str("object_type", s.pollType), Gt.str("action_type", "Delete"))));
        s.last = now;
        if (first || !chunk.isEmpty())
            cb.resChunk(s.msgid, 1, Result.ok(chunk));
    }

    private static GtObject action(GtObject row, String pollType, String action) {
        GtObject o = Gt.obj(row.getMetaAttrList().makeCopy(), row.getAttrList().makeCopy());
        o.getAttrList().addAttr(Gt.str("object_type", pollType));
        o.getAttrList().addAttr(Gt.str("action_type", action));
        return o;
    }

    private static List<GtValue> values(GtAttrList al, String name) {
        List<GtValue> l = new ArrayList<>();
        if (al.getAttr(name) != null && al.getAttr(name).getValueList() != null)
            for (int i = 0; i < al.getAttr(name).getValueList().size(); i++)
                l.add(al.getAttr(name).getValueList().valueAt(i));
        return l;
    }

    private PollingFamily() {
    }
}
