/*
 * Starts one console session for the whole class and shares its frame and main window through
 * static fields, so every test sees the tasks, views and preferences earlier tests left behind.
 * choose switches task through the console helper and then polls on the event thread until the
 * named panel is current and showing. The tests drive menus and read the window's panels, trees
 * and internal frames on the event thread. One test watches the server's messages by wrapping
 * System.out and must put it back when done.
 */
package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import COM.ralvarex.gems.reports.ReportNavigationNode;
import COM.ralvarex.gwt.api.BasicAction;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.help.JHelp;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J1, J10, J12: the console's window, its tasks and windows, help and About. */
public class MainWindowTest {
    /**
     * Set once in start and reused by every test; tests must leave the window usable for the ones
     * after them.
     */
    static JFrame frame;
    static LMainWindow window;

    @BeforeClass
    public static void start() throws Exception {
        frame = Console.start("operator", "operator");
        window = Console.find(frame, LMainWindow.class, w -> true);
    }

    /**
     * Returns null until the named panel is current and on screen, which keeps waitFor polling;
     * the fields are read on the event thread because the task switch updates them there.
     */
    static LTaskPanel choose(String task) throws Exception {
        Console.task(frame, task);
        return Console.waitFor(() -> Console.onEdt(() -> window.currentPanel != null
            && task.equals(window.currentPanel.taskName) && window.currentPanel.isShowing() ? window.currentPanel : null));
    }

    @Test
    public void everyTaskOfTheConsoleShowsItsTreeAndIsRememberedAsTheLastTask() throws Exception {
        assertEquals("gconsole", window.getProductName());
        for (String task : new String[] {"Enterprise", "Events", "Libraries", "Reports", "Setup"}) {
            LTaskPanel panel = choose(task);
            // A tree is considered loaded once it shows at least one row.
            Console.waitFor(() -> Console.onEdt(() -> panel.currentTree != null && panel.currentTree.getRowCount() > 0));
            // The last_task preference must already hold the chosen task after each switch, not
            // only when the console closes.
            assertEquals(task, window.provider.getUserPref(0, "last_task").getFirstValue().getStringValue());
        }
    }

    @Test
    public void theReportsOfAFreshServerShowAsUnlicensedAndWithoutActions() throws Exception {
        LTaskPanel panel = choose("Reports");
        // getRowCount is read again on every pass of the loop, so children that expandRow adds are
        // visited in the same pass. The first report node found is selected and returned; null
        // makes waitFor run the whole walk again.
        ReportNavigationNode report = Console.waitFor(() -> Console.onEdt(() -> {
            for (int r = 0; r < panel.currentTree.getRowCount(); r++) {
                Object u = ((DefaultMutableTreeNode)panel.currentTree.getPathForRow(r).getLastPathComponent()).getUserObject();
                if (u instanceof ReportNavigationNode) {
                    panel.currentTree.setSelectionRow(r);
                    return (ReportNavigationNode)u;
                }
                panel.currentTree.expandRow(r);
            }
            return null;
        }));
        // A fresh server has no licence, so the report must carry the unlicensed icon.
        assertEquals("i_tree_reportunl_16", report.getClosedIcon());
        // Selecting the row updates the panel's current node asynchronously, so its actions are
        // read only after that.
        Console.waitFor(() -> Console.onEdt(() -> panel.currentNavNode == report));
        // Requiring at least one action keeps the loop below from passing with nothing to check.
        assertTrue(report.getNodesActions().length > 0);
        for (BasicAction a : report.getNodesActions())
            assertFalse(a.getName(), a.isEnabled());
    }

    @Test
    public void viewParallelShowsTasksAsWindowsThatTheWindowMenuArranges() throws Exception {
        Console.menu(frame, "View", "View Parallel");
        // Every task opened so far gets a window; start from two.
        Console.menu(frame, "Window", "Close All");
        Console.waitFor(() -> Console.onEdt(() -> window.displayPanel.getAllInternalFrames().length == 0));
        choose("Reports");
        choose("Setup");
        // Exactly two frames, both showing, are waited for, so n is 2 from here on.
        JInternalFrame[] frames = Console.waitFor(() -> Console.onEdt(() -> {
            JInternalFrame[] f = window.displayPanel.getAllInternalFrames();
            return f.length == 2 && f[0].isShowing() && f[1].isShowing() ? f : null;
        }));
        int n = frames.length;

        // With two frames, tiling horizontally stacks them: two different y positions and a single
        // x. Tiling vertically is the reverse. Cascade offsets both, so x and y each have two
        // values.
        Console.menu(frame, "Window", "Tile Horizontally");
        Console.waitFor(() -> Console.onEdt(() -> distinct(frames, true) == n && distinct(frames, false) == 1));
        Console.menu(frame, "Window", "Tile Vertically");
        Console.waitFor(() -> Console.onEdt(() -> distinct(frames, false) == n && distinct(frames, true) == 1));
        Console.menu(frame, "Window", "Cascade");
        Console.waitFor(() -> Console.onEdt(() -> distinct(frames, false) == n && distinct(frames, true) == n));

        // Close removes only one frame, leaving n - 1 = 1.
        Console.menu(frame, "Window", "Close");
        Console.waitFor(() -> Console.onEdt(() -> window.displayPanel.getAllInternalFrames().length == n - 1));
        Console.menu(frame, "Window", "Close All");
        Console.waitFor(() -> Console.onEdt(() -> window.displayPanel.getAllInternalFrames().length == 0));

        // Choosing View Parallel again leaves the parallel view, and choosing Enterprise leaves
        // the shared window in a known task for later tests.
        Console.menu(frame, "View", "View Parallel");
        choose("Enterprise");
    }

    /** How many different y (or x) positions the frames have. */
    static int distinct(JInternalFrame[] frames, boolean y) {
        Set<Integer> s = new HashSet<>();
        for (JInternalFrame f : frames) {
            Rectangle r = f.getBounds();
            s.add(y ? r.y : r.x);
        }
        return s.size();
    }

    @Test
    public void helpShowsTheContentsAndThePageOfTheCurrentTask() throws Exception {
        Console.menu(frame, "Help", "Contents and Index");
        // The contents page is expected to be 01.html.
        Console.waitFor(() -> Console.onEdt(() -> "01.html".equals(helpPage())));
        choose("Reports");
        // Help On Screen opens the page of the task chosen just before it.
        Console.menu(frame, "Help", "Help On Screen");
        Console.waitFor(() -> Console.onEdt(() -> "Reports.html".equals(helpPage())));
    }

    /**
     * Scans every showing window for a help viewer and returns the current page id of the first
     * one that has one. null means none is open yet, which keeps the caller polling.
     */
    static String helpPage() {
        for (Window w : Window.getWindows()) {
            JHelp h = w.isShowing() ? Console.find(w, JHelp.class, x -> true) : null;
            if (h != null && h.getModel().getCurrentID() != null)
                return h.getModel().getCurrentID().id;
        }
        return null;
    }

    @Test
    public void fileCloseOfAnAdministrationWindowStopsItsPolls() throws Exception {
        // The stand-in server runs in this JVM and logs each message it gets.
        List<String> received = new CopyOnWriteArrayList<>();
        // The server runs in this JVM and prints each message it gets, so wrapping System.out with
        // an autoflushing stream that also records each println line lets the test see polling
        // start and stop.
        PrintStream out = System.out;
        System.setOut(new PrintStream(out, true) {
            public void println(String s) {
                received.add(s);
                super.println(s);
            }
        });
        // Spawned with invokeLater so the test thread is free to look for the new frame while the
        // event thread builds it.
        SwingUtilities.invokeLater(() -> window.provider.spawnApplicationWindow("localhost - Administration",
            "i_logo_nw_20", "gwt://localhost/?product=nwadmin&server=localhost"));
        JFrame admin = Console.waitFor(() -> Console.onEdt(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && "localhost - Administration".equals(f.getTitle()))
                    return (JFrame)f;
            return null;
        }));
        // toString joins the whole list, so contains searches every captured line at once.
        Console.waitFor(() -> received.toString().contains("polling/start"));
        Console.menu(admin, "File", "Close");
        Console.waitFor(() -> received.toString().contains("polling/stop"));
        // Puts the original stream back so later tests print normally.
        System.setOut(out);
    }

    @Test
    public void aboutShowsTheProductsTheServerReports() throws Exception {
        Console.menu(frame, "Help", "About NetWorker Management Console");
        JDialog about = Console.dialog("About");
        String text = Console.text(about);
        // Passing the text as the failure message shows the whole About text when a check fails.
        assertTrue(text, text.contains("Management Console version 1.0.Build.1"));
        assertTrue(text, text.contains("Console server (development stand-in)"));
        Console.clickAndWaitClosed(about, "OK");
    }
}
