// Part of the stand-in GST server for development and tests: the library overview of the console (base/get_libraries).
package gststub;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * base/get_libraries and base/poll_library_info (gst-protocol 2.6). The libraries of a backup
 * server are its "NSR jukebox" resources in the RAP store (/rap/<server>/390109.2/*). Each row
 * carries server_name, library_name, model, slots (counted from "physical slots", e.g. "1-24"
 * gives 24), drives (the number of devices), devices, enabled and last_refreshed, the time the
 * server's library data was last polled (/sys/libraries/<server>, set by poll_library_info).
 */
final class LibrariesFamily {
    static final String PROG = "390109", VERS = "2", JUKEBOX = "NSR jukebox";
    static final String POLLED = "/sys/libraries/";

    static void register(Dispatcher d) {
        d.on("base/get_libraries", LibrariesFamily::getLibraries);
        d.on("base/poll_library_info", LibrariesFamily::pollLibraryInfo);
    }

    /** Backup servers in the RAP store, in store order; one when named (null when unknown). */
    static List<String> servers(Store store, String name) {
        Set<String> servers = new LinkedHashSet<>();
        for (Store.Node n : Resources.select(store, name, PROG, VERS))
            servers.add(Resources.server(n));
        return new ArrayList<>(servers);
    }

    static Result getLibraries(Request rq) {
        String server = rq.str("server_name");
        List<GtObject> rows = new ArrayList<>();
        for (Store.Node n : Resources.select(rq.store, server, PROG, VERS))
            if (JUKEBOX.equals(n.get("type")))
                rows.add(row(rq.store, n));
        return Result.ok(rows);
    }

    static GtObject row(Store store, Store.Node lib) {
        String server = Resources.server(lib);
        List<String> devices = Gt.texts(lib.attrs, "devices");
        Store.Node polled = store.get(POLLED + server);
        GtAttrList al = Gt.attrs(
            Gt.str("object_type", "base/get_libraries"),
            Gt.str("server_name", server),
            Gt.str("library_name", lib.get("name")),
            Gt.str("model", value(lib.get("model"))),
            Gt.attr("slots", Gt.val(slots(lib.get("physical slots")))),
            Gt.attr("drives", Gt.val(devices.size())),
            Gt.str("devices", String.join(", ", devices)),
            Gt.str("enabled", value(lib.get("enabled"))));
        if (polled != null && polled.attrs.getAttr("last_refreshed") != null)
            al.addAttr(polled.attrs.getAttr("last_refreshed").makeCopy());
        else
            al.addAttr(Gt.none("last_refreshed", 10));
        return Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(lib.path))), al);
    }

    /** "1-24" or "1-12, 20-23" counts 24 or 16; an unreadable range counts 0. */
    static int slots(String ranges) {
        int count = 0;
        if (ranges != null)
            for (String r : ranges.split("[,\\s]+")) {
                String[] p = r.split("-");
                try {
                    count += p.length == 2 ? Integer.parseInt(p[1].trim()) - Integer.parseInt(p[0].trim()) + 1
                        : r.isEmpty() ? 0 : 1;
                } catch (NumberFormatException e) {
                    // not a range
                }
            }
        return count;
    }

    private static String value(String s) {
        return s != null ? s : "";
    }

    /** Records a fresh poll time for the named server, or for every server when none is named. */
    static Result pollLibraryInfo(Request rq) {
        String server = rq.str("server_name");
        List<String> servers = servers(rq.store, server);
        if (server != null && servers.isEmpty())
            return Result.error(GtException.GT_RC_NOCONNECT, "Unable to connect to server " + server);
        long now = System.currentTimeMillis() / 1000;
        List<GtObject> out = new ArrayList<>();
        for (String s : servers) {
            if (rq.status("polling library data of " + s, 100 * (out.size() + 1) / servers.size()))
                return Result.error(Result.RETRY, GtException.GT_WARNING, GtException.GT_RC_NONE, "stub: library poll cancelled");
            rq.store.put(POLLED + s, null, Gt.attrs(Gt.str("object_type", "library_poll"), Gt.str("name", s),
                Gt.attr("last_refreshed", Gt.time(now))));
            int libs = 0;
            for (Store.Node n : Resources.select(rq.store, s, PROG, VERS))
                if (JUKEBOX.equals(n.get("type")))
                    libs++;
            out.add(Gt.obj(null, Gt.attrs(Gt.str("object_type", "base/poll_library_info"), Gt.str("server_name", s),
                Gt.attr("library_count", Gt.val(libs)))));
        }
        GstStubServer.log("poll_library_info: " + servers);
        return Result.ok(out);
    }

    private LibrariesFamily() {
    }
}
