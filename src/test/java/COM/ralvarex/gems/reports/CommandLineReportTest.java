/*
 * Tests the command-line report tool by starting it as a separate JVM, as a user would, against a
 * GST server started once for the class. The tests then check its exit status, its console output
 * and the files it writes. run builds the java command from the test JVM's own java.home and class
 * path, and fixes the server, port, credentials and database port. It then appends each test's
 * options and returns the exit value and output together. The tests cover CSV and PDF output,
 * landscape orientation, the headless chart view, a failed write and refused reports.
 */
package COM.ralvarex.gems.reports;

import static org.junit.Assert.*;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.GstStub;

/**
 * J5: CommandLineReport (gstclreport) run as its own process, as a user runs it, against a
 * stand-in GST server in this JVM and the report database.
 *
 * <p>Needs the report database that stubs/reportdb/setup.sh sets up (CI runs it before the
 * tests); its port is the system property gst.report.db.port, else the environment variable
 * GST_REPORT_DB_PORT, else 15432, and is passed with -b.
 */
public class CommandLineReportTest {
    /**
     * Set by startServer before any test runs; run passes it with -p.
     */
    static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        port = GstStub.startFresh();
    }

    /** Runs the command with these report options; gives exit status and output. */
    static Object[] run(String... options) throws Exception {
        // The child gets the test JVM's class path, so it loads the same classes, and runs
        // headless because no test has a display.
        List<String> cmd = new ArrayList<>(List.of(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Djava.awt.headless=true", "-Djava.locale.providers=COMPAT,CLDR",
            "-cp", System.getProperty("java.class.path"),
            "COM.ralvarex.gems.reports.CommandLineReport",
            "-s", "localhost", "-p", String.valueOf(port), "-u", "administrator", "-P", "administrator",
            "-b", ReportsConsoleTest.dbPort()));
        cmd.addAll(List.of(options));
        // Merging stderr into stdout lets one read drain both, so the child cannot block on a full
        // error pipe.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // Blocks until the child closes its output, so the wait below bounds only the exit that
        // follows.
        byte[] out = p.getInputStream().readAllBytes();
        assertTrue("gstclreport did not end", p.waitFor(60, TimeUnit.SECONDS));
        // Element 0 is the boxed exit code and element 1 is the output, which the asserts pass as
        // their failure message.
        return new Object[] {p.exitValue(), new String(out, StandardCharsets.UTF_8)};
    }

    @Test
    public void aReportIsWrittenAsCsvWithTheRowsOfTheParametersGiven() throws Exception {
        File f = File.createTempFile("users", ".csv");
        Object[] r = run("-r", "/Reports/Users/User List", "-x", "csv", "-f", f.getPath(),
            "-C", "Role", "Auditor,Operator");
        assertEquals(r[1].toString(), 0, r[0]);
        assertTrue(r[1].toString(), r[1].toString().contains("Generated report \"User List\" as file " + f.getPath()));
        List<String> lines = Files.readAllLines(f.toPath());
        assertTrue(lines.contains("User Name,Full Name,Role,Last Login,Logins"));
        assertTrue(lines.contains("\"Role: Auditor, Operator\""));
        List<String> users = new ArrayList<>();
        // Only data rows match: a lowercase name first and a number followed by one trailing comma
        // last; the header and the quoted parameter line do not.
        for (String l : lines)
            if (l.matches("[a-z]+,.*,\\d+,"))
                users.add(l.substring(0, l.indexOf(',')));
        // List equality also checks order, so the rows must come out sorted as listed.
        assertEquals(List.of("jsmith", "mlopez", "operator"), users);
        f.delete();
    }

    @Test
    public void aChartInLandscapeIsWrittenAsPdf() throws Exception {
        File f = File.createTempFile("jobs", ".pdf");
        Object[] r = run("-r", "Backup Jobs", "-x", "pdf", "-f", f.getPath(), "-o", "landscape",
            "-C", "Client", "delta");
        assertEquals(r[1].toString(), 0, r[0]);
        PdfReader pdf = new PdfReader(f.getPath());
        String page = new PdfTextExtractor(pdf).getTextFromPage(1);
        // Landscape shows as a first page wider than it is tall.
        assertTrue(pdf.getPageSize(1).getWidth() > pdf.getPageSize(1).getHeight());
        pdf.close();
        assertTrue(page, page.contains("Backup Jobs"));
        assertTrue(page, page.contains("delta") && page.contains("/opt") && page.contains("2107392"));
        // The client filter keeps delta's rows and drops epsilon's.
        assertFalse(page, page.contains("epsilon"));
        f.delete();
    }

    @Test
    public void theChartViewIsWrittenWithoutAScreen() throws Exception {
        File f = File.createTempFile("jobs", ".pdf");
        Object[] r = run("-r", "Backup Jobs", "-x", "pdf", "-f", f.getPath(), "-v", "chart", "-C", "Client", "delta");
        assertEquals(r[1].toString(), 0, r[0]);
        assertTrue(r[1].toString(), f.length() > 0);
        f.delete();
    }

    @Test
    public void aReportThatCannotBeWrittenEndsWithStatus1() throws Exception {
        File dir = Files.createTempDirectory("nodir").toFile();
        // The parent directory "missing" is never created, so the write must fail with exit 1 and
        // leave no file.
        File f = new File(new File(dir, "missing"), "u.csv");
        Object[] r = run("-r", "/Reports/Users/User List", "-x", "csv", "-f", f.getPath());
        assertEquals(r[1].toString(), 1, r[0]);
        assertFalse(r[1].toString(), f.exists());
        dir.delete();
    }

    @Test
    public void anUnknownReportAndADrillDownReportAreRefused() throws Exception {
        Object[] r = run("-r", "No Such Report");
        assertEquals(1, r[0]);
        assertTrue(r[1].toString(), r[1].toString().contains(
            "Report \" No Such Report \" does not exist, or is not accessible by user administrator"));
        r = run("-r", "/Reports/Backups/Backup Summary");
        assertEquals(1, r[0]);
        assertTrue(r[1].toString(), r[1].toString().contains("Drill down reports cannot be run from command line"));
    }
}
