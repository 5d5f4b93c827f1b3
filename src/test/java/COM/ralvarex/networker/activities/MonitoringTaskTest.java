/*
 * Drives the console's Monitoring task through its Swing widgets. Each test picks a tab or a row,
 * runs a menu or toolbar action and answers the confirmation question. It then polls the tables
 * until the server's change shows. All tests share the one console frame opened in the class
 * setup, and the server state behind it, so a resource one test changes is what the next test
 * finds. Widget state is read and set through Console.onEdt. Console.waitFor repeats a check until
 * it yields a non-null or true result, and returns that result.
 */
package COM.ralvarex.networker.activities;

import static org.junit.Assert.*;

import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.BeforeClass;
import org.junit.Test;

import COM.ralvarex.networker.devices.NetWorkerConsoleTest;
import testsupport.Console;

/**
 * The Monitoring task of the administration console (J39-J45) against a fresh stand-in server:
 * the polled activity tabs, the Supply Input button, group, archive request, operation and manual
 * clone controls, and launching the client programs.
 */
public class MonitoringTaskTest extends NetWorkerConsoleTest {
    /**
     * Opens the console once for the whole class and leaves the Groups tab showing; tests that
     * open no tab of their own start from whatever the previous test left.
     */
    @BeforeClass
    public static void start() throws Exception {
        startConsole();
        Console.tab(frame, "Groups");
    }

    /**
     * Matches only a button that is showing and enabled, so the result is null while the button is
     * hidden or greyed out; the Supply Input test waits on that null to see the button go off
     * again.
     */
    static AbstractButton toolButton(String tip) throws Exception {
        return Console.onEdt(() -> Console.find(frame, AbstractButton.class,
            b -> tip.equals(b.getToolTipText()) && b.isShowing() && b.isEnabled()));
    }

    /** Chooses the Monitoring action on the row named name, answers its question Yes and waits for the status. */
    private static void confirmAndWaitStatus(String name, String action, String status) throws Exception {
        selectRow(frame, "Name", name);
        // The action works on the row selected just before, so the selection must come first.
        menu("Monitoring", action);
        Console.answer("Question", "Yes");
        // waitCell polls until the Status cell reads the expected text, so the action may complete
        // on the server after the menu call has returned.
        waitCell(frame, "Name", name, "Status", status);
    }

    @Test
    public void supplyInputAnswersTheWaitingOperationAndGoesOffAgain() throws Exception {
        // J39: the polled rows carry an operation waiting for input, so the toolbar button is on.
        AbstractButton b = Console.waitFor(() -> toolButton("Supply Input"));
        // invokeLater clicks on the event dispatch thread without waiting, because the click opens
        // a modal question that would block the test thread, and the test thread must answer that
        // question next.
        javax.swing.SwingUtilities.invokeLater(b::doClick);
        // Console.answer returns the question's text; answering No cancels the waiting label
        // operation, which the Operations tab then shows as Cancelled.
        String asked = Console.answer("Question", "No");
        assertTrue(asked, asked.contains("Volume in slot 3 has a label. Relabel it?"));
        Console.tab(frame, "Operations");
        waitCell(frame, "Operation", "label lib1 slot 3", "Status", "Cancelled");
        // With no operation waiting for input, toolButton finds no enabled, showing button and
        // returns null, which ends the wait.
        Console.waitFor(() -> toolButton("Supply Input") == null);
    }

    @Test
    public void groupsStartStopAndRestartAndShowTheirClients() throws Exception {
        Console.tab(frame, "Groups");
        // On a fresh server the Nightly group has never run, so Start is what moves it to Running.
        waitCell(frame, "Name", "Nightly", "Status", "Never Run");
        selectRow(frame, "Name", "Nightly");
        menu("Monitoring", "Start");
        assertTrue(Console.answer("Question", "Yes").contains("start group Nightly"));
        waitCell(frame, "Name", "Nightly", "Status", "Running");

        // The group's client is saving: its session shows, and the details list it as running.
        Console.tab(frame, "Sessions");
        waitCell(frame, "Client", "mailhost", "State", "SESSION ACTIVE");
        // The Save Set / Job cell joins the client name and its comma-separated save sets after a
        // colon.
        assertEquals("mailhost:/var/mail,/etc", cell(table(frame, "Client"), "Client", "mailhost", "Save Set / Job"));
        Console.tab(frame, "Groups");
        selectRow(frame, "Name", "Nightly");
        menu("Monitoring", "Show Details");
        JDialog d = Console.dialog("Nightly Details");
        // The running-clients table is identified by its single row whose first column is
        // mailhost; waiting on that row also covers the table being filled after the dialog opens.
        JTable running = Console.waitFor(() -> Console.onEdt(() -> Console.find(d, JTable.class,
            t -> t.isShowing() && t.getRowCount() == 1 && "mailhost".equals(String.valueOf(t.getValueAt(0, 0))))));
        // Column 3 of the running-clients table holds the session state.
        assertEquals("SESSION ACTIVE", Console.onEdt(() -> String.valueOf(running.getValueAt(0, 3))));
        // onEdt takes a value-returning block, hence the return of null; Show Messages acts on the
        // client selected here.
        Console.onEdt(() -> {
            running.setRowSelectionInterval(0, 0);
            return null;
        });
        Console.click(d, "Show Messages");
        JDialog m = Console.dialog("Show Messages");
        assertTrue(Console.text(m).contains("save of mailhost started by group Nightly"));
        // The messages dialog is closed before the details dialog that opened it.
        Console.clickAndWaitClosed(m, "OK");
        Console.clickAndWaitClosed(d, "OK");

        confirmAndWaitStatus("Nightly", "Stop", "Stopped");
        confirmAndWaitStatus("Nightly", "Restart", "Running");
        Console.tab(frame, "Log");
        // Looking up the Log tab's table first makes sure it is present before its rows are
        // awaited one at a time.
        table(frame, "Message");
        for (String line : List.of("Savegroup Nightly started", "Savegroup Nightly aborted by the administrator",
                "Savegroup Nightly restarted"))
            waitRow(frame, "Message", line);
    }

    @Test
    public void aJobSelectedInTheGroupDetailsStaysSelectedAcrossPolls() throws Exception {
        Console.tab(frame, "Groups");
        selectRow(frame, "Name", "Default");
        menu("Monitoring", "Show Details");
        JDialog d = Console.dialog("Default Details");
        // The Default group already lists localhost as its one running client before any start.
        JTable running = Console.waitFor(() -> Console.onEdt(() -> Console.find(d, JTable.class,
            t -> t.isShowing() && t.getRowCount() == 1 && "localhost".equals(String.valueOf(t.getValueAt(0, 0))))));
        // The selection is made before the start, so the later poll that adds a row has to keep
        // it.
        Console.onEdt(() -> { running.setRowSelectionInterval(0, 0); return null; });
        confirmAndWaitStatus("Default", "Start", "Running");
        // The mailhost row appears only after a poll has rebuilt the table, so passing this wait
        // proves a refresh took place.
        Console.waitFor(() -> row(running, "Client", "mailhost") >= 0);
        // Yields null when nothing is selected, so a lost selection fails the assertion instead of
        // reading row -1.
        assertEquals("localhost", Console.onEdt(() -> running.getSelectedRow() < 0 ? null
            : String.valueOf(running.getValueAt(running.getSelectedRow(), 0))));
        Console.clickAndWaitClosed(d, "OK");
    }

    @Test
    public void archiveRequestsAreDisabledScheduledStartedStoppedAndDetailed() throws Exception {
        Console.tab(frame, "Archive Requests");
        waitCell(frame, "Name", "Projects", "Status", "Scheduled");
        confirmAndWaitStatus("Projects", "Disable Archive", "Disabled");

        // Scheduled with a start time.
        selectRow(frame, "Name", "Projects");
        menu("Monitoring", "Schedule Archive");
        JDialog s = Console.dialog("Schedule Projects");
        type(s, "Start time (hh:mm)", "22:15");
        Console.clickAndWaitClosed(s, "OK");
        waitCell(frame, "Name", "Projects", "Status", "Scheduled");
        assertEquals("22:15", cell(table(frame, "Name"), "Name", "Projects", "Start Time"));

        confirmAndWaitStatus("Projects", "Start", "Running");
        // Stopping an archive request returns it to Idle, not to Stopped as with groups.
        confirmAndWaitStatus("Projects", "Stop", "Idle");

        selectRow(frame, "Name", "Projects");
        menu("Monitoring", "Show Details");
        JDialog d = Console.dialog("Projects Details");
        // The details text is taken only once it reports the stop, so the history lines checked
        // next are already in it.
        String details = Console.waitFor(() -> Console.text(d).contains("stopped") ? Console.text(d) : null);
        assertTrue(details, details.contains("client: mailhost"));
        assertTrue(details, details.contains("archive request Projects scheduled for 22:15"));
        Console.clickAndWaitClosed(d, "Close");
    }

    /** Schedules the archive request Projects at this time and waits for its Scheduled status. */
    private static void scheduleProjects(String time) throws Exception {
        selectRow(frame, "Name", "Projects");
        menu("Monitoring", "Schedule Archive");
        JDialog s = Console.dialog("Schedule Projects");
        type(s, "Start time (hh:mm)", time);
        Console.clickAndWaitClosed(s, "OK");
        waitCell(frame, "Name", "Projects", "Status", "Scheduled");
    }

    @Test
    public void startingAnArchiveRequestLeavesItsStartTime() throws Exception {
        Console.tab(frame, "Archive Requests");
        scheduleProjects("21:30");
        confirmAndWaitStatus("Projects", "Start", "Running");
        // Starting the request must leave the Start Time set by the last Schedule untouched.
        assertEquals("21:30", cell(table(frame, "Name"), "Name", "Projects", "Start Time"));
        // scheduled again, as the other archive request test finds it
        scheduleProjects("23:00");
    }

    @Test
    public void aQueuedOperationIsStoppedAndItsDetailsShowIt() throws Exception {
        Console.tab(frame, "Operations");
        // The inventory operation is still Queued, so Stop cancels it before it runs.
        waitCell(frame, "Operation", "inventory lib1", "Status", "Queued");
        selectRow(frame, "Operation", "inventory lib1");
        menu("Monitoring", "Stop");
        assertTrue(Console.answer("Question", "Yes").contains("inventory lib1"));
        waitCell(frame, "Operation", "inventory lib1", "Status", "Cancelled");
        selectRow(frame, "Operation", "inventory lib1");
        menu("Monitoring", "Show Details");
        JDialog d = Console.dialog("inventory lib1 Details");
        // The status header reads Cancelled and the history message reads lower-case "cancelled";
        // the wait is on the first, the assertion on the second.
        String text = Console.waitFor(() -> Console.text(d).contains("Cancelled") ? Console.text(d) : null);
        assertTrue(text, text.contains("inventory lib1 cancelled"));
        Console.clickAndWaitClosed(d, "Close");
    }

    @Test
    public void aManualCloneIsStoppedAndTheCloneHistoryShowsItsMessages() throws Exception {
        Console.tab(frame, "Sessions");
        // The Sessions tab shows save sessions by default; the Show choice switches it to clone
        // sessions such as job 901.
        choose(frame, "Show", "Clone Sessions");
        waitCell(frame, "Job Id", "901", "State", "SESSION ACTIVE");
        selectRow(frame, "Job Id", "901");
        menu("Monitoring", "Stop Manual Clone Operation");
        Console.answer("Question", "Yes");
        JTable sessions = table(frame, "Job Id");
        // A stopped clone leaves the sessions list rather than changing state there.
        Console.waitFor(() -> row(sessions, "Job Id", "901") < 0);

        menu("Monitoring", "Show Manual Clone History");
        JDialog h = Console.dialog("Manual Clone History");
        JTable jobs = table(h, "Job Id");
        // The history keeps the stopped job 901 as CANCELLED next to the earlier job 902, which
        // completed.
        Console.waitFor(() -> "CANCELLED".equals(cell(jobs, "Job Id", "901", "State")));
        assertEquals("COMPLETED", cell(jobs, "Job Id", "902", "State"));
        int r = row(jobs, "Job Id", "902");
        Console.onEdt(() -> {
            // Selecting job 902 is what fills the history's lower table with that job's messages.
            jobs.setRowSelectionInterval(r, r);
            return null;
        });
        JTable messages = table(h, "Severity");
        Console.waitFor(() -> row(messages, "Message", "clone of volume localhost.002 completed") >= 0);
        Console.clickAndWaitClosed(h, "OK");
        // Switches back to save sessions, because the group test waits for mailhost's save session
        // on this tab.
        choose(frame, "Show", "Save Sessions");
    }

    @Test
    public void theCloneHistoryShowsTheCompletionStatusOfAJob() throws Exception {
        menu("Monitoring", "Show Manual Clone History");
        JDialog h = Console.dialog("Manual Clone History");
        // The Status column gives the outcome ("succeeded"), separate from the State column that
        // reads COMPLETED.
        waitCell(h, "Job Id", "902", "Status", "succeeded");
        Console.clickAndWaitClosed(h, "OK");
    }

    @Test
    public void theTableViewSwitchesToIconsAndBack() throws Exception {
        Console.tab(frame, "Devices");
        table(frame, "Device");
        menu("View", "Icon");
        // The icon view is in place once no showing table has a Device column.
        Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, JTable.class,
            t -> t.isShowing() && column(t, "Device") >= 0) == null));
        menu("View", "Table");
        table(frame, "Device");
    }

    @Test
    public void theSystemPreferencesDialogShowsThePollingInterval() throws Exception {
        // J17: the action comes from the server's task bar definition of the product.
        menu("View", "NetWorker System Preferences");
        JDialog d = Console.dialog("NetWorker System Preferences");
        assertTrue(Console.text(d).contains("Polling interval (seconds):"));
        Console.clickAndWaitClosed(d, "Cancel");
    }

    @Test
    public void launchingTheBackupProgramRunsItForThisServer() throws Exception {
        // onPath decides which outcome to expect: the launched command line when nwbackup can be
        // found, otherwise the error dialog.
        boolean installed = onPath("nwbackup");
        // The launch count taken before the menu action lets launchedAfter report only the command
        // started by this test.
        long before = launches();
        menu("Monitoring", "Launch NetWorker User Application", "Launch Backup");
        if (installed) {
            // The stand-in program on the PATH records the command line it was given.
            assertEquals("nwbackup -s localhost", launchedAfter(before));
        } else {
            assertTrue(Console.answer("Error", "OK").contains("(nwbackup) is either not installed"));
        }
    }
}
