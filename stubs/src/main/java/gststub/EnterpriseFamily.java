// Part of the stand-in GST server for development and tests: the Enterprise tree (gst-protocol 2.5, 2.6 set_app_features).
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * hierarchy/*, host/modify, managed_app/*, base/set_app_features over the store (gst-protocol 3.3):
 * folders are hdir nodes below /product/legato/gconsole/Hierarchy (flat paths, the tree is kept
 * in meta parent, so a move only changes that ref); hosts live once at /etc/hosts/<name> and are
 * placed in folders through their meta "locations" (refs to folders); managed applications are
 * /etc/hosts/<host>/<app>, their enabled features /etc/hosts/<host>/<app>/<feature>. The checks
 * the console implies: folder names unique in a parent and not empty, no move or copy of a
 * folder into its own subtree, hosts and folders named must exist, one location per folder.
 * A host whose last location is removed is deleted with its applications.
 */
final class EnterpriseFamily {
    static final String ROOT = "/product/legato/gconsole/Hierarchy";
    static final String HOSTS = "/etc/hosts";
    static final String DEFAULT_MA = "/etc/default/MA";
    private static final AtomicInteger folderSeq = new AtomicInteger();

    static void register(Dispatcher d) {
        d.on("hierarchy/list", EnterpriseFamily::list);
        d.on("hierarchy/create", EnterpriseFamily::create);
        d.on("hierarchy/rename", EnterpriseFamily::rename);
        d.on("hierarchy/delete", EnterpriseFamily::delete);
        d.on("hierarchy/move", EnterpriseFamily::move);
        d.on("hierarchy/copy", EnterpriseFamily::copy);
        d.on("hierarchy/move_location", EnterpriseFamily::moveLocation);
        d.on("hierarchy/add_location", EnterpriseFamily::addLocation);
        d.on("hierarchy/remove_location", EnterpriseFamily::removeLocation);
        d.on("hierarchy/create_managed_node", EnterpriseFamily::createManagedNode);
        d.on("host/modify", EnterpriseFamily::modifyHost);
        d.on("managed_app/create", EnterpriseFamily::createApp);
        d.on("managed_app/modify", EnterpriseFamily::modifyApp);
        d.on("managed_app/delete", EnterpriseFamily::deleteApp);
        d.on("base/set_app_features", EnterpriseFamily::setAppFeatures);
    }

    /** A refusal the user can read (rc 2). */
    private static final class Refused extends Exception {
        final int reason;

        Refused(int reason, String text) {
            super(text);
            this.reason = reason;
        }
    }

    private interface Op {
        Result run(Request rq) throws Refused;
    }

    /** Runs an operation under the store's lock; a refusal becomes an error reply. */
    private static Result guarded(Request rq, Op op) {
        synchronized (rq.store) {
            try {
                return op.run(rq);
            } catch (Refused r) {
                GstStubServer.log(rq.type + " refused: " + r.getMessage());
                return Result.error(r.reason, r.getMessage());
            }
        }
    }

    // ---- folders ----

    static Result list(Request rq) {
        return guarded(rq, r -> {
            Store.Node f = folder(r.store, r.metaRef("id"));
            List<GtObject> out = new ArrayList<>();
            for (Store.Node n : subfolders(r.store, f.path))
                out.add(n.toObject());
            for (Store.Node h : hostsIn(r.store, f.path))
                out.add(h.toObject());
            return Result.ok(out);
        });
    }

    static Result create(Request rq) {
        return guarded(rq, r -> {
            Store.Node parent = folder(r.store, r.metaRef("parent"));
            String name = r.str("name");
            if (name == null || name.trim().isEmpty()) {
                name = "New Folder";
                for (int i = 2; nameTaken(r.store, parent.path, name, null); i++)
                    name = "New Folder (" + i + ")";
            } else if (nameTaken(r.store, parent.path, name, null))
                throw taken(name, parent);
            Store.Node n = newFolder(r.store, parent.path, name);
            return Result.ok(n.toObject());
        });
    }

    static Result rename(Request rq) {
        return guarded(rq, r -> {
            Store.Node f = folder(r.store, r.metaRef("id"));
            if (f.path.equals(ROOT))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION, "The Enterprise folder cannot be renamed.");
            String name = r.str("name");
            if (name == null || name.trim().isEmpty())
                throw new Refused(GtException.GT_RC_INVALID_ARG, "A folder name cannot be empty.");
            name = name.trim();
            Store.Node parent = r.store.get(f.parent());
            if (nameTaken(r.store, f.parent(), name, f.path))
                throw taken(name, parent);
            f.attrs.addAttr(Gt.str("name", name));
            return Result.ok();
        });
    }

    static Result delete(Request rq) {
        return guarded(rq, r -> {
            Store.Node f = folder(r.store, r.metaRef("id"));
            if (f.path.equals(ROOT))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION, "The Enterprise folder cannot be deleted.");
            deleteFolder(r.store, f.path);
            PollingFamily.changed(r.store);
            return Result.ok();
        });
    }

    static Result move(Request rq) {
        return guarded(rq, r -> {
            Store.Node f = folder(r.store, r.metaRef("id"));
            Store.Node target = folder(r.store, r.metaRef("parent"));
            if (f.path.equals(ROOT))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION, "The Enterprise folder cannot be moved.");
            intoOwnSubtree(r.store, f, target, "moved");
            if (target.path.equals(f.parent()))
                return Result.ok();
            if (nameTaken(r.store, target.path, f.get("name"), f.path))
                throw taken(f.get("name"), target);
            f.meta.addAttr(Gt.attr("parent", Gt.ref(target.path)));
            return Result.ok();
        });
    }

    static Result copy(Request rq) {
        return guarded(rq, r -> {
            Store.Node f = folder(r.store, r.metaRef("id"));
            Store.Node target = folder(r.store, r.metaRef("parent"));
            intoOwnSubtree(r.store, f, target, "copied");
            String name = f.get("name");
            if (nameTaken(r.store, target.path, name, null)) {
                // A copy next to its original gets a new name, as a file manager does.
                if (!target.path.equals(f.parent()))
                    throw taken(name, target);
                String base = "Copy of " + name;
                name = base;
                for (int i = 2; nameTaken(r.store, target.path, name, null); i++)
                    name = base + " (" + i + ")";
            }
            copyFolder(r.store, f, target.path, name);
            return Result.ok();
        });
    }

    // ---- host locations ----

    static Result moveLocation(Request rq) {
        return guarded(rq, r -> {
            Store.Node h = host(r.store, r.str("host"));
            Store.Node from = folder(r.store, r.str("old_parent"));
            Store.Node to = folder(r.store, r.metaRef("parent"));
            List<String> locs = locations(h);
            if (!locs.contains(from.path))
                throw new Refused(GtException.GT_RC_INVALID_ARG,
                    "Host " + h.get("name") + " is not in folder " + from.get("name") + ".");
            if (from.path.equals(to.path))
                return Result.ok();
            if (locs.contains(to.path))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION,
                    "Host " + h.get("name") + " is already in folder " + to.get("name") + ".");
            locs.remove(from.path);
            locs.add(to.path);
            setLocations(h, locs);
            return Result.ok();
        });
    }

    static Result addLocation(Request rq) {
        return guarded(rq, r -> {
            Store.Node h = host(r.store, r.str("host"));
            Store.Node to = folder(r.store, r.metaRef("parent"));
            List<String> locs = locations(h);
            if (locs.contains(to.path))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION,
                    "Host " + h.get("name") + " is already in folder " + to.get("name") + ".");
            locs.add(to.path);
            setLocations(h, locs);
            return Result.ok();
        });
    }

    static Result removeLocation(Request rq) {
        return guarded(rq, r -> {
            Store.Node h = host(r.store, r.str("host"));
            Store.Node from = folder(r.store, r.metaRef("parent"));
            List<String> locs = locations(h);
            if (!locs.remove(from.path))
                throw new Refused(GtException.GT_RC_INVALID_ARG,
                    "Host " + h.get("name") + " is not in folder " + from.get("name") + ".");
            setLocations(h, locs);
            if (locs.isEmpty())
                removeTree(r.store, h.path);
            PollingFamily.changed(r.store);
            return Result.ok();
        });
    }

    // ---- hosts ----

    static Result createManagedNode(Request rq) {
        return guarded(rq, r -> {
            Store.Node parent = folder(r.store, r.metaRef("parent"));
            String name = r.str("name");
            if (name == null || name.trim().isEmpty())
                throw new Refused(GtException.GT_RC_REQATTRMISSING, "Please specify a hostname.");
            name = name.trim();
            if (name.contains("/"))
                throw new Refused(GtException.GT_RC_INVALID_ARG, "A host name cannot contain '/'.");
            if (r.store.get(HOSTS + "/" + name) != null)
                throw new Refused(GtException.GT_RC_INVALID_OPERATION, "Host " + name
                    + " already exists in the Enterprise; copy and paste it to add it to another folder.");
            GtAttrList attrs = r.attrs.makeCopy();
            attrs.addAttr(Gt.str("object_type", "host"));
            attrs.addAttr(Gt.str("name", name));
            GtAttrList meta = Gt.attrs(Gt.attr("locations", Gt.ref(parent.path)));
            Store.Node h = r.store.put(HOSTS + "/" + name, meta, attrs);
            return Result.ok(h.toObject());
        });
    }

    static Result modifyHost(Request rq) {
        return guarded(rq, r -> {
            Store.Node h = host(r.store, r.metaRef("id"));
            String name = r.str("name");
            if (name != null && !name.equals(h.get("name")))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION, "The name of host " + h.get("name")
                    + " cannot be changed; add the host under its new name instead.");
            GtAttrList attrs = r.attrs.makeCopy();
            attrs.remove(attrs.getAttr("object_type"));
            attrs.remove(attrs.getAttr("id"));
            Gt.merge(h.attrs, attrs);
            return Result.ok();
        });
    }

    // ---- managed applications ----

    static Result createApp(Request rq) {
        return guarded(rq, r -> {
            Store.Node h = host(r.store, r.metaRef("parent"));
            String name = r.str("name");
            if (name == null || name.trim().isEmpty())
                throw new Refused(GtException.GT_RC_REQATTRMISSING, "Please specify the managed application.");
            name = name.trim();
            if (r.store.get(DEFAULT_MA + "/" + name) == null)
                throw new Refused(GtException.GT_RC_INVALID_ARG, "Unknown managed application type " + name + ".");
            if (r.store.get(h.path + "/" + name) != null)
                throw new Refused(GtException.GT_RC_INVALID_OPERATION,
                    "Host " + h.get("name") + " already has the managed application " + name + ".");
            GtAttrList attrs = r.attrs.makeCopy();
            attrs.remove(attrs.getAttr("app_feature"));
            attrs.remove(attrs.getAttr("id"));
            attrs.addAttr(Gt.str("object_type", "managed_app"));
            attrs.addAttr(Gt.str("name", name));
            Store.Node app = r.store.put(h.path + "/" + name, null, attrs);
            PollingFamily.changed(r.store);
            return Result.ok(app.toObject());
        });
    }

    static Result modifyApp(Request rq) {
        return guarded(rq, r -> {
            Store.Node app = app(r.store, r.metaRef("id"));
            String name = r.str("name");
            if (name != null && !name.equals(app.get("name")))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION,
                    "The type of a managed application cannot be changed; delete it and create a new one.");
            GtAttrList attrs = r.attrs.makeCopy();
            for (String a : new String[] {"object_type", "id", "app_feature"})
                attrs.remove(attrs.getAttr(a));
            Gt.merge(app.attrs, attrs);
            return Result.ok();
        });
    }

    static Result deleteApp(Request rq) {
        return guarded(rq, r -> {
            Store.Node app = app(r.store, r.metaRef("id"));
            removeTree(r.store, app.path);
            PollingFamily.changed(r.store);
            return Result.ok();
        });
    }

    static Result setAppFeatures(Request rq) {
        return guarded(rq, r -> {
            Store.Node app = app(r.store, r.metaRef("parent"));
            Store.Node h = r.store.get(app.parent());
            String server = r.str("server_name");
            if (server != null && h != null && !server.equals(h.get("name")))
                throw new Refused(GtException.GT_RC_INVALID_ARG,
                    "Managed application " + app.path + " does not belong to host " + server + ".");
            String type = app.get("name");
            List<String> wanted = r.strs("app_feature");
            for (String f : wanted)
                if (r.store.get(DEFAULT_MA + "/" + type + "/" + f) == null)
                    throw new Refused(GtException.GT_RC_INVALID_ARG, "Unknown feature " + f + " of " + type + ".");
            for (Store.Node n : r.store.select(n -> app.path.equals(n.parent()) && "app_feature".equals(n.get("object_type"))))
                r.store.remove(n.path);
            for (String f : wanted) {
                Store.Node def = r.store.get(DEFAULT_MA + "/" + type + "/" + f);
                GtAttrList attrs = Gt.attrs(Gt.str("object_type", "app_feature"), Gt.str("name", f));
                if (def.get("display_name") != null)
                    attrs.addAttr(Gt.str("display_name", def.get("display_name")));
                r.store.put(app.path + "/" + f, null, attrs);
            }
            PollingFamily.changed(r.store);
            return Result.ok();
        });
    }

    // ---- helpers ----

    static Store.Node folder(Store store, String path) throws Refused {
        Store.Node n = path != null ? store.get(path) : null;
        if (n == null || !"hdir".equals(n.get("object_type")) || !(path.equals(ROOT) || path.startsWith(ROOT + "/")))
            throw new Refused(GtException.PSM_RC_NOSUCH_OBJECT, "The folder no longer exists" + (path != null ? ": " + path : "."));
        return n;
    }

    static Store.Node host(Store store, String path) throws Refused {
        Store.Node n = path != null ? store.get(path) : null;
        if (n == null || !"host".equals(n.get("object_type")))
            throw new Refused(GtException.PSM_RC_NOSUCH_OBJECT, "The host does not exist" + (path != null ? ": " + path : "."));
        return n;
    }

    static Store.Node app(Store store, String path) throws Refused {
        Store.Node n = path != null ? store.get(path) : null;
        if (n == null || !"managed_app".equals(n.get("object_type")) || !path.startsWith(HOSTS + "/"))
            throw new Refused(GtException.PSM_RC_NOSUCH_OBJECT,
                "The managed application does not exist" + (path != null ? ": " + path : "."));
        return n;
    }

    static List<Store.Node> subfolders(Store store, String folder) {
        return store.select(n -> folder.equals(n.parent()) && "hdir".equals(n.get("object_type")) && n.path.startsWith(ROOT + "/"));
    }

    static List<Store.Node> hostsIn(Store store, String folder) {
        return store.select(n -> "host".equals(n.get("object_type")) && locations(n).contains(folder));
    }

    static List<String> locations(Store.Node h) {
        return Gt.texts(h.meta, "locations");
    }

    private static void setLocations(Store.Node h, List<String> locs) {
        GtAttr a = Gt.none("locations", 8);
        for (String l : locs)
            a.addValue(Gt.ref(l));
        h.meta.addAttr(a);
    }

    private static boolean nameTaken(Store store, String parent, String name, String except) {
        for (Store.Node n : subfolders(store, parent))
            if (!n.path.equals(except) && n.get("name") != null && n.get("name").equalsIgnoreCase(name.trim()))
                return true;
        return false;
    }

    private static Refused taken(String name, Store.Node parent) {
        return new Refused(GtException.GT_RC_INVALID_OPERATION, "A folder named \"" + name + "\" already exists in \""
            + (parent != null ? parent.get("name") : "") + "\".");
    }

    private static void intoOwnSubtree(Store store, Store.Node f, Store.Node target, String verb) throws Refused {
        for (String p = target.path; p != null; ) {
            if (p.equals(f.path))
                throw new Refused(GtException.GT_RC_INVALID_OPERATION,
                    "Folder \"" + f.get("name") + "\" cannot be " + verb + " into itself or one of its subfolders.");
            Store.Node n = store.get(p);
            p = n != null && !p.equals(ROOT) ? n.parent() : null;
        }
    }

    private static Store.Node newFolder(Store store, String parent, String name) {
        String path = ROOT + "/f" + folderSeq.incrementAndGet();
        while (store.get(path) != null)
            path = ROOT + "/f" + folderSeq.incrementAndGet();
        return store.put(path, Gt.attrs(Gt.attr("parent", Gt.ref(parent))),
            Gt.attrs(Gt.str("object_type", "hdir"), Gt.str("name", name)));
    }

    private static void copyFolder(Store store, Store.Node f, String parent, String name) {
        List<Store.Node> kids = subfolders(store, f.path);
        List<Store.Node> hosts = hostsIn(store, f.path);
        GtAttrList attrs = f.attrs.makeCopy();
        attrs.addAttr(Gt.str("name", name));
        Store.Node c = newFolder(store, parent, name);
        Gt.merge(c.attrs, attrs);
        for (Store.Node h : hosts) {
            List<String> locs = locations(h);
            locs.add(c.path);
            setLocations(h, locs);
        }
        for (Store.Node k : kids)
            copyFolder(store, k, c.path, k.get("name"));
    }

    private static void deleteFolder(Store store, String path) {
        for (Store.Node k : subfolders(store, path))
            deleteFolder(store, k.path);
        for (Store.Node h : hostsIn(store, path)) {
            List<String> locs = locations(h);
            locs.remove(path);
            setLocations(h, locs);
            if (locs.isEmpty())
                removeTree(store, h.path);
        }
        store.remove(path);
    }

    /** Removes a node and every node stored below its path. */
    static void removeTree(Store store, String path) {
        for (Store.Node n : store.select(n -> n.path.equals(path) || n.path.startsWith(path + "/")))
            store.remove(n.path);
    }

    private EnterpriseFamily() {
    }
}
