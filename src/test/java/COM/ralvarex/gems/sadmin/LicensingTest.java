/*
 * Walks the Licensing view through one ordered scenario on a shared server: an unreachable license
 * manager host gives errors, localhost lists two licences, and a GLM license is created after a
 * refused first try, has its count edited, shows a resource identifier only in Diagnostic Mode and
 * is deleted. Each step relies on the one before it, and the view ends with only its two starting
 * rows.
 */
package COM.ralvarex.gems.sadmin;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J38 licences as RAP resources of the license manager, J16 diagnostic mode, and Change LLM Server. */
public class LicensingTest extends ConsoleTaskTest {
    /**
     * The table's two starting rows, which every later table check expects to still be there.
     */
    static final String BASE = "Server base license", CLIENTS = "Client connections (10)";

    @BeforeClass
    public static void start() throws Exception {
        open("administrator", "Setup");
    }

    @Test
    public void licencesOfTheChosenLicenseManagerAreCreatedEditedShownInDiagnosticModeAndDeleted() throws Exception {
        select("Licensing");
        // Waiting for the not-specified text makes sure the view has loaded before the server is
        // changed.
        Console.waitFor(() -> Console.text(frame).contains("Legato License Manager Not Specified"));

        // A host without the license manager cannot be contacted; the console says so.
        changeServer("nohost");
        Console.waitFor(() -> Console.visibleDialog(d -> "Error".equals(d.getTitle())) != null);
        String said = "";
        // Each Error dialog is read and closed with OK; the loop ends once none shows within a
        // second, so the texts of all of them are checked together.
        for (JDialog e; (e = waitError()) != null; Console.clickAndWaitClosed(e, "OK"))
            said += Console.text(e);
        assertTrue(said, said.contains("Unable to contact"));

        changeServer("localhost");
        waitColumn("name", BASE, CLIENTS);
        assertEquals("10", cell("name", CLIENTS, "count"));
        assertTrue(Console.text(frame).contains("LLM server: localhost"));

        menu("File", "New");
        JDialog n = Console.dialog("GLM license");
        type(n, "Comment", "spare");
        // OK with only a comment is refused and the dialog stays open, so the same dialog is
        // filled in further below.
        Console.click(n, "OK");
        error("Attribute 'Name' of a GLM license resource must have a value");
        type(n, "Name", "Autochanger module");
        tab(n, "Details");
        type(n, "Enabler Code", "ab12cd-34ef56-7890ab");
        Console.clickAndWaitClosed(n, "OK");
        waitColumn("name", BASE, CLIENTS, "Autochanger module");
        assertEquals("client", cell("name", "Autochanger module", "license type"));
        assertEquals("permanent", cell("name", "Autochanger module", "expiration date"));

        selectRow("name", "Autochanger module");
        menu("File", "Properties");
        JDialog p = Console.dialog("GLM license");
        tab(p, "Details");
        type(p, "Count", "2");
        Console.clickAndWaitClosed(p, "OK");
        // Polled rather than read once, since the table may not yet show the new count when the
        // dialog has closed.
        Console.waitFor(() -> "2".equals(cell("name", "Autochanger module", "count")));

        // Diagnostic mode adds the hidden attributes (the resource identifier) to the view.
        assertFalse(headers().contains("Resource Identifier"));
        menu("View", "Diagnostic Mode");
        // Leaving and re-entering Licensing shows the table again after the toggle; the waits
        // below then look for the new column and its value.
        select("Users");
        select("Licensing");
        Console.waitFor(() -> headers().contains("Resource Identifier"));
        Console.waitFor(() -> cell("name", "Autochanger module", "resource identifier") != null);
        assertTrue(cell("name", "Autochanger module", "resource identifier").endsWith("(1)"));
        menu("View", "Diagnostic Mode");
        select("Users");
        select("Licensing");
        // headers() is empty while no table is shown, so the isEmpty check stops this wait from
        // passing before the table is back.
        Console.waitFor(() -> !headers().contains("Resource Identifier") && !headers().isEmpty());

        selectRow("name", "Autochanger module");
        menu("File", "Delete");
        JDialog q = Console.dialog("Question");
        assertTrue(Console.text(q).contains("Autochanger module"));
        Console.clickAndWaitClosed(q, "Yes");
        waitColumn("name", BASE, CLIENTS);
    }

    /**
     * OK is clicked without waiting for the dialog to close, because with an unreachable host
     * Error dialogs follow and the caller deals with them.
     */
    static void changeServer(String host) throws Exception {
        menu("Setup", "Change LLM Server");
        JDialog d = Console.dialog("Change LLM Server");
        type(d, "License manager host", host);
        Console.click(d, "OK");
    }

    /** The next error dialog showing within a second, or null. */
    static JDialog waitError() throws Exception {
        // Polls every 50 ms for up to 1000 ms; the null result is what ends the caller's loop.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            JDialog e = Console.visibleDialog(d -> "Error".equals(d.getTitle()));
            if (e != null)
                return e;
            Thread.sleep(50);
        }
        return null;
    }

    /**
     * Read on the event thread; gives an empty list when table() is null.
     */
    static List<String> headers() throws Exception {
        return Console.onEdt(() -> {
            List<String> l = new ArrayList<>();
            if (table() != null) {
                JTable t = table().getTable();
                for (int i = 0; i < t.getColumnCount(); i++)
                    l.add(String.valueOf(t.getColumnModel().getColumn(i).getHeaderValue()));
            }
            return l;
        });
    }
}
