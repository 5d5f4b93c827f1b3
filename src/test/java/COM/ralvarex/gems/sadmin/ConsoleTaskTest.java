package COM.ralvarex.gems.sadmin;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtMessageResponse;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import testsupport.Console;
import testsupport.GstStub;

/**
 * What the task tests of the console (Setup, Libraries, Reports, Enterprise, Events) share: the
 * console window they drive, the details table of the selected node, menus, dialog fields, and a
 * session of their own to check the server.
 */
public abstract class ConsoleTaskTest {
    protected static JFrame frame;
    protected static GtSession check;

    /** Starts the console as this user (with these further arguments) and shows the task. */
    protected static void open(String user, String task, String... extraArgs) throws Exception {
        openOn(GstStub.startFresh(), user, task, extraArgs);
    }

    /** As open, on the server on this port. */
    protected static void openOn(int port, String user, String task, String... extraArgs) throws Exception {
        frame = Console.startOn(port, user, user, extraArgs);
        Console.task(frame, task);
        check = Console.session(user, user);
    }

    /** Selects the tree node reached by these texts from the top level, expanding on the way. */
    protected static NavigationNode select(String... path) throws Exception {
        return select(false, path);
    }

    /**
     * Selects the tree node reached by these texts from the top level, expanding on the way; with
     * levelByLevel, each text is looked for only one level below the one before it.
     */
    protected static NavigationNode select(boolean levelByLevel, String... path) throws Exception {
        NavigationNode node = Console.waitFor(() -> Console.onEdt(() -> {
            JTree tree = Console.find(frame, JTree.class, t -> t.isShowing());
            if (tree == null)
                return null;
            TreePath p = null;
            int depth = 0;
            int base = tree.getRowCount() > 0 ? tree.getPathForRow(0).getPathCount() - 1 : 0;
            for (int r = 0; r < tree.getRowCount() && depth < path.length; r++) {
                TreePath rp = tree.getPathForRow(r);
                if (levelByLevel && rp.getPathCount() != base + depth + 1 || (p != null && !p.isDescendant(rp)))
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
                return null;
            tree.setSelectionPath(p);
            return (NavigationNode)((DefaultMutableTreeNode)p.getLastPathComponent()).getUserObject();
        }));
        return node;
    }

    /** The details table showing now. */
    protected static TableGtAttrDisplay table() {
        return Console.find(frame, TableGtAttrDisplay.class, t -> t.isShowing());
    }

    protected static List<GtAttrList> rows() {
        List<GtAttrList> l = new ArrayList<>();
        TableGtAttrDisplay t = table();
        GtAttr a = t != null ? t.getAttr() : null;
        GtValueList vl = a != null ? a.getValueList() : null;
        if (vl != null)
            for (int i = 0; i < vl.size(); i++)
                l.add(vl.valueAt(i).getAttrListValue());
        return l;
    }

    protected static String text(GtAttrList row, String attr) {
        GtAttr a = row != null ? row.getAttr(attr) : null;
        if (a == null || a.getValueList() == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < a.getValueList().size(); i++)
            sb.append(i > 0 ? ", " : "").append(a.getValueList().valueAt(i));
        return sb.toString();
    }

    /** The value shown in column attr of the row whose key column holds name, or null. */
    protected static String cell(String key, String name, String attr) throws Exception {
        return Console.onEdt(() -> {
            for (GtAttrList r : rows())
                if (name.equals(text(r, key)))
                    return text(r, attr);
            return null;
        });
    }

    protected static List<String> column(String key) throws Exception {
        return Console.onEdt(() -> {
            List<String> have = new ArrayList<>();
            for (GtAttrList r : rows())
                have.add(text(r, key));
            return have;
        });
    }

    /** Waits until the key column shows exactly these values (in any order). */
    protected static void waitColumn(String key, String... values) throws Exception {
        Console.waitFor(() -> {
            List<String> have = column(key);
            return have.size() == values.length && have.containsAll(List.of(values));
        });
    }

    /** Selects the details row whose key column holds name, as a click does. */
    protected static void selectRow(String key, String name) throws Exception {
        Console.waitFor(() -> column(key).contains(name));
        Console.onEdt(() -> {
            TableGtAttrDisplay t = table();
            List<GtAttrList> r = rows();
            for (int i = 0; i < r.size(); i++)
                if (name.equals(text(r.get(i), key))) {
                    int v = t.indexModelToTable(i);
                    t.getTable().setRowSelectionInterval(v, v);
                }
            return null;
        });
    }

    /** The enabled menu item reached by these texts (ellipsis ignored), or null. */
    protected static JMenuItem menuItem(String... path) throws Exception {
        return Console.onEdt(() -> {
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
        });
    }

    protected static void menu(String... path) throws Exception {
        JMenuItem mi = Console.waitFor(() -> menuItem(path));
        SwingUtilities.invokeLater(mi::doClick);
    }

    /** Types into the dialog's text field that follows the label with this text. */
    protected static void type(JDialog d, String label, String value) throws Exception {
        type(d, label, value, true);
    }

    /**
     * Types into the text field below root that follows the label with this text; with act, a text
     * field then fires its action as Enter does.
     */
    protected static void type(Component root, String label, String value, boolean act) throws Exception {
        Console.waitFor(() -> Console.onEdt(() -> {
            javax.swing.JLabel l = Console.find(root, javax.swing.JLabel.class,
                x -> x.isShowing() && (label + ":").equals(x.getText()));
            if (l == null)
                return false;
            Component[] siblings = l.getParent().getComponents();
            for (int i = 0; i < siblings.length; i++)
                if (siblings[i] == l)
                    for (int j = i + 1; j < siblings.length; j++) {
                        JTextComponent f = Console.find(siblings[j], JTextComponent.class, x -> x.isShowing());
                        if (f != null) {
                            f.setText(value);
                            if (act && f instanceof JTextField)
                                ((JTextField)f).postActionEvent();
                            return true;
                        }
                    }
            return false;
        }));
    }

    /** Shows the tab of the dialog with this title. */
    protected static void tab(JDialog d, String title) throws Exception {
        Console.waitFor(() -> Console.onEdt(() -> {
            javax.swing.JTabbedPane p = Console.find(d, javax.swing.JTabbedPane.class, x -> x.isShowing());
            if (p == null || p.indexOfTab(title) < 0)
                return false;
            p.setSelectedIndex(p.indexOfTab(title));
            return true;
        }));
    }

    /** Whether the administration window of the server's managed application is showing. */
    protected static boolean adminWindow(String server) {
        for (java.awt.Frame f : java.awt.Frame.getFrames())
            if (f.isShowing() && f.getTitle() != null && f.getTitle().startsWith(server + " - ")
                && f.getTitle().contains("Administration"))
                return true;
        return false;
    }

    /** Waits for an error dialog, checks its text holds the words, and closes it. */
    protected static String error(String words) throws Exception {
        JDialog err = Console.dialog("Error");
        String t = Console.text(err);
        if (!t.contains(words))
            throw new AssertionError("error dialog says: " + t);
        Console.clickAndWaitClosed(err, "OK");
        return t;
    }

    /** Sends a message on the test's own session; the reply's objects (an error throws). */
    protected static GtObjectList send(String type, GtObject payload) throws Exception {
        GtMessageResponse r = check.sendmsg_sync(type, payload);
        if (r.resultCode != 1)
            throw new IllegalStateException(type + " failed: " + r.resultCode);
        return r.responseData != null ? r.responseData : new GtObjectList();
    }
}
