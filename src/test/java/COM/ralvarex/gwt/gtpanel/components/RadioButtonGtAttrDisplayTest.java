package COM.ralvarex.gwt.gtpanel.components;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import java.util.ArrayList;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Radio buttons built from a display meta the way GtObjectPanel builds a dialog's choices. */
public class RadioButtonGtAttrDisplayTest {
    @Test
    public void withNullokClickingTheChosenButtonClearsTheChoice() throws Exception {
        GtAttrList mode = new GtAttrList();
        mode.addAttr(new GtAttr("control", new GtValue("RadioButton")));
        mode.addAttr(new GtAttr("type", new GtValue("string")));
        mode.addAttr(TableGtAttrDisplayTest.strings("domain", "Appendable", "Read Only"));
        mode.addAttr(TableGtAttrDisplayTest.strings("flags", "nullok"));
        GtAttrList comps = new GtAttrList();
        comps.addAttr(new GtAttr("mode", new GtValue(mode)));
        GtAttrList ad = new GtAttrList();
        ad.addAttr(new GtAttr("components", new GtValue(comps)));
        GtAttrList dd = new GtAttrList();
        dd.addAttr(new GtAttr("attribute_display", new GtValue(ad)));
        GtObject meta = new GtObject();
        meta.addAttr(new GtAttr("display_desc", new GtValue(dd)));
        GtObject value = new GtObject();
        value.addAttr(new GtAttr("mode", new GtValue("Read Only")));
        SwingUtilities.invokeAndWait(() -> {
            GtObjectPanel panel = new GtObjectPanel(meta, null, null);
            panel.displayObject(value);
            JRadioButton readOnly = TableGtAttrDisplayTest.find(panel, JRadioButton.class, new ArrayList<>()).get(1);
            assertTrue(readOnly.isSelected());
            readOnly.doClick();
            assertFalse(readOnly.isSelected());
        });
    }
}
