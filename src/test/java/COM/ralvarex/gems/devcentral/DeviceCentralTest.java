/*
 * Drives the console's Libraries task through ConsoleTaskTest helpers after open starts it as
 * administrator. The first test reads the library table for the FOLDER node, which covers every
 * server, and checks that Refresh there asks a question: No keeps last_refreshed unchanged, Yes
 * updates it for both libraries. The second selects one server, checks that every row belongs to
 * it, and opens the administration window from a library row.
 */
package COM.ralvarex.gems.devcentral;

import static org.junit.Assert.*;

import COM.ralvarex.gems.sadmin.ConsoleTaskTest;

import java.awt.Frame;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/** J27: the Libraries task lists the libraries of every backup server, refreshes them and opens their administration. */
public class DeviceCentralTest extends ConsoleTaskTest {
    static final String FOLDER = "NetWorker Servers";

    @BeforeClass
    public static void start() throws Exception {
        open("administrator", "Libraries");
    }

    @Test
    public void theFolderListsEveryServersLibrariesAndRefreshingAllAsksFirst() throws Exception {
        // The folder node itself, so its table shows the libraries of all servers.
        select(FOLDER);
        waitColumn("library_name", "lib1", "lib2");
        assertEquals("localhost", cell("library_name", "lib1", "server_name"));
        assertEquals("24", cell("library_name", "lib1", "slots"));
        String before = cell("library_name", "lib1", "last_refreshed");

        // Refresh on the folder covers all servers: No leaves the data alone, Yes polls them.
        menu("View", "Refresh");
        Console.clickAndWaitClosed(Console.dialog("Question"), "No");
        // A pause of 1.1 s before comparing, so a refresh wrongly started by No would have had
        // time to change last_refreshed.
        Thread.sleep(1100);
        assertEquals(before, cell("library_name", "lib1", "last_refreshed"));
        menu("View", "Refresh");
        JDialog q = Console.dialog("Question");
        assertTrue(Console.text(q).contains("all NetWorker servers"));
        Console.clickAndWaitClosed(q, "Yes");
        // Done once lib1's value differs from before and lib2 has one as well.
        Console.waitFor(() -> cell("library_name", "lib1", "last_refreshed") != null
            && !cell("library_name", "lib1", "last_refreshed").equals(before)
            && cell("library_name", "lib2", "last_refreshed") != null);
    }

    @Test
    public void aServerShowsItsOwnLibrariesAndAdministerLibraryOpensItsAdministration() throws Exception {
        select(FOLDER, "localhost");
        Console.waitFor(() -> column("library_name").contains("lib1"));
        // Every row's server column must name the selected server.
        for (String server : column("server_name"))
            assertEquals("localhost", server);
        menu("View", "Refresh");
        Console.waitFor(() -> cell("library_name", "lib1", "last_refreshed") != null);

        selectRow("library_name", "lib1");
        menu("Libraries", "Administer Library");
        // Searches all frames for a showing one with the expected title; null keeps waitFor
        // retrying.
        Frame admin = Console.waitFor(() -> {
            for (Frame f : Frame.getFrames())
                if (f.isShowing() && "localhost - NetWorker Administration".equals(f.getTitle()))
                    return f;
            return null;
        });
        // The administration window opens at the library (Devices task, /localhost/Libraries/lib1).
        Console.waitFor(() -> Console.text(admin).contains("Library: lib1"));
    }
}
