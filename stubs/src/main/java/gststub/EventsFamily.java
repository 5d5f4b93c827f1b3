// Part of the stand-in GST server for development and tests: managed events (gst-protocol 2.8 dismiss, annotations, notes).
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;

import java.util.List;

/**
 * The managed_event poll source and the messages that change events. Events are the store's
 * managed_event nodes (seeded under /managed_event); every subscriber of the poll type gets them
 * as its snapshot and then the changes: polling/dismiss deletes an event for all users,
 * polling/add_annotation appends to its "annotations" (oldest first), polling/edit_note sets its
 * "note". Limits as the console states them: a note up to 30 characters, an annotation up to
 * 12 KiB.
 */
final class EventsFamily {
    static final String POLL_TYPE = "managed_event";
    static final int NOTE_MAX = 30, ANNOTATION_MAX = 12 * 1024;

    static void register(Dispatcher d) {
        PollingFamily.source(POLL_TYPE, "NetWorker", (store, server, key) -> rows(store, server));
        d.on("polling/dismiss", EventsFamily::dismiss);
        d.on("polling/add_annotation", EventsFamily::addAnnotation);
        d.on("polling/edit_note", EventsFamily::editNote);
    }

    /** The current events, of one server when a subscription names one. */
    static List<GtObject> rows(Store store, String server) {
        return store.fetch(n -> POLL_TYPE.equals(n.get("object_type"))
            && (server == null || server.equals(n.get("server_name"))));
    }

    static Result dismiss(Request rq) {
        Store.Node ev = event(rq);
        if (ev == null)
            return gone(rq);
        rq.store.remove(ev.path);
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result addAnnotation(Request rq) {
        String text = rq.str("annotation");
        if (text == null || text.trim().isEmpty())
            return Result.error(GtException.GT_RC_REQATTRMISSING, "Please enter an annotation.");
        if (text.length() > ANNOTATION_MAX)
            return Result.error(GtException.GT_RC_INVALID_ARG, "A single annotation cannot exceed 12 kB.");
        synchronized (rq.store) {
            Store.Node ev = event(rq);
            if (ev == null)
                return gone(rq);
            GtAttr a = ev.attrs.getAttr("annotations");
            GtAttr n = Gt.none("annotations", 6);
            for (String s : Gt.texts(a))
                n.addValue(Gt.val(s));
            n.addValue(Gt.val(text));
            ev.attrs.addAttr(n);
        }
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result editNote(Request rq) {
        String note = rq.str("note");
        if (note != null && note.length() > NOTE_MAX)
            return Result.error(GtException.GT_RC_INVALID_ARG, "Note cannot exceed 30 characters.");
        synchronized (rq.store) {
            Store.Node ev = event(rq);
            if (ev == null)
                return gone(rq);
            ev.attrs.addAttr(note != null ? Gt.str("note", note) : Gt.none("note", 6));
        }
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    private static Store.Node event(Request rq) {
        String id = rq.metaRef("id");
        Store.Node n = id != null ? rq.store.get(id) : null;
        return n != null && POLL_TYPE.equals(n.get("object_type")) ? n : null;
    }

    private static Result gone(Request rq) {
        return Result.error(GtException.PSM_RC_NOSUCH_OBJECT,
            "The event no longer exists (it may have been dismissed by another user): " + rq.metaRef("id"));
    }

    private EventsFamily() {
    }
}
