package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import javax.swing.JFrame;

import org.junit.Test;
import testsupport.Console;

/** J1: the administration window of one backup server (-p nwadmin -s server). */
public class NWAdminWindowTest {
    @Test
    public void everyTaskOfTheAdministrationWindowOpens() throws Exception {
        JFrame frame = Console.startOn(Console.agreedServer(), "operator", "operator", "-p", "nwadmin", "-s", "localhost");
        LMainWindow window = Console.find(frame, LMainWindow.class, w -> true);
        assertEquals("nwadmin", window.getProductName());
        for (String task : new String[] {"Monitoring", "Configuration", "Devices", "Media"}) {
            Console.task(frame, task);
            LTaskPanel panel = Console.waitFor(() -> Console.onEdt(() -> window.currentPanel != null
                && task.equals(window.currentPanel.taskName) && window.currentPanel.isShowing() ? window.currentPanel : null));
            // Monitoring shows the server's activities without a tree; the others list the server's resources.
            if (!task.equals("Monitoring"))
                Console.waitFor(() -> Console.onEdt(() -> panel.currentTree.getRowCount() > 1
                    && panel.currentTree.getPathForRow(0).getLastPathComponent().toString().endsWith("localhost")));
        }
    }
}
