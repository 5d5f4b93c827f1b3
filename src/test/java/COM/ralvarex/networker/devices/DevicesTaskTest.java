/*
 * Exercises the console's Devices task on the seeded libraries, drives and storage nodes. Tests
 * select a folder or node by its tree path and pick device or slot rows. They run a Devices menu
 * operation and then poll a table cell for the new volume, barcode, enabled state or device list.
 * Refused operations are checked through dismiss, which matches part of the error's text and
 * presses a button. The class setup opens one console, so all tests share it and the server's
 * library state; tests use separate slots and drives or put back what they change, such as the
 * Enabled toggle.
 */
package COM.ralvarex.networker.devices;

import static org.junit.Assert.*;

import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.Test;
import testsupport.Console;

/**
 * J51-J53: the Devices task of the administration console against the stand-in server's seeded
 * libraries (lib1 with /dev/nst0, lib2 with /dev/nst1 and /dev/nst2), the stand-alone drive
 * /dev/nst3, the unconfigured library lib3 and the storage nodes localhost and 127.0.0.2 (whose
 * library and drive a scan finds).
 */
public class DevicesTaskTest extends NetWorkerConsoleTest {
    @BeforeClass
    public static void start() throws Exception {
        startConsole();
        // Every test here starts from the Devices task, chosen once; tests that switch to
        // Monitoring come back to it at their end.
        task("Devices");
    }

    /** Waits for the showing dialog that has an OK button and a label with this text. */
    private static JDialog okDialogWithLabel(String label) throws Exception {
        // The Label and Inventory dialogs both have an OK button, so the exact text of a label
        // ("Starting label:", "Volume Label:", "First slot:") tells them apart.
        return Console.waitFor(() -> Console.visibleDialog(x -> Console.hasButton(x, "OK")
            && Console.find(x, javax.swing.JLabel.class, l -> label.equals(l.getText())) != null));
    }

    /** Enables or disables the device and waits for its Enabled column to show the new state. */
    private static void toggleEnabled(String device, String enabled) throws Exception {
        selectRow(frame, "Name", device);
        // Enable/Disable flips the current state, so the caller passes the value expected after
        // this one flip.
        menu("Devices", "Enable/Disable");
        waitCell(frame, "Name", device, "Enabled", enabled);
    }

    /** Runs the device operation on the stand-alone drive and waits for the volume name it then shows. */
    private static void driveOperation(String drive, String operation, String volumeName) throws Exception {
        selectRow(frame, "Name", drive);
        menu("Devices", "Device Operations", operation);
        // The drive's Volume name column shows the result, for example "" after Unmount or
        // Eject/Withdraw.
        waitCell(frame, "Name", drive, "Volume name", volumeName);
    }

    /** Withdraws the cartridge of the library slot, answering the question with Yes. */
    private static void withdraw(String slot) throws Exception {
        selectRow(frame, "Slot", slot);
        menu("Devices", "Library Operations", "Eject/Withdraw");
        // Nothing is awaited here, because a withdraw can be refused with an error that the caller
        // must answer.
        Console.answer("Question", "Yes");
    }

    /** Starts the library configuration, which is refused as no drive has a path, then again with all drives ticked. */
    private static void configureRefusedThenWithAllDrives(JDialog d) throws Exception {
        // Callers arrange for no drive path to be ticked, so the first start is refused; after
        // Check All the configuration goes through and the dialog closes.
        Console.click(d, "Start Configuration");
        dismiss("no drive has a device path", "OK");
        Console.click(d, "Check All");
        Console.click(d, "Start Configuration");
        Console.waitFor(() -> !d.isShowing());
    }

    @Test
    public void theFoldersListLibrariesDevicesAndStorageNodesEnableDisableTogglesAndDeleteRemovesADevice() throws Exception {
        select("Libraries");
        waitRow(frame, "Name", "lib2");
        assertTrue(row(table(frame, "Name"), "Name", "lib1") >= 0);
        // on a keystone server the unconfigured library shows among the configured ones
        waitRow(frame, "Name", "lib3");
        select("Storage Nodes");
        select("Storage Nodes", "127.0.0.2");
        select("localhost", "Devices");
        waitRow(frame, "Name", "/dev/nst3");
        // /dev/nst2 starts enabled; it is toggled twice, so it ends as it began for the drive
        // tests.
        assertEquals("Yes", cell(table(frame, "Name"), "Name", "/dev/nst2", "Enabled"));

        toggleEnabled("/dev/nst2", "No");
        toggleEnabled("/dev/nst2", "Yes");

        // a device resource deleted through the resource actions is gone from the folder
        selectRow(frame, "Name", "/backup/disk1");
        menu("File", "Delete");
        Console.answer("Question", "Yes");
        waitGone(frame, "Name", "/backup/disk1");
        // Only the deleted device leaves the folder; the other devices stay.
        assertTrue(row(table(frame, "Name"), "Name", "/dev/nst3") >= 0);
    }

    @Test
    public void labellingASlotRangeShowsTheNewLabels() throws Exception {
        select("Libraries", "lib1");
        waitRow(frame, "Slot", "5");
        // Slot 5 starts with no volume, so the label operation must fill it.
        assertEquals("", cell(table(frame, "Slot"), "Slot", "5", "Volume"));

        menu("Devices", "Library Operations", "Label");
        JDialog label = okDialogWithLabel("Starting label:");
        String next = field(label, "Starting label").getText();
        // The Default pool's next label is localhost.004, and labelling slots 5 to 6 takes
        // consecutive labels: slot 5 gets localhost.004 and slot 6 gets localhost.005.
        assertEquals("the next label of pool Default", "localhost.004", next);
        type(label, "First slot", "5");
        type(label, "Last slot", "6");
        Console.clickAndWaitClosed(label, "OK");
        waitCell(frame, "Slot", "5", "Volume", "localhost.004");
        waitCell(frame, "Slot", "6", "Volume", "localhost.005");
        assertEquals("Default", cell(table(frame, "Slot"), "Slot", "6", "Pool"));
    }

    @Test
    public void labellingForAnotherPoolKeepsTheDeviceAndTheSlotRange() throws Exception {
        select("Libraries", "lib1");
        // a new cartridge in slot 7, which no other test uses
        selectRow(frame, "Slot", "7");
        menu("Devices", "Library Operations", "Deposit");
        Console.answer("Question", "Yes");
        // A deposit gives the slot's cartridge a barcode made from the slot number, for example
        // DP007 for slot 7 and DP010 for slot 10.
        waitCell(frame, "Slot", "7", "Barcode", "DP007");
        menu("Devices", "Library Operations", "Label");
        JDialog label = okDialogWithLabel("Starting label:");
        type(label, "First slot", "7");
        type(label, "Last slot", "8");
        choose(label, "Pool", "Default Clone");
        // Choosing another pool must not reset the slot range or the drive, both checked before
        // OK.
        assertEquals("8", field(label, "Last slot").getText());
        assertNotNull(Console.onEdt(() -> Console.find(label, javax.swing.JComboBox.class, b -> "/dev/nst0".equals(b.getSelectedItem()))));
        // The starting label is read only after the pool is chosen, because it is that pool's next
        // label.
        String next = field(label, "Starting label").getText();
        Console.clickAndWaitClosed(label, "OK");
        waitCell(frame, "Slot", "7", "Volume", next);
        assertEquals("Default Clone", cell(table(frame, "Slot"), "Slot", "7", "Pool"));
    }

    @Test
    public void libraryUnmountMountAndWithdrawMoveTheVolumesAndAMountedVolumeIsNotWithdrawn() throws Exception {
        select("Libraries", "lib2");
        waitRow(frame, "Device", "/dev/nst1");
        assertEquals("", cell(table(frame, "Device"), "Device", "/dev/nst1", "Volume"));
        selectRow(frame, "Device", "/dev/nst1");
        // Mount needs both a drive row and a slot row selected: the drive from the Device table,
        // the cartridge from the Slot table.
        selectRow(frame, "Slot", "1");
        menu("Devices", "Library Operations", "Mount");
        waitCell(frame, "Device", "/dev/nst1", "Volume", "localhost.clone.001");

        // a mistake: withdrawing the cartridge that sits in a drive
        withdraw("1");
        String error = Console.answer("Error", "OK");
        // The refusal names the drive that holds the cartridge.
        assertTrue(error, error.contains("is mounted in /dev/nst1"));

        selectRow(frame, "Device", "/dev/nst1");
        menu("Devices", "Library Operations", "Unmount");
        waitCell(frame, "Device", "/dev/nst1", "Volume", "");

        withdraw("2");
        // Withdrawing clears the slot's barcode, which shows the cartridge has left the library.
        waitCell(frame, "Slot", "2", "Barcode", "");
        withdraw("1");
        waitCell(frame, "Slot", "1", "Volume", "");
    }

    @Test
    public void configuringAnUnconfiguredLibraryMakesItALibraryWithItsDrives() throws Exception {
        select("Storage Nodes", "localhost");
        waitRow(frame, "Name", "lib3");
        // lib3 shows as an unconfigured library until it is configured.
        assertEquals("unconfigured library", cell(table(frame, "Name"), "Name", "lib3", "Type"));
        selectRow(frame, "Name", "lib3");
        menu("Devices", "Library Configuration", "Configure library");
        JDialog d = Console.dialog("Configure Library");
        // a mistake: no drive path ticked
        configureRefusedThenWithAllDrives(d);
        // Moving between the server's folders shows them afresh, first to find the new drive
        // /dev/nst5, then the library's device list.
        select("localhost", "Libraries");
        select("localhost", "Devices");
        waitRow(frame, "Name", "/dev/nst5");
        select("localhost", "Libraries");
        // The pattern accepts the device list with or without brackets, as long as both drives
        // appear in order.
        Console.waitFor(() -> String.valueOf(cell(table(frame, "Name"), "Name", "lib3", "Devices")).matches("\\[?/dev/nst4, /dev/nst5\\]?"));
    }

    @Test
    public void labelMountUnmountAndEjectAStandAloneDrive() throws Exception {
        select("localhost", "Devices");
        waitRow(frame, "Name", "/dev/nst2");
        selectRow(frame, "Name", "/dev/nst2");
        menu("Devices", "Device Operations", "Label");
        JDialog label = okDialogWithLabel("Volume Label:");
        // an unlabelled volume gets the next label of the Default pool
        assertTrue(field(label, "Volume Label").getText(), field(label, "Volume Label").getText().matches("localhost\\.\\d{3}"));
        // a mistake: no label
        type(label, "Volume Label", "");
        Console.click(label, "OK");
        dismiss("You must specify a volume label", "OK");
        type(label, "Volume Label", "localhost.050");
        Console.clickAndWaitClosed(label, "OK");
        waitCell(frame, "Name", "/dev/nst2", "Volume name", "localhost.050");

        // Unmounting clears the volume name; mounting again brings back localhost.050, and
        // Eject/Withdraw empties the drive, which makes the last Mount fail.
        driveOperation("/dev/nst2", "Unmount", "");

        driveOperation("/dev/nst2", "Mount", "localhost.050");
        driveOperation("/dev/nst2", "Eject/Withdraw", "");
        // a mistake: the drive is empty now
        selectRow(frame, "Name", "/dev/nst2");
        menu("Devices", "Device Operations", "Mount");
        dismiss("holds no labelled volume to mount", "OK");
    }

    @Test
    public void relabellingALabelledVolumeAsksFirstAndNoKeepsTheOldLabel() throws Exception {
        select("localhost", "Devices");
        waitRow(frame, "Name", "/dev/nst3");
        selectRow(frame, "Name", "/dev/nst3");
        menu("Devices", "Device Operations", "Label");
        JDialog label = okDialogWithLabel("Volume Label:");
        // The drive's volume is already labelled offsite.01, so a new label triggers the relabel
        // question.
        assertEquals("offsite.01", field(label, "Volume Label").getText());
        type(label, "Volume Label", "offsite.02");
        Console.click(label, "OK");
        String question = Console.answer("Question", "No");
        assertTrue(question, question.contains("relabel volume offsite.01 as offsite.02"));
        // No sends nothing; the dialog closes
        Console.waitFor(() -> !label.isShowing());
        // After No, the drive's Volume name column is still empty.
        assertEquals("", cell(table(frame, "Name"), "Name", "/dev/nst3", "Volume name"));

        selectRow(frame, "Name", "/dev/nst3");
        menu("Devices", "Device Operations", "Label");
        JDialog again = okDialogWithLabel("Volume Label:");
        type(again, "Volume Label", "offsite.02");
        Console.click(again, "OK");
        Console.answer("Question", "Yes");
        Console.waitFor(() -> !again.isShowing());
        waitCell(frame, "Name", "/dev/nst3", "Volume name", "offsite.02");
    }

    @Test
    public void scanningAStorageNodeFindsItsHardwareAndAFoundDriveIsConfigured() throws Exception {
        select("Storage Nodes", "127.0.0.2");
        // The node's view counts as ready when it shows no table at all or a table with a Name
        // column.
        Console.waitFor(() -> Console.onEdt(() -> Console.find(frame, javax.swing.JTable.class, t -> t.isShowing()) == null
            || column(Console.find(frame, javax.swing.JTable.class, t -> t.isShowing()), "Name") >= 0));
        menu("Devices", "Server Configuration", "Scan for devices");
        JDialog scan = Console.dialog("Scan for Devices");
        Console.click(scan, "Start Scan");
        // the server asks before it probes the devices
        dismiss("Scan now?", "Scan");
        dismiss("The Scan for devices process has started", "OK");
        select("localhost", "Devices");
        select("Storage Nodes", "127.0.0.2");
        waitRow(frame, "Name", "snlib");
        assertEquals("unconfigured library", cell(table(frame, "Name"), "Name", "snlib", "Type"));
        // The scan adds the library snlib as unconfigured and lists the drive under its
        // host-prefixed path.
        waitRow(frame, "Name", "127.0.0.2:/dev/nst7");

        selectRow(frame, "Name", "127.0.0.2:/dev/nst7");
        menu("Devices", "Stand-alone Device Configuration", "Configure drive");
        Console.answer("Question", "Yes");
        select("localhost", "Devices");
        waitRow(frame, "Name", "rd=127.0.0.2:/dev/nst7");
        select("Storage Nodes", "127.0.0.2");
        waitRow(frame, "Name", "snlib");
        // The configured drive leaves the node's list, while snlib is still listed there.
        assertEquals(-1, row(table(frame, "Name"), "Name", "127.0.0.2:/dev/nst7"));
    }

    @Test
    public void aNewStorageNodeIsCreatedByTheScanAndItsScanIsLogged() throws Exception {
        select("Storage Nodes", "localhost");
        menu("Devices", "Server Configuration", "Scan for devices");
        JDialog scan = Console.dialog("Scan for Devices");
        Console.click(scan, "Create a new Storage Node");
        // Ticking Create a new Storage Node fills in the name "New Storage Node", which is
        // replaced before the scan.
        Console.waitFor(() -> "New Storage Node".equals(field(scan, "name").getText()));
        type(scan, "name", "sn3");
        Console.click(scan, "Start Scan");
        dismiss("Scan now?", "Scan");
        dismiss("The Scan for devices process has started", "OK");
        Console.task(frame, "Monitoring");
        Console.tab(frame, "Log");
        // The scan's outcome is read from the Monitoring task's Log tab; Devices is chosen again
        // afterwards for the tests that follow.
        waitRow(frame, "Message", "Scan for devices on sn3: no unconfigured drive");
        task("Devices");
    }

    @Test
    public void aScanRetriedAfterAMissingNdmpUserNameCreatesItsNewStorageNodeOnce() throws Exception {
        select("Storage Nodes", "localhost");
        menu("Devices", "Server Configuration", "Scan for devices");
        JDialog scan = Console.dialog("Scan for Devices");
        Console.click(scan, "Create a new Storage Node");
        Console.waitFor(() -> "New Storage Node".equals(field(scan, "name").getText()));
        type(scan, "name", "sn4");
        Console.click(scan, "ndmp");
        Console.click(scan, "Start Scan");
        // With ndmp ticked and the NDMP user name empty, the first start is refused; the same
        // dialog is filled in and started again.
        dismiss("NDMP User Name property is empty for Storage Node sn4", "OK");
        type(scan, "NDMP User Name", "root");
        Console.click(scan, "Start Scan");
        dismiss("Scan now?", "Scan");
        dismiss("The Scan for devices process has started", "OK");
        Console.task(frame, "Monitoring");
        Console.tab(frame, "Log");
        waitRow(frame, "Message", "Scan for devices on sn4: no unconfigured drive");
        task("Devices");
    }

    @Test
    public void aLibrarysSlotsAreInNumericOrder() throws Exception {
        select("Libraries", "lib2");
        waitRow(frame, "Slot", "10");
        // Slot 10 at row index 9 shows numeric order; sorted as text, "10" would come right after
        // "1" at index 1.
        assertEquals(9, row(table(frame, "Slot"), "Slot", "10"));
    }

    @Test
    public void reConfiguringALibraryKeepsItsTickedDrivesAndRefusesNone() throws Exception {
        select("Storage Nodes", "localhost");
        waitRow(frame, "Name", "lib1");
        selectRow(frame, "Name", "lib1");
        menu("Devices", "Library Configuration", "Re-configure library");
        JDialog d = Console.dialog("Re-configure Library");
        // a mistake: every drive path cleared
        Console.click(d, "Clear All");
        configureRefusedThenWithAllDrives(d);
        select("localhost", "Libraries");
        // After re-configuring, lib1 lists only its own drive /dev/nst0.
        Console.waitFor(() -> "/dev/nst0".equals(cell(table(frame, "Name"), "Name", "lib1", "Devices")));
        select("Libraries", "lib1");
        waitRow(frame, "Device", "/dev/nst0");
    }

    @Test
    public void depositInventoryAndResetWorkOnTheLibrary() throws Exception {
        select("Libraries", "lib2");
        waitRow(frame, "Slot", "10");
        // Slot 10 of lib2 starts without a cartridge, so a deposit fills it.
        assertEquals("", cell(table(frame, "Slot"), "Slot", "10", "Barcode"));
        menu("Devices", "Library Operations", "Deposit");
        Console.answer("Question", "Yes");
        waitCell(frame, "Slot", "10", "Barcode", "DP010");

        // the cartridge of slot 3 carries the barcode of the volume fileserver.001
        menu("Devices", "Library Operations", "Inventory");
        JDialog inventory = okDialogWithLabel("First slot:");
        type(inventory, "First slot", "3");
        // An invalid last slot is refused with an error naming it, and the dialog stays open for
        // the range 3 to 4.
        type(inventory, "Last slot", "x");
        Console.click(inventory, "OK");
        dismiss("has no slot x", "OK");
        type(inventory, "Last slot", "4");
        Console.clickAndWaitClosed(inventory, "OK");
        // The inventory reads the cartridge in slot 3 and shows its volume, fileserver.001.
        waitCell(frame, "Slot", "3", "Volume", "fileserver.001");

        selectRow(frame, "Device", "/dev/nst1");
        selectRow(frame, "Slot", "3");
        menu("Devices", "Library Operations", "Mount");
        waitCell(frame, "Device", "/dev/nst1", "Volume", "fileserver.001");
        // Reset unloads the drive, so /dev/nst1 shows no volume afterwards.
        menu("Devices", "Library Operations", "Reset");
        Console.answer("Question", "Yes");
        waitCell(frame, "Device", "/dev/nst1", "Volume", "");
    }
}
