// Part of the stand-in GST server for development and tests: users, login check and preferences.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtProtocol;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.util.SHA1;

/**
 * Users live at /sys/users/<name> (object_type "user", name, full_name, password kept in the
 * store only, preferences type 9). acm/login itself is answered by Connection, which holds the
 * nonce and the credential; the acm/* messages of the user administration belong here.
 */
final class AcmFamily {
    static final String USERS = "/sys/users/";

    static Store.Node user(Store store, String name) {
        return name == null ? null : store.get(USERS + name);
    }

    /** response == hex(SHA1(nonce || SHA1(ascii password))), ignoring case (gst-protocol 1.7). */
    static boolean passwordMatches(Store.Node user, byte[] nonce, String response) {
        String password = user.get("password");
        if (password == null || response == null)
            return false;
        SHA1 digest = new SHA1();
        digest.init();
        digest.updateASCII(password);
        digest.finish();
        SHA1 expected = new SHA1();
        expected.init();
        expected.update(nonce);
        expected.update(digest.digestBits);
        expected.finish();
        return expected.toString().equalsIgnoreCase(response);
    }

    /** The acm/login reply: object_type "user", name, full_name and the stored preferences. */
    static GtObject loginReply(Store store, String name) {
        Store.Node u = user(store, name);
        return Gt.obj(Gt.attrs(Gt.attr("id", Gt.ref(u.path))), Gt.attrs(
            Gt.str("object_type", "user"),
            Gt.str("name", name),
            Gt.str("full_name", u.get("full_name") != null ? u.get("full_name") : name),
            preferences(u)));
    }

    /** The user's preferences attribute: one type-9 value, an empty list when nothing is stored. */
    static GtAttr preferences(Store.Node u) {
        GtAttr stored = u != null ? u.attrs.getAttr("preferences") : null;
        if (stored != null && stored.getType() == GtProtocol.TYPE_ATTR_LIST && Gt.hasValues(stored))
            return stored.makeCopy();
        return Gt.attr("preferences", new GtValue(new GtAttrList()));
    }

    private AcmFamily() {
    }
}
