package COM.ralvarex.gems.enterprise;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

import java.awt.Component;
import java.awt.Frame;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J20-J26: the Enterprise task of the console, driven through its menus against the stand-in server. */
public class EnterpriseTest {
    static final String ROOT = "/product/legato/gconsole/Hierarchy";
    static JFrame frame;
    static GtSession check;

    @BeforeClass
    public static void start() throws Exception {
        frame = Console.start("administrator", "administrator");
        Console.task(frame, "Enterprise");
        check = Console.session("administrator", "administrator");
    }

    @Test
    public void browsingShowsFoldersAndTheHostsLocatedInThem() throws Exception {
        select("Enterprise");
        waitRows("Data Centre", "localhost");
        select("Enterprise", "Data Centre");
        waitRows("backup2");
        select("Enterprise", "localhost");
        waitRows("NetWorker");
        assertTrue(cell("NetWorker", "app_feature").contains("Managed Events"));
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeleted() throws Exception {
        select("Enterprise");
        menu("File", "New", "Folder");
        // The new folder's name is then edited in place; the edit ends in setText, as here.
        JTable t = Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTable.class, j -> j.isShowing() && j.isEditing())));
        Console.onEdt(() -> {
            t.getCellEditor().cancelCellEditing();
            return null;
        });
        waitRows("New Folder");
        SwingUtilities.invokeLater(() -> node("Enterprise", "New Folder").setText("Offsite"));
        Console.waitFor(() -> Console.onEdt(() -> node("Enterprise", "Offsite") != null));
        assertEquals("Offsite", child(ROOT, "Offsite").getSingleValueForAttr("name").getStringValue());

        // An empty name and the name of a sibling are refused; the folder keeps its name.
        for (String bad : new String[] {"", "data centre"}) {
            SwingUtilities.invokeLater(() -> node("Enterprise", "Offsite").setText(bad));
            JDialog err = Console.dialog("Error");
            assertTrue(Console.text(err), Console.text(err).contains(bad.isEmpty() ? "cannot be empty" : "already exists"));
            Console.clickAndWaitClosed(err, "OK");
        }
        assertNotNull(child(ROOT, "Offsite"));
        assertEquals("Offsite", Console.onEdt(() -> node("Enterprise", "Offsite").getText()));

        select("Enterprise", "Data Centre");
        select("Enterprise");
        selectRow("Offsite");
        menu("File", "Delete");
        JDialog q = Console.dialog("Question");
        assertTrue(Console.text(q).contains("Offsite"));
        Console.clickAndWaitClosed(q, "Yes");
        waitNoRow("Offsite");
        assertNull(child(ROOT, "Offsite"));
    }

    @Test
    public void theAddHostWizardCreatesTheHostItsApplicationAndTheChosenFeatures() throws Exception {
        select("Enterprise", "Data Centre");
        menu("File", "New", "Host");
        JDialog wizard = Console.dialog("Add New Host");
        // Without a host name the wizard stays on its first page.
        Console.click(wizard, "Next >");
        JDialog err = Console.dialog("Error");
        assertTrue(Console.text(err).contains("Please specify a hostname."));
        Console.clickAndWaitClosed(err, "OK");

        Console.onEdt(() -> {
            Console.find(wizard, JTextField.class, f -> f.isShowing()).setText("backup3");
            return null;
        });
        Console.click(wizard, "Next >");
        Console.waitFor(() -> Console.text(wizard).contains("Pick Application"));
        Console.click(wizard, "Next >");
        JCheckBox reporting = Console.waitFor(() -> Console.onEdt(() ->
            Console.find(wizard, JCheckBox.class, c -> c.isShowing() && "Reporting Data".equals(c.getText()))));
        Console.onEdt(() -> {
            reporting.doClick();
            return null;
        });
        Console.clickAndWaitClosed(wizard, "Finish");

        waitRows("backup2", "backup3");
        select("Enterprise", "Data Centre", "backup3");
        waitRows("NetWorker");
        assertEquals("Managed Events", cell("NetWorker", "app_feature"));
        List<String> features = names(fetch(Console.onEdt(() -> {
            GtObject q = new GtObject();
            q.addMetaAttr(new GtAttr("parent", GtValue.createGtValueRef("/etc/hosts/backup3/NetWorker")));
            q.addAttr(new GtAttr("object_type", new GtValue("app_feature")));
            return q;
        })));
        assertEquals(List.of("managed_event"), features);
    }

    @Test
    public void hostsAreCopiedMovedAndRemovedFromFoldersAndFoldersNotIntoThemselves() throws Exception {
        // Copy localhost into Data Centre: it is then in both folders.
        select("Enterprise");
        selectRow("localhost");
        menu("Edit", "Copy");
        select("Enterprise", "Data Centre");
        menu("Edit", "Paste");
        waitRows("backup2", "localhost");
        select("Enterprise");
        waitRows("localhost", "Data Centre");

        // Removing it from Data Centre leaves the host where it was.
        select("Enterprise", "Data Centre");
        selectRow("localhost");
        menu("File", "Delete");
        waitNoRow("localhost");
        select("Enterprise");
        waitRows("localhost");

        // Move Data Centre into a new sub folder of itself: refused.
        select("Enterprise", "Data Centre");
        menu("File", "New", "Folder");
        JTable t = Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTable.class, j -> j.isShowing() && j.isEditing())));
        Console.onEdt(() -> {
            t.getCellEditor().cancelCellEditing();
            return null;
        });
        waitRows("New Folder");
        select("Enterprise");
        selectRow("Data Centre");
        menu("Edit", "Move");
        select("Enterprise", "Data Centre", "New Folder");
        menu("Edit", "Paste");
        JDialog err = Console.dialog("Error");
        assertTrue(Console.text(err).contains("cannot be moved into itself"));
        Console.clickAndWaitClosed(err, "OK");

        // A host moved from one folder to another leaves the first.
        select("Enterprise", "Data Centre");
        selectRow("backup2");
        menu("Edit", "Move");
        select("Enterprise", "Data Centre", "New Folder");
        menu("Edit", "Paste");
        waitRows("backup2");
        select("Enterprise", "Data Centre");
        waitNoRow("backup2");

        // A folder copied next to itself gets a new name and holds copies of its sub folders.
        select("Enterprise");
        selectRow("Data Centre");
        menu("Edit", "Copy");
        select("Enterprise", "localhost");
        select("Enterprise");
        menu("Edit", "Paste");
        waitRows("Data Centre", "Copy of Data Centre");
        GtAttrList copy = child(ROOT, "Copy of Data Centre");
        assertNotNull(copy);

        // A folder moved to the top leaves its old parent.
        select("Enterprise", "Data Centre");
        selectRow("New Folder");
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
        Console.onEdt(() -> {
            List<JTextField> f = Console.findAll(d, JTextField.class, x -> x.isShowing());
            f.get(f.size() - 1).setText("Main backup server");
            return null;
        });
        Console.clickAndWaitClosed(d, "OK");
        select("Enterprise");
        Console.waitFor(() -> "Main backup server".equals(cell("localhost", "description")));
    }

    @Test
    public void aManagedApplicationIsDeletedCreatedEditedAndItsFeaturesSet() throws Exception {
        select("Enterprise", "Data Centre", "backup2");
        waitRows("NetWorker");
        selectRow("NetWorker");
        menu("File", "Delete");
        Console.clickAndWaitClosed(Console.dialog("Question"), "Yes");
        waitNoRow("NetWorker");

        menu("File", "New", "Managed Application");
        JDialog c = Console.dialog("Create Managed Application");
        Console.clickAndWaitClosed(c, "OK");
        waitRows("NetWorker");
        // A host holds one managed application.
        menu("File", "New", "Managed Application");
        JDialog err = Console.dialog("Error");
        assertTrue(Console.text(err).contains("A Managed Application Already Exists"));
        Console.clickAndWaitClosed(err, "OK");

        selectRow("NetWorker");
        menu("File", "Properties");
        JDialog m = Console.dialog("Managed Application");
        Console.onEdt(() -> {
            List<JTextField> f = Console.findAll(m, JTextField.class, x -> x.isShowing());
            f.get(f.size() - 1).setText("gwt://localhost/?product=nwadmin&server=$server&task=Devices");
            return null;
        });
        Console.clickAndWaitClosed(m, "OK");
        Console.waitFor(() -> cell("NetWorker", "url").endsWith("task=Devices"));

        selectRow("NetWorker");
        menu("Enterprise", "Set Features");
        JDialog s = Console.dialog("Features");
        Console.onEdt(() -> {
            for (JCheckBox b : Console.findAll(s, JCheckBox.class, x -> x.isShowing()))
                if (b.isSelected() != "Reporting Data".equals(b.getText()))
                    b.doClick();
            return null;
        });
        Console.clickAndWaitClosed(s, "OK");
        Console.waitFor(() -> "Reporting Data".equals(cell("NetWorker", "app_feature")));
    }

    @Test
    public void launchApplicationOpensTheAdministrationWindowOfTheHostsServer() throws Exception {
        select("Enterprise", "localhost");
        waitRows("NetWorker");
        selectRow("NetWorker");
        menu("Enterprise", "Launch Application");
        Console.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && f.getTitle() != null && f.getTitle().startsWith("localhost - ")
                    && f.getTitle().contains("Administration"))
                    return true;
            return false;
        });
    }

    // ---- helpers ----

    /** The navigation node of the tree reached by these texts (call on the event thread). */
    static NavigationNode node(String... path) {
        JTree tree = Console.find(frame, JTree.class, t -> t.isShowing());
        javax.swing.tree.TreeNode n = (javax.swing.tree.TreeNode)tree.getModel().getRoot();
        NavigationNode found = null;
        for (String p : path) {
            javax.swing.tree.TreeNode next = null;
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
            found = (NavigationNode)((DefaultMutableTreeNode)n).getUserObject();
        }
        return found;
    }

    /** Selects the tree node reached by these texts from the root, expanding on the way. */
    static void select(String... path) throws Exception {
        Console.waitFor(() -> Console.onEdt(() -> {
            JTree tree = Console.find(frame, JTree.class, t -> t.isShowing());
            if (tree == null)
                return false;
            TreePath p = null;
            int depth = 0;
            int base = tree.getRowCount() > 0 ? tree.getPathForRow(0).getPathCount() - 1 : 0;
            for (int r = 0; r < tree.getRowCount() && depth < path.length; r++) {
                TreePath rp = tree.getPathForRow(r);
                if (rp.getPathCount() != base + depth + 1 || (p != null && !p.isDescendant(rp)))
                    continue;
                Object u = ((DefaultMutableTreeNode)rp.getLastPathComponent()).getUserObject();
                if (u instanceof NavigationNode && path[depth].equals(((NavigationNode)u).getText())) {
                    p = rp;
                    depth++;
                    if (depth < path.length)
                        tree.expandPath(rp);
                }
            }
            if (depth < path.length)
                return false;
            tree.setSelectionPath(p);
            return true;
        }));
        Console.waitFor(() -> Console.onEdt(() -> table() != null));
    }

    /** The details table showing now. */
    static TableGtAttrDisplay table() {
        return Console.find(frame, TableGtAttrDisplay.class, t -> t.isShowing());
    }

    static List<GtAttrList> rows() {
        List<GtAttrList> l = new ArrayList<>();
        TableGtAttrDisplay t = table();
        GtAttr a = t != null ? t.getAttr() : null;
        GtValueList vl = a != null ? a.getValueList() : null;
        if (vl != null)
            for (int i = 0; i < vl.size(); i++)
                l.add(vl.valueAt(i).getAttrListValue());
        return l;
    }

    static String text(GtAttrList row, String attr) {
        GtAttr a = row.getAttr(attr);
        if (a == null || a.getValueList() == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getValueList().size(); i++)
            sb.append(i > 0 ? ", " : "").append(a.getValueList().valueAt(i).getType() == 6
                ? a.getValueList().valueAt(i).getStringValue() : String.valueOf(a.getValueList().valueAt(i)));
        return sb.toString();
    }

    static String cell(String name, String attr) throws Exception {
        return Console.onEdt(() -> {
            for (GtAttrList r : rows())
                if (name.equals(text(r, "name")))
                    return String.valueOf(text(r, attr));
            return null;
        });
    }

    static void waitRows(String... names) throws Exception {
        Console.waitFor(() -> Console.onEdt(() -> {
            List<String> have = new ArrayList<>();
            for (GtAttrList r : rows())
                have.add(text(r, "name"));
            return have.containsAll(List.of(names));
        }));
    }

    static void waitNoRow(String name) throws Exception {
        Console.waitFor(() -> Console.onEdt(() -> {
            for (GtAttrList r : rows())
                if (name.equals(text(r, "name")))
                    return false;
            return table() != null;
        }));
    }

    /** Selects the details row with this name as a click does. */
    static void selectRow(String name) throws Exception {
        waitRows(name);
        Console.onEdt(() -> {
            TableGtAttrDisplay t = table();
            List<GtAttrList> r = rows();
            for (int i = 0; i < r.size(); i++)
                if (name.equals(text(r.get(i), "name"))) {
                    int v = t.indexModelToTable(i);
                    t.getTable().setRowSelectionInterval(v, v);
                }
            return null;
        });
    }

    /** Chooses a menu item by the texts of its menus and its own text (ellipsis ignored). */
    static void menu(String... path) throws Exception {
        JMenuItem mi = Console.waitFor(() -> Console.onEdt(() -> {
            JMenuBar bar = frame.getJMenuBar() != null ? frame.getJMenuBar() : Console.find(frame, JMenuBar.class, b -> true);
            Component[] items = bar.getComponents();
            JMenuItem found = null;
            for (String p : path) {
                found = null;
                for (Component c : items)
                    if (c instanceof JMenuItem && p.equals(((JMenuItem)c).getText().replaceAll("\\.\\.\\.$", "")))
                        found = (JMenuItem)c;
                if (found == null)
                    return null;
                if (found instanceof JMenu)
                    items = ((JMenu)found).getMenuComponents();
            }
            return found != null && found.isEnabled() ? found : null;
        }));
        SwingUtilities.invokeLater(mi::doClick);
    }

    static List<GtObject> fetch(GtObject query) throws Exception {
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
        q.addMetaAttr(new GtAttr("parent", GtValue.createGtValueRef(parent)));
        q.addAttr(new GtAttr("object_type", new GtValue("hdir")));
        q.addAttr(new GtAttr("name", new GtValue(name)));
        List<GtObject> l = fetch(q);
        return l.isEmpty() ? null : l.get(0).getAttrList();
    }
}
