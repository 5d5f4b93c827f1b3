/*
 * Drives the console's Enterprise task through its menus and checks each outcome both in the tree
 * and details table and on the server through psm/fetch. Folders are stored as hdir objects under
 * ROOT, which child looks up by parent path and name. All tests share one console and server and
 * rely on existing entries such as Data Centre, localhost and backup2; some leave folders or moved
 * hosts behind, so later tests see that state. UI access runs on the event thread through
 * Console.onEdt, and checks wait with Console.waitFor because the tree and table update
 * asynchronously.
 */
package COM.ralvarex.gems.enterprise;

import static org.junit.Assert.*;

import COM.ralvarex.gems.sadmin.ConsoleTaskTest;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.NavigationNode;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J20-J26: the Enterprise task of the console, driven through its menus against the stand-in server. */
public class EnterpriseTest extends ConsoleTaskTest {
    /**
     * Server path of the top of the folder hierarchy; child queries folders directly below a given
     * path such as this.
     */
    static final String ROOT = "/product/legato/gconsole/Hierarchy";

    @BeforeClass
    public static void start() throws Exception {
        // Opens the console on the Enterprise task as administrator.
        open("administrator", "Enterprise");
    }

    @Test
    public void browsingShowsFoldersAndTheHostsLocatedInThem() throws Exception {
        select("Enterprise");
        // The top level holds a folder and a host side by side.
        waitRows("Data Centre", "localhost");
        select("Enterprise", "Data Centre");
        waitRows("backup2");
        select("Enterprise", "localhost");
        waitRows("NetWorker");
        // contains rather than equals, since the application may list more than one feature.
        assertTrue(cell("NetWorker", "app_feature").contains("Managed Events"));
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeleted() throws Exception {
        select("Enterprise");
        menu("File", "New", "Folder");
        // The new folder's name is then edited in place; the edit ends in setText, as here.
        cancelEdit();
        waitRows("New Folder");
        // invokeLater rather than onEdt, so the event thread is free if setText shows a dialog.
        SwingUtilities.invokeLater(() -> node("Enterprise", "New Folder").setText("Offsite"));
        Console.waitFor(() -> Console.onEdt(() -> node("Enterprise", "Offsite") != null));
        // The server's folder must carry the new name too, not only the tree.
        assertEquals("Offsite", child(ROOT, "Offsite").getSingleValueForAttr("name").getStringValue());

        // An empty name and the name of a sibling are refused; the folder keeps its name.
        for (String bad : new String[] {"", "data centre"}) {
            // Deferred for the same reason as the rename above: error then answers the dialog this
            // setText raises.
            SwingUtilities.invokeLater(() -> node("Enterprise", "Offsite").setText(bad));
            error(bad.isEmpty() ? "cannot be empty" : "already exists");
        }
        // After both refusals the folder keeps its name on the server and in the tree.
        assertNotNull(child(ROOT, "Offsite"));
        assertEquals("Offsite", Console.onEdt(() -> node("Enterprise", "Offsite").getText()));

        select("Enterprise", "Data Centre");
        select("Enterprise");
        selectRow("name", "Offsite");
        menu("File", "Delete");
        JDialog q = Console.dialog("Question");
        // The confirmation names the folder being deleted.
        assertTrue(Console.text(q).contains("Offsite"));
        Console.clickAndWaitClosed(q, "Yes");
        waitNoRow("Offsite");
        // The deletion reaches the server: no hdir named Offsite remains under ROOT.
        assertNull(child(ROOT, "Offsite"));
    }

    @Test
    public void twoNewFoldersKeepTheNamesTypedForThem() throws Exception {
        select("Enterprise");
        for (String name : new String[] {"Vault North", "Vault South"}) {
            menu("File", "New", "Folder");
            // Typing the name and Enter, in the in-place edit the details table starts.
            Console.waitFor(() -> Console.onEdt(() -> {
                // Only a table in an edit has a non-null editor component, so this finds the one
                // editing the new name.
                JTable t = Console.find(frame, JTable.class, j -> j.isShowing() && j.getEditorComponent() != null);
                if (t != null)
                    ((JTextField)t.getEditorComponent()).setText(name);
                // stopCellEditing commits the typed name and returns false if the edit is not
                // accepted, in which case waitFor tries again.
                return t != null && t.getCellEditor().stopCellEditing();
            }));
            waitRows(name);
        }
        // Both names reached the server, so the second edit did not overwrite the first folder.
        assertNotNull(child(ROOT, "Vault North"));
        assertNotNull(child(ROOT, "Vault South"));
    }

    @Test
    public void theAddHostWizardCreatesTheHostItsApplicationAndTheChosenFeatures() throws Exception {
        select("Enterprise", "Data Centre");
        menu("File", "New", "Host");
        JDialog wizard = Console.dialog("Add New Host");
        // Without a host name the wizard stays on its first page.
        Console.click(wizard, "Next >");
        error("Please specify a hostname.");

        Console.onEdt(() -> {
            // The first showing text field on the first page takes the host name.
            Console.find(wizard, JTextField.class, f -> f.isShowing()).setText("backup3");
            return null;
        });
        Console.click(wizard, "Next >");
        Console.waitFor(() -> Console.text(wizard).contains("Pick Application"));
        // The application page is accepted as it is.
        Console.click(wizard, "Next >");
        JCheckBox reporting = Console.waitFor(() -> Console.onEdt(() ->
            Console.find(wizard, JCheckBox.class, c -> c.isShowing() && "Reporting Data".equals(c.getText()))));
        Console.onEdt(() -> {
            // After this click only Managed Events is expected, so Reporting Data was checked
            // before and the click clears it.
            reporting.doClick();
            return null;
        });
        Console.clickAndWaitClosed(wizard, "Finish");

        waitRows("backup2", "backup3");
        select("Enterprise", "Data Centre", "backup3");
        waitRows("NetWorker");
        assertEquals("Managed Events", cell("NetWorker", "app_feature"));
        // Fetches the app_feature objects below the new host's application and compares their
        // names.
        List<String> features = names(fetch(Console.onEdt(() -> {
            GtObject q = new GtObject();
            // The application's server path has the form /etc/hosts/<host>/<application>.
            q.addMetaAttr(new GtAttr("parent", GtValue.createGtValueRef("/etc/hosts/backup3/NetWorker")));
            q.addAttr(new GtAttr("object_type", new GtValue("app_feature")));
            return q;
        })));
        assertEquals(List.of("managed_event"), features);
    }

    @Test
    public void hostsAndFoldersAreCopiedMovedAndRemovedFromFolders() throws Exception {
        // Copy localhost into Data Centre: it is then in both folders.
        select("Enterprise");
        // Copy then Paste adds the host to the target without removing it from the top level.
        selectRow("name", "localhost");
        menu("Edit", "Copy");
        select("Enterprise", "Data Centre");
        menu("Edit", "Paste");
        waitRows("backup2", "localhost");
        select("Enterprise");
        waitRows("localhost", "Data Centre");

        // Removing it from Data Centre leaves the host where it was.
        select("Enterprise", "Data Centre");
        selectRow("name", "localhost");
        menu("File", "Delete");
        waitNoRow("localhost");
        select("Enterprise");
        waitRows("localhost");

        // A host moved from one folder to a new sub folder leaves the first.
        select("Enterprise", "Data Centre");
        menu("File", "New", "Folder");
        // Keeps the default name "New Folder", which the move below targets.
        cancelEdit();
        waitRows("New Folder");
        select("Enterprise", "Data Centre");
        selectRow("name", "backup2");
        // Move then Paste takes the host out of its source folder.
        menu("Edit", "Move");
        select("Enterprise", "Data Centre", "New Folder");
        menu("Edit", "Paste");
        waitRows("backup2");
        select("Enterprise", "Data Centre");
        waitNoRow("backup2");

        // A folder copied next to itself gets a new name and holds copies of its sub folders.
        select("Enterprise");
        selectRow("name", "Data Centre");
        menu("Edit", "Copy");
        select("Enterprise", "localhost");
        select("Enterprise");
        menu("Edit", "Paste");
        // Pasting next to the original gives the copy the prefix "Copy of ".
        waitRows("Data Centre", "Copy of Data Centre");
        GtAttrList copy = child(ROOT, "Copy of Data Centre");
        // The copy exists on the server as an hdir directly under ROOT.
        assertNotNull(copy);

        // A folder moved to the top leaves its old parent.
        select("Enterprise", "Data Centre");
        selectRow("name", "New Folder");
        menu("Edit", "Move");
        select("Enterprise", "localhost");
        select("Enterprise");
        menu("Edit", "Paste");
        waitRows("New Folder", "Data Centre");
        select("Enterprise", "Data Centre");
        waitNoRow("New Folder");
    }

    @Test
    public void hostPropertiesAreStoredAndShown() throws Exception {
        select("Enterprise", "localhost");
        menu("File", "Properties");
        JDialog d = Console.dialog("Host Properties");
        // The description is typed into the dialog's last showing text field.
        typeInLastField(d, "Main backup server");
        Console.clickAndWaitClosed(d, "OK");
        select("Enterprise");
        // The stored description shows in the localhost row at the top level.
        Console.waitFor(() -> "Main backup server".equals(cell("localhost", "description")));
    }

    @Test
    public void aManagedApplicationIsDeletedCreatedEditedAndItsFeaturesSet() throws Exception {
        select("Enterprise", "Data Centre", "backup2");
        waitRows("NetWorker");
        selectRow("name", "NetWorker");
        menu("File", "Delete");
        Console.clickAndWaitClosed(Console.dialog("Question"), "Yes");
        // Removing the application lets New create one again for this host.
        waitNoRow("NetWorker");

        menu("File", "New", "Managed Application");
        JDialog c = Console.dialog("Create Managed Application");
        // Accepting the defaults creates the application row that waitRows expects.
        Console.clickAndWaitClosed(c, "OK");
        waitRows("NetWorker");
        // A host holds one managed application.
        menu("File", "New", "Managed Application");
        // A second create is refused while one application exists.
        error("A Managed Application Already Exists");

        selectRow("name", "NetWorker");
        menu("File", "Properties");
        JDialog m = Console.dialog("Managed Application");
        // The url keeps its $server placeholder as typed; the check only looks at its ending.
        typeInLastField(m, "gwt://localhost/?product=nwadmin&server=$server&task=Devices");
        Console.clickAndWaitClosed(m, "OK");
        Console.waitFor(() -> cell("NetWorker", "url").endsWith("task=Devices"));

        selectRow("name", "NetWorker");
        menu("Enterprise", "Set Features");
        JDialog s = Console.dialog("Features");
        Console.onEdt(() -> {
            // Clicks each box whose state differs from "checked only if Reporting Data", leaving
            // exactly that one checked.
            for (JCheckBox b : Console.findAll(s, JCheckBox.class, x -> x.isShowing()))
                if (b.isSelected() != "Reporting Data".equals(b.getText()))
                    b.doClick();
            return null;
        });
        Console.clickAndWaitClosed(s, "OK");
        // The single feature shown proves the new set replaced the previous one.
        Console.waitFor(() -> "Reporting Data".equals(cell("NetWorker", "app_feature")));
    }

    @Test
    public void launchApplicationOpensTheAdministrationWindowOfTheHostsServer() throws Exception {
        select("Enterprise", "localhost");
        waitRows("NetWorker");
        selectRow("name", "NetWorker");
        menu("Enterprise", "Launch Application");
        Console.waitFor(() -> adminWindow("localhost"));
    }

    // ---- helpers ----

    /** The navigation node of the tree reached by these texts (call on the event thread). */
    static NavigationNode node(String... path) {
        // Uses the first showing tree in the console frame.
        JTree tree = Console.find(frame, JTree.class, t -> t.isShowing());
        javax.swing.tree.TreeNode n = (javax.swing.tree.TreeNode)tree.getModel().getRoot();
        NavigationNode found = null;
        for (String p : path) {
            javax.swing.tree.TreeNode next = null;
            // Searches only the direct children of n for matching text; the first match wins.
            for (int i = 0; next == null && i < n.getChildCount(); i++) {
                Object u = ((DefaultMutableTreeNode)n.getChildAt(i)).getUserObject();
                if (u instanceof NavigationNode && p.equals(((NavigationNode)u).getText()))
                    next = n.getChildAt(i);
            }
            if (next == null && n == tree.getModel().getRoot() && tree.isRootVisible() == false && n.getChildCount() == 1)
                return null;
            if (next == null)
                return null;
            n = next;
            // found is the node matched last, so the final path element is returned; an empty path
            // returns null.
            found = (NavigationNode)((DefaultMutableTreeNode)n).getUserObject();
        }
        return found;
    }

    /**
     * Selects the tree node reached by these texts from the root, each one level below the one
     * before it, expanding on the way, and waits for its details table.
     */
    protected static NavigationNode select(String... path) throws Exception {
        NavigationNode node = select(true, path);
        Console.waitFor(() -> Console.onEdt(() -> table() != null));
        return node;
    }

    /**
     * Looks for the row named name on the event thread; if text gives null, String.valueOf turns
     * it into "null", and with no such row the result is null itself.
     */
    static String cell(String name, String attr) throws Exception {
        return Console.onEdt(() -> {
            for (GtAttrList r : rows())
                if (name.equals(text(r, "name")))
                    return String.valueOf(text(r, attr));
            return null;
        });
    }

    static void waitRows(String... names) throws Exception {
        // Passes once every name is shown; other rows may be present too.
        Console.waitFor(() -> column("name").containsAll(List.of(names)));
    }

    static void waitNoRow(String name) throws Exception {
        // True only when a table is showing and no row has the name, so a moment without any table
        // does not count as removal.
        Console.waitFor(() -> Console.onEdt(() -> {
            for (GtAttrList r : rows())
                if (name.equals(text(r, "name")))
                    return false;
            return table() != null;
        }));
    }

    /** Ends the in-place edit of a new folder's name that the details table starts. */
    private static void cancelEdit() throws Exception {
        // Waits for a showing table that is editing, then cancels the edit on the event thread.
        JTable t = Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTable.class, j -> j.isShowing() && j.isEditing())));
        Console.onEdt(() -> {
            t.getCellEditor().cancelCellEditing();
            return null;
        });
    }

    /** Sets the text of the dialog's last showing text field. */
    private static void typeInLastField(JDialog d, String value) throws Exception {
        Console.onEdt(() -> {
            List<JTextField> f = Console.findAll(d, JTextField.class, x -> x.isShowing());
            // Throws an index error if the dialog has no showing text field.
            f.get(f.size() - 1).setText(value);
            return null;
        });
    }

    static List<GtObject> fetch(GtObject query) throws Exception {
        // Sends the query synchronously as psm/fetch through check; null responseData gives an
        // empty list.
        GtMessageResponse r = check.sendmsg_sync("psm/fetch", query);
        List<GtObject> l = new ArrayList<>();
        if (r.responseData != null)
            for (int i = 0; i < r.responseData.size(); i++)
                l.add(r.responseData.objectAt(i));
        return l;
    }

    static List<String> names(List<GtObject> objs) {
        List<String> l = new ArrayList<>();
        for (GtObject o : objs)
            l.add(o.getAttrList().getSingleValueForAttr("name").getStringValue());
        return l;
    }

    /** The folder below parent with this name, as the server has it, or null. */
    static GtAttrList child(String parent, String name) throws Exception {
        GtObject q = new GtObject();
        // The folder is matched by its parent reference, type hdir and exact name; the first match
        // is returned.
        q.addMetaAttr(new GtAttr("parent", GtValue.createGtValueRef(parent)));
        q.addAttr(new GtAttr("object_type", new GtValue("hdir")));
        q.addAttr(new GtAttr("name", new GtValue(name)));
        List<GtObject> l = fetch(q);
        return l.isEmpty() ? null : l.get(0).getAttrList();
    }
}
