/*
 * Builds a display meta with one RadioButton component over two domain values plus the nullok
 * flag. It shows an object whose mode is "Read Only" in a GtObjectPanel without a provider and
 * checks that clicking the selected button clears the choice. Everything runs inside invokeAndWait
 * so the panel is built and clicked on the event thread.
 */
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
        GtAttr mode = TableGtAttrDisplayTest.component("mode", "Mode", "RadioButton");
        // The component's settings are the attribute list held as the first value of the
        // attribute, so domain and flags are added there.
        GtAttrList info = mode.getValueList().getFirstValue().getAttrListValue();
        info.addAttr(TableGtAttrDisplayTest.strings("domain", "Appendable", "Read Only"));
        info.addAttr(TableGtAttrDisplayTest.strings("flags", "nullok"));
        GtAttrList comps = new GtAttrList();
        comps.addAttr(mode);
        GtObject meta = TableGtAttrDisplayTest.displayMeta(comps);
        GtObject value = new GtObject();
        value.addAttr(new GtAttr("mode", new GtValue("Read Only")));
        SwingUtilities.invokeAndWait(() -> {
            GtObjectPanel panel = new GtObjectPanel(meta, null, null);
            panel.displayObject(value);
            // Buttons are found in layout order; the test expects domain order, so index 1 is
            // "Read Only".
            JRadioButton readOnly = TableGtAttrDisplayTest.find(panel, JRadioButton.class, new ArrayList<>()).get(1);
            assertTrue(readOnly.isSelected());
            readOnly.doClick();
            assertFalse(readOnly.isSelected());
        });
    }
}
