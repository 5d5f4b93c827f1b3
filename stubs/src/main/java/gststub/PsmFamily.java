// Part of the stand-in GST server for development and tests: psm/* generic fetch and modify.
package gststub;

import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;

import java.util.List;

/**
 * psm/fetch selects over the whole store by meta id, meta parent and attribute values
 * (Store.matches); psm/modify merges the payload into the node its meta id names. Display
 * metadata is stored at /meta/<gwtmeta|otd>/<name>; a gwtmeta or otd asked for by a name the
 * seeds lack is answered with a generated minimal one (empty attr_desc), and the name is logged.
 */
final class PsmFamily {
    static void register(Dispatcher d) {
        d.on("psm/fetch", PsmFamily::fetch);
        d.on("psm/modify", PsmFamily::modify);
    }

    static Result fetch(Request rq) {
        List<GtObject> found = rq.store.fetch(n -> Store.matches(n, rq.meta, rq.attrs));
        String type = rq.str("object_type"), name = rq.str("name");
        if (found.isEmpty() && name != null && ("gwtmeta".equals(type) || "otd".equals(type))) {
            GstStubServer.log("psm/fetch: no " + type + " '" + name + "' in the seeds, sending a generated one");
            found.add(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref("/meta/" + type + "/" + name))),
                Gt.attrs(Gt.str("object_type", type), Gt.str("name", name),
                    Gt.attr("attr_desc", Gt.list()))));
        }
        return Result.ok(found);
    }

    static Result modify(Request rq) {
        String path = rq.metaRef("id");
        if (path == null || !rq.store.merge(path, rq.attrs, rq.meta))
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "stub: psm/modify: no object " + path);
        return Result.ok(rq.store.get(path).toObject());
    }

    private PsmFamily() {
    }
}
