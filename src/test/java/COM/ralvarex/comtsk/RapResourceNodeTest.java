/*
 * Checks two behaviours of RapResourceNode through a small subclass that exposes its protected
 * processResult and generateResnum. The helpers build nested GtAttrList trees and a display
 * description (otd) with tab names and one tab's components, which processResult reads to decide
 * how each edited attribute is converted. The first test shows that a boolean becomes its domain
 * string, an integer becomes decimal text, a string flagged echombt gains an extra "<name> MBT"
 * attribute, and object_type is dropped. The second shows that resnum is the resource identifier
 * with its parenthesised suffix removed.
 */
package COM.ralvarex.comtsk;

import static org.junit.Assert.*;

import COM.ralvarex.comtsk.rap.RapResourceNode;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.util.MBT;

import org.junit.Test;

/** The rules every RAP resource editor (J38 licences, the nwadmin resources) rests on. */
public class RapResourceNodeTest {

    /** A resource node as a subclass sees it. */
    static class Node extends RapResourceNode {
        /**
         * Fixed program number and version, which the subclass must supply; no test asserts on
         * them.
         */
        protected String getRapProgramNumber() {
            return "390115";
        }

        protected String getRapProgramVersion() {
            return "1";
        }

        /**
         * These wrappers let the tests in this package call the protected methods directly.
         */
        void result(GtObject resource, GtObject meta) {
            processResult(resource, meta);
        }

        void resnum(GtObjectList l) {
            generateResnum(l);
        }
    }

    static GtAttrList list(GtAttr... attrs) {
        GtAttrList l = new GtAttrList();
        for (GtAttr a : attrs)
            l.addAttr(a);
        return l;
    }

    static GtAttr attr(String name, GtAttrList value) {
        return new GtAttr(name, new GtValue(value));
    }

    /**
     * Builds a type-6 attribute with one GtValue per string; the assertions below expect every
     * converted value to come back with this same type 6.
     */
    static GtAttr strings(String name, String... values) {
        GtAttr a = new GtAttr(name, 6);
        for (String v : values)
            a.addValue(new GtValue(v));
        return a;
    }

    /** A tabbed RAP otd holding these components on one tab. */
    static GtObject otd(GtAttr... components) {
        // The components list sits inside a tab named General, the tab list goes in a type-9
        // "components" attribute, and tab_names lists the same tab name.
        GtAttrList tab = list(attr("General", list(attr("components", list(components)))));
        GtAttr tabs = new GtAttr("components", 9);
        tabs.addValue(new GtValue(tab));
        GtObject meta = new GtObject();
        meta.addAttr(attr("display_desc", list(attr("attribute_display", list(strings("tab_names", "General"), tabs)))));
        return meta;
    }

    @Test
    public void editedValuesAreSentAsTheStringsTheResourceServerStores() {
        GtObject meta = otd(
            attr("enabled", list(strings("control", "CheckBox"), strings("type", "boolean"), strings("domain", "Yes", "No"))),
            attr("count", list(strings("control", "Integer"), strings("type", "int"))),
            attr("comment", list(strings("control", "SingleText"), strings("type", "string"), strings("flags", "echombt"))));
        GtObject resource = new GtObject();
        resource.addAttr(strings("object_type", "GLM license"));
        // With domain Yes, No, the value false is expected to become "No", the second domain
        // entry, as asserted below.
        resource.addAttr(new GtAttr("enabled", new GtValue(false)));
        resource.addAttr(new GtAttr("count", new GtValue(12)));
        resource.addAttr(strings("comment", "spare"));

        new Node().result(resource, meta);

        GtAttrList al = resource.getAttrList();
        // object_type is removed from the result, not converted.
        assertNull(al.getAttr("object_type"));
        assertEquals(6, al.getAttr("enabled").getType());
        assertEquals("No", al.getSingleValueForAttr("enabled").getStringValue());
        assertEquals(6, al.getAttr("count").getType());
        assertEquals("12", al.getSingleValueForAttr("count").getStringValue());
        // Because comment is flagged echombt, it gains a companion attribute "comment MBT" that
        // holds MBT.mbstombts of its value.
        assertEquals(MBT.mbstombts("spare"), al.getSingleValueForAttr("comment MBT").getStringValue());
    }

    @Test
    public void theResourceNumberIsTheIdentifierBeforeItsSequence() {
        GtObjectList l = new GtObjectList();
        GtObject r = new GtObject();
        // The "(3)" suffix is stripped, so "42.0.0.0.0.0.0.0.0.0.0(3)" yields the resnum
        // "42.0.0.0.0.0.0.0.0.0.0".
        r.addAttr(strings("resource identifier", "42.0.0.0.0.0.0.0.0.0.0(3)"));
        l.addObject(r);
        new Node().resnum(l);
        assertEquals("42.0.0.0.0.0.0.0.0.0.0", r.getAttrList().getSingleValueForAttr("resnum").getStringValue());
    }
}
