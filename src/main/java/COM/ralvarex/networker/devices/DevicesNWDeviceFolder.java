package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.GwtDialog;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NamedMenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.api.ToolBarLocation;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.util.Vector;

/**
 *  Navigation node for NSR device folder
 *
 */
public class DevicesNWDeviceFolder extends DevicesNWNavigationNode 
									implements DevicesNWUtil.EnableAction.DeviceOperations {
	

	// Constructors
    /**
     *  Default constructor.
     */
    public DevicesNWDeviceFolder() {
        super();
    }

    /**
     *  Constructor.
     */
    public DevicesNWDeviceFolder(String server, RootNavigationNode root, ServiceProvider sp) {
        super(server, "NSR device", "Devices",
              "i_tree_drfldr_16", "nw_devices_all_devices.gstchat",
              root, sp);
    }
    

	
	
    /**
     *  This method is used to patch the icon column for devices.
     *
     *  @param patchMeta The meta object to modify
     *  @param iconDomain A valuelist that represents the images for the domain
     *                                              values on which the icons get patched to
     *  @param domain A valuelist of the domain values for the type field
     */
    public static void patchIconColumn(GtObject patchMeta,
                                       GtValueList domain,
                                       GtValueList iconDomain) {

        // Walks attribute_display, then General, then its components, taking the first value at
        // each level; each of these attributes is expected to exist.
        GtAttrList components = patchMeta.getAttrList().findAttr("attribute_display").getValueList().valueAt(0).getAttrListValue();

        GtAttrList general = components.findAttr("General").getValueList().valueAt(0).getAttrListValue();
        general = general.getSingleValueForAttr("components").getAttrListValue();

        GtAttr type = null;

        // In diagnostic mode the type column already exists under System, so that one is reused
        // rather than adding a second one under General.
        if (!diagnosticMode) {
            // add the type attribute
            GtAttrList al = new GtAttrList();
            al.addAttr(new GtAttr("type", new GtValue("string")));
            al.addAttr(new GtAttr("display_name", new GtValue(I18N.JI18N("Type"))));
            al.addAttr(new GtAttr("control", new GtValue("SingleText")));

            type = new GtAttr("type", new GtValue(al));
            general.addAttr(type);
        }
        else {
            // Type already exists in 'system'
            type = components.findAttr("System").getValueList().valueAt(0).getAttrListValue().
                        getSingleValueForAttr("components").getAttrListValue().getAttr("type");
        }

        GtAttrList typeAl = type.getValueList().valueAt(0).getAttrListValue();

        GtAttr attr = new GtAttr("domain", 9);
        attr.addValueList(domain);
        typeAl.addAttr(attr);

        attr = new GtAttr("icon_domain", 9);
        attr.addValueList(iconDomain);
        typeAl.addAttr(attr);
        
        typeAl.addAttr(new GtAttr("icon_display_mode", new GtValue("icon_labeled")));

        GtValue nameAttr = general.getSingleValueForAttr("name");
        // The name column takes its icon from the type column, using the domain-to-icon mapping
        // set above.
        nameAttr.getAttrListValue().addAttr(new GtAttr("icon_reference_column", new GtValue("type")));
    }

    
    /**
     *  Convert a classname to a class object. Throws a NoClassDefFoundError if it fails.
     *
     *  @param className The class name string to convert
     *  @return A Class object for the named class
     */
    static Class classForName(String className) {
        Class c = null;
        try {
            // ClassNotFoundException is turned into NoClassDefFoundError, an Error, so callers of
            // this helper need no throws clause or try block.
            c = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return c;
    }


	
	
		

	// Details Panel stuff

    /**
     *  The node meta data, patched with the device specific columns.
     *
     *  @return The details panel meta object for this node.
     *  @exception Exception An error occured during activity.
     */
    public GtObject getDetailsMetaInfo() throws Exception {
        // showList is tested before the super call, which fills it in. Only the call that finds it
        // null adds the three columns, so later calls do not append them again.
        boolean patch = false;
        if (showList==null) patch = true;          // patch after super call
        GtObject meta = super.getDetailsMetaInfo();
        if (patch) {
            // now edit the showList, like a patch
            showList.addAttr(new GtAttr("volume label", new GtValue("string")));
            showList.addAttr(new GtAttr("volume pool", new GtValue("string")));
            showList.addAttr(new GtAttr("jukebox device", new GtValue("string")));
        }

        // now patch the type column icons into the meta panel
        GtValueList domain = new GtValueList();
        domain.addValue( new GtValue("NSR device") );
        domain.addValue( new GtValue("jukebox device") );
        domain.addValue( new GtValue("unconfigured drive") );

        GtValueList iconDomain = new GtValueList();
        iconDomain.addValue( new GtValue("i_table_sadeviceidle_16") );
        iconDomain.addValue( new GtValue("i_table_libdeviceidle_16") );
        iconDomain.addValue( new GtValue("i_tree_unconfig_16") );
        patchIconColumn(meta, domain, iconDomain);
        DevicesCnfNWStorageNode.addExtendedMappingFlagToMeta(meta);
        return meta;
    }
	
	
    /**
     *  The node instance data is evaluated from the parent.
     *  The parent node instance is saved and a display column added.
     *
     *  @return The details panel instance object for this node (cached from parent list object)
     */
    public GtObject getDetailsInstanceObject() {
        GtObject inst = super.getDetailsInstanceObject();
        // data is added to the instance objects
        GtAttr display = null;
        if (inst!=null) {
            display = inst.getAttrList().getAttr("table_display");
        }
        else
            inst = new GtObject();

        if (display != null && display.getValueList()!=null) {
            GtAttr attr = null;
            GtValueList vl = inst.getAttrList().getAttr("table_display").getValueList();
            for (int i=0; i<vl.size(); i++) {
                GtAttrList al = vl.valueAt(i).getAttrListValue();
                GtValue val = al.getSingleValueForAttr("jukebox device");
                // Only the exact string "Yes" marks a jukebox device. Its type is replaced in the
                // row so the table shows the jukebox icon for it.
                boolean jukebox = (val!=null && val.getStringValue().equals("Yes")) ? true : false;
                attr = al.getAttr("type");
                // adjust the type, but only for jukebox devices
                if (jukebox) {
                    GtValueList tvl = attr.getValueList();
                    tvl.removeAllElements();
                    tvl.addValue(new GtValue("jukebox device"));
                }
            }
        }

        // If this is the keystone, add the unconfig devices to the instance as well
        if (isKeystone()) {
            GtObjectList res = getAllUnconfiguredDevices();
            if (res!=null && res.size() > 0) {
                GtObject unconf = Util.convertGtObjectListToGtObject(res, "table_display");
                // A freshly created GtObject may have no attribute list, so one is made before the
                // unconfigured rows are merged in.
                if (inst.getAttrList()==null) inst.setAttrList(new GtAttrList());
                GtObject.combineAttrLists(inst.getAttrList(), unconf.getAttrList());
            }
        }

        // save the instance data
        setNodeData(inst);
        return inst;
    }


    /**
     *  Gets all devices on all storage nodes that have not been configured.
     *
     *  @return A GtObjectList with the attributes from showList filled in.
     *  <br>Returns null if no unconfigured devices are found.
     */
    private GtObjectList getAllUnconfiguredDevices() {
        GtObjectList res = null;
        try {
            // get a list of all storage nodes
            GtAttrList wanted = new GtAttrList();
            wanted.addAttr(new GtAttr("name", new GtValue("string")));
            wanted.addAttr(new GtAttr("unconfig device names", new GtValue("string")));
            // Only the name and the unconfigured device names are requested for each storage node.
            GtObjectList sNodes = DevicesCnfNWStorageNodeFolder.getAllStorageNodes(this, wanted);

            // now get all unconfigured devices for all storage nodes
            GtValueList allDevices = new GtValueList();
            for (int i=0; i<sNodes.size(); i++) {
                GtObject obj = sNodes.objectAt(i);
                GtValueList vl = obj.getAttrList().getValueListForAttr("unconfig device names");
                String name = obj.getAttrList().getSingleValueForAttr("name").getStringValue();
                if (vl != null) {
                    // Each entry is the storage node name and the device value joined by a colon.
                    // For example, node "sn1" with two unconfigured devices gives two entries
                    // starting "sn1:".
                    for (int j=0; j<vl.size(); j++)
                        allDevices.addValue(new GtValue( name + ":" + vl.valueAt(j)) );
                }
            }
            // With no unconfigured devices anywhere, null is returned without querying, which the
            // caller treats as nothing to add.
            if (allDevices.size() == 0)
                return res;
            // now query these names
            GtAttr devices = new GtAttr("name", 6);
            devices.addValueList(allDevices);
            res = DevicesCnfNWStorageNode.getUncnfdDevices(devices, showList, getServiceProvider(), getServer());
        }
        catch (Exception e) {
            // Failures are shown in a dialog and null is returned, so the details list still
            // loads, just without unconfigured devices.
            GwtDialog.exceptionDialog(getServiceProvider(), e);
        }
        return res;
    }



    /** Over-ride to reset the type of an existing resource to NSR device.
	 *  
	 *  @exception Exception An error occured during activity.
	 */	
    public GtObject getResourceEditorMetaAndInstance(String operation,
                                                     Vector         instance) throws Exception {
        GtObject retMeta = super.getResourceEditorMetaAndInstance(operation, instance);
        // change the instance
        if (!operation.equals("create_resource")) {
            // only be a nsr device
            GtObject inst = (GtObject) instance.elementAt(0);
            GtAttr attr = inst.getAttrList().getAttr("type");
            GtValueList tvl = attr.getValueList();
            tvl.removeAllElements();
            tvl.addValue(new GtValue("NSR device"));
        }

        return retMeta;
    }


    /**
     * Return the devices folder for a given node.
     * @param  node A node to find the base folder from
     * @return The devices folder, the second child of the server node
     */
    public static DevicesNWDeviceFolder findDevicesFolder(DevicesNWNavigationNode node) {
        
        NavigationNode currentNode = null;	
        currentNode = node;
        // The loop has no other exit, so node must have a DevicesNWServerNode among its ancestors;
        // otherwise the walk runs off the top of the tree.
        while (!(currentNode instanceof DevicesNWServerNode)) {
            currentNode = currentNode.getParent();
        }
        NavigationNode[] children = currentNode.getChildren();

        // Assumes the server node's children always keep the devices folder at index 1; anything
        // else there makes this cast throw ClassCastException.
        return (DevicesNWDeviceFolder)children[1];
    }

    /**
     * Find out the actions of this particular node
     */
    public Class getDefaultDetailsActionClass() {
        // Uses the first row of the table selection; its type decides the default action.
        GtAttr attr = getPanel().getAttr("table_display", true);
        GtAttrList al = attr.getValueList().valueAt(0).getAttrListValue();
        String type = al.getSingleValueForAttr("type").getStringValue();
        
        // in the case that the default action is needed for 
        // and unconfigured device, go for configure
        if (type.equals("unconfigured drive"))
            return configureDeviceActionClass==null ? 
            	configureDeviceActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWDeviceActions$ConfigureDeviceAction") :
            		 configureDeviceActionClass;
        return super.getDefaultDetailsActionClass();
    }

    /**
     *  Returns a list of detsils actions for this node.
     *  Called by rootnavigationnode
     *
     *  @return Classes pointing to the action object definitions
     */
    public Class[] getDetailsActionClasses() {
        // check to see if this is a keystone
        Class[] tmp = super.getDetailsActionClasses();
        boolean keystone = isKeystone();
        // Five actions are always appended after the inherited ones. The configure action takes a
        // sixth slot only on the keystone, matching the check at the end.
        Class[] classes = new Class[tmp.length+(keystone?6:5)];

        System.arraycopy(tmp, 0, classes, 0, tmp.length);
        classes[tmp.length+0] = enableActionClass==null ?  
        	enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction") : enableActionClass;
        classes[tmp.length+1] = deviceMountActionClass==null ?
        	deviceMountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceMountAction") : deviceMountActionClass;
        classes[tmp.length+2] = deviceUnmountActionClass==null ?
        	deviceUnmountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceUnmountAction") : deviceUnmountActionClass;
        classes[tmp.length+3] = deviceLabelActionClass==null ?
        	deviceLabelActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceLabelAction") :
        	deviceLabelActionClass;
        classes[tmp.length+4] = deviceEjectActionClass==null ?
        	deviceEjectActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceEjectAction") :
        	deviceEjectActionClass;      
        if (keystone)
            classes[tmp.length+5] = configureDeviceActionClass==null ?
            	configureDeviceActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWDeviceActions$ConfigureDeviceAction") : configureDeviceActionClass;

        return classes;
    }


    /**
     *  Called when a selection happens. We need to evaluate the value list to see if this a configured
     *  or unconfigured device. If its unconfigured, only the configure action is possible. Because of this
     *  we need to disable all other actions, if necessary.
     * 
     *  @param selection A value list of the current selection(s)
     */
    public void handleSelection(GtValueList selection) {
        super.handleSelection(selection);
        BasicAction[] actions = null;
        // do nothing if there is no selection
        if (selection == null || selection.size() == 0)
            return;

        // The first selected row alone decides which actions are offered.
        String type = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("type").getStringValue();
        // An unconfigured drive offers only the configure action, and only on the keystone;
        // elsewhere actions stays null when passed on.
        if (type.equals("unconfigured drive")) {
            if (isKeystone()) {
                actions = new BasicAction[1];
                actions[0] = getRootNode().getDetailsActionForNode(this.getClass(), configureDeviceActionClass==null ? 
                    configureDeviceActionClass = classForName("COM.ralvarex.networker.devices.DevicesCnfNWDeviceActions$ConfigureDeviceAction") : configureDeviceActionClass);
            }
        }
        else {
            GtValue val = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("media type");
            boolean isFile = (val!=null && (val.getStringValue().equals("file") || val.getStringValue().equals("adv_file"))) ? true : false;

            val = selection.getFirstValue().getAttrListValue().getSingleValueForAttr("volume name");
            // Exactly one of mount and unmount is offered: unmount when a volume name is present,
            // mount otherwise.
            boolean hasVolume = (val!=null && val.getStringValue()!=null) ? true : false;

            // jukebox devices only get the properties and enable actions
            boolean jukebox = !type.equals("NSR device");
            // The size must equal the number of actions added below. A jukebox gets 2 (properties,
            // enable). Any other device gets properties, enable, mount or unmount, label, delete
            // and copy, making 6, plus eject for non-file media, making 7. Changing one without
            // the other leaves a null slot or overruns the array.
            actions = new BasicAction[jukebox ? 2 : (isFile ? 6 : 7)];
            int i=0;
            actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), rapResourcePropertiesActionClass==null ?  
                rapResourcePropertiesActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourcePropertiesAction") : rapResourcePropertiesActionClass);

            actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), enableActionClass==null ?  
                enableActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWUtil$EnableAction") : enableActionClass);
            if (!jukebox) {
                if (hasVolume)	actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), deviceUnmountActionClass==null ?
                	deviceUnmountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceUnmountAction") : deviceUnmountActionClass);
                else
                   actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), deviceMountActionClass==null ?  
                       deviceMountActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceMountAction") : deviceMountActionClass);

                actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), deviceLabelActionClass==null ?  
                    deviceLabelActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceLabelAction") : deviceLabelActionClass);
                actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), rapResourceDeleteActionClass==null ?  
                    rapResourceDeleteActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceDeleteAction") : rapResourceDeleteActionClass);
                actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), rapResourceCopyActionClass==null ?
                    rapResourceCopyActionClass = classForName("COM.ralvarex.comtsk.rap.RapResourceCopyAction") : rapResourceCopyActionClass);
                if (!isFile)	// since file types do not support eject, don't even add the action
                    actions[i++] = getRootNode().getDetailsActionForNode(this.getClass(), deviceEjectActionClass==null ?  
                        deviceEjectActionClass = classForName("COM.ralvarex.networker.devices.DevicesNWDeviceFolder$DeviceEjectAction") : deviceEjectActionClass);
            }
        }

        enableDisableActionList(true, actions);
    }

    /**
     * Return the enabled mode for this device
     * 
     * @return String  enabled
     */
	public String getEnabled() {    
		String strEnabled = null;
		GtAttr attr = getPanel().getAttr("table_display", true);
		if ( attr != null ) {
			// Reads only the first row. Returns null when there is no table data or the row has no
			// enabled attribute.
			GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
			GtAttr attrEnabled = attributes.getAttr("enabled");
			if ( attrEnabled != null )
				strEnabled = attrEnabled.getValueList().valueAt(0).getStringValue();			
		}		
		return strEnabled;
	}    
    
	/**
	 * Returns the name of the selected device.
	 * 
	 * @return A string containing the name or <code>null</code> if the selection was not valid.
	 */
	public String getSelectedDeviceName() {
		GtAttrList al = getSelectedDevice();
		if ( al==null ) {
			return null;
		}
		// Expects every selected row to carry a name attribute.
		return al.getSingleValueForAttr("name").getStringValue();
	}
    
	/**
	 * Returns the attributes of the selected device.
	 * 
	 * @return GtAttrList containing the attributes of the device or null.
	 */
	public GtAttrList getSelectedDevice() {
		GtAttr attr = getPanel().getAttr("table_display",true);
		GtValueList vl = null;
		if (attr!=null)
			vl = attr.getValueList();
		// nodata selected return nothing
		if (vl == null || vl.size()==0)
			return null;
		// With several rows selected, only the first one's attributes are returned.
		return vl.valueAt(0).getAttrListValue();
	}	
	
    // Cached action classes
    static Class configureDeviceActionClass = null;             // The unconfigured device configure action
    static Class enableActionClass = null;                      // Enable and Disable action
    static Class deviceMountActionClass = null;                 // Mount action
    static Class deviceUnmountActionClass = null;               // Unmount action
    static Class deviceLabelActionClass = null;                 // label action
    static Class deviceEjectActionClass = null;                 // eject action
    static Class rapResourcePropertiesActionClass = null;       // 'properties' button 
    static Class rapResourceDeleteActionClass = null;
    static Class rapResourceCopyActionClass = null;
    
    // actions
    
	public static class DeviceEjectAction extends DevicesNWDeviceAction {
		public DeviceEjectAction() {
			super("Eject/Withdraw",                                                     // NO18N_Localized.
					"i_tool_withdraw_18",
					new NamedMenuLocation("Task", 30L, 10L,
							new NamedMenuLocation("Device Operations", 30L, 3L)),      // NO18N_Localized.
							new ToolBarLocation(120L,70L),                                       // NO18N_Localized.
							new MenuLocation(30L,40L));
		}
	}
	
	public static class DeviceLabelAction extends DevicesNWDeviceLabelAction {
		//      Constructor
		public DeviceLabelAction(){

			super("Label",                                                      // NO18N_Localized.
					"i_tool_liblabel_18",
					new NamedMenuLocation("Task",30L, 10L,
							new NamedMenuLocation("Device Operations", 30L, 2L)), // NO18N_Localized.
							new ToolBarLocation(120L,30L),                                // NO18N_Localized.
							new MenuLocation(30L,30L));
		}

		/**
		 *  Over-ride to add ellipsis to menu.
		 */
		public boolean hasEllipsis() { return true; }
	}	
	
	public static class DeviceUnmountAction extends DevicesNWDeviceAction {

		/**
		 *  Constructor
		 */
		public DeviceUnmountAction() {            
			super("Unmount", "i_tool_unmount_18",
					new NamedMenuLocation("Task",30L, 10L,
							new NamedMenuLocation("Device Operations", 30L, 1L)),
							new ToolBarLocation(120L,20L),
							new MenuLocation(30L,20L));
		}
	}
	
	public static class DeviceMountAction extends DevicesNWDeviceAction {
		//      Constructor
		public DeviceMountAction() {
			super("Mount", "i_tool_mount_18",
					new NamedMenuLocation("Task",30L, 10L,
							new NamedMenuLocation("Device Operations", 30L, 0L)), 
							new ToolBarLocation(120L,10L),
							new MenuLocation(30L,10L));
		}
	}
}
