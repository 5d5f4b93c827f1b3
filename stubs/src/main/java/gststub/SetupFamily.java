// Part of the stand-in GST server for development and tests: console setup (users, options, backup and licence servers).
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;

import java.util.List;
import java.util.Set;

/**
 * The Setup task's messages (gst-protocol 2.1, 2.3, 2.7):
 * - acm/getuser, getgroup, createuser, setuser, deleteuser, update_ownership over the users at
 *   /sys/users/<name> and groups at /sys/groups/<name>. A new user gets a private group
 *   Priv_<name> and membership in it and in "all", and, unless it brings some, the seeded users'
 *   preferences (Show_Getting_Started on). Only the administrator creates or deletes
 *   users; other users may change only themselves. Ownership adds or removes a group ref in the
 *   meta "owners" of the hosts named.
 * - generic/get_sys_options_meta (the gwtmeta "sys_options_meta"), get_sys_options and
 *   modify_sys_options over /sys/sys_options; a changed polling_interval is also written into the
 *   comment of the otd general_system_prefs, so that dialog shows the stored value.
 * - generic/get_dbbkp_server, set_dbbkp_server over /sys/dbbkp (a client name needs a server).
 * - lem/get_lic_server, set_lic_server over /sys/lem (llm_hosts). This stores a host name only;
 *   nothing here grants or checks a licence.
 * register() also registers the Setup and Libraries tasks' other families, LibrariesFamily and
 * RapexFamily, so the server lists them with one line.
 */
final class SetupFamily {
    static final String GROUPS = "/sys/groups/";
    static final String SYS_OPTIONS = "/sys/sys_options";
    static final String DBBKP = "/sys/dbbkp";
    static final String LEM = "/sys/lem";
    static final String SYS_OPTIONS_META = "/meta/gwtmeta/sys_options_meta";
    static final String PREFS_OTD = "/meta/otd/general_system_prefs";
    static final String ADMIN = "administrator";
    /** Attributes of a user message that are not stored as sent. */
    static final Set<String> NOT_STORED = Set.of("confirm_password", "Objects", "last_login", "id");

    static void register(Dispatcher d) {
        d.on("acm/getuser", SetupFamily::getUser);
        d.on("acm/getgroup", SetupFamily::getGroup);
        d.on("acm/createuser", SetupFamily::createUser);
        d.on("acm/setuser", SetupFamily::setUser);
        d.on("acm/deleteuser", SetupFamily::deleteUser);
        d.on("acm/update_ownership", SetupFamily::updateOwnership);
        d.on("generic/get_sys_options_meta", SetupFamily::sysOptionsMeta);
        d.on("generic/get_sys_options", SetupFamily::sysOptions);
        d.on("generic/modify_sys_options", SetupFamily::modifySysOptions);
        d.on("generic/get_dbbkp_server", rq -> settings(rq, DBBKP, "generic/get_dbbkp_server"));
        d.on("generic/set_dbbkp_server", SetupFamily::setDbbkpServer);
        d.on("lem/get_lic_server", rq -> settings(rq, LEM, "lem/get_lic_server"));
        d.on("lem/set_lic_server", SetupFamily::setLicServer);
        LibrariesFamily.register(d);
        RapexFamily.register(d);
    }

    // ---- users and groups

    /** name with values: those users; name without values: all users; no name: the caller. */
    static Result getUser(Request rq) {
        GtAttr name = rq.attr("name");
        List<String> names = name == null ? List.of(String.valueOf(rq.session.user)) : Gt.texts(name);
        return Result.ok(rq.store.fetch(n -> n.path.startsWith(AcmFamily.USERS) && "user".equals(n.get("object_type"))
            && (name != null && names.isEmpty() || names.contains(n.get("name")))));
    }

    static Result getGroup(Request rq) {
        List<String> names = rq.strs("name");
        return Result.ok(rq.store.fetch(n -> n.path.startsWith(GROUPS) && "group".equals(n.get("object_type"))
            && (names.isEmpty() || names.contains(n.get("name")))));
    }

    static boolean isAdmin(Request rq) {
        return ADMIN.equalsIgnoreCase(rq.session.user);
    }

    static Result createUser(Request rq) {
        if (!isAdmin(rq))
            return Result.error(GtException.ACM_RC_DENIED, "Only the administrator may create users");
        String name = rq.str("name");
        if (name == null || name.trim().isEmpty())
            return Result.error(GtException.GT_EATTRREQUIRED, "A user name is required");
        name = name.trim();
        if (!name.matches("[A-Za-z0-9_.@-]+"))
            return Result.error(GtException.GT_EINVALIDVALUE, "User name '" + name + "' may hold only letters, digits and _ . @ -");
        if (AcmFamily.user(rq.store, name) != null)
            return Result.error(GtException.GT_EDUPATTR, "User '" + name + "' already exists");
        String password = rq.str("password");
        if (password == null || password.isEmpty())
            return Result.error(GtException.GT_EATTRREQUIRED, "A password is required for user '" + name + "'");
        GtAttrList attrs = userAttrs(rq.attrs);
        attrs.addAttr(Gt.str("object_type", "user"));
        attrs.addAttr(Gt.str("name", name));
        if (attrs.getAttr("preferences") == null || !Gt.hasValues(attrs.getAttr("preferences")))
            attrs.addAttr(Gt.attr("preferences", new GtValue(Gt.attrs(
                Gt.attr("/product/legato/gconsole/gwt/Show_Getting_Started", new GtValue(true)),
                Gt.attr("/product/legato/nwadmin/gwt/Show_Getting_Started", new GtValue(true))))));
        String group = GROUPS + "Priv_" + name;
        rq.store.put(group, null, Gt.attrs(Gt.str("object_type", "group"), Gt.str("name", "Priv_" + name),
            Gt.str("description", "Private group of " + name)));
        rq.store.put(AcmFamily.USERS + name,
            Gt.attrs(Gt.attr("membership", Gt.ref(group), Gt.ref(GROUPS + "all"))), attrs);
        GstStubServer.log("acm/createuser: " + name);
        return Result.ok();
    }

    /** The payload's attributes as stored: user-message extras dropped, an unchanged password kept. */
    static GtAttrList userAttrs(GtAttrList payload) {
        GtAttrList attrs = new GtAttrList();
        for (int i = 0; i < payload.size(); i++) {
            GtAttr a = (GtAttr)payload.elementAt(i);
            if (NOT_STORED.contains(a.getName()) || a.getName().equals("password") && !Gt.hasValues(a))
                continue;
            attrs.addAttr(a.makeCopy());
        }
        return attrs;
    }

    static Store.Node target(Request rq) {
        String path = rq.metaRef("id");
        if (path != null && rq.store.get(path) != null)
            return rq.store.get(path);
        return AcmFamily.user(rq.store, rq.str("name"));
    }

    static Result setUser(Request rq) {
        Store.Node u = target(rq);
        if (u == null || !u.path.startsWith(AcmFamily.USERS))
            return Result.error(GtException.ACM_RC_NOEXIST, "No such user: " + rq.str("name"));
        if (!isAdmin(rq) && !u.get("name").equalsIgnoreCase(String.valueOf(rq.session.user)))
            return Result.error(GtException.ACM_RC_DENIED, "Only the administrator may change other users");
        GtAttrList attrs = userAttrs(rq.attrs);
        GtAttr name = attrs.getAttr("name");
        if (name != null && !u.get("name").equals(Gt.first(attrs, "name")))
            return Result.error(GtException.GT_EATTRREADONLY, "A user name cannot be changed");
        GtAttr password = attrs.getAttr("password");
        if (password != null && "".equals(Gt.first(attrs, "password")))
            return Result.error(GtException.GT_EATTRREQUIRED, "The password cannot be empty");
        rq.store.merge(u.path, attrs, null);
        GstStubServer.log("acm/setuser: " + u.get("name"));
        return Result.ok();
    }

    static Result deleteUser(Request rq) {
        if (!isAdmin(rq))
            return Result.error(GtException.ACM_RC_DENIED, "Only the administrator may delete users");
        Store.Node u = target(rq);
        if (u == null || !u.path.startsWith(AcmFamily.USERS))
            return Result.error(GtException.ACM_RC_NOEXIST, "No such user");
        if (ADMIN.equalsIgnoreCase(u.get("name")))
            return Result.error(GtException.ACM_RC_DENIED, "The administrator cannot be deleted");
        String group = GROUPS + "Priv_" + u.get("name");
        rq.store.remove(u.path);
        rq.store.remove(group);
        for (Store.Node host : rq.store.select(n -> "host".equals(n.get("object_type"))))
            setOwner(host, group, false);
        GstStubServer.log("acm/deleteuser: " + u.get("name"));
        return Result.ok();
    }

    /** meta id = a group; Add / Remove = host refs whose meta owners gain or lose the group. */
    static Result updateOwnership(Request rq) {
        String group = rq.metaRef("id");
        if (group == null || rq.store.get(group) == null)
            return Result.error(GtException.ACM_RC_NOEXIST, "No such group: " + group);
        Store.Node g = rq.store.get(group);
        String owner = g.get("name") != null && g.get("name").startsWith("Priv_") ? g.get("name").substring(5) : null;
        if (!isAdmin(rq))
            return Result.error(GtException.ACM_RC_DENIED, "Only the administrator may change which hosts a user manages");
        for (String op : new String[] {"Add", "Remove"})
            for (String host : rq.strs(op)) {
                Store.Node h = rq.store.get(host);
                if (h == null)
                    return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "No such host: " + host);
                setOwner(h, group, op.equals("Add"));
            }
        GstStubServer.log("acm/update_ownership: " + (owner != null ? owner : group) + " add " + rq.strs("Add")
            + " remove " + rq.strs("Remove"));
        return Result.ok();
    }

    private static void setOwner(Store.Node host, String group, boolean add) {
        synchronized (host) {
            GtAttr owners = host.meta.getAttr("owners");
            List<String> have = Gt.texts(owners);
            if (add == have.contains(group))
                return;
            GtAttr changed = new GtAttr("owners", 8);
            for (String o : have)
                if (!o.equals(group))
                    changed.addValue(Gt.ref(o));
            if (add)
                changed.addValue(Gt.ref(group));
            if (owners != null)
                host.meta.removeElement(owners);
            host.meta.addAttr(changed);
        }
    }

    // ---- system options

    static Result sysOptionsMeta(Request rq) {
        Store.Node meta = rq.store.get(SYS_OPTIONS_META);
        if (meta == null)
            return Result.error(GtException.PSM_RC_NOSUCH_OBJECT, "stub: no system options meta seeded");
        return Result.ok(typed(meta.toObject(), "generic/get_sys_options_meta"));
    }

    static Result sysOptions(Request rq) {
        return settings(rq, SYS_OPTIONS, "generic/get_sys_options");
    }

    /** Checks each option against the int range of its meta, stores it and echoes what changed. */
    static Result modifySysOptions(Request rq) {
        Store.Node stored = node(rq.store, SYS_OPTIONS, "sys_options");
        GtAttrList changed = Gt.attrs(Gt.str("object_type", "generic/modify_sys_options"));
        GtAttrList store = new GtAttrList();
        Store.Node meta = rq.store.get(SYS_OPTIONS_META);
        for (int i = 0; i < rq.attrs.size(); i++) {
            GtAttr a = (GtAttr)rq.attrs.elementAt(i);
            if (a.getName().equals("object_type") || a.getName().equals("name"))
                continue;
            GtAttr spec = meta != null ? meta.attrs.findAttr(a.getName()) : null;
            if (spec == null || spec.getType() != 9)
                return Result.error(GtException.GT_ENOATTR, "Unknown system option: " + a.getName());
            GtAttrList s = spec.getValueList().valueAt(0).getAttrListValue();
            String error = checkRange(a, s);
            if (error != null)
                return Result.error(GtException.GT_EOUTOFRANGE, error);
            if (Gt.texts(a).equals(Gt.texts(stored.attrs.getAttr(a.getName()))))
                continue;
            store.addAttr(a.makeCopy());
            changed.addAttr(a.makeCopy());
        }
        rq.store.merge(stored.path, store, null);
        GtAttr interval = store.getAttr("polling_interval");
        if (interval != null && Gt.hasValues(interval))
            showPollingInterval(rq.store, Gt.texts(interval).get(0));
        GstStubServer.log("modify_sys_options: " + changed.getAsString().trim().replace('\n', ' '));
        return Result.ok(Gt.obj(null, changed));
    }

    /** "min"/"max" of an int option; the option's display_name names it in the message. */
    static String checkRange(GtAttr a, GtAttrList spec) {
        String label = Gt.first(spec, "display_name") != null ? Gt.first(spec, "display_name") : a.getName();
        String min = Gt.first(spec, "min"), max = Gt.first(spec, "max");
        for (String v : Gt.texts(a)) {
            if (min == null && max == null)
                continue;
            long n;
            try {
                n = Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                return label + " must be a whole number";
            }
            if (min != null && n < Long.parseLong(min) || max != null && n > Long.parseLong(max))
                return label + " must be between " + min + " and " + max;
        }
        return null;
    }

    /** Writes the stored interval into the text of the general_system_prefs otd's comment. */
    static void showPollingInterval(Store store, String seconds) {
        Store.Node otd = store.get(PREFS_OTD);
        GtAttr comment = otd != null ? otd.attrs.findAttr("polling_interval_text") : null;
        if (comment == null || comment.getType() != 9)
            return;
        GtAttrList spec = comment.getValueList().valueAt(0).getAttrListValue();
        spec.addAttr(Gt.str("text", "The console polls its servers every " + seconds + " seconds."));
    }

    // ---- database backup server and licence server

    /** A server without values (or blank) clears the backup server; a client needs a server. */
    static Result setDbbkpServer(Request rq) {
        String server = rq.str("nmc_db_bkp_server");
        String client = rq.str("nmc_db_bkp_client");
        if ((server == null || server.trim().isEmpty()) && client != null && !client.trim().isEmpty())
            return Result.error(GtException.GT_EATTRREQUIRED, "A database backup client needs a database backup server");
        GtAttrList al = new GtAttrList();
        for (String a : new String[] {"nmc_db_bkp_server", "nmc_db_bkp_client", "nmc_db_create_res"})
            if (rq.attr(a) != null)
                al.addAttr(rq.attr(a).makeCopy());
        GtValue create = rq.attrs.getSingleValueForAttr("nmc_db_create_res");
        if (create != null && create.getType() == 5 && !create.getBooleanValue())
            al.addAttr(Gt.none("nmc_db_bkp_client", 6));
        rq.store.merge(node(rq.store, DBBKP, "dbbkp").path, al, null);
        GstStubServer.log("set_dbbkp_server: " + al.getAsString().trim().replace('\n', ' '));
        return Result.ok();
    }

    /** llm_hosts without values (or blank) clears the licence server. */
    static Result setLicServer(Request rq) {
        String host = rq.str("llm_hosts");
        GtAttrList al = new GtAttrList();
        if (host == null || host.trim().isEmpty())
            al.addAttr(Gt.none("llm_hosts", 6));
        else
            al.addAttr(Gt.str("llm_hosts", host.trim()));
        rq.store.merge(node(rq.store, LEM, "lem").path, al, null);
        GstStubServer.log("set_lic_server: " + host);
        return Result.ok();
    }

    /** The settings node's attributes with the reply's object_type (the callers filter on it). */
    static Result settings(Request rq, String path, String objectType) {
        return Result.ok(typed(node(rq.store, path, path.substring(path.lastIndexOf('/') + 1)).toObject(), objectType));
    }

    static GtObject typed(GtObject o, String objectType) {
        GtAttrList al = o.getAttrList();
        al.removeElement(al.getAttr("object_type"));
        al.removeElement(al.getAttr("name"));
        al.addAttr(Gt.str("object_type", objectType));
        return o;
    }

    static Store.Node node(Store store, String path, String name) {
        Store.Node n = store.get(path);
        return n != null ? n : store.put(path, null, Gt.attrs(Gt.str("object_type", name), Gt.str("name", name)));
    }

    private SetupFamily() {
    }
}
