/*
 * Shows one storage node of a NetWorker server in the devices navigation tree. It lists that
 * node's configured and unconfigured libraries and devices in a single details table, and picks
 * actions from the type of the selected row. getDetailsMetaInfo loads device metadata and its show
 * list. getDetailsInstanceObject then uses that list, with the inherited showList, to run four
 * list queries through getLibrariesOrDrives plus one storage-node query. Each returned row is
 * tagged with a "type" string, and that tag drives buildChildren, getDefaultDetailsActionClass and
 * handleSelection. Action classes are loaded by name on first use and cached in static fields
 * shared by every instance.
 */
package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networker.NetWorkerUtil;

import java.util.Vector;

/**
* This class represents the NSR Storage Node resouce in the navigation tree
* under one of the NSR Servers.
*/
public class DevicesCnfNWStorageNode extends DevicesNWNavigationNode implements DevicesNWUtil.EnableAction.DeviceOperations {
    /*
    * Meta data for devices
    */
    private GtObject    deviceMeta;
    /**
     * Wanted-attribute list for device queries, built from deviceMeta in getDetailsMetaInfo. It
     * stays null until that method runs, and getLibrariesOrDrives then sends no wanted_attributes
     * for device queries.
     */
    private GtAttrList  deviceShowList;
    /**
     * Child nodes from the last buildChildren run. It is null both before the first build and
     * after a build that found no library rows, so getChildren rebuilds, and queries the server
     * again, in either case.
     */
    private NavigationNode[] childrenCache = null;

    // Lazily resolved action classes
    static Class changeSelectionClass;

    static Class configureLibraryActionClass;

    static Class rapResourcePropertiesActionClass;

    static Class configureDeviceActionClass;

    static Class rapResourceNewActionClass;

    static Class rapResourceDeleteActionFromParentClass;

    static Class rapResourcePropertiesActionFromParentClass;

    static Class rapResourceCopyActionClass;

    static Class enableActionClass;

    static Class libraryOperationClass;

    static Class deviceOperationClass;

    static Class reConfigureLibraryActionClass;

    /**
     * The scan-server and configure-server classes are only looked up by detailsActionsToEnable.
     */
    static Class scanServerActionClass;

    static Class configureServerActionClass;

    static Class rapResourceDeleteActionClass;



    /**
    * Creates an empty instance.
    */
    public DevicesCnfNWStorageNode() {
    }

    /**
    * Creates an instance of DevicesCnfNWStorageNode
    */
    public DevicesCnfNWStorageNode(String nodeName, String serverName, GtObject nodeData, 
                                   RootNavigationNode rootNode, ServiceProvider provider) {
        // Passes the resource type "NSR jukebox" and the same gstchat file that getDetailsMetaInfo
        // loads its returned metadata from.
        super(serverName, "NSR jukebox", nodeName, "i_tree_sn_16", "nw_devices_all_folders.gstchat",
              rootNode, provider);
    }

    /**
    * Indicates whether the receiver is a folder.
    */
    public boolean isFolder() {
        return false;
    }

    /**
    * Indicates whether the receiver is allows children.
    */
    public boolean allowsChildren() {
        // Children are the library nodes built lazily by buildChildren, even though isFolder
        // reports false.
        return true;
    }

    /**
    * Builds the receiver's children.
    */
    public NavigationNode[] buildChildren() {
        // Device metadata is loaded first because getDetailsInstanceObject queries devices with
        // deviceShowList. A failure is swallowed, and the device queries then run without a
        // wanted-attribute list.
        if (getResourceMeta() == null) {
            try {
                getDetailsMetaInfo();
            } catch (Exception e) {
                // Ignore exception.
            }
        }

        // Runs all of this node's library and device queries again, and also stores the combined
        // result as the node data.
        GtObject objinstance = getDetailsInstanceObject();
        if (objinstance == null ||
            objinstance.getAttrList() == null) {
            return null;
        }

        // Each value of table_display is one row's attribute list, as packed by
        // Util.convertGtObjectListToGtObject in getDetailsInstanceObject.
        GtValueList valuesInstance = objinstance.getAttrList().getValueListForAttr("table_display");
        
        if (valuesInstance.size() == 0) {
            return null;
        }

        Vector children = new Vector();
        for (int i = 0; i < valuesInstance.size(); i++) {
            GtAttrList al = (valuesInstance.valueAt(i)).getAttrListValue();
            String name = al.getSingleValueForAttr("name").getStringValue();
            
            GtObject obj = new GtObject();
            obj.addAttrList(al.makeCopy());
            String type =  (al.getSingleValueForAttr("type")).getStringValue();

            // Only library rows become children: "NSR jukebox" for configured and "unconfigured
            // library" for unconfigured ones. Device rows, tagged "NSR device" or "unconfigured
            // drive", appear only in the details table.
            if (type.equals("NSR jukebox")) {
                children.addElement(new DevicesCnfNWCnfdLibraryNode(name, "NSR jukebox", obj,
                                                                    getRootNode(), getServiceProvider(), getServer()));
            } else
            if (type.equals("unconfigured library")) {
                children.addElement(new DevicesCnfNWUncnfdLibraryNode(name, "NSR jukebox", obj, 
                                                                      getRootNode(), getServiceProvider(), getServer()));
            }
        }

        // With no library rows the cache stays null rather than holding an empty array, so the
        // caller receives null and getChildren builds again on its next call.
        if (children.size() == 0) {
            childrenCache = null;
        } else {
            childrenCache = new NavigationNode[children.size()];
            children.copyInto(childrenCache);
        }

        return childrenCache;
    }

    /**
    * Returns the node's children.
    */
    public NavigationNode[] getChildren() {
        if (childrenCache == null) {
            buildChildren();
        }
        return childrenCache;
    }

    /**
    * Retrieves the resource instance data needed to show the details panel.
    */
    public GtObject getDetailsInstanceObject() {
        GtObject instanceData = null;
        // Rows are appended in a fixed order: configured libraries, unconfigured libraries,
        // configured devices, then unconfigured devices. A query that returns null or nothing adds
        // no rows and does not stop the later ones.
        GtObjectList res = new GtObjectList();
        // Library queries use the inherited showList and device queries use deviceShowList. Both
        // are restricted to this node's name as the storage node.
        GtObjectList tmp = getCnfdLibraries(getNodeName(), showList, getServiceProvider(), 
                                            getServer());
        if (tmp != null && tmp.size() > 0) {
            res.addAll(tmp);
        }
        tmp = getUncnfdLibraries(getNodeName(), showList, getServiceProvider(), getServer());
        if (tmp != null && tmp.size() > 0) {
            res.addAll(tmp);
        }
        tmp = getCnfdDevices(getNodeName(), deviceShowList, getServiceProvider(), getServer());
        if (tmp != null && tmp.size() > 0) {
            res.addAll(tmp);
        }
        // Unconfigured devices are not queried by storage node. Their names are read from this
        // node's NSR Storage Node resource and then queried by name.
        GtAttr devices = null;
        try { 
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("name", new GtValue(getNodeName())));
            GtAttrList wanted = new GtAttrList();
            wanted.addAttr(new GtAttr("name", new GtValue("string")));
            wanted.addAttr(new GtAttr("unconfig device names", new GtValue("string")));
        
            GtObjectList ol = performRapQuery("NSR Storage Node", al, 
                                              "networker/query_resources", wanted);
            if (ol != null && ol.size() > 0) {
                devices =  (ol.objectAt(0).getAttrList()).getAttr("unconfig device names");
            }
            if (devices != null && devices.getValueList() != null && 
                devices.getValueList().size() > 0) {
                GtValueList vl = devices.getValueList();
                // Each device name is prefixed with the node name. For example, node sn1 with
                // names d0 and d1 gives one multi-valued name attribute holding sn1:d0 and sn1:d1.
                GtAttr attr = new GtAttr("name", new GtValue(getNodeName() + ":" + 
                                                             vl.valueAt(0)));
                for (int i = 1; i < vl.size(); i++) {
                    attr.addValue(new GtValue(getNodeName() + ":" + 
                                              vl.valueAt(i)));
                }
                // The multi-valued name goes into query_attributes together with the type filter
                // "NSR device".
                tmp = getUncnfdDevices(attr, deviceShowList, getServiceProvider(), 
                                       getServer());
                if (tmp != null && tmp.size() > 0) {
                    res.addAll(tmp);
                }
            }
        } catch (Exception e) {
            // A failure in this step is reported in a dialog, but rows already collected from the
            // earlier queries are still shown.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        // res is created above and never null, so an empty list is what leaves instanceData null.
        if (res != null && res.size() > 0) {
            generateResnum(res);
            instanceData = Util.convertGtObjectListToGtObject(res, "table_display");
        }

        // The node data is replaced even with null, so a node with no libraries or devices clears
        // any previous table.
        setNodeData(instanceData);
            
        
        return instanceData;
    }

    /**
    * Retrieves the resource meta data needed to show the details panel.
    */
    public GtObject getDetailsMetaInfo() throws Exception {
        // The superclass call runs first for its side effects; its return value is dropped, and
        // the combined folder metadata below is returned instead.
        super.getDetailsMetaInfo();

        // Device metadata is fetched separately because device rows carry different attributes
        // from library rows. Its show list feeds every device query.
        deviceMeta = retreiveResourceMeta(false, "NSR device", 2, null);
        deviceShowList = makeShowList(deviceMeta);

        GtObject meta = null;
        // Returns the metadata for the combined table from nw_devices_all_folders.gstchat, not the
        // device metadata.
        meta = NetWorkerUtil.getMeta(getServiceProvider(), getServer(), "nw_devices_all_folders.gstchat");
        
        return meta;
    }

    public Class getDefaultDetailsActionClass() {
        // We need to find out if we have a library or a device
        // Get the instance and see what we have
        GtAttr attr = getPanel().getAttr("table_display", true);
        // Only the first value of the panel's table_display is read, so when several rows are
        // present the first one decides the default action.
        GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
        String type = (al.getSingleValueForAttr("type")).getStringValue();
        // If it a library which is configured do the DOWN-CLICK routine of
        // folders
        if (type.equals("NSR jukebox")) {
            // Each class is resolved once and kept in a static field shared by all instances.
            // classForName turns a missing class into NoClassDefFoundError.
            return changeSelectionClass != null
                ? changeSelectionClass : (changeSelectionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$ChangeSelection"));
        } else
        // If it is a unconfigured library, configure it
        if (type.equals("unconfigured library")) {
            return configureLibraryActionClass != null
                ? configureLibraryActionClass : (configureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ConfigureLibraryAction"));
        } else
        // If it is a configured device...
        if (type.equals("NSR device")) { 
            return rapResourcePropertiesActionClass != null
                ? rapResourcePropertiesActionClass : (rapResourcePropertiesActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction"));
        } else {
        // If it is a unconfigured device, configure it
            return configureDeviceActionClass != null
                ? configureDeviceActionClass : (configureDeviceActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWDeviceActions$ConfigureDeviceAction"));
        }
    }
    
    /**
     * Appends the extended_data_mapping flag to the table description. It is reached by taking the
     * first value of display_desc, then of attribute_display, then of table_display. A flags
     * attribute is created when absent. Every level of that chain must exist, and a second call
     * adds the same flag value again.
     */
    public static void addExtendedMappingFlagToMeta(GtObject meta) {
        GtAttr at_disp_desc = meta.getAttrList().getAttr("display_desc");
        GtAttr at_disp_attr = at_disp_desc.getValueList().getFirstValue().getAttrListValue()
            .getAttr("attribute_display");
        GtAttr at_table_attr = at_disp_attr.getValueList().getFirstValue().getAttrListValue()
            .getAttr("table_display");
        GtAttr flags = at_table_attr.getValueList().getFirstValue().getAttrListValue()
            .getAttr("flags");                       
        if (flags == null) {
            flags = new GtAttr("flags", 6);
            at_table_attr.getValueList().getFirstValue().getAttrListValue().addAttr(flags);
        }
        flags.addValue(new GtValue("extended_data_mapping"));
    }

        
    /**
    * Given the name of a configured library
    * get all the info about the library.
    */
    public static GtObjectList getCnfdLibraryByName(String name, GtAttrList showList,
                                                    ServiceProvider provider, String serverName) {
         
        // No storage node is sent, so the configured library is looked up by name across the whole
        // server.
        return getLibrariesOrDrives(null, new GtAttr("name", new GtValue(name)),
                                    "networker/get_config_library", showList, provider, serverName);
    }

    /**
    * Given the library name as on the list of unconfigured libraries
    * get all the info about the library.
    */
    public static GtObjectList getUncnfdLibraryByName(String name, String storageNode, 
                                                      GtAttrList showList,
                                                      ServiceProvider provider, String serverName) {
        // Unlike the configured lookup, the storage node is sent as well as the name. Both go into
        // the request with the type filter "NSR jukebox".
        return getLibrariesOrDrives(storageNode, new GtAttr("name", new GtValue(name)),
                                    "networker/get_unconfig_library", showList, provider, serverName);
    }

    /**
    * Get all the configured libraries, given that this storage node is the storage
    * node for the library.
    */
    public static GtObjectList getCnfdLibraries(String storageNode, GtAttrList showList,
                                                ServiceProvider provider, String serverName) {

        // Passing no name returns every configured library whose storage node is the given one.
        return getLibrariesOrDrives(storageNode, null, 
                                    "networker/get_config_library", showList, provider, serverName);
    }

    /*
    * Get all the unconfigured libraries, given that this storage node is the storage 
    node for the library.
    */
    public static GtObjectList getUncnfdLibraries(String storageNode, GtAttrList showList,
                                                  ServiceProvider provider, String serverName) {
        return getLibrariesOrDrives(storageNode, null, 
                                    "networker/get_unconfig_library", showList, provider, serverName);
    }

    /**
    * Get all the configured devices, given that this storage node is the storage
    * node for the library.
    */
    public static GtObjectList getCnfdDevices(String storageNode, GtAttrList showList,
                                              ServiceProvider provider, String serverName) {
        // get_config_drive gets no type filter in the request. Its name, when given, would sit at
        // the top level, and its rows come back tagged "NSR device".
        return getLibrariesOrDrives(storageNode, null, 
                                    "networker/get_config_drive", showList, provider, serverName);
    }

    /**
    * Get all the unconfigured drives (if any), given that this storage node is the storage 
    * node for the library.
    */
    public static GtObjectList getUncnfdDrives(String storageNode, ServiceProvider provider, String serverName) {
            // No show list is sent, so no wanted_attributes limit the reply. Rows are tagged
            // "unconfigured drive".
            return getLibrariesOrDrives(storageNode, null, 
                                        "networker/get_unconfig_drive", null, provider, serverName);
    }

    /**
    * Get the unconfigured devices named by the given attribute.
    */
    public static GtObjectList getUncnfdDevices(GtAttr devices, GtAttrList showList,
                                                ServiceProvider provider, String serverName) {
        
        // No storage node is sent, so devices alone selects the rows. Results are tagged
        // "unconfigured drive", since this message is neither a library message nor a configured
        // one.
        return getLibrariesOrDrives(null, devices, 
                                    "networker/get_unconfig_device", showList, provider, serverName);
    }

    /**
     * Builds one request for the given message, sends it through the provider and tags each
     * returned object with a type string. Library messages and get_unconfig_device wrap a type
     * filter and the optional name in query_attributes; other messages add the name at the top
     * level. When the call throws, the error is shown in a dialog and null is returned.
     */
    private static GtObjectList getLibrariesOrDrives(String storageNode, GtAttr name, 
                                                     String message, GtAttrList showList,
                                                     ServiceProvider provider, 
                                                     String serverName) {
        GtObjectList res = null;
        GtObject query = new GtObject();
        boolean isLibrary = false;

        // server_name is sent with every message; storage_node only when a node is given.
        query.addAttr(new GtAttr("server_name", new GtValue(serverName)));
        if (storageNode != null) {
            query.addAttr(new GtAttr("storage_node", new GtValue(storageNode)));
        }
        if (message.equals("networker/get_config_library") ||
            message.equals("networker/get_unconfig_library")) {
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR jukebox")));
            if (name != null) {
                queryAttrs.addAttr(name);
            }
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
            isLibrary = true;
        } else
        if (message.equals("networker/get_unconfig_device")) {
            GtAttrList queryAttrs = new GtAttrList();
            queryAttrs.addAttr(new GtAttr("type", new GtValue("NSR device")));
            if (name != null) {
                queryAttrs.addAttr(name);
            }
            query.addAttr(new GtAttr("query_attributes", new GtValue(queryAttrs)));
        } else
        if (name != null) {
            query.addAttr(name);
        }

        // Without a show list the request carries no wanted_attributes, as with getUncnfdDrives.
        if (showList != null) {
            query.addAttr(new GtAttr("wanted_attributes", new GtValue(showList)));
        }
        try {
            res = provider.sendMessage(message, query, message);
        } catch (Exception e) {
            GwtDialog.exceptionDialog(provider, e);
        }
        // Only get_config_library and get_config_drive count as configured; every other message,
        // including get_unconfig_device, gets an unconfigured tag.
        boolean configured = message.equals("networker/get_config_library") ||
            message.equals("networker/get_config_drive") ? true : false ;

        for (int i = 0; res != null && i < res.size(); i++) {
            GtObject obj = res.objectAt(i);
            // Resulting tags: get_config_library gives "NSR jukebox" and get_unconfig_library
            // gives "unconfigured library". get_config_drive gives "NSR device", and both
            // get_unconfig_drive and get_unconfig_device give "unconfigured drive".
            obj.getAttrList().addAttr(new GtAttr("type", new GtValue(isLibrary ? 
                                                                       (configured ? 
                                                                          "NSR jukebox": 
                                                                          "unconfigured library") : 
                                                                       (configured ? 
                                                                          "NSR device" : 
                                                                          "unconfigured drive"))));
            if (message.equals("networker/get_unconfig_library")) {
                GtAttr unconfname = obj.getAttrList().getAttr("name");
                GtAttr refname = obj.getAttrList().getAttr("unconfig library reference names");
                // The two attributes swap names so the reference name becomes the row's name,
                // which buildChildren uses as the child node name. Each unconfigured-library
                // result must carry both attributes.
                unconfname.setName("unconfig library reference names");
                refname.setName("name");
            } 
        }

        return res;
    }   

    /**
     * Node actions are the inherited ones without the new-resource action, plus delete and
     * properties actions that act from the parent.
     */
    public Class[] getNodeActionClasses() {   
        Class[] tmp = super.getNodeActionClasses();
        int length = tmp.length;
        // The array is one longer than the inherited list: dropping the new-resource action frees
        // one slot and two are appended. For example, 4 inherited classes become 3 kept plus 2,
        // filling all 5 slots.
        Class[] classes = new Class[length+1];
        int j = 0;
        for (int i = 0; i < tmp.length; i++) {
            if (!tmp[ i] .equals(rapResourceNewActionClass != null
                                        ? rapResourceNewActionClass : (rapResourceNewActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceNewAction")))) {
                classes[ j++]  = tmp[ i];
            }
        }
        classes[ j++] = rapResourceDeleteActionFromParentClass != null
            ? rapResourceDeleteActionFromParentClass : (rapResourceDeleteActionFromParentClass = classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction$RapResourceDeleteActionFromParent"));
        classes[ j++] = rapResourcePropertiesActionFromParentClass != null
            ? rapResourcePropertiesActionFromParentClass : (rapResourcePropertiesActionFromParentClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction$RapResourcePropertiesActionFromParent"));
        return classes;
     }

    public Class[] getDetailsActionClasses() {
        Class[] cltmp = super.getDetailsActionClasses();
        // The new-resource and copy actions are dropped, freeing two slots, and seven classes are
        // appended. For example, 6 inherited classes become 4 kept plus 7, filling all 11 slots.
        Class[] classes = new Class[cltmp.length + 5];
        int j = 0;
        for (int i = 0; i < cltmp.length; i++) {
            if (cltmp[ i] .equals(rapResourceNewActionClass != null
                                        ? rapResourceNewActionClass : (rapResourceNewActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceNewAction")))
                || cltmp[ i] .equals(rapResourceCopyActionClass != null
                                         ? rapResourceCopyActionClass : (rapResourceCopyActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceCopyAction")))) {
                continue;
            } 
            classes[ j++]  = cltmp[ i];
        }
        // Every class that handleSelection or getDefaultDetailsActionClass may enable for a row is
        // registered here, so the root node can hand back an action for it.
        classes[ j++] = enableActionClass != null
            ? enableActionClass : (enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction"));
        classes[ j++] = libraryOperationClass != null
            ? libraryOperationClass : (libraryOperationClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryFolder$LibraryOperation"));
        classes[ j++] = deviceOperationClass != null
            ? deviceOperationClass : (deviceOperationClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWCnfdDriveNode$DeviceOperation"));
        classes[ j++] = configureLibraryActionClass != null
            ? configureLibraryActionClass : (configureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ConfigureLibraryAction"));
        classes[ j++] = reConfigureLibraryActionClass != null
            ? reConfigureLibraryActionClass : (reConfigureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ReConfigureLibraryAction"));
        classes[ j++] = configureDeviceActionClass != null
            ? configureDeviceActionClass : (configureDeviceActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWDeviceActions$ConfigureDeviceAction"));
        classes[ j++] = changeSelectionClass != null
            ? changeSelectionClass : (changeSelectionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$ChangeSelection"));
        return classes;
     }

    /**
     * Looks up the scan-server and configure-server details actions that the root node holds for
     * this node class.
     */
    public BasicAction[] detailsActionsToEnable() {
        BasicAction[] actions = new BasicAction[2];
        actions[ 0] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                            scanServerActionClass != null
                                                                ? scanServerActionClass : (scanServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")));
        actions[ 1] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                            configureServerActionClass != null
                                                                ? configureServerActionClass : (configureServerActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")));

        return actions;
    }

   
    public void handleSelection(GtValueList selection) {
        // The superclass handles the selection first. This method then enables the actions that
        // fit the type of the first selected row.
        super.handleSelection(selection);

        String type = null;
        BasicAction[] actions = null;

        // With nothing selected, only the superclass handling applies and no extra actions are
        // enabled.
        if (selection == null ||
            selection.size() == 0) {
            return;
        }

        type = (selection.getFirstValue().getAttrListValue().getSingleValueForAttr("type")).getStringValue();
        
        if (type.equals("NSR jukebox")) {
            boolean enabled = DevicesNWNavigationNode.isEnabled(selection.getFirstValue().getAttrListValue());
            // A configured library gets four actions, or five when it is enabled, the fifth being
            // reconfigure library.
            actions = new BasicAction[enabled ? 5 : 4];
            actions[ 0] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                rapResourcePropertiesActionClass != null
                                                                    ? rapResourcePropertiesActionClass : (rapResourcePropertiesActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction")));
            actions[ 1] = getRootNode().getDetailsActionForNode(this.getClass(),                         
                                                                rapResourceDeleteActionClass != null
                                                                    ? rapResourceDeleteActionClass : (rapResourceDeleteActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction")));
            actions[ 2] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                libraryOperationClass != null
                                                                    ? libraryOperationClass : (libraryOperationClass = classForName("COM.ralvarex.networker.devices.DevicesNWLibraryFolder$LibraryOperation")));
            
            actions[ 3] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                enableActionClass != null
                                                                    ? enableActionClass : (enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction")));
            if (enabled) {
                actions[ 4] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                    reConfigureLibraryActionClass != null
                                                                        ? reConfigureLibraryActionClass : (reConfigureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ReConfigureLibraryAction")));
            }
        } else if (type.equals("unconfigured library")) {
            actions = new BasicAction[1];
            actions[ 0] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                configureLibraryActionClass != null
                                                                    ? configureLibraryActionClass : (configureLibraryActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWLibraryActions$ConfigureLibraryAction")));
        } else if (type.equals("NSR device")) {
            // A configured device gets properties, delete, enable and device operation, but no
            // reconfigure.
            actions = new BasicAction[4];
            actions[ 0] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                rapResourcePropertiesActionClass != null
                                                                    ? rapResourcePropertiesActionClass : (rapResourcePropertiesActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction")));
            actions[ 1] = getRootNode().getDetailsActionForNode(this.getClass(),                         
                                                                rapResourceDeleteActionClass != null
                                                                    ? rapResourceDeleteActionClass : (rapResourceDeleteActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction")));
            actions[ 2] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                enableActionClass != null
                                                                    ? enableActionClass : (enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction")));
            actions[ 3] = getRootNode().getDetailsActionForNode(this.getClass(), 
                                                                deviceOperationClass != null
                                                                    ? deviceOperationClass : (deviceOperationClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWCnfdDriveNode$DeviceOperation")));
        } else { // this is a unconfigured device
            actions = new BasicAction[1];
            actions[ 0] = getRootNode().getDetailsActionForNode(this.getClass(),                         
                                                                configureDeviceActionClass != null
                                                                    ? configureDeviceActionClass : (configureDeviceActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWDeviceActions$ConfigureDeviceAction")));
        }

        // The chosen array always holds 1, 4 or 5 actions, depending on the row type.
        enableDisableActionList(true, actions);
    }

    /**
     * Returns the string value of the enabled attribute on the first table_display row in the
     * panel. It returns null when the panel has no table_display or that row has no enabled
     * attribute.
     */
    public String getEnabled()
    {
        GtAttr attr;
        String strEnabled = null;
        attr = getPanel().getAttr("table_display", true);
        if (attr != null)
        {
            GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
            GtAttr attrEnabled = attributes.getAttr("enabled");
            if (attrEnabled != null)
            {
                strEnabled = attrEnabled.getValueList().valueAt(0).getStringValue();
            }
        }
        return strEnabled;
    }

    /**
     * Returns editor dialog metadata for the selected row's type and appends its instance data to
     * reInstance, which serves as an output parameter. It returns null when no row is selected,
     * judged by the inherited attrResidSelected and resAttributes fields.
     */
    public GtObject getResourceEditorMetaAndInstance(String operation, Vector reInstance) 
        throws Exception {

        if (attrResidSelected == null ||
            resAttributes == null) {
            return null;
        }

        String type = resAttributes.getSingleValueForAttr("type").getStringValue();
        // Metadata is fetched for the row's own type tag, so configured libraries and devices each
        // get their own resource description.
        GtObject dialogMeta = retreiveResourceMeta(false, type, 2, null);
        // The table layout part is removed, so the dialog metadata describes only the single
        // resource being edited.
        Util.removeTableDisplayFromMeta(dialogMeta);

        // Devices use deviceShowList, set by getDetailsMetaInfo, and every other type uses the
        // inherited showList. A null result adds nothing to reInstance.
        GtObject instanceData = getResourceInstanceObject(type, type.equals("NSR device") ? 
                                                          deviceShowList : 
                                                          showList);
        if (instanceData != null) {
            reInstance.addElement(instanceData);
        }
        
        return dialogMeta;
    }

/**
 * Loads a class by name for the lazy static caches. ClassNotFoundException is rethrown as
 * NoClassDefFoundError with the same message; being an Error, it needs no throws clause at any
 * caller.
 */
static Class classForName(String className) {
try {
return Class.forName(className);
} catch (ClassNotFoundException ex) {
throw new NoClassDefFoundError(ex.getMessage());
}}
    
}// end DevicesCnfNWStorageNode
