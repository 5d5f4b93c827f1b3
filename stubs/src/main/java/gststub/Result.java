// Part of the stand-in GST server for development and tests: the outcome of one message.
package gststub;

import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;

import java.util.List;

/**
 * What a handler answers: result code (1 success, 2 error, 3 retry/cancelled), an optional error
 * object (gst-protocol 1.12.3) and the response objects. A deferred result tells the server that
 * the handler streams its own chunks for a background message (polling), so nothing is sent now.
 */
final class Result {
    static final int SUCCESS = 1, ERROR = 2, RETRY = 3;

    final int rc;
    final GtObject error;
    final GtObjectList data;
    final boolean deferred;

    private Result(int rc, GtObject error, GtObjectList data, boolean deferred) {
        this.rc = rc;
        this.error = error;
        this.data = data;
        this.deferred = deferred;
    }

    static Result ok(GtObject... objects) {
        return ok(List.of(objects));
    }

    static Result ok(List<GtObject> objects) {
        GtObjectList l = new GtObjectList();
        for (GtObject o : objects)
            l.addObject(o);
        return new Result(SUCCESS, null, l, false);
    }

    /** A fatal error with the given reason (GtException.GT_RC_* / *_RC_*). */
    static Result error(int reason, String text) {
        return error(ERROR, GtException.GT_FATAL, reason, text);
    }

    static Result error(int rc, int severity, int reason, String text) {
        return new Result(rc, errorObject(severity, reason, text), null, false);
    }

    static Result deferred() {
        return new Result(SUCCESS, null, null, true);
    }

    /** msg {text}, severity, reason, errnum, filename; object_type "gterror". */
    static GtObject errorObject(int severity, int reason, String text) {
        return Gt.obj(null, Gt.attrs(
            Gt.str("object_type", "gterror"),
            Gt.attr("msg", Gt.list(Gt.str("text", text))),
            Gt.attr("severity", Gt.val(severity)),
            Gt.attr("reason", Gt.val(reason)),
            Gt.attr("errnum", Gt.val(0)),
            Gt.str("filename", "gststub")));
    }
}
