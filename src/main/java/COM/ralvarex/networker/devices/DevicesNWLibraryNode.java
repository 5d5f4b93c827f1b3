/*
 * Represents one library in the devices navigation tree: it fetches the library object and its
 * changer type from the server, shows them in a details panel with a device table and a slot
 * table, and decides which library, volume and resource actions are offered and enabled. The two
 * table handlers built in the constructor record whether a device row and a slot row are selected,
 * in flags they share with this node, and switch Mount, Unmount, Withdraw and the volume actions
 * from those flags. Action classes are resolved by name on first use and kept in static fields.
 * Resource editing needs identifySelectedResource to run first, because it fills the meta and
 * attributes that the editor and processResult later read.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.BasicGtAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.gwt.gtpanel.GtActionEvent;
import COM.ralvarex.gwt.gtpanel.GtObjectPanel;
import COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay;
import COM.ralvarex.networker.VolumeChgModeAction;
import COM.ralvarex.networker.VolumeOperations;
import COM.ralvarex.networker.VolumeRecycAction;
import COM.ralvarex.networker.VolumeRemoveAction;
import COM.ralvarex.networker.VolumeShowSaveSetsAction;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
   <code>DevicesNWLibraryNode</code> is the navigation node of a single library
   under the devices node. It provides the details display of the library and
   the actions associated with it.
*/
public class DevicesNWLibraryNode extends DevicesNWNavigationNode implements DevicesNWUtil.EnableAction.DeviceOperations, VolumeOperations {

    /*
 ---         ---
| *  constants  |
 ---         ---
*/
    // Library operation codes; also used as positions in the "Library Operations" menu.
    public static final int ACTION_MOUNT = 0;
    public static final int ACTION_UNMOUNT = 1;
    public static final int ACTION_LABEL = 2;
    public static final int ACTION_INVENTORY = 3;
    public static final int ACTION_RESET = 4;
    public static final int ACTION_DEPOSIT = 5;
    public static final int ACTION_WITHDRAW = 6;
    public static final int ACTION_ADD_VOLUME = 7;
    public static final int ACTION_REMOVE_VOLUME = 8;
    /**
     * Each nested action passes its code as the last argument of its Library Operations menu
     * location, so these ten values, 0 to 9, set the order of the entries in that submenu and must
     * stay distinct.
     */
    public static final int ACTION_RELEASE_DEVICE = 9;

    /*
 ---         ---
| *----- data -----*
 ---         ---
*/
    protected String libraryName;
    protected String deviceName;

    /**
     * Written by LibraryDeviceGtAction when the device table's selection changes; Mount is enabled
     * only when this flag and volumeSelected are both true.
     */
    private boolean deviceSelected = false;
    /**
     * Written by LibrarySlotGtAction from the slot table's selection; besides Mount it alone gates
     * Show Save Sets, Change Mode, Recycle and Delete.
     */
    private boolean volumeSelected = false;

    /**
     * Last library object fetched by getLibraryData and stored by getDetailsInstanceObject and
     * getDeviceList; the attribute tests such as isTwoSided and getPhysicalSlots read it and
     * assume a fetch has already stored a non-null object.
     */
    protected GtObject libraryData;
    /**
     * Changer type from getLibraryType; 0 means not known yet and makes getDetailsInstanceObject
     * ask the server again. Types 2, 3 and 4 add the volume Add and Remove actions, and type 2
     * also lets a device selection enable Release Device.
     */
    protected int libraryType = 0;

    /**
     * Tracks whether the library is taken to be disabled: getLibraryData uses it to show the "is
     * disabled" error dialog only once in a row, and LibraryEnableAction flips it around a toggle
     * request.
     */
    private boolean disabled = false;

    /**
     * Children built by buildChildren; null both before the first build and when the library has
     * none, which hasChildren cannot tell apart.
     */
    private NavigationNode[] childrenCache = null;

    /**
     * Resource meta of the selected device or of the library, fetched by identifySelectedResource
     * and read later by processResult and getResourceEditorMetaAndInstance.
     */
    private GtObject metaSelected;

    /*
 ---         ---
| *-- constructors --*
 ---         ---
*/
    /**
       Default constructor.
    */
    public DevicesNWLibraryNode() {
    }

    /**
       Constructor.
    */
    public DevicesNWLibraryNode(String node_name,
                                String instance_name,
                                GtObject instance_object,
                                RootNavigationNode root_node,
                                ServiceProvider provider,
                                String server_name) {
        // The superclass receives the server name first and the node name third; the icon name is
        // the same for every library node and the fifth argument is null.
        super(server_name,
              instance_name,
              node_name,
              "i_table_library_16",
              null,
              root_node,
              provider);

        // The caller's object serves as node data only until getLibraryData replaces it with a
        // fresh object from the server.
        setNodeData(instance_object);
        libraryName = node_name;
        // Starting as not disabled means the first "is disabled" error from the server does open a
        // dialog.
        disabled = false;

        // Two table handlers, one bound to the device table and one to the slot table; both write
        // this node's selection flags, so they are built with this same instance.
        gtActions = new BasicGtAction[2];
        gtActions[0] = new LibraryDeviceGtAction(this);
        gtActions[1] = new LibrarySlotGtAction(this);
    }

    /*
 ---         ---
| *-- cached action classes --*
 ---         ---
*/
    static Class libraryMountActionClass;
    /**
     * Each of these fields holds a class resolved on first use through classForName and then
     * reused by every instance; wherever a class is needed the code repeats the pattern of testing
     * the field for null, resolving and storing it, or else using the stored value.
     */
    static Class libraryUnmountActionClass;
    static Class libraryLabelActionClass;
    static Class libraryInventoryActionClass;
    static Class libraryResetActionClass;
    static Class libraryDepositActionClass;
    static Class libraryWithdrawActionClass;
    static Class librarySTLAddActionClass;
    static Class librarySTLRemoveActionClass;
    static Class librarySTLReleaseActionClass;
    static Class libraryNodeShowSaveSetsActionClass;
    static Class libraryNodeChgModeActionClass;
    static Class libraryNodeRecycActionClass;
    static Class libraryNodeRemoveActionClass;
    static Class rapResourcePropertiesActionClass;
    static Class enableActionClass;
    static Class reConfigureLibraryActionClass;
    static Class scanServerActionClass;
    static Class configureServerActionClass;
    static Class rapResourceNewActionClass;
    static Class rapResourcePropertiesFromParentActionClass;
    static Class rapResourceDeleteFromParentActionClass;
    static Class libraryEnableActionClass;
    static Class chooseColumnsActionClass;

    /**
       @return an array of <code>DetailsActions</code> classes for a
       <code>DevicesNWLibraryNode</code>&nbsp;instance.
    */
    public Class[] getDetailsActionClasses() {
        // Keystone nodes get three configure entries at indices 16 to 18, so the array has 19
        // slots instead of 16.
        boolean cnfd = isKeystone();
        Class[] ret = new Class[cnfd ? 19 : 16];

        // Entries 0 to 9 follow the ACTION_ codes from Mount to Release Device, 10 to 13 are the
        // volume actions, 14 is resource properties and 15 the enable action.
        ret[0] = libraryMountActionClass == null ? (libraryMountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryMountAction")) : libraryMountActionClass;
        ret[1] = libraryUnmountActionClass == null ? (libraryUnmountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryUnmountAction")) : libraryUnmountActionClass;
        ret[2] = libraryLabelActionClass == null ? (libraryLabelActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryLabelAction")) : libraryLabelActionClass;
        ret[3] = libraryInventoryActionClass == null ? (libraryInventoryActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryInventoryAction")) : libraryInventoryActionClass;
        ret[4] = libraryResetActionClass == null ? (libraryResetActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryResetAction")) : libraryResetActionClass;
        ret[5] = libraryDepositActionClass == null ? (libraryDepositActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryDepositAction")) : libraryDepositActionClass;
        ret[6] = libraryWithdrawActionClass == null ? (libraryWithdrawActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryWithdrawAction")) : libraryWithdrawActionClass;
        ret[7] = librarySTLAddActionClass == null ? (librarySTLAddActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibrarySTLAddAction")) : librarySTLAddActionClass;
        ret[8] = librarySTLRemoveActionClass == null ? (librarySTLRemoveActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibrarySTLRemoveAction")) : librarySTLRemoveActionClass;
        ret[9] = librarySTLReleaseActionClass == null ? (librarySTLReleaseActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibrarySTLReleaseAction")) : librarySTLReleaseActionClass;
        ret[10] = libraryNodeShowSaveSetsActionClass == null ? (libraryNodeShowSaveSetsActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeShowSaveSetsAction")) : libraryNodeShowSaveSetsActionClass;
        ret[11] = libraryNodeChgModeActionClass == null ? (libraryNodeChgModeActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeChgModeAction")) : libraryNodeChgModeActionClass;
        ret[12] = libraryNodeRecycActionClass == null ? (libraryNodeRecycActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeRecycAction")) : libraryNodeRecycActionClass;
        ret[13] = libraryNodeRemoveActionClass == null ? (libraryNodeRemoveActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeRemoveAction")) : libraryNodeRemoveActionClass;
        ret[14] = rapResourcePropertiesActionClass == null ? (rapResourcePropertiesActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction")) : rapResourcePropertiesActionClass;
        ret[15] = enableActionClass == null ? (enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction")) : enableActionClass;
        if (cnfd) {
            ret[16] = reConfigureLibraryActionClass == null ? (reConfigureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ReConfigureLibraryAction")) : reConfigureLibraryActionClass;
            ret[17] = scanServerActionClass == null ? (scanServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) : scanServerActionClass;
            ret[18] = configureServerActionClass == null ? (configureServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) : configureServerActionClass;
        }
        return ret;
    }

    /*
 ---         ---
| *--- detailsActionsToEnable --*
 ---         ---
*/
    /**
       @return an array of <code>DetailsAction</code> objects to enable for a
       <code>DevicesNWLibraryNode</code>&nbsp;instance.
    */
    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] ret = null;

        boolean cnfd = isKeystone();
        // The enabled state is read from the node data, which getLibraryData replaces on each
        // refresh, so it reflects the last fetch or an empty attribute list after a failed one.
        boolean enabled = DevicesNWNavigationNode.isEnabled(getNodeData().getAttrList());

        // The array size starts at 7: a disabled library drops 4, and one more on keystone; an
        // enabled library of type 2, 3 or 4 gains 2. Example: enabled type 3 on keystone gives 9,
        // filled with Label, Inventory, Reset, Deposit, Add, Remove, Reconfigure, Scan and
        // Configure; disabled on keystone gives 7 - 4 - 1 = 2, filled with Scan and Configure.
        int retL = 7;
        if (!enabled) {
            retL = retL - 4;
            if (cnfd) {
                retL--;
            }
        } else if (libraryType == 3
                   || libraryType == 2
                   || libraryType == 4) {
            retL = retL + 2;
        }

        ret = new BasicAction[retL];

        // The index advances only when an action is stored, so the array holds the actions in the
        // order of these branches.
        int i = 0;
        if (enabled) {
            // Each entry is the action instance the root node holds for this node class and the
            // given action class; Mount, Unmount, Withdraw and the volume actions are not listed
            // here, since the table handlers switch them from the current selections.
            ret[i++] = getRootNode().getDetailsActionForNode(getClass(), libraryLabelActionClass == null ? (libraryLabelActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryLabelAction")) : libraryLabelActionClass);
            ret[i++] = getRootNode().getDetailsActionForNode(getClass(), libraryInventoryActionClass == null ? (libraryInventoryActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryInventoryAction")) : libraryInventoryActionClass);
            ret[i++] = getRootNode().getDetailsActionForNode(getClass(), libraryResetActionClass == null ? (libraryResetActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryResetAction")) : libraryResetActionClass);
            ret[i++] = getRootNode().getDetailsActionForNode(getClass(), libraryDepositActionClass == null ? (libraryDepositActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryDepositAction")) : libraryDepositActionClass);
            // these library types also get the volume Add and Remove actions
            if (libraryType == 3
                || libraryType == 2
                || libraryType == 4) {
                ret[i++] = getRootNode().getDetailsActionForNode(getClass(), librarySTLAddActionClass == null ? (librarySTLAddActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibrarySTLAddAction")) : librarySTLAddActionClass);
                ret[i++] = getRootNode().getDetailsActionForNode(getClass(), librarySTLRemoveActionClass == null ? (librarySTLRemoveActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibrarySTLRemoveAction")) : librarySTLRemoveActionClass);
            }
        }
        if (cnfd) {
            if (enabled) {
                // Reconfigure needs an enabled library, while Scan and Configure server are
                // offered on keystone nodes whether the library is enabled or not.
                ret[i++] = getRootNode().getDetailsActionForNode(getClass(), reConfigureLibraryActionClass == null ? (reConfigureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ReConfigureLibraryAction")) : reConfigureLibraryActionClass);
            }
            ret[i++] = getRootNode().getDetailsActionForNode(getClass(), scanServerActionClass == null ? (scanServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) : scanServerActionClass);
            ret[i++] = getRootNode().getDetailsActionForNode(getClass(), configureServerActionClass == null ? (configureServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) : configureServerActionClass);
        }
        return ret;
    }

    /*
 ---         ---
| *--- getDetailsMetaInfo --*
 ---         ---
*/
    /**
       @return the meta-information for a <code>DevicesNWLibraryNode</code>
       object, or null if the server returned none.

       @exception Exception -- if the server request fails.
    */
    public GtObject getDetailsMetaInfo() throws Exception {
        // The query names the server, a fixed metadata file name and this library; only the first
        // object of the reply is used, and a null or empty reply gives null, while a failed
        // request propagates to the caller.
        GtObject ret = null;
        GtObject query_data = new GtObject();
        query_data.addAttr(new GtAttr("server_name", new GtValue(getServer())));
        query_data.addAttr(new GtAttr("filename", new GtValue("nw_devices_library")));
        query_data.addAttr(new GtAttr("library_name", new GtValue(libraryName)));
        GtObjectList server_meta_info = getServiceProvider().sendMessage("networker/get_server_metadata", query_data, "gwtmeta");
        if (server_meta_info != null && server_meta_info.size() > 0) {
            ret = server_meta_info.objectAt(0);
        }
        return ret;
    }

    /*
 ---         ---
| *-- getDetailsInstanceObject --*
 ---         ---
*/
    /**
       @return the library data for a <code>DevicesNWLibraryNode</code>
       object. The library type is also determined if not known yet.

       @see #getLibraryData()
       @see #getLibraryType()
    */
    public GtObject getDetailsInstanceObject() {

        // The library is fetched again on every call, which also replaces the node data as a side
        // effect.
        libraryData = getLibraryData();
        // The type is looked up only while it is still 0, so a failed or zero reply is retried on
        // the next refresh while a known type is kept for the node's lifetime.
        if (libraryType == 0)
            libraryType = getLibraryType();
        return libraryData;
    }

    /*
 ---         ---
| *-- getLibraryData --*
 ---         ---
*/
    /**
       @return the library object this node represents, or null if it could
       not be retrieved. The node data is set to the result, or to an empty
       object if there is none.
    */
    public GtObject getLibraryData() {

        GtObject ret = null;

        try {
            GtObject query_data = new GtObject();

            query_data.addAttr(new GtAttr("server_name", new GtValue(getServer())));
            // The library is looked up by the name the node was built with, on this node's server.
            query_data.addAttr(new GtAttr("name", new GtValue(libraryName)));

            // Only the first object of the reply is used; a null or empty reply leaves the result
            // null without any dialog.
            GtObjectList data_list = getServiceProvider().sendMessage("networker/get_library", query_data, "networker/get_library");
            if (data_list != null) {
                if (data_list.size() > 0) {
                    GtObject object = data_list.objectAt(0);
                    ret = object;
                }
            }
        } catch (Exception ex) {
            // check for disabled custom message
            if (ex.getMessage() != null && ex.getMessage().indexOf("is disabled") != -1) {
                if (!disabled) {
                    GwtDialog.exceptionDialog(getServiceProvider(), ex);
                    disabled = true;
                }
            } else {
                disabled = false;
                GwtDialog.exceptionDialog(getServiceProvider(), ex);
            }
                
            ret = null;
        }
        // Node data is set on both paths: a failed fetch installs an object holding an empty
        // attribute list, which the isEnabled checks in detailsActionsToEnable and
        // nodeActionsToEnable then read.
        if (ret != null) {
            setNodeData(ret);
        } else {
            GtObject blankData = new GtObject();
            blankData.addAttrList(new GtAttrList());
            setNodeData(blankData);
        }
        return ret;
    }

    /*
 ---         ---
| *----- getDetailsTitle -----*
 ---         ---
*/
    /**
       @return the <code>Details Panel</code> title for a
       <code>DevicesNWLibraryNode</code>&nbsp;object.
    */
    public String getDetailsTitle() {
        String ret = null;
        Object[] nameObjectArray = new Object[1];
        nameObjectArray[0] = libraryName;
        // The translated pattern takes the library name as its only argument; for a library named
        // L1 and an untranslated pattern the title is "Library: L1".
        ret = MessageFormat.format(I18N.JI18N("Library: {0}"), nameObjectArray);
        return ret;
    }

    /*
 ---         ---
| *-- getNodeActionClasses --*
 ---         ---
*/
    /**
       @return an array of <code>NodeActions</code> classes for a
       <code>DevicesNWLibraryNode</code>.
    */
    public Class[] getNodeActionClasses() {

        // Copies the parent's action classes except RapResourceNewAction, then appends seven
        // library classes, plus Reconfigure on keystone.
        Class[] superActions = super.getNodeActionClasses();
        boolean cnfd = isKeystone();

        // The size adds 6 (7 on keystone) to the parent's count while 7 (8) classes are appended,
        // so it relies on exactly one RapResourceNewAction being dropped. Example: 5 parent
        // classes including it give 4 copied plus 7 appended, which is 11 = 5 + 6.
        Class[] ret = new Class[superActions.length + (cnfd ? 7 : 6)];

        int j = 0;
        for (int i = 0; i < superActions.length; i++) {
            // Classes are compared by identity, which holds because each class is resolved once
            // and cached.
            if (superActions[i] != (rapResourceNewActionClass == null ? (rapResourceNewActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceNewAction")) : rapResourceNewActionClass)) {
                ret[j++] = superActions[i];
            }
        }

        ret[j++] = rapResourcePropertiesFromParentActionClass == null ? (rapResourcePropertiesFromParentActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction$RapResourcePropertiesActionFromParent")) : rapResourcePropertiesFromParentActionClass;
        ret[j++] = rapResourceDeleteFromParentActionClass == null ? (rapResourceDeleteFromParentActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction$RapResourceDeleteActionFromParent")) : rapResourceDeleteFromParentActionClass;
        ret[j++] = libraryEnableActionClass == null ? (libraryEnableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryEnableAction")) : libraryEnableActionClass;
        ret[j++] = libraryLabelActionClass == null ? (libraryLabelActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryLabelAction")) : libraryLabelActionClass;
        ret[j++] = libraryInventoryActionClass == null ? (libraryInventoryActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryInventoryAction")) : libraryInventoryActionClass;
        ret[j++] = libraryResetActionClass == null ? (libraryResetActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryResetAction")) : libraryResetActionClass;
        ret[j++] = libraryDepositActionClass == null ? (libraryDepositActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryDepositAction")) : libraryDepositActionClass;
        if (cnfd) {
            ret[j++] = reConfigureLibraryActionClass == null ? (reConfigureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ReConfigureLibraryAction")) : reConfigureLibraryActionClass;
        }

        return ret;
    }

    /*
 ---         ---
| *--- nodeActionsToEnable --*
 ---         ---
*/
    /**
       @return an array of <code>NodeActions</code> to enable
       for a <code>DevicesNWLibraryNode</code>.
    */
    public BasicAction[] nodeActionsToEnable() {
        BasicAction[] superActions = super.nodeActionsToEnable();
        // Enabled state comes from the node data of the last library fetch, the same source
        // detailsActionsToEnable uses.
        boolean enabled = DevicesNWNavigationNode.isEnabled(getNodeData().getAttrList());
        boolean cnfd = isKeystone();

        // The size starts at the parent's count plus 3, loses 4 when the library is disabled and
        // gains 1 when it is enabled on keystone; with 10 parent actions that is 13, 9 or 14.
        int retL = superActions.length + 3;
        if (!enabled) {
            retL = retL - 4;
        } else if (cnfd) {
            retL = retL + 1;
        }

        BasicAction[] ret = new BasicAction[retL];
        int j = 0;
        for (int i = 0; i < superActions.length; i++) {
            // An action is skipped when the library is disabled and it is Label, Inventory, Reset
            // or Deposit, or when it is Reconfigure and the library is disabled or not on
            // keystone; every other action is kept in its original order.
            if ((!enabled && (superActions[i] instanceof LibraryLabelAction ||
                              superActions[i] instanceof LibraryInventoryAction ||
                              superActions[i] instanceof LibraryResetAction ||
                              superActions[i] instanceof LibraryDepositAction)) ||
                ((!enabled || !cnfd) && (superActions[i] instanceof DevicesCnfNWLibraryActions.ReConfigureLibraryAction))) {
                continue;
            } else {
                ret[j++] = superActions[i];
            }
        }
        return ret;
    }

    /*
 ---         ---
| *--- getTableSelection --*
 ---         ---
*/
    private GtAttr getTableSelection(GtObjectPanel component, String tableName, String selectionAttr) {
        GtAttr ret = null;
        // Reads the first value of the table attribute the panel returns for the name, and from
        // its attribute list the named column; with no attribute from the panel the result is
        // null.
        GtAttr displayAttr = component.getAttr(tableName, true);
        if (displayAttr != null) {
            GtAttrList attrList = displayAttr.getValueList().valueAt(0).getAttrListValue();
            ret = attrList.getAttr(selectionAttr);
        }
        return ret;
    }


    /*
 ---         ---
| *--- processResult --*
 ---         ---
*/
    protected void processResult(GtObject object, GtObject meta) {
        // The superclass gets metaSelected instead of the meta argument, so results are always
        // processed against the meta fetched by identifySelectedResource.
        super.processResult(object, metaSelected);
    }


    /*
 ---         ---
| *--- identifySelectedResource --*
 ---         ---
*/
    /**
       Looks up the resource of the selected device, or of the library if no
       device is selected.

       @return true if the resource was found.
    */
    public boolean identifySelectedResource() {
        // A device row from the panel makes that device the target; otherwise the library itself
        // is looked up under its own name.
        GtAttr attr = getPanel().getAttr("device_data", true);
        String type = null;
        GtAttrList showList = null;
        String name = null;
        // Cleared first so that a failed lookup leaves no earlier resource selected and the method
        // returns false.
        attrNameSelected = attrResidSelected = null;

        if (attr != null) {
            type = "NSR device";
            name = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("device_name").getStringValue();
        } else {
            type = "NSR jukebox";
            name = libraryName;
        }

        GtObjectList res = null;
        try {
            // The meta for the resource type is fetched before the query because its show list
            // decides which attributes the query returns; a failure here is printed and ends the
            // lookup with false.
            metaSelected = retreiveResourceMeta(false, type, 2, null);
            showList = makeShowList(metaSelected);
        } catch (Exception err) {
            err.printStackTrace();
            return false;
        }

        GtAttrList query = new GtAttrList();
        query.addAttr(new GtAttr("name", new GtValue(name)));

        try {
            // Only the first matching resource is kept; its attributes later feed getEnabled and
            // the resource editor, and an error here shows a dialog and falls through to the
            // result check.
            res = performRapQuery(type, query, "networker/query_resources", showList);
            if (res != null) {
                if (res.size() > 0) {
                    GtObject obj = res.objectAt(0);
                    resAttributes = obj.getAttrList();
                    attrNameSelected = resAttributes.getAttr("name");
                    attrResidSelected = resAttributes.getAttr("resource identifier");
                }
            }
        } catch (Exception err) {
            GwtDialog.exceptionDialog(getServiceProvider(), err);
        }

        // Success means the resource identifier attribute was found, not merely that the query
        // ran.
        return attrResidSelected != null;
    }


    /*
 ---         ---
| *-- getResourceEditorMetaAndInstance --*
 ---         ---
*/
    /**
       Get the meta-data and instance for the resource editor dialog.

       @return    the meta-data for the editor; the instance is added
                  to <code>inst</code>.
    */
    public GtObject getResourceEditorMetaAndInstance(String messageName, Vector inst)
        throws Exception
    {
        // Table displays are stripped from the result of makeCopy on metaSelected; metaSelected
        // and resAttributes must both come from a successful identifySelectedResource, or this
        // fails.
        GtObject meta = metaSelected.makeCopy();
        Util.removeTableDisplayFromMeta(meta);
        GtObject anInst = new GtObject();
        anInst.addAttrList(resAttributes);
        // The instance is returned through the caller's vector, one element added per call, while
        // the meta is the return value.
        inst.addElement(anInst);
        return meta;
    }


    /**
       A library node is never a folder.
    */
    public boolean isFolder() {
        return false;
    }

    public boolean allowsChildren() {
        // Only keystone nodes can have children, which matches buildChildren building nothing
        // otherwise.
        return isKeystone();
    } 

    /**
       Builds the child nodes of a configured library.

       @return the child nodes, or null if there are none.
    */
    public NavigationNode[] buildChildren() {
        // Cleared first so each build reflects the server; without keystone or without a match the
        // result stays null.
        childrenCache = null;

        if (isKeystone()) {
            // The cast requires the parent to be a DevicesNWLibraryFolder, whose show list shapes
            // the configured-library query by name.
            DevicesNWLibraryFolder parentFolder = (DevicesNWLibraryFolder)this.getParent();
            GtObjectList objs = DevicesCnfNWStorageNode.getCnfdLibraryByName(this.libraryName, parentFolder.getShowList(), getServiceProvider(), getServer());
            if (objs != null && objs.size() != 0) {
                // Only the first configured library returned for this name supplies the children,
                // which are also cached for hasChildren.
                childrenCache = DevicesCnfNWLibraryNode.getLibraryChildren(objs.objectAt(0), true, getRootNode(), getServiceProvider(), getServer());
                return childrenCache;
            }
        }

        return childrenCache;
    }

    public boolean hasChildren() {
        // Null means either not built yet or no children, so for a library without children every
        // call queries the server again.
        if (childrenCache == null) {
            buildChildren();
        }

        return childrenCache != null;
    }

    public String getEnabled() {
        // Reads resAttributes, so identifySelectedResource must first have found a resource that
        // carries an enabled attribute.
        return resAttributes.getSingleValueForAttr("enabled").getStringValue();
    }

    /*
 ---         ---
| *--- getPhysicalSlots --*
 ---         ---
*/
    /**
       @return the first two values of the "physical slots" attribute of
       this library, or null if it is not set.
    */
    public String[] getPhysicalSlots() {
        String[] ret = null;
        // Reads libraryData directly, so a library fetch must have stored it first.
        GtValueList valueList = libraryData.getAttrList().getValueListForAttr("physical slots");
        if (valueList!=null)  {
            ret=new String[2];
            // Values 0 and 1 of the list are taken, so a set attribute needs at least two values.
            ret[0] = valueList.valueAt(0).getStringValue();
            ret[1] = valueList.valueAt(1).getStringValue();
        }
        return ret;
    }


    /*
 ---         ---
| *--- isBarcodeMatch (check for "match bar code labels" attribute) --*
 ---         ---
*/
    /**
       @return true if the "match bar code labels" attribute of this library is "Yes".
    */
    public boolean isBarcodeMatch() {
        GtValue wk = libraryData.getAttrList().getSingleValueForAttr("match bar code labels");
        if (wk != null) {
            // The text is compared exactly; any other value, a different case or a missing
            // attribute gives false.
            if (wk.getStringValue().equals("Yes"))  {
                return true;
            }
        }
        return false;
    }


    /*
 ---         ---
| *--- isDeviceSharing (check for "STL device sharing" attribute) --*
 ---         ---
*/
    /**
       @return true if this library has the "STL device sharing" attribute
    */
    private boolean isDeviceSharing() {
        // Only the presence of the attribute matters; its value is not inspected.
        GtValue wkv = libraryData.getAttrList().getSingleValueForAttr("STL device sharing");
        if (wkv == null) {
            return false;
        }
        return true;
    }



    /*
 ---         ---
| *--- isFastOperations (check for "max parallelism" attribute) --*
 ---         ---
*/
    /**
       @return true if this library has the "max parallelism" attribute
    */
    public boolean isFastOperations() {
        // As with device sharing, presence alone decides; the parallelism value is not read.
        GtValue vl = libraryData.getAttrList().getSingleValueForAttr("max parallelism");
        if (vl != null) {
            return true;
        } else {
            return false;
        }
    }


    /*
 ---         ---
| *--- isTwoSided  --*
 ---         ---
*/
    /**
       @return true if this library has two sides, i.e. its "jukebox features"
       list contains the "two_sided" flag.
    */
    public boolean isTwoSided() {
        // Every value of the features list is scanned for an exact match of two_sided; a missing
        // list gives false.
        GtValueList vl = libraryData.getAttrList().getValueListForAttr("jukebox features");
        if (vl != null) {
            Enumeration values = vl.values();
            while (values.hasMoreElements()) {
                GtValue value = (GtValue)values.nextElement();
                if (value.getStringValue().equals("two_sided")) {
                    return true;
                }
            }
        }
        return false;
    }



    /*
 ---         ---
| *----- getDeviceList -----*
 ---         ---
*/
    /**
     * return the list of devices associated with this library.
     * @return a list containing the devices object
     */
    public GtValueList getDeviceList() {
        GtValueList ret = null;

        // Fetches the library again, which also resets the node data, before reading its devices
        // list; the result is null when the fetch fails or the attribute is absent.
        libraryData = getLibraryData();
        if (libraryData != null) {
            ret = libraryData.getAttrList().getValueListForAttr("devices");
        }

        return ret;
    }

    /*
 ---         ---
| *-- getLibraryType --*
 ---         ---
*/
    /**
       @return the library type <code>int</code> reported by the server for
       this library, or 0 if it is unknown.

       @see #libraryType
    */
    public int getLibraryType() {
        // The local variable shadows the field, so this method only returns the type;
        // getDetailsInstanceObject is what stores it.
        int libraryType = 0;

        // Without library data no request is made and 0 is returned.
        if (libraryData == null) {
            return libraryType;
        }

        try {
            GtObject lib_type_obj = new GtObject();
            GtAttrList library_type_list = libraryData.getAttrList();
            GtAttr t_attr = null;
            GtObject query_data;

            // When the library has a model attribute only that attribute is sent; otherwise the
            // whole library object is sent, and the server_name added below is then added to
            // libraryData itself.
            if (library_type_list != null
                && (t_attr = library_type_list.getAttr("model")) != null)
            {
                query_data = new GtObject();
                query_data.addAttr (t_attr);
            }
            else
                query_data = libraryData;

            query_data.addAttr(new GtAttr("server_name", new GtValue(getServer())));

            // The type is the integer in the type attribute of the first reply object; a null or
            // empty reply or no type attribute leaves 0, and an error shows a dialog and also
            // returns 0.
            GtObjectList library_type = getServiceProvider().sendMessage("networker/get_autochanger_type", query_data, "networker/get_autochanger_type");
            if (library_type != null) {
                if (library_type.size() > 0) {
                    GtObject data = library_type.objectAt(0);
                    GtAttrList attrList = data.getAttrList();
                    GtValue v = attrList.getSingleValueForAttr("type");
                    if (v != null) {
                        libraryType = v.getIntValue();
                    }
                }
            }
        } catch (Exception ex) {
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
        }

        return libraryType;
    }

    /*
 ---         ---
| *-- getServerName --*
 ---         ---
*/
    /**
       @return the server name for the current node. This is same as
       <code>getServer</code> method.

       @see #getServer
    */
    public String getServerName() {
        return getServer();
    }
    
    /*
 ---         ---
| *--- getVolumeNameFromSelVolume --*
 ---         ---
*/
    /**
     * @return volume name from the selected volume
     */
    public String getVolumeNameFromSelVolume() {
        String volumeName = null;
        // The first value of the slot table attribute is taken as the selected row; without one
        // the name is null.
        GtAttr attr = getPanel().getAttr("slot_data", true);
        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue volumeNameV = al.getSingleValueForAttr("volume_name");
            if (volumeNameV != null) {
                volumeName = volumeNameV.getStringValue();
            }            
            volumeNameV = al.getSingleValueForAttr("read_only");
            if (volumeNameV != null) {
                boolean read_only = volumeNameV.getBooleanValue();
                // For a read-only row the last three characters of the name are removed; a
                // 9-character name such as vol001xyz becomes vol001.
                if (read_only) {
                    volumeName = volumeName.substring(0, volumeName.length()-3);
                } 
            }
        }
        return volumeName;
    }

    /*
 ---         ---
| *--- getVolumeIDFromSelVolume --*
 ---         ---
*/
    /** 
     * @return volume id from the selected volume
     */
    public byte[] getVolumeIDFromSelVolume() {
        byte[] volumeId = null;
        GtAttr attr = getPanel().getAttr("slot_data", true);
        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue volumeIDV = al.getSingleValueForAttr("volume_id");
            if (volumeIDV != null) {
                // The volume id is returned as raw opaque bytes; no row or no volume_id gives
                // null.
                volumeId = volumeIDV.getOpaqueValue();
            }
        }
        return volumeId;
    }

    /*
 ---         ---
| *--- getVolumeRecycFromSelVolume --*
 ---         ---
*/
    public boolean getVolumeRecycFromSelVolume() {
        boolean recycMan = false;
        GtAttr attr = getPanel().getAttr("slot_data", true);
        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue modeV = al.getSingleValueForAttr("mode");
            if (modeV != null) {
                String volumeMode = modeV.getStringValue();
                // True only when the row's mode text ends with the three characters man; no
                // selection or no mode value gives false.
                if (volumeMode.endsWith("man")) {
                    recycMan = true;
                } else {
                    recycMan = false;
                }
            }
        }
        return recycMan;
    }

    /*
 ---         ---
| *--- getVolumeModeFromSelVolume --*
 ---         ---
*/
    public String getVolumeModeFromSelVolume() {
        String volumeMode = null;
        GtAttr attr = getPanel().getAttr("slot_data", true);
        if (attr != null) {
            GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
            GtValue modeV = al.getSingleValueForAttr("mode");
            if (modeV != null) {
                // The raw mode text of the selected slot row, or null when there is no row or no
                // mode.
                volumeMode = modeV.getStringValue();
            }
        }
        return volumeMode;
    }

    /*
 ---         ---
| *--- getVolumeReadOnlyFromSelVolume --*
 ---         ---
*/
    public boolean getVolumeReadOnlyFromSelVolume() {
        GtAttr attr = getPanel().getAttr("slot_data", true);
        if (attr != null) {
            GtValue readOnlyV = attr.getValueList().valueAt(0).getAttrListValue().getSingleValueForAttr("read_only");
            // A missing read_only value counts as not read-only, as does having no slot row.
            return readOnlyV != null && readOnlyV.getBooleanValue();
        }
        return false;
    }

    /*
 ---         ---
| *--- getVolumeLocFromSelVolume --*
 ---         ---
*/
    public String getVolumeLocFromSelVolume() {
        return null;
    }

    /*
 ---         ---
| *----- displayObject -----*
 ---         ---
*/
    /**
       Display the library object, keeping the current selections of the
       device and slot tables.
    */
    public void displayObject() {
        try {
            GtObjectPanel panel = getPanel();

            // Both table selections are saved before redisplay, because showing a fresh object
            // would otherwise drop them, and are restored afterwards.
            GtAttr deviceSelection = getTableSelection(panel, "device_data", "device_name");
            GtAttr drive =  getTableSelection(panel, "slot_data", "slot_name");

            // getDetailsInstanceObject fetches the library again, so the display shows the
            // server's current state.
            displayObject(getDetailsInstanceObject(), null, null);

            panel.setSelection("device_data", deviceSelection);
            panel.setSelection("slot_data", drive);

        } catch (Exception ex) {
            // Any failure while redisplaying or restoring is reported in a dialog instead of
            // propagating.
            GwtDialog.exceptionDialog(getServiceProvider(), ex);
        }
    }

    /*
 ---         ---
| *--- refreshTableSelection --*
 ---         ---
*/
    public void refreshTableSelection() {
    }


    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the cached lookups
     * need no checked-exception handling and a wrong name fails at its first use.
     */
    static Class classForName (String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /*
 ---         ---
| *---------------------------------*
| * nested classes.                  *
| *---------------------------------*
 ---         ---
*/

    /*
 ---         ---
| *----- LibraryNodeRemoveAction -----*
 ---         ---
*/
    public static class LibraryNodeRemoveAction extends VolumeRemoveAction {
        /**
         * Volume Delete action for the slot table, placed in the File menu and toolbar;
         * LibrarySlotGtAction enables it from volumeSelected.
         */
        public LibraryNodeRemoveAction() {
            super(
                  "Delete",
                  "i_tool_delete_18",
                  new NamedMenuLocation("File", 10, 30),
                  new ToolBarLocation(10, 30),
                  new MenuLocation(40, 40));
        }
    }

    /*
 ---         ---
| *----- LibraryNodeRecycAction -----*
 ---         ---
*/
    public static class LibraryNodeRecycAction extends VolumeRecycAction {
        public LibraryNodeRecycAction() {
            // Volume Recycle action, third entry of the Volume Operations submenu; enabled from
            // volumeSelected by LibrarySlotGtAction.
            super(
                  "Recycle",
                  "i_tool_recycle_18",
                  new NamedMenuLocation("Task", 30, 30,
                                        new NamedMenuLocation("Volume Operations", 30, 2)),
                  new ToolBarLocation(130, 30),
                  new MenuLocation(40, 30));
        }
    }

    /*
 ---         ---
| *----- LibraryNodeChgModeAction -----*
 ---         ---
*/
    public static class LibraryNodeChgModeAction extends VolumeChgModeAction {
        public LibraryNodeChgModeAction() {
            // Volume Change Mode action, second entry of the Volume Operations submenu; enabled
            // from volumeSelected.
            super(
                  "Change Mode",
                  "i_tool_mode_18",
                  new NamedMenuLocation("Task", 30, 30,
                                        new NamedMenuLocation("Volume Operations", 30, 1)),
                  new ToolBarLocation(130, 20),
                  new MenuLocation(40, 20));
        }
        public boolean hasEllipsis() {
            return true;
        }
    }

    /*
 ---         ---
| *----- LibraryNodeShowSaveSetsAction -----*
 ---         ---
*/
    public static class LibraryNodeShowSaveSetsAction extends VolumeShowSaveSetsAction {
        public LibraryNodeShowSaveSetsAction() {
            // Volume Show Save Sets action, first entry of the Volume Operations submenu; enabled
            // from volumeSelected.
            super(
                  "Show Save Sets",
                  "i_tool_details_18",
                  new NamedMenuLocation("Task", 30, 30,
                                        new NamedMenuLocation("Volume Operations", 30, 0)),
                  new ToolBarLocation(130, 10),
                  new MenuLocation(40, 10));
        }
        public boolean hasEllipsis() {
            return true;
        }
    }


    /*
 ---         ---
| *----- LibrarySTLReleaseAction -----*
 ---         ---
*/
    /**
       Class for the "Release Device" action.
    */
    public static class LibrarySTLReleaseAction extends DevicesNWLibrarySlotAction
    {
        public LibrarySTLReleaseAction()
        {
            // Menu-only action with no icon and no toolbar location; LibraryDeviceGtAction enables
            // it on device selection only when the library type is 2.
            super(
                  "Release Device",
                  null,
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_RELEASE_DEVICE)),
                  null,
                  new MenuLocation(30, 100));
        }
    }

    /*
 ---         ---
| *----- LibrarySTLRemoveAction -----*
 ---         ---
*/
    /**
       Class for the volume "Remove" action.
    */
    public static class LibrarySTLRemoveAction extends DevicesNWLibraryVolumeAction
    {
        public LibrarySTLRemoveAction()
        {
            // Offered by detailsActionsToEnable only for enabled libraries of type 2, 3 or 4,
            // together with Add.
            super(
                  "Remove",
                  "i_tool_removevol_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_REMOVE_VOLUME)),
                  new ToolBarLocation(120, 90),
                  new MenuLocation(30, 90));
        }
    }
    /*
 ---         ---
| *----- LibrarySTLAddAction -----*
 ---         ---
*/
    /**
       Class for the volume "Add" action.
    */
    public static class LibrarySTLAddAction extends DevicesNWLibraryVolumeAction
    {
        public LibrarySTLAddAction()
        {
            // Offered with Remove only for enabled libraries of type 2, 3 or 4.
            super(
                  "Add",
                  "i_tool_addvol_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_ADD_VOLUME)),
                  new ToolBarLocation(120, 80),
                  new MenuLocation(30, 80));
        }
    }

    /*
 ---         ---
| *----- LibraryWithdrawAction -----*
 ---         ---
*/
    /**
       Class for the "Eject/Withdraw" Action
    */
    public static class LibraryWithdrawAction extends DevicesNWLibrarySlotAction {
        public LibraryWithdrawAction() {
            // LibrarySlotGtAction enables it whenever the slot table has a selected row.
            super(
                  "Eject/Withdraw",
                  "i_tool_withdraw_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_WITHDRAW)),
                  new ToolBarLocation(120, 70),
                  new MenuLocation(30, 70));
        }
    }

    /*
 ---         ---
| *----- LibraryDepositAction -----*
 ---         ---
*/
    /**
       Class for the "Deposit Action"
    */
    public static class LibraryDepositAction extends DevicesNWLibrarySlotAction {
        public LibraryDepositAction() {
            // One of the four slot actions that detailsActionsToEnable and nodeActionsToEnable
            // drop when the library is disabled.
            super(
                  "Deposit",
                  "i_tool_deposit_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_DEPOSIT)),
                  new ToolBarLocation(120, 60),
                  new MenuLocation(30, 60));
        }
    }

    /*
 ---         ---
| *----- LibraryResetAction -----*
 ---         ---
*/
    /**
       Class for the "Reset" Action
    */
    public static class LibraryResetAction extends DevicesNWLibrarySlotAction {
        public LibraryResetAction() {
            // No toolbar location is given, so this action gets only its menu placements.
            super(
                  "Reset",
                  "null",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_RESET)),
                  null,
                  new MenuLocation(30, 50));
        }
    }

    /*
 ---         ---
| *----- LibraryInventoryAction -----*
 ---         ---
*/
    /**
       Class for the "Inventory" Action
    */
    public static class LibraryInventoryAction extends DevicesNWLibrarySlotAction {
        public LibraryInventoryAction() {
            // Listed for enabled libraries in both the details and the node actions.
            super(
                  "Inventory",
                  "i_tool_inventory_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_INVENTORY)),
                  new ToolBarLocation(120, 40),
                  new MenuLocation(30, 40));
        }
    }

    /*
 ---         ---
| *----- LibraryLabelAction -----*
 ---         ---
*/
    /**
       Class for the "Label" Action
    */
    public static class LibraryLabelAction extends DevicesNWLibrarySlotAction {
        public LibraryLabelAction() {
            // Listed for enabled libraries in both the details and the node actions, first of the
            // four slot actions.
            super(
                  "Label",
                  "i_tool_liblabel_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_LABEL)),
                  new ToolBarLocation(120, 30),
                  new MenuLocation(30, 30));
        }
    }

    /*
 ---         ---
| *----- LibraryUnmountAction -----*
 ---         ---
*/
    /**
       Class for the "Unmount" Action
    */
    public static class LibraryUnmountAction extends DevicesNWLibraryAction {
        public LibraryUnmountAction() {
            // LibraryDeviceGtAction enables it only for a selected device row whose volume_name is
            // set.
            super(
                  "Unmount",
                  "i_tool_unmount_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_UNMOUNT)),
                  new ToolBarLocation(120, 20),
                  new MenuLocation(30, 20));
        }
    }

    /*
 ---         ---
| *----- LibraryMountAction -----*
 ---         ---
*/
    /**
       Class for the "Mount" Action
    */
    public static class LibraryMountAction extends DevicesNWLibraryAction {
        public LibraryMountAction()
        {
            // Needs both a device row and a slot row selected; both table handlers recompute it
            // from the shared flags.
            super(
                  "Mount",
                  "i_tool_mount_18",
                  new NamedMenuLocation("Task", 30, 20,
                                        new NamedMenuLocation("Library Operations", 30, ACTION_MOUNT)),
                  new ToolBarLocation(120, 10),
                  new MenuLocation(30, 10));
        }
    }

    /*
 ---         ---
| *-- LibrarySlotGtAction --*
 ---         ---
*/
    /**
       Class for attaching the default behavior to the slot table

       @see BasicGtAction
    */
    public static class LibrarySlotGtAction extends BasicGtAction {
        /**
         * The node whose flags and root node this handler uses, fixed at construction.
         */
        private final DevicesNWLibraryNode libraryNode;

        public LibrarySlotGtAction(DevicesNWLibraryNode aNode) {
            super(null, "slot_data");
            libraryNode = aNode;
        }

        public void gtActionPerformed(GtActionEvent ev) {
            DevicesNWLibraryNode thisLibrarySlotNode = libraryNode;
            if (ev.getCommand().equals("selectionChanged"))
            {
                // The event source is cast to TableGtAttrDisplay, so selection events must come
                // from a table display.
                int lineCount = ((TableGtAttrDisplay)ev.getSource()).getSelectedRowCount();

                // Choose Columns follows whether the table that fired has any selected row.
                thisLibrarySlotNode.getRootNode().getNodeActionForNode(thisLibrarySlotNode.getClass(), chooseColumnsActionClass == null ? (chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : chooseColumnsActionClass).setEnabled(lineCount != 0);

                if (lineCount != 0)
                {
                    // A non-empty selection also signs the table on with the node.
                    libraryNode.tableSignedOn((TableGtAttrDisplay)ev.getSource());
                }

                if (ev.getName().equals("slot_data"))
                {
                    // volumeSelected and Withdraw change only for events named slot_data.
                    libraryNode.volumeSelected = (lineCount != 0);
                    thisLibrarySlotNode.getRootNode().getDetailsActionForNode(thisLibrarySlotNode.getClass(), libraryWithdrawActionClass == null ? (libraryWithdrawActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryWithdrawAction")) : libraryWithdrawActionClass).setEnabled(lineCount != 0);
                }

                // Mount is recomputed from both flags so that a change in either table takes
                // effect.
                thisLibrarySlotNode.getRootNode().getDetailsActionForNode(thisLibrarySlotNode.getClass(), libraryMountActionClass == null ? (libraryMountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryMountAction")) : libraryMountActionClass).setEnabled(libraryNode.deviceSelected && libraryNode.volumeSelected);

                // The four volume actions follow volumeSelected alone, independent of the device
                // table.
                thisLibrarySlotNode.getRootNode().getDetailsActionForNode(thisLibrarySlotNode.getClass(), libraryNodeShowSaveSetsActionClass == null ? (libraryNodeShowSaveSetsActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeShowSaveSetsAction")) : libraryNodeShowSaveSetsActionClass).setEnabled(libraryNode.volumeSelected);
                thisLibrarySlotNode.getRootNode().getDetailsActionForNode(thisLibrarySlotNode.getClass(), libraryNodeChgModeActionClass == null ? (libraryNodeChgModeActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeChgModeAction")) : libraryNodeChgModeActionClass).setEnabled(libraryNode.volumeSelected);
                thisLibrarySlotNode.getRootNode().getDetailsActionForNode(thisLibrarySlotNode.getClass(), libraryNodeRecycActionClass == null ? (libraryNodeRecycActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeRecycAction")) : libraryNodeRecycActionClass).setEnabled(libraryNode.volumeSelected);
                thisLibrarySlotNode.getRootNode().getDetailsActionForNode(thisLibrarySlotNode.getClass(), libraryNodeRemoveActionClass == null ? (libraryNodeRemoveActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryNodeRemoveAction")) : libraryNodeRemoveActionClass).setEnabled(libraryNode.volumeSelected);

            } else if (ev.getCommand().equals("info_signed_on")) {
                // Sign-on events from sources other than a table display are ignored.
                if (ev.getSource() instanceof TableGtAttrDisplay) {
                    libraryNode.tableSignedOn((TableGtAttrDisplay)ev.getSource());
                }
            }
        }
    }


    /*
 ---         ---
| *-- LibraryDeviceGtAction --*
 ---         ---
*/
    /**
       Class for the management of the device table
       The default behavior is attached for each of these tables
       which collects the selection, perfoms the table sign on

       @see BasicGtAction
    */
    public static class LibraryDeviceGtAction extends BasicGtAction {
        /**
         * The node whose flags and root node this handler uses, fixed at construction.
         */
        private final DevicesNWLibraryNode libraryNode;

        public LibraryDeviceGtAction(DevicesNWLibraryNode aNode) {
            super(null, "device_data");
            libraryNode = aNode;
        }

        public void gtActionPerformed(GtActionEvent ev) {
            DevicesNWLibraryNode thisLibraryDeviceNode = libraryNode;
            if (ev.getCommand().equals("selectionChanged"))	{
                int lineCount = ((TableGtAttrDisplay)ev.getSource()).getSelectedRowCount();

                thisLibraryDeviceNode.getRootNode().getNodeActionForNode(thisLibraryDeviceNode.getClass(), chooseColumnsActionClass == null ? (chooseColumnsActionClass = classForName("COM.ralvarex.gwt.gtpanel.components.TableGtAttrDisplay$ChooseColumnsAction")) : chooseColumnsActionClass).setEnabled(lineCount != 0);
                if (lineCount != 0) {
                    libraryNode.tableSignedOn((TableGtAttrDisplay)ev.getSource());
                }

                if (ev.getName().equals("device_data")) {
                    // deviceSelected changes only for device_data events; Unmount additionally
                    // needs the selected device row to show a loaded volume.
                    libraryNode.deviceSelected = (lineCount != 0);
                    thisLibraryDeviceNode.getRootNode().getDetailsActionForNode(thisLibraryDeviceNode.getClass(), libraryUnmountActionClass == null ? (libraryUnmountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryUnmountAction")) : libraryUnmountActionClass).setEnabled(lineCount != 0 && isVolumeLoaded());

                    // Release Device is switched only for type 2; for other types its enabled
                    // state is left unchanged.
                    if (libraryNode.libraryType == 2) {
                        thisLibraryDeviceNode.getRootNode().getDetailsActionForNode(thisLibraryDeviceNode.getClass(), librarySTLReleaseActionClass == null ? (librarySTLReleaseActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibrarySTLReleaseAction")) : librarySTLReleaseActionClass).setEnabled(lineCount != 0);
                    }
                }
                // Mount is recomputed here as well, since the device flag may just have changed.
                thisLibraryDeviceNode.getRootNode().getDetailsActionForNode(thisLibraryDeviceNode.getClass(), libraryMountActionClass == null ? (libraryMountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryNode$LibraryMountAction")) : libraryMountActionClass).setEnabled(libraryNode.deviceSelected && libraryNode.volumeSelected);

                // Properties and Enable act on the selected device, so both follow deviceSelected.
                thisLibraryDeviceNode.getRootNode().getDetailsActionForNode(thisLibraryDeviceNode.getClass(), rapResourcePropertiesActionClass == null ? (rapResourcePropertiesActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction")) : rapResourcePropertiesActionClass).setEnabled(libraryNode.deviceSelected);
                thisLibraryDeviceNode.getRootNode().getDetailsActionForNode(thisLibraryDeviceNode.getClass(), enableActionClass == null ? (enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction")) : enableActionClass).setEnabled(libraryNode.deviceSelected);
            } else if (ev.getCommand().equals("info_signed_on")) {

                if (ev.getSource() instanceof TableGtAttrDisplay) {
                    libraryNode.tableSignedOn((TableGtAttrDisplay)ev.getSource());
                }
            }
        }
        private boolean isVolumeLoaded() {
            boolean ret = false;
            // The first value of the device table attribute is read through this handler's
            // getPanel.
            GtAttr attr = getPanel().getAttr("device_data", true);
            if (attr != null) {
                GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
                // A loaded volume means the selected device row has a volume_name value at all;
                // its text is not checked.
                ret = al.getSingleValueForAttr("volume_name") != null;
            }
            return ret;
        }
    }

    // Library nodes need special processing for EnableAction
    public static class LibraryEnableAction extends DevicesNWUtil.EnableAction {
        /**
         * Flips the node's disabled flag before the server toggle and flips it back when the
         * toggle fails, so the flag changes only on success; getLibraryData relies on it to decide
         * whether the "is disabled" dialog has already been shown.
         */
        protected boolean toggleEnable() {
            // The selection must be a DevicesNWLibraryNode, or the cast fails before anything is
            // toggled.
            DevicesNWLibraryNode node = (DevicesNWLibraryNode)getSelection();
            node.disabled = !node.disabled;
            boolean result = super.toggleEnable();
            if (!result)
                node.disabled = !node.disabled;
            return result;
        }
    }
}
