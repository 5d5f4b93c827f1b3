/*
 * Tests the client session on its own. Preferences stored through gwt/store_preferences in one
 * session are read back from getPreferences after a new login, and a cloned object has an equal
 * attribute list. GstStub.startFresh gives the port that every session connects to.
 */
package COM.ralvarex.gst;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.GstStub;

public class GtSessionTest {
    static int port;

    @BeforeClass
    public static void server() throws Exception {
        port = GstStub.startFresh();
    }

    /**
     * A session handler that ignores lost connections and service messages, since neither test
     * checks them.
     */
    static class NoHandler implements GtSessionHandler {
        public void lostConnection() { }
        public void serviceDisplay(int priority, String message) { }
    }

    @Test
    public void loginWithTheRightPasswordReadsTheStoredPreferences() throws Exception {
        GtSession session = new GtSession("localhost", port, new NoHandler());
        assertEquals(GtSession.SESSION_ERR_SUCCESS, session.connect("operator", "operator", null));
        assertEquals("operator", session.getUserName());
        GtAttrList prefs = new GtAttrList();
        prefs.addAttr(new GtAttr("/product/legato/gconsole/gwt/font_size", new GtValue(14)));
        GtObject payload = new GtObject();
        payload.addAttr(new GtAttr("preferences", new GtValue(prefs)));
        assertEquals(1, session.sendmsg_sync("gwt/store_preferences", payload).resultCode);
        session.disconnect();

        // A new session must log in again to see the stored value, and the font size 14 comes back
        // as an int.
        session = new GtSession("localhost", port, new NoHandler());
        assertEquals(GtSession.SESSION_ERR_SUCCESS, session.connect("operator", "operator", null));
        assertEquals(14, session.getPreferences().getSingleValueForAttr("/product/legato/gconsole/gwt/font_size").getIntValue());
        session.disconnect();
    }

    @Test
    public void aCloneOfAnObjectEqualsItEvenWithAnEmptyTable() {
        GtObject jobs = new GtObject();
        jobs.addAttr(new GtAttr("failed", 9));
        assertEquals(jobs.getAttrList(), ((GtObject)jobs.clone()).getAttrList());
    }
}
