/*
 * Exercises the Media task through one console for the class: volume modes, recycling, location,
 * save set status, deletion, cloning, index cross checks, index cycles, pools and label templates.
 * Private helpers wrap the recurring sequence of selecting a row, choosing a menu item, filling a
 * dialog and confirming it. The tests read a count from a table cell, act, then wait for the cell
 * to reach the changed count. Several tests first make a deliberate mistake, read the Error
 * dialog's text through Console.answer and check the text. All tests share one window and server,
 * so each begins by selecting its own tree node.
 */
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
        // startConsole must come first because task searches the frame it sets.
        startConsole();
        task("Media");
    }

    private static void volumes() throws Exception {
        // localhost.002 appearing is taken as the sign that the volume list has loaded.
        select("Volumes");
        waitRow(frame, "Volume", "localhost.002");
    }

    /** Sets the volume's mode to Recyclable and waits for the list to show it. */
    private static void makeRecyclable(String volume) throws Exception {
        // The Mode cell joins the mode with recycle flags: after this it reads "recyc " with a
        // trailing space, and after a manual recycle it reads "recyc man".
        selectRow(frame, "Volume", volume);
        menu("Media", "Change Mode");
        JDialog mode = Console.dialog("Change Mode");
        choose(mode, "Mode", "Recyclable");
        Console.clickAndWaitClosed(mode, "OK");
        waitCell(frame, "Volume", volume, "Mode", "recyc ");
    }

    /** Deletes the volume with its file and media index entries and answers the question with Yes. */
    private static void deleteWithIndexEntries(String volume) throws Exception {
        // Nothing is awaited after Yes, because callers expect either an Error dialog, as for a
        // mounted volume, or the row to disappear.
        selectRow(frame, "Volume", volume);
        menu("File", "Delete");
        JDialog delete = Console.dialog("Delete");
        choose(delete, "Remove", "File and Media Index Entries");
        Console.click(delete, "OK");
        Console.answer("Question", "Yes");
    }

    /** Clones the row whose key column has key to the pool Default Clone, answers Yes; the Clone dialog. */
    private static JDialog cloneToDefaultClone(String keyColumn, String key) throws Exception {
        // The Clone dialog is returned without waiting for it to close: on success callers wait
        // for it to hide, and on a refusal it stays open to be pressed again or cancelled.
        selectRow(frame, keyColumn, key);
        menu("Media", "Clone");
        JDialog clone = Console.dialog("Clone");
        choose(clone, "Target clone media pool", "Default Clone");
        Console.click(clone, "OK");
        Console.answer("Question", "Yes");
        return clone;
    }

    /** Opens the Index Save Sets dialog of the client and waits for the save set's row in it. */
    private static JDialog indexSaveSets(String client, String saveSet) throws Exception {
        // Show Save Sets acts on the client row selected here.
        selectRow(frame, "Client", client);
        menu("Media", "Show Save Sets");
        JDialog sets = Console.dialog("Index Save Sets");
        waitRow(sets, "Save Set", saveSet);
        return sets;
    }

    @Test
    public void changeModeRecycleAndSetLocationShowInTheVolumeList() throws Exception {
        volumes();
        // Read-only volumes carry an "(R)" suffix in the Volume column, so rows are looked up by
        // that full text.
        assertTrue("a read-only volume is marked", row(table(frame, "Volume"), "Volume", "offsite.01(R)") >= 0);

        makeRecyclable("localhost.002");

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
        waitRow(sets, "Save Set", "/var/mail");
        // Status lists flags separated by spaces: "brows" becomes "brows susp" once Suspect is
        // set.
        assertEquals("brows", cell(table(sets, "Save Set"), "Save Set", "/var/mail", "Status"));
        selectRow(sets, "Save Set", "/var/mail");
        Console.click(sets, "Change Status");
        JDialog status = Console.dialog("Change Save Set Status");
        choose(status, "Status", "Suspect");
        Console.clickAndWaitClosed(status, "OK");
        waitCell(sets, "Save Set", "/var/mail", "Status", "brows susp");
        Console.clickAndWaitClosed(sets, "OK");

        // a mistake: removing the media entries of the volume in /dev/nst0
        deleteWithIndexEntries("localhost.001");
        // The mounted volume is refused and its row must still be listed.
        String error = Console.answer("Error", "OK");
        assertTrue(error, error.contains("is mounted in /dev/nst0"));
        waitRow(frame, "Volume", "localhost.001");

        deleteWithIndexEntries("localhost.003");
        waitGone(frame, "Volume", "localhost.003");
    }

    @Test
    public void cloningAVolumeCopiesItsSaveSetsToTheClonePool() throws Exception {
        volumes();
        // A missing row makes cell return null, and parseInt then throws.
        int before = Integer.parseInt(cell(table(frame, "Volume"), "Volume", "localhost.clone.001", "Save Sets"));
        JDialog clone = cloneToDefaultClone("Volume", "offsite.01(R)");
        // The Clone dialog hiding is taken as the sign that the clone was accepted.
        Console.waitFor(() -> !clone.isShowing());
        // select changes the selection only when it differs, so moving to Indexes and back to
        // Volumes makes the list load again.
        select("Indexes");
        volumes();
        // offsite.01 holds one save set, now copied to the appendable volume of Default Clone
        waitCell(frame, "Volume", "localhost.clone.001", "Save Sets", String.valueOf(before + 1));

        // the clone shows in the manual clone history
        selectRow(frame, "Volume", "localhost.clone.001");
        menu("Media", "Show Manual Clone History");
        JDialog history = Console.dialog("Show Manual Clone History");
        // The manual clone history records this job by its target volume.
        waitRow(history, "Job", "clone to localhost.clone.001");
        Console.clickAndWaitClosed(history, "OK");
    }

    @Test
    public void aRefusedVolumeCloneGoesThroughOnceTheCloneVolumeIsReadOnly() throws Exception {
        volumes();
        // a mistake: the save set on localhost.clone.001 has its copy there already
        JDialog clone = cloneToDefaultClone("Volume", "localhost.clone.001");
        // The clone is refused because the save set already has a copy on that volume.
        String error = Console.answer("Error", "OK");
        assertTrue(error, error.contains("already has a copy on localhost.clone.001"));

        selectRow(frame, "Volume", "localhost.clone.001");
        menu("Media", "Change Mode");
        JDialog mode = Console.dialog("Change Mode");
        choose(mode, "Mode", "Read Only");
        Console.clickAndWaitClosed(mode, "OK");
        // Once read only, the volume is listed as localhost.clone.001(R).
        waitRow(frame, "Volume", "localhost.clone.001(R)");
        // the same Clone dialog, OK again: the copy goes to a new volume of Default Clone
        Console.click(clone, "OK");
        Console.answer("Question", "Yes");
        Console.waitFor(() -> !clone.isShowing());
        select("Indexes");
        volumes();
        // With the old volume read only, the copy goes to a new volume, localhost.clone.002, which
        // holds exactly one save set.
        waitCell(frame, "Volume", "localhost.clone.002", "Save Sets", "1");

        selectRow(frame, "Volume", "localhost.clone.001(R)");
        menu("Media", "Change Mode");
        JDialog back = Console.dialog("Change Mode");
        // Setting the mode back to Appendable makes the row show localhost.clone.001 again, the
        // name other tests in this class look up.
        choose(back, "Mode", "Appendable");
        Console.clickAndWaitClosed(back, "OK");
        waitRow(frame, "Volume", "localhost.clone.001");
    }

    @Test
    public void changeModeOpensOnTheVolumesCurrentMode() throws Exception {
        volumes();
        selectRow(frame, "Volume", "fileserver.001");
        menu("Media", "Change Mode");
        JDialog mode = Console.dialog("Change Mode");
        choose(mode, "Mode", "Read Only");
        Console.clickAndWaitClosed(mode, "OK");
        waitRow(frame, "Volume", "fileserver.001(R)");

        selectRow(frame, "Volume", "fileserver.001(R)");
        menu("Media", "Change Mode");
        JDialog again = Console.dialog("Change Mode");
        javax.swing.JComboBox<?> box = Console.waitFor(() -> Console.onEdt(() ->
            Console.find(again, javax.swing.JComboBox.class, c -> c.isShowing())));
        // The reopened dialog has its combo box preset to the volume's current mode.
        assertEquals("Read Only", Console.onEdt(() -> box.getSelectedItem()));
        Console.clickAndWaitClosed(again, "Cancel");
    }

    @Test
    public void crossCheckDropsTheIndexEntriesOfARecyclableVolume() throws Exception {
        volumes();
        makeRecyclable("localhost.002");

        select("Indexes");
        waitRow(frame, "Client", "localhost");
        int before = Integer.parseInt(cell(table(frame, "Client"), "Client", "localhost", "Save Sets"));
        selectRow(frame, "Client", "localhost");
        menu("Media", "Cross Check Index");
        String question = Console.answer("Question", "Yes");
        // The confirmation names the client being cross checked.
        assertTrue(question, question.contains("localhost"));
        // the two save sets of localhost on localhost.002 leave the index
        select("Volumes");
        select("Indexes");
        // localhost.002 holds two of localhost's save sets, so if the count was 7 before it must
        // reach 5.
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
        // The query for mailhost is expected to match exactly one save set.
        assertEquals(1, Console.onEdt(() -> list.getRowCount()).intValue());
        assertEquals("1", cell(table(frame, "Copies"), "Save Set", "/var/mail", "Copies"));

        JDialog clone = cloneToDefaultClone("Save Set", "/var/mail");
        Console.waitFor(() -> !clone.isShowing());
        menu("View", "Refresh");
        // After View, Refresh the copy count goes from 1 to 2.
        waitCell(frame, "Save Set", "/var/mail", "Copies", "2");

        // a mistake: a second copy on the same clone volume
        JDialog again = cloneToDefaultClone("Save Set", "/var/mail");
        String error = Console.answer("Error", "OK");
        assertTrue(error, error.contains("already has a copy on localhost.clone.001"));
        // The refused Clone dialog stays open, so Cancel closes it.
        Console.clickAndWaitClosed(again, "Cancel");
    }

    @Test
    public void labelTemplatesAndPoolsAreListedAndATemplateIsDeleted() throws Exception {
        select("Media Pools");
        waitRow(frame, "Name", "Offsite");
        assertEquals("Backup Clone", cell(table(frame, "Name"), "Name", "Default Clone", "Pool type"));
        select("Label Templates");
        waitRow(frame, "Name", "Offsite");
        selectRow(frame, "Name", "Offsite");
        menu("File", "Delete");
        Console.answer("Question", "Yes");
        waitGone(frame, "Name", "Offsite");
        // Deleting the Offsite template leaves the Default template listed.
        assertTrue(row(table(frame, "Name"), "Name", "Default") >= 0);
    }

    @Test
    public void indexSaveSetsRemoveTheOldestCycle() throws Exception {
        select("Indexes");
        waitRow(frame, "Client", "fileserver");
        // fileserver starts with 5 save sets and /data with 2 cycles; removing the oldest cycle
        // leaves 1 cycle and 3 save sets, so that cycle held 2.
        assertEquals("5", cell(table(frame, "Client"), "Client", "fileserver", "Save Sets"));
        JDialog again = indexSaveSets("fileserver", "/data");
        assertEquals("2", cell(table(again, "Save Set"), "Save Set", "/data", "Cycles"));

        selectRow(again, "Save Set", "/data");
        Console.click(again, "Remove Oldest Cycle");
        Console.answer("Question", "Yes");
        waitCell(again, "Save Set", "/data", "Cycles", "1");
        Console.clickAndWaitClosed(again, "OK");
        waitCell(frame, "Client", "fileserver", "Save Sets", "3");
    }

    @Test
    public void aRefusedRemoveOldestCycleLeavesTheSaveSetsShown() throws Exception {
        select("Indexes");
        waitRow(frame, "Client", "mailhost");
        JDialog sets = indexSaveSets("mailhost", "/etc");
        // a mistake: /etc has a single cycle
        selectRow(sets, "Save Set", "/etc");
        Console.click(sets, "Remove Oldest Cycle");
        Console.answer("Question", "Yes");
        // The refusal comes as a dialog after the Yes, and the save set list must still show its
        // rows.
        dismiss("only one cycle", "OK");
        assertTrue(row(table(sets, "Save Set"), "Save Set", "/var/mail") >= 0);
        Console.clickAndWaitClosed(sets, "OK");
    }
}
