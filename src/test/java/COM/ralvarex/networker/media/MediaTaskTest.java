package COM.ralvarex.networker.media;

import static org.junit.Assert.*;

import javax.swing.JDialog;

import COM.ralvarex.networker.devices.NetWorkerConsoleTest;
import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/**
 * J58-J61: the Media task against the stand-in server's seeded volumes (localhost.001 mounted in
 * /dev/nst0, localhost.002 full, localhost.003 recyclable, localhost.clone.001, offsite.01 read
 * only), save sets of the clients localhost and mailhost, pools and label templates.
 */
public class MediaTaskTest extends NetWorkerConsoleTest {
    @BeforeClass
    public static void start() throws Exception {
        startConsole();
        task("Media");
    }

    private static void volumes() throws Exception {
        select("Volumes");
        Console.waitFor(() -> row(table(frame, "Volume"), "Volume", "localhost.002") >= 0);
    }

    @Test
    public void changeModeRecycleAndSetLocationShowInTheVolumeList() throws Exception {
        volumes();
        assertTrue("a read-only volume is marked", row(table(frame, "Volume"), "Volume", "offsite.01(R)") >= 0);

        selectRow(frame, "Volume", "localhost.002");
        menu("Media", "Change Mode");
        JDialog mode = Console.dialog("Change Mode");
        choose(mode, "Mode", "Recyclable");
        Console.clickAndWaitClosed(mode, "OK");
        waitCell(frame, "Volume", "localhost.002", "Mode", "recyc ");

        selectRow(frame, "Volume", "localhost.002");
        menu("Media", "Recycle");
        JDialog recycle = Console.dialog("Recycle");
        choose(recycle, "Recycle", "Manual");
        Console.clickAndWaitClosed(recycle, "OK");
        waitCell(frame, "Volume", "localhost.002", "Mode", "recyc man");

        selectRow(frame, "Volume", "localhost.002");
        menu("Media", "Set Location");
        JDialog location = Console.dialog("Set Location");
        type(location, "Location", "vault 2, shelf 3");
        Console.clickAndWaitClosed(location, "OK");
        waitCell(frame, "Volume", "localhost.002", "Location", "vault 2, shelf 3");
    }

    @Test
    public void showSaveSetsChangesAStatusAndDeleteRemovesAVolumeButNotAMountedOne() throws Exception {
        volumes();
        selectRow(frame, "Volume", "localhost.001");
        menu("Media", "Show Save Sets");
        JDialog sets = Console.dialog("Volume Save Sets");
        Console.waitFor(() -> row(table(sets, "Save Set"), "Save Set", "/var/mail") >= 0);
        assertEquals("brows", cell(table(sets, "Save Set"), "Save Set", "/var/mail", "Status"));
        selectRow(sets, "Save Set", "/var/mail");
        Console.click(sets, "Change Status");
        JDialog status = Console.dialog("Change Save Set Status");
        choose(status, "Status", "Suspect");
        Console.clickAndWaitClosed(status, "OK");
        waitCell(sets, "Save Set", "/var/mail", "Status", "brows susp");
        Console.clickAndWaitClosed(sets, "OK");

        // a mistake: removing the media entries of the volume in /dev/nst0
        selectRow(frame, "Volume", "localhost.001");
        menu("File", "Delete");
        JDialog delete = Console.dialog("Delete");
        choose(delete, "Remove", "File and Media Index Entries");
        Console.click(delete, "OK");
        answer("Question", "Yes");
        String error = answer("Error", "OK");
        assertTrue(error, error.contains("is mounted in /dev/nst0"));
        Console.waitFor(() -> row(table(frame, "Volume"), "Volume", "localhost.001") >= 0);

        selectRow(frame, "Volume", "localhost.003");
        menu("File", "Delete");
        delete = Console.dialog("Delete");
        choose(delete, "Remove", "File and Media Index Entries");
        Console.click(delete, "OK");
        answer("Question", "Yes");
        Console.waitFor(() -> row(table(frame, "Volume"), "Volume", "localhost.003") < 0);
    }

    @Test
    public void cloningAVolumeCopiesItsSaveSetsToTheClonePool() throws Exception {
        volumes();
        int before = Integer.parseInt(cell(table(frame, "Volume"), "Volume", "localhost.clone.001", "Save Sets"));
        selectRow(frame, "Volume", "offsite.01(R)");
        menu("Media", "Clone");
        JDialog clone = Console.dialog("Clone");
        choose(clone, "Target clone media pool", "Default Clone");
        Console.click(clone, "OK");
        answer("Question", "Yes");
        Console.waitFor(() -> !clone.isShowing());
        select("Indexes");
        volumes();
        // offsite.01 holds one save set, now copied to the appendable volume of Default Clone
        waitCell(frame, "Volume", "localhost.clone.001", "Save Sets", String.valueOf(before + 1));

        // the clone shows in the manual clone history
        selectRow(frame, "Volume", "localhost.clone.001");
        menu("Media", "Show Manual Clone History");
        JDialog history = Console.dialog("Show Manual Clone History");
        Console.waitFor(() -> row(table(history, "Job"), "Job", "clone to localhost.clone.001") >= 0);
        Console.clickAndWaitClosed(history, "OK");
    }

    @Test
    public void crossCheckDropsTheIndexEntriesOfARecyclableVolume() throws Exception {
        volumes();
        selectRow(frame, "Volume", "localhost.002");
        menu("Media", "Change Mode");
        JDialog mode = Console.dialog("Change Mode");
        choose(mode, "Mode", "Recyclable");
        Console.clickAndWaitClosed(mode, "OK");
        waitCell(frame, "Volume", "localhost.002", "Mode", "recyc ");

        select("Indexes");
        Console.waitFor(() -> row(table(frame, "Client"), "Client", "localhost") >= 0);
        int before = Integer.parseInt(cell(table(frame, "Client"), "Client", "localhost", "Save Sets"));
        selectRow(frame, "Client", "localhost");
        menu("Media", "Cross Check Index");
        String question = answer("Question", "Yes");
        assertTrue(question, question.contains("localhost"));
        // the two save sets of localhost on localhost.002 leave the index
        select("Volumes");
        select("Indexes");
        waitCell(frame, "Client", "localhost", "Save Sets", String.valueOf(before - 2));
    }

    @Test
    public void aSaveSetQueryListsTheMatchesAndCloneCopiesThemOnce() throws Exception {
        select("Save Sets");
        type(frame, "Client", "mailhost");
        javax.swing.JTabbedPane tabs = Console.waitFor(() -> Console.onEdt(() ->
            Console.find(frame, javax.swing.JTabbedPane.class, t -> t.isShowing() && t.getTabCount() == 2)));
        Console.onEdt(() -> {
            tabs.setSelectedIndex(1);
            return null;
        });
        // today's save sets of mailhost: the incremental of /var/mail
        Console.waitFor(() -> row(table(frame, "Copies"), "Save Set", "/var/mail") >= 0);
        javax.swing.JTable list = table(frame, "Copies");
        assertEquals(1, Console.onEdt(() -> list.getRowCount()).intValue());
        assertEquals("1", cell(table(frame, "Copies"), "Save Set", "/var/mail", "Copies"));

        selectRow(frame, "Save Set", "/var/mail");
        menu("Media", "Clone");
        JDialog clone = Console.dialog("Clone");
        choose(clone, "Target clone media pool", "Default Clone");
        Console.click(clone, "OK");
        answer("Question", "Yes");
        Console.waitFor(() -> !clone.isShowing());
        menu("View", "Refresh");
        waitCell(frame, "Save Set", "/var/mail", "Copies", "2");

        // a mistake: a second copy on the same clone volume
        selectRow(frame, "Save Set", "/var/mail");
        menu("Media", "Clone");
        JDialog again = Console.dialog("Clone");
        choose(again, "Target clone media pool", "Default Clone");
        Console.click(again, "OK");
        answer("Question", "Yes");
        String error = answer("Error", "OK");
        assertTrue(error, error.contains("already has a copy on localhost.clone.001"));
        Console.clickAndWaitClosed(again, "Cancel");
    }

    @Test
    public void labelTemplatesAndPoolsAreListedAndATemplateIsDeleted() throws Exception {
        select("Media Pools");
        Console.waitFor(() -> row(table(frame, "Name"), "Name", "Offsite") >= 0);
        assertEquals("Backup Clone", cell(table(frame, "Name"), "Name", "Default Clone", "Pool type"));
        select("Label Templates");
        Console.waitFor(() -> row(table(frame, "Name"), "Name", "Offsite") >= 0);
        selectRow(frame, "Name", "Offsite");
        menu("File", "Delete");
        answer("Question", "Yes");
        Console.waitFor(() -> row(table(frame, "Name"), "Name", "Offsite") < 0);
        assertTrue(row(table(frame, "Name"), "Name", "Default") >= 0);
    }

    @Test
    public void indexSaveSetsRemoveTheOldestCycleButNotTheOnlyOne() throws Exception {
        select("Indexes");
        Console.waitFor(() -> row(table(frame, "Client"), "Client", "fileserver") >= 0);
        assertEquals("5", cell(table(frame, "Client"), "Client", "fileserver", "Save Sets"));
        selectRow(frame, "Client", "fileserver");
        menu("Media", "Show Save Sets");
        JDialog sets = Console.dialog("Index Save Sets");
        Console.waitFor(() -> row(table(sets, "Save Set"), "Save Set", "/home") >= 0);
        assertEquals("2", cell(table(sets, "Save Set"), "Save Set", "/data", "Cycles"));

        // a mistake: /home has a single cycle
        selectRow(sets, "Save Set", "/home");
        Console.click(sets, "Remove Oldest Cycle");
        answer("Question", "Yes");
        String error = answer("Error", "OK");
        assertTrue(error, error.contains("only one cycle"));
        // after an error the dialog's list is left empty: open it again
        Console.clickAndWaitClosed(sets, "OK");
        selectRow(frame, "Client", "fileserver");
        menu("Media", "Show Save Sets");
        JDialog again = Console.dialog("Index Save Sets");
        Console.waitFor(() -> row(table(again, "Save Set"), "Save Set", "/data") >= 0);
        assertEquals("2", cell(table(again, "Save Set"), "Save Set", "/data", "Cycles"));

        selectRow(again, "Save Set", "/data");
        Console.click(again, "Remove Oldest Cycle");
        answer("Question", "Yes");
        waitCell(again, "Save Set", "/data", "Cycles", "1");
        Console.clickAndWaitClosed(again, "OK");
        waitCell(frame, "Client", "fileserver", "Save Sets", "3");
    }
}
