/*
 * Checks the console's Events task against the polled managed_event objects. start opens the
 * console as administrator on Events plus a second session as operator, then waits for the first
 * snapshot to show a savegroup event from localhost and a device event from backup2. Rows are
 * found by a case-insensitive substring of their msg in the shown table, while server state is
 * read and changed through the operator session with psm/fetch and polling messages. The tests
 * share these events: one dismisses the savegroup event, others annotate or set notes on the
 * device and writable volume events.
 */
package COM.ralvarex.gems.events;

import static org.junit.Assert.*;

import COM.ralvarex.gems.sadmin.ConsoleTaskTest;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.components.GSearchPane;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J15, J19: the Events task shows the polled managed events and acts on them. */
public class ManagedEventsTest extends ConsoleTaskTest {
    /** A second user's session, to see what the server now holds for everyone. */
    static GtSession other;

    @BeforeClass
    public static void start() throws Exception {
        frame = Console.start("administrator", "administrator");
        Console.task(frame, "Events");
        // This session reads and changes server data independently of the console's UI.
        other = Console.session("operator", "operator");
        // The snapshot of the poll subscription fills the view: events of two servers.
        Console.waitFor(() -> Console.onEdt(() -> row("savegroup") != null && row("device") != null));
        assertEquals("localhost", text(Console.onEdt(() -> row("savegroup")), "server_name"));
        assertEquals("backup2", text(Console.onEdt(() -> row("device")), "server_name"));
    }

    @Test
    public void dismissRemovesTheEventForAllUsers() throws Exception {
        select("savegroup");
        Console.menu(frame, "Events", "Dismiss");
        JDialog q = Console.dialog("Question");
        // The question warns that the dismissal applies to all users.
        assertTrue(Console.text(q).contains("all Console users"));
        Console.clickAndWaitClosed(q, "Yes");
        Console.waitFor(() -> Console.onEdt(() -> row("savegroup") == null));
        // Checked through the operator's fetch: no event's msg still mentions savegroup.
        for (GtObject e : events())
            assertFalse(text(e.getAttrList(), "msg").contains("savegroup"));
    }

    @Test
    public void anAnnotationIsAddedAndShownNewestFirstInTheDialog() throws Exception {
        // An event with no annotation yet opens the dialog too.
        select("unable to connect");
        Console.menu(frame, "Events", "Annotation");
        // Cancel here only shows that the dialog opens for an event without annotations.
        Console.clickAndWaitClosed(Console.dialog("Annotation"), "Cancel");
        select("writable volume");
        Console.menu(frame, "Events", "Annotation");
        JDialog d = Console.dialog("Annotation");
        // The history shows what the event carries; the empty field takes the new entry.
        assertTrue(Console.text(d).contains("Operator loaded new tapes"));
        // The one empty editable text component is the new-entry field; the history ones already
        // hold text.
        Console.onEdt(() -> {
            for (JTextComponent c : Console.findAll(d, JTextComponent.class, x -> x.isShowing() && x.isEditable()))
                if (c.getText().isEmpty())
                    c.setText("Called the tape vendor");
            return null;
        });
        Console.clickAndWaitClosed(d, "OK");
        // The table's annotations column joins the entries oldest first, separated by ", ".
        Console.waitFor(() -> Console.onEdt(() -> "Operator loaded new tapes, Called the tape vendor".equals(text(row("writable volume"), "annotations"))));

        select("writable volume");
        Console.menu(frame, "Events", "Annotation");
        JDialog again = Console.dialog("Annotation");
        String shown = Console.text(again);
        // In the dialog the newest entry comes before the older one.
        assertTrue(shown, shown.indexOf("Called the tape vendor") < shown.indexOf("Operator loaded new tapes"));
        Console.clickAndWaitClosed(again, "Cancel");
    }

    @Test
    public void ctrlFOpensTheFindPaneOfTheEventsTable() throws Exception {
        Console.onEdt(() -> {
            JTable t = table().getTable();
            // The binding must be in the WHEN_IN_FOCUSED_WINDOW map, so it works while the table
            // lacks focus.
            Object name = t.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("ctrl F"));
            assertNotNull("Ctrl-F is bound", name);
            // Runs the bound action directly instead of sending a key event.
            t.getActionMap().get(name).actionPerformed(new ActionEvent(t, 0, ""));
            return null;
        });
        assertNotNull(Console.onEdt(() -> Console.find(frame, GSearchPane.class, p -> p.isShowing())));
    }

    @Test
    public void aNoteEditedInTheTableIsStoredAndAnOverlongOneRefused() throws Exception {
        editNote("device", "replace the drive");
        // note reads the server, so the edit was stored and not only shown.
        Console.waitFor(() -> "replace the drive".equals(note("device")));
        assertEquals("replace the drive", Console.onEdt(() -> text(row("device"), "note")));

        editNote("device", "this note is much longer than thirty characters");
        // The rejected note has 47 characters, over the 30 limit; the server keeps the earlier
        // note.
        error("Note cannot exceed 30 characters.");
        assertEquals("replace the drive", note("device"));
    }

    @Test
    public void launchApplicationOpensTheAdministrationWindowOfTheEventsServerAfterAskingWhenItWasUnreachable() throws Exception {
        // backup2 reported "Unable to connect to server", so the console asks first; No launches nothing.
        select("device");
        Console.menu(frame, "Events", "Launch Application");
        JDialog q = Console.dialog("Question");
        assertTrue(Console.text(q).contains("backup2 is not available"));
        Console.clickAndWaitClosed(q, "No");
        // After No, no administration window for backup2 has opened.
        assertFalse(adminWindow("backup2"));

        select("device");
        Console.menu(frame, "Events", "Launch Application");
        Console.clickAndWaitClosed(Console.dialog("Question"), "Yes");
        Console.waitFor(() -> adminWindow("backup2"));
    }

    @Test
    public void aPollServiceGetsTheSnapshotThenTheChangesUntilItStops() throws Exception {
        // The provider the console's nodes use.
        COM.ralvarex.gwt.api.ServiceProvider provider = Console.waitFor(() -> Console.onEdt(() -> {
            for (javax.swing.JTree tree : Console.findAll(frame, javax.swing.JTree.class, t -> t.getRowCount() > 0)) {
                Object u = ((javax.swing.tree.DefaultMutableTreeNode)tree.getPathForRow(0).getLastPathComponent()).getUserObject();
                if (u instanceof COM.ralvarex.gwt.api.NavigationNode)
                    return ((COM.ralvarex.gwt.api.NavigationNode)u).getServiceProvider();
            }
            return null;
        }));
        // Callbacks add from another thread, so a copy-on-write list lets the test thread read
        // while they write.
        List<String> seen = new java.util.concurrent.CopyOnWriteArrayList<>();
        // Each notification's responseData is flattened into "msg / annotations" lines and
        // recorded as one entry.
        provider.registerObserver("events_probe", null, (key, value) -> {
            COM.ralvarex.gst.GtObjectList data = ((GtMessageResponse)value).responseData;
            StringBuilder sb = new StringBuilder();
            for (int i = 0; data != null && i < data.size(); i++)
                sb.append(text(data.objectAt(i).getAttrList(), "msg")).append(" / ")
                  .append(text(data.objectAt(i).getAttrList(), "annotations")).append("\n");
            seen.add(sb.toString());
        });
        COM.ralvarex.comtsk.services.PollService poll =
            new COM.ralvarex.comtsk.services.PollService(provider, "managed_event", "events_probe", null);
        poll.start();
        // Waits for the snapshot, which includes the device event.
        Console.waitFor(() -> !seen.isEmpty() && seen.get(seen.size() - 1).contains("device /dev/nst0"));

        annotate("device", "first probe");
        // The newest entry reflects the annotation the operator just added.
        Console.waitFor(() -> seen.get(seen.size() - 1).contains("first probe"));

        poll.stop();
        // The count after stop must not grow any more.
        int before = seen.size();
        annotate("device", "second probe");
        // The console's own subscription still gets the change; the stopped one does not.
        Console.waitFor(() -> Console.onEdt(() -> String.valueOf(text(row("device"), "annotations")).contains("second probe")));
        // Checked only after the console saw the change, so a notification to the stopped poll
        // would have had time to arrive.
        assertEquals(before, seen.size());
    }

    // ---- helpers ----

    /** Annotates the event as another user does, through the server. */
    static void annotate(String msgPart, String text) throws Exception {
        for (GtObject e : events())
            if (text(e.getAttrList(), "msg").toLowerCase().contains(msgPart)) {
                GtObject a = new GtObject();
                // The server identifies the event by its id meta attribute.
                a.addMetaAttr(e.getMetaAttrList().getAttr("id"));
                a.addAttr(new GtAttr("annotation", new GtValue(text)));
                GtMessageResponse r = other.sendmsg_sync("polling/add_annotation", a);
                // polling/add_annotation is expected to answer with resultCode 1.
                assertEquals(1, r.resultCode);
            }
    }

    /** The shown event whose message contains this text (call on the event thread). */
    static GtAttrList row(String msgPart) {
        for (GtAttrList r : rows())
            if (text(r, "msg") != null && text(r, "msg").toLowerCase().contains(msgPart.toLowerCase()))
                return r;
        return null;
    }

    /** Selects the event's row as a click does. */
    static void select(String msgPart) throws Exception {
        Console.waitFor(() -> Console.onEdt(() -> row(msgPart) != null));
        Console.onEdt(() -> {
            TableGtAttrDisplay t = table();
            // Converts the model index to the view index, since the shown order can differ from
            // the model.
            int v = t.indexModelToTable(rows().indexOf(row(msgPart)));
            t.getTable().setRowSelectionInterval(v, v);
            return null;
        });
    }

    /** Types a note into the event's Note cell and ends the edit. */
    static void editNote(String msgPart, String note) throws Exception {
        select(msgPart);
        Console.onEdt(() -> {
            TableGtAttrDisplay t = table();
            JTable jt = t.getTable();
            int col = -1;
            for (int c = 0; c < jt.getColumnCount(); c++)
                if ("Note".equals(String.valueOf(jt.getColumnModel().getColumn(c).getHeaderValue())))
                    col = c;
            // col is the index of the "Note" header, or -1 when no column has it.
            jt.editCellAt(jt.getSelectedRow(), col);
            ((JTextField)jt.getEditorComponent()).setText(note);
            // The commit is deferred to a later event, so this block returns before any dialog the
            // commit raises appears.
            javax.swing.SwingUtilities.invokeLater(() -> jt.getCellEditor().stopCellEditing());
            return null;
        });
    }

    static List<GtObject> events() throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("object_type", new GtValue("managed_event")));
        GtMessageResponse r = other.sendmsg_sync("psm/fetch", q);
        List<GtObject> l = new ArrayList<>();
        // A null responseData yields an empty list.
        for (int i = 0; r.responseData != null && i < r.responseData.size(); i++)
            l.add(r.responseData.objectAt(i));
        return l;
    }

    /** The note the server holds for the event whose message contains this text. */
    static String note(String msgPart) throws Exception {
        for (GtObject e : events())
            if (text(e.getAttrList(), "msg").toLowerCase().contains(msgPart))
                return text(e.getAttrList(), "note");
        return null;
    }
}
