// Part of the stand-in GST server for development and tests: small builders and readers for Gt* data.
package gststub;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;

import java.util.ArrayList;
import java.util.List;

/** Shorthands over the project's GtObject / GtAttrList / GtAttr / GtValue classes. */
final class Gt {
    static GtValue val(int i) {
        return new GtValue(i);
    }

    static GtValue val(boolean b) {
        return new GtValue(b);
    }

    static GtValue val(String s) {
        return new GtValue(s);
    }

    static GtValue time(long seconds) {
        return GtValue.createGtValueTime(seconds);
    }

    /** A ref of kind 2 (path plus NUL on the wire). */
    static GtValue ref(String path) {
        return GtValue.createGtValueRef(path);
    }

    static GtValue list(GtAttr... attrs) {
        return new GtValue(attrs(attrs));
    }

    static GtValue list(GtAttrList al) {
        return new GtValue(al);
    }

    /** An attribute holding the given values; its type is the first value's. */
    static GtAttr attr(String name, GtValue... values) {
        GtAttr a = new GtAttr(name);
        for (GtValue v : values)
            a.addValue(v);
        return a;
    }

    /** An attribute of the given type without values (legal on the wire). */
    static GtAttr none(String name, int type) {
        return new GtAttr(name, type);
    }

    static GtAttr str(String name, String... values) {
        GtAttr a = new GtAttr(name, 6);
        for (String v : values)
            a.addValue(new GtValue(v));
        return a;
    }

    static GtAttrList attrs(GtAttr... attrs) {
        GtAttrList l = new GtAttrList();
        for (GtAttr a : attrs)
            l.addAttr(a);
        return l;
    }

    /** An object; null lists become empty lists so the object is always complete. */
    static GtObject obj(GtAttrList meta, GtAttrList attrs) {
        GtObject o = new GtObject();
        o.setMetaAttrList(meta != null ? meta : new GtAttrList());
        o.setAttrList(attrs != null ? attrs : new GtAttrList());
        return o;
    }

    /** A value as text: refs lose their trailing NUL, so they read as plain paths. */
    static String text(GtValue v) {
        String s = v.toString();
        if (v.getType() == 8 && s != null && s.endsWith("\0"))
            s = s.substring(0, s.length() - 1);
        return s;
    }

    static List<String> texts(GtAttr a) {
        List<String> l = new ArrayList<>();
        GtValueList vl = a != null ? a.getValueList() : null;
        if (vl != null)
            for (int i = 0; i < vl.size(); i++)
                l.add(text(vl.valueAt(i)));
        return l;
    }

    static List<String> texts(GtAttrList al, String name) {
        return texts(al != null ? al.getAttr(name) : null);
    }

    /** The first value of an attribute as text, or null. */
    static String first(GtAttrList al, String name) {
        GtValue v = al != null ? al.getSingleValueForAttr(name) : null;
        return v != null ? text(v) : null;
    }

    static boolean hasValues(GtAttr a) {
        return a.getValueList() != null && a.getValueList().size() > 0;
    }

    /** Merges src into dst: same-named attributes are replaced, the rest appended (deep copies). */
    static void merge(GtAttrList dst, GtAttrList src) {
        if (src != null)
            for (int i = 0; i < src.size(); i++)
                dst.addAttr(((GtAttr)src.elementAt(i)).makeCopy());
    }

    private Gt() {
    }
}
