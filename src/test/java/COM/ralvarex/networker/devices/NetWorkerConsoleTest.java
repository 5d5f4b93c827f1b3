package COM.ralvarex.networker.devices;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import testsupport.Console;

/**
 * The administration console (-p nwadmin -s localhost) against a fresh stand-in server whose
 * licence agreement the test has accepted, driven as a user does: tasks, tree nodes, table rows,
 * nested menus and dialog fields. Subclasses start one console per test class (one JVM each).
 */
public abstract class NetWorkerConsoleTest {
    protected static JFrame frame;

    protected static void startConsole() throws Exception {
        frame = Console.startOn(Console.agreedServer(), "administrator", "administrator", "-p", "nwadmin", "-s", "localhost");
    }

    /** Chooses a task in the task bar and waits for its tree. */
    protected static JTree task(String name) throws Exception {
        Console.task(frame, name);
        return Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTree.class,
            t -> t.isShowing() && t.getRowCount() > 0 && t.getPathForRow(0).getLastPathComponent().toString()
                .endsWith("localhost") && rowEndingWith(t, "localhost") >= 0)));
    }

    protected static int rowEndingWith(JTree tree, String text) {
        for (int i = 0; i < tree.getRowCount(); i++)
            if (String.valueOf(tree.getPathForRow(i).getLastPathComponent()).endsWith(" " + text)
                    || String.valueOf(tree.getPathForRow(i).getLastPathComponent()).equals(text))
                return i;
        return -1;
    }

    /** Selects the tree node shown with this text, each one searched below the one before it. */
    protected static void select(String... path) throws Exception {
        JTree tree = Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTree.class, t -> t.isShowing())));
        TreePath[] parent = new TreePath[1];
        for (int k = 0; k < path.length; k++) {
            String text = path[k];
            boolean last = k == path.length - 1;
            Console.waitFor(() -> Console.onEdt(() -> {
                TreePath p = null;
                for (int i = 0; i < tree.getRowCount() && p == null; i++) {
                    TreePath q = tree.getPathForRow(i);
                    String s = String.valueOf(q.getLastPathComponent());
                    if ((parent[0] == null || parent[0].isDescendant(q) && !parent[0].equals(q))
                            && (s.endsWith(" " + text) || s.equals(text)))
                        p = q;
                }
                if (p == null)
                    return false;
                if (last) {
                    if (!p.equals(tree.getSelectionPath()))
                        tree.setSelectionPath(p);
                } else
                    tree.expandPath(p);
                parent[0] = p;
                return true;
            }));
        }
    }

    /** Whether the tree shows a node with this text. */
    protected static boolean inTree(String text) throws Exception {
        JTree tree = Console.onEdt(() -> Console.find(frame, JTree.class, t -> t.isShowing()));
        return Console.onEdt(() -> rowEndingWith(tree, text) >= 0);
    }

    /** The showing table of the main window whose column header has this name. */
    protected static JTable table(Component root, String column) throws Exception {
        return Console.waitFor(() -> Console.onEdt(() -> Console.find(root, JTable.class,
            t -> t.isShowing() && column(t, column) >= 0)));
    }

    protected static int column(JTable t, String name) {
        for (int c = 0; c < t.getColumnCount(); c++)
            if (name.equals(t.getColumnName(c)))
                return c;
        return -1;
    }

    /** The row of the table whose cell in column has this text, or -1. */
    protected static int row(JTable t, String column, String value) throws Exception {
        return Console.onEdt(() -> {
            int c = column(t, column);
            for (int r = 0; r < t.getRowCount(); r++)
                if (value.equals(String.valueOf(t.getValueAt(r, c))))
                    return r;
            return -1;
        });
    }

    /** The cell text of the row whose key column has key. */
    protected static String cell(JTable t, String keyColumn, String key, String column) throws Exception {
        int r = row(t, keyColumn, key);
        return r < 0 ? null : Console.onEdt(() -> {
            Object v = t.getValueAt(r, column(t, column));
            return v == null ? "" : String.valueOf(v);
        });
    }

    /** Waits until the table below root shows the row whose key column has key. */
    protected static void waitRow(Component root, String keyColumn, String key) throws Exception {
        Console.waitFor(() -> row(table(root, keyColumn), keyColumn, key) >= 0);
    }

    /** Waits until the table below root no longer shows the row whose key column has key. */
    protected static void waitGone(Component root, String keyColumn, String key) throws Exception {
        Console.waitFor(() -> row(table(root, keyColumn), keyColumn, key) < 0);
    }

    /** Waits until the row with key shows value in column. */
    protected static void waitCell(Component root, String keyColumn, String key, String column, String value)
            throws Exception {
        try {
            Console.waitFor(() -> value.equals(cell(table(root, keyColumn), keyColumn, key, column)));
        } catch (AssertionError e) {
            throw new AssertionError(column + " of " + key + " is '" + cell(table(root, keyColumn), keyColumn, key,
                column) + "', not '" + value + "'; " + e.getMessage());
        }
    }

    /** Selects the row whose key column has key, as a click does. */
    protected static void selectRow(Component root, String keyColumn, String key) throws Exception {
        JTable t = table(root, keyColumn);
        int r = Console.waitFor(() -> {
            int x = row(t, keyColumn, key);
            return x >= 0 ? x : null;
        });
        Console.onEdt(() -> {
            t.setRowSelectionInterval(r, r);
            return null;
        });
    }

    /** Chooses a menu item by its path (menus and submenus), waiting for it to be enabled. */
    protected static void menu(String... path) throws Exception {
        JMenuItem mi = Console.waitFor(() -> Console.onEdt(() -> {
            JMenuBar bar = frame.getJMenuBar() != null ? frame.getJMenuBar()
                : Console.find(frame, JMenuBar.class, b -> true);
            Component c = Console.find(bar, JMenu.class, x -> path[0].equals(x.getText()));
            for (int k = 1; c != null && k < path.length; k++) {
                Component next = null;
                for (Component m : ((JMenu)c).getMenuComponents())
                    if (m instanceof JMenuItem && path[k].equals(((JMenuItem)m).getText().replaceAll("\\.\\.\\.$", ""))
                            && m.isEnabled())
                        next = m;
                c = next;
            }
            return (JMenuItem)c;
        }));
        SwingUtilities.invokeLater(mi::doClick);
    }

    /** The text field that follows the label with this text in a dialog. */
    protected static JTextComponent field(Container root, String label) throws Exception {
        return Console.waitFor(() -> Console.onEdt(() -> {
            List<Component> all = Console.findAll(root, Component.class, c -> c.isShowing());
            boolean seen = false;
            for (Component c : all) {
                if (c instanceof JLabel && ((JLabel)c).getText() != null
                        && ((JLabel)c).getText().replaceAll(":$", "").trim().equals(label))
                    seen = true;
                else if (seen && c instanceof JTextComponent)
                    return (JTextComponent)c;
            }
            return null;
        }));
    }

    protected static void type(Container root, String label, String text) throws Exception {
        JTextComponent f = field(root, label);
        Console.onEdt(() -> {
            f.setText(text);
            return null;
        });
    }

    /** Picks an item of the combo box that follows the label with this text. */
    protected static void choose(Container root, String label, String item) throws Exception {
        javax.swing.JComboBox<?> box = Console.waitFor(() -> Console.onEdt(() -> {
            boolean seen = false;
            for (Component c : Console.findAll(root, Component.class, x -> x.isShowing())) {
                if (c instanceof JLabel && ((JLabel)c).getText() != null
                        && ((JLabel)c).getText().replaceAll(":$", "").trim().equals(label))
                    seen = true;
                else if (seen && c instanceof javax.swing.JComboBox)
                    return (javax.swing.JComboBox<?>)c;
            }
            return null;
        }));
        Console.onEdt(() -> {
            box.setSelectedItem(item);
            return null;
        });
        Console.waitFor(() -> Console.onEdt(() -> item.equals(box.getSelectedItem())));
    }

    /** Whether the client program is on the PATH (the stand-in there records its command lines in the launch log). */
    protected static boolean onPath(String program) {
        return Arrays.stream(System.getenv("PATH").split(File.pathSeparator))
            .anyMatch(p -> new File(p, program).canExecute());
    }

    /** The file the stand-in client programs record the command lines they were given in. */
    protected static File launchLog() {
        return new File(System.getenv().getOrDefault("NW_LAUNCH_LOG", "/tmp/nw_launch.log"));
    }

    /** How many command lines the launch log holds now. */
    protected static long launches() throws Exception {
        File log = launchLog();
        return log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
    }

    /** Waits for the launch log to hold more than before command lines and gives the last one. */
    protected static String launchedAfter(long before) throws Exception {
        File log = launchLog();
        Console.waitFor(() -> log.exists() && Files.readAllLines(log.toPath()).size() > before);
        List<String> lines = Files.readAllLines(log.toPath());
        return lines.get(lines.size() - 1);
    }

    /** Waits for a dialog showing this text, presses its button and gives the dialog's text. */
    protected static String dismiss(String contains, String button) throws Exception {
        JDialog d = Console.waitFor(() -> Console.visibleDialog(x -> {
            try {
                return Console.hasButton(x, button) && Console.text(x).contains(contains);
            } catch (Exception e) {
                return false;
            }
        }));
        String text = Console.text(d);
        Console.clickAndWaitClosed(d, button);
        return text;
    }
}
