// Part of the stand-in GST server for development and tests: the generic RAP resource editor messages (rapex/*).
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * rapex/query, get_info, create, update, delete (gst-protocol 2.9) over the RAP resources of the
 * store (see Resources): server_name, "ONC program number" and "ONC version number" pick the
 * resource set. A server without any RAP resources cannot be contacted (the console reports it);
 * get_info needs only the type's schema, so it answers for any server.
 *
 * get_info builds the tabbed RAP otd (gst-protocol 2.15) from the type's schema seed, the node
 * /meta/rap_schema/<type> (object_type "rap_schema"): tab_names, table_columns and attributes
 * {<attr>: {tab, display_name, type, control, domain?, flags?, help?, default?, required?,
 * hidden?}}. Hidden attributes appear only in diagnostic mode; the edit variant carries the
 * details table_display, the create variant is followed by the default instance. create and
 * update check the schema's required attributes and that names are unique within the type.
 */
final class RapexFamily {
    static final String SCHEMAS = "/meta/rap_schema/";
    /** Payload attributes that address the resource set rather than describe the resource. */
    static final Set<String> HEADER = Set.of("server_name", "ONC program number", "ONC version number",
        "operation", "diagnostic_mode", "object_type");
    /** Schema keys that are not display attributes. */
    static final Set<String> SCHEMA_ONLY = Set.of("tab", "hidden", "required", "default");

    static void register(Dispatcher d) {
        d.on("rapex/query", RapexFamily::query);
        d.on("rapex/get_info", RapexFamily::getInfo);
        d.on("rapex/create", rq -> store(rq, true));
        d.on("rapex/update", rq -> store(rq, false));
        d.on("rapex/delete", RapexFamily::delete);
    }

    /** Null when the server's RAP service can be reached, else the error to answer. */
    static Result unreachable(Request rq) {
        String server = rq.str("server_name");
        if (server != null && Resources.select(rq.store, server, null, null).isEmpty())
            return Result.error(GtException.GT_RC_NOCONNECT, "RPC: cannot connect to " + server
                + ": no RAP service (program " + rq.str("ONC program number") + ") on that host");
        return null;
    }

    static List<Store.Node> resources(Request rq, String type) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : Resources.select(rq.store, rq.str("server_name"), rq.str("ONC program number"),
                rq.str("ONC version number")))
            if (type == null || type.equals(n.get("type")))
                l.add(n);
        return l;
    }

    static Result query(Request rq) {
        Result down = unreachable(rq);
        if (down != null)
            return down;
        GtValue q = rq.attrs.getSingleValueForAttr("query_attributes");
        GtAttrList filters = q != null && q.getType() == 9 ? q.getAttrListValue() : new GtAttrList();
        GtValue w = rq.attrs.getSingleValueForAttr("wanted_attributes");
        GtAttrList wanted = w != null && w.getType() == 9 ? w.getAttrListValue() : null;
        List<GtObject> out = new ArrayList<>();
        for (Store.Node n : resources(rq, null)) {
            if (!Store.matches(n, null, filters))
                continue;
            GtAttrList al = Gt.attrs(Gt.str("object_type", "rapex/query"),
                Gt.str("name", value(n.get("name"))), Gt.str("resource identifier", n.get("resource identifier")));
            // Every row carries the wanted attributes in the same order (an absent one without
            // values), since the details table maps its columns by position.
            GtAttrList names = wanted != null ? wanted : n.attrs;
            for (int i = 0; i < names.size(); i++) {
                String name = ((GtAttr)names.elementAt(i)).getName();
                if (al.getAttr(name) != null || Store.HIDDEN.contains(name))
                    continue;
                GtAttr a = n.attrs.getAttr(name);
                al.addAttr(a != null ? typed(a, wanted != null ? wanted.getAttr(name) : null) : Gt.none(name, 6));
            }
            out.add(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(n.path))), al));
        }
        return Result.ok(out);
    }

    /** A stored string attribute in the type the client asked for ("int", "boolean" with its domain). */
    static GtAttr typed(GtAttr a, GtAttr want) {
        List<String> values = Gt.texts(a);
        List<String> spec = Gt.texts(want);
        String type = spec.isEmpty() ? "string" : spec.get(0);
        if (type.equals("boolean") && spec.size() >= 3 && values.size() == 1) {
            return Gt.attr(a.getName(), Gt.val(values.get(0).equalsIgnoreCase(spec.get(1))));
        }
        if (type.equals("int") && values.size() == 1 && values.get(0).trim().matches("-?\\d{1,9}"))
            return Gt.attr(a.getName(), Gt.val(Integer.parseInt(values.get(0).trim())));
        return Gt.str(a.getName(), values.toArray(new String[0]));
    }

    static Store.Node schema(Request rq, String type) {
        return type == null ? null : rq.store.get(SCHEMAS + type);
    }

    static Result getInfo(Request rq) {
        String type = rq.str("type");
        Store.Node schema = schema(rq, type);
        if (schema == null)
            return Result.error(GtException.GT_EOTDTYPE, "Unknown resource type: " + type);
        boolean create = "create_resource".equals(rq.str("operation"));
        GtValue diag = rq.attrs.getSingleValueForAttr("diagnostic_mode");
        boolean diagnostic = diag != null && diag.getType() == 5 && diag.getBooleanValue();
        List<String> tabs = Gt.texts(schema.attrs, "tab_names");
        GtAttrList[] tabComponents = new GtAttrList[tabs.size()];
        for (int i = 0; i < tabs.size(); i++)
            tabComponents[i] = new GtAttrList();
        GtAttrList defaults = Gt.attrs(Gt.str("object_type", type));
        List<String> hiddenShown = new ArrayList<>();
        GtAttrList attrs = attributes(schema);
        for (int i = 0; i < attrs.size(); i++) {
            GtAttr a = (GtAttr)attrs.elementAt(i);
            GtAttrList spec = a.getValueList().valueAt(0).getAttrListValue();
            boolean hidden = "true".equals(Gt.first(spec, "hidden"));
            if (hidden && !diagnostic)
                continue;
            if (hidden)
                hiddenShown.add(a.getName());
            int tab = Math.max(0, tabs.indexOf(Gt.first(spec, "tab")));
            GtAttrList c = Gt.attrs(Gt.attr("xPos", Gt.val(0)), Gt.attr("yPos", Gt.val(tabComponents[tab].size())));
            for (int j = 0; j < spec.size(); j++) {
                GtAttr s = (GtAttr)spec.elementAt(j);
                if (!SCHEMA_ONLY.contains(s.getName()))
                    c.addAttr(s.makeCopy());
            }
            if (create && spec.getAttr("default") != null) {
                GtAttr def = spec.getAttr("default").makeCopy();
                def.setName(a.getName());
                defaults.addAttr(def);
            }
            tabComponents[tab].addAttr(Gt.attr(a.getName(), new GtValue(c)));
        }
        GtAttr components = new GtAttr("components", 9);
        for (int i = 0; i < tabs.size(); i++)
            components.addValue(Gt.list(Gt.attr(tabs.get(i), Gt.list(new GtAttr("components", new GtValue(tabComponents[i]))))));
        GtAttrList display = Gt.attrs(Gt.str("panel_type", "tabbed"), Gt.str("tab_names", tabs.toArray(new String[0])),
            components);
        if (!create) {
            List<String> columns = new ArrayList<>(Gt.texts(schema.attrs, "table_columns"));
            columns.addAll(hiddenShown);
            GtAttr widths = new GtAttr("widths", 1);
            for (String c : columns)
                widths.addValue(Gt.val(c.equals("name") ? 200 : 130));
            display.addAttr(Gt.attr("table_display", Gt.list(Gt.str("control", "Table"), Gt.str("type", "list"),
                Gt.str("columns", columns.toArray(new String[0])), widths)));
        }
        GtObject otd = Gt.obj(null, Gt.attrs(Gt.str("object_type", "otd"), Gt.str("name", type),
            Gt.attr("display_desc", Gt.list(Gt.attr("object_display", Gt.list(Gt.str("display_name", type))),
                Gt.attr("attribute_display", new GtValue(display))))));
        return create ? Result.ok(otd, Gt.obj(null, defaults)) : Result.ok(otd);
    }

    static GtAttrList attributes(Store.Node schema) {
        GtValue v = schema.attrs.getSingleValueForAttr("attributes");
        return v != null && v.getType() == 9 ? v.getAttrListValue() : new GtAttrList();
    }

    /** rapex/create (fresh resource identifier) and rapex/update (the one sent). */
    static Result store(Request rq, boolean create) {
        String type = rq.str("type");
        Store.Node schema = schema(rq, type);
        if (schema == null)
            return Result.error(GtException.GT_EOTDTYPE, "Unknown resource type: " + type);
        Result down = unreachable(rq);
        if (down != null)
            return down;
        Store.Node old = null;
        if (!create) {
            old = byIdentifier(rq, type);
            if (old == null)
                return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No such " + type + " resource: "
                    + rq.str("resource identifier"));
        }
        GtAttrList al = new GtAttrList();
        Set<String> names = new LinkedHashSet<>();
        for (int i = 0; i < rq.attrs.size(); i++) {
            GtAttr a = (GtAttr)rq.attrs.elementAt(i);
            if (HEADER.contains(a.getName()) || a.getName().endsWith(" MBT") || a.getName().equals("resource identifier"))
                continue;
            al.addAttr(Gt.str(a.getName(), texts(a)));
            names.add(a.getName());
        }
        GtAttrList attrs = attributes(schema);
        for (int i = 0; i < attrs.size(); i++) {
            GtAttr spec = (GtAttr)attrs.elementAt(i);
            GtAttrList s = spec.getValueList().valueAt(0).getAttrListValue();
            if (!"true".equals(Gt.first(s, "required")))
                continue;
            GtAttr given = al.getAttr(spec.getName());
            boolean empty = given == null ? create : Gt.texts(given).stream().allMatch(t -> t.trim().isEmpty());
            if (empty) {
                String label = Gt.first(s, "display_name") != null ? Gt.first(s, "display_name") : spec.getName();
                return Result.error(GtException.GT_EATTRREQUIRED, "Attribute '" + label + "' of a " + type
                    + " resource must have a value");
            }
        }
        String name = Gt.first(al, "name") != null ? Gt.first(al, "name").trim() : old != null ? old.get("name") : null;
        if (name == null || name.isEmpty())
            return Result.error(GtException.GT_EATTRREQUIRED, "A " + type + " resource must have a name");
        for (Store.Node n : resources(rq, type))
            if (n != old && name.equalsIgnoreCase(n.get("name")))
                return Result.error(GtException.GT_EDUPATTR, "A " + type + " resource named '" + name + "' already exists");
        if (al.getAttr("name") != null)
            al.addAttr(Gt.str("name", name));
        if (create) {
            al.addAttr(Gt.str("type", type));
            al.addAttr(Gt.str("object_type", "rap_resource"));
            al.addAttr(Gt.str("resource identifier", Resources.nextIdentifier()));
            String base = Resources.base(rq.str("server_name") != null ? rq.str("server_name") : "localhost",
                rq.str("ONC program number"), rq.str("ONC version number"));
            int seq = 1;
            while (rq.store.get(base + "/" + seq) != null)
                seq++;
            rq.store.put(base + "/" + seq, null, al);
        } else {
            rq.store.merge(old.path, al, null);
        }
        GstStubServer.log((create ? "rapex/create " : "rapex/update ") + type + " '" + name + "' " + names);
        return Result.ok();
    }

    static String[] texts(GtAttr a) {
        return Gt.texts(a).toArray(new String[0]);
    }

    static Store.Node byIdentifier(Request rq, String type) {
        String id = rq.str("resource identifier");
        for (Store.Node n : resources(rq, type))
            if (id != null && id.equals(n.get("resource identifier")))
                return n;
        return null;
    }

    static Result delete(Request rq) {
        String type = rq.str("type");
        Result down = unreachable(rq);
        if (down != null)
            return down;
        Store.Node n = byIdentifier(rq, type);
        if (n == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No such " + type + " resource: "
                + rq.str("resource identifier"));
        rq.store.remove(n.path);
        GstStubServer.log("rapex/delete " + type + " '" + n.get("name") + "'");
        return Result.ok();
    }

    private static String value(String s) {
        return s != null ? s : "";
    }

    private RapexFamily() {
    }
}
