// Part of the stand-in GST server for development and tests: networker/* (backup-server administration).
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * The backup server's administration messages (gst-protocol 2.12) over the store:
 * - resources: the RAP resource set /rap/<server>/390109.2/<n> (Resources, shared with RapFamily);
 *   resource types and their editor layout come from /networker/restypes/<n> (seed
 *   networker/restypes.json: type, tab_names, "tab <name>" attribute names, "list attributes",
 *   "choice <attr>" values, "default <attr>", required); resources managed on a client host
 *   (proxy_*) live at /networker/<server>/proxy/<client>/<n>.
 * - server state: /networker/<server> (is_keystone_server, mail home);
 * - activities: /networker/<server>/{group,archivereq}/<name> run state, and seeded or generated
 *   /networker/<server>/{job,opstat,alert,log,indication}/<n>; the Monitoring rows are derived from
 *   these and from the resources (groups, devices, archive requests), and served by polling
 *   (server_activities, server_activities_ex, group_details, job_history).
 * - display metadata files asked for by name (get_server_metadata): /meta/nwfile/<filename>.
 * Operations change the stored state they name and call PollingFamily.changed.
 *
 * For other families (devices, media): resources(), resource(), byIdentifier(), create(),
 * update(), delete(), rows(), log(), serverMeta() and strings() are package-visible helpers.
 */
final class NetworkerFamily {
    static final String PROG = "390109", VERS = "2", SERVER_TYPE = "NetWorker";
    static final String META = "/meta/nwfile/", TYPES = "/networker/restypes";
    static final Set<String> CONTROL = Set.of("server_name", "ONC program number", "ONC version number",
        "query_attributes", "wanted_attributes", "object_type", "diagnostic_mode", "operation");

    /** A request the server refuses; the message goes back in the error object. */
    static final class NwError extends Exception {
        final int reason;

        NwError(int reason, String text) {
            super(text);
            this.reason = reason;
        }
    }

    static void register(Dispatcher d) {
        d.on("networker/is_keystone_server", NetworkerFamily::isKeystone);
        d.on("networker/get_server_metadata", NetworkerFamily::getServerMetadata);
        d.on("networker/get_supported_restypes", NetworkerFamily::supportedTypes);
        d.on("networker/query_resources", rq -> query(rq, false));
        d.on("networker/proxy_query_resources", rq -> query(rq, true));
        d.on("networker/get_resource_info", NetworkerFamily::resourceInfo);
        d.on("networker/proxy_get_resource_info", NetworkerFamily::resourceInfo);
        d.on("networker/create_resource", rq -> create(rq, false));
        d.on("networker/proxy_create_resource", rq -> create(rq, true));
        d.on("networker/update_resource", rq -> update(rq, false));
        d.on("networker/proxy_update_resource", rq -> update(rq, true));
        d.on("networker/delete_resource", rq -> delete(rq, false));
        d.on("networker/proxy_delete_resource", rq -> delete(rq, true));
        d.on("networker/get_resource_names", NetworkerFamily::resourceNames);
        d.on("networker/remove_client_from_group", NetworkerFamily::removeClientFromGroup);
        d.on("networker/get_schedule_overrides", NetworkerFamily::scheduleOverrides);
        d.on("networker/poll_server_activities_ex", rq -> Result.ok(typed(activities(rq.store, server(rq), true),
            "networker/poll_server_activities_ex")));
        d.on("networker/do_group_operation", NetworkerFamily::groupOperation);
        d.on("networker/get_group_details", NetworkerFamily::groupDetails);
        d.on("networker/start_archivereq_operation", NetworkerFamily::archiveOperation);
        d.on("networker/get_archivereq_details", NetworkerFamily::archiveDetails);
        d.on("networker/start_nsr_opstat_operation", NetworkerFamily::opstatOperation);
        d.on("networker/get_nsr_opstat_details", NetworkerFamily::opstatDetails);
        d.on("networker/jobd_query_job", NetworkerFamily::queryJob);
        d.on("networker/jobd_cancel_job", NetworkerFamily::cancelJob);
        PollingFamily.source("server_activities", SERVER_TYPE, (store, server, key) -> activities(store, server, false));
        PollingFamily.source("server_activities_ex", SERVER_TYPE, (store, server, key) -> activities(store, server, true));
        PollingFamily.source("group_details", SERVER_TYPE, NetworkerFamily::groupJobs);
        PollingFamily.source("job_history", SERVER_TYPE, NetworkerFamily::jobHistory);
    }

    // ---- helpers other families may use ----------------------------------------------------

    static String server(Request rq) {
        String s = rq.str("server_name");
        return s != null ? s : "localhost";
    }

    static String base(String server) {
        return Resources.base(server, PROG, VERS);
    }

    static String proxyBase(String server, String client) {
        return "/networker/" + server + "/proxy/" + client;
    }

    /** The resources of a type on a server (type null = all), in store order. */
    static List<Store.Node> resources(Store store, String server, String type) {
        return children(store, base(server), type);
    }

    static List<Store.Node> children(Store store, String base, String type) {
        return store.select(n -> n.path.startsWith(base + "/") && n.path.indexOf('/', base.length() + 1) < 0
            && (type == null || type.equals(n.get("type"))));
    }

    /** The resource of this type and name, or null. */
    static Store.Node resource(Store store, String server, String type, String name) {
        for (Store.Node n : resources(store, server, type))
            if (name != null && name.equals(n.get("name")))
                return n;
        return null;
    }

    static Store.Node byIdentifier(Store store, String base, String resid) {
        for (Store.Node n : children(store, base, null))
            if (resid != null && resid.equals(n.get("resource identifier")))
                return n;
        return null;
    }

    /** Creates a resource below base; name is required and unique within its type. */
    static Store.Node create(Store store, String base, String type, GtAttrList attrs) throws NwError {
        String name = Gt.first(attrs, "name");
        if (type == null || type.isEmpty())
            throw new NwError(GtException.GT_RC_INVALID_ARG, "stub: a resource needs a type");
        if (name == null || name.trim().isEmpty())
            throw new NwError(GtException.GT_RC_INVALID_ARG, "Attribute 'name' is required for a resource of type " + type);
        for (Store.Node n : children(store, base, type))
            if (name.trim().equals(n.get("name")))
                throw new NwError(GtException.GT_RC_INVALID_ARG, "resource already exists: " + type + " " + name.trim());
        GtAttrList al = Gt.attrs(Gt.str("object_type", "rap_resource"), Gt.str("type", type));
        Gt.merge(al, clean(attrs));
        al.addAttr(Gt.str("name", name.trim()));
        al.addAttr(Gt.str("resource identifier", Resources.nextIdentifier()));
        return store.put(base + "/" + nextIndex(store, base), null, al);
    }

    /** Replaces the given attributes of the resource with that identifier. */
    static Store.Node update(Store store, String base, String resid, GtAttrList attrs) throws NwError {
        Store.Node n = byIdentifier(store, base, resid);
        if (n == null)
            throw new NwError(GtException.PSM_RC_NOSUCH_OBJECT, "stub: no resource with identifier " + resid);
        GtAttrList changes = clean(attrs);
        changes.remove(changes.getAttr("type"));
        changes.remove(changes.getAttr("resource identifier"));
        String name = Gt.first(changes, "name");
        if (changes.getAttr("name") != null && (name == null || name.trim().isEmpty()))
            throw new NwError(GtException.GT_RC_INVALID_ARG, "Attribute 'name' is required for a resource of type " + n.get("type"));
        store.merge(n.path, changes, null);
        return store.get(n.path);
    }

    static boolean delete(Store store, String base, String resid) {
        Store.Node n = byIdentifier(store, base, resid);
        return n != null && store.remove(n.path);
    }

    /**
     * A resource as the client reads it: every value as a string, object_type given. With wanted
     * names, exactly those attributes in that order (tables map columns by the first row's
     * order), empty where the resource lacks one, then name and resource identifier.
     */
    static GtObject strings(Store.Node n, String objectType, List<String> wanted) {
        GtAttrList al = Gt.attrs(Gt.str("object_type", objectType));
        if (wanted != null && !wanted.isEmpty()) {
            for (String w : new LinkedHashSet<>(wanted))
                if (!Store.HIDDEN.contains(w) && !w.equals("object_type"))
                    al.addAttr(Gt.str(w, Gt.texts(n.attrs, w).toArray(new String[0])));
            for (String k : new String[] {"name", "resource identifier"})
                if (al.getAttr(k) == null)
                    al.addAttr(Gt.str(k, Gt.texts(n.attrs, k).toArray(new String[0])));
            return Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(n.path))), al);
        }
        for (int i = 0; i < n.attrs.size(); i++) {
            GtAttr a = (GtAttr)n.attrs.elementAt(i);
            String an = a.getName();
            if (an.equals("object_type") || Store.HIDDEN.contains(an))
                continue;
            if (wanted != null && !wanted.isEmpty() && !wanted.contains(an)
                    && !an.equals("name") && !an.equals("resource identifier"))
                continue;
            al.addAttr(Gt.str(an, Gt.texts(a).toArray(new String[0])));
        }
        return Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(n.path))), al);
    }

    /** Appends a line to the server's Log tab. */
    static void log(Store store, String server, String text) {
        String base = "/networker/" + server + "/log";
        store.put(base + "/" + nextIndex(store, base), null, Gt.attrs(Gt.str("object_type", "nw_log"),
            Gt.attr("server message time", Gt.time(System.currentTimeMillis() / 1000)),
            Gt.str("priority", "info"), Gt.str("server message", text)));
    }

    /** A display meta file by name (get_server_metadata); null when the seeds lack it. */
    static GtObject serverMeta(Store store, String filename) {
        Store.Node n = store.get(META + filename);
        if (n == null)
            return null;
        GtObject o = n.toObject();
        o.getAttrList().addAttr(Gt.str("object_type", "gwtmeta"));
        return o;
    }

    static List<GtObject> typed(List<GtObject> rows, String objectType) {
        for (GtObject o : rows)
            o.getAttrList().addAttr(Gt.str("object_type", objectType));
        return rows;
    }

    static Result fail(NwError e) {
        return Result.error(e.reason, e.getMessage());
    }

    static int nextIndex(Store store, String base) {
        int max = 0;
        for (Store.Node n : children(store, base, null)) {
            String last = n.path.substring(base.length() + 1);
            if (last.matches("\\d+"))
                max = Math.max(max, Integer.parseInt(last));
        }
        return max + 1;
    }

    /** The payload without control attributes and the editor's " MBT" echoes. */
    private static GtAttrList clean(GtAttrList attrs) {
        GtAttrList al = new GtAttrList();
        for (int i = 0; i < attrs.size(); i++) {
            GtAttr a = (GtAttr)attrs.elementAt(i);
            if (CONTROL.contains(a.getName()) || a.getName().endsWith(" MBT") || a.getName().equals("resnum"))
                continue;
            al.addAttr(Gt.str(a.getName(), Gt.texts(a).toArray(new String[0])));
        }
        return al;
    }

    // ---- server and metadata ------------------------------------------------------------------

    static Store.Node serverState(Store store, String server) {
        Store.Node n = store.get("/networker/" + server);
        return n != null ? n : store.put("/networker/" + server, null, Gt.attrs(Gt.str("object_type", "nw_server")));
    }

    static Result isKeystone(Request rq) {
        GtValue v = serverState(rq.store, server(rq)).attrs.getSingleValueForAttr("is_keystone_server");
        boolean keystone = v != null && v.getType() == 5 && v.getBooleanValue();
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/is_keystone_server"),
            Gt.attr("is_keystone_server", Gt.val(keystone)))));
    }

    static Result getServerMetadata(Request rq) {
        String file = rq.str("filename");
        GtObject meta = file != null ? serverMeta(rq.store, file) : null;
        if (meta == null) {
            GstStubServer.log("networker/get_server_metadata: no '" + file + "' in the seeds, sending a generated one");
            meta = Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(META + file))), Gt.attrs(Gt.str("object_type", "gwtmeta"),
                Gt.str("name", String.valueOf(file)), Gt.attr("attr_desc", Gt.list())));
        }
        return Result.ok(meta);
    }

    static List<Store.Node> typeDescriptions(Store store) {
        return store.select(n -> TYPES.equals(n.parent()));
    }

    static Store.Node typeDescription(Store store, String type) {
        for (Store.Node n : typeDescriptions(store))
            if (type != null && type.equals(n.get("type")))
                return n;
        return null;
    }

    static Result supportedTypes(Request rq) {
        List<String> types = new ArrayList<>();
        for (Store.Node n : typeDescriptions(rq.store))
            if (!"No".equals(n.get("supported")))
                types.add(n.get("type"));
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/get_supported_restypes"),
            Gt.str("types created", types.toArray(new String[0])))));
    }

    // ---- resources ----------------------------------------------------------------------------

    private static String resourceBase(Request rq, boolean proxy) {
        return proxy ? proxyBase(server(rq), String.valueOf(rq.str("client"))) : base(server(rq));
    }

    static Result query(Request rq, boolean proxy) {
        String message = rq.type;
        GtAttrList filters = new GtAttrList();
        List<String> types = new ArrayList<>();
        GtValue q = rq.attrs.getSingleValueForAttr("query_attributes");
        if (q != null && q.getType() == 9) {
            GtAttrList ql = q.getAttrListValue();
            for (int i = 0; i < ql.size(); i++) {
                GtAttr a = (GtAttr)ql.elementAt(i);
                if (a.getName().equals("type"))
                    types.addAll(Gt.texts(a));
                else if (Gt.hasValues(a))
                    filters.addAttr(a);
            }
        }
        if (types.isEmpty() && rq.str("type") != null)
            types.add(rq.str("type"));
        List<String> wanted = new ArrayList<>();
        GtValue w = rq.attrs.getSingleValueForAttr("wanted_attributes");
        if (w != null && w.getType() == 9)
            for (int i = 0; i < w.getAttrListValue().size(); i++)
                wanted.add(((GtAttr)w.getAttrListValue().elementAt(i)).getName());
        List<GtObject> out = new ArrayList<>();
        for (Store.Node n : children(rq.store, resourceBase(rq, proxy), null))
            if ((types.isEmpty() || types.contains(n.get("type"))) && Store.matches(n, null, filters))
                out.add(strings(n, message, wanted.contains("type") && wanted.size() == 1 ? null : wanted));
        return Result.ok(out);
    }

    static Result resourceNames(Request rq) {
        List<GtObject> out = new ArrayList<>();
        for (Store.Node n : resources(rq.store, server(rq), rq.str("type")))
            out.add(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/get_resource_names"), Gt.str("name", n.get("name")))));
        return Result.ok(out);
    }

    /** The attributes to store; in a proxy_* call (after resourceBase) "client" names the proxied host. */
    private static GtAttrList payload(Request rq, boolean proxy) {
        if (proxy)
            rq.attrs.remove(rq.attrs.getAttr("client"));
        return rq.attrs;
    }

    static Result create(Request rq, boolean proxy) {
        try {
            Store.Node n = create(rq.store, resourceBase(rq, proxy), rq.str("type"), payload(rq, proxy));
            log(rq.store, server(rq), "created " + n.get("type") + " '" + n.get("name") + "'");
        } catch (NwError e) {
            return fail(e);
        }
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result update(Request rq, boolean proxy) {
        try {
            Store.Node n = update(rq.store, resourceBase(rq, proxy), rq.str("resource identifier"), payload(rq, proxy));
            log(rq.store, server(rq), "updated " + n.get("type") + " '" + n.get("name") + "'");
        } catch (NwError e) {
            return fail(e);
        }
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result delete(Request rq, boolean proxy) {
        String base = resourceBase(rq, proxy), resid = rq.str("resource identifier");
        Store.Node n = byIdentifier(rq.store, base, resid);
        if (n == null || !delete(rq.store, base, resid))
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "stub: no resource with identifier " + resid);
        log(rq.store, server(rq), "deleted " + n.get("type") + " '" + n.get("name") + "'");
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result removeClientFromGroup(Request rq) {
        Store.Node n = byIdentifier(rq.store, base(server(rq)), rq.str("resource identifier"));
        String group = rq.str("group");
        if (n == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "stub: no client with identifier " + rq.str("resource identifier"));
        List<String> groups = Gt.texts(n.attrs, "group");
        if (!groups.remove(group))
            return Result.error(GtException.GT_RC_INVALID_ARG, "client " + n.get("name") + " is not in group " + group);
        rq.store.merge(n.path, Gt.attrs(Gt.str("group", groups.toArray(new String[0]))), null);
        log(rq.store, server(rq), "removed client '" + n.get("name") + "' from group '" + group + "'");
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    /** The editor layout of a resource type (gst-protocol 2.15, RAP otd), built from its description. */
    static Result resourceInfo(Request rq) {
        String type = rq.str("type");
        Store.Node d = typeDescription(rq.store, type);
        if (d == null)
            return Result.error(GtException.GT_RC_INVALID_ARG, "stub: unknown resource type " + type);
        boolean create = "create_resource".equals(rq.str("operation"));
        boolean calendar = rq.attrs.getAttr("calendar") != null;
        List<String> tabs = Gt.texts(d.attrs, "tab_names");
        List<String> lists = Gt.texts(d.attrs, "list attributes");
        GtAttr components = new GtAttr("components", 9);
        List<String> columns = new ArrayList<>();
        for (String tab : tabs) {
            GtAttrList comps = new GtAttrList();
            int y = 0;
            for (String a : Gt.texts(d.attrs, "tab " + tab)) {
                GtAttrList c = Gt.attrs(Gt.str("type", "string"), Gt.str("display_name", label(a)),
                    Gt.attr("xPos", Gt.val(0)), Gt.attr("yPos", Gt.val(y++)));
                List<String> choice = Gt.texts(d.attrs, "choice " + a);
                if (!choice.isEmpty()) {
                    c.addAttr(Gt.str("control", "ComboBox"));
                    c.addAttr(Gt.str("domain", choice.toArray(new String[0])));
                } else if (lists.contains(a)) {
                    c.addAttr(Gt.str("control", "EditableList"));
                    c.addAttr(Gt.attr("rows", Gt.val(4)));
                } else
                    c.addAttr(Gt.str("control", "SingleText"));
                String help = d.get("help " + a);
                c.addAttr(Gt.str("help", help != null ? help : label(a) + " of the " + type + " resource."));
                comps.addAttr(Gt.attr(a, new GtValue(c)));
                if (columns.size() < 6)
                    columns.add(a);
            }
            if (calendar && tabs.indexOf(tab) == 0) {
                comps.addAttr(Gt.attr("calendar", Gt.list(Gt.str("control", "Calendar"), Gt.str("type", "list"),
                    Gt.str("display_name", "Calendar"), Gt.attr("xPos", Gt.val(1)), Gt.attr("yPos", Gt.val(0)),
                    Gt.attr("height", Gt.val(Math.max(1, y))))));
            }
            components.addValue(Gt.list(Gt.attr(tab, Gt.list(Gt.attr("components", new GtValue(comps))))));
        }
        GtAttrList ad = Gt.attrs(Gt.str("panel_type", "tabbed"), Gt.str("tab_names", tabs.toArray(new String[0])), components);
        if (!create && !calendar) {
            GtAttr widths = new GtAttr("widths", 1);
            for (String c : columns)
                widths.addValue(Gt.val(c.equals("name") ? 150 : 120));
            ad.addAttr(Gt.attr("table_display", Gt.list(Gt.str("control", "Table"), Gt.str("type", "list"), Gt.str("display_name", label(type)),
                Gt.str("columns", columns.toArray(new String[0])), widths, Gt.str("sort_column", "name"))));
        }
        GtObject otd = Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref("/meta/otd/" + type))), Gt.attrs(Gt.str("object_type", "otd"),
            Gt.str("name", type), Gt.attr("display_desc", Gt.list(Gt.attr("attribute_display", new GtValue(ad))))));
        if (!create)
            return Result.ok(otd);
        GtAttrList inst = Gt.attrs(Gt.str("object_type", type), Gt.str("type", type));
        for (int i = 0; i < d.attrs.size(); i++) {
            GtAttr a = (GtAttr)d.attrs.elementAt(i);
            if (a.getName().startsWith("default "))
                inst.addAttr(Gt.str(a.getName().substring(8), Gt.texts(a).toArray(new String[0])));
        }
        return Result.ok(otd, Gt.obj(null, inst));
    }

    private static String label(String attr) {
        return attr.isEmpty() ? attr : Character.toUpperCase(attr.charAt(0)) + attr.substring(1);
    }

    /** days_override for the year: the schedule's "override" values "<level> M/D/YYYY" of that year. */
    static Result scheduleOverrides(Request rq) {
        int year;
        try {
            year = Integer.parseInt(rq.str("year"));
        } catch (RuntimeException e) {
            return Result.error(GtException.GT_RC_INVALID_ARG, "stub: get_schedule_overrides needs a year");
        }
        GtAttr days = new GtAttr("days_override", 9);
        for (String o : Gt.texts(rq.attrs, "override")) {
            String[] p = o.trim().split("\\s+");
            if (p.length < 2)
                continue;
            String[] mdy = p[1].split("/");
            try {
                if (mdy.length != 3 || Integer.parseInt(mdy[2]) != year)
                    continue;
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year, Integer.parseInt(mdy[0]) - 1, Integer.parseInt(mdy[1]));
                days.addValue(Gt.list(Gt.attr("day", Gt.val(c.get(Calendar.DAY_OF_YEAR))), Gt.str("action", p[0]),
                    Gt.str("override", o)));
            } catch (NumberFormatException e) {
                // not a date; skipped
            }
        }
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/get_schedule_overrides"), days)));
    }

    // ---- activities ---------------------------------------------------------------------------

    /** Group run states: 1 never run, 2 interrupted, 3 stopped, 4 finished, 5 running. */
    static final String[] GROUP_STATUS = {"", "Never Run", "Interrupted", "Stopped", "Finished", "Running", "Probing", "Cloning"};

    static Store.Node runState(Store store, String server, String kind, String name) {
        return store.get("/networker/" + server + "/" + kind + "/" + name);
    }

    static int groupStatus(Store store, String server, String group) {
        Store.Node n = runState(store, server, "group", group);
        String s = n != null ? n.get("status") : null;
        return s != null ? Integer.parseInt(s) : 1;
    }

    static void setRunState(Store store, String server, String kind, String name, GtAttrList attrs) {
        String path = "/networker/" + server + "/" + kind + "/" + name;
        if (!store.merge(path, attrs, null))
            store.put(path, null, attrs);
    }

    private static GtObject row(String path, String dataType, GtAttr... attrs) {
        GtAttrList al = Gt.attrs(Gt.str("data_type", dataType));
        for (GtAttr a : attrs)
            al.addAttr(a);
        return Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(path))), al);
    }

    /** The Monitoring rows of a server; archive requests only for the _ex poll. */
    static List<GtObject> activities(Store store, String server, boolean withArchive) {
        if (server == null)
            server = "localhost";
        List<GtObject> rows = new ArrayList<>();
        String act = "/networker/" + server + "/activity/";
        for (Store.Node g : resources(store, server, "NSR group")) {
            String name = g.get("name");
            int status = groupStatus(store, server, name);
            Store.Node st = runState(store, server, "group", name);
            rows.add(row(act + "group/" + name, "savegroup", Gt.str("name", name), Gt.attr("status", Gt.val(status)),
                Gt.str("status_string", GROUP_STATUS[status]), Gt.str("start time", String.valueOf(g.get("start time"))),
                Gt.str("autostart", String.valueOf(g.get("autostart"))),
                Gt.attr("percentage_complete", Gt.val(status == 5 ? 50 : status == 4 ? 100 : 0)),
                Gt.str("server_name", server), Gt.str("last run", st != null && st.get("last run") != null ? st.get("last run") : "")));
        }
        for (Store.Node dv : resources(store, server, "NSR device")) {
            boolean enabled = !"No".equals(dv.get("enabled"));
            String volume = dv.get("volume name") != null ? dv.get("volume name") : "";
            GtObject r = row(act + "device/" + dv.get("name"), "device", Gt.str("name", dv.get("name")),
                Gt.str("status", !enabled ? "disabled" : volume.isEmpty() ? "idle" : "mounted"),
                Gt.str("enabled", enabled ? "Yes" : "No"), Gt.str("storage_node", server),
                Gt.str("library_name", libraryOf(store, server, dv.get("name"))), Gt.str("volume name", volume),
                Gt.str("volume pool", dv.get("volume pool") != null ? dv.get("volume pool") : ""),
                Gt.str("message", dv.get("message") != null ? dv.get("message") : !enabled ? "disabled"
                    : volume.isEmpty() ? "idle" : "mounted " + volume));
            if (dv.get("hardware id") != null)
                r.getAttrList().addAttr(Gt.str("hardware id", dv.get("hardware id")));
            rows.add(r);
        }
        for (Store.Node j : children(store, "/networker/" + server + "/job", null)) {
            String state = j.get("job state");
            if ("COMPLETED".equals(state) || "CANCELLED".equals(state))
                continue;
            rows.add(row(j.path, "session", Gt.str("name", String.valueOf(j.get("name"))), Gt.str("type", j.get("type")),
                Gt.str("job id", j.get("job id")), Gt.str("automatic", String.valueOf(j.get("automatic"))),
                Gt.str("job state", state), Gt.str("session client name", String.valueOf(j.get("client"))),
                Gt.str("session message", String.valueOf(j.get("message"))), Gt.str("server_name", server)));
        }
        for (Store.Node o : children(store, "/networker/" + server + "/opstat", null)) {
            GtValue ui = o.attrs.getSingleValueForAttr("user_input");
            rows.add(row(o.path, "nsr_opstat", Gt.str("name", o.get("name")), Gt.str("status", o.get("status")),
                Gt.attr("user_input", Gt.val(ui != null && ui.getType() == 5 && ui.getBooleanValue())),
                Gt.str("prompt", o.get("prompt") != null ? o.get("prompt") : ""),
                Gt.str("operation instance", o.get("operation instance")), Gt.str("server_name", server),
                Gt.str("device", String.valueOf(o.get("device"))), Gt.str("message", String.valueOf(o.get("message")))));
        }
        for (Store.Node a : children(store, "/networker/" + server + "/alert", null))
            rows.add(row(a.path, "alert", timeAttr(a, "alert time"),
                Gt.str("priority", a.get("priority")), Gt.str("alert message", a.get("alert message"))));
        List<Store.Node> log = children(store, "/networker/" + server + "/log", null);
        for (Store.Node l : log.subList(Math.max(0, log.size() - 200), log.size()))
            rows.add(row(l.path, "message", timeAttr(l, "server message time"),
                Gt.str("priority", l.get("priority")), Gt.str("server message", l.get("server message"))));
        if (withArchive)
            for (Store.Node r : resources(store, server, "NSR archive request")) {
                Store.Node st = runState(store, server, "archivereq", r.get("name"));
                String status = st != null && st.get("status_string") != null ? st.get("status_string")
                    : "Disabled".equals(r.get("status")) ? "Disabled" : r.get("start time") != null ? "Scheduled" : "Idle";
                rows.add(row(act + "archivereq/" + r.get("name"), "archivereq", Gt.str("name", r.get("name")),
                    Gt.str("status_string", status), Gt.str("client", Objects.toString(r.get("client"), "")),
                    Gt.str("start time", st != null && st.get("start time") != null ? st.get("start time") : Objects.toString(r.get("start time"), "")),
                    Gt.str("annotation", Objects.toString(r.get("annotation"), ""))));
            }
        for (GtObject o : rows)
            for (int i = o.getAttrList().size() - 1; i >= 0; i--)
                if (!Gt.hasValues((GtAttr)o.getAttrList().elementAt(i)))
                    o.getAttrList().removeElementAt(i);
        return rows;
    }

    private static GtAttr timeAttr(Store.Node n, String name) {
        GtValue v = n.attrs.getSingleValueForAttr(name);
        return Gt.attr(name, v != null ? v : Gt.time(System.currentTimeMillis() / 1000));
    }

    private static String libraryOf(Store store, String server, String device) {
        for (Store.Node j : resources(store, server, "NSR jukebox"))
            if (Gt.texts(j.attrs, "devices").contains(device))
                return j.get("name");
        return "";
    }

    private static String now() {
        return new SimpleDateFormat("MM/dd/yy HH:mm:ss").format(new Date());
    }

    /** The clients of a group: NSR client resources whose "group" lists it. */
    static List<Store.Node> groupClients(Store store, String server, String group) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node c : resources(store, server, "NSR client"))
            if (Gt.texts(c.attrs, "group").contains(group))
                l.add(c);
        return l;
    }

    static Result groupOperation(Request rq) {
        String server = server(rq), group = rq.str("name");
        if (resource(rq.store, server, "NSR group", group) == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such group: " + group);
        int op = rq.attrs.getSingleValueForAttr("operation") != null ? rq.attrs.getSingleValueForAttr("operation").getIntValue() : 0;
        int status = groupStatus(rq.store, server, group);
        String base = "/networker/" + server + "/job";
        switch (op) {
        case 1:
        case 3:
            if (op == 1 && status >= 5 || op == 3 && status != 2 && status != 3)
                return Result.error(GtException.GT_RC_INVALID_ARG, "group " + group + " cannot be " + (op == 1 ? "started" : "restarted")
                    + " while it is " + GROUP_STATUS[status].toLowerCase());
            setRunState(rq.store, server, "group", group, Gt.attrs(Gt.str("status", "5"), Gt.str("last run", now())));
            for (Store.Node c : groupClients(rq.store, server, group)) {
                String id = String.valueOf(nextJobId(rq.store, server));
                rq.store.put(base + "/" + nextIndex(rq.store, base), null, Gt.attrs(Gt.str("object_type", "nw_job"),
                    Gt.str("job id", id), Gt.str("type", "save job"), Gt.str("automatic", "True"), Gt.str("group", group),
                    Gt.str("name", c.get("name") + ":" + String.join(",", Gt.texts(c.attrs, "save set"))),
                    Gt.str("client", c.get("name")), Gt.str("job state", "SESSION ACTIVE"),
                    Gt.str("message", "saving " + String.join(", ", Gt.texts(c.attrs, "save set")))));
                indication(rq.store, server, id, "save of " + c.get("name") + " started by group " + group);
            }
            log(rq.store, server, "savegroup " + group + (op == 1 ? " started" : " restarted"));
            break;
        case 2:
            if (status < 5)
                return Result.error(GtException.GT_RC_INVALID_ARG, "group " + group + " is not running");
            setRunState(rq.store, server, "group", group, Gt.attrs(Gt.str("status", "3")));
            for (Store.Node j : children(rq.store, base, null))
                if (group.equals(j.get("group")) && "SESSION ACTIVE".equals(j.get("job state"))) {
                    rq.store.merge(j.path, Gt.attrs(Gt.str("job state", "CANCELLED"), Gt.str("completion status", "failed")), null);
                    indication(rq.store, server, j.get("job id"), "aborted: group " + group + " stopped");
                }
            log(rq.store, server, "savegroup " + group + " aborted by the administrator");
            break;
        default:
            return Result.error(GtException.GT_RC_INVALID_ARG, "stub: unknown group operation " + op);
        }
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static int nextJobId(Store store, String server) {
        int max = 1000;
        for (Store.Node j : children(store, "/networker/" + server + "/job", null))
            try {
                max = Math.max(max, Integer.parseInt(j.get("job id")));
            } catch (RuntimeException e) {
                // not numeric
            }
        return max + 1;
    }

    static void indication(Store store, String server, String jobId, String text) {
        String base = "/networker/" + server + "/indication";
        store.put(base + "/" + nextIndex(store, base), null, Gt.attrs(Gt.str("object_type", "job indication"),
            Gt.str("producer jobid", jobId), Gt.str("timestamp", String.valueOf(System.currentTimeMillis() / 1000)),
            Gt.str("message string", text), Gt.str("severity", "info")));
    }

    /** group_details rows (keystone): one job per client of the group, from the jobs of its last run. */
    static List<GtObject> groupJobs(Store store, String server, String group) {
        List<GtObject> rows = new ArrayList<>();
        if (server == null || group == null)
            return rows;
        int status = groupStatus(store, server, group);
        for (Store.Node c : groupClients(store, server, group)) {
            Store.Node job = null;
            for (Store.Node j : children(store, "/networker/" + server + "/job", null))
                if (group.equals(j.get("group")) && c.get("name").equals(j.get("client")))
                    job = j;
            String state = job != null ? job.get("job state") : status == 1 ? "QUEUED" : "COMPLETED";
            GtAttrList al = Gt.attrs(Gt.str("name", c.get("name")), Gt.str("client", c.get("name")),
                Gt.str("save set", String.join(", ", Gt.texts(c.attrs, "save set"))), Gt.str("job state", state),
                Gt.str("job id", job != null ? job.get("job id") : ""),
                Gt.str("completion status", job != null && job.get("completion status") != null ? job.get("completion status") : "succeeded"),
                Gt.attr("size", new GtValue(new COM.ralvarex.rpc.lg_uint64_t("COMPLETED".equals(state) ? 1048576L : 0L))));
            GtAttr msgs = new GtAttr("messages", 6);
            for (Store.Node i : children(store, "/networker/" + server + "/indication", null))
                if (job != null && job.get("job id").equals(i.get("producer jobid")))
                    msgs.addValue(Gt.val(i.get("message string")));
            if (Gt.hasValues(msgs))
                al.addAttr(msgs);
            rows.add(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref("/networker/" + server + "/activity/group/" + group + "/" + c.get("name")))), al));
        }
        return rows;
    }

    static Result groupDetails(Request rq) {
        String server = server(rq), group = rq.str("name");
        if (resource(rq.store, server, "NSR group", group) == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such group: " + group);
        int status = groupStatus(rq.store, server, group);
        StringBuilder sb = new StringBuilder();
        for (GtObject r : groupJobs(rq.store, server, group))
            sb.append(Gt.first(r.getAttrList(), "client")).append(": ").append(Gt.first(r.getAttrList(), "job state")).append('\n');
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/get_group_details"), Gt.str("group", group),
            Gt.str("completion status", GROUP_STATUS[status]), Gt.str("details", sb.toString()))));
    }

    static Result archiveOperation(Request rq) {
        String server = server(rq), name = rq.str("name");
        if (resource(rq.store, server, "NSR archive request", name) == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such archive request: " + name);
        int op = rq.attrs.getSingleValueForAttr("operation") != null ? rq.attrs.getSingleValueForAttr("operation").getIntValue() : 0;
        String text;
        switch (op) {
        case 1:
            setRunState(rq.store, server, "archivereq", name, Gt.attrs(Gt.str("status_string", "Running")));
            text = "archive request " + name + " started";
            break;
        case 2:
            setRunState(rq.store, server, "archivereq", name, Gt.attrs(Gt.str("status_string", "Idle")));
            text = "archive request " + name + " stopped";
            break;
        case 3:
            setRunState(rq.store, server, "archivereq", name, Gt.attrs(Gt.str("status_string", "Disabled")));
            text = "archive request " + name + " disabled";
            break;
        case 4:
            String start = rq.str("start_time");
            if (start == null || start.trim().isEmpty())
                return Result.error(GtException.GT_RC_INVALID_ARG, "a start time is required to schedule " + name);
            setRunState(rq.store, server, "archivereq", name, Gt.attrs(Gt.str("status_string", "Scheduled"), Gt.str("start time", start.trim())));
            text = "archive request " + name + " scheduled for " + start.trim();
            break;
        default:
            return Result.error(GtException.GT_RC_INVALID_ARG, "stub: unknown archive request operation " + op);
        }
        log(rq.store, server, text);
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result archiveDetails(Request rq) {
        String server = server(rq), name = rq.str("name");
        Store.Node r = resource(rq.store, server, "NSR archive request", name);
        if (r == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such archive request: " + name);
        StringBuilder sb = new StringBuilder();
        for (String a : new String[] {"name", "client", "save set", "annotation", "start time"})
            if (r.get(a) != null)
                sb.append(a).append(": ").append(String.join(", ", Gt.texts(r.attrs, a))).append('\n');
        for (Store.Node l : children(rq.store, "/networker/" + server + "/log", null))
            if (l.get("server message").contains("archive request " + name + " "))
                sb.append(l.get("server message")).append('\n');
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/get_archivereq_details"), Gt.str("details", sb.toString()))));
    }

    static Store.Node opstat(Store store, String server, String instance) {
        for (Store.Node o : children(store, "/networker/" + server + "/opstat", null))
            if (instance != null && instance.equals(o.get("operation instance")))
                return o;
        return null;
    }

    static Result opstatOperation(Request rq) {
        String server = server(rq), op = rq.str("operation");
        Store.Node o = opstat(rq.store, server, rq.str("operation instance"));
        if (o == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such operation: " + rq.str("operation instance"));
        GtValue ui = o.attrs.getSingleValueForAttr("user_input");
        boolean waiting = ui != null && ui.getType() == 5 && ui.getBooleanValue();
        GtAttrList change;
        String text;
        if ("cancel_full".equals(op) || "cancel_immediate".equals(op)) {
            if (!"Running".equals(o.get("status")) && !"Queued".equals(o.get("status")))
                return Result.error(GtException.GT_RC_INVALID_ARG, o.get("name") + " is not running");
            change = Gt.attrs(Gt.str("status", "Cancelled"), Gt.attr("user_input", Gt.val(false)), Gt.str("prompt", ""),
                Gt.str("message", "cancelled by the administrator"));
            text = o.get("name") + " cancelled";
        } else if ("prompt_yes".equals(op) || "prompt_no".equals(op)) {
            if (!waiting)
                return Result.error(GtException.GT_RC_INVALID_ARG, o.get("name") + " is not waiting for input");
            boolean yes = op.equals("prompt_yes");
            change = Gt.attrs(Gt.attr("user_input", Gt.val(false)), Gt.str("prompt", ""),
                Gt.str("status", yes ? "Running" : "Cancelled"),
                Gt.str("message", (yes ? "answered yes to: " : "answered no to: ") + o.get("prompt")));
            text = o.get("name") + ": " + (yes ? "yes" : "no") + " to '" + o.get("prompt") + "'";
        } else
            return Result.error(GtException.GT_RC_INVALID_ARG, "stub: unknown operation " + op);
        List<String> details = Gt.texts(o.attrs, "details");
        details.add(text);
        change.addAttr(Gt.str("details", details.toArray(new String[0])));
        rq.store.merge(o.path, change, null);
        log(rq.store, server, text);
        PollingFamily.changed(rq.store);
        return Result.ok();
    }

    static Result opstatDetails(Request rq) {
        Store.Node o = opstat(rq.store, server(rq), rq.str("operation instance"));
        if (o == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such operation: " + rq.str("operation instance"));
        String text = o.get("name") + " (" + o.get("status") + ")\n" + String.join("\n", Gt.texts(o.attrs, "details"));
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/get_nsr_opstat_details"), Gt.str("details", text))));
    }

    /** job_history rows: the jobs of one type (poll key, e.g. "clone job"). */
    static List<GtObject> jobHistory(Store store, String server, String key) {
        List<GtObject> rows = new ArrayList<>();
        for (Store.Node j : children(store, "/networker/" + (server != null ? server : "localhost") + "/job", null))
            if (key == null || key.equals(j.get("type"))) {
                GtObject o = strings(j, "job_history", null);
                o.getAttrList().remove(o.getAttrList().getAttr("object_type"));
                rows.add(o);
            }
        return rows;
    }

    static Result queryJob(Request rq) {
        String jobId = null;
        GtValue q = rq.attrs.getSingleValueForAttr("query_attributes");
        if (q != null && q.getType() == 9)
            jobId = Gt.first(q.getAttrListValue(), "producer jobid");
        List<GtObject> out = new ArrayList<>();
        for (Store.Node i : children(rq.store, "/networker/" + server(rq) + "/indication", null))
            if (jobId == null || jobId.equals(i.get("producer jobid")))
                out.add(Gt.obj(null, Gt.attrs(Gt.str("object_type", "networker/jobd_query_job"),
                    Gt.str("timestamp", i.get("timestamp")), Gt.str("message string", i.get("message string")),
                    Gt.str("severity", i.get("severity")))));
        return Result.ok(out);
    }

    static Result cancelJob(Request rq) {
        String server = server(rq), id = rq.str("job id");
        for (Store.Node j : children(rq.store, "/networker/" + server + "/job", null))
            if (id != null && id.equals(j.get("job id"))) {
                if ("COMPLETED".equals(j.get("job state")) || "CANCELLED".equals(j.get("job state")))
                    return Result.error(GtException.GT_RC_INVALID_ARG, "job " + id + " has already ended");
                rq.store.merge(j.path, Gt.attrs(Gt.str("job state", "CANCELLED"), Gt.str("completion status", "failed")), null);
                indication(rq.store, server, id, "job cancelled by the administrator");
                log(rq.store, server, j.get("type") + " " + id + " cancelled");
                PollingFamily.changed(rq.store);
                return Result.ok();
            }
        return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "no such job: " + id);
    }

    private NetworkerFamily() {
    }
}
