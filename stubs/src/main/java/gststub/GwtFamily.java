// Part of the stand-in GST server for development and tests: gwt/* framework messages.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * gwt/query_taskbars: the task bars stored at /product/legato/<product>/gwt/taskbar (gst-protocol
 * 2.14), tasks sorted by weight. gwt/query_preferences and gwt/store_preferences: the caller's
 * preference list, kept on its user node.
 */
final class GwtFamily {
    static void register(Dispatcher d) {
        d.on("gwt/query_taskbars", GwtFamily::queryTaskbars);
        d.on("gwt/query_preferences", GwtFamily::queryPreferences);
        d.on("gwt/store_preferences", GwtFamily::storePreferences);
    }

    static Result queryTaskbars(Request rq) {
        List<GtObject> bars = rq.store.fetch(n -> n.path.matches("/product/legato/[^/]+/gwt/taskbar"));
        for (GtObject bar : bars) {
            GtAttr tasks = bar.getAttrList().getAttr("task_definition");
            if (tasks != null && Gt.hasValues(tasks)) {
                List<GtValue> sorted = new ArrayList<>(tasks.getValueList());
                sorted.sort(Comparator.comparingInt(GwtFamily::weight));
                GtAttr a = new GtAttr("task_definition", GtProtocol.TYPE_ATTR_LIST);
                for (GtValue v : sorted)
                    a.addValue(v);
                bar.getAttrList().addAttr(a);
            }
        }
        return Result.ok(bars);
    }

    private static int weight(GtValue task) {
        GtValue w = task.getAttrListValue().getSingleValueForAttr("weight");
        return w != null && w.getType() == GtProtocol.TYPE_INT ? w.getIntValue() : Integer.MAX_VALUE;
    }

    /** Two objects, object_type "hdir" (005 client) and "user" (004/006), same preferences. */
    static Result queryPreferences(Request rq) {
        GtAttr prefs = AcmFamily.preferences(rq.user());
        return Result.ok(
            Gt.obj(null, Gt.attrs(Gt.str("object_type", "hdir"), Gt.str("name", rq.session.user), prefs)),
            Gt.obj(null, Gt.attrs(Gt.str("object_type", "user"), Gt.str("name", rq.session.user),
                prefs.makeCopy())));
    }

    static Result storePreferences(Request rq) {
        GtAttr prefs = rq.attr("preferences");
        GtValueList vl = prefs != null ? prefs.getValueList() : null;
        if (vl == null || vl.size() != 1 || prefs.getType() != GtProtocol.TYPE_ATTR_LIST)
            return Result.error(GtException.GT_RC_INVALID_ARG,
                "stub: gwt/store_preferences needs one 'preferences' attribute list");
        Store.Node u = rq.user();
        rq.store.merge(u.path, Gt.attrs(prefs), null);
        GstStubServer.log("stored " + vl.getFirstValue().getAttrListValue().size()
            + " preference(s) for " + rq.session.user);
        return Result.ok();
    }

    private GwtFamily() {
    }
}
