// Part of the stand-in GST server for development and tests: the in-memory object store.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * One generic store of GST objects keyed by path (gst-protocol 3.3). Every node has meta id = ref
 * to its path and, unless its seed says otherwise, meta parent = ref to the parent path. Message
 * families are views over it: users under /sys/users, task bars under /product/legato/<p>/gwt,
 * display metadata under /meta/<type>/<name>, RAP resources under /rap/<server>/<prog>.<vers>.
 * Attributes named in HIDDEN (passwords) stay in the store and are never sent.
 */
final class Store {
    static final Set<String> HIDDEN = Set.of("password");

    /** A stored object. Change it through the Store, read it freely. */
    static final class Node {
        final String path;
        final GtAttrList meta, attrs;

        Node(String path, GtAttrList meta, GtAttrList attrs) {
            this.path = path;
            this.meta = meta;
            this.attrs = attrs;
        }

        String get(String name) {
            return Gt.first(attrs, name);
        }

        String parent() {
            return Gt.first(meta, "parent");
        }

        /** A deep copy to send, without hidden attributes. */
        GtObject toObject() {
            GtAttrList a = attrs.makeCopy();
            for (String h : HIDDEN)
                a.remove(a.getAttr(h));
            return Gt.obj(meta.makeCopy(), a);
        }
    }

    private final Map<String, Node> nodes = new LinkedHashMap<>();

    synchronized Node get(String path) {
        return nodes.get(path);
    }

    /** Adds or replaces the node at path (a replaced node keeps its place in the order). */
    synchronized Node put(String path, GtAttrList meta, GtAttrList attrs) {
        meta = meta != null ? meta : new GtAttrList();
        meta.addAttr(Gt.attr("id", Gt.ref(path)));
        String parent = parentOf(path);
        if (meta.getAttr("parent") == null && parent != null)
            meta.addAttr(Gt.attr("parent", Gt.ref(parent)));
        Node n = new Node(path, meta, attrs != null ? attrs : new GtAttrList());
        nodes.put(path, n);
        return n;
    }

    synchronized boolean remove(String path) {
        return nodes.remove(path) != null;
    }

    /** Merges attributes (and meta other than id) into an existing node; false if none. */
    synchronized boolean merge(String path, GtAttrList attrs, GtAttrList meta) {
        Node n = nodes.get(path);
        if (n == null)
            return false;
        Gt.merge(n.attrs, attrs);
        if (meta != null)
            for (int i = 0; i < meta.size(); i++) {
                GtAttr a = (GtAttr)meta.elementAt(i);
                if (!a.getName().equals("id"))
                    n.meta.addAttr(a.makeCopy());
            }
        return true;
    }

    synchronized List<Node> select(Predicate<Node> p) {
        List<Node> l = new ArrayList<>();
        for (Node n : nodes.values())
            if (p.test(n))
                l.add(n);
        return l;
    }

    /** Copies of the matching nodes, ready to send. */
    synchronized List<GtObject> fetch(Predicate<Node> p) {
        List<GtObject> l = new ArrayList<>();
        for (Node n : nodes.values())
            if (p.test(n))
                l.add(n.toObject());
        return l;
    }

    synchronized int size() {
        return nodes.size();
    }

    static String parentOf(String path) {
        int i = path.lastIndexOf('/');
        return i > 0 ? path.substring(0, i) : null;
    }

    /**
     * The psm query rule (gst-protocol 2.4): meta id and meta parent select by path; each ordinary
     * attribute with values must match one of the node's values; one without values matches any.
     */
    static boolean matches(Node n, GtAttrList qmeta, GtAttrList qattrs) {
        if (qmeta != null)
            for (int i = 0; i < qmeta.size(); i++) {
                GtAttr q = (GtAttr)qmeta.elementAt(i);
                if (!Gt.hasValues(q))
                    continue;
                if (q.getName().equals("id") && !Gt.texts(q).contains(n.path))
                    return false;
                if (q.getName().equals("parent") && !Gt.texts(q).contains(n.parent()))
                    return false;
            }
        if (qattrs != null)
            for (int i = 0; i < qattrs.size(); i++) {
                GtAttr q = (GtAttr)qattrs.elementAt(i);
                if (!Gt.hasValues(q))
                    continue;
                GtAttr a = n.attrs.getAttr(q.getName());
                if (a == null || HIDDEN.contains(q.getName()))
                    return false;
                List<String> have = Gt.texts(a);
                if (Gt.texts(q).stream().noneMatch(have::contains))
                    return false;
            }
        return true;
    }
}
