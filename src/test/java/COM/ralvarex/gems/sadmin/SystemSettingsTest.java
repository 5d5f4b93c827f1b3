/*
 * Checks two Setup dialogs against the server. System Options accepts a polling interval only
 * between 5 and 3600 seconds, and the stored value is read back by reopening the dialog and by the
 * General System Preferences dialog. Set Database Backup Server is checked through a direct
 * generic/get_dbbkp_server message. Both tests share one console opened as the administrator in
 * start(), and field reads text fields by position, waiting until enough of them are shown.
 */
package COM.ralvarex.gems.sadmin;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J35 system options, J36 database backup server, J17 general system preferences. */
public class SystemSettingsTest extends ConsoleTaskTest {

    @BeforeClass
    public static void start() throws Exception {
        open("administrator", "Setup");
    }

    @Test
    public void systemOptionsAreCheckedStoredAndShownByTheGeneralPreferences() throws Exception {
        NavigationNode users = select("Users");
        menu("Setup", "System Options");
        JDialog d = Console.dialog("System Options");
        assertEquals("30", field(d, 0));
        type(d, "Polling interval (seconds)", "2");
        Console.click(d, "OK");
        // 2 lies below the 5..3600 range, so OK gives an error and the dialog stays open for the
        // next value.
        error("Polling interval (seconds) must be between 5 and 3600");
        type(d, "Polling interval (seconds)", "45");
        Console.click(d, "OK");
        JDialog m = Console.dialog("Message");
        assertTrue(Console.text(m), Console.text(m).contains("You have updated polling_interval"));
        Console.clickAndWaitClosed(m, "OK");
        // Once the confirmation message is closed the options dialog closes too; this wait keeps
        // the reopen below from finding the old dialog.
        Console.waitFor(() -> !d.isShowing());

        menu("Setup", "System Options");
        JDialog again = Console.dialog("System Options");
        assertEquals("45", field(again, 0));
        Console.clickAndWaitClosed(again, "Cancel");

        // The general preferences come from a task-bar action definition; it is made as the
        // window makes those (LMainWindow.createAction) and shows the stored interval.
        BasicAction prefs = (BasicAction)Class.forName("COM.ralvarex.comtsk.actions.GeneralSystemPrefsAction")
            .getDeclaredConstructor().newInstance();
        // The action, built by class name through its no-argument constructor, is given the Users
        // node's service provider so it reads from the same server as the console.
        prefs.setServiceProvider(users.getServiceProvider());
        // actionPerformed runs later on the event thread, leaving the test thread free to wait for
        // the dialog it opens.
        SwingUtilities.invokeLater(() -> prefs.actionPerformed(new java.awt.event.ActionEvent(frame, java.awt.event.ActionEvent.ACTION_PERFORMED, "General System Preferences")));
        JDialog g = Console.dialog("General System Preferences");
        assertTrue(Console.text(g), Console.text(g).contains("every 45 seconds"));
        Console.clickAndWaitClosed(g, "Cancel");
    }

    @Test
    public void theDatabaseBackupServerIsStoredWithoutAClientWhenNoResourceIsCreated() throws Exception {
        select("Users");
        menu("Setup", "Set Database Backup Server");
        JDialog d = Console.dialog("Set Database Backup Server");
        assertEquals("localhost", field(d, 0));
        type(d, "Database backup server", "backup2");
        // The first showing checkbox is clicked on the event thread; after that the server must
        // report create_res as false, as checked below.
        JCheckBox create = Console.waitFor(() -> Console.onEdt(() -> Console.find(d, JCheckBox.class, b -> b.isShowing())));
        Console.onEdt(() -> {
            create.doClick();
            return null;
        });
        // Without a client resource the client name is cleared and read only.
        Console.waitFor(() -> "".equals(field(d, 1)));
        Console.clickAndWaitClosed(d, "OK");

        // The stored settings are read straight from the server: the new host, create_res false,
        // and no client attribute at all.
        GtObjectList l = send("generic/get_dbbkp_server", new GtObject());
        assertEquals("backup2", l.objectAt(0).getAttrList().getSingleValueForAttr("nmc_db_bkp_server").getStringValue());
        assertFalse(l.objectAt(0).getAttrList().getSingleValueForAttr("nmc_db_create_res").getBooleanValue());
        assertNull(l.objectAt(0).getAttrList().getSingleValueForAttr("nmc_db_bkp_client"));

        menu("Setup", "Set Database Backup Server");
        JDialog again = Console.dialog("Set Database Backup Server");
        assertEquals("backup2", field(again, 0));
        Console.clickAndWaitClosed(again, "Cancel");
    }

    /** The text of the dialog's i-th showing text field. */
    static String field(JDialog d, int i) throws Exception {
        // Console.waitFor retries while the lambda gives null, so asking for index i waits until
        // at least i+1 fields are showing; for example, field(d, 1) waits for two.
        return Console.waitFor(() -> Console.onEdt(() -> {
            java.util.List<JTextField> f = Console.findAll(d, JTextField.class, x -> x.isShowing());
            return f.size() > i ? f.get(i).getText() : null;
        }));
    }
}
