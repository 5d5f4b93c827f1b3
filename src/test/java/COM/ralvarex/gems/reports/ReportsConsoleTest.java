package COM.ralvarex.gems.reports;

import static org.junit.Assert.*;

import COM.ralvarex.gems.sadmin.ConsoleTaskTest;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtSession;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;
import testsupport.GstStub;

/**
 * The Reports task against the stand-in GST server and the report database (J28-J33): browse the
 * report tree, run a report with a parameter typed in, drill down and back, export, save a custom
 * report, share, rename and delete it, and set the data retention.
 *
 * <p>Needs the report database that stubs/reportdb/setup.sh sets up (CI runs it before the
 * tests); its port is the system property gst.report.db.port, else the environment variable
 * GST_REPORT_DB_PORT, else 15432. The console gets it with -b, as a user starts it.
 */
public class ReportsConsoleTest extends ConsoleTaskTest {
    static String dbPort() {
        String p = System.getProperty("gst.report.db.port", System.getenv("GST_REPORT_DB_PORT"));
        return p != null ? p : "15432";
    }

    @BeforeClass
    public static void start() throws Exception {
        // The stand-in's reports are unlicensed, and the console gives those no Save As: the test
        // licenses the report it saves from by its own code.
        Console.port = GstStub.startFresh();
        GtSession s = Console.session("administrator", "administrator");
        GtObject m = new GtObject();
        m.addMetaAttr(new GtAttr("id", GtValue.createGtValueRef("/reports/Backups/Backup Jobs")));
        m.addAttr(new GtAttr("status", new GtValue("licensed")));
        assertEquals(1, s.sendmsg_sync("psm/modify", m).resultCode);
        s.disconnect();
        openOn(Console.port, "administrator", "Reports", "-b", dbPort());
    }

    /** Types into the report panel's text field that follows the label with this text. */
    static void typeField(String label, String value) throws Exception {
        type(frame, label, value, false);
    }

    /** Double-clicks the report row whose key column holds name. */
    static void doubleClickRow(String key, String name) throws Exception {
        selectRow(key, name);
        Console.onEdt(() -> {
            TableGtAttrDisplay t = table();
            javax.swing.JTable jt = t.getTable();
            int row = jt.getSelectedRow();
            java.awt.Rectangle r = jt.getCellRect(row, 0, true);
            jt.dispatchEvent(new MouseEvent(jt, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                r.x + 2, r.y + 2, 2, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /** The children of a report tree object as the server lists them to the administrator. */
    static GtObjectList children(String parentPath) throws Exception {
        GtObject q = new GtObject();
        q.addAttr(new GtAttr("parent_id", GtValue.createGtValueRef(parentPath)));
        return send("base/list_reports", q);
    }

    static GtObject child(String parentPath, String name) throws Exception {
        GtObjectList l = children(parentPath);
        for (int i = 0; i < l.size(); i++)
            if (name.equals(l.objectAt(i).getAttrList().getSingleValueForAttr("report_name").toString()))
                return l.objectAt(i);
        return null;
    }

    @Test
    public void aReportShowsTheRowsOfItsQueryForTheParametersTypedIn() throws Exception {
        select("Reports");
        waitColumn("report_name", "Backups", "Users");
        select("Reports", "Users", "User List");
        Console.tab(frame, "View Report");
        waitColumn("user_name", "administrator", "jsmith", "mlopez", "operator", "tchen");
        assertEquals("42", cell("user_name", "administrator", "login_count"));

        // A client name typed in the Configure tab narrows the query (LIKE '%eps%').
        select("Reports", "Backups", "Backup Jobs");
        typeField("Client", "eps");
        Console.tab(frame, "View Report");
        waitColumn("saveset_name", "/", "/data");
        for (String c : column("client_name"))
            assertEquals("epsilon", c);

        // Export as CSV: the file holds the same rows.
        File out = File.createTempFile("jobs", ".csv");
        out.delete();
        menu("File", "Export", "CSV");
        JDialog d = Console.waitFor(() -> Console.visibleDialog(x -> Console.find(x, JFileChooser.class, f -> true) != null));
        Console.onEdt(() -> {
            JFileChooser fc = Console.find(d, JFileChooser.class, f -> true);
            fc.setSelectedFile(out);
            fc.approveSelection();
            return null;
        });
        Console.waitFor(() -> out.length() > 0);
        List<String> lines = Files.readAllLines(out.toPath());
        assertTrue(lines.contains("Backup Server,Client,Save Set,Level,Backup Time,Size (KB),Files,Status"));
        assertEquals(2, lines.stream().filter(s -> s.startsWith("backup2,epsilon,")).count());
        assertEquals(0, lines.stream().filter(s -> s.contains("zeta")).count());
        out.delete();
    }

    @Test
    public void aDrillDownReportOpensTheRowsOfTheChosenRowAndGoesBack() throws Exception {
        select("Reports", "Backups", "Backup Summary");
        Console.tab(frame, "View Report");
        waitColumn("server_name", "backup2", "localhost");
        assertEquals("6", cell("server_name", "localhost", "job_count"));

        doubleClickRow("server_name", "localhost");
        waitColumn("client_name", "alpha", "beta", "gamma");
        assertEquals("3", cell("client_name", "alpha", "job_count"));
        doubleClickRow("client_name", "alpha");
        waitColumn("saveset_name", "/", "/home", "/home");

        menu("Reports", "Back");
        waitColumn("client_name", "alpha", "beta", "gamma");
        menu("Reports", "Back");
        waitColumn("server_name", "backup2", "localhost");
    }

    @Test
    public void aSavedCustomReportKeepsItsParametersAndIsSharedRenamedAndDeleted() throws Exception {
        String base = "/reports/Backups/Backup Jobs";
        select("Reports", "Backups", "Backup Jobs");
        typeField("Client", "alp");
        menu("File", "Save As");
        JDialog d = Console.dialog("Save Report As");
        Console.onEdt(() -> {
            Console.find(d, JTextField.class, f -> f.isShowing()).setText("Alpha Jobs");
            return null;
        });
        Console.clickAndWaitClosed(d, "OK");
        GtObject saved = Console.waitFor(() -> child(base, "Alpha Jobs"));
        assertEquals("administrator", saved.getAttrList().getSingleValueForAttr("primary_owner_name").toString());

        // The custom report shows below its report with its owner, and runs with the saved client.
        select("Reports", "Users");
        NavigationNode custom = select("Reports", "Backups", "Backup Jobs", "Alpha Jobs (administrator)");
        assertTrue(custom instanceof CustomReportNavigationNode);
        Console.tab(frame, "View Report");
        waitColumn("saveset_name", "/", "/home", "/home");
        for (String c : column("client_name"))
            assertEquals("alpha", c);

        menu("File", "Share");
        Console.waitFor(() -> {
            GtValue owners = child(base, "Alpha Jobs").getMetaAttrList().getSingleValueForAttr("owners");
            return owners != null && owners.toString().startsWith("/sys/groups/all");
        });

        Console.onEdt(() -> {
            custom.setText("Jobs of alpha");
            return null;
        });
        Console.waitFor(() -> child(base, "Jobs of alpha"));
        assertNull(child(base, "Alpha Jobs"));

        select("Reports", "Backups", "Backup Jobs", "Jobs of alpha (administrator)");
        menu("File", "Delete");
        Console.clickAndWaitClosed(Console.dialog("Question"), "Yes");
        Console.waitFor(() -> child(base, "Jobs of alpha") == null);
    }

    @Test
    public void dataRetentionStoresThePeriodsAndStartsThePurge() throws Exception {
        select("Reports");
        menu("Reports", "Data Retention");
        JDialog d = Console.dialog("Data Retention");
        Console.onEdt(() -> {
            // The number of periods of "Completion Data" (12 in the seed).
            javax.swing.JSpinner sp = Console.find(d, javax.swing.JSpinner.class,
                x -> x.isShowing() && Integer.valueOf(12).equals(x.getValue()));
            sp.setValue(18);
            return null;
        });
        Console.click(d, "OK");
        // A purge prompt, where the server asks for one, is let through.
        Console.waitFor(() -> {
            JDialog p = Console.visibleDialog(x -> Console.hasButton(x, "Continue"));
            if (p != null)
                Console.click(p, "Continue");
            return !d.isShowing();
        });
        GtObjectList policies = Console.waitFor(() -> {
            GtObjectList l = send("base/get_retention_policy", new GtObject());
            for (int i = 0; i < l.size(); i++)
                if ("Completion Data".equals(l.objectAt(i).getAttrList().getSingleValueForAttr("name").toString())
                    && "18".equals(l.objectAt(i).getAttrList().getSingleValueForAttr("num_periods").toString()))
                    return l;
            return null;
        });
        assertEquals(3, policies.size());
        GtObject q = new GtObject();
        q.addMetaAttr(new GtAttr("id", GtValue.createGtValueRef("/reports/retention")));
        Console.waitFor(() -> "started".equals(String.valueOf(
            send("psm/fetch", q).objectAt(0).getAttrList().getSingleValueForAttr("purge_state"))));
    }
}
