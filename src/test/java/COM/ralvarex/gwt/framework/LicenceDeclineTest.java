/*
 * Drives the console through login to the licence dialog and clicks Decline. It then expects the
 * program to end with status 0, and checks through a new server session that the licence-agreed
 * flag among the initial-launch flags is still empty. Exit must be trapped before launch, and the
 * @After method releases the trap even when an assertion fails.
 */
package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtSession;

import javax.swing.JDialog;

import org.junit.After;
import org.junit.Test;
import testsupport.Console;

/** J18: declining the licence agreement ends the program and leaves the first start pending. */
public class LicenceDeclineTest {
    /**
     * Runs after every test, failed or not, so a trap set by the test never outlives it.
     */
    @After
    public void release() {
        Console.releaseExit();
    }

    @Test
    public void declineEndsTheProgram() throws Exception {
        Console.trapExit();
        Console.launch();
        Console.login("operator", "operator");
        JDialog licence = Console.waitFor(() -> Console.visibleDialog(d -> Console.hasButton(d, "Decline")));
        Console.click(licence, "Decline");
        // waitFor polls until the trapped exit has recorded a status, so the status is read only
        // after the program has actually ended.
        assertEquals(Integer.valueOf(0), Console.waitFor(() -> Console.exitStatus));

        // A fresh session is needed because the console's own connection is gone with the program.
        GtSession s = Console.session("operator", "operator");
        GtObject flags = s.sendmsg_sync("generic/get_initial_launch", new GtObject()).responseData.objectAt(0);
        assertEquals("", flags.getAttrList().getSingleValueForAttr("license_agree_initial_launch").getStringValue());
        s.disconnect();
    }
}
