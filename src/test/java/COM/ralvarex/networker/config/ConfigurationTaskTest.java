/*
 * Exercises the console's Configuration task. Tests select a node of the resource tree, open the
 * resource editor through New, Properties or Copy, type into its fields and press OK. They then
 * poll the table for the saved values. The editor is recognised by its Reset button whichever
 * action opened it. The calendar helpers find a schedule's day cells through the table's renderers
 * and open a day's popup menu with a simulated right click. All tests share the console opened in
 * the class setup and the server state behind it.
 */
package COM.ralvarex.networker.config;

import static org.junit.Assert.*;

import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import COM.ralvarex.networker.devices.NetWorkerConsoleTest;
import testsupport.Console;

/**
 * The Configuration task of the administration console (J46-J50) against a fresh stand-in
 * server: resources of every type created, edited, copied and deleted through the RAP editor,
 * group membership, local hosts' port ranges and agent, the server's properties and the Client
 * Wizard.
 */
public class ConfigurationTaskTest extends NetWorkerConsoleTest {
    @BeforeClass
    public static void start() throws Exception {
        startConsole();
        // The whole class works inside the Configuration task, chosen once here.
        task("Configuration");
    }

    /** The resource editor (New, Properties, Copy) that is showing. */
    static JDialog editor() throws Exception {
        // New, Properties and Copy open the same kind of editor, and only it has a Reset button,
        // so one lookup serves all three; the wait covers the dialog opening after the menu click.
        return Console.waitFor(() -> Console.visibleDialog(d -> Console.hasButton(d, "Reset")));
    }

    /** Opens the resource editor of the row with this name through File → Properties. */
    static JDialog properties(String name) throws Exception {
        selectRow(frame, "Name", name);
        menu("File", "Properties");
        return editor();
    }

    @Test
    public void aClientIsCreatedOnlyWithANameThenEditedCopiedAndDeleted() throws Exception {
        select("Clients");
        waitCell(frame, "Name", "mailhost", "Comment", "mail server");
        menu("File", "New");
        JDialog n = editor();
        // A new client is filled in with this server's name before anything is typed.
        assertEquals("localhost", field(n, "Server").getText());
        type(n, "Comment", "web server");
        // A plain click is used because the refused dialog stays open; after the error is
        // answered, the name is typed into the same editor and OK is pressed again.
        Console.click(n, "OK");
        String said = Console.answer("Error", "OK");
        assertTrue(said, said.contains("Attribute 'name' is required for a resource of type NSR client"));
        type(n, "Name", "webhost");
        Console.clickAndWaitClosed(n, "OK");
        waitCell(frame, "Name", "webhost", "Comment", "web server");
        // A client created without a schedule shows the Default schedule.
        assertEquals("Default", cell(table(frame, "Name"), "Name", "webhost", "Schedule"));

        JDialog p = properties("webhost");
        assertEquals("webhost", field(p, "Name").getText());
        type(p, "Comment", "intranet web server");
        Console.clickAndWaitClosed(p, "OK");
        waitCell(frame, "Name", "webhost", "Comment", "intranet web server");

        selectRow(frame, "Name", "webhost");
        menu("Edit", "Copy");
        JDialog c = editor();
        // Copy pre-fills the name as "<Copy of webhost>" and keeps the other attributes, which the
        // comment checked below confirms.
        assertEquals("<Copy of webhost>", field(c, "Name").getText());
        type(c, "Name", "webhost2");
        Console.clickAndWaitClosed(c, "OK");
        waitCell(frame, "Name", "webhost2", "Comment", "intranet web server");

        // Both clients are deleted, so the Clients list ends as it began; the question text must
        // name the client being deleted.
        for (String name : List.of("webhost", "webhost2")) {
            selectRow(frame, "Name", name);
            menu("File", "Delete");
            assertTrue(Console.answer("Question", "Yes").contains(name));
            waitGone(frame, "Name", name);
        }
    }

    @Test
    public void everyResourceTypeNodeCreatesAndDeletesItsResources() throws Exception {
        // Each of the ten nodes only needs a Name to create a resource, and the name carries the
        // node so each round's row is unique.
        for (String node : List.of("Archive Requests", "Directives", "Groups", "Notifications", "Policies",
                "Registrations", "Schedules", "Snapshot Policies", "Staging", "User Groups")) {
            select(node);
            // Waiting for the node's Name table first makes sure File → New acts on the node just
            // selected.
            table(frame, "Name");
            menu("File", "New");
            JDialog n = editor();
            type(n, "Name", "made in " + node);
            Console.clickAndWaitClosed(n, "OK");
            waitRow(frame, "Name", "made in " + node);
            selectRow(frame, "Name", "made in " + node);
            menu("File", "Delete");
            Console.answer("Question", "Yes");
            waitGone(frame, "Name", "made in " + node);
        }
    }

    @Test
    public void anArchiveRequestKeepsTheClientItIsGiven() throws Exception {
        select("Archive Requests");
        table(frame, "Name");
        menu("File", "New");
        JDialog n = editor();
        type(n, "Name", "Home directories");
        type(n, "Client", "mailhost");
        Console.clickAndWaitClosed(n, "OK");
        waitCell(frame, "Name", "Home directories", "Client", "mailhost");
    }

    /** The calendar table's cell of this day of the month: {row, column}, or null. */
    static int[] day(JTable cal, int day) throws Exception {
        // Day numbers are found by painting each cell through its renderer and searching the
        // result for a label whose text is the day, scanning row by row; the first match is
        // returned as {row, column}, for example day 8 gives the cell whose label reads "8".
        return Console.onEdt(() -> {
            for (int r = 0; r < cal.getRowCount(); r++)
                for (int c = 0; c < cal.getColumnCount(); c++) {
                    java.awt.Component x = cal.prepareRenderer(cal.getCellRenderer(r, c), r, c);
                    if (Console.find(x, javax.swing.JLabel.class, l -> String.valueOf(day).equals(l.getText())) != null)
                        return new int[] {r, c};
                }
            return null;
        });
    }

    /** The texts the calendar shows in a day's cell (day number and level). */
    static String dayText(JTable cal, int day) throws Exception {
        int[] rc = day(cal, day);
        // Collects the text of every label in the day's rendered cell into a list string, such as
        // "[9, full]" for a day showing its number and level.
        return Console.onEdt(() -> Console.findAll(cal.prepareRenderer(cal.getCellRenderer(rc[0], rc[1]), rc[0], rc[1]),
            javax.swing.JLabel.class, l -> l.getText() != null).stream().map(l -> l.getText()).toList().toString());
    }

    static JTable calendar(JDialog d) throws Exception {
        // The calendar is the showing seven-column table whose first column is headed Sun.
        return Console.waitFor(() -> Console.onEdt(() -> Console.find(d, JTable.class,
            t -> t.isShowing() && t.getColumnCount() == 7 && "Sun".equals(t.getColumnName(0)))));
    }

    /** Right-clicks a day of the calendar and picks an item of the popup's submenu. */
    static void popup(JTable cal, int day, String menu, String item) throws Exception {
        int[] rc = day(cal, day);
        // Both a press and a release are sent with the popup-trigger flag set, because Swing
        // platforms differ on which of the two events opens a popup; the click lands in the middle
        // of the day's cell.
        Console.onEdt(() -> {
            java.awt.Rectangle r = cal.getCellRect(rc[0], rc[1], true);
            for (int id : new int[] {java.awt.event.MouseEvent.MOUSE_PRESSED, java.awt.event.MouseEvent.MOUSE_RELEASED})
                cal.dispatchEvent(new java.awt.event.MouseEvent(cal, id, System.currentTimeMillis(),
                    java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, true,
                    java.awt.event.MouseEvent.BUTTON3));
            return null;
        });
        // Every window is searched because a popup menu can sit in a window of its own; a null
        // item means the menu entry is itself a plain item (Clear Override), otherwise the
        // submenu's components are scanned for the item's text.
        javax.swing.JMenuItem mi = Console.waitFor(() -> Console.onEdt(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                javax.swing.JMenuItem plain = Console.find(w, javax.swing.JMenuItem.class,
                    x -> menu.equals(x.getText()) && x.isShowing() && x.isEnabled());
                if (item == null && plain != null)
                    return plain;
                javax.swing.JMenu m = Console.find(w, javax.swing.JMenu.class, x -> menu.equals(x.getText()) && x.isShowing());
                if (m != null)
                    for (java.awt.Component c : m.getMenuComponents())
                        if (c instanceof javax.swing.JMenuItem && item.equals(((javax.swing.JMenuItem)c).getText()))
                            return (javax.swing.JMenuItem)c;
            }
            return null;
        }));
        // Clicked with invokeLater, so the test thread is free for anything the action opens.
        javax.swing.SwingUtilities.invokeLater(mi::doClick);
    }

    @Test
    public void aScheduleIsShownAsACalendarWithALevelAndAnOverride() throws Exception {
        select("Schedules");
        JDialog d = properties("Full Every Friday");
        JTable cal = calendar(d);
        int year = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR);
        // Calendar.MONTH counts from 0, so 1 is added to match the override text; in March, for
        // example, day 8 is written "incr 3/8/" followed by the year.
        int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
        // Day 8 gets an incremental override; day 9's weekday is set to a full level.
        popup(cal, 8, "Override Level", "Incremental");
        // A leading asterisk in the cell marks an override, here "*incr" for an incremental one.
        Console.waitFor(() -> dayText(cal, 8).contains("*incr"));
        popup(cal, 9, "Set Level", "Full");
        // Set Level changes the level of day 9's weekday, so the cell shows only the day number
        // and "full", with no override mark.
        Console.waitFor(() -> dayText(cal, 9).equals("[9, full]"));
        Console.clickAndWaitClosed(d, "OK");

        JDialog again = properties("Full Every Friday");
        JTable cal2 = calendar(again);
        // The override comes back from the server for this year and is shown again.
        Console.waitFor(() -> dayText(cal2, 8).contains("*incr"));
        assertEquals("[9, full]", dayText(cal2, 9));
        String overrides = field(again, "Override").getText();
        assertTrue(overrides, overrides.contains("incr " + month + "/8/" + year));
        popup(cal2, 8, "Clear Override", null);
        Console.waitFor(() -> !dayText(cal2, 8).contains("*"));
        Console.clickAndWaitClosed(again, "OK");
        JDialog last = properties("Full Every Friday");
        // Once the override is cleared and saved, the Override field reopens empty.
        assertEquals("", field(last, "Override").getText().trim());
        Console.clickAndWaitClosed(last, "Cancel");
    }

    @Test
    public void aClientIsRemovedFromAGroup() throws Exception {
        select("Groups", "Nightly");
        // mailhost belongs to both groups, shown as a list; removing it from Nightly leaves only
        // Default.
        waitCell(frame, "Name", "mailhost", "Group", "[Default, Nightly]");
        selectRow(frame, "Name", "mailhost");
        menu("Configuration", "Remove from Group");
        waitGone(frame, "Name", "mailhost");
        select("Clients");
        waitCell(frame, "Name", "mailhost", "Group", "Default");
    }

    @Test
    public void aHostsPortRangesAndLocalAgentAreEdited() throws Exception {
        select("Local Hosts", "mailhost");
        menu("Configuration", "Configure Port Ranges");
        JDialog p = editor();
        // The host's service ports start at 7937-9936; reopening the editor shows that the new
        // range was saved.
        assertEquals("7937-9936", field(p, "Service ports").getText().trim());
        type(p, "Service ports", "8000-8100");
        Console.clickAndWaitClosed(p, "OK");
        // The host is selected again so that the Configuration menu acts on it for the second
        // editor.
        select("Local Hosts", "mailhost");
        menu("Configuration", "Configure Port Ranges");
        JDialog again = editor();
        assertEquals("8000-8100", field(again, "Service ports").getText().trim());
        Console.clickAndWaitClosed(again, "Cancel");

        menu("Configuration", "Configure Local Agent");
        JDialog a = editor();
        assertEquals("root@mailhost", field(a, "Administrator").getText().trim());
        Console.clickAndWaitClosed(a, "Cancel");
    }

    @Test
    public void theServersPropertiesAreEdited() throws Exception {
        select("localhost");
        menu("File", "Properties");
        JDialog p = editor();
        assertEquals("localhost", field(p, "Name").getText());
        type(p, "Comment", "main backup server");
        Console.clickAndWaitClosed(p, "OK");
        select("Clients");
        // Selecting Clients and then the server again shows the server's view afresh, where the
        // saved comment must appear.
        select("localhost");
        Console.waitFor(() -> Console.text(frame).contains("main backup server"));
    }

    @Test
    public void theClientWizardIsLaunchedForThisServer() throws Exception {
        // As with the backup launch, the expectation depends on whether nwwiz can be found, and
        // the launch count limits the check to this launch.
        boolean installed = onPath("nwwiz");
        long before = launches();
        select("localhost");
        menu("Configuration", "Launch Client Wizard");
        if (installed)
            assertEquals("nwwiz -s localhost", launchedAfter(before));
        else
            assertTrue(Console.answer("Error", "OK").contains("(nwwiz) is either not installed"));
    }
}
