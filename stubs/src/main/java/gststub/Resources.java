// Part of the stand-in GST server for development and tests: the RAP resource view of the store.
package gststub;

import COM.ralvarex.gst.GtAttrList;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * RAP resources are store nodes at /rap/<server>/<prog>.<vers>/<n>, e.g. /rap/localhost/390109.2/7
 * for the backup server's nsrstat service (the networker family uses the same 390109.2 set).
 * Each has the string attributes type, name, "resource identifier" ("<seq>.0.0.0.0.0.0.0.0.0.0(1)",
 * assigned at load when the seed leaves it out) and whatever else the resource type holds.
 */
final class Resources {
    static final String ROOT = "/rap/";
    private static final AtomicInteger SEQ = new AtomicInteger(1);

    static String base(String server, String prog, String vers) {
        return ROOT + server + "/" + prog + "." + vers;
    }

    /** The resources of a server and ONC program/version; a null argument matches any. */
    static List<Store.Node> select(Store store, String server, String prog, String vers) {
        return store.select(n -> {
            String[] p = n.path.startsWith(ROOT) ? n.path.substring(ROOT.length()).split("/") : null;
            if (p == null || p.length != 3)
                return false;
            String[] service = p[1].split("\\.", 2);
            return (server == null || p[0].equalsIgnoreCase(server))
                && (prog == null || service[0].equals(prog))
                && (vers == null || service.length == 2 && service[1].equals(vers));
        });
    }

    static String server(Store.Node n) {
        return n.path.substring(ROOT.length()).split("/")[0];
    }

    static String nextIdentifier() {
        return SEQ.getAndIncrement() + ".0.0.0.0.0.0.0.0.0.0(1)";
    }

    /** Gives every seeded resource without one a resource identifier, after the highest seeded. */
    static void assignIdentifiers(Store store) {
        List<Store.Node> all = select(store, null, null, null);
        for (Store.Node n : all) {
            String id = n.get("resource identifier");
            if (id != null && id.matches("\\d+\\..*"))
                SEQ.set(Math.max(SEQ.get(), Integer.parseInt(id.substring(0, id.indexOf('.'))) + 1));
        }
        for (Store.Node n : all)
            if (n.get("resource identifier") == null) {
                GtAttrList id = Gt.attrs(Gt.str("resource identifier", nextIdentifier()));
                store.merge(n.path, id, null);
            }
    }

    private Resources() {
    }
}
