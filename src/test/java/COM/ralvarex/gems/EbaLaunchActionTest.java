/*
 * Exercises EbaLaunchAction through the console's Start menu. startConsole starts an
 * AdvisorWebServer on HOST port 9002, points jnlp.codebase at HOST and jnlpx.home at stubs/bin,
 * finds the javaws log file, and opens a console as administrator. The launch test reads only what
 * the log gained after an offset taken before the click, parses the recorded JNLP, and decodes the
 * appended token with EBA.XorDateWithUser to check that it holds the launch time. The other tests
 * take the web server down or point jnlpx.home at an empty directory, and put both back in finally
 * blocks.
 */
package COM.ralvarex.gems;

import static org.junit.Assert.*;

import COM.ralvarex.gwt.api.ServiceProvider;

import advisorweb.AdvisorWebServer;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import testsupport.Console;

/**
 * J8: the advisor launch from the Start menu. The console stands as if started by a network
 * launcher from http://127.0.0.3/ (jnlp.codebase), so the advisor's web server is looked for at
 * 127.0.0.3:9002, where the stand-in advisorweb.AdvisorWebServer serves eba.jnlp; javaws is the
 * stand-in stubs/bin/javaws (jnlpx.home), which records the file it was given.
 */
public class EbaLaunchActionTest {
    static final String HOST = "127.0.0.3";
    static final String USER = "administrator";
    static AdvisorWebServer web;
    static JFrame frame;
    static File javawsLog;

    @BeforeClass
    public static void startConsole() throws Exception {
        // A false third argument makes the server serve normally; the availability test passes
        // true to get one that refuses.
        web = new AdvisorWebServer(HOST, 9002, false, null).start();
        System.setProperty("jnlp.codebase", "http://" + HOST + "/");
        System.setProperty("jnlpx.home", new File("stubs/bin").getAbsolutePath());
        String log = System.getenv("JAVAWS_STUB_LOG");
        String tmp = System.getenv("TMPDIR");
        // The log path is JAVAWS_STUB_LOG if set; otherwise TMPDIR, or /tmp, plus
        // "/javaws-stub.log", e.g. TMPDIR=/var/tmp gives /var/tmp/javaws-stub.log.
        javawsLog = new File(log != null ? log : (tmp != null ? tmp : "/tmp") + "/javaws-stub.log");
        frame = Console.start(USER, USER);
    }

    @AfterClass
    public static void stopWeb() {
        web.stop();
    }

    private static long logSize() {
        // A missing file counts as size 0, so the first record is read from offset 0.
        return javawsLog.exists() ? javawsLog.length() : 0;
    }

    /** The JNLP text javaws recorded after the given log offset, once the record is complete. */
    private static String recordedJnlp(long from) throws Exception {
        return Console.waitFor(() -> {
            // Returning null keeps Console.waitFor polling until a complete record exists.
            if (logSize() <= from)
                return null;
            byte[] all = Files.readAllBytes(javawsLog.toPath());
            // Decodes only the bytes after from, so earlier launches' records are ignored; the int
            // casts hold only while the log is below 2 GB.
            String text = new String(all, (int)from, all.length - (int)from, StandardCharsets.UTF_8);
            int start = text.indexOf("\n--- "), end = text.indexOf("\n--- end");
            // A record is complete only when it starts with "javaws " and has both a "\n--- "
            // header line and a "\n--- end" line.
            if (!text.startsWith("javaws ") || start < 0 || end < 0)
                return null;
            // The JNLP text runs from the line after the first header marker up to the end marker.
            return text.substring(text.indexOf('\n', start + 1) + 1, end);
        });
    }

    @Test
    public void startMenuLaunchesTheAdvisorWithTheUserAndAFreshToken() throws Exception {
        // The offset is taken before the click so that only this launch's record is read.
        long from = logSize();
        long before = System.currentTimeMillis();
        Console.menu(frame, "Start", "EMC Backup Advisor");
        String jnlp = recordedJnlp(from);
        long after = System.currentTimeMillis();

        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(jnlp)));
        assertFalse("the rewritten file names no href", d.getDocumentElement().hasAttribute("href"));
        NodeList args = d.getElementsByTagName("argument");
        List<String> values = new ArrayList<>();
        for (int i = 0; i < args.getLength(); i++)
            values.add(args.item(i).getTextContent());
        // The served file's own arguments come first, the console's are appended.
        assertEquals(List.of("-s", HOST + ":9002", "-T", "NMC", "-u", USER, "-a"), values.subList(0, values.size() - 1));
        // The token is hex text read as unsigned 64 bits, e.g. "ffffffffffffffff" parses to -1
        // instead of failing.
        long token = Long.parseUnsignedLong(values.get(values.size() - 1), 16);
        long time = EBA.XorDateWithUser(token, USER);
        // The times before and after bracket the launch, so the decoded time must lie between
        // them.
        assertTrue("token carries the launch time", time >= before && time <= after);
    }

    @Test
    public void entryIsDisabledWhenTheAdvisorFileCannotBeFetched() throws Exception {
        ServiceProvider sp = Console.providerOfMenu(frame, "Start");
        // Each check builds a new action, so each construction sees the server's state at that
        // moment.
        web.stop();
        try {
            assertFalse("server down", new EbaLaunchAction(sp).isEnabled());
            AdvisorWebServer refusing = new AdvisorWebServer(HOST, 9002, true, null).start();
            try {
                assertFalse("server refusing", new EbaLaunchAction(sp).isEnabled());
            } finally {
                refusing.stop();
            }
        } finally {
            // Restarted in finally so that later tests find the server even if an assertion fails.
            web = new AdvisorWebServer(HOST, 9002, false, null).start();
        }
        assertTrue("server back", new EbaLaunchAction(sp).isEnabled());
    }

    @Test
    public void missingJavawsIsReportedToTheUser() throws Exception {
        Path empty = Files.createTempDirectory("nojavaws");
        String home = System.getProperty("jnlpx.home");
        // The empty directory holds no javaws, so the launch must end in an error dialog.
        System.setProperty("jnlpx.home", empty.toString());
        try {
            Console.menu(frame, "Start", "EMC Backup Advisor");
            String text = Console.answer("Error", "OK");
            // The message quotes the path built from jnlpx.home and "/javaws".
            assertTrue(text, text.contains("(" + empty + "/javaws) is either not installed on this computer"));
        } finally {
            System.setProperty("jnlpx.home", home);
            // Files.delete succeeds only because the directory is still empty.
            Files.delete(empty);
        }
    }
}
