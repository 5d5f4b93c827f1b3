// Part of the stand-in GST server for development and tests: networker/ devices, libraries and media.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.networker.NetWorkerConstants;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The devices and media messages of the backup-server module (gst-protocol 2.12, "Devices and
 * libraries" and "Media"). The resource messages (query_resources, get_resource_info, create/update/
 * delete_resource, get_resource_names, get_server_metadata) belong to NetworkerFamily; this family
 * reads and changes the same RAP resources (/rap/<server>/390109.2/*: NSR device, NSR jukebox,
 * NSR pool, NSR label, NSR Storage Node) where an operation touches them.
 *
 * Its own store (seeded from seed/networker-media):
 * <ul>
 * <li>/nwmedia/<server>/volume/<name>: name, volume_id (opaque), volume_pool, pool_type, mode
 *     ("appen ", "full ", "recyc ", + "man" for manual recycle), read_only, location, barcode,
 *     written, percent_used_as_float, retention, used_num, recycle (manual recycle flag)</li>
 * <li>/nwmedia/<server>/saveset/<id>: saveset_id (opaque), saveset_id_as_string, saveset_name,
 *     client_name, level, status, volumes (names, the first the original), volume_pool, size,
 *     size_string, files, "save time" and "end time" (time), count (copies), browsable (in the
 *     client file index), suspect, recyclable, recoverable, scannedin, aborted, inprogress</li>
 * <li>/nwmedia/<server>/library/<name>: slot_data (rows slot_name, volume_name, barcode, ...) and
 *     device_data (rows device_name, volume_name) of a library</li>
 * <li>/nwmedia/<server>/hw/<n>: hardware on a storage node: storage_node, kind (library | drive),
 *     name, model, serial, drives (paths), discovered, configured</li>
 * </ul>
 * Every operation changes the stored objects it names; an unknown target is answered rc=2 with a
 * clear message.
 */
final class NetworkerMediaFamily {
    static final String P = "networker/";
    static final String ROOT = "/nwmedia/";
    static final String PROG = "390109", VERS = "2";

    /** Registers a handler that changes the store: on success the pollers are told. */
    static void change(Dispatcher d, String type, Dispatcher.Handler h) {
        on(d, type, rq -> {
            Result r = h.handle(rq);
            if (r.rc == Result.SUCCESS)
                PollingFamily.changed(rq.store);
            return r;
        });
    }

    /** Every reply object carries the message type as object_type (the client keeps only those). */
    static void on(Dispatcher d, String type, Dispatcher.Handler h) {
        d.on(type, rq -> {
            syncStorageNodes(rq);
            Result r = h.handle(rq);
            syncStorageNodes(rq);
            if (r.data != null)
                for (int i = 0; i < r.data.size(); i++)
                    r.data.objectAt(i).getAttrList().addAttr(Gt.str("object_type", rq.type));
            return r;
        });
    }

    static void register(Dispatcher d) {
        on(d, P + "get_library", NetworkerMediaFamily::getLibrary);
        on(d, P + "get_autochanger_type", NetworkerMediaFamily::getAutochangerType);
        on(d, P + "get_config_library", rq -> hardware(rq, "library", true));
        on(d, P + "get_unconfig_library", rq -> hardware(rq, "library", false));
        on(d, P + "get_config_drive", rq -> hardware(rq, "drive", true));
        on(d, P + "get_unconfig_drive", rq -> hardware(rq, "drive", false));
        on(d, P + "get_unconfig_device", rq -> hardware(rq, "drive", false));
        change(d, P + "start_autochanger_operation", NetworkerMediaFamily::autochangerOperation);
        change(d, P + "start_device_operation", NetworkerMediaFamily::deviceOperation);
        on(d, P + "get_next_label_for_pool", NetworkerMediaFamily::nextLabelForPool);
        change(d, P + "config_storage_node_library", NetworkerMediaFamily::configStorageNodeLibrary);
        on(d, P + "test_silo_controller_connectivity", NetworkerMediaFamily::testSilo);
        change(d, P + "reconfig_storage_node_library", NetworkerMediaFamily::reconfigLibrary);
        change(d, P + "scan_storage_node_devices", NetworkerMediaFamily::scanStorageNodes);
        on(d, P + "get_volumes", NetworkerMediaFamily::getVolumes);
        on(d, P + "get_savesets_by_volume", NetworkerMediaFamily::savesetsByVolume);
        on(d, P + "get_savesets_by_query", NetworkerMediaFamily::savesetsByQuery);
        change(d, P + "start_volume_operation", NetworkerMediaFamily::volumeOperation);
        change(d, P + "start_volume_clone", NetworkerMediaFamily::volumeClone);
        change(d, P + "start_saveset_clone", NetworkerMediaFamily::savesetClone);
        on(d, P + "get_indexes", NetworkerMediaFamily::getIndexes);
        on(d, P + "get_saveset_summaries", NetworkerMediaFamily::savesetSummaries);
        on(d, P + "get_savesets_by_client", NetworkerMediaFamily::savesetsByClient);
        change(d, P + "start_index_operation", NetworkerMediaFamily::indexOperation);
    }

    // ------------------------------------------------------------------ helpers

    /**
     * Keeps the server-maintained lists of each NSR Storage Node resource in step with the
     * hardware found on it and the resources configured for it: "list of configured libraries",
     * "unconfig library names" and "unconfig library reference names", "list of configured
     * devices" and "unconfig device names" (the configure actions look the storage node up by them).
     */
    static void syncStorageNodes(Request rq) {
        for (Store.Node sn : resources(rq, "NSR Storage Node", null)) {
            String name = sn.get("name");
            List<String> libs = new ArrayList<>(), unLibs = new ArrayList<>(), devs = new ArrayList<>(),
                unDevs = new ArrayList<>();
            for (Store.Node hw : below(rq, "hw"))
                if (name.equals(hw.get("storage_node")) && bool(hw.attrs, "discovered")) {
                    boolean conf = configured(rq, hw);
                    if ("library".equals(hw.get("kind")))
                        (conf ? libs : unLibs).add(hw.get("name"));
                    else if (!conf)
                        unDevs.add(hw.get("name"));
                }
            for (Store.Node dev : resources(rq, "NSR device", null)) {
                String dn = dev.get("name");
                boolean remote = dn.startsWith("rd=");
                if (remote ? dn.startsWith("rd=" + name + ":") : name.equals(server(rq)))
                    devs.add(dn);
            }
            GtAttrList now = Gt.attrs(Gt.str("list of configured libraries", libs.toArray(new String[0])),
                Gt.str("unconfig library names", unLibs.toArray(new String[0])),
                Gt.str("unconfig library reference names", unLibs.toArray(new String[0])),
                Gt.str("list of configured devices", devs.toArray(new String[0])),
                Gt.str("unconfig device names", unDevs.toArray(new String[0])));
            boolean same = true;
            for (int i = 0; i < now.size(); i++) {
                GtAttr a = (GtAttr)now.elementAt(i);
                same &= Gt.texts(a).equals(Gt.texts(sn.attrs, a.getName())) && sn.attrs.getAttr(a.getName()) != null;
            }
            // device discovery settings a storage node has from its creation
            if (sn.attrs.getAttr("search all luns") == null)
                now.addAttr(Gt.str("search all luns", "No"));
            if (sn.attrs.getAttr("skip scsi targets") == null)
                now.addAttr(Gt.str("skip scsi targets"));
            if (!same || now.size() > 5)
                rq.store.merge(sn.path, now, null);
        }
        // the server's device sharing mode (the configure wizard's default for new storage nodes)
        Store.Node nsr = resource(rq, "NSR", null);
        if (nsr != null && nsr.get("device sharing mode") == null)
            rq.store.merge(nsr.path, Gt.attrs(Gt.str("device sharing mode", "maximal sharing")), null);
    }

    static Result fail(String text) {
        return Result.error(GtException.GT_RC_INVALID_ARG, text);
    }

    static String server(Request rq) {
        String s = rq.str("server_name");
        return s != null ? s : "localhost";
    }

    static String base(Request rq, String kind) {
        return ROOT + server(rq) + "/" + kind;
    }

    static List<Store.Node> below(Request rq, String kind) {
        String b = base(rq, kind) + "/";
        return rq.store.select(n -> n.path.startsWith(b));
    }

    static Store.Node volume(Request rq, String name) {
        return name == null ? null : rq.store.get(base(rq, "volume") + "/" + name);
    }

    static Store.Node volumeById(Request rq, GtValue id) {
        if (id == null)
            return null;
        for (Store.Node n : below(rq, "volume"))
            if (sameId(n.attrs.getSingleValueForAttr("volume_id"), id))
                return n;
        return null;
    }

    static boolean sameId(GtValue a, GtValue b) {
        if (a == null || b == null)
            return false;
        if (a.getType() == 7 && b.getType() == 7)
            return Arrays.equals(a.getOpaqueValue(), b.getOpaqueValue());
        return Gt.text(a).equals(Gt.text(b));
    }

    static GtValue newId(Store store) {
        long next = System.nanoTime() & 0xffffffffL;
        for (Store.Node n : store.select(n -> n.path.startsWith(ROOT))) {
            GtValue v = n.attrs.getSingleValueForAttr("volume_id");
            if (v == null)
                v = n.attrs.getSingleValueForAttr("saveset_id");
            if (v != null && v.getType() == 7 && v.getOpaqueValue().length == 8)
                next = Math.max(next, ByteBuffer.wrap(v.getOpaqueValue()).getLong() + 1);
        }
        return new GtValue(ByteBuffer.allocate(8).putLong(next).array());
    }

    static String idText(GtValue v) {
        StringBuilder sb = new StringBuilder();
        for (byte b : v.getOpaqueValue())
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    static boolean bool(GtAttrList al, String name) {
        GtValue v = al.getSingleValueForAttr(name);
        return v != null && (v.getType() == 5 ? v.getBooleanValue() : "true".equalsIgnoreCase(Gt.text(v))
            || "yes".equalsIgnoreCase(Gt.text(v)));
    }

    static int integer(Request rq, String name, int dflt) {
        GtValue v = rq.attrs.getSingleValueForAttr(name);
        if (v == null)
            return dflt;
        if (v.getType() == 1)
            return v.getIntValue();
        try {
            return (int)Double.parseDouble(Gt.text(v).trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }

    static void set(Store store, Store.Node n, GtAttr... attrs) {
        store.merge(n.path, Gt.attrs(attrs), null);
    }

    /** The RAP resources of the server (nsrstat 390109 v2) of a type, optionally by name. */
    static List<Store.Node> resources(Request rq, String type, String name) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node n : Resources.select(rq.store, server(rq), PROG, VERS))
            if (type.equalsIgnoreCase(n.get("type")) && (name == null || name.equals(n.get("name"))))
                l.add(n);
        return l;
    }

    static Store.Node resource(Request rq, String type, String name) {
        List<Store.Node> l = resources(rq, type, name);
        return l.isEmpty() ? null : l.get(0);
    }

    /** Creates a RAP resource through NetworkerFamily (same identifiers and places as the editor's). */
    static Store.Node createResource(Request rq, GtAttrList attrs) {
        try {
            return NetworkerFamily.create(rq.store, NetworkerFamily.base(server(rq)), Gt.first(attrs, "type"), attrs);
        } catch (NetworkerFamily.NwError e) {
            throw new IllegalStateException(e.getMessage());
        }
    }

    /** A row to send: the node's attributes with meta id, as the table views key them. */
    static GtObject row(Store.Node n) {
        GtObject o = n.toObject();
        GtAttrList a = o.getAttrList();
        a.remove(a.getAttr("recycle"));
        return o;
    }

    // ------------------------------------------------------------------ labels and pools

    /**
     * The next label of a pool: the pool's label template (NSR label: fields, separator, next)
     * gives the first label in its range that no volume carries yet.
     */
    static String nextLabel(Request rq, String pool) {
        Store.Node p = resource(rq, "NSR pool", pool);
        if (p == null)
            return null;
        String templateName = p.get("label template");
        Store.Node t = templateName != null ? resource(rq, "NSR label", templateName) : null;
        List<String> fields = t != null ? Gt.texts(t.attrs, "fields") : List.of(pool, "001-999");
        String sep = t != null && t.get("separator") != null ? t.get("separator") : ".";
        int range = -1, from = 1, to = 999, width = 3;
        for (int i = 0; i < fields.size(); i++)
            if (fields.get(i).matches("\\d+-\\d+")) {
                String[] r = fields.get(i).split("-");
                range = i;
                from = Integer.parseInt(r[0]);
                to = Integer.parseInt(r[1]);
                width = r[0].length();
            }
        for (int k = from; k <= to; k++) {
            List<String> parts = new ArrayList<>(fields);
            if (range >= 0)
                parts.set(range, String.format("%0" + width + "d", k));
            String label = String.join(sep, parts);
            if (volume(rq, label) == null)
                return label;
            if (range < 0)
                break;
        }
        return null;
    }

    static Result nextLabelForPool(Request rq) {
        String pool = rq.str("volume_pool");
        if (resource(rq, "NSR pool", pool) == null)
            return fail("No such media pool: " + pool);
        String label = nextLabel(rq, pool);
        if (label == null)
            return fail("The label template of pool " + pool + " has no unused label left");
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("volume_pool", label))));
    }

    /**
     * Labels (or relabels) a volume: a volume of that name is created in the pool, or recycled
     * when it is the same label; an old label that differs is removed with its save sets.
     */
    static Store.Node label(Request rq, String label, String oldLabel, String pool, boolean manual,
            String location, String barcode) {
        if (oldLabel != null && !oldLabel.equals(label))
            removeVolume(rq, volume(rq, oldLabel), true);
        Store.Node old = volume(rq, label);
        if (old != null)
            removeVolume(rq, old, true);
        Store.Node p = resource(rq, "NSR pool", pool);
        GtAttrList a = Gt.attrs(Gt.str("object_type", "nw_volume"), Gt.str("name", label),
            Gt.attr("volume_id", newId(rq.store)), Gt.str("volume_pool", pool),
            Gt.str("pool_type", p != null && p.get("pool type") != null ? p.get("pool type") : "Backup"),
            Gt.str("mode", "appen " + (manual ? "man" : "")), Gt.attr("read_only", Gt.val(false)),
            Gt.attr("recycle", Gt.val(manual)), Gt.str("location", location != null ? location : ""),
            Gt.str("barcode", barcode != null ? barcode : ""), Gt.str("written", "0 KB"),
            Gt.attr("percent_used_as_float", new GtValue(0.0f)), Gt.attr("used_num", Gt.val(0)),
            Gt.str("retention", "undef"), Gt.str("labeled", String.valueOf(System.currentTimeMillis() / 1000)));
        return rq.store.put(base(rq, "volume") + "/" + label, null, a);
    }

    /** Removes a volume's media entry; save sets that only lived on it go with it. */
    static void removeVolume(Request rq, Store.Node v, boolean withSavesets) {
        if (v == null)
            return;
        String name = v.get("name");
        for (Store.Node s : savesetsOn(rq, name)) {
            List<String> vols = new ArrayList<>(Gt.texts(s.attrs, "volumes"));
            vols.remove(name);
            if (vols.isEmpty() && withSavesets)
                rq.store.remove(s.path);
            else
                set(rq.store, s, Gt.str("volumes", vols.toArray(new String[0])),
                    Gt.attr("count", Gt.val(vols.size())));
        }
        rq.store.remove(v.path);
    }

    // ------------------------------------------------------------------ devices

    /**
     * start_device_operation on an NSR device: 1 mount, 2 unmount, 3 enter label mode (no
     * change), 4 label and mount, 5 label, 6 eject. operation_value 1 with a label = manual recycle.
     */
    static Result deviceOperation(Request rq) {
        String name = rq.str("name");
        Store.Node dev = resource(rq, "NSR device", name);
        if (dev == null)
            return fail("No such device: " + name);
        if ("No".equalsIgnoreCase(dev.get("enabled")))
            return fail("Device " + name + " is disabled");
        int op = integer(rq, "operation", 0);
        String labelled = dev.get("volume label");
        if (labelled == null || labelled.isEmpty())
            labelled = dev.get("volume name");
        switch (op) {
        case 1:
            if (labelled == null || labelled.isEmpty())
                return fail("Device " + name + " holds no labelled volume to mount");
            set(rq.store, dev, Gt.str("volume name", labelled));
            return Result.ok();
        case 2:
            if (dev.get("volume name") == null || dev.get("volume name").isEmpty())
                return fail("Device " + name + " has no volume mounted");
            set(rq.store, dev, Gt.str("volume name"));
            return Result.ok();
        case 3:
            return Result.ok();
        case 4:
        case 5: {
            String label = rq.str("volume_label"), pool = rq.str("volume_pool");
            if (label == null || label.trim().isEmpty())
                return fail("A volume label is required");
            if (pool == null || resource(rq, "NSR pool", pool) == null)
                return fail("No such media pool: " + pool);
            Store.Node v = volume(rq, label);
            if (v != null && !label.equals(labelled))
                return fail("Volume " + label + " already exists on another medium");
            label(rq, label, labelled, pool, integer(rq, "operation_value", 0) == 1, name, null);
            set(rq.store, dev, Gt.str("volume label", label), Gt.str("volume pool", pool),
                op == 4 ? Gt.str("volume name", label) : Gt.str("volume name"));
            return Result.ok();
        }
        case 6:
            if (labelled == null || labelled.isEmpty())
                return fail("Device " + name + " holds no volume to eject");
            Store.Node v = volume(rq, labelled);
            if (v != null)
                set(rq.store, v, Gt.str("location", "ejected from " + name));
            set(rq.store, dev, Gt.str("volume name"), Gt.str("volume label"), Gt.str("volume pool"));
            return Result.ok();
        default:
            return fail("Unknown device operation " + op);
        }
    }

    // ------------------------------------------------------------------ libraries

    static Store.Node libraryState(Request rq, String name) {
        Store.Node jb = resource(rq, "NSR jukebox", name);
        String path = base(rq, "library") + "/" + name;
        Store.Node st = rq.store.get(path);
        if (jb == null)
            return null;
        if (st == null) {
            // a library without seeded contents: its physical slots, empty, and its devices
            List<GtValue> slots = new ArrayList<>();
            String range = jb.get("physical slots");
            int first = 1, last = 0;
            if (range != null && range.matches("\\d+-\\d+")) {
                first = Integer.parseInt(range.split("-")[0]);
                last = Integer.parseInt(range.split("-")[1]);
            }
            for (int i = first; i <= last; i++)
                slots.add(Gt.list(Gt.str("slot_name", String.valueOf(i)), Gt.str("volume_name", ""),
                    Gt.str("barcode", "")));
            List<GtValue> devices = new ArrayList<>();
            for (String d : Gt.texts(jb.attrs, "devices"))
                devices.add(Gt.list(Gt.str("device_name", d), Gt.str("volume_name", "")));
            st = rq.store.put(path, null, Gt.attrs(Gt.str("object_type", "nw_library_contents"),
                listAttr("slot_data", slots), listAttr("device_data", devices)));
        }
        return st;
    }

    static GtAttr listAttr(String name, List<GtValue> rows) {
        GtAttr a = new GtAttr(name, 9);
        for (GtValue v : rows)
            a.addValue(v);
        return a;
    }

    static List<GtAttrList> rows(Store.Node st, String name) {
        List<GtAttrList> l = new ArrayList<>();
        GtAttr a = st.attrs.getAttr(name);
        if (a != null && a.getValueList() != null)
            for (int i = 0; i < a.getValueList().size(); i++)
                l.add(a.getValueList().valueAt(i).getAttrListValue().makeCopy());
        return l;
    }

    static void putRows(Request rq, Store.Node st, String name, List<GtAttrList> rows) {
        List<GtValue> l = new ArrayList<>();
        for (GtAttrList r : rows)
            l.add(new GtValue(r));
        set(rq.store, st, listAttr(name, l));
    }

    static void setCell(GtAttrList row, String name, String value) {
        row.addAttr(Gt.str(name, value));
    }

    static String cell(GtAttrList row, String name) {
        String s = Gt.first(row, name);
        return s == null ? "" : s;
    }

    /** The library detail: the jukebox resource's attributes plus slot and device rows. */
    static Result getLibrary(Request rq) {
        String name = rq.str("name");
        Store.Node jb = resource(rq, "NSR jukebox", name);
        if (jb == null)
            return fail("No such library: " + name);
        if ("No".equalsIgnoreCase(jb.get("enabled")))
            return fail("Library " + name + " is disabled");
        Store.Node st = libraryState(rq, name);
        GtAttrList a = jb.toObject().getAttrList();
        String range = jb.get("physical slots");
        if (range != null && range.matches("\\d+-\\d+"))
            a.addAttr(Gt.str("physical slots", range.split("-")));
        else
            a.remove(a.getAttr("physical slots"));
        List<GtValue> slots = new ArrayList<>();
        for (GtAttrList r : rows(st, "slot_data")) {
            Store.Node v = volume(rq, cell(r, "volume_name"));
            if (v != null) {
                r.addAttr(Gt.str("volume_pool", v.get("volume_pool")));
                r.addAttr(v.attrs.getAttr("volume_id").makeCopy());
                r.addAttr(v.attrs.getAttr("read_only").makeCopy());
                r.addAttr(Gt.str("mode", v.get("mode")));
                r.addAttr(Gt.attr("recycle", Gt.val(bool(v.attrs, "recycle"))));
            } else {
                r.addAttr(Gt.attr("read_only", Gt.val(false)));
                r.addAttr(Gt.str("mode", ""));
                r.addAttr(Gt.str("volume_pool", ""));
            }
            r.addAttr(Gt.attr("slot_number", Gt.val(Integer.parseInt(cell(r, "slot_name")))));
            slots.add(new GtValue(r));
        }
        a.addAttr(listAttr("slot_data", slots));
        a.addAttr(st.attrs.getAttr("device_data").makeCopy());
        return Result.ok(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(jb.path))), a));
    }

    /** 1 SCSI (the default), 2 silo (model names a silo), 3 STL (the library has an STL interface). */
    static Result getAutochangerType(Request rq) {
        String model = rq.str("model");
        if (model == null)
            return fail("get_autochanger_type needs a model");
        int type = model.toLowerCase().contains("silo") || model.toLowerCase().contains("acsls") ? 2
            : model.toLowerCase().contains("stl") ? 3 : 1;
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.attr("type", Gt.val(type)))));
    }

    static int slotIndex(List<GtAttrList> slots, String name) {
        for (int i = 0; i < slots.size(); i++)
            if (cell(slots.get(i), "slot_name").equals(name))
                return i;
        return -1;
    }

    /**
     * start_autochanger_operation (operation codes as in gst-protocol 2.12). Mount puts the
     * volume of the selected slot in the selected (or first free) drive, Unmount empties the drive,
     * Label labels the cartridges in a slot range for a pool, Inventory reads the labels of the
     * range from the volumes by barcode, Reset unloads all drives, Deposit fills the empty slots of
     * the range with new cartridges, Eject/Withdraw empties a slot, Add/Remove add and drop STL
     * volumes by barcode, Release Device unloads the given drive.
     */
    static Result autochangerOperation(Request rq) {
        String name = rq.str("name");
        Store.Node jb = resource(rq, "NSR jukebox", name);
        if (jb == null)
            return fail("No such library: " + name);
        if ("No".equalsIgnoreCase(jb.get("enabled")))
            return fail("Library " + name + " is disabled");
        Store.Node st = libraryState(rq, name);
        List<GtAttrList> slots = rows(st, "slot_data"), devices = rows(st, "device_data");
        int op = integer(rq, "operation", 0);
        String device = rq.str("operation_device");
        // slot range operations (label, inventory) name the user's range in *_in_range and the
        // library's physical bounds in first/last_slot_name; mount and withdraw name one slot
        String first = rq.str("first_slot_name_in_range") != null ? rq.str("first_slot_name_in_range")
            : rq.str("first_slot_name");
        String last = rq.str("last_slot_name_in_range") != null ? rq.str("last_slot_name_in_range")
            : rq.str("last_slot_name");
        int from = first != null ? slotIndex(slots, first) : -1;
        int to = last != null ? slotIndex(slots, last) : from;
        if (first != null && from < 0)
            return fail("Library " + name + " has no slot " + first);
        if (last != null && to < 0)
            return fail("Library " + name + " has no slot " + last);
        if (from > to)
            return fail("Slot range " + first + "-" + last + " is empty: the first slot is after the last");
        GtAttrList drive = null;
        if (device != null) {
            for (GtAttrList d : devices)
                if (cell(d, "device_name").equals(device))
                    drive = d;
            if (drive == null)
                return fail("Library " + name + " has no device " + device);
        }
        switch (op) {
        case 1: {
            if (from < 0)
                return fail("Mount needs a slot");
            GtAttrList slot = slots.get(from);
            if (cell(slot, "volume_name").isEmpty())
                return fail("Slot " + first + " holds no labelled volume");
            if (drive == null)
                for (GtAttrList d : devices)
                    if (drive == null && cell(d, "volume_name").isEmpty())
                        drive = d;
            if (drive == null)
                return fail("Library " + name + " has no free device");
            for (GtAttrList d : devices)
                if (cell(d, "volume_name").equals(cell(slot, "volume_name")))
                    return fail("Volume " + cell(slot, "volume_name") + " is already mounted");
            setCell(drive, "volume_name", cell(slot, "volume_name"));
            setDeviceVolume(rq, cell(drive, "device_name"), cell(slot, "volume_name"));
            break;
        }
        case 2:
        case 12:
            if (drive == null && op == 2)
                return fail("Unmount needs a device");
            for (GtAttrList d : devices)
                if (drive == null || d == drive) {
                    setCell(d, "volume_name", "");
                    setDeviceVolume(rq, cell(d, "device_name"), "");
                }
            break;
        case 3: {
            String pool = rq.str("operation volume pool");
            if (pool == null || resource(rq, "NSR pool", pool) == null)
                return fail("No such media pool: " + pool);
            if (from < 0)
                return fail("Label needs a slot range");
            boolean manual = integer(rq, "operation_value", 0) == 1;
            int done = 0;
            for (int i = from; i <= to; i++) {
                GtAttrList slot = slots.get(i);
                if (cell(slot, "barcode").isEmpty() && cell(slot, "volume_name").isEmpty())
                    continue;
                String template = rq.str("operation_template");
                String label = from == to && template != null && !template.trim().isEmpty()
                    && !template.equals("Bar Code Label") ? template.trim() : nextLabel(rq, pool);
                if (bool(rq.attrs, "barcode") && !cell(slot, "barcode").isEmpty())
                    label = cell(slot, "barcode");
                if (label == null)
                    return fail("The label template of pool " + pool + " has no unused label left");
                if (from == to && volume(rq, label) != null && !label.equals(cell(slot, "volume_name")))
                    return fail("Volume " + label + " already exists");
                label(rq, label, cell(slot, "volume_name").isEmpty() ? null : cell(slot, "volume_name"),
                    pool, manual, name, cell(slot, "barcode"));
                setCell(slot, "volume_name", label);
                done++;
            }
            if (done == 0)
                return fail("Slots " + first + "-" + last + " hold no cartridges to label");
            break;
        }
        case 5:
            for (int i = Math.max(from, 0); i <= (from < 0 ? slots.size() - 1 : to); i++) {
                GtAttrList slot = slots.get(i);
                String found = "";
                for (Store.Node v : below(rq, "volume"))
                    if (!cell(slot, "barcode").isEmpty() && cell(slot, "barcode").equals(v.get("barcode")))
                        found = v.get("name");
                if (!cell(slot, "barcode").isEmpty() || !found.isEmpty())
                    setCell(slot, "volume_name", found);
                if (!found.isEmpty())
                    set(rq.store, volume(rq, found), Gt.str("location", name));
            }
            break;
        case 7:
            for (GtAttrList d : devices) {
                setCell(d, "volume_name", "");
                setDeviceVolume(rq, cell(d, "device_name"), "");
            }
            break;
        case 8: {
            int n = 0;
            for (int i = Math.max(from, 0); i <= (from < 0 ? slots.size() - 1 : to); i++)
                if (cell(slots.get(i), "barcode").isEmpty() && cell(slots.get(i), "volume_name").isEmpty()) {
                    // A deposit here invents the barcode of each empty slot as "DP" plus its
                    // one-based position, e.g. index 4 gives DP005, instead of reading the barcode
                    // of a cartridge that is physically inserted.
                    setCell(slots.get(i), "barcode", String.format("%s%03d", "DP", i + 1));
                    n++;
                }
            if (n == 0)
                return fail("Library " + name + " has no empty slot to deposit into");
            break;
        }
        case 9: {
            if (from < 0)
                return fail("Eject/Withdraw needs a slot");
            GtAttrList slot = slots.get(from);
            if (cell(slot, "volume_name").isEmpty() && cell(slot, "barcode").isEmpty())
                return fail("Slot " + first + " is empty");
            for (GtAttrList d : devices)
                if (!cell(slot, "volume_name").isEmpty() && cell(d, "volume_name").equals(cell(slot, "volume_name")))
                    return fail("Volume " + cell(slot, "volume_name") + " is mounted in " + cell(d, "device_name"));
            Store.Node v = volume(rq, cell(slot, "volume_name"));
            if (v != null)
                set(rq.store, v, Gt.str("location", "withdrawn from " + name));
            setCell(slot, "volume_name", "");
            setCell(slot, "barcode", "");
            break;
        }
        case 10:
        case 11: {
            List<String> codes = rq.strs("operation_barcodes");
            if (codes.isEmpty())
                return fail((op == 10 ? "Add" : "Remove") + " needs at least one barcode");
            for (String code : codes) {
                int at = -1;
                for (int i = 0; i < slots.size(); i++)
                    if (cell(slots.get(i), "barcode").equals(code))
                        at = i;
                if (op == 10) {
                    if (at >= 0)
                        return fail("Volume " + code + " is already in library " + name);
                    int top = 0;
                    for (GtAttrList r : slots)
                        top = Math.max(top, Integer.parseInt(cell(r, "slot_name")));
                    slots.add(Gt.attrs(Gt.str("slot_name", String.valueOf(top + 1)),
                        Gt.str("volume_name", ""), Gt.str("barcode", code)));
                } else {
                    if (at < 0)
                        return fail("Library " + name + " has no volume " + code);
                    slots.remove(at);
                }
            }
            // the physical slots follow the slots the volumes take (a silo starts with none)
            set(rq.store, jb, Gt.str("physical slots", slots.isEmpty() ? "" : cell(slots.get(0), "slot_name")
                + "-" + cell(slots.get(slots.size() - 1), "slot_name")));
            break;
        }
        default:
            return fail("Unknown library operation " + op);
        }
        putRows(rq, st, "slot_data", slots);
        putRows(rq, st, "device_data", devices);
        return Result.ok();
    }

    /** A device's "volume name" holds the mounted volume, and no value when none is mounted. */
    static void setDeviceVolume(Request rq, String device, String volume) {
        Store.Node dev = resource(rq, "NSR device", device);
        if (dev != null) {
            set(rq.store, dev, volume.isEmpty() ? Gt.str("volume name") : Gt.str("volume name", volume));
            if (!volume.isEmpty()) {
                Store.Node v = volume(rq, volume);
                set(rq.store, dev, Gt.str("volume label", volume),
                    Gt.str("volume pool", v != null ? v.get("volume_pool") : ""));
            }
        }
    }

    // ------------------------------------------------------------------ storage nodes

    static Predicate<Store.Node> hw(Request rq, String kind, boolean configured, String sn, String name) {
        return n -> kind.equals(n.get("kind")) && bool(n.attrs, "discovered")
            && configured(rq, n) == configured
            && (sn == null || sn.equals(n.get("storage_node")))
            && (name == null || name.equals(n.get("name")) || name.equals(n.get("storage_node") + ":" + n.get("name")));
    }

    /** A library is configured once its jukebox resource exists, a drive once its device resource does. */
    static boolean configured(Request rq, Store.Node hw) {
        if (bool(hw.attrs, "configured"))
            return true;
        String sn = hw.get("storage_node");
        return "drive".equals(hw.get("kind"))
            ? resource(rq, "NSR device", devicePath(rq, sn, hw.get("name"))) != null
            : resource(rq, "NSR jukebox", hw.get("name")) != null;
    }

    /** The names asked for (at the top or in query_attributes); empty = all. */
    static List<String> queryNames(Request rq) {
        List<String> names = new ArrayList<>(rq.strs("name"));
        GtValue q = rq.attrs.getSingleValueForAttr("query_attributes");
        if (names.isEmpty() && q != null && q.getType() == 9)
            names.addAll(Gt.texts(q.getAttrListValue(), "name"));
        return names;
    }

    /** Configured or unconfigured (but discovered) libraries and drives of a storage node. */
    static Result hardware(Request rq, String kind, boolean configured) {
        String sn = rq.str("storage_node");
        List<GtObject> out = new ArrayList<>();
        List<String> names = queryNames(rq);
        for (Store.Node n : below(rq, "hw"))
            if (hw(rq, kind, configured, sn, null).test(n) && (names.isEmpty()
                    || names.contains(n.get("name")) || names.contains(n.get("storage_node") + ":" + n.get("name")))) {
                GtObject o = row(n);
                GtAttrList a = o.getAttrList();
                a.addAttr(Gt.str("type", configured ? (kind.equals("library") ? "NSR jukebox" : "NSR device")
                    : "unconfigured " + (kind.equals("library") ? "library" : "device")));
                if (!configured && kind.equals("library")) {
                    a.addAttr(Gt.str("unconfig library reference names", n.get("name")));
                    a.addAttr(Gt.str("devices", Gt.texts(n.attrs, "drives").stream()
                        .map(d -> devicePath(rq, n.get("storage_node"), d)).toArray(String[]::new)));
                }
                if (kind.equals("library"))
                    libraryRow(rq, n, a, configured);
                if (kind.equals("drive"))
                    a.addAttr(Gt.str("device_name", n.get("name")));
                if (kind.equals("drive") && !configured)
                    a.addAttr(Gt.str("name", n.get("storage_node") + ":" + n.get("name")));
                out.add(o);
            }
        return Result.ok(out);
    }

    /**
     * What the configure dialogs read of a library: its state (enabled, ready, serial number) and
     * drive_data, one row per drive with its element address, serial number, type and device
     * paths ("node:path"), and config_in_lib (Yes for a path the library already uses).
     */
    static void libraryRow(Request rq, Store.Node hw, GtAttrList a, boolean configured) {
        Store.Node jb = resource(rq, "NSR jukebox", hw.get("name"));
        String sn = hw.get("storage_node");
        List<String> used = jb != null ? Gt.texts(jb.attrs, "devices") : List.of();
        a.addAttr(Gt.str("enabled", jb != null && jb.get("enabled") != null ? jb.get("enabled") : "No"));
        a.addAttr(Gt.str("ready", configured ? "Yes" : "No"));
        a.addAttr(Gt.str("jukebox serial number", hw.get("serial") != null ? hw.get("serial")
            : "No serial number information"));
        GtAttr drives = new GtAttr("drive_data", 9);
        List<String> paths = Gt.texts(hw.attrs, "drives");
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            boolean in = used.contains(devicePath(rq, sn, path));
            drives.addValue(Gt.list(Gt.str("name", "drive " + (i + 1)),
                Gt.str("element_address", String.valueOf(80 + i)),
                Gt.str("drive_serial_no", (hw.get("serial") != null ? hw.get("serial") : "DRV") + "-" + (i + 1)),
                Gt.str("device_type", hw.get("media type") != null ? hw.get("media type") : "LTO Ultrium"),
                Gt.str("devices", in ? devicePath(rq, sn, path) : sn + ":" + path),
                Gt.str("config_in_lib", in ? "Yes" : "No")));
        }
        a.addAttr(drives);
    }

    /** A device as the dialogs name it ("path", "node:path" or "rd=node:path") as a device resource name. */
    static String deviceName(Request rq, String sn, String name) {
        if (name.startsWith("rd="))
            name = name.substring(3);
        int colon = name.indexOf(':');
        if (colon > 0 && !name.startsWith("/")) {
            sn = name.substring(0, colon);
            name = name.substring(colon + 1);
        }
        return devicePath(rq, sn != null ? sn : server(rq), name);
    }

    /** Discovers the hardware of the listed storage nodes (rows with name or storage_node). */
    static Result scanStorageNodes(Request rq) {
        List<String> nodes = new ArrayList<>();
        for (int i = 0; i < rq.attrs.size(); i++) {
            GtAttr a = (GtAttr)rq.attrs.elementAt(i);
            if (a.getValueList() != null)
                for (int k = 0; k < a.getValueList().size(); k++) {
                    GtValue v = a.getValueList().valueAt(k);
                    if (v.getType() == 9) {
                        String sn = Gt.first(v.getAttrListValue(), "storage_node");
                        nodes.add(sn != null ? sn : Gt.first(v.getAttrListValue(), "name"));
                    }
                }
        }
        if (nodes.isEmpty())
            return fail("No storage node to scan");
        for (String sn : nodes) {
            if (sn == null || resource(rq, "NSR Storage Node", sn) == null && !sn.equals(server(rq)))
                return fail("No such storage node: " + sn);
            List<String> drives = new ArrayList<>();
            // In this stub a scan probes no device: it only marks the hardware entries already in
            // the store for this storage node as discovered, whereas a real scan on the storage
            // node detects what hardware is actually attached.
            for (Store.Node n : below(rq, "hw"))
                if (sn.equals(n.get("storage_node"))) {
                    set(rq.store, n, Gt.attr("discovered", Gt.val(true)));
                    if ("drive".equals(n.get("kind")) && !configured(rq, n))
                        drives.add(n.get("name"));
                }
            // the storage node's lists of found hardware follow in syncStorageNodes
            Store.Node r = resource(rq, "NSR Storage Node", sn);
            if (r != null)
                set(rq.store, r, Gt.str("last scanned", String.valueOf(System.currentTimeMillis() / 1000)));
            NetworkerFamily.log(rq.store, server(rq), "scan for devices on " + sn + ": "
                + (drives.isEmpty() ? "no unconfigured drive" : "unconfigured drive(s) " + String.join(", ", drives)));
        }
        return Result.ok();
    }

    static List<GtAttrList> snodeData(Request rq) {
        List<GtAttrList> l = new ArrayList<>();
        GtAttr a = rq.attr("config_snode_data");
        if (a != null && a.getValueList() != null)
            for (int i = 0; i < a.getValueList().size(); i++)
                if (a.getValueList().valueAt(i).getType() == 9)
                    l.add(a.getValueList().valueAt(i).getAttrListValue());
        return l;
    }

    /**
     * Configures every discovered, unconfigured library of the listed storage nodes, or for a
     * silo row (config_type 3) the silo library it names.
     */
    static Result configStorageNodeLibrary(Request rq) {
        List<GtAttrList> data = snodeData(rq);
        if (data.isEmpty())
            return fail("No storage node to configure");
        int configured = 0;
        boolean enable = rq.attr("enable_device") == null || bool(rq.attrs, "enable_device");
        for (GtAttrList d : data) {
            String sn = Gt.first(d, "storage_node");
            if (sn == null || resource(rq, "NSR Storage Node", sn) == null && !sn.equals(server(rq)))
                return fail("No such storage node: " + sn);
            if ("3".equals(Gt.first(d, "config_type"))) {
                String lib = Gt.first(d, "silo_library_name");
                if (lib == null || lib.trim().isEmpty())
                    return fail("No silo library name given for storage node " + sn);
                if (resource(rq, "NSR jukebox", lib) != null)
                    return fail("Library " + lib + " already exists");
                if (!configureSilo(rq, d, sn, lib, enable))
                    return fail("No unconfigured drive found on storage node " + sn + "; scan for devices first");
                configured++;
                continue;
            }
            for (Store.Node n : below(rq, "hw"))
                if (hw(rq, "library", false, sn, null).test(n)) {
                    configureLibrary(rq, n, sn, enable, Gt.texts(n.attrs, "drives"));
                    configured++;
                }
        }
        if (configured == 0)
            return fail("No unconfigured library found on the storage node(s); scan for devices first");
        return Result.ok();
    }

    /**
     * A silo library (config_type 3): found hardware of the storage node, of the program's silo
     * model, whose control port is the silo controller host and whose STL interface lib is the
     * controller type; its devices are the node's unconfigured drives (none: nothing is
     * configured), its slots start empty.
     */
    static boolean configureSilo(Request rq, GtAttrList d, String sn, String lib, boolean enable) {
        List<String> drives = new ArrayList<>();
        for (Store.Node n : below(rq, "hw"))
            if (hw(rq, "drive", false, sn, null).test(n))
                drives.add(n.get("name"));
        if (drives.isEmpty())
            return false;
        String type = Gt.first(d, "silo_controller_type");
        Store.Node hw = rq.store.put(base(rq, "hw") + "/silo-" + lib, null, Gt.attrs(
            Gt.str("object_type", "nw_hardware"), Gt.str("kind", "library"), Gt.str("name", lib),
            Gt.str("storage_node", sn), Gt.str("model", NetWorkerConstants.NSRVAL_MODEL_STL_SILO),
            Gt.str("physical slots", ""), Gt.attr("discovered", Gt.val(true)),
            Gt.str("control port", Gt.first(d, "silo_host_name")),
            Gt.str("STL interface lib", type != null ? type : "")));
        configureLibrary(rq, hw, sn, enable, drives);
        set(rq.store, resource(rq, "NSR jukebox", lib), hw.attrs.getAttr("STL interface lib").makeCopy());
        return true;
    }

    /** Configures a library with devices already named as resources (from the configure dialog). */
    static void configureDevices(Request rq, Store.Node hw, List<String> devs) {
        for (String dn : devs)
            if (resource(rq, "NSR device", dn) == null)
                createResource(rq, Gt.attrs(Gt.str("type", "NSR device"), Gt.str("name", dn),
                    Gt.str("media type", hw.get("media type") != null ? hw.get("media type") : "LTO Ultrium"),
                    Gt.str("enabled", "Yes"), Gt.str("volume name"),
                    Gt.str("comment", "configured in library " + hw.get("name"))));
        createResource(rq, Gt.attrs(Gt.str("type", "NSR jukebox"), Gt.str("name", hw.get("name")),
            Gt.str("model", hw.get("model")), Gt.str("physical slots", hw.get("physical slots")),
            Gt.str("devices", devs.toArray(new String[0])), Gt.str("enabled", "Yes"),
            Gt.str("serial number", hw.get("serial") != null ? hw.get("serial") : "")));
        rq.store.remove(base(rq, "library") + "/" + hw.get("name"));
        set(rq.store, hw, Gt.attr("configured", Gt.val(true)));
    }

    static String devicePath(Request rq, String sn, String path) {
        return sn.equals(server(rq)) ? path : "rd=" + sn + ":" + path;
    }

    static void configureLibrary(Request rq, Store.Node hw, String sn, boolean enable, List<String> drives) {
        List<String> devs = new ArrayList<>();
        for (String d : drives) {
            String dn = devicePath(rq, sn, d);
            devs.add(dn);
            if (resource(rq, "NSR device", dn) == null)
                createResource(rq, Gt.attrs(Gt.str("type", "NSR device"), Gt.str("name", dn),
                    Gt.str("media type", hw.get("media type") != null ? hw.get("media type") : "LTO Ultrium"),
                    Gt.str("enabled", enable ? "Yes" : "No"), Gt.str("volume name"),
                    Gt.str("comment", "configured in library " + hw.get("name"))));
        }
        Store.Node jb = resource(rq, "NSR jukebox", hw.get("name"));
        if (jb == null)
            createResource(rq, Gt.attrs(Gt.str("type", "NSR jukebox"), Gt.str("name", hw.get("name")),
                Gt.str("model", hw.get("model")), Gt.str("physical slots", hw.get("physical slots")),
                Gt.str("devices", devs.toArray(new String[0])), Gt.str("enabled", enable ? "Yes" : "No"),
                Gt.str("control port", hw.get("control port") != null ? hw.get("control port") : ""),
                Gt.str("serial number", hw.get("serial") != null ? hw.get("serial") : "")));
        else
            set(rq.store, jb, Gt.str("devices", devs.toArray(new String[0])));
        rq.store.remove(base(rq, "library") + "/" + hw.get("name"));
        set(rq.store, hw, Gt.attr("configured", Gt.val(true)), Gt.str("drives", drives.toArray(new String[0])));
    }

    /** A silo controller answers when its host is given and known (a storage node or the server). */
    static Result testSilo(Request rq) {
        // No connection to any controller is made in this stub: the test passes when each silo
        // host is the server or names an NSR Storage Node or NSR client resource, while a real
        // connectivity test contacts the silo controller itself.
        for (GtAttrList d : snodeData(rq)) {
            String host = Gt.first(d, "silo_host_name");
            if (host == null || host.trim().isEmpty())
                return fail("No silo controller given");
            if (!host.equals(server(rq)) && resource(rq, "NSR Storage Node", host) == null
                    && resource(rq, "NSR client", host) == null)
                return fail("Cannot reach silo controller " + host);
        }
        return Result.ok(Gt.obj(null, Gt.attrs(Gt.str("result", "connectivity succeeded"))));
    }

    /**
     * Configures (library_conf_type 1) or re-configures (0) one library with the drives given in
     * drive_data (their device paths).
     */
    static Result reconfigLibrary(Request rq) {
        String name = rq.str("library_name"), sn = rq.str("storage_node");
        int conf = integer(rq, "library_conf_type", 1);
        if (sn == null)
            sn = server(rq);
        // each drive's devices are {storage_node, device_name} lists: the paths ticked in the dialog
        List<String> drives = new ArrayList<>();
        GtAttr dd = rq.attr("drive_data");
        if (dd != null && dd.getValueList() != null)
            for (int i = 0; i < dd.getValueList().size(); i++) {
                GtAttr devs = dd.getValueList().valueAt(i).getAttrListValue().getAttr("devices");
                for (int k = 0; devs != null && devs.getValueList() != null && k < devs.getValueList().size(); k++) {
                    GtValue v = devs.getValueList().valueAt(k);
                    drives.add(v.getType() == 9
                        ? deviceName(rq, Gt.first(v.getAttrListValue(), "storage_node"),
                            Gt.first(v.getAttrListValue(), "device_name"))
                        : deviceName(rq, sn, Gt.text(v)));
                }
            }
        if (drives.isEmpty())
            return fail("Library " + name + ": no drive has a device path");
        if (conf == 1) {
            for (Store.Node n : below(rq, "hw"))
                if (hw(rq, "library", false, null, name).test(n)) {
                    configureDevices(rq, n, drives);
                    return Result.ok();
                }
            return fail("No unconfigured library " + name + " on " + sn);
        }
        Store.Node jb = resource(rq, "NSR jukebox", name);
        if (jb == null)
            return fail("No such library: " + name);
        List<String> devs = new ArrayList<>();
        for (String dn : drives) {
            devs.add(dn);
            if (resource(rq, "NSR device", dn) == null)
                createResource(rq, Gt.attrs(Gt.str("type", "NSR device"), Gt.str("name", dn),
                    Gt.str("media type", "LTO Ultrium"), Gt.str("enabled", "Yes"), Gt.str("volume name"),
                    Gt.str("comment", "configured in library " + name)));
        }
        set(rq.store, jb, Gt.str("devices", devs.toArray(new String[0])));
        Store.Node st = libraryState(rq, name);
        List<GtAttrList> devices = new ArrayList<>();
        for (String d : devs) {
            String vol = "";
            for (GtAttrList r : rows(st, "device_data"))
                if (cell(r, "device_name").equals(d))
                    vol = cell(r, "volume_name");
            devices.add(Gt.attrs(Gt.str("device_name", d), Gt.str("volume_name", vol)));
        }
        putRows(rq, st, "device_data", devices);
        return Result.ok();
    }

    // ------------------------------------------------------------------ volumes and save sets

    static Result getVolumes(Request rq) {
        List<GtObject> out = new ArrayList<>();
        for (Store.Node v : below(rq, "volume")) {
            GtObject o = row(v);
            o.getAttrList().addAttr(Gt.attr("saveset_count", Gt.val(savesetsOn(rq, v.get("name")).size())));
            out.add(o);
        }
        return Result.ok(out);
    }

    static List<Store.Node> savesetsOn(Request rq, String volume) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node s : below(rq, "saveset"))
            if (Gt.texts(s.attrs, "volumes").contains(volume))
                l.add(s);
        return l;
    }

    /** A save set row as the views read it; volume_name is the given volume or the original. */
    static GtObject savesetRow(Store.Node s, String volume) {
        GtObject o = s.toObject();
        GtAttrList a = o.getAttrList();
        List<String> vols = Gt.texts(s.attrs, "volumes");
        a.addAttr(Gt.str("volume_name", volume != null ? volume : vols.isEmpty() ? "" : vols.get(0)));
        a.addAttr(Gt.str("client", s.get("client_name")));
        a.addAttr(Gt.str("name", s.get("saveset_name")));
        a.addAttr(Gt.str("status", status(s)));
        return o;
    }

    static String status(Store.Node s) {
        String st = !bool(s.attrs, "recoverable") && !bool(s.attrs, "browsable") ? "recyc"
            : bool(s.attrs, "browsable") ? "brows" : "recov";
        if (bool(s.attrs, "aborted"))
            st = "abort";
        if (bool(s.attrs, "inprogress"))
            st = "inprog";
        return st + (bool(s.attrs, "suspect") ? " susp" : "");
    }

    static Result savesetsByVolume(Request rq) {
        String name = rq.str("name");
        if (volume(rq, name) == null)
            return fail("No such volume: " + name);
        List<GtObject> out = new ArrayList<>();
        for (Store.Node s : savesetsOn(rq, name))
            out.add(savesetRow(s, name));
        return Result.ok(out);
    }

    /** The save sets matching every given field (gst-protocol 2.12, get_savesets_by_query). */
    static Result savesetsByQuery(Request rq) {
        String client = rq.str("client"), vol = rq.str("name"), ssName = rq.str("saveset_name");
        String pool = rq.str("volume_pool"), idText = rq.str("saveset_id_as_string");
        String countOp = rq.str("count_op");
        int count = integer(rq, "count", -1), level = integer(rq, "level", 10), status = integer(rq, "status", 0);
        GtValue start = rq.attrs.getSingleValueForAttr("start_time"), end = rq.attrs.getSingleValueForAttr("end_time");
        if (vol != null && !vol.isEmpty() && volume(rq, vol) == null)
            return fail("No such volume: " + vol);
        List<GtObject> out = new ArrayList<>();
        for (Store.Node s : below(rq, "saveset")) {
            if (client != null && !client.isEmpty() && !client.equals(s.get("client_name")))
                continue;
            if (vol != null && !vol.isEmpty() && !Gt.texts(s.attrs, "volumes").contains(vol))
                continue;
            if (ssName != null && !ssName.isEmpty() && !ssName.equals(s.get("saveset_name")))
                continue;
            if (pool != null && !pool.isEmpty() && !pool.equals(s.get("volume_pool")))
                continue;
            if (idText != null && !idText.isEmpty() && !idText.equalsIgnoreCase(s.get("saveset_id_as_string")))
                continue;
            if (level != 10 && !String.valueOf(level).equals(levelNumber(s.get("level"))))
                continue;
            long t = timeOf(s.attrs.getSingleValueForAttr("save time"));
            if (start != null && end != null && (t < timeOf(start) || t > timeOf(end)))
                continue;
            if (count >= 0 && countOp != null) {
                int c = Gt.texts(s.attrs, "volumes").size();
                if (countOp.equals(">") && !(c > count) || countOp.equals("<") && !(c < count)
                        || countOp.equals("=") && c != count)
                    continue;
            }
            if (status != 0 && (statusBits(s) & status) == 0)
                continue;
            out.add(savesetRow(s, null));
        }
        return Result.ok(out);
    }

    static String levelNumber(String level) {
        return "full".equalsIgnoreCase(level) ? "0" : "incr".equalsIgnoreCase(level) ? "11" : level;
    }

    static long timeOf(GtValue v) {
        if (v == null)
            return 0;
        if (v.getType() == 10)
            return v.getTimeValue();
        try {
            return Long.parseLong(Gt.text(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int statusBits(Store.Node s) {
        int b = 0;
        if (bool(s.attrs, "browsable"))
            b |= 1;
        if (!bool(s.attrs, "browsable") && !bool(s.attrs, "recoverable"))
            b |= 2;
        if (bool(s.attrs, "scannedin"))
            b |= 4;
        if (bool(s.attrs, "recoverable") && !bool(s.attrs, "browsable"))
            b |= 8;
        if (bool(s.attrs, "inprogress"))
            b |= 16;
        if (bool(s.attrs, "aborted"))
            b |= 0x10000;
        if (bool(s.attrs, "suspect"))
            b |= 0x20000;
        return b;
    }

    /**
     * start_volume_operation: 1 set location; 2 change mode (1 appendable, 2 read only, 3
     * recyclable); 3 recycle policy (4 manual, 5 auto); 4 remove the file index entries of the
     * volume's save sets; 5 remove the volume's media entries; 6 save set status (8 normal,
     * 9 suspect).
     */
    static Result volumeOperation(Request rq) {
        Store.Node v = volumeById(rq, rq.attrs.getSingleValueForAttr("volume_id"));
        if (v == null)
            return fail("No such volume (unknown volume_id)");
        int op = integer(rq, "operation", 0), value = integer(rq, "operation_value", 0);
        boolean manual = bool(v.attrs, "recycle");
        String mode = v.get("mode") == null ? "appen " : v.get("mode");
        String base = mode.trim().split(" ")[0];
        switch (op) {
        case 1: {
            String loc = rq.str("location");
            set(rq.store, v, Gt.str("location", loc == null ? "" : loc));
            return Result.ok();
        }
        case 2:
            if (value == 1)
                set(rq.store, v, Gt.str("mode", "appen " + (manual ? "man" : "")), Gt.attr("read_only", Gt.val(false)));
            else if (value == 2)
                set(rq.store, v, Gt.attr("read_only", Gt.val(true)));
            else if (value == 3) {
                // its save sets stay in the client indexes until a cross check drops them
                set(rq.store, v, Gt.str("mode", "recyc " + (manual ? "man" : "")), Gt.attr("read_only", Gt.val(false)));
            } else
                return fail("Unknown volume mode " + value);
            return Result.ok();
        case 3:
            if (value != 4 && value != 5)
                return fail("Unknown recycle policy " + value);
            set(rq.store, v, Gt.attr("recycle", Gt.val(value == 4)),
                Gt.str("mode", base + " " + (value == 4 ? "man" : "")));
            return Result.ok();
        case 4:
            for (Store.Node s : savesetsOn(rq, v.get("name")))
                set(rq.store, s, Gt.attr("browsable", Gt.val(false)));
            return Result.ok();
        case 5:
            for (Store.Node dev : resources(rq, "NSR device", null))
                if (v.get("name").equals(dev.get("volume name")))
                    return fail("Volume " + v.get("name") + " is mounted in " + dev.get("name"));
            removeVolume(rq, v, true);
            return Result.ok();
        case 6: {
            GtValue id = rq.attrs.getSingleValueForAttr("saveset_id");
            for (Store.Node s : savesetsOn(rq, v.get("name")))
                if (sameId(s.attrs.getSingleValueForAttr("saveset_id"), id)) {
                    if (value != 8 && value != 9)
                        return fail("Unknown save set status " + value);
                    set(rq.store, s, Gt.attr("suspect", Gt.val(value == 9)));
                    return Result.ok();
                }
            return fail("Volume " + v.get("name") + " holds no such save set");
        }
        default:
            return fail("Unknown volume operation " + op);
        }
    }

    /** The appendable volume of a clone pool, or a new one labelled with the pool's next label. */
    static Result cloneTo(Request rq, List<Store.Node> savesets) {
        String pool = rq.str("volume_pool");
        if ("Automatic Selection".equals(pool))
            for (Store.Node c : resources(rq, "NSR pool", null))
                if (c.get("pool type") != null && c.get("pool type").endsWith("Clone")
                        && !"No".equals(c.get("enabled"))) {
                    pool = c.get("name");
                    break;
                }
        Store.Node p = resource(rq, "NSR pool", pool);
        if (p == null)
            return fail("No such media pool: " + pool);
        if (p.get("pool type") == null || !p.get("pool type").toLowerCase().contains("clone"))
            return fail("Pool " + pool + " is not a clone pool");
        Store.Node target = null;
        for (Store.Node v : below(rq, "volume"))
            if (target == null && pool.equals(v.get("volume_pool")) && !bool(v.attrs, "read_only")
                    && v.get("mode") != null && v.get("mode").startsWith("appen"))
                target = v;
        if (target == null) {
            String label = nextLabel(rq, pool);
            if (label == null)
                return fail("The label template of pool " + pool + " has no unused label left");
            target = label(rq, label, null, pool, false, server(rq), null);
        }
        for (Store.Node s : savesets) {
            List<String> vols = new ArrayList<>(Gt.texts(s.attrs, "volumes"));
            if (vols.contains(target.get("name")))
                return fail("Save set " + s.get("saveset_id_as_string") + " already has a copy on " + target.get("name"));
            vols.add(target.get("name"));
            set(rq.store, s, Gt.str("volumes", vols.toArray(new String[0])), Gt.attr("count", Gt.val(vols.size())));
        }
        set(rq.store, target, Gt.attr("used_num", Gt.val(savesetsOn(rq, target.get("name")).size())));
        // a manual clone job, as Show Manual Clone History (job_history "clone job") lists it
        String jobs = "/networker/" + server(rq) + "/job";
        int jobId = 900;
        for (Store.Node j : NetworkerFamily.children(rq.store, jobs, null))
            try {
                jobId = Math.max(jobId, Integer.parseInt(j.get("job id")));
            } catch (RuntimeException e) {
                // not a numbered job
            }
        String id = String.valueOf(jobId + 1);
        Store.Node job = rq.store.put(jobs + "/" + NetworkerFamily.nextIndex(rq.store, jobs), null, Gt.attrs(
            Gt.str("object_type", "nw_job"), Gt.str("job id", id), Gt.str("type", "clone job"),
            Gt.str("automatic", "False"), Gt.str("name", "clone to " + target.get("name")),
            Gt.str("client", savesets.get(0).get("client_name")), Gt.str("job state", "COMPLETED"),
            Gt.str("completion status", "succeeded"),
            Gt.str("message", savesets.size() + " save set(s) cloned to " + target.get("name") + " in pool " + pool)));
        NetworkerFamily.indication(rq.store, server(rq), id, "clone of " + savesets.size() + " save set(s) to "
            + target.get("name") + " completed");
        NetworkerFamily.log(rq.store, server(rq), "clone job " + id + ": " + savesets.size() + " save set(s) to "
            + target.get("name"));
        return Result.ok(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(job.path))), job.attrs.makeCopy()));
    }

    static Result volumeClone(Request rq) {
        GtAttr ids = rq.attr("volume_id");
        if (ids == null || !Gt.hasValues(ids))
            return fail("No volume to clone");
        List<Store.Node> ss = new ArrayList<>();
        for (int i = 0; i < ids.getValueList().size(); i++) {
            Store.Node v = volumeById(rq, ids.getValueList().valueAt(i));
            if (v == null)
                return fail("No such volume (unknown volume_id)");
            for (Store.Node s : savesetsOn(rq, v.get("name")))
                if (!ss.contains(s))
                    ss.add(s);
            if (savesetsOn(rq, v.get("name")).isEmpty())
                return fail("Volume " + v.get("name") + " holds no save sets to clone");
        }
        return cloneTo(rq, ss);
    }

    static Result savesetClone(Request rq) {
        GtAttr rows = rq.attr("saveset");
        if (rows == null || !Gt.hasValues(rows))
            return fail("No save set to clone");
        List<Store.Node> ss = new ArrayList<>();
        for (int i = 0; i < rows.getValueList().size(); i++) {
            GtValue r = rows.getValueList().valueAt(i);
            Store.Node found = null;
            for (Store.Node s : below(rq, "saveset"))
                if (r.getType() == 9 ? sameId(s.attrs.getSingleValueForAttr("saveset_id"),
                        r.getAttrListValue().getSingleValueForAttr("saveset_id"))
                        || s.get("saveset_id_as_string").equals(Gt.first(r.getAttrListValue(), "saveset_id_as_string"))
                        : s.get("saveset_id_as_string").equals(Gt.text(r)))
                    found = s;
            if (found == null)
                return fail("No such save set");
            ss.add(found);
        }
        return cloneTo(rq, ss);
    }

    // ------------------------------------------------------------------ client file indexes

    /** One row per client with save sets: its browsable save sets make up the file index. */
    static Result getIndexes(Request rq) {
        Map<String, long[]> idx = new LinkedHashMap<>();
        for (Store.Node c : resources(rq, "NSR client", null))
            idx.putIfAbsent(c.get("name"), new long[3]);
        for (Store.Node s : below(rq, "saveset")) {
            long[] a = idx.computeIfAbsent(s.get("client_name"), k -> new long[3]);
            if (bool(s.attrs, "browsable")) {
                a[0]++;
                a[1] += s.attrs.getSingleValueForAttr("files") != null ? integer(s, "files") : 0;
                a[2] += sizeKb(s.get("size"));
            }
        }
        List<GtObject> out = new ArrayList<>();
        for (Map.Entry<String, long[]> e : idx.entrySet())
            out.add(Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(base(rq, "index") + "/" + e.getKey()))), Gt.attrs(
                Gt.str("object_type", "nw_index"), Gt.str("client_name", e.getKey()),
                Gt.attr("saveset_count", Gt.val((int)e.getValue()[0])),
                Gt.attr("files", Gt.val((int)e.getValue()[1])),
                Gt.str("size", e.getValue()[2] + " KB"))));
        return Result.ok(out);
    }

    static int integer(Store.Node n, String name) {
        GtValue v = n.attrs.getSingleValueForAttr(name);
        if (v == null)
            return 0;
        if (v.getType() == 1)
            return v.getIntValue();
        try {
            return Integer.parseInt(Gt.text(v).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long sizeKb(String size) {
        if (size == null)
            return 0;
        String[] p = size.trim().split(" ");
        try {
            double d = Double.parseDouble(p[0]);
            String u = p.length > 1 ? p[1].toUpperCase() : "KB";
            return (long)(u.startsWith("G") ? d * 1024 * 1024 : u.startsWith("M") ? d * 1024 : d);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static List<Store.Node> indexed(Request rq, String client, String ssName) {
        List<Store.Node> l = new ArrayList<>();
        for (Store.Node s : below(rq, "saveset"))
            if (client.equals(s.get("client_name")) && bool(s.attrs, "browsable")
                    && (ssName == null || ssName.equals(s.get("saveset_name"))))
                l.add(s);
        l.sort((a, b) -> Long.compare(timeOf(a.attrs.getSingleValueForAttr("save time")),
            timeOf(b.attrs.getSingleValueForAttr("save time"))));
        return l;
    }

    static boolean knownClient(Request rq, String client) {
        if (client == null)
            return false;
        if (resource(rq, "NSR client", client) != null)
            return true;
        for (Store.Node s : below(rq, "saveset"))
            if (client.equals(s.get("client_name")))
                return true;
        return false;
    }

    /** Per save set name of a client's index: number of save sets, cycles (full backups), oldest. */
    static Result savesetSummaries(Request rq) {
        String client = rq.str("client_name");
        if (!knownClient(rq, client))
            return fail("No such client: " + client);
        Map<String, List<Store.Node>> by = new LinkedHashMap<>();
        for (Store.Node s : indexed(rq, client, null))
            by.computeIfAbsent(s.get("saveset_name"), k -> new ArrayList<>()).add(s);
        List<GtObject> out = new ArrayList<>();
        for (Map.Entry<String, List<Store.Node>> e : by.entrySet()) {
            int cycles = 0;
            long kb = 0;
            for (Store.Node s : e.getValue()) {
                if ("full".equalsIgnoreCase(s.get("level")))
                    cycles++;
                kb += sizeKb(s.get("size"));
            }
            out.add(Gt.obj(null, Gt.attrs(Gt.str("object_type", "nw_index_saveset"),
                Gt.str("saveset_name", e.getKey()), Gt.attr("saveset_count", Gt.val(e.getValue().size())),
                Gt.attr("cycles", Gt.val(cycles)), Gt.str("size", kb + " KB"),
                Gt.attr("oldest", e.getValue().get(0).attrs.getSingleValueForAttr("save time").makeCopy()))));
        }
        return Result.ok(out);
    }

    static Result savesetsByClient(Request rq) {
        String client = rq.str("client_name");
        if (!knownClient(rq, client))
            return fail("No such client: " + client);
        List<GtObject> out = new ArrayList<>();
        for (Store.Node s : indexed(rq, client, rq.str("saveset_name")))
            out.add(savesetRow(s, null));
        return Result.ok(out);
    }

    /**
     * start_index_operation: 1 cross check (drops index entries of save sets whose volumes are
     * gone or recyclable); 3 remove the oldest cycle of a save set name (the oldest full and the
     * save sets after it up to the next full).
     */
    static Result indexOperation(Request rq) {
        String client = rq.str("client_name");
        if (!knownClient(rq, client))
            return fail("No such client: " + client);
        int op = integer(rq, "operation", 0);
        if (op == 1) {
            for (Store.Node s : indexed(rq, client, null)) {
                boolean live = false;
                for (String v : Gt.texts(s.attrs, "volumes")) {
                    Store.Node vol = volume(rq, v);
                    if (vol != null && !vol.get("mode").startsWith("recyc"))
                        live = true;
                }
                if (!live)
                    set(rq.store, s, Gt.attr("browsable", Gt.val(false)));
            }
            return Result.ok();
        }
        if (op == 3) {
            String ssName = rq.str("saveset_name");
            List<Store.Node> l = indexed(rq, client, ssName);
            if (l.isEmpty())
                return fail("Client " + client + " has no index entries for " + ssName);
            int fulls = 0;
            for (Store.Node s : l)
                if ("full".equalsIgnoreCase(s.get("level")))
                    fulls++;
            if (fulls < 2)
                return fail("Save set " + ssName + " of " + client + " has only one cycle; it cannot be removed");
            boolean seenFull = false;
            for (Store.Node s : l) {
                if ("full".equalsIgnoreCase(s.get("level"))) {
                    if (seenFull)
                        break;
                    seenFull = true;
                }
                set(rq.store, s, Gt.attr("browsable", Gt.val(false)));
            }
            return Result.ok();
        }
        return fail("Unknown index operation " + op);
    }

    private NetworkerMediaFamily() {
    }
}
