package COM.ralvarex.retrospect;

import static org.junit.Assert.*;

import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;

import java.net.InetAddress;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import launcherpeer.LauncherPeer;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/**
 * J7: the remote GUI launcher as the console reaches it. The seeded host 127.0.0.2 (stubs/seed/
 * launchers) carries a managed application whose url is class:///COM.ralvarex.retrospect.Launcher
 * ?server=$server; Enterprise → host → Launch Application goes through LServiceProvider's class:///
 * launch to Launcher(ServiceProvider, String).call(), which talks to the launcher peer on
 * Retrospect.STANDARD_PORT (pointed at a stand-in peer on a free port).
 */
public class LauncherTest {
    static JFrame frame;

    @BeforeClass
    public static void startConsole() throws Exception {
        frame = Console.start("administrator", "administrator");
    }

    /** Selects the seeded host in the Enterprise tree and its managed application, then Launch Application. */
    private static void launchFromEnterprise() throws Exception {
        JTree tree = Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTree.class, t -> t.isShowing())));
        Console.waitFor(() -> Console.onEdt(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                TreePath p = tree.getPathForRow(i);
                // A tree node shows as its navigation node's class name and text.
                if (String.valueOf(p.getLastPathComponent()).endsWith("HostNavigationNode 127.0.0.2")) {
                    if (!p.equals(tree.getSelectionPath()))
                        tree.setSelectionPath(p);
                    return true;
                }
            }
            return false;
        }));
        JTable table = Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTable.class,
            t -> t.isShowing() && t.getRowCount() > 0 && "Retrospect".equals(String.valueOf(t.getValueAt(0, 0))))));
        Console.onEdt(() -> {
            table.setRowSelectionInterval(0, 0);
            return null;
        });
        Console.menu(frame, "Enterprise", "Launch Application");
    }

    @Test
    public void launchFromEnterpriseAsksThePeerAndShowsThePlatformMessage() throws Exception {
        LauncherPeer peer = new LauncherPeer("127.0.0.2", 0, false, null).start();
        try {
            Retrospect.STANDARD_PORT = peer.getPort();
            launchFromEnterprise();
            String text = Console.answer("Message", "OK");
            Console.waitFor(() -> peer.getLaunches() == 1);
            assertTrue(text, text.contains("Cannot launch MS Remote Desktop on this platform"));
        } finally {
            peer.close();
        }
    }

    @Test
    public void aPeerThatRefusesOrIsDownGivesTheErrorAndNoLaunch() throws Exception {
        LauncherPeer refusing = new LauncherPeer("127.0.0.2", 0, true, null).start();
        try {
            Retrospect.STANDARD_PORT = refusing.getPort();
            launchFromEnterprise();
            String text = Console.answer("Error", "OK");
            assertTrue(text, text.contains("Failed handshake with retrospect server on machine"));
            assertEquals(0, refusing.getLaunches());
        } finally {
            refusing.close();
        }
        // The refusing peer's port is now closed: nothing listens there.
        launchFromEnterprise();
        String text = Console.answer("Error", "OK");
        assertTrue(text, text.contains("Could not open connection to retrospect server on machine"));
    }

    @Test
    public void onThisMachineTheGuiIsForcedWithoutAnyMessage() throws Exception {
        // A server whose name is this machine's own: no remote desktop step follows the launch.
        String local = Util.getLocalHostname();
        LauncherPeer peer = new LauncherPeer(InetAddress.getByName(local).getHostAddress(), 0, false, null).start();
        try {
            Retrospect.STANDARD_PORT = peer.getPort();
            ServiceProvider sp = Console.providerOfMenu(frame, "Start");
            SwingUtilities.invokeAndWait(() -> sp.spawnApplicationWindow(local, null,
                "class:///COM.ralvarex.retrospect.Launcher?server=" + local));
            Console.waitFor(() -> peer.getLaunches() == 1);
            assertNull(Console.visibleDialog(d -> "Message".equals(d.getTitle()) || "Error".equals(d.getTitle())));
        } finally {
            peer.close();
        }
    }
}
