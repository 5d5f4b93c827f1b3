/*
 * Runs the console as the administrator on a first start. The licence dialog is accepted, then the
 * configuration wizard is walked through its pages. On the way a Cancel is taken back and a
 * password mismatch is refused, and Finish sets a new password and a backup server. The result is
 * checked in the main window's tree and by logging in with the new password and reading the launch
 * flags. fits checks that a page needs no scroll bars, and type fills password fields on the event
 * thread.
 */
package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtSession;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JScrollBar;
import javax.swing.JTextArea;

import org.junit.Test;
import testsupport.Console;

/** J18: on a fresh server the administrator accepts the licence and runs the configuration wizard. */
public class FirstStartTest {
    @Test
    public void theLicenceAndTheWizardRunOnceAndTheWizardAppliesItsPages() throws Exception {
        Console.launch();
        Console.login("administrator", "administrator");

        // The licence dialog is found by its Accept button rather than by a title, and its text is
        // then awaited until the agreement shows.
        JDialog licence = Console.waitFor(() -> Console.visibleDialog(d -> Console.hasButton(d, "Accept")));
        Console.waitFor(() -> Console.text(licence).contains("License Agreement"));
        Console.clickAndWaitClosed(licence, "Accept");

        JDialog wizard = Console.dialog("Configuration Wizard");
        assertTrue(Console.text(wizard).contains("Welcome"));
        // On the first start, Cancel asks first; No keeps the wizard.
        Console.click(wizard, "Cancel");
        Console.clickAndWaitClosed(Console.dialog("Question"), "No");
        assertTrue(wizard.isShowing());
        Console.click(wizard, "Next >");
        Console.waitFor(() -> Console.text(wizard).contains("Administrator Password"));
        fits(wizard);
        // The first two showing password fields take the password and its confirmation; they are
        // set directly, and the same fields are used again after the error.
        List<JPasswordField> fields = Console.onEdt(() -> Console.findAll(wizard, JPasswordField.class, f -> f.isShowing()));
        type(fields.get(0), "secret1");
        type(fields.get(1), "secret2");

        // Different passwords are refused and the wizard stays on the page.
        Console.click(wizard, "Next >");
        JDialog error = Console.dialog("Error");
        assertTrue(Console.text(error).contains("Passwords entered do not match"));
        Console.clickAndWaitClosed(error, "OK");
        assertTrue(Console.text(wizard).contains("Administrator Password"));

        type(fields.get(1), "secret1");
        Console.click(wizard, "Next >");
        Console.waitFor(() -> Console.text(wizard).contains("License Manager"));
        Console.click(wizard, "Next >");
        Console.waitFor(() -> Console.text(wizard).contains("Database Backup Server"));
        fits(wizard);
        Console.click(wizard, "Next >");
        Console.waitFor(() -> Console.text(wizard).contains("Backup Servers"));
        fits(wizard);
        // The editable text area on the Backup Servers page takes the server names; backup7 is
        // what the tree is searched for after Finish.
        JTextArea hosts = Console.onEdt(() -> Console.find(wizard, JTextArea.class, f -> f.isShowing() && f.isEditable()));
        Console.onEdt(() -> {
            hosts.setText("backup7");
            return null;
        });
        Console.click(wizard, "Finish");

        JFrame frame = Console.waitFor(Console::mainFrame);
        LMainWindow window = Console.find(frame, LMainWindow.class, w -> true);
        // The server entered on the last page is in the Enterprise tree.
        Console.waitFor(() -> Console.onEdt(() -> {
            LTree tree = window.currentPanel.currentTree;
            for (int r = 0; r < tree.getRowCount(); r++)
                if (tree.getPathForRow(r).getLastPathComponent().toString().endsWith("backup7"))
                    return true;
            return false;
        }));

        // The new password is in force, and the next start goes straight in.
        GtSession s = Console.session("administrator", "secret1");
        // Both flags are read from the first object of the generic/get_initial_launch answer and
        // must be "1".
        GtAttrList flags = s.sendmsg_sync("generic/get_initial_launch", new GtObject()).responseData.objectAt(0).getAttrList();
        assertEquals("1", flags.getSingleValueForAttr("license_agree_initial_launch").getStringValue());
        assertEquals("1", flags.getSingleValueForAttr("initial_launch").getStringValue());
        s.disconnect();
    }

    /** The page fits the wizard: no scroll bars. */
    static void fits(JDialog wizard) throws Exception {
        assertTrue(Console.onEdt(() -> Console.findAll(wizard, JScrollBar.class, b -> b.isShowing()).isEmpty()));
    }

    static void type(JPasswordField f, String text) throws Exception {
        Console.onEdt(() -> {
            f.setText(text);
            return null;
        });
    }
}
