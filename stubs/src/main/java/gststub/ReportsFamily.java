// Part of the stand-in GST server for development and tests: base/* reports, custom reports, sharing, data retention.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The report tree lives below /reports (seed/reports): folders (object_type "folder") and reports
 * ("basic_report", "drilldown_report"), each with report_name, status and meta id/parent. A
 * report's definition is kept in its child nodes: one "report_definition" per drill-down level
 * (in path order), one "gwtmeta" (the Configure tab's parameter list) and one
 * "report_parameters" (the parameter values the Configure tab starts with). The report rows
 * themselves come from the report database over JDBC, not from here.
 *
 * <p>Custom reports are made by Save As (base/create_report) as children of the report they were
 * saved from; they carry primary_owner_name, meta primary_owner (the user's ref) and their
 * configuration_info (saved parameter values and view settings), which base/get_report_definition
 * lays over the definition of the report below them. Only their owner and the administrator may
 * change, rename, share (acm/update_owners) or delete them; a user sees the custom reports he
 * owns and the shared ones (meta owners holds the group "all"); the administrator sees all. A
 * custom report has the status of the report it was saved from.
 *
 * <p>Retention policies are the nodes with object_type "retention_policy" (changed by psm/modify);
 * base/control_purge_report_data records the purge on /reports/retention (purge_state,
 * last_purge_start).
 */
final class ReportsFamily {
    static final String ROOT = "/reports";
    static final String RETENTION = ROOT + "/retention";
    static final String ALL_GROUP = "/sys/groups/all";
    static final Set<String> REPORT_TYPES = Set.of("basic_report", "drilldown_report");
    static final Set<String> LISTED_TYPES = Set.of("folder", "basic_report", "drilldown_report");
    private static final AtomicInteger SEQ = new AtomicInteger();

    static void register(Dispatcher d) {
        d.on("base/list_reports", ReportsFamily::listReports);
        d.on("base/get_report_definition", ReportsFamily::getDefinition);
        d.on("base/get_report", ReportsFamily::getReport);
        d.on("base/create_report", ReportsFamily::createReport);
        d.on("base/update_report", ReportsFamily::updateReport);
        d.on("base/delete_report", ReportsFamily::deleteReport);
        d.on("acm/update_owners", ReportsFamily::updateOwners);
        d.on("base/get_retention_policy", rq -> Result.ok(
            rq.store.fetch(n -> "retention_policy".equals(n.get("object_type")))));
        d.on("base/control_purge_report_data", ReportsFamily::purge);
    }

    static boolean isAdmin(Request rq) {
        return SetupFamily.ADMIN.equalsIgnoreCase(rq.session.user);
    }

    static boolean isCustom(Store.Node n) {
        return n.get("primary_owner_name") != null;
    }

    static boolean visible(Request rq, Store.Node n) {
        if (!isCustom(n) || isAdmin(rq) || n.get("primary_owner_name").equals(rq.session.user))
            return true;
        return Gt.texts(n.meta, "owners").contains(ALL_GROUP);
    }

    static boolean mayChange(Request rq, Store.Node n) {
        return isAdmin(rq) || n.get("primary_owner_name").equals(rq.session.user);
    }

    /** Children of parent_id (the root when it has no values) that the user may see. */
    static Result listReports(Request rq) {
        GtAttr p = rq.attr("parent_id");
        String parent = p != null && Gt.hasValues(p) ? Gt.texts(p).get(0) : ROOT;
        return Result.ok(rq.store.fetch(n -> parent.equals(n.parent())
            && LISTED_TYPES.contains(n.get("object_type")) && visible(rq, n)));
    }

    static Store.Node report(Request rq, String path) {
        Store.Node n = path == null ? null : rq.store.get(path);
        return n != null && REPORT_TYPES.contains(n.get("object_type")) && visible(rq, n) ? n : null;
    }

    /** The report that holds the definitions: the report itself or, for a custom one, the nearest above it. */
    static Store.Node definingReport(Store store, Store.Node n) {
        while (n != null && isCustom(n))
            n = store.get(n.parent());
        return n;
    }

    static Result getDefinition(Request rq) {
        Store.Node n = report(rq, rq.metaRef("id"));
        if (n == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No report " + rq.metaRef("id"));
        Store.Node base = definingReport(rq.store, n);
        if (base == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "Report " + n.get("report_name") + " has no definition");
        List<GtObject> defs = rq.store.fetch(c -> base.path.equals(c.parent())
            && Set.of("report_definition", "gwtmeta", "report_parameters").contains(c.get("object_type")));
        if (defs.isEmpty())
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "Report " + n.get("report_name") + " has no definition");
        // The saved settings of the custom reports between the defining report and this one,
        // outermost first.
        List<Store.Node> chain = new ArrayList<>();
        for (Store.Node c = n; c != null && isCustom(c); c = rq.store.get(c.parent()))
            chain.add(0, c);
        boolean first = true;
        for (GtObject o : defs) {
            String type = Gt.first(o.getAttrList(), "object_type");
            for (Store.Node c : chain) {
                GtValue ci = c.attrs.getSingleValueForAttr("configuration_info");
                if (ci == null)
                    continue;
                GtAttrList info = ci.getAttrListValue();
                if (type.equals("report_parameters"))
                    applyParameters(o.getAttrList(), info);
                else if (type.equals("report_definition") && first)
                    applyView(o.getAttrList(), info);
            }
            if (type.equals("report_definition"))
                first = false;
        }
        return Result.ok(defs);
    }

    /** configuration_info.configuration."parameter list" holds the saved parameter values. */
    static void applyParameters(GtAttrList instance, GtAttrList info) {
        GtValue conf = info.getSingleValueForAttr("configuration");
        GtValue pl = conf == null ? null : conf.getAttrListValue().getSingleValueForAttr("parameter list");
        if (pl != null)
            Gt.merge(instance, pl.getAttrListValue());
    }

    /** configuration_info.view holds view type, viewer mode, orientation and the chart view. */
    static void applyView(GtAttrList def, GtAttrList info) {
        GtValue saved = info.getSingleValueForAttr("view");
        GtValue view = def.getSingleValueForAttr("view");
        if (saved == null || view == null)
            return;
        GtAttrList s = saved.getAttrListValue(), v = view.getAttrListValue();
        for (int i = 0; i < s.size(); i++) {
            GtAttr a = (GtAttr)s.elementAt(i);
            GtValue cv = v.getSingleValueForAttr("chart view");
            if (a.getName().equals("chart view") && cv != null && Gt.hasValues(a))
                Gt.merge(cv.getAttrListValue(), a.getValueList().valueAt(0).getAttrListValue());
            else if (Gt.hasValues(a))
                v.addAttr(a.makeCopy());
        }
    }

    /**
     * report_name is a report's name or its full path in the tree ("/Reports/Users/User List");
     * a name that several reports have gives the first the user may see.
     */
    static Result getReport(Request rq) {
        String name = rq.str("report_name");
        if (name == null)
            return Result.ok();
        Store.Node found = null;
        if (name.startsWith("/")) {
            String[] parts = name.substring(1).split("/");
            Store.Node at = null;
            String path = ROOT;
            for (int i = parts[0].equals("Reports") ? 1 : 0; i < parts.length && path != null; i++) {
                String part = parts[i], parent = path;
                List<Store.Node> next = rq.store.select(c -> parent.equals(c.parent()) && part.equals(c.get("report_name"))
                    && LISTED_TYPES.contains(c.get("object_type")) && visible(rq, c));
                at = next.isEmpty() ? null : next.get(0);
                path = at == null ? null : at.path;
            }
            found = at;
        } else {
            List<Store.Node> l = rq.store.select(c -> name.equals(c.get("report_name"))
                && REPORT_TYPES.contains(c.get("object_type")) && visible(rq, c));
            found = l.isEmpty() ? null : l.get(0);
        }
        if (found == null || !REPORT_TYPES.contains(found.get("object_type")))
            return Result.ok();
        return Result.ok(found.toObject());
    }

    static String trimmedName(Request rq) {
        String name = rq.str("report_name");
        return name == null ? null : name.trim();
    }

    static boolean nameTaken(Request rq, String parent, String name, String except) {
        return !rq.store.select(c -> parent.equals(c.parent()) && name.equals(c.get("report_name"))
            && !c.path.equals(except)).isEmpty();
    }

    /** Save As: a custom report below parent_id, owned by the user. */
    static Result createReport(Request rq) {
        String name = trimmedName(rq);
        GtAttr p = rq.attr("parent_id");
        String parent = p != null && Gt.hasValues(p) ? Gt.texts(p).get(0) : null;
        Store.Node under = report(rq, parent);
        if (under == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No report " + parent + " to save a report under");
        if (name == null || name.isEmpty())
            return Result.error(GtException.GT_EATTRREQUIRED, "A report name is required");
        if (nameTaken(rq, parent, name, null))
            return Result.error(GtException.GT_EDUPATTR, "A report named '" + name + "' already exists there");
        String type = rq.str("report_type") != null ? rq.str("report_type") : under.get("object_type");
        GtAttrList attrs = Gt.attrs(Gt.str("object_type", type), Gt.str("report_name", name),
            Gt.str("primary_owner_name", rq.session.user), Gt.str("status", under.get("status")));
        GtAttr ci = rq.attr("configuration_info");
        if (ci != null)
            attrs.addAttr(ci.makeCopy());
        GtAttrList meta = Gt.attrs(Gt.attr("parent", Gt.ref(parent)),
            Gt.attr("primary_owner", Gt.ref(AcmFamily.USERS + rq.session.user)));
        rq.store.put(parent + "/custom" + SEQ.incrementAndGet(), meta, attrs);
        GstStubServer.log("base/create_report: '" + name + "' below " + parent + " for " + rq.session.user);
        return Result.ok();
    }

    /** Save (configuration_info) and rename (report_name) of a custom report. */
    static Result updateReport(Request rq) {
        Store.Node n = report(rq, rq.metaRef("id"));
        if (n == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No report " + rq.metaRef("id"));
        if (!isCustom(n))
            return Result.error(GtException.ACM_RC_DENIED, "Report '" + n.get("report_name") + "' is not a custom report and cannot be changed");
        if (!mayChange(rq, n))
            return Result.error(GtException.ACM_RC_DENIED, "Only " + n.get("primary_owner_name") + " or the administrator may change report '" + n.get("report_name") + "'");
        String name = trimmedName(rq);
        GtAttrList changes = new GtAttrList();
        if (name != null && !name.equals(n.get("report_name"))) {
            if (name.isEmpty())
                return Result.error(GtException.GT_EATTRREQUIRED, "A report name is required");
            if (nameTaken(rq, n.parent(), name, n.path))
                return Result.error(GtException.GT_EDUPATTR, "A report named '" + name + "' already exists there");
            changes.addAttr(Gt.str("report_name", name));
        }
        GtAttr ci = rq.attr("configuration_info");
        if (ci != null && Gt.hasValues(ci))
            changes.addAttr(ci.makeCopy());
        rq.store.merge(n.path, changes, null);
        GstStubServer.log("base/update_report: " + n.path + " " + (name != null ? "'" + name + "'" : ""));
        return Result.ok();
    }

    static Result deleteReport(Request rq) {
        Store.Node n = report(rq, rq.metaRef("id"));
        if (n == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No report " + rq.metaRef("id"));
        if (!isCustom(n))
            return Result.error(GtException.ACM_RC_DENIED, "Report '" + n.get("report_name") + "' is not a custom report and cannot be deleted");
        if (!mayChange(rq, n))
            return Result.error(GtException.ACM_RC_DENIED, "Only " + n.get("primary_owner_name") + " or the administrator may delete report '" + n.get("report_name") + "'");
        for (Store.Node c : rq.store.select(c -> c.path.equals(n.path) || c.path.startsWith(n.path + "/")))
            rq.store.remove(c.path);
        GstStubServer.log("base/delete_report: " + n.path);
        return Result.ok();
    }

    /** Add: group refs put in front of meta owners; Remove: refs taken out of it. */
    static Result updateOwners(Request rq) {
        String path = rq.metaRef("id");
        Store.Node n = path == null ? null : rq.store.get(path);
        if (n == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No object " + path);
        if (isCustom(n) && !mayChange(rq, n) || !isCustom(n) && !isAdmin(rq))
            return Result.error(GtException.ACM_RC_DENIED, "You may not change who shares '" + n.get("report_name") + "'");
        List<String> owners = new ArrayList<>(Gt.texts(n.meta, "owners"));
        List<String> add = Gt.texts(rq.attrs, "Add");
        for (int i = add.size() - 1; i >= 0; i--)
            if (!owners.contains(add.get(i)))
                owners.add(0, add.get(i));
        owners.removeAll(Gt.texts(rq.attrs, "Remove"));
        GtAttr a = Gt.none("owners", 8);
        for (String o : owners)
            a.addValue(Gt.ref(o));
        synchronized (rq.store) {
            n.meta.remove(n.meta.getAttr("owners"));
            if (!owners.isEmpty())
                n.meta.addAttr(a);
        }
        GstStubServer.log("acm/update_owners: " + path + " owners " + owners);
        return Result.ok();
    }

    static Result purge(Request rq) {
        GtValue start = rq.meta.getSingleValueForAttr("start");
        boolean on = start != null && start.getType() == 5 && start.getBooleanValue();
        if (rq.store.get(RETENTION) == null)
            rq.store.put(RETENTION, null, Gt.attrs(Gt.str("object_type", "retention"), Gt.str("name", "retention")));
        GtAttrList changes = Gt.attrs(Gt.str("purge_state", on ? "started" : "stopped"));
        if (on)
            changes.addAttr(Gt.attr("last_purge_start", Gt.time(System.currentTimeMillis() / 1000)));
        StringBuilder policies = new StringBuilder();
        for (Store.Node p : rq.store.select(n -> "retention_policy".equals(n.get("object_type"))))
            policies.append(' ').append(p.get("name")).append('=').append(p.get("num_periods")).append(' ').append(p.get("period"));
        rq.store.merge(RETENTION, changes, null);
        GstStubServer.log("base/control_purge_report_data: purge " + (on ? "started" : "stopped") + ", policies" + policies);
        return Result.ok();
    }

    private ReportsFamily() {
    }
}
