// Part of the stand-in GST server for development and tests: lgtorap/query from the RAPplet demo.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * lgtorap/query (gst-protocol 2.10): the payload's server_name, "ONC program number" and
 * "ONC version number" pick the resource set (absent = any); every other attribute with values
 * must match one of the resource's values (query_attributes, a type-9 list, adds more such
 * filters); attributes without values, or the names in wanted_attributes, restrict the returned
 * attributes. object_count caps the objects and "attribute count" the attributes per object.
 * Meta test_update = true first runs an IREQ/IDONE interaction and adds the pushed button as
 * "intervention result". All values go back as strings, as the demo reads them.
 */
final class RapFamily {
    static final String QUERY = "lgtorap/query";
    static final Set<String> CONTROL = Set.of("server_name", "ONC program number", "ONC version number",
        "object_count", "attribute count", "query_attributes", "wanted_attributes");

    static void register(Dispatcher d) {
        d.on(QUERY, RapFamily::query);
    }

    static Result query(Request rq) {
        int maxObjects, maxAttrs;
        try {
            maxObjects = limit(rq.str("object_count"));
            maxAttrs = limit(rq.str("attribute count"));
        } catch (NumberFormatException e) {
            return Result.error(GtException.GT_RC_INVALID_ARG,
                "stub: object_count and attribute count must be numbers");
        }
        List<GtAttr> filters = new ArrayList<>();
        List<String> wanted = new ArrayList<>();
        split(rq.attrs, filters, wanted);
        GtValue q = rq.attrs.getSingleValueForAttr("query_attributes");
        if (q != null && q.getType() == 9)
            split(q.getAttrListValue(), filters, new ArrayList<>());
        GtValue w = rq.attrs.getSingleValueForAttr("wanted_attributes");
        if (w != null && w.getType() == 9)
            for (int i = 0; i < w.getAttrListValue().size(); i++)
                wanted.add(((GtAttr)w.getAttrListValue().elementAt(i)).getName());

        List<Store.Node> found = new ArrayList<>();
        for (Store.Node n : Resources.select(rq.store, rq.str("server_name"),
                rq.str("ONC program number"), rq.str("ONC version number")))
            if (found.size() < maxObjects && Store.matches(n, null, Gt.attrs(filters.toArray(new GtAttr[0]))))
                found.add(n);

        String pushed = null;
        GtValue testUpdate = rq.meta.getSingleValueForAttr("test_update");
        if (testUpdate != null && testUpdate.getType() == 5 && testUpdate.getBooleanValue()) {
            GtObject params = Gt.obj(null, Gt.attrs(Gt.str("title", "Intervention Title"),
                Gt.str("message", "Intervention Message: " + found.size() + " resource(s) match"),
                Gt.str("buttons", "OK", "Cancel"), Gt.str("default", "OK")));
            GtObject initial = Gt.obj(null, Gt.attrs(Gt.str("object_type", QUERY),
                Gt.str("matches", String.valueOf(found.size()))));
            Wire.IRes answer = rq.interact(null, params, initial);
            if (answer == null || "Cancel".equals(answer.pushed))
                return Result.error(Result.RETRY, GtException.GT_WARNING, GtException.GT_RC_NONE,
                    "stub: the query was cancelled in the interaction");
            pushed = answer.pushed;
        }
        if (rq.status(found.size() + " matching resource(s)", 100))
            return Result.error(Result.RETRY, GtException.GT_WARNING, GtException.GT_RC_NONE,
                "stub: the query was cancelled");

        List<GtObject> out = new ArrayList<>();
        for (Store.Node n : found) {
            GtAttrList al = Gt.attrs(Gt.str("object_type", QUERY));
            int count = 0;
            for (int i = 0; i < n.attrs.size() && count < maxAttrs; i++) {
                GtAttr a = (GtAttr)n.attrs.elementAt(i);
                if (a.getName().equals("object_type") || Store.HIDDEN.contains(a.getName())
                        || !wanted.isEmpty() && !wanted.contains(a.getName()))
                    continue;
                al.addAttr(Gt.str(a.getName(), Gt.texts(a).toArray(new String[0])));
                count++;
            }
            if (pushed != null)
                al.addAttr(Gt.str("intervention result", pushed));
            out.add(Gt.obj(null, al));
        }
        return Result.ok(out);
    }

    private static int limit(String s) {
        return s == null ? Integer.MAX_VALUE : Math.max(0, Integer.parseInt(s.trim()));
    }

    /** Attributes with values become filters, those without become wanted names. */
    private static void split(GtAttrList al, List<GtAttr> filters, List<String> wanted) {
        for (int i = 0; i < al.size(); i++) {
            GtAttr a = (GtAttr)al.elementAt(i);
            if (CONTROL.contains(a.getName()))
                continue;
            if (Gt.hasValues(a))
                filters.add(a);
            else
                wanted.add(a.getName());
        }
    }

    private RapFamily() {
    }
}
