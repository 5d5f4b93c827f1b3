package COM.ralvarex.networker.devices;

import COM.ralvarex.gst.GtAttr;
import COM.ralvarex.gst.GtAttrList;
import COM.ralvarex.gst.GtObject;
import COM.ralvarex.gst.GtObjectList;
import COM.ralvarex.gst.GtValueList;
import COM.ralvarex.gwt.api.BasicAction;
import COM.ralvarex.gwt.api.NavigationNode;
import COM.ralvarex.gwt.api.RootNavigationNode;
import COM.ralvarex.gwt.api.ServiceProvider;
import COM.ralvarex.gwt.components.Util;
import COM.ralvarex.networker.NetWorkerResourceNode;
import COM.ralvarex.networker.NetWorkerUtil;
import COM.ralvarex.util.I18N;

import java.text.MessageFormat;

/**
 * Navigation node for one library. It keeps the library's GtObject, and its details show the
 * library's drives as a table.
 */
public class DevicesCnfNWLibraryNode extends DevicesNWNavigationNode {
	protected GtObject libraryData;
	/**
	 * While this is null, every hasChildren call runs buildChildren again.
	 */
	protected NavigationNode[] childrenCache = null;

	static Class scanServerActionClass;
	static Class configureServerActionClass;
	static Class changeSelectionClass;
	
	public DevicesCnfNWLibraryNode()	{

	}
	
	public DevicesCnfNWLibraryNode(
		String a_nodeName,
		String a_resOTName,
		GtObject a_nodeData,
		RootNavigationNode a_rootNode,		
		ServiceProvider a_SP,
		String a_serverName,
		String a_iconName,
		String a_nodeOTDName) {
			
			super(a_serverName,a_resOTName,a_nodeName,a_iconName,
										a_nodeOTDName,a_rootNode,a_SP);
			libraryData = a_nodeData;
	}
	
	/** This node has children
	 */	
	public boolean allowsChildren ()	{
		return true;
	}

	/**
	 * @param	a_libData	Library GT object
	 * @param	a_cnfd		library's configuration status
	 * @param	a_rootNode	root of the navigational tree
	 * @return 	NavigationNode[]
	 */
	public static NavigationNode[] getLibraryChildren(GtObject a_libData, boolean a_cnfd, 
	              RootNavigationNode a_rootNode, ServiceProvider a_SP, String a_serverName) {

		// Returns null when drive_data is absent or empty. Otherwise element i is the node for
		// drive i.
		NavigationNode[] l_children = null;
		GtAttr l_drvAttrs = a_libData.getAttrList().getAttr("drive_data");
		
		if(l_drvAttrs == null){
			// If aLibData has no drive_data attribute just ignore it
			return l_children;
		}
		
		//
		// Get the drive data for the library as a GtValueList of GtAttrLists
		//
		GtValueList l_drvList =
			a_libData.getAttrList().getAttr("drive_data").getValueList();
		if (l_drvList != null && l_drvList.size () != 0)	{
			l_children = new NavigationNode[l_drvList.size ()];
			for (int i = 0; i < l_drvList.size (); i++)	{
				GtAttrList l_driveAttrs = l_drvList.valueAt(i).getAttrListValue();
				String l_drvName = l_driveAttrs.getSingleValueForAttr("name").getStringValue();
				GtValueList l_drvDeviceNamesList = l_driveAttrs.getValueListForAttr("devices");
				GtObject l_drvData = new GtObject();
				// Each drive node gets its own GtObject wrapping that drive's attribute list.
				l_drvData.addAttrList(l_driveAttrs);
				//
				// If the library is cnfd as defined by aCnfd parameter and the
				// drive_configured flag is true then add the drive as a cnfd drive
				// else add it as an uncnfd drive
				//
				if (a_cnfd && l_driveAttrs.getSingleValueForAttr("drive_configured").getBooleanValue())	{
					l_children[i] = new DevicesCnfNWCnfdLibDriveNode(
										l_drvName, l_drvData, a_rootNode, a_SP,a_serverName,l_drvDeviceNamesList);
				}
				else {
					l_children[i] = new DevicesCnfNWUncnfdLibDriveNode(
										l_drvName, l_drvData, a_rootNode, a_SP,a_serverName,l_drvDeviceNamesList);
				}
			}
		}
		return l_children;
	}
	
	/**
	 * Make the node of one drive of this library. The configured and unconfigured
	 * library nodes override this to pick their drive node class.
	 * @return NetWorkerResourceNode the drive node
	 */
	public NetWorkerResourceNode makeLibraryDriveNode(String a_nodeName, GtObject a_nodeData,
			RootNavigationNode a_rootNode, ServiceProvider a_SP, String a_serverName,
			GtValueList a_deviceNames) {
		return new DevicesCnfNWUncnfdLibDriveNode(a_nodeName, a_nodeData, a_rootNode, a_SP,
			a_serverName, a_deviceNames);
	}

	/**
	 * @return GtObject the Library's data
	 *
	 */
	public GtObject getLibraryData ()	{
		return libraryData;
	}
	
	/** Whether this node has children
	 *@return	boolean
	 */
	public boolean hasChildren () {
		if (childrenCache == null) { // Use caching
			buildChildren();	
		}
		return childrenCache != null;
	}
	/** Tell detail tabbed pane the action to perform when the user
	 *	clicks this leaf node.
	 *	Here we set the node data to the drive data and return it
	 *	for the details tabs.
 	 *@return	GtObject
	 */
	public GtObject getDetailsInstanceObject () {
		// This has a side effect: the node data is replaced by the drive table. It is null when
		// the library has no drive_data.
		GtObject l_rObject = getDriveData();
		setNodeData(l_rObject);
		return l_rObject;
	}

	/**
	 * Need to save the libraryData object.
	 * 
	 */
	public void resetNodeInformation(NavigationNode a_nodeToBeCopied) {
		super .resetNodeInformation(a_nodeToBeCopied);
		// The node being copied must also be a DevicesCnfNWLibraryNode, or this cast throws.
		libraryData = ((DevicesCnfNWLibraryNode) a_nodeToBeCopied).getLibraryData();
	}

	/**
	 * @return GtObject the drive data object
	 *
	 */
	public GtObject getDriveData () {
		return fillOutDriveData(getLibraryData());
	}
	
	/**
	 * Fill out the drive data attributes using the supplied library data object.
	 *
	 * Unlike getDriveData, this works on any library data object, not only
	 * our own.
	 * @param a_libObject the library data object
	 * @return GtObject the prettied up drive data object 
	 *
	 */	
	protected GtObject fillOutDriveData (GtObject a_libObject) {
		GtObject l_rObject = null;

		//
		// A library may exist without any drives installed.
		//
		GtAttr l_drvAttrs = a_libObject.getAttrList().getAttr("drive_data");
		// Without drive_data the result is null. An empty drive list still produces a table
		// object, built from an empty list.
		if(l_drvAttrs != null){
			GtValueList l_drivesList = l_drvAttrs.getValueList();
			GtObjectList l_listObject = new GtObjectList();
			if(l_drivesList != null && l_drivesList.size() != 0) {
				for (int i = 0; i < l_drivesList.size(); i++) {
					GtAttrList l_driveAttrsList = l_drivesList.valueAt(i).getAttrListValue();
					GtObject l_tmpDrive = new GtObject();
					l_tmpDrive.setAttrList(l_driveAttrsList);
					l_listObject.addObject(l_tmpDrive);
				}
			}
			// Turns the per-drive objects into one object under "table_display", the attribute the
			// action classes read rows from.
			l_rObject = Util.convertGtObjectListToGtObject(l_listObject,"table_display");
		}
		return l_rObject;
	}
	
	public boolean identifySelectedResource ()
	{
		attrNameSelected = null;
		attrResidSelected = null;

		GtObject l_library = getLibraryData();
		if (l_library != null){
			attrNameSelected = l_library.getAttrList().getAttr("name");
			attrResidSelected = l_library.getAttrList().getAttr("resource identifier");
		}
		// attrNameSelected may be set even when this returns false. Only the resource identifier
		// decides the result.
		return (attrResidSelected != null);	
	}	
	
	/** The details' title
	 *@return	String	
	 */
	public String getDetailsTitle () {
		Object[] arguments = new Object[] {
			getNodeName()
		};
		String l_ctitle = MessageFormat.format(
			I18N.JI18N("Library: {0}"), arguments);
		return l_ctitle;
	}
	
	/** Is folder?
	 *@return	boolean
	 */
	public boolean isFolder () {
		return false;
	}

	/** Return the details' actions' classes.
 	 *@return	Class[]	
	 */	
	public Class[] getDetailsActionClasses ()	{
		// Each Class is looked up on first use and kept in a static field shared by all instances.
		// detailsActionsToEnable and getDefaultDetailsActionClass fill the same fields.
		return new Class[] {
				scanServerActionClass == null ?
					(scanServerActionClass = 
						classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) :
					scanServerActionClass ,
				configureServerActionClass == null ?
					(configureServerActionClass = 
						classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) :
					configureServerActionClass ,
				changeSelectionClass == null ?
					(changeSelectionClass = 
						classForName("COM.ralvarex.networker.devices.DevicesNWUtil$ChangeSelection")) :
					changeSelectionClass ,						
				};
	}
	/** Return the details' actions to enable
 	 *@return	BasicAction[]	
	 */	
	public BasicAction[] detailsActionsToEnable ()	{
		// Only the scan and configure actions are enabled. ChangeSelection is listed above but not
		// enabled here.
		return new BasicAction[] {
				getRootNode().getDetailsActionForNode(getClass(), 
					scanServerActionClass == null ?
					(scanServerActionClass = 
						classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ScanServerAction")) :
					scanServerActionClass),
				getRootNode().getDetailsActionForNode(getClass(), 
					configureServerActionClass == null ?
					(configureServerActionClass = 
						classForName("COM.ralvarex.networker.devices.DevicesCnfNWServerActions$ConfigureServerAction")) :
					configureServerActionClass)
			};
	}
	/**
	 * Return the default action class for this node.
	 * @return Class
	 */
	
	public Class getDefaultDetailsActionClass (){
		return 
				changeSelectionClass == null ?
					(changeSelectionClass = 
						classForName("COM.ralvarex.networker.devices.DevicesNWUtil$ChangeSelection")) :
					changeSelectionClass ;						
		
	}

	/** Get a library's meta object.
   	 *@return   GtObject
 	 */
	public GtObject getDetailsMetaInfo () throws Exception {
		GtObject l_rObject = null;
        	
		// Meta information is requested per server, using the all-drives definition that matches
		// the drive table returned by getDetailsInstanceObject.
		l_rObject = NetWorkerUtil.getMeta (
										getServiceProvider (),
										getServer (),
										"nw_devices_all_drives.gstchat");
		return l_rObject;			
	}
	/**
	 * Takes a classname String and tries to build a Class object
	 */
	static Class classForName(String fnn) {
		// The checked ClassNotFoundException becomes an unchecked NoClassDefFoundError, so the
		// lookups can sit inside expressions. A missing class fails the calling details method.
		try {
			return Class.forName(fnn); 
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	} 
}
