/*
 * Opens the add or remove library volumes dialog and runs the chosen operation from either a
 * template or a list of barcodes. launchOperationDialog stores the code and device, loads the
 * dialog description and shows a dialog whose events come back to gtActionPerformed. Switching the
 * data choice redisplays freshly built values. On OK, startOperation reads the panel and calls
 * doOperation, and then the library view is redrawn.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networker.NetWorkerUtil;

public class DevicesNWLibraryVolumeAction extends
        DevicesNWLibraryAction implements GtActionListener {

    private long operationCode;
    /**
     * Current data choice; the text List selects barcode mode.
     */
    private String bacodeSelection;
    private String device;

    public DevicesNWLibraryVolumeAction(String actionCmdString,
                                        String actionName, NamedMenuLocation sel, ToolBarLocation tl,
                                        MenuLocation ml) {
        super(actionCmdString, actionName, sel, tl, ml);
    }

    private GtObject getDialogInstanceData() throws Exception {
        GtObject instance = new GtObject();
        instance.addAttr(new GtAttr("data", new GtValue(bacodeSelection)));
        instance.addAttr(new GtAttr("barcode", 6));
        return instance;
    }

    private void initializeData() {
        bacodeSelection = "Template";
    }

    /**
     * Uses selectedDevice when one is given, otherwise the first entry of the node's device list,
     * which must then be non-empty. Code 10 titles the dialog as adding volumes, and any other
     * code as removing them.
     */
    protected void launchOperationDialog(long operationCode,
                                         String selectedDevice, String selectedVolume)
            throws Exception {
        this.operationCode = operationCode;
        if (selectedDevice != null) {
            device = selectedDevice;
        } else {
            GtValueList vl = node.getDeviceList();
            device = vl.valueAt(0).getStringValue();
        }
        String gst = "nw_devices_lib_add_volumes.gstchat";
        GtObject meta = NetWorkerUtil.getMeta(getServiceProvider(),
                this.serverName, gst);
        initializeData();
        GtObject instance = getDialogInstanceData();
        String htmlTitle = (operationCode == 10L) ?
                "Add Library Volumes" : "Remove Library Volumes";
        operationDlg = new GwtDialog(getServiceProvider(),
                htmlTitle, false, null, GwtDialog.okcanButtons,
                GwtDialog.okcanCloseButtons, null,
                GwtDialog.OK_BUTTON, this, meta, instance);
        operationDlg.show();
    }

    /**
     * Reads the data choice and the barcode values from the panel. The slot, label and pool
     * parameters are passed as null or false, and the barcode list is passed in either mode.
     * Errors from doOperation are shown instead of rethrown, so gtActionPerformed still redraws
     * the library view.
     */
    private void startOperation() {
        GtObject dlgData = operationDlg.getPanel().getObject();
        GtAttrList valueList = dlgData.getAttrList();
        GtValue val = valueList.getSingleValueForAttr("data");
        bacodeSelection = val.getStringValue();
        boolean isBarcode = bacodeSelection.equals("List");

        GtValueList vl = valueList.getValueListForAttr("barcode");

        try {
            doOperation(operationCode, 0L, device,
                    null, null, null, null, null, null, false, false, isBarcode, vl);
        } catch (Exception ex) {
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
        }
    }

    public void gtActionPerformed(GtActionEvent e) {

        if (e.getCommand().equals("info_signed_on") ||
                e.getCommand().equals("info_signed_off")) {
            return;
        }

        if (e.getName().equals("data")) {
            // The new choice is carried in the command text, not in the event data.
            bacodeSelection = e.getCommand();
            try {
                operationDlg.getPanel()
                        .displayObject(getDialogInstanceData());
            } catch (Exception ex) {
                GwtDialog.exceptionDialog(getServiceProvider(), ex);
            }
        } else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            startOperation();
            try {
                node.getPanel().displayObject(node.getLibraryData());

            } catch (Exception ex) {
                GwtDialog.exceptionDialog(getServiceProvider(), ex);

            }
        }
    }
}
