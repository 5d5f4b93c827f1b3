/*
 * Drives the Configure all libraries wizard of the Devices task and checks the libraries, devices
 * and storage nodes that the main window shows afterwards. start opens one console for the class,
 * and every test works in that shared window and server, so each test first selects its own tree
 * node. configureAll is the common path through the wizard: menu, first page, start, then a wait
 * for either outcome. The tests leave lib3 configured and zqsilo1 created, and the last test
 * deletes the node sn3 that it creates.
 */
package COM.ralvarex.networker.devices;

import static org.junit.Assert.*;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/**
 * J55: Configure all libraries (the wizard of Devices → Server Configuration) against the
 * stand-in server, where the storage node localhost has the found but unconfigured library lib3
 * (drives /dev/nst4 and /dev/nst5) and the unconfigured drive /dev/nst6, which a silo library takes.
 */
public class DevicesWizardTest extends NetWorkerConsoleTest {
    @BeforeClass
    public static void start() throws Exception {
        // startConsole sets the static frame that every helper searches, so it has to run before
        // task.
        startConsole();
        // task returns only once the tree shows a localhost row, which the later select calls rely
        // on.
        task("Devices");
    }

    /** Opens the wizard from the selected node, passes the first page and starts the configuration. */
    private static String configureAll() throws Exception {
        // The caller selects localhost first, and menu waits until this nested item is enabled.
        menu("Devices", "Server Configuration", "Configure all libraries");
        JDialog wizard = Console.dialog("Configure all libraries");
        // new devices enabled: the page leaves the choice to the user
        Console.click(wizard, "Yes");
        Console.click(wizard, "Next >");
        Console.click(wizard, "Start Configuration");
        // waitFor keeps polling while the lambda returns null; returning the text on either
        // outcome lets the caller's assertion print an Error: text instead of timing out.
        return Console.waitFor(() -> {
            String text = Console.text(wizard);
            return text.contains("Error:") || text.contains("process has started") ? text : null;
        });
    }

    @Test
    public void theWizardConfiguresTheFoundLibraries() throws Exception {
        select("localhost", "Libraries");
        waitRow(frame, "Name", "lib3");
        // lib3 is found but not yet configured, yet its Devices cell already reads "[/dev/nst4,
        // /dev/nst5]".
        assertEquals("[/dev/nst4, /dev/nst5]", cell(table(frame, "Name"), "Name", "lib3", "Devices"));
        select("localhost");
        String done = configureAll();
        // done is the assertion message, so a failure shows the wizard's whole text.
        assertTrue(done, done.contains("The Configuration All Libraries process has started"));
        // clickAndWaitClosed blocks until the finished page is gone, so the tree selection below
        // happens without it.
        JDialog finished = Console.dialog("Configure all libraries");
        Console.clickAndWaitClosed(finished, "Finish");

        select("localhost", "Devices");
        waitRow(frame, "Name", "/dev/nst4");
        assertEquals("Yes", cell(table(frame, "Name"), "Name", "/dev/nst5", "Enabled"));
        select("localhost", "Libraries");
        // Either bracketed or bare text matches; a missing row gives cell null, String.valueOf
        // turns that into "null", which never matches, so polling goes on.
        Console.waitFor(() -> String.valueOf(cell(table(frame, "Name"), "Name", "lib3", "Devices")).matches("\\[?/dev/nst4, /dev/nst5\\]?"));
    }

    @Test
    public void theSiloPathTestsTheControllerAndConfiguresASiloLibraryWhoseVolumesAreAddedAndRemoved() throws Exception {
        select("localhost");
        menu("Devices", "Server Configuration", "Configure all libraries");
        JDialog wizard = Console.dialog("Configure all libraries");
        Console.click(wizard, "Silo");
        Console.click(wizard, "Yes");
        Console.click(wizard, "Next >");
        // only localhost has an unconfigured drive for a silo library
        JTable nodes = table(wizard, "Controllers");
        int other = row(nodes, "Storage Node", "127.0.0.2");
        Console.onEdt(() -> {
            nodes.setValueAt(false, other, column(nodes, "Configure"));
            return null;
        });
        Console.click(wizard, "Next >");
        selectRow(wizard, "Storage Node", "localhost");
        type(wizard, "Controller host", "localhost");
        // Test is pressed only once the typed host has reached localhost's Controller Host cell.
        waitCell(wizard, "Storage Node", "localhost", "Controller Host", "localhost");
        assertEquals(-1, row(table(wizard, "Controller Host"), "Storage Node", "127.0.0.2"));
        Console.click(wizard, "Test");
        dismiss("Silo controller connectivity succeeded", "OK");
        type(wizard, "Library", "zqsilo1");
        waitCell(wizard, "Storage Node", "localhost", "Library", "zqsilo1");
        Console.click(wizard, "Start Configuration");
        // Only the started message is awaited here; an error would end as a timeout.
        Console.waitFor(() -> Console.text(wizard).contains("process has started"));
        Console.clickAndWaitClosed(Console.dialog("Configure all libraries"), "Finish");

        // the silo library holds the node's unconfigured drive and no volume yet
        select("Libraries", "zqsilo1");
        waitRow(frame, "Device", "/dev/nst6");
        menu("Devices", "Library Operations", "Add");
        JDialog add = Console.dialog("Add Library Volumes");
        Console.click(add, "List");
        // Two bar codes separated by a newline; they are expected in slots 1 and 2.
        type(add, "Bar codes", "ZQ0001\nZQ0002");
        Console.clickAndWaitClosed(add, "OK");
        waitCell(frame, "Slot", "2", "Barcode", "ZQ0002");
        menu("Devices", "Library Operations", "Remove");
        JDialog remove = Console.dialog("Remove Library Volumes");
        Console.click(remove, "List");
        type(remove, "Bar codes", "ZQ0001");
        Console.clickAndWaitClosed(remove, "OK");
        waitGone(frame, "Barcode", "ZQ0001");
        // Removing ZQ0001 leaves ZQ0002 in slot 2 instead of moving it up.
        assertEquals("ZQ0002", cell(table(frame, "Slot"), "Slot", "2", "Barcode"));
    }

    @Test
    public void eachStorageNodeRowShowsItsOwnSharingMode() throws Exception {
        // a storage node created by a scan has no device sharing mode of its own
        select("Storage Nodes", "localhost");
        menu("Devices", "Server Configuration", "Scan for devices");
        JDialog scan = Console.dialog("Scan for Devices");
        Console.click(scan, "Create a new Storage Node");
        // sn3 is typed only once the name field holds its default, New Storage Node.
        Console.waitFor(() -> "New Storage Node".equals(field(scan, "name").getText()));
        type(scan, "name", "sn3");
        Console.click(scan, "Start Scan");
        dismiss("Scan now?", "Scan");
        dismiss("The Scan for devices process has started", "OK");
        select("localhost");
        menu("Devices", "Server Configuration", "Configure all libraries");
        JDialog wizard = Console.dialog("Configure all libraries");
        Console.click(wizard, "Yes");
        Console.click(wizard, "Next >");
        waitRow(wizard, "Storage Node", "sn3");
        JTable nodes = table(wizard, "Storage Node");
        assertEquals("maximal sharing", cell(nodes, "Storage Node", "localhost", "Sharing"));
        // cell maps a null value to "", so sn3's missing mode reads as an empty string.
        assertEquals("", cell(nodes, "Storage Node", "sn3", "Sharing"));
        // Cancel leaves the configuration unchanged; sn3 is then deleted so the shared server no
        // longer lists it.
        Console.clickAndWaitClosed(wizard, "Cancel");
        select("Storage Nodes");
        selectRow(frame, "Name", "sn3");
        menu("File", "Delete");
        Console.answer("Question", "Yes");
        waitGone(frame, "Name", "sn3");
    }
}
