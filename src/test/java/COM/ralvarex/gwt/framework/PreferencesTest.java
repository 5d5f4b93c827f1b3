/*
 * Writes preferences and a server time zone through a direct session to a freshly started server.
 * It then launches the console on that port and checks that they are in force at login: last task,
 * window size, label font and default time zone. Next it changes the font through the User
 * Preferences dialog and closes the window with exit trapped. Finally it reads the preferences
 * back in a new session to confirm they were stored on close. Console.port must be set before
 * Console.session so the session reaches the fresh server.
 */
package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtValue;

import java.awt.Font;
import java.util.TimeZone;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;
import testsupport.Console;
import testsupport.GstStub;

/** J11 (and the last task of J10, the server's time zone of J1): what is stored is in force at login; changes are saved at the end. */
public class PreferencesTest {
    /**
     * Preference names are full paths. Font settings are kept under the first prefix and console
     * window settings under the second, and they are read back under the same keys.
     */
    static final String ALL = "/product/legato/ALL/gwt/", CONSOLE = "/product/legato/gconsole/gwt/";

    @After
    public void release() {
        Console.releaseExit();
    }

    @Test
    public void storedPreferencesAndTheServerZoneApplyAtLoginAndChangesAreStoredWhenTheWindowCloses() throws Exception {
        // A fresh server keeps preferences stored by other tests from affecting this one.
        int port = GstStub.startFresh();
        Console.port = port;
        GtSession s = Console.session("operator", "operator");
        // Added to what the user has stored (the Getting Started page on).
        GtAttrList prefs = s.getPreferences();
        prefs.addAttr(new GtAttr(ALL + "pref_font_family", new GtValue("Serif")));
        prefs.addAttr(new GtAttr(ALL + "pref_font_size", new GtValue(14)));
        prefs.addAttr(new GtAttr(ALL + "pref_font_bold", new GtValue(true)));
        prefs.addAttr(new GtAttr(CONSOLE + "Retain_Window_Sizes", new GtValue(true)));
        // window_size holds three values: 0, 900, 650. Login expects width 900 and height 650, and
        // the stored check reads valueAt(1) as 900, so the width is at index 1 and the height at
        // index 2.
        GtAttr size = new GtAttr(CONSOLE + "window_size", new GtValue(0));
        size.addValue(new GtValue(900));
        size.addValue(new GtValue(650));
        prefs.addAttr(size);
        prefs.addAttr(new GtAttr(CONSOLE + "last_task", new GtValue("Reports")));
        GtObject payload = new GtObject();
        payload.addAttr(new GtAttr("preferences", new GtValue(prefs)));
        // A result code of 1 is what a successful store returns here.
        assertEquals(1, s.sendmsg_sync("gwt/store_preferences", payload).resultCode);
        // The server runs in India (UTC+5:30, no daylight saving time).
        GtObject settings = new GtObject();
        // The modify message names its target through an id meta attribute that refers to
        // /sys/generic.
        settings.addMetaAttr(new GtAttr("id", GtValue.createGtValueRef("/sys/generic")));
        settings.addAttr(new GtAttr("timezone", new GtValue("Asia/Kolkata")));
        assertEquals(1, s.sendmsg_sync("psm/modify", settings).resultCode);
        s.disconnect();

        Console.launchOn(port);
        Console.login("operator", "operator");
        JFrame frame = Console.enter();
        LMainWindow window = Console.find(frame, LMainWindow.class, w -> true);
        assertEquals("Reports", window.currentPanel.taskName);
        assertEquals(900, frame.getWidth());
        assertEquals(650, frame.getHeight());
        Font f = UIManager.getFont("Label.font");
        assertEquals("Serif", f.getFamily());
        assertEquals(14, f.getSize());
        assertTrue(f.isBold());
        // The console shows times in the server's zone.
        assertEquals(19800000, TimeZone.getDefault().getRawOffset());
        assertFalse(TimeZone.getDefault().useDaylightTime());

        // View > User Preferences: size 12, not bold; the Getting Started option stays on.
        Console.menu(frame, "View", "User Preferences");
        JDialog dialog = Console.dialog("User Preferences");
        Console.onEdt(() -> {
            // The size combo box is found by its current selection of "14" and then set to "12".
            Console.find(dialog, JComboBox.class, c -> "14".equals(String.valueOf(c.getSelectedItem()))).setSelectedItem("12");
            return null;
        });
        Console.onEdt(() -> {
            // The first showing check box is clicked; the wait below only passes if that box
            // turned bold off.
            Console.find(dialog, JCheckBox.class, c -> c.isShowing()).doClick();
            return null;
        });
        Console.clickAndWaitClosed(dialog, "OK");
        // The new font reaches UIManager asynchronously, so the test polls for it; the family must
        // stay Serif.
        Console.waitFor(() -> UIManager.getFont("Label.font").getSize() == 12 && !UIManager.getFont("Label.font").isBold());
        assertEquals("Serif", UIManager.getFont("Label.font").getFamily());

        // Closing the window stores the preferences; the next login reads them.
        Console.trapExit();
        Console.menu(frame, "File", "Close");
        assertEquals(Integer.valueOf(0), Console.waitFor(() -> Console.exitStatus));
        s = Console.session("operator", "operator");
        GtAttrList stored = s.getPreferences();
        assertEquals(12, stored.getSingleValueForAttr(ALL + "pref_font_size").getIntValue());
        assertFalse(stored.getSingleValueForAttr(ALL + "pref_font_bold").getBooleanValue());
        assertEquals("Reports", stored.getSingleValueForAttr(CONSOLE + "last_task").getStringValue());
        // Index 1 of window_size is the width, still 900 as stored before login.
        assertEquals(900, stored.getValueListForAttr(CONSOLE + "window_size").valueAt(1).getIntValue());
        // Show_Getting_Started was never written by this test, so true must come from the user's
        // earlier store and survive both the dialog and the save.
        assertTrue(stored.getSingleValueForAttr(CONSOLE + "Show_Getting_Started").getBooleanValue());
        s.disconnect();
    }
}
