/*
 * Starts a GstStub on RAPplet.RUBYRAPD_PORT once, hosts one shared RAPplet in an AppletHost whose
 * page is on localhost, and runs its init on the event thread. The query helper fills the applet's
 * server field, picks a service index, clicks execute and then polls until the progress dialog is
 * gone. Because every test except the login one drives the same applet, state such as the server
 * text carries over between tests.
 */
package COM.ralvarex.demo.RAPplet;

import static org.junit.Assert.*;

import appletviewer.AppletHost;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import javax.swing.SwingUtilities;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.GstStub;

/** The RAPplet as its host opens it: it logs in to the GST server of its code base (port 1970). */
public class RAPpletTest {
    /**
     * Shared by the tests; it is initialised once, in open.
     */
    static RAPplet applet;

    @BeforeClass
    public static void open() throws Exception {
        // Started before init, because init opens a session, as the login test shows through
        // session.getUserName.
        GstStub.start(RAPplet.RUBYRAPD_PORT);
        applet = new RAPplet();
        applet.setStub(new AppletHost(new URL("http://localhost/RAPplet.html"), Collections.emptyMap()));
        SwingUtilities.invokeAndWait(() -> applet.init());
    }

    private String query(String server, int service) throws Exception {
        // Cleared first so that a null result means this query produced nothing within the wait.
        applet.resultsValues = null;
        SwingUtilities.invokeAndWait(() -> {
            applet.server.setText(server);
            applet.service.setSelectedIndex(service);
            applet.execute.doClick();
        });
        // Waits at most 100 × 100 ms = 10 s for the progress dialog to close; after that, whatever
        // results exist are returned.
        for (int i = 0; i < 100 && applet.progressDialog.isDisplayable(); i++)
            Thread.sleep(100);
        // Attribute list text followed by value list text; a query with no matches reads "[][]".
        return applet.resultsValues == null ? null : applet.resultsAttributes.toString() + applet.resultsValues;
    }

    @Test
    public void aQueryShowsTheMatchingResources() throws Exception {
        String results = query("localhost", 2);
        assertTrue(results, results.contains("GLM license"));
        assertFalse(results, results.contains("NSR client"));
    }

    @Test
    public void aQueryThatMatchesNothingShowsNoResults() throws Exception {
        assertEquals("[][]", query("nosuchserver", 1));
    }

    @Test
    public void thePageNamesTheAccountTheAppletLogsInWith() throws Exception {
        RAPplet other = new RAPplet();
        // The page parameters user and password choose the account instead of the default.
        other.setStub(new AppletHost(new URL("http://localhost/RAPplet.html"), Map.of("user", "operator", "password", "operator")));
        SwingUtilities.invokeAndWait(() -> other.init());
        assertEquals("operator", other.session.getUserName());
        // Disconnects the extra session so it does not outlive the test.
        other.session.disconnect();
    }

    @Test
    public void choosingAnyAfterClearingTheServerLeavesNoServiceInTheQuery() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            applet.server.setText("localhost");
            applet.service.setSelectedIndex(1);
            // The server text is cleared after service 1 was chosen, then index 0 is chosen; no
            // table row may then name the program number.
            applet.server.setText("");
            applet.service.setSelectedIndex(0);
        });
        for (int row = 0; row < applet.queryTable.getRowCount(); row++)
            assertNotEquals("row " + row, "ONC program number", applet.queryTable.getValueAt(row, 0));
    }
}
