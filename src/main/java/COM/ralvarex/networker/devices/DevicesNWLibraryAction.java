/*
 * Turns a menu, toolbar or popup command on a selected library into an autochanger request for the
 * server. performAction stores the selected library node, its server and library name, and the
 * node's service provider. It then maps the command to an operation code and reads any selected
 * device or slot from the panel. Codes 3, 5, 10 and 11 go to launchOperationDialog, mount and
 * unmount are sent at once, and the rest are sent only after a yes/no question. doOperation reads
 * the stored fields, so performAction must set them first.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;

public class DevicesNWLibraryAction extends BasicAction {

    protected String serverName;
    protected String libraryName;

    protected GwtDialog operationDlg;
    /**
     * Selected library node, replaced on each performAction; the selection helpers and the display
     * refreshes read its panel, so they need it set first.
     */
    protected DevicesNWLibraryNode node;
    
    public DevicesNWLibraryAction(String name, String iconRootName,
	    NamedMenuLocation menuLocation, ToolBarLocation toolBarLocation,
	    MenuLocation popupMenuLocation) {

	super(name, iconRootName, menuLocation, toolBarLocation,
		popupMenuLocation);
    }

    /*
     * Only the Label action opens a dialog, so only it shows an ellipsis
     */
    public boolean hasEllipsis() {
	boolean retVal = false;

	// compareTo returning 0 means an exact, case-sensitive match, so only the name "Label" gets
	// the ellipsis.
	if (this.getName().compareTo("Label") == 0) {
	    retVal = true;
	}

	return retVal;
    }
    
    /*
     * Generate the operation query and send a message to the server
     * to perform the operation.
     */
    protected void doOperation(long operationCode, long operationValue, 
	    String selectedDevice,
	    String selectedFirstSlot, String selectedLastSlot,
	    String selectedFirstSlotInRange, String selectedLastSlotInRange,
	    String selectedVolume,
	    String selectedVolumePool, boolean isTwoSided,
	    boolean isBarcodeMatch, boolean isBarcodesAsList,
	    GtValueList barcodes) throws Exception {
       /*
	*      networker/start_autochanger_operation:
	*/

	GtObject query = new GtObject();

	// Server, library, operation and operation value are always sent; the optional string fields
	// below are added only when non-null, so callers pass null to leave them out.
	query.addAttr(new GtAttr("server_name", 
		new GtValue(serverName)));
	query.addAttr(new GtAttr("name", 
		new GtValue(libraryName)));
	// Both longs are narrowed to int, which holds every code getOperationCode returns (0 to 12).
	query.addAttr(new GtAttr("operation",
		new GtValue((int)operationCode)));
	query.addAttr(new GtAttr("operation_value", 
		new GtValue((int)operationValue)));

	if (selectedDevice != null) {
	    query.addAttr(new GtAttr("operation_device",
		    new GtValue(selectedDevice)));
	}

	if (selectedFirstSlot != null) {
	    query.addAttr(new GtAttr("first_slot_name",
		    new GtValue(selectedFirstSlot)));
	}

	if (selectedLastSlot != null) {
	    query.addAttr(new GtAttr("last_slot_name",
		    new GtValue(selectedLastSlot)));
	}

	if (selectedFirstSlotInRange != null) {
	    query.addAttr(new GtAttr("first_slot_name_in_range",
		   new GtValue(selectedFirstSlotInRange)));
	}

	if (selectedLastSlotInRange != null) {
	    query.addAttr(new GtAttr("last_slot_name_in_range",
		   new GtValue(selectedLastSlotInRange)));
	}

	if (selectedVolume != null) {
	    query.addAttr(new GtAttr("operation_template",
		    new GtValue(selectedVolume)));
	}

	if (selectedVolumePool != null) {
	    query.addAttr(new GtAttr("operation volume pool",
		    new GtValue(selectedVolumePool)));
	}

	// Unlike the optional strings, the flags are always sent, even when false.
	query.addAttr(new GtAttr("supported", new GtValue(true)));

	query.addAttr(new GtAttr("is_two_sided", new GtValue(isTwoSided)));

	query.addAttr(new GtAttr("barcode", new GtValue(isBarcodeMatch)));

	query.addAttr(new GtAttr("barcode_as_list",
		new GtValue(isBarcodesAsList)));

	if (barcodes != null) {
	    // The barcode list is attached only when the caller supplies one; every call in this class
	    // passes null.
	    GtAttr attr = new GtAttr("operation_barcodes", 6);
	    attr.addValueList(barcodes);

	    query.addAttr(attr);
	}

	//Send the message to the server

        getServiceProvider().sendMessage("networker/start_autochanger_operation",
            query, "networker/start_autochanger_operation");
    }

    /**
     * Commands not listed, including "Label" variants with other spelling or case, give 0; for
     * example "Deposit" gives 8 and "Release Device" gives 12.
     */
    private long getOperationCode(String operation) {
	long code = 0;

	if(operation.equals("Mount")) {
	    code = 1L;
	} else if(operation.equals("Unmount")) {
	    code = 2L;
	} else if(operation.equals("Label")) {
	    code = 3L;
	} else if(operation.equals("Inventory")) {
	    code = 5L;
	} else if(operation.equals("Reset")) {
	    code = 7L;
	} else if(operation.equals("Deposit")) {
	    code = 8L;
	} else if(operation.equals("Eject/Withdraw")) {
	    code = 9L;
	} else if(operation.equals("Add")) {
	    code = 10L;
	} else if(operation.equals("Remove")) {
	    code = 11L;
	} else if(operation.equals("Release Device")) {
	    code = 12L;
	}

	return code;
    }

    /*
     * Device selected in the panel, for mount, unmount and release
     */
    protected String getSelectedDevice(long operationCode) {
	String selectedDevice = null;

	// Cases 1, 2 and 12 fall through to one branch, so mount, unmount and release read the device;
	// every other code returns null.
	switch((int)operationCode) {
	    case 1:
	    case 2:
	    case 12:
		GtAttr attr = node.getPanel().getAttr("device_data", true); 

		if(attr != null) {
		    // Only the first entry of device_data is read, so with several rows selected only the
		    // first device is used.
		    selectedDevice = attr.getValueList()
			.valueAt(0).getAttrListValue()
			.getSingleValueForAttr("device_name")
			.getStringValue();
		}
	}

	return selectedDevice;
    }

    /*
     * Slot selected in the panel, for mount and eject/withdraw
     */
    protected String getSelectedSlot(long operationCode) {
	String selectedSlot = null;

	// Only mount (1) and eject/withdraw (9) use a slot; for example unmount sends a device but no
	// slot.
	switch((int)operationCode) {
	    case 1:
	    case 9:
		GtAttr attr = node.getPanel().getAttr("slot_data", true); 

		if(attr != null) {
		    selectedSlot = attr.getValueList()
			.valueAt(0).getAttrListValue()
			.getSingleValueForAttr("slot_name")
			.getStringValue();
		}
	}

	return selectedSlot;
    }

    protected void launchOperationDialog(long operationCode, String selectedDevice,
	    String selectedVolume) throws Exception {
    }

    private void confirmAndFireOperations(String op, long opCode,
	    String selectedDevice, String selectedSlot) throws Exception {

	String question = null;

	// The question is chosen by the command text, so it must match the strings used in
	// getOperationCode; the request is sent only when the answer is YES.
	if(op.equals("Reset")) {
	    question = 
		I18N.JI18N("Are you sure you want to reset the library?");
	} else if(op.equals("Deposit")) {
	    question = 
		I18N.JI18N("Are you sure you want to deposit the volumes?");
	} else if(op.equals("Eject/Withdraw")) {
	    question = I18N.JI18N("Are you sure you want to withdraw the volume?");
	} else if(op.equals("Release Device")) {
	    question = I18N.JI18N("Are you sure you want to release devices?");
	}
        
        if (GwtDialog.questionDialog(node.getServiceProvider(),
			question).equals(GwtDialog.YES_BUTTON)) {
	    //fire off the operation request to server
	    doOperation(opCode, 0, selectedDevice,
		    selectedSlot, null,
		    null, null,
		    null, null, false,
		    false, false, null);
        }
    }

    public void performAction(ActionEvent e) {
	//get the selection
	node = (DevicesNWLibraryNode) getSelection();

	// With no library node selected, the action does nothing and the stored fields keep their old
	// values.
	if(node == null)
	    return;

	// get the servername
	serverName = node.getServer();

	// get the library name
	libraryName = node.libraryName;

	//get the service provider 
	setServiceProvider(node.getServiceProvider());

	// For example "Mount" gives code 1, so the selected device and slot are both read and sent
	// straight away without a question.
	long operationCode = getOperationCode(e.getActionCommand()); 
	String selectedDevice = getSelectedDevice(operationCode);
	String selectedSlot = getSelectedSlot(operationCode);
	String selectedVolume = null;

	if((operationCode == 3L) ||
	   (operationCode == 5L) ||
	   (operationCode == 10L) ||
	   (operationCode == 11L)) {
	    try {
		//bring up dialogs that are necessary
		launchOperationDialog(operationCode, selectedDevice,
			selectedVolume);
	    } catch(Exception exception) {
		GwtDialog.exceptionDialog(getServiceProvider(),
			exception);
	    }
	} else if((operationCode == 1L) ||
		  (operationCode == 2L)) {
	    //fire off the operation request to server
	    try {
		doOperation(operationCode, 0, selectedDevice,
			selectedSlot, null,
			null, null,
			null, null, false,
			false, false, null);
	    } catch(Exception exception) {
	        GwtDialog.exceptionDialog(getServiceProvider(),
		    exception);
	    } finally {
		// Runs whether or not the send threw, so the panel is redrawn from the library data either
		// way; a failed redraw is reported on its own and does not hide the first error.
		try {
		    node.getPanel().displayObject(node.getLibraryData());
		} catch (Exception e2) {
		    GwtDialog.exceptionDialog(getServiceProvider(),
				    e2);
		}
	    }
	} else {
	    // Codes 7, 8, 9, 12 and the 0 of an unknown command end up here and need a yes before
	    // anything is sent.
	    try {
		confirmAndFireOperations(e.getActionCommand(), operationCode,
			selectedDevice, selectedSlot);
	    } catch(Exception exception) {
	        GwtDialog.exceptionDialog(getServiceProvider(),
		    exception);
	    } finally {
		try {
		    node.getPanel().displayObject(node.getLibraryData());
		} catch (Exception e2) {
		    GwtDialog.exceptionDialog(getServiceProvider(),
				    e2);
		}
	    }
	}
    }
}
