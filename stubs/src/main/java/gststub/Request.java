// Part of the stand-in GST server for development and tests: one message as a handler sees it.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;

import java.util.List;

/**
 * A decoded message with its client: type, msgid, priority, payload (attribute and meta lists are
 * never null), the session, the store, and the callback services a long handler may use while
 * the client waits: status() for progress and cancel, interact() for IREQ/IDONE.
 */
final class Request {
    static final long INTERACTION_LIMIT_MS = 30 * 60 * 1000;

    final String type;
    final int msgid, priority;
    final GtObject payload;
    final GtAttrList attrs, meta;
    final Session session;
    final Store store;

    Request(Wire.Msg m, Session session, Store store) {
        this.type = m.type;
        this.msgid = m.msgid;
        this.priority = m.priority;
        this.payload = m.payload;
        this.attrs = m.payload.getAttrList() != null ? m.payload.getAttrList() : new GtAttrList();
        this.meta = m.payload.getMetaAttrList() != null ? m.payload.getMetaAttrList() : new GtAttrList();
        this.session = session;
        this.store = store;
    }

    /** First value of a payload attribute as text, or null. */
    String str(String name) {
        return Gt.first(attrs, name);
    }

    List<String> strs(String name) {
        return Gt.texts(attrs, name);
    }

    GtAttr attr(String name) {
        return attrs.getAttr(name);
    }

    /** The path a meta ref (id, parent) names, or null. */
    String metaRef(String name) {
        return Gt.first(meta, name);
    }

    Store.Node user() {
        return AcmFamily.user(store, session.user);
    }

    /** Sends GT_CC_STATUS; true when the user asked to cancel. */
    boolean status(String text, int percent) {
        Callback cb = session.callback();
        return cb != null && cb.status(msgid, text, percent);
    }

    /**
     * Runs an interaction: IREQ, then IDONE every 300 ms until the client returns. Returns the
     * client's answer (pushed button, userdata), or null when there is no callback channel, no
     * interaction ran, or the reply was unusable; callers treat null as cancelled.
     */
    Wire.IRes interact(GtObject dialogMeta, GtObject params, GtObject initial) {
        Callback cb = session.callback();
        if (cb == null)
            return null;
        synchronized (session.interaction) {
            cb.ireq(msgid, dialogMeta, params, initial);
            long end = System.currentTimeMillis() + INTERACTION_LIMIT_MS;
            while (System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    return null;
                }
                Wire.IRes r = cb.idone();
                if (r == null || r.status == 2)
                    return null;
                if (r.status == 1)
                    return r;
            }
            return null;
        }
    }
}
