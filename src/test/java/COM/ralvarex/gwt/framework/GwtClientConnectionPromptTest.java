/*
 * Connects a GwtClientConnection as the administrator once for all tests, installs it for
 * LServiceProvider, and sends messages through a provider whose parent window is null. Each test
 * starts a message with send, which returns a future at once, and then works the dialogs the
 * message raises from the test thread. dialog polls for a window by title, find and button walk
 * the component tree, texts gathers what a dialog says, and push clicks on the event thread. The
 * future holds either the message's data as a string or the exception it threw, so the tests can
 * check both.
 */
package COM.ralvarex.gwt.framework;

import static org.junit.Assert.*;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtException;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.GstStub;

/**
 * Server prompts, progress and Cancel (GT_CC IREQ/IDONE and STATUS) as the console's interactive
 * messages meet them: the Report Data Retention purge (base/control_purge_report_data) and the
 * device scan (networker/scan_storage_node_devices), whose seeds (stubs/seed/prompts) ask for
 * confirmation and then report progress. Messages are sent on the event dispatch thread, as the
 * console's actions do.
 */
public class GwtClientConnectionPromptTest {
    static GwtClientConnection connection;
    static LServiceProvider provider;

    @BeforeClass
    public static void connect() throws Exception {
        LMainWindow.originalLocale = Locale.getDefault();      // as the console's main sets it
        int port = GstStub.startFresh();
        connection = new GwtClientConnection("localhost", port);
        assertTrue(connection.connect("administrator", "administrator", null));
        LServiceProvider.setClientConnection(connection);
        provider = new LServiceProvider("localhost") {
            public Window getParentWindow() {
                return null;            // no console window in this test
            }
        };
    }

    /** Sends a message from the event thread as the console's actions do; gives its data or exception. */
    private static CompletableFuture<Object> send(String type, GtObject request) {
        // The future is completed either way, so get never hangs on an exception; String.valueOf
        // turns a null answer into the text "null", which cancelDuringProgressStopsTheMessage
        // expects.
        CompletableFuture<Object> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> {
            try {
                result.complete(String.valueOf(provider.sendMessage(type, request, (String)null)));
            } catch (Throwable e) {
                result.complete(e);
            }
        });
        return result;
    }

    /** What ReportDataRetentionAction sends after OK. */
    private static CompletableFuture<Object> purge() {
        GtObject request = new GtObject();
        // The start flag goes in the request's meta attributes, not its ordinary ones.
        request.addMetaAttr(new GtAttr("start", new GtValue(true)));
        return send("base/control_purge_report_data", request);
    }

    private static JDialog dialog(String title) throws Exception {
        // Polls 100 times at 100 ms, so a dialog has about ten seconds to show before the
        // AssertionError.
        for (int i = 0; i < 100; i++) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog)w).getTitle()))
                    return (JDialog)w;
            Thread.sleep(100);
        }
        throw new AssertionError("no dialog \"" + title + "\"");
    }

    /**
     * Depth-first walk that adds every descendant of the given type to into, nested ones included,
     * in component order; the tests' get(0) therefore takes the first one found.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type, List<T> into) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                into.add(type.cast(child));
            if (child instanceof Container)
                find((Container)child, type, into);
        }
        return into;
    }

    /**
     * Matches the button's text exactly; a missing button fails with AssertionError instead of
     * returning null.
     */
    private static AbstractButton button(JDialog d, String text) {
        for (AbstractButton b : find(d, AbstractButton.class, new ArrayList<>()))
            if (text.equals(b.getText()))
                return b;
        throw new AssertionError("no button " + text);
    }

    /**
     * Text components come first and then labels, one per line; the tests only check that some
     * phrase is contained.
     */
    private static String texts(JDialog d) {
        StringBuilder sb = new StringBuilder();
        for (JTextComponent t : find(d, JTextComponent.class, new ArrayList<>()))
            sb.append(t.getText()).append('\n');
        for (JLabel l : find(d, JLabel.class, new ArrayList<>()))
            sb.append(l.getText()).append('\n');
        return sb.toString();
    }

    private static void push(AbstractButton b) throws Exception {
        // push returns without waiting for the click, so the test thread stays free to watch the
        // dialogs and the future.
        SwingUtilities.invokeLater(b::doClick);
    }

    @Test
    public void refusingTheServersPromptCancelsTheMessage() throws Exception {
        CompletableFuture<Object> result = purge();
        JDialog prompt = dialog("Purge Report Data");
        assertTrue(texts(prompt), texts(prompt).contains("older than the retention periods"));
        // Only checks that a Continue button exists, because button fails if it does not.
        button(prompt, "Continue");
        push(button(prompt, "Cancel"));
        Object outcome = result.get(10, TimeUnit.SECONDS);
        assertTrue(String.valueOf(outcome), outcome instanceof GtException);
        assertTrue(((GtException)outcome).getMessage(), ((GtException)outcome).getMessage().contains("cancelled"));
    }

    @Test
    public void cancelDuringProgressStopsTheMessage() throws Exception {
        CompletableFuture<Object> result = purge();
        push(button(dialog("Purge Report Data"), "Continue"));
        JDialog progress = dialog("Operation in Progress");
        JProgressBar bar = find(progress, JProgressBar.class, new ArrayList<>()).get(0);
        // Waits up to 3 s (30 × 100 ms) for the bar to move off 0, so the check below sees a
        // progress report in between.
        for (int i = 0; i < 30 && bar.getValue() == 0; i++)
            Thread.sleep(100);
        assertTrue(bar.getValue() > 0 && bar.getValue() < 100);
        assertTrue(texts(progress), texts(progress).contains("the purge"));
        // The time from Cancel to the answer is measured from here and must stay under 2.5 s.
        long cancelled = System.currentTimeMillis();
        push(button(progress, "Cancel"));
        assertEquals("a cancelled message gives no data", "null", result.get(10, TimeUnit.SECONDS));
        assertTrue("the server went on after Cancel", System.currentTimeMillis() - cancelled < 2500);
        // No stored object may still have purge_state "started" after the cancel.
        assertEquals("the purge ran", 0, stored("purge_state", "started").size());
    }

    /** The stored objects with this attribute value, fetched as the console fetches objects. */
    private static GtObjectList stored(String attr, String value) throws Exception {
        GtObject query = new GtObject();
        query.addAttr(new GtAttr(attr, new GtValue(value)));
        return connection.sendMessageDirect("psm/fetch", query, null, null, null, provider);
    }

    @Test
    public void aPromptShowsTheServersDisplayMetaWithTheRequestAndProceeds() throws Exception {
        // What ScanForDevicesDialog.startScan sends for storage node 127.0.0.2 of server localhost.
        GtAttrList node = new GtAttrList();
        node.addAttr(new GtAttr("storage_node", new GtValue("127.0.0.2")));
        node.addAttr(new GtAttr("snode_type", new GtValue("SCSI")));
        GtObject request = new GtObject();
        request.addAttr(new GtAttr("server_name", new GtValue("localhost")));
        request.addAttr(new GtAttr("config_snode_data", new GtValue(node)));
        CompletableFuture<Object> result = send("networker/scan_storage_node_devices", request);
        JDialog prompt = dialog("Scan for Devices");
        assertTrue(texts(prompt), texts(prompt).contains("localhost"));
        assertTrue(texts(prompt), texts(prompt).contains("backups running on them may be interrupted"));
        JTable nodes = find(prompt, JTable.class, new ArrayList<>()).get(0);
        assertEquals("127.0.0.2", String.valueOf(nodes.getValueAt(0, 0)));
        push(button(prompt, "Scan"));
        // Choosing Scan lets the message run; its data must read "[]" within 15 s.
        assertEquals("[]", result.get(15, TimeUnit.SECONDS));
        // the storage node resource; the Enterprise host 127.0.0.2 has the same name
        GtObjectList named = stored("name", "127.0.0.2");
        boolean scanned = false;
        for (int i = 0; i < named.size(); i++)
            scanned |= named.objectAt(i).getAttrList().getSingleValueForAttr("last scanned") != null;
        assertTrue("127.0.0.2 was not scanned", scanned);
    }
}
