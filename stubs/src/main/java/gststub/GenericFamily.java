// Part of the stand-in GST server for development and tests: generic/* console server settings.
package gststub;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Server settings live on one node, /sys/generic (initial_launch, license_agree_initial_launch,
 * optional timezone id). Product descriptions are the nodes with object_type "product_info".
 * A get returns what the matching set stored.
 */
final class GenericFamily {
    static final String SETTINGS = "/sys/generic";
    static final String[] LAUNCH_FLAGS = {"license_agree_initial_launch", "initial_launch"};

    static void register(Dispatcher d) {
        d.on("generic/get_timezone_info", GenericFamily::timezoneInfo);
        d.on("generic/get_product_info", GenericFamily::productInfo);
        d.on("generic/get_initial_launch", rq -> initialLaunch(rq, "generic/get_initial_launch"));
        d.on("generic/set_initial_launch", GenericFamily::setInitialLaunch);
    }

    static Store.Node settings(Store store) {
        Store.Node n = store.get(SETTINGS);
        return n != null ? n : store.put(SETTINGS, null, Gt.attrs(Gt.str("object_type", "generic"),
            Gt.str("name", "generic")));
    }

    /** The server's zone: the settings' "timezone" id if seeded, else this machine's. */
    static Result timezoneInfo(Request rq) {
        String id = settings(rq.store).get("timezone");
        TimeZone tz = id != null ? TimeZone.getTimeZone(id) : TimeZone.getDefault();
        long now = System.currentTimeMillis();
        return Result.ok(Gt.obj(null, Gt.attrs(
            Gt.str("object_type", "timezone_info"),
            Gt.attr("current_time", Gt.time(now / 1000)),
            Gt.attr("timezone_offset", Gt.time(tz.getRawOffset() / 1000)),
            Gt.attr("is_dst", Gt.val(tz.inDaylightTime(new Date(now)))),
            Gt.attr("DST_observed", Gt.val(tz.useDaylightTime())),
            Gt.str("timezone", tz.getID()))));
    }

    static Result productInfo(Request rq) {
        List<GtObject> products = rq.store.fetch(n -> "product_info".equals(n.get("object_type")));
        return Result.ok(products);
    }

    /** Both launch flags as stored; a flag never set reads "" so the client runs its first-launch step. */
    static Result initialLaunch(Request rq, String objectType) {
        Store.Node s = settings(rq.store);
        GtAttrList al = Gt.attrs(Gt.str("object_type", objectType));
        for (String flag : LAUNCH_FLAGS)
            al.addAttr(Gt.str(flag, s.get(flag) != null ? s.get(flag) : ""));
        return Result.ok(Gt.obj(null, al));
    }

    static Result setInitialLaunch(Request rq) {
        GtAttrList changes = new GtAttrList();
        for (String flag : LAUNCH_FLAGS)
            if (rq.str(flag) != null)
                changes.addAttr(Gt.str(flag, rq.str(flag)));
        rq.store.merge(settings(rq.store).path, changes, null);
        GstStubServer.log("set_initial_launch: " + changes.getAsString().trim().replace('\n', ' '));
        return initialLaunch(rq, "generic/set_initial_launch");
    }

    private GenericFamily() {
    }
}
