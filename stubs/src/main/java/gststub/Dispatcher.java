// Part of the stand-in GST server for development and tests: message type -> handler.
package gststub;

import COM.ralvarex.gst.GtException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes a GST message to the handler registered for its type. A family registers its handlers
 * with on(type, handler); an unknown type is answered with rc=2 and an UNKMSG error object.
 */
final class Dispatcher {
    interface Handler {
        Result handle(Request rq) throws Exception;
    }

    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();

    void on(String type, Handler h) {
        handlers.put(type, h);
    }

    Result dispatch(Request rq) {
        Handler h = handlers.get(rq.type);
        if (h == null) {
            GstStubServer.log("unsupported message " + rq.type);
            return Result.error(GtException.GT_RC_UNKMSG, "stub: unsupported message " + rq.type);
        }
        try {
            return PromptFamily.confirm(rq) ? h.handle(rq) : PromptFamily.refused(rq);
        } catch (Exception e) {
            GstStubServer.log(rq.type + " failed: " + e);
            if (GstStubServer.verbose)
                e.printStackTrace();
            return Result.error(GtException.GT_RC_INTERNAL, "stub: " + rq.type + " failed: " + e);
        }
    }
}
