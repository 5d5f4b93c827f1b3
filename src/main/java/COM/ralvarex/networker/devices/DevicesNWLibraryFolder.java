package COM.ralvarex.networker.devices;

import COM.ralvarex.comtsk.rap.RapResourceCopyAction;
import COM.ralvarex.comtsk.rap.RapResourceDeleteAction;
import COM.ralvarex.comtsk.rap.RapResourceNewAction;
import COM.ralvarex.comtsk.rap.RapResourcePropertiesAction;
import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValue;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.MenuLocation;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.util.I18N;

import java.awt.event.ActionEvent;
import java.util.Vector;

public class DevicesNWLibraryFolder extends DevicesNWNavigationNode
implements DevicesNWUtil.EnableAction.DeviceOperations {

    public static final int MSG_GET_CUSTOM_DETAILS_INSTANCE = 7;

    /**
     * These class fields are filled on first use and then shared by every instance.
     */
    static Class changeSelectionClass;
    static Class configureLibraryActionClass;
    static Class rapResourceNewActionClass;
    static Class rapResourceCopyActionClass;
    static Class enableActionClass;
    static Class libraryOperationClass;
    static Class reConfigureLibraryActionClass;
    static Class rapResourcePropertiesActionClass;
    static Class rapResourceDeleteActionClass;
    static Class scanServerActionClass;
    static Class configureServerActionClass;

    public DevicesNWLibraryFolder () {}

    public DevicesNWLibraryFolder(String serverName, RootNavigationNode rootNode,
				ServiceProvider serviceProvider) {
	// The label "Libraries" is the same string used as the second path element in
	// LibraryOperation.buildPath.
	super(serverName, "NSR jukebox", "Libraries","i_tree_libfldr_16",
		"nw_devices_all_libraries.gstchat", rootNode, serviceProvider);
    }

    public boolean allowsChildren() {
	return true;
    }

    public NavigationNode[] buildChildren() {
	NavigationNode[] children = null;

	// Meta is fetched once when it is missing. A failure is ignored and the children are still
	// built from the instance.
	if (getResourceMeta() == null) {
	    try {
		getDetailsMetaInfo();
	    } catch (Exception e) {}
	}

	GtObject inst = getDetailsInstanceObject();
	// The instance does not have the list of libraries.
	if (inst == null || inst.getAttrList() == null)
	    return children;

	GtValueList libraryList =
	inst.getAttrList().getValueListForAttr("table_display");
	int libraryCount = libraryList.size();

	// there are no libraries in this folder.
	if (libraryCount == 0)
	    return children;

	// create the counted number of children.
	children = new NavigationNode[libraryCount];

	for (int i = 0; i < libraryCount; i++) {
	    GtAttrList library = (libraryList.valueAt(i)).getAttrListValue();
	    String libraryName = library.getSingleValueForAttr("name")
	    .getStringValue();

	    // Each child gets its own GtObject wrapping a copy of its row.
	    GtObject libraryObj = new GtObject();
	    libraryObj.addAttrList((GtAttrList) library.makeCopy());

	    // Retrieve the library type and based on that create a Library or
	    // Unconfigured Library.
	    String type = library.getSingleValueForAttr("type")
	    .getStringValue();
	    // This is a real library.
	    if (type.equals("NSR jukebox"))
		children[i] = new DevicesNWLibraryNode( libraryName,
			"NSR jukebox", libraryObj, getRootNode(),
			getServiceProvider(), getServer());
	    // This is an unconfigured library.
	    else
		children[i] = new DevicesCnfNWUncnfdLibraryNode(libraryName,
			"NSR jukebox", libraryObj, getRootNode(),
			getServiceProvider(), getServer());
	}

	return children;

    }

	/**
	* Adds the icon column mapping for configured and unconfigured libraries.
	*/
	public GtObject getDetailsMetaInfo() throws Exception
	{
		GtObject meta= super.getDetailsMetaInfo();
		DevicesCnfNWStorageNode.addExtendedMappingFlagToMeta(meta);

		// The domain and iconDomain lists are parallel by index: "NSR jukebox" gets
		// i_table_library_16 and "unconfigured library" gets i_tree_unconfig_16. Keep both lists
		// in the same order.
		GtValueList domain = new GtValueList();
		domain.addValue(
			new GtValue("NSR jukebox"));
		domain.addValue(
			new GtValue("unconfigured library"));
		GtValueList iconDomain = new GtValueList();
		iconDomain.addValue(
			new GtValue("i_table_library_16"));
		iconDomain.addValue(
			new GtValue("i_tree_unconfig_16"));
		DevicesNWDeviceFolder.patchIconColumn(meta, domain, iconDomain);
		return meta;
	}

	/* The folder's children are determined dynamically. If this is a keystone,
	* any unconfigured libraries are also added to the display.
	*/
	public GtObject getDetailsInstanceObject()
	{
		GtObject inst = super.getDetailsInstanceObject();
		if (inst == null) {
			inst = new GtObject();
		}
		// Only a keystone merges in unconfigured libraries. When the lookup is null or empty, the
		// instance is left as the superclass returned it.
		if (isKeystone()) {
			GtObjectList res = DevicesCnfNWStorageNode.getUncnfdLibraries(null, showList,
				getServiceProvider(), getServer());

			if (res != null && res.size() > 0) {
				// Merge the unconfigured libraries into the instance
				GtObject unconf = Util.convertGtObjectListToGtObject(res, "table_display");
				// Unconfigured rows are combined into the "table_display" attribute, so
				// buildChildren sees configured and unconfigured libraries in one list.
				if (inst.getAttrList() == null) {
					inst.setAttrList(new GtAttrList());
				}
				GtObject.combineAttrLists(inst.getAttrList(), unconf.getAttrList());

			}
		}
		// Node data is set on every call, even when it is only a fresh empty object.
		setNodeData(inst);
		return inst;
	}

    /* return the class of the action that is fired when a library is double
     * clicked in the detail frame.
     */
	public Class getDefaultDetailsActionClass() {

		// Get all the attributes.
		GtAttr attr = getPanel().getAttr("table_display", true);
		// Only the first row of the table_display attribute decides which action a double click
		// fires.
		GtAttrList al = (attr.getValueList().valueAt(0)).getAttrListValue();
		String type = (al.getSingleValueForAttr("type")).getStringValue();

		// If it is a Library, we return the ChangeSelection class.
		if (type.equals("NSR jukebox"))
			return changeSelectionClass == null ?
				(changeSelectionClass = DevicesNWUtil.ChangeSelection.class)
					: changeSelectionClass;
		else
			return configureLibraryActionClass == null ?
				(configureLibraryActionClass = DevicesCnfNWLibraryActions.ConfigureLibraryAction.class)
					: configureLibraryActionClass;
	}

    /* return the list of actions to be displayed when the Libraries
     * node is selected in the details frame.
     */
    public Class[] getDetailsActionClasses() {

		Class cltmp[] = super.getDetailsActionClasses();
		boolean keystone = isKeystone();
	
		// Sized on the assumption that the inherited list holds both New and Copy, which the loop
		// drops: two go out and three are always added, plus two more on a keystone. With 6
		// inherited classes that is 4 + 3 + 2 = 9 = 6 + 3, or 4 + 3 = 7 = 6 + 1 otherwise.
		Class classes [] = new Class[cltmp.length + (keystone ? 3 : 1)];
	
		int j = 0;
		for (int i = 0; i < cltmp.length; i ++) {
			// folder should not have these options
			if (cltmp[i].equals(rapResourceNewActionClass == null ?
				(rapResourceNewActionClass = RapResourceNewAction.class) : rapResourceNewActionClass))
				continue;
			else if (cltmp[i].equals(rapResourceCopyActionClass == null ?
				(rapResourceCopyActionClass = RapResourceCopyAction.class) : rapResourceCopyActionClass))
				continue;
			else
				classes[j++] = cltmp[i];
		}

		classes[j++] = enableActionClass == null ?
			(enableActionClass = DevicesNWUtil.EnableAction.class) : enableActionClass;
		classes[j++] = libraryOperationClass == null ?
			(libraryOperationClass = DevicesNWLibraryFolder.LibraryOperation.class)
				: libraryOperationClass;
		classes[j++] = changeSelectionClass == null ?
			(changeSelectionClass = DevicesNWUtil.ChangeSelection.class)
				: changeSelectionClass;

		if (keystone) {
			classes[j++] = configureLibraryActionClass == null ?
				(configureLibraryActionClass = DevicesCnfNWLibraryActions.ConfigureLibraryAction.class)
					: configureLibraryActionClass;
	
			classes [j++] = reConfigureLibraryActionClass == null ?
				(reConfigureLibraryActionClass = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class)
					: reConfigureLibraryActionClass;
		}
	
		return classes;
    }

    public String getEnabled()
    {
	String strEnabled = null;

	GtAttr attr = getPanel().getAttr("table_display", true);

	if(attr != null)
	{
	    // Reads only the first row. The method returns null when there is no table_display
	    // attribute or no "enabled" attribute.
	    GtAttrList attributes = attr.getValueList().valueAt(0).getAttrListValue();
	    GtAttr attrEnabled = attributes.getAttr("enabled");
	    if(attrEnabled != null)
	    {
		strEnabled = attrEnabled.getValueList().valueAt(0).getStringValue();
	    }
	}

	return strEnabled;
    }

    /* return the list of actions to be displayed for this node in the
     * navigation tree.
     */
    public Class[] getNodeActionClasses() {

	Class sclasses[] = super.getNodeActionClasses();
	// One slot smaller than the inherited list, so the inherited list must hold
	// RapResourceNewAction exactly once.
	Class newClasses [] = new Class[sclasses.length - 1];

	int j = 0;
	for (int i = 0; i < sclasses.length; i ++) {
	    if (sclasses[i] == (rapResourceNewActionClass == null ?
			(rapResourceNewActionClass = RapResourceNewAction.class) : rapResourceNewActionClass))
		continue;
	    newClasses[j++] = sclasses[i];
	}

	return newClasses;
    }

    /* Return a list of action for this Library Node, the actions
     * for a configured library are different than the actions for
     * Unconfigured library.
     */
    public BasicAction[] configuredActions(boolean enabled) {

	boolean keystone = isKeystone();
	// The fifth slot exists only on an enabled keystone library, and it holds
	// ReConfigureLibraryAction.
	BasicAction[] actions = new BasicAction[keystone && enabled ? 5 : 4];

	actions[0] = getRootNode().getDetailsActionForNode(getClass(),
		rapResourcePropertiesActionClass == null ?
		(rapResourcePropertiesActionClass = RapResourcePropertiesAction.class) 
						: rapResourcePropertiesActionClass);
	actions[1] = getRootNode().getDetailsActionForNode(getClass(),
		rapResourceDeleteActionClass == null ?
		(rapResourceDeleteActionClass = RapResourceDeleteAction.class) 
						: rapResourceDeleteActionClass);
	actions[2] = getRootNode().getDetailsActionForNode(getClass(),
		enableActionClass == null ?
		(enableActionClass = DevicesNWUtil.EnableAction.class) 
						: enableActionClass);
	actions[3] = getRootNode().getDetailsActionForNode(getClass(),
		libraryOperationClass == null ?
		(libraryOperationClass = DevicesNWLibraryFolder.LibraryOperation.class) 
						: libraryOperationClass);

	if( keystone && enabled )
	{
	    actions[4] = getRootNode().getDetailsActionForNode(getClass(),
			reConfigureLibraryActionClass == null ?
			(reConfigureLibraryActionClass = DevicesCnfNWLibraryActions.ReConfigureLibraryAction.class)
						 : reConfigureLibraryActionClass);
	}
		
	return actions;
    }

    /* Return a list of action for this Library Node, the actions
     * for a configured library are different than the actions for
     * Unconfigured library.
     */
    public BasicAction[] unconfiguredActions() {

	// Returns null off a keystone, so there are no actions to enable for an unconfigured library
	// there.
	if (!isKeystone())
	    return null;

	BasicAction[] actions = new BasicAction[1];

	actions[0] = getRootNode().getDetailsActionForNode(getClass(),
		configureLibraryActionClass == null ?
		(configureLibraryActionClass = DevicesCnfNWLibraryActions.ConfigureLibraryAction.class)
					: configureLibraryActionClass);

	return actions;
    }

    public BasicAction[] detailsActionsToEnable() {

	// Scan and configure server actions are offered only on a keystone; otherwise this returns
	// null.
	if (!isKeystone())
	    return null;

	BasicAction[] actions = new BasicAction[2];

	actions[0] = getRootNode().getDetailsActionForNode(getClass(),
			scanServerActionClass == null ?
			(scanServerActionClass 
					= DevicesCnfNWServerActions.ScanServerAction.class)
						: scanServerActionClass);
	actions[1] = getRootNode().getDetailsActionForNode(getClass(),
			configureServerActionClass == null ?
			(configureServerActionClass
		= DevicesCnfNWServerActions.ConfigureServerAction.class)
				      	: configureServerActionClass);
	return actions;
    }

    /* Handle the selection of this node. */
    public void handleSelection(GtValueList selection) {
	super.handleSelection(selection);

	BasicAction[] actions = null;
	String type = null;

	// If there is a selection.
	if (selection != null && selection.size() != 0) {
	    boolean enabled = isEnabled(selection.getFirstValue()
		.getAttrListValue());
	    type = selection.getFirstValue().getAttrListValue()
		.getSingleValueForAttr("type").getStringValue();

       	    if (type.equals("NSR jukebox"))
		actions = configuredActions(enabled);
	    else
		actions = unconfiguredActions();
       	} else {
	    return;
	}

	enableDisableActionList(true, actions);
    }

    public static class LibraryOperation extends DevicesNWUtil.ChangeSelection {
	public LibraryOperation() {
	    super(I18N.JI18N("Library Operations"), null, null, null,
		new MenuLocation( 30, 20));
	}

	/**
	 * A drive node takes its library name from its parent. A configured library node uses its own
	 * name. Any other node uses the first table_display row, or returns null when that attribute
	 * is absent. The path is server, "Libraries", library name.
	 */
	public Vector buildPath(DevicesNWNavigationNode node) {
	    Vector path = new Vector();
	    String libraryName = null;

	    if (node instanceof DevicesCnfNWCnfdLibDriveNode) {
		libraryName = ((DevicesNWNavigationNode)node.getParent()).getNodeName();
	    } else if (node instanceof DevicesCnfNWCnfdLibraryNode) {
		libraryName = node.getNodeName();
	    } else {
		GtAttr attr = node.getPanel().getAttr("table_display", true);
		if (attr == null)
		    return null;

		libraryName = (attr.getValueList().valueAt(0).getAttrListValue())
			.getSingleValueForAttr("name").getStringValue();
	    }

	    path.addElement(node.getServer());
	    path.addElement("Libraries");
	    path.addElement(libraryName);
	    return path;
	}

	public void performAction(ActionEvent event) {
	    DevicesNWNavigationNode node =
		(DevicesNWNavigationNode) getSelection();

	    String deviceName = null;

	    // Remember the selected drive, since the library gets selected before the panel is launched.
	    if ( node instanceof DevicesCnfNWCnfdLibDriveNode )
	    {
			// The device name must be read before super.performAction, because that call changes
			// the selection to the library.
			GtAttr attr = node.getPanel().getAttr("table_display", true);
			if (attr != null) {
				if (attr.getValueList() != null) {
					deviceName = (attr.getValueList().valueAt(0).getAttrListValue()).getSingleValueForAttr(
					"name").getStringValue();
				}
			}
	    }

	    super.performAction(event);

	    //
	    // reselection of the previously selected device must be done after service is complete.
	    //
	    if( deviceName != null )
	    {
			// Get the new selection.
			node = (DevicesNWNavigationNode) getSelection();
			// Mimic what node has in its chat and make selection.
			GtAttr attr = new GtAttr("device_name", new GtValue(deviceName));
			// The selection is made on "device_data" with a "device_name" attribute. This mirrors
			// how the new node's panel identifies a device row.
			node.getPanel().setSelection("device_data",attr);
	    }
	}
    }
}
