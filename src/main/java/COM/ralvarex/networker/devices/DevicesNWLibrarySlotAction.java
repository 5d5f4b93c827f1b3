/*
 * Drives the library slot dialog for two operation codes: code 5 loads the inventory dialog
 * description, and any other code loads the labeling one, with code 3 adding label, pool and
 * recycle fields. launchOperationDialog stores the code and builds the metadata, which fills
 * deviceList and the two device-domain variants. It then runs initializeData, which reads
 * deviceList, and builds the instance data before opening a dialog that reports back to
 * gtActionPerformed. The fields are the shared state: dialog events update them, validateOperation
 * rereads them from the panel on OK, and doOperation receives them before the library view is
 * redrawn.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtActionListener;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.I18N;

public class DevicesNWLibrarySlotAction
        extends DevicesNWLibraryAction
        implements GtActionListener {

    /**
     * Set each time the metadata is built. It is the selectable domain of the name field, and
     * initializeData takes its first entry as the default device.
     */
    private GtValueList deviceList;
    //*	add a domain for the list of devs
    private GtAttr validDeviceDomain;
    /**
     * Metadata update for any other operation type: a single blank domain value plus read-only
     * flags, so no device can be picked.
     */
    private GtAttr emptyDeviceDomain;
    private String device;   //* select dev from device list.
    /**
     * Label handed to the operation. For code 3 it is recomputed on every instance build, and
     * validateOperation overwrites it with the label read from the panel.
     */
    private String startLabel;
    /**
     * Label computed when the instance was last built. Validation compares the entered label
     * against it and restores startLabel from it on failure.
     */
    private String defaultLabel;
    private String volumePool;
    /**
     * Physical slot bounds taken from the node. They stay null when the node reports no slots.
     */
    private String firstSlot;
    private String lastSlot;
    private String firstSlotInRange; //* instance only.
    private String lastSlotInRange;  //* instance only.
    private boolean isTwoSided;

    /**
     * Copied from the node only in the code 3 branch of getDialogMetaData. When set, the label is
     * a fixed text and pool changes are not redisplayed.
     */
    private boolean isBarcodeMatch;

    /**
     * 3 enables the labeling fields and checks; 5 selects the inventory dialog description.
     */
    private long operationCode;
    private String operationType;
    private boolean manualRecycle;

    public DevicesNWLibrarySlotAction(String actionCmdString,
                                      String actionName,
                                      NamedMenuLocation sel,
                                      ToolBarLocation tl,
                                      MenuLocation ml) {
        super(actionCmdString, actionName, sel, tl, ml);
    }

    /**
     * Builds the dialog values from the fields. The device name is filled in only for the
     * slow/verbose type; other types get a bare name attribute of type 6. For code 3 it also
     * recomputes startLabel and records it as defaultLabel, so every call with code 3 replaces any
     * label the user typed.
     */
    private GtObject getDialogInstanceData() throws Exception {
        GtObject instance = new GtObject();
        instance.addAttr(new GtAttr("operation_type",
                new GtValue(operationType)));
        if (operationType.equals("Slow / Verbose")) {
            instance.addAttr(new GtAttr("name", new GtValue(device)));
        } else {
            instance.addAttr(new GtAttr("name", 6));
        }
        if (operationCode == 3L) {
            if (isBarcodeMatch) {
                startLabel = "Bar Code Label";
            } else {
                // Asked from the server on each call, so a later pool change yields the next label
                // of the new pool.
                startLabel = DevicesNWUtil.getNextLabelForPool(
                        getServiceProvider(), this.serverName, volumePool);
            }

            //The NSR default labeling allows for optional start labels
            //if you do not set a start label the pool default label is used.
            defaultLabel = startLabel;

            GtAttr lab = new GtAttr("volume_label", 6);
            lab.addValue(new GtValue(startLabel));
            instance.addAttr(lab);
            instance.addAttr(new GtAttr("volume_pool",
                    new GtValue(volumePool)));
            instance.addAttr(new GtAttr("recycle",
                    new GtValue(manualRecycle)));
        }
        return instance;
    }

    private GtAttr poolDomain;

    /**
     * Loads the dialog description from the server and patches it: the device domain, a read-only
     * operation type when fast operations are off, and for code 3 the pool list plus, under
     * barcode matching, a read-only label. It also sets deviceList, both device-domain variants,
     * poolDomain and isBarcodeMatch, so it must run before initializeData.
     */
    private GtObject getDialogMetaData() throws Exception {
        String gst;
        if (operationCode == 5L) //inventory
        {
            gst = "nw_devices_lib_inventory.gstchat";
        } else //label
        {
            gst = "nw_devices_lib_label.gstchat";
        }

        GtObject meta = NetWorkerUtil.getMeta(getServiceProvider(),
                this.serverName, gst);

        GtAttr deviceDomain = new GtAttr("domain");
        deviceList = node.getDeviceList().makeCopy(null);
        deviceDomain.addValueList(deviceList);
        NetWorkerUtil.updateMetaForAttribute(meta, "name", deviceDomain);

        GtAttrList valid = new GtAttrList();
        valid.addAttr(deviceDomain);
        valid.addAttr(new GtAttr("flags", 6));
        validDeviceDomain = new GtAttr("name", new GtValue(valid));

        //We are registering an empty domain here.
        GtAttrList empty = new GtAttrList();
        empty.addAttr(new GtAttr("domain", new GtValue(" ")));
        empty.addAttr(new GtAttr("flags", new GtValue("ro")));
        emptyDeviceDomain = new GtAttr("name", new GtValue(empty));

        // With fast operations off, the type is locked read-only and keeps the slow/verbose value
        // set by launchOperationDialog.
        if (node.isFastOperations() == false) {
            GtAttr opType = new GtAttr("flags", new GtValue("ro"));
            NetWorkerUtil.updateMetaForAttribute(meta,
                    "operation_type",
                    opType);
        }

        if (operationCode == 3L) {
            GtValueList pools = new GtValueList();
            GtObjectList res = NetWorkerUtil.getResourceNames(
                    getServiceProvider(), this.serverName,
                    "NSR pool");
            // A null result leaves the pool domain empty instead of failing.
            if (res != null) {
                for (int i = 0; i < res.size(); i++) {
                    GtObject o = res.objectAt(i);
                    GtAttrList al = o.getAttrList();
                    String pool = al.getSingleValueForAttr("name")
                            .getStringValue();
                    pools.addValue(new GtValue(pool));
                }
            }
            poolDomain = new GtAttr("domain");
            poolDomain.addValueList(pools);
            NetWorkerUtil.updateMetaForAttribute(meta, "volume_pool",
                    poolDomain);

            isBarcodeMatch = node.isBarcodeMatch();
            if (isBarcodeMatch) {
                GtAttr readOnlyAttr = new GtAttr("flags",
                        new GtValue("ro"));
                NetWorkerUtil.updateMetaForAttribute(meta,
                        "volume_label",
                        readOnlyAttr);
            }

        }

        return meta;
    }

    /**
     * Reads the slots as the first two entries of the node's array, and assigns them only when
     * that array is non-null. deviceList must be non-empty, because its first value becomes the
     * device.
     */
    private void initializeData() {
        String[] slots = node.getPhysicalSlots();
        if (slots != null) {
            firstSlot = slots[0];
            lastSlot = slots[1];
            //The instance data for these will be ranges.
            //For now they are just copies.
            firstSlotInRange = firstSlot;
            lastSlotInRange = lastSlot;
        }
        volumePool = "Default";
        device = deviceList.valueAt(0).getStringValue();
        manualRecycle = false;
    }

    /**
     * The order of the steps matters: the metadata fills deviceList for initializeData, and
     * initializeData sets the pool and device that the instance build reads.
     */
    protected void launchOperationDialog(long operationCode,
                                         String selectedDevice,
                                         String selectedVolume)
            throws Exception {
        this.operationCode = operationCode;
        this.operationType = "Slow / Verbose";
        GtObject meta = getDialogMetaData();
        initializeData();
        GtObject instance = getDialogInstanceData();
        operationDlg = new GwtDialog(
                getServiceProvider(),
                null,
                false,
                null,
                GwtDialog.okcanButtons,
                GwtDialog.okcanCloseButtons,
                null,
                GwtDialog.OK_BUTTON,
                this,
                meta,
                instance);
        operationDlg.show();
    }

    /**
     * Sign-on and sign-off notices are ignored, and the other events are told apart by event name
     * and command. Switching the operation type swaps the device domain in the live panel. On OK
     * the event is cancelled when validation or the operation fails, which keeps the dialog open.
     * The library view is redrawn after the attempt whether or not the operation threw.
     */
    public void gtActionPerformed(GtActionEvent e) {
        String com = e.getCommand();
        if (com.equals("info_signed_on")
                || com.equals("info_signed_off")) {
            return;
        }

        if (e.getName().equals("name") && com.equals("selectionChanged")) {
            device = e.getData().toString();
        } else if (e.getName().equals("operation_type") &&
                com.equals("selectionChanged")) {
            operationType = e.getData().toString();
            //If we are slow verbose, then we have a scroll box of control devs
            GtAttr devDomain;
            if (operationType.equals("Slow / Verbose")) {
                devDomain = validDeviceDomain;
            } else {
                devDomain = emptyDeviceDomain;
            }
            operationDlg.getPanel().updateMeta(devDomain);
        } else if (e.getName().equals("volume_pool") &&
                com.equals("selectionChanged")) {
            //Keep the entered slot range before the instance is redisplayed.
            if (!isBarcodeMatch) {
                // With barcode matching a pool change is ignored here. Otherwise the slot range is
                // carried into the redisplay, which recomputes the label for the new pool.
                volumePool = e.getData().toString();
                // Attributes read from the panel are added to the rebuilt instance, so
                // displayObject shows the user's range next to the new label.
                GtAttr first = operationDlg.getPanel().getAttr("first", true);
                GtAttr last = operationDlg.getPanel().getAttr("last", true);
                try {
                    GtObject instance = getDialogInstanceData();
                    if (null != first) {
                        instance.addAttr(first);
                    }
                    if (null != last) {
                        instance.addAttr(last);
                    }
                    operationDlg.getPanel().displayObject(instance);
                } catch (Exception ex) {
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                }
            }
        } else if (e.getName().equals("recycle")) {
            // Every event named recycle toggles the stored flag, whatever its command. For code 3,
            // validateOperation then overwrites the flag from the panel.
            boolean isOn = manualRecycle;
            manualRecycle = isOn ? false : true;
        } else if (e.getCommand().equals(GwtDialog.OK_BUTTON)) {
            if (!validateOperation()) {
                e.cancelEvent();
                return;
            }
            try {
                // The recycle flag is passed as 1 or 0.
                doOperation(operationCode,
                        manualRecycle ? 1L : 0L,
                        device,
                        firstSlot,
                        lastSlot,
                        firstSlotInRange,
                        lastSlotInRange,
                        startLabel,
                        volumePool,
                        isTwoSided,
                        isBarcodeMatch, false, null);

            } catch (Exception ex) {
                GwtDialog.exceptionDialog(getServiceProvider(), ex);
                e.cancelEvent();
            } finally {
                // Runs even after a failed operation, so the library view always reflects the
                // server state.
                try {
                    GtObject responseAttrsForReRender = node.getLibraryData();
                    node.getPanel().displayObject(responseAttrsForReRender);
                } catch (Exception ex) {
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                }
            }
        }
    }

    public static final String ERR_NO_VOLUME_LABEL =
            I18N.JI18N("You must specify a volume label.");
    public static final String ERR_NO_SLOT =
            I18N.JI18N("You must specify a slot range.");

    /**
     * Reads the panel's current values back into the fields and checks them. Slot bounds are
     * lowercased. For code 3 a label is required, and a range of more than one slot must keep the
     * computed default unless that default is empty. For example, slots 1 to 5 with a computed
     * label A001 but a typed X fails, while slots 3 to 3 accept any label.
     */
    private boolean validateOperation() {
        boolean result = true;
        try {
            GtObject obj = operationDlg.getPanel().getObject();
            GtAttrList attrs = obj.getAttrList();

            GtValue first = attrs.getSingleValueForAttr("first");
            GtValue last = attrs.getSingleValueForAttr("last");
            if ((first == null) || (last == null)) {
                throw new Exception(ERR_NO_SLOT);
            }
            firstSlotInRange = first.getStringValue().toLowerCase();
            lastSlotInRange = last.getStringValue().toLowerCase();
            operationType = attrs.getSingleValueForAttr("operation_type")
                    .getStringValue();
            // The device stays null for Fast / Silent; any other type reads the name field.
            device = null;
            if (!operationType.equals("Fast / Silent")) {
                device = attrs.getSingleValueForAttr("name").getStringValue();
            }

            if (operationCode == 3L) {
                GtValue label = attrs.getSingleValueForAttr("volume_label");
                if (label == null) {
                    throw new Exception(ERR_NO_VOLUME_LABEL);
                } else {
                    startLabel = label.getStringValue();
                }
                volumePool = attrs.getSingleValueForAttr("volume_pool")
                        .getStringValue();
                manualRecycle = attrs.getSingleValueForAttr("recycle")
                        .getBooleanValue();

                //make sure that if we label more than one slot range that
                //the defualt label was not touched.
                if (!(firstSlotInRange.equals(lastSlotInRange)) &&
                        !(defaultLabel.equals(startLabel)) &&
                        !(defaultLabel.equals(""))) {

                    throw new Exception(
                            "When you label more than one slot you must \n" +
                                    "use the default volume label for the pool that \n" +
                                    "you have selected.\n" +
                                    "\n" +
                                    "If you label only one slot you may use any \n" +
                                    "name that you wish.");
                }

            }
        } catch (Exception ex) {
            // On any failure, startLabel falls back to defaultLabel and the instance is rebuilt
            // and redisplayed with the entered slot range kept. For code 3 the rebuild computes
            // the label again, so a typed label is replaced.
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
            result = false;
            //* reset the label if validation fails.
            startLabel = defaultLabel;
            try {
                GtAttr firstAttr = operationDlg.getPanel().getAttr("first", true);
                GtAttr lastAttr = operationDlg.getPanel().getAttr("last", true);
                GtObject instance = getDialogInstanceData();
                if (null != firstAttr) {
                    instance.addAttr(firstAttr);
                }
                if (null != lastAttr) {
                    instance.addAttr(lastAttr);
                }
                operationDlg.getPanel().displayObject(instance);
            } catch (Exception e) {
                GwtDialog.exceptionDialog(getServiceProvider(), e);
            }
        }
        return result;
    }
}
